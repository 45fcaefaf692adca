/*
 * Hosts the membership signup web page in a WebView with a close control and a fixed toolbar
 * title. onCreate reads the payment_type extra and calls setLayout. setLayout wires the close
 * views, configures the WebView with JavaScript, DOM storage and a WebBridge that page scripts
 * reach as "APP", then calls startWebView with the join URL carrying the stored device UUID.
 * startWebView installs the alert and navigation clients before loading, so page alerts become
 * native dialogs. Back moves through web history first and finishes only when there is none.
 */
package net.quavator.chamathnotice.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import net.quavator.chamathnotice.R;
import net.quavator.chamathnotice.util.Application;
import net.quavator.chamathnotice.webview.CustomWebViewClient;
import net.quavator.chamathnotice.webview.WebBridge;

public class JoinPopupActivity extends AppCompatActivity {


    private String TAG = JoinPopupActivity.class.getSimpleName();
    private Context context;
    private Activity activity;
    private Application app;
    private WebView webview;
    private LinearLayout llClose;
    private ImageButton ibClose;
    /**
     * Bound to the looper of the thread that constructs the activity, and handed to WebBridge so
     * bridge work can be posted there.
     */
    private final Handler handler = new Handler();
    private Intent intent;
    private String paymentType;

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both the close image and the layout around it finish the popup.
            // overridePendingTransition(0, 0) after finish suppresses the exit animation.
            switch (v.getId()) {
                case R.id.ibClose:
                case R.id.llClose:
                    finish();
                    overridePendingTransition(0, 0);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.join_popup_activity);

        activity = JoinPopupActivity.this;
        app = (Application)getApplication();
        context = getApplicationContext();

        intent = getIntent();
        paymentType = intent.getStringExtra("payment_type");

        setLayout();
    }

    public void setLayout(){
        llClose = (LinearLayout)findViewById(R.id.llClose);
        llClose.setOnClickListener(buttonClickListener);
        ibClose = (ImageButton)findViewById(R.id.ibClose);
        ibClose.setOnClickListener(buttonClickListener);

        webview = (WebView) findViewById(R.id.webview);
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webview.getSettings().setJavaScriptEnabled(true);
        // Page scripts call the bridge's exposed methods through the global name APP, which works
        // only because JavaScript is enabled on the line above.
        webview.addJavascriptInterface(new WebBridge(app,this,handler), "APP");

        // No-cache mode together with clearCache(true) below makes each open fetch the signup
        // pages fresh from the network. DOM storage and the database stay enabled for the page's
        // own scripts.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setDomStorageEnabled(true);

        // Uses hardware layers from KitKat (API 19) onward and software rendering on older
        // devices.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        webview.getSettings().setDatabaseEnabled(true);

        webview.clearCache(true);

        TextView title = (TextView)findViewById(R.id.toolbar_title);
        title.setText("회원가입");

        // The member UUID saved in preferences is appended as device_uuid; if none is stored, the
        // parameter is sent empty.
        startWebView("http://www.learnsite.example/App/Member/MemberJoinStep00.aspx?p_name=net.quavator.mathbank&device_uuid="+app.pref.getValue("memberUuid", ""));

    }

    /**
     * Empty override, so any result delivered to this activity is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void startWebView(String url){
        webview.setWebChromeClient(new WebChromeClient() {
            // Replaces the WebView's default alert with a dialog built on this activity. Returning
            // true tells the WebView the alert is handled. result.confirm() in the OK handler
            // releases the page script, which waits until then. Because the dialog is not
            // cancelable, OK is the only way to dismiss it.
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(activity)
                        .setTitle("알림")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setCancelable(false).create().show();
                return true;
            }
        });
        // From here on, navigation for page loads is handled by CustomWebViewClient, which
        // receives this activity.
        webview.setWebViewClient(new CustomWebViewClient(activity));
        webview.loadUrl(url);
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
    public void onBackPressed() {
        // A back press steps back one page in the WebView's history, and the popup closes only
        // when there is no earlier page.
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            activity.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
