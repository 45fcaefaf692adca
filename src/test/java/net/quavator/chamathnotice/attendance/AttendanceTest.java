/*
 * Logs in, opens the main screen and checks that the attendance screen shows once per day. The
 * first check opens `AttendanceActivity` with today's date and a `tvContinueDay` of 3, and its
 * close button finishes it. A later resume of the main screen on the same day must not open it
 * again.
 */
package net.quavator.chamathnotice.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import net.quavator.chamathnotice.AppTestBase;
import net.quavator.chamathnotice.R;
import net.quavator.chamathnotice.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AttendanceTest extends AppTestBase {
    /**
     * The last attendance intent found by `attendanceOpened`; the test builds the attendance
     * screen from it.
     */
    private Intent attendance;

    /** Idles until the reply of the attendance check can have come; true if it opened AttendanceActivity. */
    private boolean attendanceOpened(long millis) {
        // The deadline is wall-clock time, so the wait ends after `millis` whether or not anything
        // was started.
        long end = System.currentTimeMillis() + millis;
        // Resetting the field keeps an intent found by an earlier call from counting as a new
        // opening.
        attendance = null;
        waitFor("attendance", () -> {
            // This drains every intent queued on the application, so intents for other screens are
            // consumed and dropped. If several attendance intents are queued, the last one wins.
            for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity())
                if (AttendanceActivity.class.getName().equals(i.getComponent().getClassName())) attendance = i;
            return attendance != null || System.currentTimeMillis() > end;
        });
        return attendance != null;
    }

    @Test
    public void firstCheckOfTheDayShowsAttendanceOnlyOnce() {
        login(new Intent(), "student2", "pass1234");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();

        assertTrue("attendance not opened", attendanceOpened(10000));
        AttendanceActivity shown = start(AttendanceActivity.class, attendance);
        // The expected text is built from the clock at test time with the Korean date pattern.
        String today = new SimpleDateFormat("yyyy년 MM월 dd일", Locale.KOREA).format(new Date());
        assertEquals(today, ((TextView) shown.findViewById(R.id.tvDate)).getText().toString());
        assertEquals("3", ((TextView) shown.findViewById(R.id.tvContinueDay)).getText().toString());
        click(shown, R.id.llClose);
        assertTrue(shown.isFinishing());

        main.pause().resume();   // back on the main screen: checked again the same day
        // The shorter two-second window must pass with no attendance intent queued after the
        // resume.
        assertTrue("attendance opened twice", !attendanceOpened(2000));
    }
}
