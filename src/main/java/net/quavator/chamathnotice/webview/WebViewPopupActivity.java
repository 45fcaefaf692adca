package net.quavator.chamathnotice.webview;

import android.widget.TextView;

import net.quavator.chamathnotice.R;
import net.quavator.chamathnotice.login.JoinPopupActivity;

/**
 * 웹 페이지에서 WebBridge.IFNavOpenPopupWebView로 여는 팝업 웹뷰 화면.
 * 회원가입 팝업과 같은 화면에 인텐트의 title, url 을 띄운다.
 */
public class WebViewPopupActivity extends JoinPopupActivity {

    @Override
    public void startWebView(String url) {
        ((TextView) findViewById(R.id.toolbar_title)).setText(getIntent().getStringExtra("title"));
        super.startWebView(getIntent().getStringExtra("url"));
    }
}
