/*
 * Runs the login screen: it collects an ID and password, checks them locally and submits them
 * through httpService.loginProc. If credentials are already saved in the app's preferences,
 * onCreate fills the fields and starts a login without user input. The isLoginProc flag stops a
 * second request from being sent while one is pending. A failure reply resets the flag and shows a
 * toast. A success reply registers for push and, after one second, calls startNextStep to update
 * user info and finish with RESULT_OK. Back opens a finish dialog instead of leaving.
 */
package net.quavator.chamathnotice.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.quavator.chamathnotice.R;
import net.quavator.chamathnotice.http.httpService;
import net.quavator.chamathnotice.util.Application;
import net.quavator.chamathnotice.util.FinishDialog;
import net.quavator.chamathnotice.util.PreviousSDKUtil;
import net.quavator.chamathnotice.util.ToastUtils;

public class LoginActivity extends Activity implements TextView.OnEditorActionListener {

    private String TAG = LoginActivity.class.getSimpleName();

    private Activity activity;
    private Application app;
    private Context context;
    private EditText edtId;
    private EditText edtPw;
    private LinearLayout llLoginButton;
    private LinearLayout llLogin;
    private LinearLayout llJoin;
    private LinearLayout llFind;
    private LinearLayout llContent;
    private LinearLayout llProgressbar;
    private ProgressBar pbLoading;
    private FinishDialog finishDialog;

    /**
     * One instance, built in onCreate, serves the login, push registration and user-info update
     * calls.
     */
    httpService httpService;
    private String sId = "";
    private String sPw = "";
    /**
     * Set once a request has been issued and cleared only by a failure reply. While it is set,
     * checkLoginValidate returns before sending anything.
     */
    private boolean isLoginProc = false;
    private String nextStepActivity = "";

    private PreviousSDKUtil previousSDKUtil = new PreviousSDKUtil();


    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The login button and the llLogin layout both run the same validation and submit.
                case R.id.llLoginButton:
                    checkLoginValidate();
                    break;
                case R.id.llLogin:
                    checkLoginValidate();
                    break;
                case R.id.llFind:
                    // Hands the URL to whatever app handles ACTION_VIEW for it, leaving this
                    // screen open.
                    Intent findIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.learnsite.example/Mobile/Common/Login.aspx"));
                    startActivity(findIntent);
                    break;
                case R.id.llJoin:
                    // The explicit class overrides resolution, so JoinPopupActivity opens; it
                    // builds and loads its own URL and does not read this data URI. The login
                    // screen then finishes, so closing the popup does not come back to it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.learnsite.example/App/Member/MemberJoinStep00.aspx"));
                    intent.setClass(activity, JoinPopupActivity.class);
                    activity.startActivity(intent);
                    finish();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_activity);

        activity = LoginActivity.this;
        app = (Application) getApplication();
        context = getApplicationContext();
        httpService = new httpService(getApplicationContext());

        finishDialog = new FinishDialog(LoginActivity.this);

        setLayout();

        // Saved credentials trigger an automatic login
        if(!TextUtils.isEmpty(app.pref.getValue("memberId","")) && !TextUtils.isEmpty(app.pref.getValue("memberPw",""))) {
            // The fields are filled first because checkLoginValidate reads the credentials from
            // the EditTexts, not from preferences.
            edtId.setText(app.pref.getValue("memberId",""));
            edtPw.setText(app.pref.getValue("memberPw",""));
            checkLoginValidate();
        }
    }

    public void setLayout() {

        llContent = (LinearLayout)findViewById(R.id.llContent);

        edtId = (EditText) findViewById(R.id.edtId);

        edtPw = (EditText) findViewById(R.id.edtPw);
        // Only the password field listens for editor actions; the ID field keeps the default
        // keyboard behavior.
        edtPw.setOnEditorActionListener(this);

        llLoginButton = (LinearLayout) findViewById(R.id.llLoginButton);
        llLoginButton.setOnClickListener(buttonClickListener);

        llLogin = (LinearLayout) findViewById(R.id.llLogin);
        llLogin.setOnClickListener(buttonClickListener);

        llJoin = (LinearLayout) findViewById(R.id.llJoin);
        llJoin.setOnClickListener(buttonClickListener);
        // Hidden from the start, so the join link is not shown on this screen even though its
        // listener is wired.
        llJoin.setVisibility(View.GONE);

        llFind = (LinearLayout) findViewById(R.id.llFind);
        llFind.setOnClickListener(buttonClickListener);
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        if (view.getId() == R.id.edtPw) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Done on the password keyboard only toggles the soft keyboard closed and does not
                // submit. Returning false leaves the event to default handling.
                InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                mgr.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                return false;
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void checkLoginValidate() {
        // Clears earlier error markers so only the current problems are shown.
        edtId.setError(null);
        edtPw.setError(null);

        sId = edtId.getText().toString();
        sPw = edtPw.getText().toString();

        View focusView = null;
        boolean cancel = false;

        if (TextUtils.isEmpty(sId)) {
            edtId.setError(getString(R.string.error_id_required));
            focusView = edtId;
            cancel = true;
        }

        // Checked after the ID, so when both fields are empty focus ends on the password field
        // while both fields show errors.
        if (TextUtils.isEmpty(sPw)) {
            edtPw.setError(getString(R.string.error_password_required));
            focusView = edtPw;
            cancel = true;
        }

        // While a request is pending, field errors are still set, but focus does not move and no
        // second request is sent.
        if (isLoginProc) {
            return;
        }
        if (cancel) {
            focusView.requestFocus();
        } else {

            // The flag below is set once loginProc returns, not inside the callback. Replies other
            // than the three matched strings change nothing.
            httpService.loginProc(sId, sPw, app, new httpService.HttpCallback() {
                @Override
                public void httpDone(String result) {
                    if ("success fail".equals(result)) {
                        isLoginProc = false;
                        ToastUtils.Toast(activity, "아이디 비밀번호를 다시 확인해주세요.");
                    } else if ("res fail".equals(result)) {
                        ToastUtils.Toast(getApplicationContext(), "서버 연결에 문제가 있습니다.\n잠시후 다시 시도해주세요.");
                        isLoginProc = false;
                    } else if ("success".equals(result)) {

                        // Push registration starts at once, and startNextStep is posted 1000 ms
                        // later on a Handler bound to the calling thread's looper.
                        httpService.sendPushRegist(app, context);

                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startNextStep();
                            }
                        }, 1000);
                    }
                }
            });

            isLoginProc = true;

        }
    }



    public void startNextStep() {
        // Runs updateUserInfo with this activity. It then returns RESULT_OK with the launching
        // intent to any caller that started this screen for a result, and closes without an
        // animation.
        httpService.updateUserInfo(app, getApplicationContext(),activity);
        setResult(RESULT_OK, getIntent());
        finish();
        overridePendingTransition(0, 0);
    }


    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly; it only shows FinishDialog.
        finishDialog.show();
    }

}
