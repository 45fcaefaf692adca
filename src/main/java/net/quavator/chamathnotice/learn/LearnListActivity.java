/*
 * Shows one test button that asks the server for lecture info under a fixed code and, on a usable
 * reply, opens PlayerActivity to play it. The reply comes back as a string through httpService's
 * callback. The two failure markers become toasts, and any other reply is split on commas into the
 * URI and extras handed to the player.
 */
package net.quavator.chamathnotice.learn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import net.quavator.chamathnotice.R;
import net.quavator.chamathnotice.http.httpService;
import net.quavator.chamathnotice.player.PlayerActivity;
import net.quavator.chamathnotice.util.Application;
import net.quavator.chamathnotice.util.ToastUtils;

public class LearnListActivity extends Activity {
    private static String TAG = LearnListActivity.class.getSimpleName();

    private Activity activity;
    private Context mContext;
    private Application app;
    private Button btnTest;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.learn_list_activity);

        activity = LearnListActivity.this;
        app = (Application)getApplication();
        mContext = getApplicationContext();

        setLayout();
    }

    private void setLayout(){
        btnTest = (Button)findViewById(R.id.btnTest);

        btnTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new service is built on each click, on the application context, so no request
                // state carries over between taps.
                httpService svc = new httpService(mContext);
                svc.getLearnInfo("123456", app, new httpService.HttpCallback() {
                    @Override
                    public void httpDone(String result) {
                        // Results are told apart by exact string match. "res fail" means a server
                        // connection problem and "success fail" means no lecture exists for the
                        // code; both end with a toast.
                        if("success fail".equals(result) || "res fail".equals(result)){
                            if("res fail".equals(result)){
                                ToastUtils.Toast(getApplicationContext(), "서버와의 연결이 원활하지 않습니다.\n잠시후 이용해주세요.");
                            }else{
                                ToastUtils.Toast(getApplicationContext(), "강의가 존재하지 않습니다.\n영상 코드를 확인해주세요.");
                            }
                        }else{
                            if (result.contains(",")) {
                                // Fields are read by position: index 1 is the video URI, 2 the
                                // code, 3 the ptype and 4 the point, and index 0 is skipped. For
                                // example "x,uri,c,p,0" gives data uri and extras code=c, ptype=p,
                                // point=0.
                                String[] resultArray = result.split(",");

                                Intent mainIntent = new Intent();
                                mainIntent.setClass(activity, PlayerActivity.class);
                                mainIntent.setData(Uri.parse(resultArray[1]));
                                mainIntent.putExtra("code", resultArray[2]);
                                mainIntent.putExtra("ptype", resultArray[3]);
                                mainIntent.putExtra("point", resultArray[4]);
                                // The action string is set alongside an explicit class, and the
                                // explicit class alone picks the target activity.
                                mainIntent.setAction("com.google.android.exoplayer.demo.action.VIEW");
                                startActivity(mainIntent);
                            } else {
                                // A reply with no comma is treated the same as a missing lecture.
                                ToastUtils.Toast(getApplicationContext(), "강의가 존재하지 않습니다.\n영상 코드를 확인해주세요.");
                            }
                        }
                    }
                });
            }
        });
    }

}
