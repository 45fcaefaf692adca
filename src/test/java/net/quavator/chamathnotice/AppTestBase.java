package net.quavator.chamathnotice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import net.quavator.chamathnotice.login.LoginActivity;
import net.quavator.chamathnotice.main.MainActivity;
import net.quavator.chamathnotice.util.Application;
import net.quavator.chamathnotice.util.HttpClient;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/** Runs the app's own activities under Robolectric against the stub server (stubs/server, reset before each test). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** The stub server, reached through the code's own host name (-Djdk.net.hosts.file). */
    protected static final String STUB = "http://api.school-board.example";

    protected Application app;

    /** loopj shares one HttpContext among the requests in flight, and two at once can take each other's
     *  connection ("Connection has been shut down", its issue 918): the tests send them one at a time. */
    private static final ExecutorService HTTP = Executors.newSingleThreadExecutor();

    @Before
    public void resetStub() throws Exception {
        app = (Application) RuntimeEnvironment.getApplication();
        // The stub is reset through HttpURLConnection, not loopj, so this works before the
        // executor is set.
        stub("POST", "/_stub/reset", "");
        // The single-thread executor is set again on every test.
        HttpClient.getClient().setThreadPool(HTTP);
        // FileProvider caches its roots statically; each test has a new external storage folder
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Runs the main looper until the condition holds (HTTP replies arrive on other threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Gives up after 20 seconds, polling every 30 ms. Each round idles the main looper so
        // callbacks posted by HTTP threads run. The final assert checks the condition one more
        // time.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try { Thread.sleep(30); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Moves the main looper's clock on (postDelayed). */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity that {@code from} asked for, as Android would. */
    @SuppressWarnings("unchecked")
    protected static Activity startNext(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started by " + from.getClass().getSimpleName(), intent != null);
        try {
            // The started intent needs an explicit component, since the class is loaded from its
            // name.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return start(type, intent);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Fails when the view is missing or hidden, so only views a user could tap are clicked.
        assertTrue("view not shown", view != null && view.isShown());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in through LoginActivity as the user would; returns it once it has finished. */
    protected LoginActivity login(Intent intent, String id, String pw) {
        // Clearing toasts first means the wait below ends only on this login's outcome: either the
        // memberId is saved or any toast appears.
        ShadowToast.reset();
        LoginActivity login = start(LoginActivity.class, intent);
        ((EditText) login.findViewById(R.id.edtId)).setText(id);
        ((EditText) login.findViewById(R.id.edtPw)).setText(pw);
        click(login, R.id.llLogin);
        waitFor("login reply", () -> id.equals(app.pref.getValue("memberId")) || latestToast() != null);
        // Moves the clock 1 s so delayed posts queued after the reply also run.
        advance(1000);
        return login;
    }

    /** The app's own start for a member: MainActivity asks for LoginActivity, the member logs in, the result comes back. */
    protected MainActivity mainAfterLogin(String id) {
        MainActivity main = start(MainActivity.class, new Intent());
        Intent loginIntent = shadowOf(main).getNextStartedActivity();
        LoginActivity login = login(loginIntent, id, "pass1234");
        assertTrue("login did not finish", login.isFinishing());
        // Activities built separately do not exchange results, so LoginActivity's result is handed
        // to MainActivity by hand.
        shadowOf(main).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Calls the stub server directly (its /_stub endpoints: state, reset, set). */
    protected static String stub(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(STUB + path).openConnection();
        connection.setRequestMethod(method);
        if ("POST".equals(method)) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                // The body is sent as UTF-8. An empty body writes nothing.
                out.write(body.getBytes("UTF-8"));
            }
        }
        // For an error status, HttpURLConnection throws here instead of returning the body.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read() returns -1 at the end and never 0 for a nonempty buffer, so "> 0" stops only
            // at the end.
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            return bytes.toString("UTF-8");
        }
    }
}
