/*
 * Wraps the app's server calls. Each public method builds a RequestParams form and posts it
 * through HttpClient.postSync with a TextHttpResponseHandler; most methods then report the outcome
 * as one string through HttpCallback.httpDone. A Success reply to loginProc stores the member's
 * name, site code, number, id and key in the Application's pref store. Most later requests read
 * those values back, so they carry real identifiers only after a successful login. Several
 * handlers also write local UserProfile, ChattingRoom and ChattingData records before calling
 * back. A raw server reply travels in the same string as the markers "res fail", "success fail"
 * and "Exception", so callers tell outcomes apart by comparing that string.
 */
package net.quavator.chamathnotice.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import net.quavator.chamathnotice.R;
import net.quavator.chamathnotice.util.Application;
import net.quavator.chamathnotice.util.Base64Util;
import net.quavator.chamathnotice.util.ConvertUtil;
import net.quavator.chamathnotice.util.HttpClient;
import net.quavator.chamathnotice.util.TelephoneManager;
import net.quavator.chamathnotice.vo.ChattingData;
import net.quavator.chamathnotice.vo.ChattingRoom;
import net.quavator.chamathnotice.vo.UserProfile;
import net.quavator.chamathnotice.write.ImageFileInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class httpService {

    private Context context;

    private Activity activity;

    public void setActivity(Activity mActivity) {
        activity = mActivity;
    }

    public httpService(Context ctx) {
        context = ctx;
    }

    /**
     * Sends the device and member details to login.php as update_member_info. The app version
     * comes from PackageManager for the activity's package. If that lookup throws, the version
     * stays an empty string and the request is still sent. The whole request is skipped while
     * memberNumber is empty, which is the case until loginProc stores it from a Success reply.
     * Nothing is returned; success and failure are only logged.
     */
    public void updateUserInfo(Application ap, Context ctx, Activity act) {

        String versionName = "";

        try{
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(act.getApplicationContext().getPackageName(), 0);
            versionName = pInfo.versionName;
        }catch(Exception e){

        }

        if(!"".equals(ap.pref.getValue("memberNumber",""))) {

            RequestParams params = new RequestParams();
            params.put("device_uuid", ap.pref.getValue("memberUuid", ""));
            params.put("member_no", ap.pref.getValue("memberNumber", ""));
            params.put("version", versionName);
            params.put("device_model", Build.MODEL);
            params.put("device_type", ap.pref.getValue("device_type", ""));
            params.put("member_id", ap.pref.getValue("memberId", "") );
            params.put("member_name", ap.pref.getValue("memberName", "") );
            params.put("action", "update_member_info");

            // The int density is appended to an empty string, so it is sent as its decimal text,
            // for example 320 becomes "320".
            int density = ConvertUtil.getDisplayDip(act,ctx);
            params.put("density",density+"");

            Log.e("m-Log", "updateUserInfo param : " + ap.pref.getValue("memberUuid", "") + " -- " + ap.pref.getValue("memberNumber", "") + " -- " + versionName + " -- " + Build.MODEL + " -- " + ap.pref.getValue("device_type", ""));
            Log.e("m-Log", "updateUserInfo param2 : " + ap.pref.getValue("memberId", "") + " -- " + ap.pref.getValue("memberName", "") + " -- " + ap.pref.getValue("study_mode_level") + "" + " -- " + density+" -- "+ ap.pref.getValue("install_referrer", ""));

            HttpClient.postSync("http://api.school-board.example/app/api/login.php", params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {

                    Log.e("m-Log", "updateUserInfo post fail" + response);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {

                    Log.e("m-Log", "updateUserInfo post success : " + response);
                }
            });
        }
    }

    /**
     * Registers this device for push messages at device.php. A UUID from TelephoneManager
     * overwrites memberUuid only when it is non-null; otherwise the previously stored value, or an
     * empty string, is sent. registration_id is read from the regId preference, so an empty id is
     * sent unless that preference was stored first. This is the method that fills memberUuid,
     * which updateUserInfo later sends as device_uuid.
     */
    public void sendPushRegist(Application ap, Context ctx) {

        String device_uuid = TelephoneManager.getDeviceUUID(ctx);
        if(device_uuid != null){
            ap.pref.put("memberUuid", device_uuid);
        }

        RequestParams params = new RequestParams();
        params.put("device_uuid", ap.pref.getValue("memberUuid", ""));
        params.put("registration_id", ap.pref.getValue("regId", ""));
        params.put("action", "regist");

        Log.e("m-Log", "sendPushRegist param : " + ap.pref.getValue("memberUuid", "") + " -- " + ap.pref.getValue("regId", "") + " -- " + "regist" );

        HttpClient.postSync("http://api.school-board.example/app/api/device.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {

                Log.e("m-Log", "sendPushRegist post fail"+response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {

                Log.e("m-Log", "sendPushRegist post success : " + response);
            }
        });
    }


    /**
     * Posts caller-built params to barcode.php. On success the reply must be a JSON object with a
     * string result; that value is passed to callback, and any parse error or missing key yields
     * "Exception". On HTTP failure only a log line is written, and callback is not invoked on that
     * path.
     */
    public void sendBarCode(RequestParams params, final HttpCallback callback){
        String url = "http://api.school-board.example/app/api/barcode.php";

        Log.e("m-Log", "sendBarcode url : " + url);

        HttpClient.postSync(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {

                Log.e("m-Log","sendBarCode fail : "+response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try{
                    Log.e("m-Log","sendBarCode success : "+response);
                        JSONObject json_res = new JSONObject(response);

                        String result = json_res.getString("result");
                        callback.httpDone(result);

                }catch(Exception e){
                    e.printStackTrace();
                    Log.e("m-Log","sendBarCode exception : "+e.getMessage());
                    callback.httpDone("Exception");
                }
            }
        });
    }

    /**
     * Logs in with Base64-encoded credentials. On a Success reply it copies the account fields
     * into prefs and makes sure a local UserProfile exists for the id. Callback results are
     * "success", "success fail" for any other status word, and "res fail" for an HTTP failure. If
     * encoding throws UnsupportedEncodingException, the stack trace is printed, no request is sent
     * and callback is not called.
     */
    public void loginProc(final String userId, final String userPw, final Application application, final HttpCallback callback) {

        try {
            String encodedId = Base64Util.encode(userId);
            String encodedPw = Base64Util.encode(userPw);
            RequestParams params = new RequestParams();
            params.put("userID",encodedId);
            params.put("userPass",encodedPw);
            params.put("action", "login");
            params.put("ca", "cert");

            String url = "http://api.school-board.example/app/api/login.php";

            Log.e("m-Log", "loginProc url : " + url+" -- "+encodedId);

            HttpClient.postSync(url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {

                    Log.e("m-Log","login proc fail : "+statusCode + " res S : "+response);
                    callback.httpDone("res fail");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    Log.e("m-Log", "Login response : " + response);

                    // The reply is colon-separated with the status word first. Example:
                    // "Success:x:Name:S1:y:42:K7" gives memberName Name, memberSiteCode S1,
                    // memberNumber 42, and K7 for both memberKey and dsLicense; fields 1 and 4 are
                    // not read. A Success reply therefore needs at least seven fields, and a value
                    // containing a colon shifts every later index.
                    String[] str_val = response.split(":");
                    String status_code = str_val[0];

                    if(status_code.equals("Success")){
                        application.pref.put("memberName", str_val[2]);
                        application.pref.put("memberSiteCode", str_val[3]);
                        application.pref.put("memberNumber", str_val[5]);
                        // memberId keeps the trimmed id, while memberPw keeps the password exactly
                        // as passed in.
                        application.pref.put("memberId", userId.trim());
                        application.pref.put("memberPw", userPw);
                        application.pref.put("memberKey", str_val[6]);
                        application.pref.put("dsLicense", str_val[6]);

                        // A profile row is added only when none exists for this user id, so
                        // repeated logins do not add copies. Its fields are read back from the
                        // prefs just written.
                        List<UserProfile> profiles = UserProfile.find(UserProfile.class, "user_id = ? ", userId);

                        if (profiles == null || profiles.size() <= 0) {
                            UserProfile user = new UserProfile();
                            user.setUserId(application.pref.getValue("memberId", ""));
                            user.setUserName(application.pref.getValue("memberName", ""));
                            user.setUserType(application.pref.getValue("memberSiteCode", ""));
                            user.save();
                        }

                        callback.httpDone("success");
                    }else{
                        callback.httpDone("success fail");
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches notice-board data for the given action from board.php, identifying the member by
     * memberId, memberSiteCode and dsLicense from prefs. Callback gets the raw reply body
     * unchanged, or "res fail" on HTTP failure, so the caller does the parsing.
     */
    public void getNoticeData(Application application, String action, final HttpCallback callback) {

        RequestParams params = new RequestParams();
        params.put("dsid",application.pref.getValue("memberId",""));
        params.put("action",action);
        params.put("target",application.pref.getValue("memberSiteCode",""));
        params.put("dsLicense",application.pref.getValue("dsLicense",""));
        String url = "http://api.school-board.example/app/api/board.php";

        Log.e("m-Log", "getNoticeData params : " + application.pref.getValue("memberId","")+" action : "+action+" target : "+application.pref.getValue("memberSiteCode","")+" dsLicense : "+application.pref.getValue("dsLicense",""));

        HttpClient.postSync(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                Log.e("m-Log","getNoticeData fail : "+statusCode + " res S : "+response);
                callback.httpDone("res fail");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                Log.e("m-Log", "getNoticeData success : " + response);
                callback.httpDone(response);
            }
        });
    }

    /**
     * Requests Q&A data and asks for JSON through the header field. This endpoint sits outside the
     * app/api path and takes siteCode and dsId instead of the names board.php uses. Callback gets
     * the raw body or "res fail".
     */
    public void getQnAData(Application application, final HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.put("header","json");
        params.put("siteCode",application.pref.getValue("memberSiteCode",""));
        params.put("dsId",application.pref.getValue("memberId",""));

        String url = "http://api.school-board.example/api/getQnA.php";
        HttpClient.postSync(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {

                Log.e("m-Log","getQnAData fail : "+statusCode + " res S : "+response);
                callback.httpDone("res fail");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                callback.httpDone(response);
            }
        });
    }

    /**
     * Requests the noclass list for the current memberId from student.php and forwards the raw
     * body, or "res fail" on failure.
     */
    public void getNoClassData(Application application, final HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.put("action","noclass");
        params.put("dsId",application.pref.getValue("memberId",""));

        String url = "http://api.school-board.example/app/api/student.php";
        HttpClient.postSync(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {

                Log.e("m-Log","getNoClassData fail : "+statusCode + " res S : "+response);
                callback.httpDone("res fail");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                callback.httpDone(response);
            }
        });
    }

    /**
     * Asks the version service for the latest published version of this package. When it is newer
     * than the installed versionName, createAppUpdateDialog is shown. The ctx and act arguments
     * are copied into final locals so the anonymous handler can use them after this method
     * returns. Failure is only logged.
     */
    public void appUpdateServerCheck(Context ctx, Activity act) {

        final Context context = ctx;
        final Activity activity=act;
        RequestParams params = new RequestParams();
        params.put("package",ctx.getPackageName());
        HttpClient.postSync("http://www.appvendor.example/service/app/version.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {

                Log.e("m-Log", "appUpdateServerCheck post fail" + response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {

                Log.e("m-Log", "appUpdateServerCheck post success : " + response);

                // The reply is split on dots into up to three integers, and missing parts stay 0,
                // so "2.1" becomes {2, 1, 0}. The reply must have at most three parts, all
                // numeric; otherwise the array store or Integer.valueOf throws inside the handler.
                int[] marketArr = new int[3];
                StringTokenizer st = new StringTokenizer(response,".");
                int count = 0;
                while(st.hasMoreElements()){
                    String t = st.nextToken();
                    if(t.length()>0) {
                        marketArr[count] = Integer.valueOf(t);
                    }
                    count++;
                }

                boolean flag = false;
                int[] deviceArr = new int[3];
                String device_version;
                try {
                    device_version = context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    device_version = "";
                }

                // Without an installed version name there is nothing to compare, so no dialog is
                // shown.
                if(device_version.length()<1){
                    return;
                }
                // The installed versionName is split the same way and needs the same shape: at
                // most three numeric parts.
                st = new StringTokenizer(device_version,".");
                count = 0;
                while(st.hasMoreElements()){
                    String t = st.nextToken();
                    if(t.length()>0) {
                        deviceArr[count] = Integer.valueOf(t);
                    }
                    count++;
                }

                // 마켓 버전이 설치 버전보다 높으면 업데이트 안내
                for(int i=0;i<3;i++){
                    // Components are compared left to right, and the first unequal pair decides.
                    // Example: market 1.2.10 against device 1.2.9 ties on 1 and 2, then 10 > 9
                    // sets flag. Market 1.2.0 against device 1.3.0 stops at the second part with
                    // flag false. Equal versions leave flag false.
                    if(marketArr[i]>deviceArr[i]){
                        flag = true;
                        break;
                    }else if(marketArr[i]<deviceArr[i]){
                        break;
                    }
                }

                Log.e("m-Log"," version check : "+flag+" device : "+device_version+" market : "+response);
                if(flag){
                    httpService.createAppUpdateDialog(context, activity, response);
                }
            }
        });
    }

    public static void createAppUpdateDialog(final Context context, Activity act, String version){
        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialog_review = mInflater.inflate(R.layout.dialog_update, null);
        TextView content = (TextView)dialog_review.findViewById(R.id.dialog_message_text);
        content.setText("새로운 버전 "+version+" 이 있습니다.\n업데이트 받으시겠습니까?");

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(act);
        alertDialog.setNegativeButton("업데이트", new DialogInterface.OnClickListener() {

            public void onClick(final DialogInterface dialog, final int which) {

                final String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                // FLAG_ACTIVITY_NEW_TASK lets the intent start from a Context that may not be an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });



        // setCancelable(false) stops the back key and outside taps from dismissing the dialog, so
        // the button is the way to close it.
        alertDialog.setCancelable(false);
        alertDialog.setView(dialog_review);
        final AlertDialog alert = alertDialog.create();
        alert.show();

        // Dialog buttons exist only after show(), so their text colour is set here. The positive
        // button was never added, so its lookup returns null and the check skips it.
        Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        if(nbutton!=null) nbutton.setTextColor(Color.parseColor("#000000"));
        Button nbutton2 = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        if(nbutton2!=null)nbutton2.setTextColor(Color.parseColor("#000000"));
    }

    /**
     * Posts the caller's action for the record with the given id to student.php. Callback gets the
     * raw reply, or "res fail" on failure.
     */
    public void setNoclassConfirmReject(String action, String id, final HttpCallback callback) {

        RequestParams params = new RequestParams();
        params.put("action",action);
        params.put("id",id);

        String url = "http://api.school-board.example/app/api/student.php";

        Log.e("m-Log", "setNoclassConfirmReject param : " + action+" id : "+id);

        HttpClient.postSync(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                Log.e("m-Log","setNoclassConfirmReject fail : "+statusCode + " res S : "+response);
                callback.httpDone("res fail");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                Log.e("m-Log", "setNoclassConfirmReject success : " + statusCode + " res S : " + response);
                callback.httpDone(response);
            }
        });
    }

    public interface UpdateCallback{
        public abstract void updateDone();
    }

    /**
     * The single result channel for these requests. Despite the parameter name, the string is a
     * raw reply body, a value taken from it such as a room id, a packed string from getLearnInfo,
     * or one of the markers "res fail", "success", "success fail" and "Exception".
     */
    public interface HttpCallback{
        public abstract void httpDone(String action);
    }

    /**
     * Checks the study point for userCode at study.php. When the reply's result is "true", its
     * fields are unpacked and joined again into one comma-separated string. Any other result, a
     * missing key or unparsable JSON all yield "success fail", and HTTP failure yields "res fail".
     */
    public void getLearnInfo(String userCode, Application application, final HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.put("code",userCode);
        params.put("action", "checkPoint");
        params.put("uid", application.pref.getValue("memberId",""));

        String url = "http://api.school-board.example/app/api/study.php";

        Log.e("m-Log", "getLearnInfo url : " + url+" -- "+userCode+" -- "+application.pref.getValue("memberId","")+" checkPoint");

        HttpClient.postSync(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {

                Log.e("m-Log","getLearnInfo fail : "+statusCode + " res S : "+response);
                callback.httpDone("res fail");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {

                Log.e("m-Log","getLearnInfo response : "+response);

                try {
                    JSONObject json_res = new JSONObject(response);

                    String result = json_res.getString("result");

                    if("true".equals(result)){
                        String studyUrl = json_res.getString("url");
                        String code = json_res.getString("code");
                        String ptype = json_res.getString("ptype");
                        String point = json_res.getString("point");

                        Log.e("m-Log","getLearnInfo true url : "+studyUrl+" code : "+code+" ptype : "+ptype+" point : "+point);
                        // Example: url u, code A1, ptype p and point 10 give "success,u,A1,p,10".
                        // Callers that split this on commas rely on none of the four values
                        // containing a comma.
                        callback.httpDone("success,"+studyUrl+","+code+","+ptype+","+point);
                    }else{
                        callback.httpDone("success fail");
                    }
                } catch (Exception e) {
                    Log.e("m-Log","getLearnInfo exception : "+e.getMessage());
                    callback.httpDone("success fail");
                }
            }
        });
    }

    /**
     * Uploads profile images together with member_no. The list size picks the form. An empty list
     * sends an empty file1. Exactly two files send file1 and file2 only. One file, or three and
     * more, sends just the first file plus file_name, with media_result_ids as type. callback may
     * be null, and it hears only about success.
     */
    public void FileUpload_Profile(List<ImageFileInfo> fileList, String media_result_ids, Application application, final HttpCallback callback) {

        RequestParams params = new RequestParams();

        try {
            if(fileList.size()==0)
                params.put("file1","");
            else if(fileList.size()==2){
                params.put("file1",fileList.get(0).getImageFile());
                params.put("file2",fileList.get(1).getImageFile());
            }else{
                params.put("file1",fileList.get(0).getImageFile());
                params.put("file_name",fileList.get(0).getFileName());
                params.put("type",media_result_ids);
            }

            params.put("member_no", application.pref.getValue("memberNumber", ""));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        String url = "http://upload.filestore.example/app/mathbank/upload_profile.php";
        HttpClient.postSync(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                Log.e("m-Log", "FileUpload_Profile fail : " + response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                Log.e("m-Log", "FileUpload_Profile res : " + response);
                if (callback != null) callback.httpDone(response);
            }
        });
    }

    /**
     * Refreshes the local UserProfile table from the server's user list, then forwards the raw
     * reply. The reply is parsed as a JSONArray before anything is deleted, so an unparsable body
     * leaves local rows as they were and yields "Exception".
     */
    public void getUserList(Application application, final HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.put("dsId", application.pref.getValue("memberId",""));
        params.put("dsLicense",application.pref.getValue("dsLicense",""));
        params.put("action","getUserList");

        String url = "http://api.school-board.example/app/api/student.php";

        Log.e("m-Log", "getUserList param : " + application.pref.getValue("memberId","")+" - "+application.pref.getValue("dsLicense","")+" getUserList");

        HttpClient.postSync(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                Log.e("m-Log","getUserList fail : "+statusCode + " res S : "+response);
                callback.httpDone("res fail");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                Log.e("m-Log", "getUserList success res : " + response);

                try {
                    JSONArray json_arr = new JSONArray(response);

                    // Every profile except the logged-in memberId is removed, which keeps the row
                    // loginProc created. Each server entry is then saved as a new row with a
                    // trimmed dsId. If an entry lacks dsId, dsName or SiteCode, the exception ends
                    // the loop after the deletions and any earlier inserts, and callback gets
                    // "Exception".
                    List<UserProfile> profiles = UserProfile.find(UserProfile.class, "user_id != ? ",application.pref.getValue("memberId", ""));
                    if (profiles != null && profiles.size() > 0) {
                        for(int i=0;i<profiles.size();i++){
                            profiles.get(i).delete();
                        }
                    }

                    for(int i = 0 ;i<json_arr.length();i++){
                        JSONObject json_obj = json_arr.getJSONObject(i);
                        UserProfile user = new UserProfile();
                        user.setUserId(json_obj.getString("dsId").trim());
                        user.setUserName(json_obj.getString("dsName"));
                        user.setUserType(json_obj.getString("SiteCode"));
                        user.save();
                    }
                    callback.httpDone(response);
                }catch (Exception e){
                    Log.e("m-Log","getUserList e : "+e.getMessage());
                    callback.httpDone("Exception");
                }
            }
        });
    }

    /**
     * Creates a room for the given users at room.php and stores it locally as a new ChattingRoom
     * whose user id is the selectIds string as sent. Callback gets the new rid, "Exception" when
     * rid or roomName is missing, or "res fail" on HTTP failure.
     */
    public void getChattingRoomId(Application application, final String selectIds, final HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.put("users", selectIds);
        params.put("action","createRoom");

        String url = "http://api.school-board.example/app/api/room.php";

        Log.e("m-Log", "getChattingRoomId param : " + selectIds+" createRoom");

        HttpClient.postSync(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                Log.e("m-Log","getChattingRoomId fail : "+statusCode + " res S : "+response);
                callback.httpDone("res fail");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                Log.e("m-Log", "getChattingRoomId success res : " + response);
                try {
                    JSONObject json_data = new JSONObject(response);
                    String rid = json_data.getString("rid");
                    String roomname = json_data.getString("roomName");

                    ChattingRoom chatroom = new ChattingRoom();
                    chatroom.setRoomId(rid);
                    chatroom.setUserId(selectIds);
                    chatroom.setRoomName(roomname);
                    chatroom.save();

                    callback.httpDone(rid);
                } catch (Exception e) {
                    callback.httpDone("Exception");
                }
            }
        });
    }

    /**
     * Fetches the member's rooms, upserts each one into ChattingRoom keyed by room_id, then passes
     * the raw reply to callback. The room matching a non-empty rid has its last message cleared
     * and is never flagged new; an empty rid affects no room. Any parse failure ends the loop,
     * leaving earlier rooms saved, and yields "Exception".
     */
    public void getChattingRoomList(final Application application, final String rid, final HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.put("dsId", application.pref.getValue("memberId",""));
        params.put("action","getRoomList");

        String url = "http://api.school-board.example/app/api/room.php";

        Log.e("m-Log", "getChattingRoomList param : " + application.pref.getValue("memberId","") +" getRoomList room_id : "+rid);

        HttpClient.postSync(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                Log.e("m-Log","getChattingRoomList fail : "+statusCode + " res S : "+response);
                callback.httpDone("res fail");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                Log.e("m-Log", "getChattingRoomList success res : " + response);
                try {
                    JSONArray json_arr = new JSONArray(response);

                    for(int i=0;i<json_arr.length();i++) {
                        JSONObject json_data = json_arr.getJSONObject(i);
                        String room_id = json_data.getString("rid");
                        String creater = json_data.getString("creater");
                        String roomname = json_data.getString("room_name");
                        String room_image = json_data.getString("room_image");
                        String regdate = json_data.getString("regdate");
                        String users = json_data.getString("users");
                        String lastMessage = json_data.optString("last_message", "");

                        if (!"".equals(rid) && rid.equals(room_id)) {
                            lastMessage = "";
                        }

                        Log.e("m-Log", "getChattingRoomList rid : " + rid + " room_id : " + room_id + " roomname : " + roomname + " lastmessage : " + lastMessage);

                        // update_date sets createItem only when it is present and not the text
                        // "null"; otherwise the current time is kept. A value that does not match
                        // the yyyy-MM-dd HH:mm:ss pattern makes parse throw and ends the whole
                        // loop.
                        String createItem = json_data.optString("update_date", "");
                        Date regTime = new Date();
                        SimpleDateFormat fm = null;

                        if (!"".equals(createItem) && !"null".equals(createItem)) {
                            fm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
                            regTime = fm.parse(createItem);
                        }

                        // The first stored row with this room_id is reused, so a refresh updates
                        // rooms in place instead of adding copies. A room name edited locally is
                        // kept when isRoomNameEdit is true.
                        List<ChattingRoom> chatroom_list = ChattingRoom.find(ChattingRoom.class, "room_id = ? ", room_id);

                        ChattingRoom chatroom = null;
                        if (chatroom_list != null && chatroom_list.size() > 0) {
                            chatroom = chatroom_list.get(0);
                        } else {
                            chatroom = new ChattingRoom();
                        }

                        chatroom.setRoomId(room_id);
                        if(!chatroom.isRoomNameEdit()){
                            chatroom.setRoomName(roomname);
                        }
                        // A room is marked new only when the reply carries a non-empty last
                        // message that isChattingLastMessageEqual reports as different. This check
                        // runs before setLastMessage replaces the message on this object.
                        if ("".equals(lastMessage)) {
                            chatroom.setNew(false);
                        } else {
                            if (chatroom.isChattingLastMessageEqual(lastMessage, chatroom.getRoomId())) {
                                chatroom.setNew(false);
                            } else {
                                chatroom.setNew(true);
                            }
                        }

                        chatroom.setUserId(users);
                        chatroom.setLastMessage(lastMessage);
                        chatroom.setCreateItem(regTime);

                        chatroom.save();
                    }

                    callback.httpDone(response);

                } catch (Exception e) {
                    Log.e("m-Log","getChattingRoomList e : "+e.getMessage());
                    callback.httpDone("Exception");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Leaves room rid for the current member. The reply's boolean success maps to "success" or
     * "success fail". A body without that key gives "Exception", and HTTP failure gives "res
     * fail".
     */
    public void setChattingRoomExit(Application application, String rid, final HttpCallback callback) {

        RequestParams params = new RequestParams();
        params.put("dsId", application.pref.getValue("memberId",""));
        params.put("rid", rid);
        params.put("action","exitRoom");

        String url = "http://api.school-board.example/app/api/room.php";
        HttpClient.postSync(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                Log.e("m-Log","setChattingRoomExit fail : "+statusCode + " res S : "+response);
                callback.httpDone("res fail");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                Log.e("m-Log", "setChattingRoomExit success res : " + response);
                try {
                    JSONObject json_data = new JSONObject(response);
                    Boolean result = json_data.getBoolean("success");

                    if(result){
                        callback.httpDone("success");
                    }else{
                        callback.httpDone("success fail");
                    }
                } catch (Exception e) {

                    Log.e("m-Log","setChattingRoomExit e : "+e.getMessage());
                    callback.httpDone("Exception");
                }
            }
        });
    }

    /**
     * Downloads the message history of room_id and saves each message as a new ChattingData row
     * marked as sent, then forwards the raw reply.
     */
    public void getChattingDataRoomOut(Application application, String room_id, final HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.put("dsId", application.pref.getValue("memberId",""));
        params.put("rid", room_id);
        params.put("action","getMessageHistory");

        String url = "http://api.school-board.example/app/api/message.php";
        Log.e("m-Log", "getChattingDataRoomOut params : " + application.pref.getValue("memberId","") + " - " + room_id + " - getMessageHistory");

        HttpClient.postSync(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                Log.e("m-Log","getChattingDataRoomOut fail : "+statusCode + " res S : "+response);
                callback.httpDone("res fail");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                Log.e("m-Log", "getChattingDataRoomOut success res : " + response);
                try {
                    JSONArray json_arr = new JSONArray(response);

                    for(int i=0;i<json_arr.length();i++) {
                        JSONObject json_data = json_arr.getJSONObject(i);

                        // The sender's display name comes from the local UserProfile with the
                        // trimmed dsId. When no profile exists it falls back to the id itself, so
                        // names appear only for users already stored by getUserList or loginProc.
                        List<UserProfile> profiles = UserProfile.find(UserProfile.class, "user_id = ?",json_data.getString("dsId").trim());
                        String user_name = json_data.getString("dsId").trim();
                        if(profiles!=null && profiles.size()>0){
                            user_name = profiles.get(0).getUserName();
                        }

                        ChattingData chatData = new ChattingData();
                        chatData.setMessage(json_data.getString("message"));
                        chatData.setRoomId(json_data.getString("rid"));
                        chatData.setUserId(json_data.getString("dsId").trim());
                        chatData.setUserName(user_name);
                        chatData.setChatType(json_data.getString("mtype"));
                        // file defaults to an empty string, and read_count gets the empty string
                        // optString returns for a missing key. message, rid, dsId, mtype and
                        // regdate are required; a missing one ends the loop with "Exception".
                        chatData.setFile(json_data.optString("file", ""));
                        chatData.setRegDate(json_data.getString("regdate"));
                        chatData.setReadCount(json_data.optString("read_count"));
                        chatData.setSendSuccess("true");
                        chatData.save();

                        // setLastMessage runs for every entry in array order, and it uses the
                        // room_id argument rather than each entry's own rid.
                        chatData.setLastMessage(room_id, json_data.getString("message"));
                    }
                    callback.httpDone(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("m-Log","getChattingDataRoomOut e : "+e.getMessage());
                    callback.httpDone("Exception");
                }
            }
        });
    }

    /**
     * Invites inviteIds to room_id. The success boolean maps to "success" or "success fail", a
     * malformed body to "Exception", and HTTP failure to "res fail".
     */
    public void setChattingInviteRoom(Application application, String inviteIds, String room_id, final HttpCallback callback) {

        RequestParams params = new RequestParams();
        params.put("users", inviteIds);
        params.put("rid", room_id); //방 id
        params.put("action","invitationRoom");

        Log.e("m-Log", "setChattingInviteRoom param : " + inviteIds+" roomid : "+room_id+" invitationRoom");

        String url = "http://api.school-board.example/app/api/room.php";
        HttpClient.postSync(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                Log.e("m-Log","setChattingInviteRoom fail : "+statusCode + " res S : "+response);
                callback.httpDone("res fail");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                Log.e("m-Log", "setChattingInviteRoom success res : " + response);
                try {
                    JSONObject json_data = new JSONObject(response);
                    Boolean result = json_data.getBoolean("success");

                    if(result){
                        callback.httpDone("success");
                    }else{
                        callback.httpDone("success fail");
                    }
                } catch (Exception e) {
                    callback.httpDone("Exception");
                }
            }
        });
    }

    /**
     * Reports a logout for the given id, which is passed in rather than read from prefs. The
     * outcome is only logged.
     */
    public void sendLogout(String userId) {

        RequestParams params = new RequestParams();
        params.put("dsId", userId);

        Log.e("m-Log", "sendLogout param : " + userId);

        HttpClient.postSync("http://api.school-board.example/app/api/logout.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                Log.e("m-Log", "sendLogout post fail" + response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                Log.e("m-Log", "sendLogout post success : " + response);
            }
        });
    }

    /**
     * Posts attend_check for memberId to the same login.php endpoint that handles login and
     * update_member_info; only the action value tells the requests apart. Callback gets the raw
     * body or "res fail".
     */
    public void checkAttendance(Application application,final HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid",application.pref.getValue("memberId",""));
        params.put("action", "attend_check");

        String url = "http://api.school-board.example/app/api/login.php";

        Log.e("m-Log", "checkAttendance url : " + url+" uid : "+application.pref.getValue("memberId","")+" action : attend_check");

        HttpClient.postSync(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {

                Log.e("m-Log","checkAttendance res fail : "+statusCode + " res S : "+response);
                callback.httpDone("res fail");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {

                Log.e("m-Log","checkAttendance response : "+response);

                callback.httpDone(response);
            }
        });
    }
}
