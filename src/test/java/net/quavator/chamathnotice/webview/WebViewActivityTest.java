/*
 * Checks the web screens and the JavaScript bridge they register under the name APP. One test
 * opens the points page from the slide menu as teacher1 and calls the bridge as page script would:
 * opening a popup, opening the QnA answer screen in two ways, storing an order id and rank HTML,
 * and closing. Another checks that popups to the app's host get the member key appended while
 * other hosts do not. It also checks that a request to a foreign host removes the bridge. A third
 * checks that an intent: link starts the package it names.
 */
package net.quavator.chamathnotice.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import net.quavator.chamathnotice.AppTestBase;
import net.quavator.chamathnotice.R;
import net.quavator.chamathnotice.main.MainActivity;
import net.quavator.chamathnotice.write.WriteActivity;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class WebViewActivityTest extends AppTestBase {

    /**
     * Drains started intents and returns the first one of the given activity type, dropping any
     * before it; fails the test if none is found.
     */
    private static Intent started(Activity a, Class<?> type) {
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
            if (type.getName().equals(i.getComponent().getClassName())) return i;
        fail("no " + type.getSimpleName() + " started");
        // Never reached, because fail throws; it exists only because the method must return a
        // value.
        return null;
    }

    private static WebView webView(Activity a) {
        return (WebView) a.findViewById(R.id.webview);
    }

    @Test
    public void pageBridge_popupWriteOrderRankAndClose() {
        MainActivity main = mainAfterLogin("teacher1");
        ListView menu = (ListView) main.findViewById(R.id.lvSlideMenu);
        // Position 4 is the points entry; getView builds a fresh row to click, and the position is
        // also passed as the item id.
        menu.performItemClick(menu.getAdapter().getView(4, null, menu), 4, 4);   // 내 포인트
        WebViewActivity web = start(WebViewActivity.class, started(main, WebViewActivity.class));
        assertEquals("내 포인트", ((TextView) web.findViewById(R.id.toolbar_title)).getText().toString());
        // The page address carries the logged-in member id as uid.
        assertEquals("http://src.learnapp.example/app/view/ct_point_main.php?uid=teacher1", shadowOf(webView(web)).getLastLoadedUrl());

        // Taking the registered interface lets the calls below reach its Java methods directly, as
        // page script would.
        WebBridge bridge = (WebBridge) shadowOf(webView(web)).getJavascriptInterface("APP");
        bridge.IFNavOpenPopupWebView("http://src.learnapp.example/app/view/event.php", "포인트 안내");
        // Idling the main looper runs any work the bridge posted there before started intents are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        WebViewPopupActivity popup = start(WebViewPopupActivity.class, started(web, WebViewPopupActivity.class));
        assertEquals("포인트 안내", ((TextView) popup.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("http://src.learnapp.example/app/view/event.php", shadowOf(webView(popup)).getLastLoadedUrl());

        // Given a write page address, the bridge starts WriteActivity with type qna_answer.
        bridge.IFNavQnaAnswer("http://src.board-service.example/app/view/write.php?writeType=qna_answer");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("qna_answer", started(web, WriteActivity.class).getStringExtra("type"));
        // The four-argument form starts the answer screen with type teacher_qna_answer and passes
        // the first argument as hash.
        bridge.IFNavOpenQnaAnswer("h1", "1", "2", "3");
        shadowOf(Looper.getMainLooper()).idle();
        Intent answer = started(web, WriteActivity.class);
        assertEquals("teacher_qna_answer", answer.getStringExtra("type"));
        assertEquals("h1", answer.getStringExtra("hash"));

        bridge.IFNavSetOID("OID-77");
        bridge.getHtml("<b>1위</b>");
        // One idle is enough for both values to land in preferences, under order_id and rank_html.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("OID-77", app.pref.getValue("order_id"));
        assertEquals("<b>1위</b>", app.pref.getValue("rank_html"));

        // No idle is needed here: closing finishes the activity during the call.
        bridge.IFCloseActivity("close");
        assertTrue(web.isFinishing());
    }

    /**
     * Opens the web screen straight from its extras, without a login.
     */
    private WebViewActivity openPage(String url) {
        return start(WebViewActivity.class, new Intent().putExtra("webview_url", url).putExtra("title", "이벤트"));
    }

    /** A request of the page, as WebView hands it to its client. */
    private static WebResourceRequest request(String url) {
        // Only getUrl varies; the other methods describe a plain subresource GET with no redirect
        // and no gesture.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    @Test
    public void bridgeAndMemberKeyStayWithTheAppsHosts() {
        // The saved member key is what gets appended to popup addresses on the app's host.
        app.pref.put("memberKey", "KEY1");
        WebViewActivity web = openPage("http://image.mathbank.net/event.php");
        WebView view = webView(web);
        WebBridge bridge = (WebBridge) shadowOf(view).getJavascriptInterface("APP");

        bridge.IFNavOpenPopupWebView("http://event.chamath.example/allpass", "수학올패스 이벤트");
        shadowOf(Looper.getMainLooper()).idle();
        // The key is added as app_uuid; the address had no query, so it begins with "?".
        assertEquals("http://event.chamath.example/allpass?app_uuid=KEY1", started(web, WebViewPopupActivity.class).getStringExtra("url"));
        // A foreign host keeps its address unchanged even though the query holds the app's name,
        // so the check is on the host, not on the text.
        bridge.IFNavOpenPopupWebView("https://other.example/?chamath", "수학올패스 이벤트");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://other.example/?chamath", started(web, WebViewPopupActivity.class).getStringExtra("url"));

        // A resource from the page's own host leaves the bridge registered.
        shadowOf(view).getWebViewClient().shouldInterceptRequest(view, request("http://image.mathbank.net/a.png"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(view).getJavascriptInterface("APP"));
        // A request to a foreign host removes the APP interface, so page script there no longer
        // reaches the bridge.
        shadowOf(view).getWebViewClient().shouldInterceptRequest(view, request("https://other.example/?chamath"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(view).getJavascriptInterface("APP"));
    }

    @Test
    public void intentLinkOpensTheAppItNames() {
        WebViewActivity web = openPage("http://image.mathbank.net/event.php");
        // The link is parsed into an Intent and started rather than loaded: scheme= sets the data
        // scheme in front of "//scan/", and package= sets the target package.
        shadowOf(webView(web)).getWebViewClient().shouldOverrideUrlLoading(webView(web),
                "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end");
        Intent other = shadowOf(web).getNextStartedActivity();
        assertEquals("com.example.scanner", other.getPackage());
        assertEquals("zxing://scan/", other.getDataString());
    }
}
