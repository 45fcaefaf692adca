/*
 * Covers the login screen. A good login stores the member's fields in preferences and one
 * `UserProfile` row, registers the device and member info on the stub server, and leads to a main
 * screen listing four notices. Empty fields set error texts and store nothing. A wrong password
 * and a server set down each show a toast and keep the screen open. Back on the login or main
 * screen opens a finish dialog whose cancel keeps the screen.
 */
package net.quavator.chamathnotice.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import net.quavator.chamathnotice.AppTestBase;
import net.quavator.chamathnotice.R;
import net.quavator.chamathnotice.main.MainActivity;
import net.quavator.chamathnotice.vo.UserProfile;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void loginStoresMemberAndMainShowsItsNotices() throws Exception {
        MainActivity main = mainAfterLogin("teacher1");

        assertEquals("teacher1", app.pref.getValue("memberId"));
        assertEquals("pass1234", app.pref.getValue("memberPw"));
        assertEquals("이선생", app.pref.getValue("memberName"));
        assertEquals("T001", app.pref.getValue("memberSiteCode"));
        assertEquals("1002", app.pref.getValue("memberNumber"));
        assertEquals("LIC100", app.pref.getValue("memberKey"));
        // `memberKey` and `dsLicense` both hold the license value from the login reply.
        assertEquals("LIC100", app.pref.getValue("dsLicense"));
        assertEquals(1, UserProfile.find(UserProfile.class, "user_id = ?", "teacher1").size());
        // Device and member info are sent after login on their own requests, so the state is
        // polled until a member name appears.
        waitFor("device and member info", () -> {
            try { return stub("GET", "/_stub/state", "").contains("\"member_name\""); } catch (Exception e) { return false; }
        });
        JSONObject state = new JSONObject(stub("GET", "/_stub/state", ""));
        // The server keys devices by the uuid the app stored in `memberUuid`.
        assertTrue(state.getJSONObject("devices").has(app.pref.getValue("memberUuid")));
        assertEquals("이선생", state.getJSONObject("memberInfo").getJSONObject("teacher1").getString("member_name"));

        ListView list = main.findViewById(R.id.lvNotice);
        waitFor("the notices", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
    }

    @Test
    public void emptyFieldsShowErrorsAndSendNothing() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.llLogin);

        assertEquals(login.getString(R.string.error_id_required), ((EditText) login.findViewById(R.id.edtId)).getError().toString());
        assertEquals(login.getString(R.string.error_password_required), ((EditText) login.findViewById(R.id.edtPw)).getError().toString());
        // After a second of looper time, nothing sent or saved has closed the screen, and
        // `memberId` is still empty.
        advance(1000);
        assertFalse(login.isFinishing());
        assertEquals("", app.pref.getValue("memberId"));
    }

    @Test
    public void wrongPasswordOrServerDownToasts() throws Exception {
        LoginActivity login = login(new Intent(), "teacher1", "wrong");
        assertEquals("아이디 비밀번호를 다시 확인해주세요.", latestToast());
        assertFalse(login.isFinishing());

        // Marking the stub server down makes the next login fail with the connection-error toast,
        // not the wrong-password toast.
        stub("POST", "/_stub/set", "down=true");
        login = login(new Intent(), "teacher1", "pass1234");
        assertEquals("서버 연결에 문제가 있습니다.\n잠시후 다시 시도해주세요.", latestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void backAsksToFinishAndCancelKeepsTheAppOpen() {
        // The same check runs on both screens: Back opens the finish dialog, cancel closes it, and
        // the activity does not finish.
        for (Activity activity : new Activity[]{start(LoginActivity.class, new Intent()), start(MainActivity.class, new Intent())}) {
            activity.onBackPressed();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(R.id.finish_cancel_button).performClick();
            assertFalse(dialog.isShowing());
            assertFalse(activity.isFinishing());
        }
    }
}
