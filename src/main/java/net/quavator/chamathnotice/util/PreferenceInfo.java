/*
 * Declares only string constants and no behavior: a preference file name plus key names, grouped
 * by the banner comments into login, note, product, payment, data and push sections. Every value
 * is distinct, so no two constants name the same entry.
 */
package net.quavator.chamathnotice.util;

/**
 * All fields are compile-time constants, so Java copies their values into each class that uses
 * them; changing a value means recompiling those classes, not just this one.
 */
public class PreferenceInfo {
    public final static String PREF_NAME = "net.quavator.chamathnotice.pref";
    public final static String TUTORIAL = "tutorial";

    /**
     * 사용중인 PIN
     */
    public final static String PIN = "unique_number";

    /**
     * 사용 디바이스 정보
     */
    public final static String DEVICE_ID = "deviceId";

    /**
     * 푸시 등록 토큰값 저장.
     */
    public final static String REGISTRATION_ID = "regId";


    /**
     * TUTORIAL 설명화면 표시 유무.
     */
    public final static String TUTO_EXPLAIN = "tuto_explain";
    /**
     * Each tutorial screen flag has its own key, separate from TUTO_EXPLAIN and from the general
     * TUTORIAL key.
     */
    public final static String TUTO_NOTE = "tuto_note";
    public final static String TUTO_PICTURE = "tuto_picture";
    public final static String TUTO_QNA = "tuto_qna";

    /**
     * 데이터 마이그레이션 관련.
     */
    public final static String MIGRATION_107 = "migration_107";
    public final static String MIGRATION_111 = "migration_111";
    /**
     * The migration keys differ only in their numeric suffix, so a new one must use an unused
     * suffix to stay distinct.
     */
    public final static String MIGRATION_114 = "migration_114";

    /**
     * 앱 첫 화면 표시 유무.
     */
    public final static String FIRST_APP_START = "first_app_start";

    /**
     * 버전 정보.
     */
    public final static String APP_VERSION = "app_version";

    /**
     * 디바이스 타입.
     */
    public final static String DEVICE_TYPE = "device_type";
    /**
     * STUDY_MODE_START, STUDY_MODE, STUDY_MODE_LEVEL and STUDY_MODE_ISALARM are four separate keys
     * that share one prefix.
     */
    public final static String STUDY_MODE_START = "study_mode_start";

    /**
     * 학습모드 변경 id
     */
    public final static String STUDY_MODE = "study_mode";

    public static final String RANK_HTML = "rank_html";

    // 직영센터 런처 유무
    public static final String LAUNCHER_FLAG = "launcher_flag";

    // 직영센터 런처 용
    public final static String LAUNCHER_ID = "launcher_id";
    /**
     * These values all start with launcher_, the same prefix as LAUNCHER_FLAG and LAUNCHER_ID
     * above, and each one is still distinct.
     */
    public final static String LAUNCHER_GANGNAM = "launcher_gangnam";
    public final static String LAUNCHER_TYPE = "launcher_type";
    public final static String LAUNCHER_YMDR = "launcher_ymdr";
    public final static String LAUNCHER_KEY = "launcher_key";
    public final static String LAUNCHER_NAME = "launcher_name";
    public final static String LAUNCHER_SERVICE = "launcher_service";

    /************************* 로그인 데이터 *************************/

    /**
     * 회원 로그인 정보.
     */
    public final static String MEMBER_NO = "memberNumber";
    /**
     * The member keys use camelCase values while most other keys use snake_case; the key is this
     * exact string, so match its case.
     */
    public final static String MEMBER_ID = "memberId";
    public final static String MEMBER_PW = "memberPw";
    public final static String MEMBER_NAME = "memberName";
    /**
     * The value is memberPhone, which is shorter than the constant name, so anyone searching for
     * stored data must use the value.
     */
    public final static String MEMBER_PHONE_NUMBER = "memberPhone";

    /**
     * 회원 정보
     */
    public final static String MEMBER_UUID = "memberUuid";
    public final static String MEMBER_GUID = "memberGuid";
    public final static String MEMBER_PROFILE = "memberProfile";
    public final static String MEMBER_EMAIL = "memberEmail";
    public static final String MEMBER_SITE_CODE = "memberSiteCode";

    /**
     * 회원 Key 정보.
     */
    public final static String MEMBER_KEY = "memberKey";

    /**
     * 푸시메시지 정보
     */
    public final static String PUSH_ID = "pushId";

    /**
     * 개발자 여부 정보
     */
    public final static String DEVELOPER_YN = "developer_yn";

    /**
     * 프로필 사진 등록.
     */
    public final static String PROFILE_IMAGE_UPLOAD = "profile_image_upload";
    public final static String PROFILE_IMAGE_UPLOAD_CROP = "profile_image_upload_crop";
    public final static String PROFILE_BG_IMAGE_UPLOAD = "profile_bg_image_upload";


    /**
     * 설치 등록 구문 추적 관련
     */
    public final static String INSTALL_REFERRER = "install_referrer";
    public final static String INSTALL_REFERRER_FLAG = "install_referrer_flag";
    /**
     * INSTALL_REFERRER1 and INSTALL_REFERRER_FLAG are keys distinct from INSTALL_REFERRER, despite
     * the shared prefix.
     */
    public final static String INSTALL_REFERRER1 = "install_referrer1";

    /**
     * 학습모드 레벨.
     */
    public final static String STUDY_MODE_LEVEL = "study_mode_level";
    public final static String ACTIVATE_QUAVATOR_MEMBER = "activate_quavator_member";

    /************************* 노트 데이터 *************************/
    /**
     * 오답노트 폴더  ID 정보
     */
    public final static String MYNOTE_FOLDER_ID = "mynote_folder_id";

    /************************* 상품 데이터 *************************/

    public final static String BOOK_ID = "book_id";
    public final static String ORDER_ID = "order_id";
    public final static String PRODUCT_ID = "product_id";
    /**
     * FOLDER_ID holds folder_id, a different key from mynote_folder_id and
     * national_folder_group_id.
     */
    public final static String FOLDER_ID = "folder_id";

    /************************* 결재 데이터 *************************/

    public final static String PAYMENT_IN = "payment_in";
    public final static String SERVICE_DUE_DATE = "service_due_date";

    /**
     * CF연동 추가 Key 데이터 ( ds_license )
     */
    public final static String DS_LICENSE = "dsLicense";


    /********* 데이터 관련 ****************/

    /**
     * 서버에서 온 데이터 버전 비교하기 위한 값
     */
    public final static String DB_DATA_VERSION = "DbDataVersion";

    /**
     * 결재 생성일자
     */
    public final static String PaymentDate = "free_start_date";

    /**
     * 로그인 일자
     */
    public final static String LoginDate = "LoginDate";

    /**
     * 데이터 동기화 시간.
     */
    public final static String SYNC_DATE = "sync_date";
    /**
     * SYNC_ALWAYS_YES is its own key, not a variant of SYNC_DATE.
     */
    public final static String SYNC_ALWAYS_YES = "sync_always_yes";

    /**
     * SD카드 데이터 저장 KEY
     */
    public final static String isSdCardSave = "isCardSave";

    /****************************** 푸시수신 ****************************************/

    /**
     * 국가공무원 신규글 알림 받기 유무.
     */
    public final static String NATIONAL_NEW_ALARM_VIEW = "national_new_alarm_view";

    /**
     * 국가공무원 새글 가져올때 받아온 FOLDERGROUP ID 관리
     */
    public final static String NATIONAL_FOLDER_GROUP_ID = "national_folder_group_id";

    /**
     * 푸시수신 사용유무
     */
    public final static String PUSH_RECEIVE = "pushReceive";

    public final static String isNrepeatPushReceive = "isNrepeatPushReceive";

    public final static String isChoiceBox = "isChoiceBox";

    /**
     * Holds isPushReceive, a different key from PUSH_RECEIVE, whose value is pushReceive; the two
     * differ only by the is prefix.
     */
    public final static String isPushReceive = "isPushReceive";

    public static final String NREPEAT_ISALARM = "nrepeat_isalarm";

    public static final String STUDY_MODE_ISALARM = "study_mode_isalarm";

    public static final String EVENT_POPUP = "event_popup";

    public static final String EXPLAIN_NOT_VIEW = "explain_not_view";

    /**
     * The value is spelled moview_popup_not_view and differs from the constant name; the key is
     * this exact string.
     */
    public static final String MOVIE_POPUP_NOT_VIEW = "moview_popup_not_view";
}
