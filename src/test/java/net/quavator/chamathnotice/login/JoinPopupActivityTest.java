/*
 * Opens the join popup from the login screen and checks the page its `WebView` loads. A call to
 * the page's `APP` bridge must save the new member in preferences and toast. Both close buttons
 * must finish the popup, and the find button must open the login page in a browser.
 */
package net.quavator.chamathnotice.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import net.quavator.chamathnotice.AppTestBase;
import net.quavator.chamathnotice.R;
import net.quavator.chamathnotice.webview.WebBridge;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

public class JoinPopupActivityTest extends AppTestBase {

    private JoinPopupActivity openJoin() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        // `performClick` calls the click listener directly, so it works on a view that is not
        // visible.
        login.findViewById(R.id.llJoin).performClick();   // the join button (hidden by the login screen)
        return (JoinPopupActivity) startNext(login);
    }

    @Test
    public void joinPageSavesTheNewMember() {
        JoinPopupActivity join = openJoin();
        ShadowWebView web = shadowOf((WebView) join.findViewById(R.id.webview));
        assertTrue(web.getLastLoadedUrl().startsWith("http://www.learnsite.example/App/Member/MemberJoinStep00.aspx"));

        // The object registered under "APP" is the one page scripts call, so calling
        // `IFNavSaveuser` on it acts as the join page does.
        WebBridge bridge = (WebBridge) web.getJavascriptInterface("APP");
        bridge.IFNavSaveuser("newkid", "새학생", "1099", "uuid-1099");
        // Idling runs whatever the bridge posted to the main looper, so the preference writes and
        // the toast are done before they are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("newkid", app.pref.getValue("memberId"));
        assertEquals("새학생", app.pref.getValue("memberName"));
        assertEquals("1099", app.pref.getValue("memberNumber"));
        assertEquals("uuid-1099", app.pref.getValue("memberKey"));
        assertEquals("로그인 되었습니다.", latestToast());

        click(join, R.id.ibClose);
        assertTrue(join.isFinishing());
        JoinPopupActivity again = openJoin();
        // The popup is opened a second time because the first one was finished by `ibClose`;
        // `llClose` must finish it too.
        click(again, R.id.llClose);
        assertTrue(again.isFinishing());
    }

    @Test
    public void findIdOpensTheBrowser() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.llFind);
        Intent browser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The find button sends an `ACTION_VIEW` intent for the site's mobile login page, so the
        // system browser handles it.
        assertEquals("http://www.learnsite.example/Mobile/Common/Login.aspx", browser.getDataString());
    }
}
