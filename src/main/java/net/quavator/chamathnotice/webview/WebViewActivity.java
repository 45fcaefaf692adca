/*
 * Shows one web page in a WebView under a toolbar with a back button and a title. onCreate picks
 * the URL: a webview_url extra wins; otherwise a Qna list type builds a Q&A view URL from idx, and
 * Notice, Event or News build an article URL from idx, type and notice. The page gets JavaScript,
 * DOM storage and a WebBridge object named APP, its alerts become native dialogs, and the page
 * reloads whenever a launched activity returns. Back moves through the page history before closing
 * the screen.
 */
package net.quavator.chamathnotice.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import net.quavator.chamathnotice.R;
import net.quavator.chamathnotice.model.ChaMathNoticeUrl;
import net.quavator.chamathnotice.util.Application;

/**
 * 공지사항, 뉴스, 이벤트, 문의 글과 웹 페이지(포인트, 학습이력, 기프트샵 등)를 보여주는 웹뷰 화면.
 */
public class WebViewActivity extends AppCompatActivity {

    private String TAG = WebViewActivity.class.getSimpleName();
    private Context context;
    private Activity activity;
    private Application app;
    private WebView webview;
    private LinearLayout llBack;
    private TextView toolbar_title;
    /**
     * Created on the main thread with the activity, so whatever WebBridge posts to it runs there.
     */
    private final Handler handler = new Handler();

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.llBack:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);

        activity = WebViewActivity.this;
        app = (Application) getApplication();
        context = getApplicationContext();

        setLayout();

        //인텐트로 받은 url이 있으면 그대로 열고, 없으면 리스트에서 선택한 글의 보기 페이지를 염.
        Intent intent = getIntent();
        String url = "";
        String selectListType = intent.getStringExtra("selectListType");

        // Values are appended without URL encoding: list type "Qna" with idx "15" gives QNA_VIEW +
        // "?seqno=15". Any other list type without webview_url leaves url unset.
        if (!TextUtils.isEmpty(intent.getStringExtra("webview_url"))) {
            url = intent.getStringExtra("webview_url");
        } else if ("Qna".equals(selectListType)) {
            url = ChaMathNoticeUrl.QNA_VIEW + "?seqno=" + intent.getStringExtra("idx");
        } else if ("Notice".equals(selectListType) || "Event".equals(selectListType) || "News".equals(selectListType)) {
            url = ChaMathNoticeUrl.ARTICLE_VIEW + "?idx=" + intent.getStringExtra("idx")
                    + "&type=" + intent.getStringExtra("type")
                    + "&notice=" + intent.getStringExtra("notice");
        }

        // Without a title extra, the toolbar keeps the layout's text.
        if (intent.getStringExtra("title") != null)
            toolbar_title.setText(intent.getStringExtra("title"));

        startWebView(url);
    }

    public void setLayout() {
        llBack = (LinearLayout) findViewById(R.id.llBack);
        llBack.setOnClickListener(buttonClickListener);

        toolbar_title = (TextView) findViewById(R.id.toolbar_title);

        webview = (WebView) findViewById(R.id.webview);
        // SINGLE_COLUMN fits the page's content to the view width.
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webview.getSettings().setJavaScriptEnabled(true);

        //웹 페이지의 자바스크립트에서 "APP" 이름으로 웹브릿지를 호출할 수 있게 함.
        webview.addJavascriptInterface(new WebBridge(app, this, handler), "APP");

        // No-cache mode together with clearCache below makes every page load come from the
        // network.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setDatabaseEnabled(true);

        // Hardware layer from KitKat on, software layer on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        webview.clearCache(true);
    }

    public void startWebView(String url) {
        Log.e("m-Log", TAG + " startWebView url : " + url);

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Returning true tells the WebView the app shows the alert itself. The page's
                // script waits until OK calls confirm, and the dialog cannot be cancelled, so it
                // closes only through that button.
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

    //답변 작성 화면(WebBridge)에서 돌아오면 페이지를 새로 불러옴.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads for any request or result code, cancelled ones included.
        super.onActivityResult(requestCode, resultCode, data);
        webview.reload();
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and closes the screen only when there is none.
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            activity.finish();
        }
    }
}
