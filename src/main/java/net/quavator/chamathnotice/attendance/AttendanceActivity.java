/*
 * Shows today's date in Korean year-month-day form and a text passed in under "diff_date". The
 * screen closes from its close control or the back key, with no transition animation either way.
 */
package net.quavator.chamathnotice.attendance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.quavator.chamathnotice.R;
import net.quavator.chamathnotice.util.Application;

public class AttendanceActivity extends AppCompatActivity {

    private String TAG = "AttendanceActivity";

    private Activity activity;
    private Context context;
    private Application app;
    private Intent intent;

    @BindView(R.id.llClose)  LinearLayout llClose;
    @BindView(R.id.tvDate)  TextView tvDate;
    @BindView(R.id.tvContinueDay)  TextView tvContinueDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendance_activity);

        activity = this;
        app      = (Application) getApplication();
        context  = getApplicationContext();
        intent   = getIntent();

        // The extra is shown as given, with no parsing, so the caller decides its wording.
        String diffDate = intent.getStringExtra("diff_date");

        // Binding must come after setContentView, because the bindings look up views in the
        // window's content. It must also come before the setText calls that use the bound fields.
        ButterKnife.bind(this);
        // Splitting the yyyy-MM-dd text gives year, month and day, so month and day keep their
        // leading zero, as in 03월.
        SimpleDateFormat simpleDate = new SimpleDateFormat ("yyyy-MM-dd", Locale.KOREA);
        String currentDate = simpleDate.format(new Date());
        String datePass[] = currentDate.split("-");
        tvDate.setText( datePass[0] + "년 " + datePass[1] + "월 " + datePass[2] +"일" );
        tvContinueDay.setText(diffDate);
    }

    @OnClick(R.id.llClose)
    void closeActivity() {
        finish();
        // Passing 0 for both animations removes the closing transition; onBackPressed routes here
        // so the back key behaves the same.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
