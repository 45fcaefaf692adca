/*
 * Boots the app under Robolectric, grants every permission the manifest requests, and then follows
 * the screens the app opens. The walk starts from the MAIN/LAUNCHER intent and covers up to eight
 * screens. Each screen is built from the intent that started it, given about three seconds of
 * looper and wall time, and printed with its visible texts. A screen that finishes hands its
 * result to `caller`, the last screen that stayed open, and `caller` is printed again. The next
 * intent is looked for first on the current screen, then on `caller`, then on the application
 * context.
 */
package net.quavator.chamathnotice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import net.quavator.chamathnotice.util.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Starts the app in its host (Robolectric): the manifest's MAIN/LAUNCHER activity, the permissions granted as the
 * user would, then follows each screen the app opens and prints it with its texts. With -Dlauncher.id/-Dlauncher.pw
 * the login screen is filled in and sent. Run: mvn -q test-compile exec:exec@start (stub server running).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        Application app = (Application) RuntimeEnvironment.getApplication();
        // Granting every permission the manifest requests makes permission checks report granted.
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);

        // This is null when the package has no launcher activity, and then the loop never runs.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity caller = null;
        // The limit of eight screens ends the walk even if the screens keep starting one another.
        for (int screens = 0; intent != null && screens < 8; screens++) {
            // The intent is passed so its extras reach the screen, and `setup()` runs create,
            // start and resume so the layout exists before it is read.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            run(3000);
            print(activity);
            // Only screens whose layout holds `edtId` return a view here, which is how the login
            // form is recognised.
            EditText id = activity.findViewById(R.id.edtId);
            // The empty default means the form is filled only when `-Dlauncher.id` is given; the
            // password falls back to an empty string.
            if (id != null && !System.getProperty("launcher.id", "").isEmpty()) {
                id.setText(System.getProperty("launcher.id"));
                ((EditText) activity.findViewById(R.id.edtPw)).setText(System.getProperty("launcher.pw", ""));
                activity.findViewById(R.id.llLogin).performClick();
                run(3000);
            }
            // `receiveResult` matches the result to the intent that started this screen, here
            // `intent`, so the closed screen's code and data reach `caller`'s `onActivityResult`.
            if (activity.isFinishing() && caller != null) {
                shadowOf(caller).receiveResult(intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                run(3000);
                print(caller);
            }
            // Each `getNextStartedActivity` call removes the intent from its queue. `caller` may
            // have started a screen while handling the result, and a start through the application
            // context lands on the app's queue.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null && caller != null) next = shadowOf(caller).getNextStartedActivity();
            if (next == null) next = shadowOf(app).getNextStartedActivity();
            // A screen that is finishing cannot take a later result, so only a screen still open
            // replaces `caller`.
            if (!activity.isFinishing()) caller = activity;
            intent = next;
        }
    }

    /** Lets the looper run for a while: HTTP replies arrive, delayed posts fire. */
    private static void run(long millis) throws InterruptedException {
        // For example, 3000 ms gives 30 steps. `idleFor` advances the main looper clock by 100 ms
        // and runs due posts, while the sleep gives background threads real time to deliver HTTP
        // replies to the looper.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /**
     * Prints the screen's simple class name, marked closed when it is finishing, then each visible
     * text on its own indented line and the latest toast, if any.
     */
    private static void print(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (closed)" : "")
                + texts + (ShadowToast.getTextOfLatestToast() != null ? "\n   toast: " + ShadowToast.getTextOfLatestToast() : ""));
    }

    private static void collect(View view, StringBuilder texts) {
        // `isShown` is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped in one step.
        if (!view.isShown()) return;
        // An `EditText` is a `TextView`, so typed input is printed too; empty texts add nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n   ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
