/*
 * Robolectric tests feed Firebase data messages straight to MyFcmListenerService and check the
 * notification, the PushMessageActivity popup and the screen each event_type leads to. receive
 * builds the message fields, started drains the application's queue of started activities for one
 * class, and most checks then start the returned intent to follow the chain from popup to
 * MainActivity to the target screen. The last test turns pushes off in prefs and expects nothing
 * to be shown or started.
 */
package net.quavator.chamathnotice.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import net.quavator.chamathnotice.AppTestBase;
import net.quavator.chamathnotice.R;
import net.quavator.chamathnotice.chat.ChattingDataListActivity;
import net.quavator.chamathnotice.main.MainActivity;
import net.quavator.chamathnotice.webview.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;

public class PushTest extends AppTestBase {
    private static final String LINK = "http://www.academy-notice.example/notice/7";

    /** Delivers an FCM data message to the app's listener, as Firebase does. */
    private void receive(String eventType, String link, String rid) {
        // Each field is always present, and empty strings mark absent values such as qna_id.
        Map<String, String> data = new HashMap<>();
        data.put("title", "휴원 안내");
        data.put("message", "내일은 휴원합니다.");
        data.put("link_url", link);
        data.put("event_type", eventType);
        data.put("qna_id", "");
        data.put("rid", rid);
        // Only normal pushes carry an image URL, which points at the stub, so the popup's image
        // view can be checked.
        data.put("image_url", "normal".equals(eventType) ? STUB + "/push.png" : "");
        // setupService creates the service through its lifecycle, then onMessageReceived is called
        // directly with a message built by RemoteMessage.Builder.
        Robolectric.setupService(MyFcmListenerService.class)
                .onMessageReceived(new RemoteMessage.Builder("sender@gcm.googleapis.com").setData(data).build());
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The most recent activity of that class started so far (the others are dropped). */
    private Intent started(Class<?> type) {
        // Drains every started intent from the application's shadow and keeps the first whose
        // component matches, so later calls see only intents started afterwards.
        Intent found = null;
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity())
            if (found == null && type.getName().equals(i.getComponent().getClassName())) found = i;
        assertTrue("no " + type.getSimpleName() + " started", found != null);
        return found;
    }

    private static String textOf(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void pushShowsNotificationAndPopupWhoseConfirmOpensTheLink() {
        receive("normal", LINK, "");

        // A pushId is stored even before anything is shown.
        assertNotEquals("", app.pref.getValue("pushId"));
        Notification n = notifications().getAllNotifications().get(0);
        // The notification goes to the push channel at default importance and carries the
        // message's title and text.
        assertEquals("push", n.getChannelId());
        assertEquals(android.app.NotificationManager.IMPORTANCE_DEFAULT,
                ((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("push").getImportance());
        assertEquals("휴원 안내", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("내일은 휴원합니다.", n.extras.getString(Notification.EXTRA_TEXT));

        PushMessageActivity popup = start(PushMessageActivity.class, started(PushMessageActivity.class));
        assertEquals("휴원 안내", textOf(popup, R.id.push_title_textview));
        assertEquals("내일은 휴원합니다.", textOf(popup, R.id.push_message_textview));
        // The image view is shown because this push carried an image URL.
        assertTrue(popup.findViewById(R.id.push_imageview).isShown());

        // Confirm finishes the popup and starts MainActivity, which in turn starts WebViewActivity
        // with the link and the push title.
        click(popup, R.id.push_confirm_button);
        assertTrue(popup.isFinishing());
        start(MainActivity.class, started(MainActivity.class));
        Intent web = started(WebViewActivity.class);
        assertEquals(LINK, web.getStringExtra("webview_url"));
        assertEquals("휴원 안내", web.getStringExtra("title"));
    }

    @Test
    public void pushKindsOpenTheirScreens() {
        // a link of another kind: the purple push page
        receive("event", LINK, "");
        PushMessageActivity popup = start(PushMessageActivity.class, started(PushMessageActivity.class));
        click(popup, R.id.push_confirm_button);
        start(MainActivity.class, started(MainActivity.class));
        Intent web = started(WebViewActivity.class);
        assertEquals(LINK, web.getStringExtra("webview_url"));
        // Besides the link, this page gets the type push and the color purple.
        assertEquals("push", web.getStringExtra("type"));
        assertEquals("purple", web.getStringExtra("color"));

        // no link: the list of that kind
        String[][] lists = {{"news", "뉴스"}, {"event", "이벤트"}, {"noclass", "결석 신청"}};
        // Each kind is passed straight to MainActivity as push extras, and the toolbar title shows
        // which list opened.
        for (String[] list : lists) {
            Intent intent = new Intent().putExtra("push", "true").putExtra("event_type", list[0]).putExtra("link_url", "");
            MainActivity main = start(MainActivity.class, intent);
            assertEquals(list[1], textOf(main, R.id.toolbar_title));
        }

        // chat: the sender and text, closing itself after 2 s; its MainActivity opens the room
        receive("chat", "", "1");
        Intent chatIntent = started(PushMessageActivity.class);
        PushMessageActivity chat = start(PushMessageActivity.class, chatIntent);
        assertEquals("휴원 안내", textOf(chat, R.id.tvChatName));
        assertEquals("내일은 휴원합니다.", textOf(chat, R.id.tvChatContent));
        assertEquals(View.GONE, chat.findViewById(R.id.llPush).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.llBottom).getVisibility());
        // Moving the clock forward 2 s lets the popup's delayed close run.
        advance(2000);
        assertTrue(chat.isFinishing());
        // The rid extra becomes the room_id of the chat room screen.
        start(MainActivity.class, new Intent().putExtra("push", "true").putExtra("event_type", "chat").putExtra("rid", "1"));
        Intent room = started(ChattingDataListActivity.class);
        assertEquals("1", room.getStringExtra("room_id"));

        // a chat push after a push with a link, to the same screen: the room, not the old page
        ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("push", "true").putExtra("event_type", "normal").putExtra("link_url", LINK)).setup();
        // The page opened for the first intent is drained so that only what newIntent starts is
        // checked.
        started(WebViewActivity.class);
        // newIntent on the same live activity must act on the new extras, so the chat room opens
        // rather than the earlier link.
        shown.newIntent(new Intent().putExtra("push", "true").putExtra("event_type", "chat").putExtra("rid", "1"));
        assertEquals("1", started(ChattingDataListActivity.class).getStringExtra("room_id"));

        // new student and birthday: only the confirm button, which closes it
        for (String kind : new String[] {"newstudent", "birth"}) {
            receive(kind, "", "");
            PushMessageActivity only = start(PushMessageActivity.class, started(PushMessageActivity.class));
            assertEquals(View.GONE, only.findViewById(R.id.llBottom).getVisibility());
            // With the bottom bar hidden, btnConfirm is the only way out, and it finishes the
            // popup.
            click(only, R.id.btnConfirm);
            assertTrue(only.isFinishing());
        }

        // cancel closes it
        receive("normal", LINK, "");
        PushMessageActivity cancelled = start(PushMessageActivity.class, started(PushMessageActivity.class));
        // Cancel finishes the popup; this test does not check whether the link opens.
        click(cancelled, R.id.push_cancel_button);
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void pushOffShowsNothing() {
        // With isPushReceive set to false, the message is still handled and a pushId is stored,
        // but no notification is posted and no activity is started.
        app.pref.put("isPushReceive", "false");
        receive("normal", LINK, "");
        assertNotEquals("", app.pref.getValue("pushId"));
        assertTrue(notifications().getAllNotifications().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

}
