/*
 * JavaScript bridge exposed to web pages. Page script calls each @JavascriptInterface method on a
 * WebView background thread, and most of them post their work to the supplied Handler. That work
 * either stores values in app.pref or starts an Activity with the data the page passed. Login
 * data, the order id and page HTML go to preferences. Other calls open a browser, a popup WebView,
 * the player, the write screen or another installed app. paymentListener is the only callback into
 * native code; while it is unset, payment reports are dropped.
 */
package net.quavator.chamathnotice.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;

import net.quavator.chamathnotice.R;
import net.quavator.chamathnotice.player.PlayerActivity;
import net.quavator.chamathnotice.util.Application;
import net.quavator.chamathnotice.util.ToastUtils;
import net.quavator.chamathnotice.write.WriteActivity;

import org.json.JSONObject;

public class WebBridge {

    private Activity activity;
    private Handler handler;
    private Application app;
    /**
     * Request code for the teacher answer screen, which lets the Activity's onActivityResult tell
     * its result apart from request code 55 used by IFNavQnaAnswer.
     */
    private final int QNA_REPLY = 88;
    public interface PaymentListener{
        void paymentDone();
        void paymentCouponDone();
    }
    private PaymentListener paymentListener;

    public void setPaymentListener(PaymentListener paymentListener){
        this.paymentListener = paymentListener;
    }

    public WebBridge(Application mApp, Activity mActivity, Handler mHandler) {
        this.activity = mActivity;
        this.handler = mHandler;
        this.app = mApp;

    }


    /**
     * Posts an empty Runnable, so the call only queues a no-op on the handler.
     */
    @JavascriptInterface
    public void IFNavCallFreeActivity(String login, String free) {


        handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    /**
     * Finishes the Activity straight from the bridge thread rather than through the handler.
     * status is only logged.
     */
    @JavascriptInterface
    public void IFCloseActivity(String status) {
        Log.e("m-Log", "IFClose status : " + status);
        activity.finish();
    }

    @JavascriptInterface
    public void IFNavSaveuser(String strID, String strName, String strMemberNo, String app_uuid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.e("m-Log", "회원가입 IFNavSaveuser : " + strID + " -- " + strName + " -- " + strMemberNo + " -- " + app_uuid);
                // memberKey stored here is read back by IFNavOpenPopupWebView and appended to one
                // event URL.
                app.pref.put("memberName", strName);
                app.pref.put("memberNumber", strMemberNo);
                app.pref.put("memberId", strID);
                app.pref.put("memberPw", "TEMP_PASSWORD");
                app.pref.put("memberKey", app_uuid);
                ToastUtils.Toast(app.getApplicationContext(), "로그인 되었습니다.");


            }
        });
    }


    @JavascriptInterface
    public void IFNavOpenBrowser(String url) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(intent);
                }
            });

    }

    @JavascriptInterface
    public void IFNavSetOID(String orderid) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.e("m-Log", "IFNavSetOID : " + orderid);
                // A null order id leaves any previously stored order_id in place.
                if(orderid != null)
                    app.pref.put("order_id", orderid);
            }
        });
    }

    @JavascriptInterface
    public void IFNavSetPaymentDone(String value) {

        // value is only logged. In this method each report calls paymentCouponDone, not
        // paymentDone, and nothing happens when no listener is set.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.e("m-Log", "IFNavSetPaymentDone : " + value);
                if(paymentListener != null) {
                        paymentListener.paymentCouponDone();
                }
            }
        });
    }

    @JavascriptInterface
    public void getHtml(String html) {
        // Runs on the bridge thread without the handler. The whole HTML string replaces rank_html
        // in preferences.
        System.out.println(html);
        app.pref.put("rank_html", html);
    }

    @JavascriptInterface
    public void IFNavPlayQuavaTor(String url, String mobile_url, String course_id) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.e("m-Log", "IFNavPlayQuavaTor url : " + url + " mobile_url : " + mobile_url + " course_id : " + course_id);

                // 세븐에듀 앱 실행, 설치되어 있지 않으면 마켓으로 이동
                Intent intent = app.getApplicationContext().getPackageManager().getLaunchIntentForPackage("net.quavator.quavator");
                // getLaunchIntentForPackage returns null when the package is not installed. In
                // that case the user sees a toast and is sent to the store page for that package.
                if(intent != null) {
                    // url, mobile_url and course_id from the page pass through unchanged as
                    // extras.
                    intent.putExtra("callApp", "mathbank");
                    intent.putExtra("url", url);
                    intent.putExtra("mobile_url", mobile_url);
                    intent.putExtra("course_id", course_id);
                    activity.startActivity(intent);

                } else {
                    ToastUtils.Toast(app.getApplicationContext(), "앱을 설치 후 다시 버튼을 눌러주세요.");
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=net.quavator.quavator"));
                    activity.startActivity(marketIntent);
                }
            }
        });
    }

    @JavascriptInterface
    public void IFNavQnaAnswer(String url) {
        handler.post(new Runnable() {
            @Override
            public void run() {

                Intent intent = new Intent();
                intent.setClass(activity, WriteActivity.class);
                intent.putExtra("type", "qna_answer");
                intent.putExtra("title", app.getApplicationContext().getString(R.string.qna_answer));
                intent.putExtra("url", url);
                // Request code 55 marks this answer screen's result; the teacher answer screen
                // uses QNA_REPLY.
                activity.startActivityForResult(intent, 55);

            }
        });
    }

    @JavascriptInterface
    public void IFWebGetLearnInfo(String result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.e("m-Log", "IFWebGetLearnInfo : " + result);

                try {
                    // The page sends a JSON string. result must equal "true", and url, code, ptype
                    // and point must all be present. A missing key makes getString throw, which
                    // shows the same not-found toast as a false result.
                    JSONObject jsonObject = new JSONObject(result);
                    if("true".equals(jsonObject.getString("result"))) {
                        String url = jsonObject.getString("url");
                        String code = jsonObject.getString("code");
                        String ptype = jsonObject.getString("ptype");
                        String point = jsonObject.getString("point");
                        Log.e("m-Log", "IFWebGetLearnInfo true url : " + url + " code : " + code + " ptype : " + ptype + " point : " + point);

                        Intent intent = new Intent();
                        intent.setClass(activity, PlayerActivity.class);
                        // The lecture URL goes in as the Intent data rather than an extra,
                        // alongside the three extras and a fixed view action.
                        intent.setData(Uri.parse(url));


                        intent.putExtra("code", code);
                        intent.putExtra("ptype", ptype);
                        intent.putExtra("point", point);

                        intent.setAction("com.google.android.exoplayer.demo.action.VIEW");

                        activity.startActivity(intent);
                    } else {

                        ToastUtils.Toast(activity.getApplicationContext(),"강의가 존재하지 않습니다.\n영상 코드를 확인해주세요.");

                    }

                } catch (Exception e) {
                    Log.e("m-Log", "IFWebGetLearnInfo Exception : " + e.getMessage());
                    ToastUtils.Toast(activity.getApplicationContext(),"강의가 존재하지 않습니다.\n영상 코드를 확인해주세요.");
                }


            }
        });
    }

    @JavascriptInterface
    public void IFNavOpenPopupWebView(String url, String title) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.e("m-Log", "IFNavWebViewOpenPopup  : " + url + " title : " + title);

                Intent intent = new Intent();
                intent.setClass(activity, WebViewPopupActivity.class);
                intent.putExtra("title", title);

                // The member key is appended only for this one event title and only when the URL's
                // host passes isAllowedHost. For example, an allowed URL U becomes U?app_uuid=KEY;
                // every other URL is passed unchanged.
                if("수학올패스 이벤트".equals(title) && CustomWebViewClient.isAllowedHost(url)){
                    intent.putExtra("url", url + "?app_uuid=" + app.pref.getValue("memberKey", ""));
                } else {
                    intent.putExtra("url", url);
                }
                activity.startActivity(intent);

            }
        });
    }

    @JavascriptInterface
    public void IFNavOpenQnaAnswer(String hash, String qna_id, String folder_id, String item_id) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.e("m-Log", "IFNavOpenQnaAnswer  hash: " + hash + " qna_id : " + qna_id + " folder_id : " + folder_id + " item_id : " + item_id );

                // qna_id, folder_id and item_id are only logged; only hash reaches the write
                // screen.
                Intent intent = new Intent();
                intent.setClass(activity, WriteActivity.class);
                intent.putExtra("title", "답변하기");
                intent.putExtra("type", "teacher_qna_answer");
                intent.putExtra("hash", hash);
                activity.startActivityForResult(intent, QNA_REPLY);

            }
        });
    }

}
