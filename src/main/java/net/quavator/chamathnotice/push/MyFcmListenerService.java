/*
 * Handles each incoming Firebase data message. It reads seven optional string fields from the data
 * map, stamps the receipt time and stores a new random id in the app preferences. Unless the user
 * has switched pushes off in preferences, it posts a system notification whose tap opens
 * MainActivity with the message's routing extras. It then immediately launches PushMessageActivity
 * so the full message also appears on screen. The notification always uses id 0, which
 * PushMessageActivity cancels when it is dismissed.
 */
package net.quavator.chamathnotice.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.quavator.chamathnotice.R;
import net.quavator.chamathnotice.main.MainActivity;
import net.quavator.chamathnotice.util.Application;

public class MyFcmListenerService extends FirebaseMessagingService {
    private static final String TAG = "MyFcmListenerService";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        String from = message.getFrom();
        // The data map is read untyped. Each field below falls back to an empty string when its
        // key is absent, so later code never receives null for these values.
        Map data = message.getData();
        Log.e(TAG, "onMessageReceived : "+from+" - "+data);

        String sTitle = "";
        if(data.get("title") != null) sTitle = data.get("title").toString();

        String sMsg = "";
        if(data.get("message") != null) sMsg = data.get("message").toString();

        String sImgUrl = "";
        if(data.get("image_url") != null) sImgUrl = data.get("image_url").toString();

        String sUrl = "";
        if(data.get("link_url") != null) sUrl = data.get("link_url").toString();

        String sType = "";
        if(data.get("event_type") != null) sType = data.get("event_type").toString();

        String sQnAId = "";
        if (data.get("qna_id") != null) sQnAId = data.get("qna_id").toString();

        String sRid = "";
        if (data.get("rid") != null) sRid = data.get("rid").toString();

        Log.e("m-Log","push receive : "+sTitle+" -- "+sMsg+" -- "+sImgUrl+" -- "+sUrl+" -- "+sType+" -- "+sQnAId + " rid : "+sRid);

        //현재시간
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        // The receipt time is formatted in the device's default time zone as a year-month-day
        // hour:minute:second string and reaches PushMessageActivity as the date extra.
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
        String sCurrentDate = sdfNow.format(date);


        // The application object holds the preferences used below. Pushes are shown unless
        // isPushReceive is exactly "false"; an unset value defaults to "" and still lets them
        // through.
        final Application app = (Application)getApplication();
        // Every received message overwrites the pushId preference with a newly generated random
        // UUID string.
        if(!TextUtils.isEmpty(UUID.randomUUID().toString())) app.pref.put("pushId", UUID.randomUUID().toString());

        // 푸시 수신 여부를 확인한다.
        if(!"false".equals(app.pref.getValue("isPushReceive",""))) {
            // Send a notification that response from server
            sendNotification(sTitle, sMsg, sImgUrl, sUrl, sType, sQnAId, sRid, sCurrentDate);
        }
    }

    private void sendNotification(String title, String messageBody, String imageUrl, String linkUrl, String eventType, String qnaId, String rid, String sCurrentDate) {
        Log.e("m-Log","sendNotification : "+title+" -- "+messageBody+" -- "+imageUrl+" -- "+linkUrl+" -- "+eventType+" -- "+qnaId+" rid : "+rid);

        Intent intent = new Intent(this, MainActivity.class);

        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already at the top of the stack and
        // hands it these extras instead of creating another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("push", "true");
        intent.putExtra("title", title);
        intent.putExtra("link_url", linkUrl);
        intent.putExtra("event_type", eventType);
        intent.putExtra("qnaId", qnaId);
        intent.putExtra("rid", rid);


        // Request code 0 with FLAG_ONE_SHOT lets this pending intent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);


        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Android 8.0 and later require a channel on every notification, so that path goes through
        // the PUSH channel helper, while older versions build the notification here. Both paths
        // use id 0, so a new push replaces the previous one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager.sendNotification(this, 0, NotificationManager.Channel.PUSH, title, messageBody, defaultSoundUri, pendingIntent);
        } else {
            Notification.Builder notificationBuilder = new Notification.Builder(this)
                    .setSmallIcon(R.mipmap.icon_app2)
                    .setContentTitle(title)
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);
            android.app.NotificationManager notificationManager =
                    (android.app.NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(0, notificationBuilder.build());
        }

        /***
         *   푸시 수신 바로 보는 부분
         * ***/

        Intent seeIntent = new Intent(getApplicationContext(), PushMessageActivity.class);
        seeIntent.putExtra("title", title);
        seeIntent.putExtra("message", messageBody);
        seeIntent.putExtra("image_url", imageUrl);
        seeIntent.putExtra("link_url", linkUrl);
        seeIntent.putExtra("event_type", eventType);
        seeIntent.putExtra("qnaId", qnaId);
        seeIntent.putExtra("date", sCurrentDate);
        seeIntent.putExtra("rid", rid);
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an activity. The popup is launched after the notification on either SDK path.
        seeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getApplicationContext().startActivity(seeIntent);


    }
}
