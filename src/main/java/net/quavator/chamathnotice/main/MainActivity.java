/*
 * Runs the main screen: one ListView shows notices, events, news, inquiries or NoClass records
 * fetched through httpService, and layoutVisible swaps it for an empty-state layout or an embedded
 * WebView. Each setXxxData method sets the toolbar title and calls setBottomButtonLayout, which
 * records selectListType. It then fetches JSON asynchronously and passes the parsed list to a
 * matching setXxxList that binds an adapter to lvNotice. The item-tap handler, the write buttons
 * and onResume later read selectListType to decide what a tap or a reload means. The slide drawer,
 * the push extras of the launching intent, and results from login, writing and ZXing scans all
 * lead into these loaders or into WebView-based screens. Many choices depend on the memberSiteCode
 * preference, mostly on whether it starts with "S".
 */
package net.quavator.chamathnotice.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import net.quavator.chamathnotice.R;
import net.quavator.chamathnotice.attendance.AttendanceActivity;
import net.quavator.chamathnotice.chat.ChattingDataListActivity;
import net.quavator.chamathnotice.chat.ChattingRoomListActivity;
import net.quavator.chamathnotice.http.httpService;
import net.quavator.chamathnotice.login.LoginActivity;
import net.quavator.chamathnotice.player.PlayerActivity;
import net.quavator.chamathnotice.profile.ProfileActivity;
import net.quavator.chamathnotice.qr.ZxingACtivity;
import net.quavator.chamathnotice.setting.SettingActivity;
import net.quavator.chamathnotice.util.Application;
import net.quavator.chamathnotice.util.DetectUtil;
import net.quavator.chamathnotice.util.FinishDialog;
import net.quavator.chamathnotice.util.ToastUtils;
import net.quavator.chamathnotice.vo.UserProfile;
import net.quavator.chamathnotice.webview.CustomWebViewClient;
import net.quavator.chamathnotice.webview.WebBridge;
import net.quavator.chamathnotice.webview.WebViewActivity;
import net.quavator.chamathnotice.write.WriteActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>주 기능</b>:
 * 간단한 공지사항, 문의하기 서비스 제공.
 * 자신의 정보를 확인할 수 있는  마이페이지 서비스를 제공함.
 */


public class MainActivity extends AppCompatActivity
        implements MainNoticeListAdapter.CallBack, MainNoClassListAdapter.CallBack   {

    //Log TAG 생성
    private static String TAG = "MainActivity";

    //액티비티와 App, 컨텍스트를 멤벼변수로 선언
    private Activity activity;
    /**
     * Cast of getApplication(). Its pref store supplies memberId, memberPw, memberName and
     * memberSiteCode, which drive the login check, the menu mapping, the write-button rules and
     * request parameters.
     */
    private Application app;
    /**
     * Application context, used for toasts, Glide, string resources and intents that do not need
     * this activity.
     */
    private Context context;

    //서비스 객체
    httpService httpService;

    //슬라이드 메뉴
    DrawerLayout drawer;

    //뒤로가기 버튼 클릭시 종료 팝업창을 띄우기 위한 다이얼로그
    private FinishDialog finishDialog;
    /**
     * Request code for WriteActivity; onActivityResult reloads a list according to the "type"
     * extra it returns. It must stay different from LOGIN_CLICK and from
     * IntentIntegrator.REQUEST_CODE, because one switch dispatches on all three.
     */
    private final int QNA_WRITE = 55;
    /**
     * Request code for LoginActivity; its result resets the write icon and reloads all notices.
     */
    private final int LOGIN_CLICK = 15;

    //글 작성하기 버튼 선언
    private LinearLayout llWrite;
    /**
     * Icon of the write button; setBottomButtonLayout and the login result swap it between the
     * student-menu drawable and the pen drawable.
     */
    private ImageView ivWrite;
    /**
     * Label of the write button; only the qna type sets its text.
     */
    private TextView tvWrite;

    //글 작성하기 팝업창 선언
    private LinearLayout llWritePopup;
    /**
     * Entries of the write popup; both hide llWritePopup after starting their activity.
     */
    private LinearLayout llBoardWrite, llChatting;

    //바 코드 버튼
    private LinearLayout llBarcode;

    //슬라이드 메뉴 리스트뷰
    private ListView lvSlideMenu;

    //상단 바 텍스트뷰 선언(페이지명 변경)
    private TextView toolbar_title;
    //상단 바 슬라이드 메뉴 버튼
    private LinearLayout llSlideMenu;

    //슬라이드 메뉴 버튼들
    private LinearLayout llSlideClose, llSlideSetting, llProfile;

    /**
     * Filled by initDrawer from preferences, so they refresh on every onCreate and onResume.
     */
    private TextView tvSlideName, tvMemberSiteCode;

    //프로필 사진 이미지뷰
    private ImageView ivProfile;

    //페이지내의 리스트뷰, 빈항목의 화면 선언
    private LinearLayout llEmpty;

    //페이지내의 웹뷰 레이아웃 선언
    private LinearLayout llWebView;

    //페이지내의 리스트뷰 선언
    private ListView lvNotice;

    //페이지내의 리스트뷰와 연결할 서브 어답터 변수 선언.
    private MainNoticeListAdapter mainNoticeListAdapter;

    //문의 리스트 어답터
    private MainQnaListAdapter mainQnaListAdapter;

    //슬라이드 메뉴리스트 초기화하기위한 어답터 선언
    private MainSlideAdapter mainSlideAdapter;

    //NoClass 리스트 어답터
    private MainNoClassListAdapter mainNoClassListAdapter;

    //웹뷰
    private WebView webview;

    //공지사항리스트를 담아둘 리스트 선언, 리스트 초기화
    private ArrayList<NoticeData> noticeDataArrayList = new ArrayList();

    //문의하기리스트를 담아둘 리스트 선언, 리스트 초기화
    private ArrayList<QnaData> qnaDataArrayList = new ArrayList();

    //NoClass 리스트를 담아둘 리스트 선언, 리스트 초기화
    private ArrayList<NoClassData> noClassDataArrayList = new ArrayList();

    //푸쉬여부, 링크url, 푸시타이틀, 푸시유형, 채팅방 id를 담아둘 변수 선언, 초기화
    private String sPush = "";
    /**
     * Each of these stays "" unless an intent carries the matching extra, so pushReceive can test
     * them with TextUtils.isEmpty and never sees null.
     */
    private String sLinkUrl = "";
    private String sPushTitle = "";
    private String sEventType = "";
    /**
     * Room id handed to ChattingDataListActivity when a chat push is received.
     */
    private String rid = "";

    //현재 선택된 리스트가 어떤것인지를 담아둘 변수 선언, 초기화
    private String selectListType = "";

    //웹브릿지에 넘겨줄 핸들러
    private final Handler handler = new Handler();

    /**
     * Builds the screen and then decides what to show first. Unless the "push" extra is "true",
     * all notices load, and pushReceive may also open a web page, a list or a chat room from the
     * push extras. setLayout must run before any loader, because the loaders write to
     * toolbar_title, ivWrite, llWrite and lvNotice, which setLayout looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        //액티비티, App, 컨텍스트, 서비스객체를 생성해서 변수에 담아 생성해줌.
        activity = this;
        app = (Application)getApplication();
        context = getApplicationContext();
        // Created before setLayout and any loader, since every list request and the version and
        // user-info calls go through it.
        httpService = new httpService(getApplicationContext());

        //뒤로가기 버튼 클릭시 종료 팝업창을 띄우기 위한 다이얼로그 생성
        finishDialog = new FinishDialog(this);

        //아래 floating 버튼을 선언.
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }

        });
        //안보이게 처리.
        fab.setVisibility(View.GONE);

        //업데이트를 위한 유저정보 받아옴.
        httpService.updateUserInfo(app, getApplicationContext(), activity);

        //각 버튼들과 메소드를 연결하여 사용자가 버튼을 누르면 해당 버튼의 메소드에 정의된 작업이 일어나도록 설정함.
        setLayout();
        // Drawer setup reads memberName and memberSiteCode; onResume runs it again so later
        // preference changes appear in the drawer.
        initDrawer();

        //인텐트로 전달된 푸시 정보 중 null이 아닌 값만 변수에 담음.
        Intent intent = getIntent();
        // Only non-null extras replace the "" defaults, so a missing extra never leaves a field
        // null.
        if (intent.getStringExtra("push") != null)
            sPush = intent.getStringExtra("push");
        if (intent.getStringExtra("event_type") != null)
            sEventType = intent.getStringExtra("event_type");

        if (intent.getStringExtra("title") != null)
            sPushTitle = intent.getStringExtra("title");
        if (intent.getStringExtra("link_url") != null)
            sLinkUrl = intent.getStringExtra("link_url");
        if (intent.getStringExtra("rid") != null)
            rid = intent.getStringExtra("rid");

        //sPush가 "true"가 아니면 전체 공지사항을 세팅함.
        if (!"true".equals(sPush))
            setNoticeData("all");

        httpService.appUpdateServerCheck(context, activity);
        // Acts on the push extras just read. When push is "true", this is the only place a list
        // can be chosen: for example, event_type "news" with no link_url leads to setNewsData.
        pushReceive();


        // Either stored credential being empty sends the user to login. The result comes back
        // under LOGIN_CLICK, which reloads all notices with whatever site code the login stored.
        if ((TextUtils.isEmpty(app.pref.getValue("memberId",""))) || (TextUtils.isEmpty(app.pref.getValue("memberPw", "")))) {
            Intent _intent = new Intent();
            _intent.setClass(activity, LoginActivity.class);
            activity.startActivityForResult(_intent, LOGIN_CLICK);
        }
    }

    //각 버튼들과 메소드를 연결하여 사용자가 버튼을 누르면 해당 버튼의 메소드에 정의된 작업이 일어나도록 설정함.
    private void setLayout() {

        //네비게이션 연결
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        //슬라이드 메뉴 버튼과 클릭 리스너 연결.(클릭시 메소드에 정의된 내용에 따라 동작)
        llSlideMenu = (LinearLayout) findViewById(R.id.llSlideMenu);
        // All top-level buttons share buttonClickListener, which switches on the view id.
        llSlideMenu.setOnClickListener(buttonClickListener);

        //드로어 레이아웃 연결.
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);


        //바코드 버튼과 클릭 리스너 연결.(클릭시 메소드에 정의된 내용에 따라 동작)
        llBarcode = (LinearLayout) findViewById(R.id.llBarcode);
        llBarcode.setOnClickListener(buttonClickListener);

        //게시판 리스트를 띄우기 위한 리스트뷰 초기화
        lvNotice = (ListView) findViewById(R.id.lvNotice);

        //빈 리스트 화면 레이아웃 초기화
        llEmpty = (LinearLayout) findViewById(R.id.llEmpty);
        // Starts hidden; layoutVisible decides which of list, empty view or web view shows once
        // data arrives.
        llEmpty.setVisibility(View.GONE);

        //글쓰기 버튼이 포함된 레이아웃과 리스너 연결
        llWrite = (LinearLayout) findViewById(R.id.llWrite);
        llWrite.setOnClickListener(buttonClickListener);

        //글쓰기 버튼의 이미지뷰와 글씨를 띄우기 위한 티뷰에 각각 해당하는 이미지/텍스트뷰 연결
        ivWrite = (ImageView) findViewById(R.id.ivWrite);
        tvWrite = (TextView) findViewById(R.id.tvWrite);

        //글쓰기/채팅 팝업 레이아웃과 버튼들의 작업 연결
        llWritePopup = (LinearLayout) findViewById(R.id.llWritePopup);
        llBoardWrite = (LinearLayout) findViewById(R.id.llBoardWrite);
        llChatting = (LinearLayout) findViewById(R.id.llChatting);

        // Popup starts hidden, and setBottomButtonLayout hides it again whenever the list type
        // changes.
        llWritePopup.setVisibility(View.GONE);
        llBoardWrite.setOnClickListener(buttonClickListener);
        llChatting.setOnClickListener(buttonClickListener);

        //웹뷰 레이아웃
        llWebView = (LinearLayout) findViewById(R.id.llWebView);
        llWebView.setVisibility(View.GONE);
        
        //웹뷰에서 호출할 웹브릿지 생성.
        WebBridge webBridge = new WebBridge(app, this, handler);

        //웹뷰 지정
        webview = (WebView) findViewById(R.id.webview);
        // SINGLE_COLUMN makes the page reflow its content into one column as wide as the view.
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        //자바스크립트 기능 허용
        webview.getSettings().setJavaScriptEnabled(true);

        //웹 페이지의 자바스크립트에서 "APP" 이름으로 웹브릿지를 호출할 수 있게 함.
        webview.addJavascriptInterface(webBridge, "APP");

        //캐쉬설정. (LOAD_NO_CACHE = 2)로 두면 캐쉬 생성X.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        //DOM 스토리지 사용.
        webview.getSettings().setDomStorageEnabled(true);

        //웹 데이터베이스 사용.
        webview.getSettings().setDatabaseEnabled(true);

        //SDK_INT 19 이상이면 하드웨어 가속 레이어, 이하면 소프트웨어 레이어 사용.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        //캐쉬 지우기.
        webview.clearCache(true);
    }


    //메인페이지에 띄울 리스트를 적용해주기 위한 메소드
    private void setNoticeData(String target) {
        /* HTTP REQUEST */
        //target에 따라 상단 타이틀 변경.
        if ("all".equals(target)) {
            // Target "all", "a", "b" or "c" picks a title; any other value keeps the title already
            // shown.
            toolbar_title.setText(R.string.slide_menu_1);
        } else if ("a".equals(target)) {
            toolbar_title.setText(R.string.slide_menu_1_1);
        } else if ("b".equals(target)) {
            toolbar_title.setText(R.string.slide_menu_1_2);
        } else if ("c".equals(target)) {
            toolbar_title.setText(R.string.slide_menu_1_3);
        }

        Log.e("m-Log", "setNoticeData : "+target);

        //noticeDataArrayList 리스트 초기화
        noticeDataArrayList = null;
        // A fresh list on each call keeps items from an earlier notice, event or news load from
        // mixing in. The adapter still holds the old list until setNoticeList calls setData.
        noticeDataArrayList = new ArrayList();

        //하단 글쓰기 버튼 레이아웃 설정
        setBottomButtonLayout("notice");

        //httpService를 이용해서 페이지에 연결할 noticeData 데이터를 세팅함.
        httpService.getNoticeData(app, "all", new httpService.HttpCallback() {
            // The request always asks for "all". target only picks the title above and the filter
            // in setNoticeList, so switching between "a", "b" and "c" fetches the same data again.
            @Override
            public void httpDone(String res) {

                // "res fail" is the failure marker; a JSON parse error below ends in the same
                // empty view.
                if ("res fail".equals(res)) {

                    //요청 실패시 빈 리스트 화면을 출력함.
                    layoutVisible("null");

                } else {

                    try {
                        //noticeDataArrayList에 api를 통해 받은 공지사항 내용들을 집어넣어줌.
                        JSONArray jArray = new JSONArray(res);
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject obj = jArray.getJSONObject(i);
                            NoticeData data = new NoticeData();


                            //제목, preview 내용 등을 넣어주기 위해 각 데이터들을 json에서 꺼내 적재함.
                            data.setTarget(obj.getString("target"));
                            data.setNotice(obj.getString("notice"));
                            data.setTitle(obj.getString("title"));
                            data.setIdx(obj.getString("idx"));
                            data.setRegdate(obj.getString("regdate"));
                            data.setType(obj.getString("type"));
                            // preview and image are the only optional keys. If any of the six keys
                            // read above is missing, getString throws JSONException, and the whole
                            // result falls to the empty view.
                            if (obj.has("preview"))
                                data.setPreview(obj.getString("preview"));
                            if (obj.has("image"))
                                data.setImage(obj.getString("image"));

                            //for문을 통해 각 데이터들을 적재해줌.
                            noticeDataArrayList.add(data);

                        }//for문
                        // Runs only after every item has parsed, passing the original target so
                        // the filter works on the full list.
                        setNoticeList(target);

                    } catch (JSONException e) {
                        //오류발생시 아무것도 없다는 리스트 출력~
                        layoutVisible("null");
                        e.printStackTrace();
                    }//try-catch

                }//if-else

            }//httpDone()
        });

    }//setNoticeData


    //메인페이지 리스트 출력을 위한 메소드
    private void setNoticeList(String target) {

        Log.e("m-Log","setNoticeList : "+target);

        //출력할 리스트 초기화
        ArrayList<NoticeData> noticeDataArrayList_target = new ArrayList();
        // The notice adapter is created once and shared with the event and news lists; setData
        // swaps its rows.
        if (mainNoticeListAdapter == null) {
            mainNoticeListAdapter = new MainNoticeListAdapter(activity
                    , getApplicationContext()
                    , R.layout.main_notice_list_item
                    );
        }

        //학생이면 전체 대신 "c" target 공지만 보여줌
        if ("all".equals(target)) {
            // Site codes starting with "S" never get the unfiltered list: "all" becomes "c", while
            // the title stays the all-notices string. Example: items with targets a, c, c, b leave
            // two rows.
            if (app.pref.getValue("memberSiteCode", "").startsWith("S")) {
                toolbar_title.setText(R.string.slide_menu_1);
                target = "c";
            }
        }
        if ("all".equals(target)) {
            noticeDataArrayList_target = noticeDataArrayList;

            mainNoticeListAdapter.setData(noticeDataArrayList_target);
        } else {
            //target 별로 분리를 해주기 위해 for문을 이용함.
            for (int i = 0; i < noticeDataArrayList.size(); i++) {
                // Exact match on target. target is the receiver of equals, so an item whose
                // getTarget is null simply never matches.
                if (target.equals(noticeDataArrayList.get(i).getTarget())) {
                    noticeDataArrayList_target.add(noticeDataArrayList.get(i));
                }
            }

            mainNoticeListAdapter.setData(noticeDataArrayList_target);

        }

        //리스트뷰에 리스트값이 없으면 없다는 표시를 뛰우고, 있으면 그 리스트들을 하나씩 출력해주기 위한 코드.
        if (noticeDataArrayList_target.size() == 0) {
            // No rows after filtering shows the empty view, even when the server returned items
            // for other targets.
            layoutVisible("null");
        } else {

            layoutVisible("board");
            // Adapter and listener are set again each time, because lvNotice is shared by all five
            // list kinds and may currently hold another adapter.
            lvNotice.setAdapter(mainNoticeListAdapter);
            lvNotice.setOnItemClickListener(itemClickListener);
            mainNoticeListAdapter.notifyDataSetChanged();

        }

    }//setNoticeList


    //질문과답변의 리스트를 가져오기위한 메소드
    private void setQnaData() {

        //상단 타이틀 변경.
        toolbar_title.setText(R.string.slide_menu_2);

        //qnaDataArrayList라는 리스트를 초기화
        qnaDataArrayList = null;
        // Fresh list before the request; the callback replaces it once more before filling it.
        qnaDataArrayList = new ArrayList();

        //하단 글쓰기 버튼 레이아웃 설정
        setBottomButtonLayout("qna");

        //http서비스를 이용해 qna 내용을 가져옴.
        httpService.getQnAData(app, new httpService.HttpCallback() {
            @Override
            public void httpDone(String res) {

                //요청이 실패하면 res가 "res fail" 로 넘어옴.
                if ("res fail".equals(res)) {

                    layoutVisible("null");

                } else {

                    try {

                        JSONArray jArray = new JSONArray(res);
                        // Replaced again inside the callback, so each response fills a list of its
                        // own rather than adding to rows from another request.
                        qnaDataArrayList = new ArrayList();
                        for (int i = 0; i < jArray.length(); i++) {

                            JSONObject obj = jArray.getJSONObject(i);
                            QnaData data = new QnaData();

                            // All nineteen keys are read with getString, so a single missing key
                            // sends the whole result to the empty view.
                            data.setSeqno(obj.getString("seqno"));
                            data.setDsId(obj.getString("dsId"));
                            data.setDsName(obj.getString("dsName"));
                            data.setDsLicense(obj.getString("dsLicense"));
                            data.setDsRef(obj.getString("dsRef"));
                            data.setDsStep(obj.getString("dsStep"));
                            data.setDsLevel(obj.getString("dsLevel"));
                            data.setDsType(obj.getString("dsType"));
                            data.setDsEmail(obj.getString("dsEmail"));
                            data.setDsSubject(obj.getString("dsSubject"));
                            data.setDsContent(obj.getString("dsContent"));
                            data.setDsDuDate(obj.getString("dsDuDate"));
                            data.setDsDate(obj.getString("dsDate"));
                            data.setDsVisited(obj.getString("dsVisited"));
                            data.setIpValue(obj.getString("ipValue"));
                            // The server key is "IsView" with a capital I, unlike "isRe" and
                            // "isTop".
                            data.setIsView(obj.getString("IsView"));
                            data.setIsRe(obj.getString("isRe"));
                            data.setIsTop(obj.getString("isTop"));
                            data.setAcaName(obj.getString("acaName"));

                            //제목/문의 내용/지점 등의 내용을 qnaDataArrayList 에 넣어주고, 리스트뷰에 표시될 data들을 정리한다.
                            qnaDataArrayList.add(data);

                        }
                        //리스트뷰에 보여지는 data들을 setQnaList에서 하나씩 설정.
                        setQnaList("");

                    } catch (JSONException e) {

                        e.printStackTrace();
                        layoutVisible("null");

                    }

                }//if-else

            }//httpDone()

        });//httpService.getQnAData()

    }//setQnaData()

    //문의 리스트뷰를 생성하여 리스트에 표시하기 위한 메소드.
    private void setQnaList(String target) {
        ArrayList<QnaData> qnaDataArrayList_target = new ArrayList();

        if (mainQnaListAdapter == null) {
            mainQnaListAdapter = new MainQnaListAdapter(activity
                    , getApplicationContext()
                    , R.layout.main_qna_list_item
                    );
        }

        // Uses the field list itself; the empty list made above is replaced, and target is never
        // read.
        qnaDataArrayList_target = qnaDataArrayList;

        // Unlike the notice path, setData runs only when rows exist. On an empty result the
        // adapter keeps its previous rows, but lvNotice is hidden behind the empty view.
        if (qnaDataArrayList_target.size() == 0) {
            layoutVisible("null");
        } else {
            layoutVisible("board");

            mainQnaListAdapter.setData(qnaDataArrayList_target);
            lvNotice.setAdapter(mainQnaListAdapter);
            lvNotice.setOnItemClickListener(itemClickListener);

            mainQnaListAdapter.notifyDataSetChanged();
        }
    }//setQnaList()

    //NoClass 리스트 세팅하기 위한 메소드
    private void setNoClassData() {

        //상단 타이틀 변경.
        toolbar_title.setText(R.string.slide_menu_3);
        Log.e("m-Log","setNoClassData");

        //NoClass 리스트 값 초기화.
        noClassDataArrayList = null;
        // Cleared before the request, so a failed or empty response leaves no stale NoClass rows
        // to show.
        noClassDataArrayList = new ArrayList();

        //하단 글쓰기 버튼 레이아웃 설정.
        setBottomButtonLayout("noclass");

        //서버에서 NoClass 데이터를 받아옴.
        //res가 "res fail"이면 빈 화면을 보여주고, 성공이면 리스트에 담은 뒤 setNoClassList("")로 출력한다.
        httpService.getNoClassData(app, new httpService.HttpCallback() {
            @Override
            public void httpDone(String res) {

                if ("res fail".equals(res)) {

                    layoutVisible("null");

                } else {

                    try {

                        JSONArray jArray = new JSONArray(res);
                        for (int i = 0; i < jArray.length(); i++) {

                            JSONObject obj = jArray.getJSONObject(i);
                            NoClassData data = new NoClassData();

                            // Eight required keys; the value under "dsId" is stored through
                            // setDsID. Any missing key sends the result to the empty view.
                            data.setId(obj.getString("id"));
                            data.setDsLicense(obj.getString("dsLicense"));
                            data.setDsID(obj.getString("dsId"));
                            data.setIsConfirmed(obj.getString("isConfirmed"));
                            data.setConfirmDate(obj.getString("confirmDate"));
                            data.setDsName(obj.getString("dsName"));
                            data.setAcaName(obj.getString("acaName"));
                            data.setCreateDate(obj.getString("createDate"));

                            noClassDataArrayList.add(data);

                        }
                        // The "" argument is not read; the full list is shown.
                        setNoClassList("");

                    } catch (JSONException e) {

                        e.printStackTrace();
                        layoutVisible("null");

                    }

                }

            }

        });
    }

    //받아온 NoClass 리스트를 리스트뷰에 적용시켜 화면에 띄우기 위한 메소드.
    private void setNoClassList(String target) {
        //Log에 현재 "setNoClassList 실행중" 이다 라는 부분을 출력.
        Log.e("m-Log","setNoClassList");
        ArrayList<NoClassData> noClassDataArrayList_target = new ArrayList();

        if (mainNoClassListAdapter == null) {
            mainNoClassListAdapter = new MainNoClassListAdapter(activity
                    , getApplicationContext()
                    , R.layout.main_noclass_list_item
            );
        }

        // Uses the field list itself, so the adapter and the activity share one list object.
        noClassDataArrayList_target = noClassDataArrayList;

        // As with QnA, setData runs only for a non-empty list, and an empty one just shows the
        // empty view.
        if (noClassDataArrayList_target.size() == 0) {
            layoutVisible("null");
        } else {
            layoutVisible("board");

            mainNoClassListAdapter.setData(noClassDataArrayList_target);
            lvNotice.setAdapter(mainNoClassListAdapter);
            lvNotice.setOnItemClickListener(itemClickListener);

            mainNoClassListAdapter.notifyDataSetChanged();
        }

    }

    //이벤트데이터를 적용시키기 위한 메소드(이벤트 버튼 누를때 적용)
    private void setEventData() {
        //텍스트뷰를 변경시켜 이벤트 세팅을 출력함.
        toolbar_title.setText(R.string.slide_menu_5);

        //이벤트데이터 실행시키면 실행시켰다~ 를 출력.
        Log.e("m-Log","setEventData");

        //이벤트 내용을 담을 리스트 초기화.
        noticeDataArrayList = null;
        // Event and news reuse noticeDataArrayList and the notice adapter, so loading events drops
        // whatever notice rows were held.
        noticeDataArrayList = new ArrayList();

        //하단 글쓰기 버튼 레이아웃 설정.
        setBottomButtonLayout("event");

        //이벤트데이터 불러와서 데이터 정리해야하는 부분.
        httpService.getNoticeData(app, "event", new httpService.HttpCallback() {
            // Unlike setNoticeData, the category "event" is sent to the server, and the result is
            // shown without any target filter.
            @Override
            public void httpDone(String res) {

                if ("res fail".equals(res)) {
                    layoutVisible("null");
                } else {

                    try {

                        /*이 페이지에서 로딩되는 데이터들은 이벤트 전체 데이터.*/
                        JSONArray jArray = new JSONArray(res);
                        for (int i = 0; i < jArray.length(); i++) {

                            JSONObject obj = jArray.getJSONObject(i);
                            NoticeData data = new NoticeData();

                            //이벤트 정보 수 만큼 array 만들기.
                            data.setTarget(obj.getString("target"));
                            data.setNotice(obj.getString("notice"));
                            data.setTitle(obj.getString("title"));
                            data.setIdx(obj.getString("idx"));
                            data.setRegdate(obj.getString("regdate"));
                            data.setType(obj.getString("type"));
                            if (obj.has("preview"))
                                data.setPreview(obj.getString("preview"));
                            if (obj.has("image"))
                                data.setImage(obj.getString("image"));

                            noticeDataArrayList.add(data);
                        } //for문의 끝.
                        // "all" is passed, but setEventList never reads target.
                        setEventList("all");
                    } catch (JSONException e) {
                        /*이벤트 정보가 없을시의 화면*/
                        layoutVisible("null");
                        e.printStackTrace();
                    }
                }

            }

        });
    }//이벤트데이터 불러와서 정리하는 부분.


    //실제 이벤트 화면에 타이틀과 리스트를 보여주기 위한 메소드.
    private void setEventList(String target) {

        //이벤트들을 리스트로 보기 위해 공지사항 리스트와 동일한 리스트뷰를 만들어중.
        ArrayList<NoticeData> noticeDataArrayList_target = new ArrayList();
        // Creates the shared notice adapter if no notice list has been shown yet, for example when
        // a push opens events first.
        if (mainNoticeListAdapter == null) {
            mainNoticeListAdapter = new MainNoticeListAdapter(activity
                    , getApplicationContext()
                    , R.layout.main_notice_list_item
            );
        }

        //글자로 보여주고...

        toolbar_title.setText(R.string.slide_menu_5);

        //받아온 이벤트 리스트를 공지 어답터에 넣어줌.

        noticeDataArrayList_target = noticeDataArrayList;
        // setData runs before the size check, so an empty event result also clears the adapter's
        // rows.
        mainNoticeListAdapter.setData(noticeDataArrayList_target);

        //게시글에 대한 정보를 가져와서 list뷰를 만들어줌.
        if (noticeDataArrayList_target.size() == 0) {
            layoutVisible("null");
        } else {
            layoutVisible("board");
            lvNotice.setAdapter(mainNoticeListAdapter);
            lvNotice.setOnItemClickListener(itemClickListener);
            mainNoticeListAdapter.notifyDataSetChanged();
        }

    }


    //뉴스 데이터를 적용하기 위한 메소드
    private void setNewsData() {
        //상단 타이틀 변경.
        toolbar_title.setText(R.string.slide_menu_4);

        //news 데이터 메소드 호출했는지 안했는지 로그창에서 확인
        Log.e("m-Log","setNewsData");

        //뉴스 내용을 담을 리스트 초기화.
        noticeDataArrayList = null;
        // Shares the notice list with notices and events; the previous contents are dropped.
        noticeDataArrayList = new ArrayList();

        //하단 글쓰기 버튼 레이아웃 설정.
        setBottomButtonLayout("news");

        //httpService를 이용해 뉴스 값을 불러와서 리스트뷰를 만드는 과정임
        httpService.getNoticeData(app, "news", new httpService.HttpCallback() {
            // The server is asked for category "news", and every parsed item is shown.
            @Override
            //뉴스 리스트 불러온 후
            public void httpDone(String res) {

                if ("res fail".equals(res)) {
                    layoutVisible("null");
                } else {

                    try {

                        JSONArray jArray = new JSONArray(res);
                        //뉴스 수 만큼 돌면서(for문)
                        for (int i = 0; i < jArray.length(); i++) {

                            JSONObject obj = jArray.getJSONObject(i);
                            NoticeData data = new NoticeData();
                            //각 뉴스에 대한 모든 정보를 업데이트함
                            data.setTarget(obj.getString("target"));
                            data.setNotice(obj.getString("notice"));
                            data.setTitle(obj.getString("title"));
                            data.setIdx(obj.getString("idx"));
                            data.setRegdate(obj.getString("regdate"));
                            data.setType(obj.getString("type"));
                            if (obj.has("preview"))
                                data.setPreview(obj.getString("preview"));
                            if (obj.has("image"))
                                data.setImage(obj.getString("image"));

                            noticeDataArrayList.add(data);

                        }
                        // The "" argument is not read by setNewsList.
                        setNewsList("");

                    } catch (JSONException e) {
                        layoutVisible("null");
                        e.printStackTrace();
                    }

                }

            }

        });
    }


    /**
     * Same steps as setEventList with the news title: the shared adapter gets the whole list, and
     * the empty view shows when there are no rows.
     */
    private void setNewsList(String target) {

        //리스트뷰를 만들기 위한 과정 1
        ArrayList<NoticeData> noticeDataArrayList_target = new ArrayList();

        //리스트뷰를 만들기 위한 과정 2 :  null이므로 데이터에 오브젝트를 만들어준다.
        if (mainNoticeListAdapter == null) {
            mainNoticeListAdapter = new MainNoticeListAdapter(activity
                    , getApplicationContext()
                    , R.layout.main_notice_list_item
            );
        }
        // The title is set again here as well as in setNewsData, so it is correct even if another
        // loader changed it while the request was running.
        toolbar_title.setText(R.string.slide_menu_4);

        //리스트뷰를 만들기 위한 과정 3 : 받아온 뉴스 리스트를 출력할 리스트로 지정한다.
        noticeDataArrayList_target = noticeDataArrayList;

        //리스트뷰에 데이터를 적용시키고
        mainNoticeListAdapter.setData(noticeDataArrayList_target);

        if (noticeDataArrayList_target.size() == 0) {
            //정보가 없으면...
            layoutVisible("null");
        } else {
            //있으면 !
            layoutVisible("board");
            lvNotice.setAdapter(mainNoticeListAdapter);
            lvNotice.setOnItemClickListener(itemClickListener);

            mainNoticeListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs from onCreate and on every onResume. Each run builds a new MainSlideAdapter from
     * MainSlide.setSlideData, attaches listeners to the same views again, and refreshes the
     * greeting and member type from preferences.
     */
    private void initDrawer() {
        //네비게이션을 적용해주기 위한 메소드
        lvSlideMenu = (ListView) findViewById(R.id.lvSlideMenu);

        //슬라이드 메뉴 항목을 보여주기 위한 어답터
        mainSlideAdapter = new MainSlideAdapter(context
                , R.layout.main_slide_item
                ,new MainSlide(getApplicationContext()).setSlideData()
                );
        // Positions tapped here map to actions in slideClickListener, so the order of items from
        // setSlideData must match its cases.
        lvSlideMenu.setAdapter(mainSlideAdapter);
        lvSlideMenu.setOnItemClickListener(slideClickListener);

        llSlideClose = (LinearLayout) findViewById(R.id.llSlideClose);
        llSlideClose.setOnClickListener(slideButtonClickListener);

        llSlideSetting = (LinearLayout) findViewById(R.id.llSlideSetting);
        llSlideSetting.setOnClickListener(slideButtonClickListener);

        llProfile = (LinearLayout) findViewById(R.id.llProfile);
        llProfile.setOnClickListener(slideButtonClickListener);

        ivProfile = (ImageView) findViewById(R.id.ivProfile);
        tvMemberSiteCode = (TextView) findViewById(R.id.tvMemberSiteCode);
        tvMemberSiteCode.setText(DetectUtil.getMemberType(app));

        tvSlideName = (TextView) findViewById(R.id.tvSlideName);
        // An empty memberName still shows the greeting suffix on its own.
        tvSlideName.setText(app.pref.getValue("memberName","") + "님 반갑습니다.");

    }

    /**
     * Back first closes an open drawer. Only with the drawer closed does it show FinishDialog, and
     * super.onBackPressed is never called here.
     */
    @Override
    public void onBackPressed() {

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);

        } else {
            finishDialog.show();
        }

    }

    /**
     * Positions 1 to 6 mean different things for site codes starting with "S". For example,
     * position 4 opens news for such users but the points page for others, and position 1 opens
     * points instead of the "a" notices. Positions 0 and 7 to 11 act the same for everyone, and
     * any other position only closes the drawer.
     */
    private AdapterView.OnItemClickListener slideClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            switch (position) {
                case 0:
                    //전체공지
                    setNoticeData("all");
                    break;
                case 1:
                    if (app.pref.getValue("memberSiteCode", "").startsWith("S")) {
                        openMyPoint();
                    } else {
                        setNoticeData("a");
                    }

                    break;
                case 2:
                    if (app.pref.getValue("memberSiteCode", "").startsWith("S")) {
                        //학습이력
                        openLearnHistory();
                    } else {
                        setNoticeData("b");
                    }
                    break;
                case 3:
                    if (app.pref.getValue("memberSiteCode", "").startsWith("S")) {
                        //담당교사
                        openTeacherQna();
                    } else {
                        setNoticeData("c");
                    }
                    break;
                case 4:
                    if (app.pref.getValue("memberSiteCode", "").startsWith("S")) {
                        //뉴스
                        setNewsData();
                    } else {
                        openMyPoint();
                    }
                    break;
                case 5:
                    if (app.pref.getValue("memberSiteCode", "").startsWith("S")) {
                        //이벤트
                        setEventData();
                    } else {
                        openLearnHistory();
                    }
                    break;
                case 6:
                    if (app.pref.getValue("memberSiteCode", "").startsWith("S")) {
                        //기프트샵
                        openGiftShop();
                    } else {
                        openTeacherQna();
                    }
                    break;
                case 7:
                    //문의내역
                    setQnaData();
                    break;
                case 8:
                    //NoClass
                    setNoClassData();
                    break;
                case 9:
                    //뉴스
                    setNewsData();
                    break;
                case 10:
                    //이벤트
                    setEventData();
                    break;
                case 11:
                    //기프트샵
                    openGiftShop();
                    break;
            }
            // Runs for every position, including ones without a case, and after a page may already
            // have been started.
            drawer.closeDrawer(GravityCompat.START);
        }
    };

    /**
     * The drawer closes first, so llSlideClose needs no case of its own: tapping it only closes
     * the drawer.
     */
    private View.OnClickListener slideButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();

            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            }

            switch (view.getId()) {
                case R.id.llProfile:
                    try {
                        // Both stored credentials must be non-empty; memberId is passed to the
                        // profile screen as "id", otherwise a toast asks the user to log in.
                        if (!TextUtils.isEmpty(app.pref.getValue("memberId","")) && !TextUtils.isEmpty(app.pref.getValue("memberPw", ""))) {
                            intent.setClass(activity, ProfileActivity.class);
                            intent.putExtra("id", app.pref.getValue("memberId", ""));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        } else {
                            ToastUtils.Toast(context, "로그인을 하셔야 사용이 가능합니다.");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.llSlideSetting:
                    startActivity(new Intent(activity, SettingActivity.class));
                    break;
            }

        }
    };

    /**
     * The intent is created for every tap but filled only in the write and chat cases.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();

            switch (view.getId()) {
                case R.id.llSlideMenu:
                    drawer.openDrawer(GravityCompat.START);
                    break;
                case R.id.llBarcode:
                    // The scan result returns to onActivityResult under
                    // IntentIntegrator.REQUEST_CODE, with ZxingACtivity as the capture screen.
                    IntentIntegrator intentIntegrator = new IntentIntegrator(activity);
                    intentIntegrator.setCaptureActivity(ZxingACtivity.class);
                    intentIntegrator.initiateScan();
                    break;
                case R.id.llWrite:
                    Log.e("m-Log", "llWrite selectListType : " + selectListType);
                    intent.setClass(context, WriteActivity.class);
                    // Extras follow selectListType: notice, event and news open the notice editor,
                    // Qna the QnA editor, and Teacher_Qna the teacher editor. NoClass or "" start
                    // WriteActivity with no type or title. The type returned by WriteActivity
                    // decides what onActivityResult reloads.
                    if ("Notice".equals(selectListType) || "Event".equals(selectListType) || "News".equals(selectListType)) {
                        intent.putExtra("type", "notice_write");
                        intent.putExtra("title", getString(R.string.notice_write));
                    } else if ("Qna".equals(selectListType)) {
                        intent.putExtra("type", "qna_write");
                        intent.putExtra("title", getString(R.string.qna_write));
                    } else if ("NoClass".equals(selectListType)) {
                    } else if ("Teacher_Qna".equals(selectListType)) {
                        intent.putExtra("type", "teacher_qna_write");
                        intent.putExtra("title", getString(R.string.teacher_qna_write));
                    }
                    // Started for a result under QNA_WRITE so the list can be refreshed
                    // afterwards.
                    activity.startActivityForResult(intent, QNA_WRITE);
                    break;
                // Builds the same intent as llWrite, but from the popup, which is hidden after
                // launch.
                case R.id.llBoardWrite:
                    Log.e("m-Log", "llWrite selectListType : " + selectListType);
                    intent.setClass(context, WriteActivity.class);
                    if ("Notice".equals(selectListType) || "Event".equals(selectListType) || "News".equals(selectListType)) {
                        intent.putExtra("type", "notice_write");
                        intent.putExtra("title", getString(R.string.notice_write));
                    } else if ("Qna".equals(selectListType)) {
                        intent.putExtra("type", "qna_write");
                        intent.putExtra("title", getString(R.string.qna_write));
                    } else if ("NoClass".equals(selectListType)) {
                    } else if ("Teacher_Qna".equals(selectListType)) {
                        intent.putExtra("type", "teacher_qna_write");
                        intent.putExtra("title", getString(R.string.teacher_qna_write));
                    }
                    activity.startActivityForResult(intent, QNA_WRITE);
                    llWritePopup.setVisibility(View.GONE);
                    break;
                // Opens the chat room list without a result; the popup closes behind it.
                case R.id.llChatting:
                    intent.setClass(context, ChattingRoomListActivity.class);
                    activity.startActivity(intent);
                    llWritePopup.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Dispatches on the request code. Write results reload a list, login results refresh the write
     * icon and the notices, and scan results show a toast and then either look up a lecture or
     * send a barcode.
     */
    @Override
    public void onActivityResult(int requestcode, int resultcode, Intent intent) {
        super.onActivityResult(requestcode, resultcode, intent);
        Log.e("m-Log", "qna res : " + requestcode + " res : " + resultcode + "  in : " + intent
                + " RESULT_OK : " + RESULT_OK);

        switch (requestcode) {
            case QNA_WRITE:
                // A write screen closed without a result intent reloads nothing.
                if (intent == null) break;
                Log.e("m-Log", "qna onresult : " + intent.getStringExtra("type"));
                // "qna_answer" also reloads QnA, "teacher_qna_write" reopens the teacher page, and
                // an unknown or missing type does nothing.
                if ("notice_write".equals(intent.getStringExtra("type"))) {
                    setNoticeData("all");
                } else if ("qna_write".equals(intent.getStringExtra("type")) || "qna_answer".equals(intent.getStringExtra("type"))) {
                    setQnaData();
                } else if ("teacher_qna_write".equals(intent.getStringExtra("type"))) {
                    openTeacherQna();
                }

                break;
            case LOGIN_CLICK:
                //로그인 화면에서 돌아온 경우
                if (app.pref.getValue("memberSiteCode", "").startsWith("S") || app.pref.getValue("memberSiteCode", "").startsWith("T")) {
                    //학생메뉴아이콘으로 세팅
                    ivWrite.setImageResource(R.drawable.icon_student_menu);
                } else {
                    //펜 아이콘으로 세팅
                    ivWrite.setImageResource(R.drawable.icon_pen_w);
                }

                // Reloading after login also applies the "S" rule of setNoticeList again with the
                // newly stored site code.
                setNoticeData("all");

                break;
            case IntentIntegrator.REQUEST_CODE:
                // ZXing turns the raw result into a format name and the scanned text.
                IntentResult result = IntentIntegrator.parseActivityResult(requestcode, resultcode, intent);

                Log.e("m-Log", "result formatname : " + result.getFormatName());
                Log.e("m-Log", "result getcontents : " + result.getContents());

                // A null format and the literal string "null" both count as failure; any format
                // other than QR_CODE counts as a barcode success.
                if (result.getFormatName() == null) {
                    ToastUtils.Toast(getApplicationContext(), "QR/바코드 인식에 실패했습니다\n다시 시도해 주세요.");
                } else {
                    if ("null".equals(result.getFormatName())) {
                        ToastUtils.Toast(getApplicationContext(), "QR/바코드 인식에 실패했습니다\n다시 시도해 주세요.");
                    } else if ("QR_CODE".equals(result.getFormatName())) {
                        ToastUtils.Toast(getApplicationContext(), "QR코드 인식 성공!");
                    } else {
                        ToastUtils.Toast(getApplicationContext(), "바코드 인식 성공!");
                    }
                }

                // The toast above does not stop processing; the scanned content is acted on
                // whenever it is non-null.
                if (result.getContents() != null) {
                    // Filled only in the barcode branch; the QR branch sends the content directly.
                    RequestParams params = new RequestParams();

                    if ("QR_CODE".equals(result.getFormatName())) {

                        httpService.getLearnInfo(result.getContents(), app, new httpService.HttpCallback() {
                            @Override
                            public void httpDone(String res) {
                                // Two failure markers: "res fail" is a failed request, "success
                                // fail" means no lecture matched. Both only show a toast.
                                if ("success fail".equals(res) || "res fail".equals(res)) {
                                    if ("res fail".equals(res)) {
                                        ToastUtils.Toast(getApplicationContext(), "서버와의 연결이 원활하지 않습니다.\n잠시후 이용해주세요.");
                                    } else {
                                        ToastUtils.Toast(getApplicationContext(), "강의가 존재하지 않습니다.\n영상 코드를 확인해주세요.");
                                    }
                                } else {
                                    // A comma-separated reply is required. Fields 1 to 4 become
                                    // the data URI, code, ptype and point, and field 0 is not
                                    // read. For example, "a,b,c,d,e" plays URI "b" with code "c",
                                    // ptype "d" and point "e".
                                    if (res.contains(",")) {

                                        String[] sqr = res.split(",");

                                        Intent intent = new Intent();
                                        intent.setClass(getApplicationContext(), PlayerActivity.class);
                                        intent.setData(Uri.parse(sqr[1]));
                                        intent.putExtra("code", sqr[2]);
                                        intent.putExtra("ptype", sqr[3]);
                                        intent.putExtra("point", sqr[4]);
                                        intent.setAction("com.google.android.exoplayer.demo.action.VIEW");
                                        startActivity(intent);
                                    } else {
                                        ToastUtils.Toast(getApplicationContext(), "강의가 존재하지 않습니다.\n영상 코드를 확인해주세요.");
                                    }
                                }
                            }
                        });

                    } else {
                        params.put("action", "request_barcode");
                        params.put("member_id", app.pref.getValue("memberId",""));
                        params.put("barcode", result.getContents());

                        httpService.sendBarCode(params, new httpService.HttpCallback() {
                            @Override
                            public void httpDone(String res) {
                                Log.e("m-Log", "sendBarcode httpDone : " + res);
                                // Whatever the reply, the scanner reopens, so barcodes can be
                                // scanned one after another. A cancelled scan returns null
                                // contents, which skips this branch and ends the loop.
                                IntentIntegrator intentIntegrator = new IntentIntegrator(activity);
                                intentIntegrator.setCaptureActivity(ZxingACtivity.class);
                                intentIntegrator.initiateScan();
                            }
                        });
                    }
                }
                break;
        }
    }

    /**
     * Each resume checks attendance, rebuilds the drawer, reloads QnA if it is the current list,
     * and refreshes the profile image; super.onResume runs last.
     */
    @Override
    protected void onResume() {

        httpService.checkAttendance(app, new httpService.HttpCallback() {
            @Override
            public void httpDone(String res) {
                // A get_point of "true" opens AttendanceActivity with diff_date. A parse error,
                // including a missing key, is only logged, and a "res fail" reply is ignored.
                if (!"res fail".equals(res)) {
                    try {
                        JSONObject obj = new JSONObject(res);
                        String sPoint = obj.getString("get_point");

                        String sDiff = obj.getString("diff_date");

                        if ("true".equals(sPoint)) {
                            Intent _intent = new Intent();
                            _intent.setClass(activity, AttendanceActivity.class);
                            _intent.putExtra("diff_date", sDiff);
                            startActivity(_intent);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        initDrawer();
        Log.e("m-Log", "onResume : " + selectListType);

        // Only the QnA list reloads on resume; the other lists keep the rows they had.
        if ("Qna".equals(selectListType)) {
            setQnaData();
        }
        // onResume runs on the main thread, so runOnUiThread runs this Runnable at once instead of
        // posting it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Looks up stored UserProfile rows whose user_id equals memberId and uses the
                // first. With no row, the image view keeps whatever it showed.
                List<UserProfile> userProfiles = UserProfile.find(UserProfile.class, "user_id = ?", app.pref.getValue("memberId",""));

                if (userProfiles != null && userProfiles.size() > 0) {

                    UserProfile _userProfile = userProfiles.get(0);

                    // A null or empty path shows the default profile icon without cropping.
                    if (_userProfile.getImagePath() == null || "".equals(_userProfile.getImagePath())) {

                        Glide.with(context)
                                .load(R.drawable.icon_profile_user_02)
                                .into(ivProfile);


                    } else {

                        // The stored value is a URI string; only its path part is loaded as a
                        // file, and Glide crops it to a circle.
                        Uri imageUrl = Uri.parse(_userProfile.getImagePath());

                        Glide.with(context)
                                .load(new File(imageUrl.getPath()))
                                .bitmapTransform(new CropCircleTransformation(context))
                                .into(ivProfile);

                    }

                }
            }
        });

        super.onResume();

    }

    /**
     * All five push fields are cleared before reading, so a value from an earlier push cannot
     * combine with the new one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        sPush = sEventType = sPushTitle = sLinkUrl = rid = "";
        if (intent.getStringExtra("push") != null)
            sPush = intent.getStringExtra("push");
        if (intent.getStringExtra("event_type") != null)
            sEventType = intent.getStringExtra("event_type");

        if (intent.getStringExtra("title") != null)
            sPushTitle = intent.getStringExtra("title");
        if (intent.getStringExtra("link_url") != null)
            sLinkUrl = intent.getStringExtra("link_url");
        if (intent.getStringExtra("rid") != null)
            rid = intent.getStringExtra("rid");

        Log.e("m-Log", "onnewintent : " + sPush + " -- " + sEventType + " -- " + sPushTitle + " -- " + sLinkUrl + " rid : " + rid);

        // Unlike onCreate, no notice list loads here when push is not "true"; pushReceive alone
        // decides what happens.
        pushReceive();

    }

    /**
     * With both push and link_url set, "normal" and "qna" open the link in WebViewActivity with
     * its title, and "noclass" loads the NoClass list instead. Any other type, or none, also sends
     * type "push" and color "purple". Without both values, event_type alone picks a list or opens
     * a chat room.
     */
    private void pushReceive() {
        if (!TextUtils.isEmpty(sPush) && !TextUtils.isEmpty(sLinkUrl)) {
            Intent intent = new Intent(activity, WebViewActivity.class);

            if (!TextUtils.isEmpty(sEventType) && "normal".equals(sEventType)) {

                intent.putExtra("webview_url", sLinkUrl);
                intent.putExtra("title", sPushTitle);
                activity.startActivity(intent);

            } else if (!TextUtils.isEmpty(sEventType) && "qna".equals(sEventType)) {

                intent.putExtra("webview_url", sLinkUrl);
                intent.putExtra("title", sPushTitle);
                activity.startActivity(intent);

            } else if (!TextUtils.isEmpty(sEventType) && "noclass".equals(sEventType)) {
                setNoClassData();
            } else {

                intent.putExtra("webview_url", sLinkUrl);
                intent.putExtra("type", "push");
                intent.putExtra("title", sPushTitle);
                intent.putExtra("color", "purple");
                activity.startActivity(intent);

            }
        } else {

            // Checked only when push or link_url is empty. An empty or unmatched event_type does
            // nothing, leaving the current screen as it is.
            if (!TextUtils.isEmpty(sEventType) && "noclass".equals(sEventType)) {

                setNoClassData();

            } else if (!TextUtils.isEmpty(sEventType) && "normal".equals(sEventType)) {

                setNoticeData("all");

            } else if (!TextUtils.isEmpty(sEventType) && "news".equals(sEventType)) {
                setNewsData();
            } else if (!TextUtils.isEmpty(sEventType) && "event".equals(sEventType)) {
                setEventData();
            } else if (!TextUtils.isEmpty(sEventType) && "chat".equals(sEventType.toLowerCase())) {

                Intent intent = new Intent();
                intent.setClass(activity, ChattingDataListActivity.class);
                // rid stays "" when the push carried no room id.
                intent.putExtra("room_id", rid);
                activity.startActivity(intent);


            }

        }
    }

    /**
     * Called at the start of every loader, before its request, so selectListType already names the
     * new list while data loads. Item taps, the write buttons and onResume all read it.
     */
    private void setBottomButtonLayout(String type) {

        //현재 사용자가 학생인지 적용하기 위한 메소드.
        if (app.pref.getValue("memberSiteCode", "").startsWith("S")) {
            //학생들에 대한 학생메뉴 아이콘을 나타냄.
            ivWrite.setImageResource(R.drawable.icon_student_menu);
        } else {
            //학생이 아닌 사람들에 대한 펜 아이콘을 나타냄.
            ivWrite.setImageResource(R.drawable.icon_pen_w);
        }
        // Any open popup closes whenever the list type changes.
        if (llWritePopup.getVisibility() == View.VISIBLE) {
            llWritePopup.setVisibility(View.GONE);
        }


        //type이 notice이면 공지사항 리스트 타입으로 설정.
        if ("notice".equals(type)) {

            // Notice hides the write button, and none of the site-code checks that follow changes
            // that.
            selectListType = "Notice";
            llWrite.setVisibility(View.GONE);

            if (app.pref.getValue("memberSiteCode", "").startsWith("C") ||
                    app.pref.getValue("memberSiteCode", "").startsWith("T")) {
            } else if (app.pref.getValue("memberSiteCode", "").startsWith("A")) {

                if (app.pref.getValue("memberSiteCode", "").equals("A003") ||
                        app.pref.getValue("memberSiteCode", "").equals("A002")) {
                } else if (app.pref.getValue("memberSiteCode", "").equals("A001")) {
                }
            } else if (app.pref.getValue("memberSiteCode", "").startsWith("S")) {
            }

            // type이 qna이면 질문과 답변 리스트 타입으로 설정.
        } else if ("qna".equals(type)) {

            //selectListType을 Qna로 설정.
            selectListType = "Qna";

            // QnA is the only type that also sets the button label.
            llWrite.setVisibility(View.VISIBLE);

            //글쓰기 버튼에 띄울 글자를 String.xml에서 불러옴.
            tvWrite.setText(context.getResources().getString(R.string.qna_write));

            //type이 "noclass"이면 NoClass 리스트 타입으로 설정.
        } else if ("noclass".equals(type)) {

            //선택 리스트 타입을 "NoClass"로 변경
            selectListType = "NoClass";
            //글쓰기 버튼 비활성화.
            llWrite.setVisibility(View.GONE);

            //type이 "event" 면 이벤트 활성화~
        } else if ("event".equals(type)) {

            // Event and news leave llWrite's visibility as the previous list set it.
            selectListType = "Event";

            //type이 "news" 면 뉴스 리스트 타입으로 설정.
        } else if ("news".equals(type)) {

            selectListType = "News";

            //type이 "teacher_qna"면 담당교사 문의 타입으로 설정.
        } else if ("teacher_qna".equals(type)) {
            // Forces the pen icon and shows the button, but the final "S" check below can still
            // hide it.
            selectListType = "Teacher_Qna";

            //글쓰기 버튼에 대한 이미지 변경.
            llWrite.setVisibility(View.VISIBLE);
            ivWrite.setImageResource(R.drawable.icon_pen_w);

            //그 외의 타입으로는 모두 글쓰기버튼 감춤.
        } else {
            // Any unmatched type leaves selectListType as it was but hides the button.
            llWrite.setVisibility(View.GONE);
        }

        //학생 코드일 경우 글쓰기 버튼 감춤.
        if (app.pref.getValue("memberSiteCode", "").startsWith("S")) {
            // Runs last, so a site code starting with "S" hides the write button for every type,
            // including qna.
            llWrite.setVisibility(View.GONE);
        }
    }

    /**
     * Required by the implemented callback interfaces; its body is empty.
     */
    @Override
    public void refreshFavoriteListView() {

    }

    /**
     * Lets an adapter ask for the NoClass list to be fetched again; it reruns the full load,
     * including the title and button setup.
     */
    @Override
    public void refreshNoclassListView() {
        setNoClassData();
    }

    /**
     * Each tap is read from the row's ViewHolder tag, so the cast must match the adapter now on
     * lvNotice. setBottomButtonLayout keeps selectListType in step with it.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            Log.e("m-Log", "onItemClick : " + selectListType);

            //NOTICE, EVENT, NEWS 리스트에서 게시글 클릭한 경우
            if ("Notice".equals(selectListType) || "Event".equals(selectListType) || "News".equals(selectListType)) {

                //뷰홀더에서 정보 가져오고,
                MainNoticeListAdapter.ViewHolder viewHolder = (MainNoticeListAdapter.ViewHolder) view.getTag();

                //로그 정보, 인텐트로 웹뷰로 넘길 정보를 세팅합니다.
                Log.e("m-Log", "selectListType : " + selectListType
                        + " viewHolder.title : " + viewHolder.tvTitle.getText().toString()
                        + " -- " + viewHolder.idx
                        + " -- " + viewHolder.type
                        + " -- " + viewHolder.notice
                );
                // Notice, event and news rows pass idx, type and notice, plus selectListType, to
                // WebViewActivity.
                Intent intent = new Intent();
                intent.setClass(activity, WebViewActivity.class);
                intent.putExtra("title", viewHolder.tvTitle.getText().toString());
                intent.putExtra("idx", viewHolder.idx);
                intent.putExtra("type", viewHolder.type);
                intent.putExtra("notice", viewHolder.notice);
                intent.putExtra("selectListType", selectListType);
                startActivity(intent);


                // QnA에서 클릭한 경우
            } else if ("Qna".equals(selectListType)) {

                // 클릭한 항목의 뷰홀더에서 정보를 가져오고,
                MainQnaListAdapter.ViewHolder viewHolder = (MainQnaListAdapter.ViewHolder) view.getTag();

                // 웹뷰 화면으로 넘겨줌.
                Log.e("m-Log", "selectListType : " + selectListType + " viewHolder.title : " + viewHolder.tvTitle.getText().toString() + " idx : " + viewHolder.seqno);
                Intent intent = new Intent();
                intent.setClass(activity, WebViewActivity.class);
                intent.putExtra("title", viewHolder.tvTitle.getText().toString());
                // QnA rows send seqno under the "idx" key, with no type or notice extras.
                intent.putExtra("idx", viewHolder.seqno);
                intent.putExtra("selectListType", selectListType);
                startActivity(intent);

                // NoClass 리스트는 클릭시 동작 없음
            } else if ("NoClass".equals(selectListType)) {
            }

        }
    };


    /*웹뷰 레이아웃을 보여주고 url을 로드함.*/
    public void startWebView(String url) {

        // Switches the main area to the embedded WebView before loading; the list stays hidden
        // until a loader calls layoutVisible again.
        layoutVisible("webview");

        Log.e("[m-Log " + TAG + "]", "startwebview url : " + url);

        // JavaScript alert() calls become a dialog that cannot be cancelled. result.confirm() on
        // OK releases the page, which waits until the user taps it.
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(activity)
                        .setTitle("알림")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show();

                // Returning true tells the WebView the alert is handled here, so it shows no
                // dialog of its own.
                return true;
            };
        });

        // A new page client is attached before each load, built with this activity and the
        // application context.
        webview.setWebViewClient(new CustomWebViewClient(activity, context));

        webview.loadUrl(url);
    }

    /**
     * Exactly one of the list, the empty view and the web view is visible after each call. "board"
     * and "webview" are the only special values, so "null" or any other string shows the empty
     * view.
     */
    private void layoutVisible(String target) {

        /*"target"의 이름을 이용해서 board이면 lvNotice의 리스트뷰를 보여주고, webview이면 웹뷰를 보여주고.
        그 외에는 빈 화면을 보여줍니다.
        */
        if ("board".equals(target)) {

            lvNotice.setVisibility(View.VISIBLE);
            llEmpty.setVisibility(View.GONE);
            llWebView.setVisibility(View.GONE);

        } else if ("webview".equals(target)) {

            lvNotice.setVisibility(View.GONE);
            llEmpty.setVisibility(View.GONE);
            llWebView.setVisibility(View.VISIBLE);

        } else {
            lvNotice.setVisibility(View.GONE);
            llEmpty.setVisibility(View.VISIBLE);
            llWebView.setVisibility(View.GONE);

        }

    }//layoutVisible

    /**
     * Opens the teacher inquiry page in WebViewActivity with memberId as the uid query parameter.
     * This method and openGiftShop read memberId through the one-argument getValue, while
     * openMyPoint passes a "" default.
     */
    private void openTeacherQna() {

        Intent intent = new Intent();
        intent.setClass(activity, WebViewActivity.class);
        intent.putExtra("webview_url", "http://src.learnapp.example/app/view/teacherQnaList.php?uid=" + app.pref.getValue("memberId"));
        intent.putExtra("title", getString(R.string.slide_menu_9));
        activity.startActivity(intent);

    } //openTeacherQna



    /*학습내역 페이지 열기*/
    private void openLearnHistory() {

        // Learning-history page, addressed by the stored memberId as uid.
        Intent intent = new Intent();
        intent.setClass(activity, WebViewActivity.class);
        intent.putExtra("webview_url", "http://src.learnapp.example/app/view/ct_study_history.php?uid=" + app.pref.getValue("memberId"));
        intent.putExtra("title", getString(R.string.slide_menu_7));
        activity.startActivity(intent);

    }//openLearnHistory

    /*포인트 페이지 열기*/
    private void openMyPoint() {

        // Points page; unlike the other pages its title is a fixed string, not a resource.
        Intent intent = new Intent();
        intent.setClass(activity, WebViewActivity.class);
        intent.putExtra("webview_url", "http://src.learnapp.example/app/view/ct_point_main.php?uid=" + app.pref.getValue("memberId",""));
        intent.putExtra("title", "내 포인트");
        activity.startActivity(intent);

    }//openMyPoint


    /*기프트샵 가져와*/
    private void openGiftShop() {
        // Gift shop page, opened in WebViewActivity with the slide menu title and memberId as uid.
        Intent intent = new Intent();
        intent.setClass(activity, WebViewActivity.class);
        intent.putExtra("webview_url", "http://src.learnapp.example/app/view/giftshop.php?uid=" + app.pref.getValue("memberId"));
        intent.putExtra("title", getString(R.string.slide_menu_8));
        activity.startActivity(intent);

    }//openGiftShop


}//Main
