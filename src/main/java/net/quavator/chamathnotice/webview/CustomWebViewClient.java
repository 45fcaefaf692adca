package net.quavator.chamathnotice.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import net.quavator.chamathnotice.util.Application;
import net.quavator.chamathnotice.util.ToastUtils;

public class CustomWebViewClient extends WebViewClient {
    private SwipeRefreshLayout swipeLayout;
    private Activity activity;
    private Context mContext;
    private Application app;
    private LinearLayout llLoading;

public void setSwipeRefreshLayout(SwipeRefreshLayout swipeLayout) {
        this.swipeLayout = swipeLayout;
        }

public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeLayout;
        }

public CustomWebViewClient(Context context) {
        mContext = context;
        }

public CustomWebViewClient(Activity activity, Context context) {
        this.activity = activity;
        mContext = context;
        app = (Application) activity.getApplication();
        }

public CustomWebViewClient(Context context, SwipeRefreshLayout swipeLayout) {
        mContext = context;
        this.swipeLayout = swipeLayout;
        }

public CustomWebViewClient(Context context, SwipeRefreshLayout swipeLayout, LinearLayout ll) {
        mContext = context;
        this.swipeLayout = swipeLayout;
        llLoading = ll;
        }

@Override
public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.e("m-Log", "shouldOverrideUrlLoading : " + url);
        boolean override = url.startsWith("intent://") || (!url.contains("http://") && !url.contains("https://"));

if (override) {
        // 외부 앱 실행
        try {
        Log.e("m-Log", "should if : " + url);
        Intent intent = url.startsWith("intent://") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME) : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        } catch (Exception ex) {
        ex.printStackTrace();
        Log.e("m-Log", "shouldOverrideUrlLoading exception :" + ex.getMessage());
        // 실행할 앱이 없으면 대체 URL로 이동
        try {
        // The URL is reparsed as an intent URI to read its browser_fallback_url extra, which the
        // WebView loads if it is present. Without a fallback the method still returns true below,
        // so the current page stays. A parse failure shows the toast instead.
        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

        if (intent != null) {
        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
        if (fallbackUrl != null) {
        view.loadUrl(fallbackUrl);
        return true;
        }
        }

        } catch (Exception e) {
        e.printStackTrace();
        ToastUtils.Toast(mContext, "설치된 프로그램이 없습니다. 설치후 진행해주세요.");
        }
        }
        } else {
        Log.e("m-Log", "should else : " + url);
        view.loadUrl(url);
        }
        // Every path returns true, so the WebView never navigates on its own; in-app links load
        // only through the explicit view.loadUrl call.
        return true;
        }


@Override
public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        }

@Override
public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Flushes cookies to storage after each page load so that session cookies survive.
        CookieSyncManager.getInstance().sync();

        Log.e("m-Log", "finish url : " + url);

        // swipeLayout is null when the client was built without one, so the check is needed before
        // stopping the spinner.
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
        }

}

@Override
public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
        }
}

@Override
public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        // Always resends form data on reload instead of asking the user.
        resend.sendToTarget();
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view, final WebResourceRequest request) {

            // The request always gets default handling; the host check only adds a side effect. It
            // runs only where WebResourceRequest exists (API 21 and up).
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    if (isAllowedHost(request.getUrl().toString())) {
                        return super.shouldInterceptRequest(view, request);
                    }

                    // 허용되지 않은 주소에서는 자바스크립트 인터페이스를 제거한다
                    try {
                        // removeJavascriptInterface is called from a Runnable posted to the main
                        // looper, because this callback runs on a WebView background thread. Any
                        // disallowed request, including a sub-resource, triggers the removal.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("m-Log", "removeJavascript : " + request.getUrl());
                                view.removeJavascriptInterface("APP");
                            }
                        });
                    } catch (Exception e) {
                        // If posting fails, the request still goes to default handling without
                        // removing the interface.
                        return super.shouldInterceptRequest(view, request);
                    }

            }

          return super.shouldInterceptRequest(view, request);
        }

        // 허용된 주소인지 호스트 이름으로 확인한다
        public static boolean isAllowedHost(String url) {
            // Hosts are matched by substring, so any host containing one of these words, even
            // inside a longer name, is allowed. A URL with no host, such as a data: URL, returns
            // false.
            String host = Uri.parse(url).getHost();
            return host != null && (host.contains("quavator")
                    || host.contains("mathbank")
                    || host.contains("chamath")
                    || host.contains("aimath")
                    || host.contains("cdn"));
        }

}
