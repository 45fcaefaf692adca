/*
 * Holds the endpoint addresses the app calls as static strings, most built by joining one host
 * with path segments, so they all move together when the host changes. The socket address alone is
 * read at class load from a JVM system property with a built-in default, and the chat image path
 * is derived from it.
 */
package net.quavator.chamathnotice.model;

public class ChaMathNoticeUrl {
    public static final String HOST_URL = "http://src.academy-notice.example";
    /**
     * Read once, when the class is initialised; setting the property later changes neither this
     * value nor CHAT_IMAGE_URL.
     */
    public static final String SOCKET_URL = System.getProperty("chamathnotice.socket.url", "http://192.168.0.41:3112");
    /**
     * Depends on SOCKET_URL, which is not a compile-time constant, so this declaration must stay
     * below it.
     */
    public static final String CHAT_IMAGE_URL = SOCKET_URL + "/data/";
    /**
     * Unlike the other members these two are not final, so any code can reassign them at run time.
     */
    public static String PROJECT_ID = "ChamathNotice";
    public static String app_id = "chamathnotice";
    public static final String SERVER_URL = HOST_URL + "/app/api";
    public static final String APP_URL = HOST_URL + "/app";
    public static final String VIEW_URL = APP_URL + "/view";
    public static final String API_URL = HOST_URL + "/api";
    public static final String LOGIN_URL = SERVER_URL + "/login.php";
    /**
     * Ends with an open APP_UUID parameter, so callers append the identifier directly, giving
     * HOST_URL + "/app/api?SSO=true&APP_UUID=" + id.
     */
    public static final String BROWSER_URL = SERVER_URL + "?SSO=true&APP_UUID=";

    public static final String NOTICE_DATA = SERVER_URL + "/board.php";
    /**
     * Built on API_URL (host + "/api"), not SERVER_URL (host + "/app/api") like the neighbouring
     * data endpoints.
     */
    public static final String QNA_DATA = API_URL + "/getQnA.php";
    public static final String NOCLASS_DATA = SERVER_URL + "/student.php";
    public static final String LOGOUT_URL = SERVER_URL + "/logout.php";
    public static final String MESSAGE_URL = SERVER_URL + "/message.php";
    /**
     * Absolute address, not derived from HOST_URL, so changing the host leaves this and the other
     * literal addresses here unchanged.
     */
    public static final String POLICY_URL = "http://www.academy-notice.example/app/view/privacy.php";
    public static final String JOIN_URL = "http://www.edu-portal.example/App/Member/MemberJoinStep00.aspx";
    public static final String ROOM_URL = SERVER_URL + "/room.php";
    public static final String BARCODE = SERVER_URL + "/barcode.php";
    public static final String PUSH_DEVICE_REGIST = SERVER_URL + "/device.php";
    public static final String FIND_URL = "http://www.edu-portal.example/Mobile/Common/Login.aspx";
    public static final String NOCLASS_VIEW = VIEW_URL + "/noclassView.php";
    public static final String QNA_VIEW = VIEW_URL + "/qnaView.php";
    public static final String ARTICLE_VIEW = VIEW_URL + "/articleView.php";
    public static final String WRITE_NOTICE = VIEW_URL + "/write.php";
    public static final String FILE_UPLOAD = VIEW_URL + "/upload.php";
    public static final String LEARN_INFO_URL = SERVER_URL + "/study.php";
    public static final String TEACHER_QNA_LIST = VIEW_URL + "/teacherQnaList.php";
    public static final String MYPAGE_URL = VIEW_URL + "/mypage.php";
    public static final String FILE_UPLOAD_PROFILE = "http://src.problem-bank.example/app/mathbank/upload_profile.php";
    public static final String LEARN_HISTORY = VIEW_URL + "/ct_study_history.php";

    public static final String MY_POINT_URL = VIEW_URL + "/ct_point_main.php";
    public static final String GIFT_SHOP = VIEW_URL + "/giftshop.php";
    public static final String APP_VERSION_CHECK = "http://edu-portal.example/service/app/version.php";

}
