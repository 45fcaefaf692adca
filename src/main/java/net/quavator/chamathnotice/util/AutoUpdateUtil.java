/*
 * Checks whether a newer release is published by downloading this package's Play Store details
 * page and scraping the version text that follows the marker softwareVersion">. That version and
 * the installed versionName are each split on dots into three integers and compared part by part.
 * When the published one is higher, a non-cancellable dialog is shown whose single button opens
 * the market listing. The page fetch runs on its own thread but is joined, so checkVer blocks its
 * caller for as long as the request takes, up to the timeouts.
 */
package net.quavator.chamathnotice.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.StringTokenizer;

import net.quavator.chamathnotice.R;

public class AutoUpdateUtil {
    /**
     * Holds the last context passed to createAppUpdateDialog.
     */
    private static Context mContext;

    /**
     * Returns the response body with a "\n" appended to every line. It returns an empty string on
     * a non-200 status, on any exception, or when no connection is made.
     */
    public static String getUrl2HtmlCode(final String addr) {
        final StringBuilder html = new StringBuilder();
        Thread urlThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The connection is wrapped for Firebase performance monitoring. Connecting
                    // and reading each time out after 10 seconds.
                    HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(addr).openConnection());
                    if (connection != null) {
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(10000);
                        connection.setUseCaches(false);
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                            while(true) {
                                String line = br.readLine();
                                if (line == null) break;
                                html.append(line + "\n");
                            }
                            br.close();
                        }
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    Log.i("AutoUpdateUtil", e.toString());
                }
            }
        });
        urlThread.start();
        try {
            // Joining makes the call synchronous and makes the builder's contents visible to this
            // thread. If the wait is interrupted, whatever text has been collected so far is
            // returned.
            urlThread.join();
        } catch (Exception e) {

        }
        return html.toString();
    }

    public static void checkVer(Context context, Activity activity) {
        // 현재 패키지 이름
        String currentPkgName = context.getPackageName();

        // 플레이스토어 링크
        String playstoreLink = "https://play.google.com/store/apps/details?id=" + currentPkgName;
        if (playstoreLink != null && playstoreLink.length() >= 3) {
            String appInfo = getUrl2HtmlCode(playstoreLink);
            // A body shorter than 10 characters counts as a failed fetch, and no dialog is shown.
            if (appInfo != null && appInfo.length() >= 10) {
                //발행된 앱버젼 가져오기
                String versionStartWord = "softwareVersion\"" + ">";
                // The version is taken from the 100 characters after the marker, cut at the first
                // '<' and trimmed. For example, softwareVersion">  1.2.3 </div> gives "1.2.3".
                // Without the marker, "0.0.0" is used, which never compares higher.
                int versionStartIndex = appInfo.indexOf(versionStartWord);
                String version = "";
                if (versionStartIndex != -1) {
                    //발행된 버젼 가져오기
                    version = appInfo.substring(
                            versionStartIndex + versionStartWord.length(),
                            versionStartIndex + versionStartWord.length() + 100);
                    version = version.substring(0, version.indexOf("<")).trim();
                } else {
                    version = "0.0.0";
                }
                if (version.length() < 1) return;
                //플레이스토어 버젼
                String playStoreVersion = version;
                // Missing parts stay 0, so "1.2" becomes {1,2,0}. Only three slots exist.
                int[] playVer = {0, 0, 0};
                StringTokenizer tok = new StringTokenizer(playStoreVersion, ".");
                int index = 0;
                while (tok.hasMoreElements()) {
                    String str = tok.nextToken();    //버전을 .으로 잘라 넣는다.

                    if (str.length() > 0) playVer[index] = Integer.valueOf(str);
                    index++;
                }

                //현재 버젼
                String currentVersion = "";
                int[] currVer = {0, 0, 0};
                try {
                    PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    currentVersion = pi.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // If the installed version name could not be read, the check stops without a
                // dialog.
                if (currentVersion.length() < 1) return;
                tok = new StringTokenizer(currentVersion, ".");
                index = 0;
                while (tok.hasMoreElements()) {
                    String str = tok.nextToken();
                    if (str.length() > 0) currVer[index] = Integer.valueOf(str);
                    index++;
                }

                // The first differing part decides. For example, published {1,3,0} against
                // installed {1,2,9} is equal at index 0, then 3 > 2 at index 1, so the dialog is
                // shown. Identical versions leave the flag false.
                boolean bVersionCheck = false;
                for (int i = 0; i < 3; i++) {
                    if (playVer[i] > currVer[i]) {
                        bVersionCheck = true;
                        break;
                    } else if (playVer[i] < currVer[i]) {
                        break;
                    }
                }

                if (bVersionCheck) {
                    createAppUpdateDialog(context, activity, playStoreVersion);
                }
            }
        }
    }

    // 마켓 이동
    public static void goMarket(Context mContext) {
        // NEW_TASK is added because the context passed in may not be an activity.
        String uriPkg = mContext.getPackageName();    // 해당 앱의 패키지명
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + uriPkg));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    // 업데이트 화면 출력
    public static void createAppUpdateDialog(final Context context, Activity activity, String version) {
        // The layout and the market intent use context, while the dialog window is built on
        // activity. Because the dialog cannot be cancelled, back does not dismiss it; only the
        // update button, which opens the market, closes it.
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_update, null);

        TextView message = (TextView) view.findViewById(R.id.dialog_message_text);
        message.setText("새로운 버전 " + version + " 이 있습니다.\n업데이트 받으시겠습니까?");

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setNegativeButton("업데이트", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goMarket(context);
            }
        });

        builder.setCancelable(false);
        builder.setView(view);

        final AlertDialog dialog = builder.create();
        dialog.show();

        // getButton returns the buttons only after show(). No positive button is set, so the
        // second null check skips it.
        final Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if(cancel != null) {
            cancel.setTextColor(Color.parseColor("#000000"));
        }
        final Button cancel2 = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if(cancel2 != null) {
            cancel2.setTextColor(Color.parseColor("#000000"));
        }
    }
}
