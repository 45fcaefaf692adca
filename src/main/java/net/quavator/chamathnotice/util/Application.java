/*
 * Application subclass that sets up shared state once at process start. It creates the preference
 * store that screens read as app.pref, the Sugar ORM context and default image-loader options with
 * memory and disk caching. On API 26 and later it also creates the push notification channel.
 * Firebase is set up separately, on demand, by setFirebaseTracker.
 */
package net.quavator.chamathnotice.util;

import android.app.Activity;
import android.os.Build;

import com.google.firebase.FirebaseApp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.orm.SugarContext;

import net.quavator.chamathnotice.push.NotificationManager;

public class Application extends android.app.Application {

    //앱 환경설정 저장소
    public SharedPreference pref;

    //이미지 로더 표시 옵션
    public DisplayImageOptions options;

    @Override
    public void onCreate() {
        super.onCreate();

        pref = new SharedPreference(this);
        SugarContext.init(this);

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        //푸시 알림 채널 생성 (API 26 이상)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager.createChannel(this);
        }
    }

    //Firebase 초기화 (푸시 토큰 조회에 필요)
    public void setFirebaseTracker(Activity activity) {
        // Initializes the default FirebaseApp only when none exists, so calls from several screens
        // initialize it once.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this);
        }
    }
}
