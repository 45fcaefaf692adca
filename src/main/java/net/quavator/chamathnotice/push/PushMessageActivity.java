/*
 * Shows a received push as a popup screen that can appear over the lock screen and wake the
 * display. onCreate reads the extras sent by MyFcmListenerService and shows only the title,
 * message and image that are present. It then picks a layout and a button set based on event_type.
 * Each button, and the chat auto-close, cancels system notification id 0, the id
 * MyFcmListenerService posts under. Only the view button also forwards the routing extras to
 * MainActivity.
 */
package net.quavator.chamathnotice.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import net.quavator.chamathnotice.R;
import net.quavator.chamathnotice.main.MainActivity;
import net.quavator.chamathnotice.util.Application;

public class PushMessageActivity extends AppCompatActivity {

    private Context context;
    private Activity activity;
    private Application app;

    private TextView titleText, msgText;
    private Button confirmButton, closeButton;
    private android.app.NotificationManager notificationManager;
    private ImageView pushImage, pushType;

    private TextView tvChatName, tvChatContent;

    private String postId = "";
    private String type = "";

    private LinearLayout llChat, llPush;

    private String TAG = "PushMessageActivity";

    private String url = "";

    private String sTitle = "";
    private String sMsg = "";
    private String sImageUrl = "";
    private String sLinkUrl = "";
    private String sEventType = "";
    private String sCurrentDate = "";
    private String qnaId = "";
    private String rid = "";

    private int screenWidth, imageViewWidth, screenHeight;

    private int bitmapWidth, bitmapHeight;

    private Bitmap bitmap;

    private ViewTreeObserver vto;

    private LinearLayout llBottom, llBottomConfirm;

    private Button btnConfirm;

    /**
     * A single listener serves all three buttons. Each branch cancels notification 0 and finishes,
     * and only push_confirm_button also opens MainActivity.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
                case R.id.push_confirm_button:
                    // 알림삭제
                    intent = new Intent();
                    // Cancelling id 0 removes the notification for this same push, so it does not
                    // linger after the user has seen the popup.
                    notificationManager.cancel(0);

                    // These are the same extras that the notification's tap intent carries, so
                    // MainActivity handles a confirm here the same way it handles a tap on the
                    // notification.
                    intent.setClass(PushMessageActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("push", "true");
                    intent.putExtra("title", sTitle);
                    intent.putExtra("link_url", sLinkUrl);
                    intent.putExtra("event_type", sEventType);
                    intent.putExtra("qnaId", qnaId);
                    intent.putExtra("rid", rid);

                    Log.e("m-Log","push 보기 클릭 sEventType : "+sEventType);

                    startActivity(intent);

                    finish();
                    // Zero animations make the popup close with no exit transition.
                    overridePendingTransition(0,0);
                    break;


                case R.id.push_cancel_button:
                    // 알림삭제
                    notificationManager.cancel(0);
                    finish();
                    overridePendingTransition(0,0);
                    break;

                case R.id.btnConfirm:
                    // 알림삭제
                    notificationManager.cancel(0);
                    finish();
                    overridePendingTransition(0,0);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These window flags let the popup appear above the keyguard, dismiss a non-secure
        // keyguard and turn the screen on when a push arrives on a locked device.
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_push_message);

        context = getApplicationContext();
        activity = PushMessageActivity.this;
        app = (Application) this.getApplication();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;


        // The image width is the screen width minus 104 dp of padding. For example, a 1080 px wide
        // screen at density 3 gives 1080 - 312 = 768 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 104, getResources().getDisplayMetrics());
        imageViewWidth = screenWidth - padding;

        notificationManager = (android.app.NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        llChat = (LinearLayout) findViewById(R.id.llChat);
        tvChatName = (TextView) findViewById(R.id.tvChatName);
        tvChatContent = (TextView) findViewById(R.id.tvChatContent);

        llPush = (LinearLayout) findViewById(R.id.llPush);
        titleText = (TextView)findViewById(R.id.push_title_textview);
        msgText = (TextView)findViewById(R.id.push_message_textview);

        llBottom = (LinearLayout) findViewById(R.id.llBottom);
        llBottom.setVisibility(View.VISIBLE);
        confirmButton = (Button)findViewById(R.id.push_confirm_button);
        closeButton = (Button)findViewById(R.id.push_cancel_button);

        pushImage = (ImageView)findViewById(R.id.push_imageview);

        // Title, message and image start hidden and are made visible below only when the matching
        // extra is non-empty.
        titleText.setVisibility(View.GONE);
        msgText.setVisibility(View.GONE);
        pushImage.setVisibility(View.GONE);

        llBottomConfirm = (LinearLayout) findViewById(R.id.llBottomConfirm);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(buttonClickListener);


        Intent intent = getIntent();

        // Only the title is trimmed before the empty check. A title made of spaces stays hidden,
        // while a message made of spaces is still shown.
        if(isExist(intent.getStringExtra("title")) && !intent.getStringExtra("title").trim().equals("")) {
            titleText.setText(intent.getStringExtra("title"));
            titleText.setVisibility(View.VISIBLE);
            sTitle = intent.getStringExtra("title");
        }

        if(isExist(intent.getStringExtra("message")) && !intent.getStringExtra("message").equals("")) {
            msgText.setVisibility(View.VISIBLE);
            sMsg = intent.getStringExtra("message");
            msgText.setText(sMsg);
        }


        // Glide loads the image asynchronously into the view. When an image is present, the
        // message is capped at eight lines to leave room for it.
        if(isExist(intent.getStringExtra("image_url")) && !intent.getStringExtra("image_url").equals("")) {
            pushImage.setVisibility(View.VISIBLE);
            Glide.with(this).load(intent.getStringExtra("image_url")).into(pushImage);


            msgText.setMaxLines(8);

            sImageUrl = intent.getStringExtra("image_url");

        }

        if(isExist(intent.getStringExtra("link_url")) && !intent.getStringExtra("link_url").equals("")) {
            url = intent.getStringExtra("link_url");
            sLinkUrl = intent.getStringExtra("link_url");
        }

        llPush.setVisibility(View.VISIBLE);
        // The standard push panel is the default, and only chat events replace it below.
        llChat.setVisibility(View.GONE);

        if(isExist(intent.getStringExtra("event_type")) && !intent.getStringExtra("event_type").equals("") ) {
            sEventType = intent.getStringExtra("event_type");


            // Chat pushes swap the standard panel for the chat panel, using the title as the
            // sender name and the message as the text. The match ignores case, so "Chat" also
            // counts.
            if("chat".equals(sEventType.toLowerCase())) {
                llPush.setVisibility(View.GONE);
                llChat.setVisibility(View.VISIBLE);

                tvChatName.setText(intent.getStringExtra("title"));
                tvChatContent.setText(intent.getStringExtra("message"));

            }
        }

        if(isExist(intent.getStringExtra("qnaId")) && !intent.getStringExtra("qnaId").equals("")) {
            qnaId = intent.getStringExtra("qnaId");
        }

        if(isExist(intent.getStringExtra("date")) && !intent.getStringExtra("date").equals("")) {
            sCurrentDate = intent.getStringExtra("date");
        }

        if(isExist(intent.getStringExtra("rid")) && !intent.getStringExtra("rid").equals("")) {
            rid = intent.getStringExtra("rid");
        }

        confirmButton.setOnClickListener(buttonClickListener);
        closeButton.setOnClickListener(buttonClickListener);

        llBottomConfirm.setVisibility(View.GONE);

        // The types normal, qna, noclass, news and event, and any unlisted type, keep the
        // two-button bar for view or close. Newstudent and birth replace that bar with the single
        // confirm bar. Chat shows no buttons at all.
        if("normal".equals(sEventType) ||
                "qna".equals(sEventType) ||
                "noclass".equals(sEventType)) {
        } else if("newstudent".equals(sEventType)) {
            // 새로운 학생 등록
            llBottom.setVisibility(View.GONE);
            llBottomConfirm.setVisibility(View.VISIBLE);
        } else if ("news".equals(sEventType) || "event".equals(sEventType)) {
        } else if ("birth".equals(sEventType)) {
            llBottom.setVisibility(View.GONE);
            llBottomConfirm.setVisibility(View.VISIBLE);
        } else if ("chat".equals(sEventType.toLowerCase())) {

            confirmButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
            llBottom.setVisibility(View.GONE);

            // Chat pushes close themselves after a short delay
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // This runs on the main thread's looper, because the Handler was created in
                    // onCreate, 2000 ms after the popup opens. It removes the notification just as
                    // the buttons do.
                    notificationManager.cancel(0);
                    finish();
                }
            }, 2000);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Removes a global layout listener through the method available on the running platform, using
     * the older removeGlobalOnLayoutListener before Jelly Bean.
     */
    public void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else{
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    /**
     * Returns true only for a non-null, non-empty string.
     */
    private boolean isExist(String string) {
        return !TextUtils.isEmpty(string);
    }
}
