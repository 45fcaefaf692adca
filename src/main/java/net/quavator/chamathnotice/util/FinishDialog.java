/*
 * Title-less confirmation dialog that shuts the app down. Confirm finishes the given activity's
 * task affinity and exits the process, while cancel only dismisses.
 */
package net.quavator.chamathnotice.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.core.app.ActivityCompat;

import net.quavator.chamathnotice.R;

public class FinishDialog extends Dialog implements View.OnClickListener {
    private Activity activity;
    public FinishDialog(Activity activity){
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.finish_dialog);
        // Touching outside does not close it, but the back key does, because it stays cancelable.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        Button confirm_button = (Button)findViewById(R.id.finish_confirm_button);
        Button cancel_button = (Button)findViewById(R.id.finish_cancel_button);
        confirm_button.setOnClickListener(this);
        cancel_button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish_confirm_button:
                dismiss();
                // finishAffinity finishes this activity and those below it in the task with the
                // same affinity; System.exit then ends the process with status 0.
                ActivityCompat.finishAffinity(activity);
                System.runFinalizersOnExit(true);
                System.exit(0);
                break;
            case R.id.finish_cancel_button:
                dismiss();
                break;
        }
    }
}
