package net.quavator.chamathnotice.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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

/**
 * 웹 페이지에서 WebBridge.IFNavOpenPopupWebView로 여는 팝업 웹뷰 화면.
 */
public class WebViewPopupActivity extends AppCompatActivity {

    private String TAG = WebViewPopupActivity.class.getSimpleName();
    private Context context;
    private Activity activity;
    private Application app;
    private WebView webview;
    private LinearLayout llClose;
    private ImageButton ibClose;
    private final Handler handler = new Handler();
    private Intent intent;

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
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

        activity = WebViewPopupActivity.this;
        app = (Application) getApplication();
        context = getApplicationContext();

        intent = getIntent();

        setLayout();
    }

    public void setLayout() {
        llClose = (LinearLayout) findViewById(R.id.llClose);
        llClose.setOnClickListener(buttonClickListener);
        ibClose = (ImageButton) findViewById(R.id.ibClose);
        ibClose.setOnClickListener(buttonClickListener);

        webview = (WebView) findViewById(R.id.webview);
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.addJavascriptInterface(new WebBridge(app, this, handler), "APP");

        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= 19) {
            webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        webview.getSettings().setDatabaseEnabled(true);

        webview.clearCache(true);

        TextView title = (TextView) findViewById(R.id.toolbar_title);
        title.setText(intent.getStringExtra("title"));

        startWebView(intent.getStringExtra("url"));
    }

    public void startWebView(String url) {
        Log.e("m-Log", TAG + " startWebView url : " + url);

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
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
        webview.setWebViewClient(new CustomWebViewClient(activity, context));
        webview.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            activity.finish();
        }
    }
}
