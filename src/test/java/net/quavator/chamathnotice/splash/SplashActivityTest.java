/*
 * Starts the splash screen with chosen permissions and saved credentials, then checks where it
 * sends the user. With all four permissions granted, no saved login leads to the main screen,
 * which then opens login. Valid saved credentials log in again, store the member name and register
 * the device on the server under the saved UUID. A changed password leads to login instead.
 * Granting only one permission makes the splash finish at once with a toast.
 */
package net.quavator.chamathnotice.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import net.quavator.chamathnotice.AppTestBase;
import net.quavator.chamathnotice.login.LoginActivity;
import net.quavator.chamathnotice.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;

public class SplashActivityTest extends AppTestBase {

    /**
     * Granting all four lets the splash pass its permission check; the denial test grants only the
     * first, so the rest stay denied.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /** Runs the splash (migration, then the 2 s delay, then auto-login if any) until it opens the next screen. */
    private Intent next(SplashActivity splash) {
        // Each poll moves the clock 500 ms, so the 2 s delay passes after about four polls. The
        // wait ends once an activity is queued or the splash is finishing.
        waitFor("the next screen", () -> {
            advance(500);
            return shadowOf(splash).peekNextStartedActivity() != null || splash.isFinishing();
        });
        // peek left the intent queued, and get takes it off the queue.
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void withoutSavedLoginOpensMainWhichAsksForLogin() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        SplashActivity splash = start(SplashActivity.class, new Intent());

        Intent main = next(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Starting main from the splash's intent and taking its next screen shows that main itself
        // asks for login when no member is saved.
        Activity login = startNext(start(MainActivity.class, main));
        assertTrue(login instanceof LoginActivity);
    }

    @Test
    public void savedLoginRegistersDeviceAndLogsInAgain() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // A saved id and password are what make the splash log in again.
        app.pref.put("memberId", "student1");
        app.pref.put("memberPw", "pass1234");
        SplashActivity splash = start(SplashActivity.class, new Intent());

        Intent main = next(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("최학생", app.pref.getValue("memberName"));
        JSONObject devices = new JSONObject(stub("GET", "/_stub/state", "")).getJSONObject("devices");
        // The server keeps device records keyed by the memberUuid the app saved; org.json throws
        // if that key is missing, which fails the test.
        assertNotNull(devices.getJSONObject(app.pref.getValue("memberUuid")));
    }

    @Test
    public void savedLoginWithChangedPasswordOpensLogin() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        app.pref.put("memberId", "student1");
        // A password that no longer matches makes the repeated login fail, so the next screen is
        // login rather than main.
        app.pref.put("memberPw", "old-password");
        SplashActivity splash = start(SplashActivity.class, new Intent());

        assertEquals(LoginActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    @Test
    public void deniedPermissionsCloseTheSplash() {
        // Only one of the four is granted, so the check reports the other three as denied.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SplashActivity splash = start(SplashActivity.class, new Intent());

        // Asserted right after start with no clock advance, so the denial is handled during start,
        // before any delay.
        assertTrue(splash.isFinishing());
        assertEquals("권한 승인이 필요합니다.\n앱을 종료합니다.", latestToast());
    }
}
