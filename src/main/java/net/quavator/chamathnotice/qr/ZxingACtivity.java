/*
 * Extends the barcode-capture activity with a close button laid over its scanner view. The button
 * and the back key both finish the activity the same way, with the exit transition animation
 * turned off.
 */
package net.quavator.chamathnotice.qr;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.journeyapps.barcodescanner.CaptureActivity;

import net.quavator.chamathnotice.util.FinishDialog;

public class ZxingACtivity extends CaptureActivity {
    private FinishDialog finishDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishDialog = new FinishDialog(this);

        // These frame parameters anchor the button to the right edge, and they are the ones
        // addContentView applies in place of the linear parameters set on the button below.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
        Button finish = new Button(this);
        finish.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Alpha 00 makes the button background fully transparent, so only the white label shows
        // over the scanner view.
        finish.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        finish.setPadding(0, 10, 10, 0);
        finish.setGravity(Gravity.RIGHT);
        finish.setTextColor(Color.parseColor("#FFFFFF"));
        finish.setTextSize(15);
        finish.setText("닫기");
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Passing 0 for both animations right after finish() suppresses the closing
                // transition.
                overridePendingTransition(0, 0);
            }
        });
        addContentView(finish, params);
    }

    @Override
    public void onBackPressed() {
        // Back behaves exactly like the close button instead of using the default handling.
        finish();
        overridePendingTransition(0, 0);
    }
}
