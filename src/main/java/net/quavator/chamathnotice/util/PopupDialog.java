/*
 * Shows a confirmation dialog whose header is the given message and whose title, subtitle and
 * button texts are picked by the type string. The constructor sets up the window and layout,
 * stores message and type, then calls setLayout, which binds the views and fills them in. Taps on
 * the close, yes and no controls go to an optional TouchEventListener, and the dialog then always
 * dismisses itself.
 */
package net.quavator.chamathnotice.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.quavator.chamathnotice.R;

public class PopupDialog extends Dialog implements View.OnClickListener {

    private Application app;
    private Activity activity;
    private Context context;

    private String message = "";
    private String type = "";

    private TouchEventListener touchEventListener;
    public String edtText = "";

    private ImageButton ibClose;

    private TextView tvHeader;
    private TextView tvTitle;
    private TextView tvSubTitle;
    private TextView tvYes;
    private TextView tvNo;
    private EditText edtRoomName;
    private TextView tvTitleNote;  // 채팅방 설명

    private LinearLayout llTitle;
    private LinearLayout llYes;
    private LinearLayout llNo;


    /**
     * There is one callback per control, and each is called from onClick before dismiss, so it
     * runs while the dialog is still showing.
     */
    public interface TouchEventListener {
        void touchClose();

        void touchYES();

        void touchNO();
    }

    public TouchEventListener getTouchEventListener() {
        return touchEventListener;
    }

    public void setTouchEventListener(TouchEventListener touchEventListener) {
        this.touchEventListener = touchEventListener;
    }

    public PopupDialog(Activity activity, String message, String type) {
        super(activity);
        this.activity = activity;
        this.app = (Application) activity.getApplication();
        // The application context is used only to read the string resource that setLayout compares
        // against message.
        this.context = activity.getApplicationContext();

        // Window features must be requested before any content is set, so this call has to stay
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_popup_dialog);

        // Outside taps are ignored, but the back key still cancels, and a cancel closes the dialog
        // without calling any listener method.
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        this.message = message;
        this.type = type;

        // setLayout reads message and type, so both must be assigned before this call.
        setLayout();
    }

    public void setLayout() {
        ibClose = (ImageButton) findViewById(R.id.ibClose);
        ibClose.setOnClickListener(this);

        llYes = (LinearLayout) findViewById(R.id.llYes);
        llYes.setOnClickListener(this);
        llNo = (LinearLayout) findViewById(R.id.llNo);
        llNo.setOnClickListener(this);


        tvYes = (TextView) findViewById(R.id.tvYes);
        tvNo = (TextView) findViewById(R.id.tvNo);
        llTitle = (LinearLayout) findViewById(R.id.llTitle);


        tvHeader = (TextView) findViewById(R.id.tvHeader);
        tvHeader.setText(this.message);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvSubTitle = (TextView) findViewById(R.id.tvSubTitle);

        tvTitleNote = (TextView) findViewById(R.id.tvTitleNote);
        tvTitleNote.setVisibility(View.GONE);

        // Putting the literal first keeps a null type from throwing; a null or unknown type falls
        // through to the final branch and shows the login prompt.
        if ("exam_image_init".equals(this.type)) {
            tvTitle.setVisibility(View.GONE);
            tvSubTitle.setText("공식 데이터를 초기화 하시겠습니까?");
            tvYes.setText("예");
            tvNo.setText("아니오");

        } else if ("certify".equals(this.type)) {
            tvTitle.setVisibility(View.GONE);
            tvSubTitle.setText("이미지를 삭제 하시겠습니까?");
            tvYes.setText("예");
            tvNo.setText("아니오");
        } else if ("noclass_confirm".equals(this.type)) {
            tvTitle.setVisibility(View.GONE);
            tvSubTitle.setText("휴회처리 하시겠습니까?");
            tvYes.setText("예");
            tvNo.setText("아니오");
        } else if ("noclass_reject".equals(this.type)) {
            tvTitle.setVisibility(View.GONE);
            tvSubTitle.setText("거부처리 하시겠습니까?");
            tvYes.setText("예");
            tvNo.setText("아니오");
        } else if ("profile_image".equals(this.type)) {
            tvTitle.setVisibility(View.GONE);
            tvSubTitle.setVisibility(View.GONE);
            llTitle.setVisibility(View.GONE);
            tvYes.setText("카메라");
            tvNo.setText("갤러리");
        } else if ("chatroom_exit".equals(this.type)) {
            tvTitle.setText("채팅방에서 나가시겠습니까?");
            tvSubTitle.setText("모든 데이터가 삭제됩니다.");
            tvYes.setText("예");
            tvNo.setText("아니오");
        } else {
            tvTitle.setText("한빛학습 로그인을 해주세요");
            tvSubTitle.setText("한빛학습 아이디가 있으신가요?");
            tvYes.setText("있어요 ^o^");
            tvNo.setText("5초 회원가입\n바로가기");
        }

        // slide_menu_1 메뉴에서 연 경우 채팅방 설명 표시
        if (this.message.equals(this.context.getResources().getString(R.string.slide_menu_1))) {
            // Reached only when message equals the slide_menu_1 string; a null message would throw
            // on that equals call, so callers must pass a non-null message.
            tvTitleNote.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Any click routed here dismisses the dialog, even when no listener is set; ids other than
        // the three controls skip the callback but still dismiss.
        switch (v.getId()) {
            case R.id.ibClose:
                if (this.touchEventListener != null) this.touchEventListener.touchClose();
                break;
            case R.id.llYes:
                if (this.touchEventListener != null) this.touchEventListener.touchYES();
                break;
            case R.id.llNo:
                if (this.touchEventListener != null) this.touchEventListener.touchNO();
                break;
        }
        dismiss();

    }

}
