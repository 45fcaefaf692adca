/*
 * Settings screen that shows the stored member name and app version, toggles whether push
 * notifications are received, opens the privacy policy page and logs the member out. Its state
 * lives in app.pref as strings, and the push flag is stored as "true" or "false". Logout wipes the
 * member credentials and every local chat record before returning to the splash screen.
 */
package net.quavator.chamathnotice.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import java.util.List;

import net.quavator.chamathnotice.R;
import net.quavator.chamathnotice.http.httpService;
import net.quavator.chamathnotice.splash.SplashActivity;
import net.quavator.chamathnotice.util.Application;
import net.quavator.chamathnotice.util.TelephoneManager;
import net.quavator.chamathnotice.vo.ChattingData;
import net.quavator.chamathnotice.vo.ChattingRoom;

public class SettingActivity extends AppCompatActivity {
    @BindView(R.id.tvName)
    TextView tvName;

    @BindView(R.id.tvVersion)
    TextView tvVersion;

    @BindView(R.id.llLogout)
    LinearLayout llLogout;

    @BindView(R.id.llPolicy)
    LinearLayout llPolicy;

    @BindView(R.id.cbPush)
    CheckBox cbPush;

    @BindView(R.id.ibBack)
    ImageButton ibBack;

    private Context context = null;
    private Application app;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Binding must follow setContentView so the annotated views exist, and it attaches the
        // click and checked-change handlers before setLayout runs.
        ButterKnife.bind(this);

        getSupportActionBar().hide();

        activity = SettingActivity.this;
        app = (Application) getApplication();
        context = getApplicationContext();

        setLayout();
    }

    private void setLayout() {
        // Push counts as on unless a value other than "true" was saved. For example, "false"
        // leaves the box unchecked, while an empty value (nothing saved yet) is treated as on and
        // written back as "true". Because the handlers are already bound, setChecked may fire
        // onPush, which stores the same value again.
        if(!"".equals(app.pref.getValue("isPushReceive", "")) && !"true".equals(app.pref.getValue("isPushReceive", ""))){
            cbPush.setChecked(false);
        }else {
            app.pref.put("isPushReceive", "true");
            cbPush.setChecked(true);
        }

        tvName.setText(app.pref.getValue("memberName", ""));
        tvVersion.setText(TelephoneManager.getVersion(context));
    }

    @OnClick(R.id.ibBack)
    void backButtonClick(){
        finish();
        overridePendingTransition(0,0);
    }

    @OnClick(R.id.llLogout)
    void logoutButtonClick() {
        Intent intent = new Intent();
        // finish() only schedules the close, so the rest of this method still runs, including
        // starting the splash screen.
        finish();

        httpService http = new httpService(context);
        // The member id is read here, before the lines below blank it, so the logout request still
        // carries it.
        http.sendLogout(app.pref.getValue("memberId", ""));

        app.pref.put("memberName", "");
        app.pref.put("memberNumber", "");
        app.pref.put("memberId", "");
        app.pref.put("memberPw", "");
        app.pref.put("memberKey", "");

        // Each chat message record returned is deleted one by one, and then each chat room, so no
        // local conversation survives the logout.
        List<ChattingData> chattingDataList = ChattingData.find(ChattingData.class, "");
        if(chattingDataList != null){
            if(chattingDataList.size() > 0) {
                for(int i=0; i<chattingDataList.size(); i++){
                    chattingDataList.get(i).delete();
                }
            }
        }

        List<ChattingRoom> chattingRoomList = ChattingRoom.find(ChattingRoom.class, "");
        for(int i=0; i<chattingRoomList.size(); i++){
            chattingRoomList.get(i).delete();
        }

        // Starts the splash screen from the finishing activity, so the user lands there with the
        // credentials already cleared.
        intent.setClass(activity, SplashActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.llPolicy)
    void policyButtonClick(){
        // Hands the policy page to whatever app handles a view intent for that web address.
        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.notice-app.example/app/view/privacy.php"));
        activity.startActivity(myIntent);
    }

    @OnCheckedChanged(R.id.cbPush)
    void onPush(){
        // Writes the literal strings that setLayout compares against.
        if(cbPush.isChecked())
            app.pref.put("isPushReceive", "true");
        else
            app.pref.put("isPushReceive", "false");
    }
}
