/*
 * Runs the launch screen. It asks for phone-state, storage and camera permissions through
 * TedPermission and closes the app if any is denied. Once they are granted, it stores a push token
 * if none is saved, sends push registration when saved credentials exist, records the app version,
 * and runs MigrationTask. Only when migration finishes does it call init, which updates user info
 * and starts routing. Routing waits two seconds, then either logs in with the saved
 * memberId/memberPw or opens MainActivity directly. All of these steps share the preference store
 * on the Application object.
 */
package net.quavator.chamathnotice.splash;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.List;

import net.quavator.chamathnotice.R;
import net.quavator.chamathnotice.http.httpService;
import net.quavator.chamathnotice.login.LoginActivity;
import net.quavator.chamathnotice.main.MainActivity;
import net.quavator.chamathnotice.task.MigrationTask;
import net.quavator.chamathnotice.util.Application;
import net.quavator.chamathnotice.util.DetectUtil;
import net.quavator.chamathnotice.util.ToastUtils;

public class SplashActivity extends Activity {
    private static String TAG = SplashActivity.class.getSimpleName();
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private Context mContext;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private Application app; // App 객체

    private Activity activity;
    private String version;
    /**
     * Version name with its dots removed, for example "1.2.3" becomes 123. It stays 0 when parsing
     * fails.
     */
    private int appVersion;

    //HttpService(로그인처리)
    httpService httpService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        activity = this; // Activity 인스턴스 저장
        app = (Application)getApplication(); // App 객체 생성
        mContext = getApplicationContext();
        httpService = new httpService(getApplicationContext());
        app.setFirebaseTracker(activity);

        // Nothing past the permission request runs until one of these callbacks fires, so the
        // whole startup chain hangs off onPermissionGranted.
        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                permissionGrantedNext();
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                Toast.makeText(getApplicationContext(), "권한 승인이 필요합니다.\n앱을 종료합니다.", Toast.LENGTH_SHORT).show();

                // Closing with a zero transition makes the splash vanish without an exit
                // animation; the same pairing is used on every exit below.
                finish();
                overridePendingTransition(0, 0);
            }
        };

        TedPermission.with(this)
                .setPermissionListener(permissionListener)
                .setRationaleMessage("앱을 사용하기 위해 전화걸기 및 관리 권한, 카메라, 저장공간 권한이 '필수'로 필요해요.")
                .setDeniedMessage("왜 거부하셨어요...\n하지만 [설정] > [권한] 에서 권한을 허용할 수 있어요.")
                .setPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .check();
    }

    /**
     * Called only from the migration callback on the UI thread, so user info is updated and
     * routing begins only after the database statements have run.
     */
    private void init() {
        httpService.updateUserInfo(app, getApplicationContext(), activity);
        startMain();
    }

    public void startMain () {
        // Final so the login callback can set its target class later. It is started only once a
        // class has been chosen.
        final Intent intent = new Intent();
        DetectUtil.isMobile(getApplicationContext());

        // The Handler is created on the main thread, so the routing runnable runs there 2000 ms
        // later, keeping the splash visible for at least that long.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Auto-login needs both saved values to be non-empty. If either is empty, the user
                // goes straight to MainActivity without a server call.
                if (!TextUtils.isEmpty(app.pref.getValue("memberId", "")) && !TextUtils.isEmpty(app.pref.getValue("memberPw", ""))) {
                    httpService.loginProc(app.pref.getValue("memberId", ""), app.pref.getValue("memberPw", ""), app, new httpService.HttpCallback() {
                        @Override
                        public void httpDone(String flg) {
                            // "success fail" sends the user to LoginActivity, "res fail" shows a
                            // server-error toast and closes the app, and "success" opens
                            // MainActivity.
                            if ("success fail".equals(flg)) {
                                intent.setClass(activity, LoginActivity.class);
                            }
                            else {
                                if ("res fail".equals(flg)) {
                                    ToastUtils.Toast(getApplicationContext(), "서버 연결에 문제가 있습니다.\n잠시후 다시 시도해주세요.");
                                    finish();
                                    overridePendingTransition(0, 0);
                                    // Returning here skips startActivity, so the app closes
                                    // without opening any screen.
                                    return;
                                }
                                else if ("success".equals(flg)) {
                                    intent.setClass(activity, MainActivity.class);
                                }
                            }
                            startActivity(intent);
                            finish();
                            overridePendingTransition(0, 0);
                        }
                    });
                } else {
                    intent.setClass(activity, MainActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        }, 2000);
    }

    private void permissionGrantedNext() {
        // The token is saved only when Firebase returns a non-empty one. Otherwise regId stays
        // empty and this branch runs again on the next grant.
        if ("".equals(app.pref.getValue("regId", ""))) {
            Log.e("m-Log", "Push Token이 기기에 없다. Refresh? ");
            if (!TextUtils.isEmpty(FirebaseInstanceId.getInstance().getToken())) {
                app.pref.put("regId", FirebaseInstanceId.getInstance().getToken());
            }
        } else {
            Log.e("m-Log", "Push Token이 기기에 있다. Token Id? ");
        }
        // Push registration needs a logged-in member, so it is sent only when both saved
        // credentials exist.
        if (!TextUtils.isEmpty(app.pref.getValue("memberId", "")) && !TextUtils.isEmpty(app.pref.getValue("memberPw", ""))) {
            httpService.sendPushRegist(app, getApplicationContext());
        }

        version = "";
        try {
            version = activity.getApplicationContext().getPackageManager().getPackageInfo(activity.getApplicationContext().getPackageName(), 0).versionName;
            // For example "1.10.2" becomes "1102" and then 1102. A non-numeric name throws, the
            // exception is caught, and appVersion keeps its earlier value.
            appVersion = Integer.parseInt(version.replaceAll("\\.", ""));
        } catch(Exception e) {
            e.printStackTrace();
        }

        MigrationTask task = new MigrationTask();
        task.setActivity(this);
        task.setCallback(new MigrationTask.MigrationCallback() {
            @Override
            public void done() {
                SplashActivity.this.init();
            }
        });
        // execute returns at once; the migration runs in the background and done fires afterwards.
        // The app_version write below therefore happens before migration completes.
        task.execute("");

        app.pref.put("app_version", appVersion + "");
    }

    /**
     * An empty body blocks the back key, so the splash cannot be left before routing finishes.
     */
    @Override
    public void onBackPressed() {
        // 아무것도 안함.
    }
}
