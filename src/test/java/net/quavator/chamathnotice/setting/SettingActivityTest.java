/*
 * Drives the settings screen under Robolectric, reached from the main screen's slide menu after
 * logging in as student1. One test checks the shown member name and version, and that each tap on
 * the push checkbox writes "true" or "false" into the app preferences. It also checks that the
 * policy row fires an ACTION_VIEW intent. The other test seeds one chat room and one message, then
 * taps logout. It checks that the member preferences are emptied, both chat tables are empty, the
 * splash screen starts and the server ends up recording the logout.
 */
package net.quavator.chamathnotice.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import net.quavator.chamathnotice.AppTestBase;
import net.quavator.chamathnotice.R;
import net.quavator.chamathnotice.main.MainActivity;
import net.quavator.chamathnotice.splash.SplashActivity;
import net.quavator.chamathnotice.vo.ChattingData;
import net.quavator.chamathnotice.vo.ChattingRoom;

import org.json.JSONObject;
import org.junit.Test;

/**
 * Relies on AppTestBase for the `app` handle and for the start, click, waitFor and stub helpers.
 */
public class SettingActivityTest extends AppTestBase {

    /** The settings screen as the slide menu opens it for a logged-in member. */
    private SettingActivity openSettings() {
        // The name and logout assertions below depend on this account.
        MainActivity main = mainAfterLogin("student1");
        // The tap may queue more than one started activity, so the loop below drains intents until
        // it meets the settings one.
        main.findViewById(R.id.llSlideSetting).performClick();
        Intent intent;
        // Stops at null, when the queue is empty, or at the first intent for SettingActivity,
        // discarding any intents before it.
        do {
            intent = shadowOf(main).getNextStartedActivity();
        } while (intent != null && !SettingActivity.class.getName().equals(intent.getComponent().getClassName()));
        // A null here means the queue ran dry without a settings intent.
        assertTrue("settings not opened", intent != null);
        // The settings activity is built from the exact intent the menu sent, so any extras on it
        // reach the screen.
        return start(SettingActivity.class, intent);
    }

    @Test
    public void settingsShowMemberAndVersionAndStorePushChoice() {
        SettingActivity setting = openSettings();
        assertEquals("최학생", ((TextView) setting.findViewById(R.id.tvName)).getText().toString());
        assertEquals("1.1.7", ((TextView) setting.findViewById(R.id.tvVersion)).getText().toString());

        CheckBox push = setting.findViewById(R.id.cbPush);
        assertTrue(push.isChecked());
        // Push starts checked, so the first tap stores "false" and the second restores "true",
        // both held as strings.
        click(setting, R.id.cbPush);
        assertEquals("false", app.pref.getValue("isPushReceive"));
        click(setting, R.id.cbPush);
        assertEquals("true", app.pref.getValue("isPushReceive"));

        // The policy row hands the privacy page to an outside viewer through ACTION_VIEW rather
        // than to an in-app screen.
        click(setting, R.id.llPolicy);
        Intent browser = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.notice-app.example/app/view/privacy.php", browser.getDataString());
    }

    @Test
    public void logoutTellsServerClearsMemberAndChatsAndRestarts() throws Exception {
        SettingActivity setting = openSettings();
        // The room and the message share room id "1", so logout has a row to delete in each table.
        ChattingRoom room = new ChattingRoom();
        room.setRoomId("1");
        room.save();
        ChattingData data = new ChattingData();
        data.setRoomId("1");
        data.setMessage("안녕하세요");
        data.save();

        click(setting, R.id.llLogout);
        assertTrue(setting.isFinishing());
        // Each member key must read back as an empty string after logout.
        assertEquals("", app.pref.getValue("memberId"));
        assertEquals("", app.pref.getValue("memberName"));
        assertEquals("", app.pref.getValue("memberKey"));
        assertEquals(0, ChattingRoom.count(ChattingRoom.class));
        assertEquals(0, ChattingData.count(ChattingData.class));
        assertEquals(SplashActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        // The click returns before the server has the logout, so waitFor polls the server state
        // until its logouts array mentions student1.
        waitFor("logout.php", () -> {
            try {
                return new JSONObject(stub("GET", "/_stub/state", "")).getJSONArray("logouts").toString().contains("student1");
            } catch (Exception e) {
                // The checked JSON and I/O exceptions are rethrown unchecked so they can leave the
                // lambda and fail the test.
                throw new RuntimeException(e);
            }
        });
    }
}
