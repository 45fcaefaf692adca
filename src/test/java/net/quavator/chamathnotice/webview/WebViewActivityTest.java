package net.quavator.chamathnotice.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import net.quavator.chamathnotice.AppTestBase;
import net.quavator.chamathnotice.R;
import net.quavator.chamathnotice.main.MainActivity;
import net.quavator.chamathnotice.write.WriteActivity;

import org.junit.Test;

public class WebViewActivityTest extends AppTestBase {

    private static Intent started(Activity a, Class<?> type) {
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
            if (type.getName().equals(i.getComponent().getClassName())) return i;
        fail("no " + type.getSimpleName() + " started");
        return null;
    }

    private static WebView webView(Activity a) {
        return (WebView) a.findViewById(R.id.webview);
    }

    @Test
    public void pageBridge_popupWriteOrderRankAndClose() {
        MainActivity main = mainAfterLogin("teacher1");
        ListView menu = (ListView) main.findViewById(R.id.lvSlideMenu);
        menu.performItemClick(menu.getAdapter().getView(4, null, menu), 4, 4);   // 내 포인트
        WebViewActivity web = start(WebViewActivity.class, started(main, WebViewActivity.class));
        assertEquals("내 포인트", ((TextView) web.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("http://src.learnapp.example/app/view/ct_point_main.php?uid=teacher1", shadowOf(webView(web)).getLastLoadedUrl());

        WebBridge bridge = (WebBridge) shadowOf(webView(web)).getJavascriptInterface("APP");
        bridge.IFNavOpenPopupWebView("http://src.learnapp.example/app/view/event.php", "포인트 안내");
        shadowOf(Looper.getMainLooper()).idle();
        WebViewPopupActivity popup = start(WebViewPopupActivity.class, started(web, WebViewPopupActivity.class));
        assertEquals("포인트 안내", ((TextView) popup.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("http://src.learnapp.example/app/view/event.php", shadowOf(webView(popup)).getLastLoadedUrl());

        bridge.IFNavQnaAnswer("http://src.board-service.example/app/view/write.php?writeType=qna_answer");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("qna_answer", started(web, WriteActivity.class).getStringExtra("type"));
        bridge.IFNavOpenQnaAnswer("h1", "1", "2", "3");
        shadowOf(Looper.getMainLooper()).idle();
        Intent answer = started(web, WriteActivity.class);
        assertEquals("teacher_qna_answer", answer.getStringExtra("type"));
        assertEquals("h1", answer.getStringExtra("hash"));

        bridge.IFNavSetOID("OID-77");
        bridge.getHtml("<b>1위</b>");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("OID-77", app.pref.getValue("order_id"));
        assertEquals("<b>1위</b>", app.pref.getValue("rank_html"));

        bridge.IFCloseActivity("close");
        assertTrue(web.isFinishing());
    }
}
