/*
 * Robolectric tests drive MainActivity as different members after logging in through the shared
 * base class, then read what its notice list and slide menu show. Helpers build row views straight
 * from the adapter, click slide-menu positions and drain the main looper, and pick started intents
 * out of the activity's shadow queue. Most tests follow one path: log in, choose a menu item, wait
 * until the list matches, then tap a row and check the WebViewActivity it opens. Other tests
 * change the stub server's state to cover the Q&A write round trip, the absence confirm and reject
 * dialogs, and the update check.
 */
package net.quavator.chamathnotice.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import net.quavator.chamathnotice.AppTestBase;
import net.quavator.chamathnotice.R;
import net.quavator.chamathnotice.model.ChaMathNoticeUrl;
import net.quavator.chamathnotice.util.AutoUpdateUtil;
import net.quavator.chamathnotice.util.HttpClient;
import net.quavator.chamathnotice.webview.WebViewActivity;
import net.quavator.chamathnotice.write.WriteActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivityTest extends AppTestBase {

    /** mainAfterLogin, then the pause/resume Android runs when LoginActivity finishes (onResume rebuilds the slide menu). */
    private MainActivity loggedIn(String id) {
        MainActivity main = mainAfterLogin(id);
        // Pausing and resuming by hand replays the lifecycle that returning from login runs.
        // Idling the main looper afterwards lets work posted during onResume finish before the
        // caller reads any views.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.lvNotice);
    }

    private static View row(Activity a, int i) {
        ListView lv = list(a);
        // Asks the adapter for a fresh view of row i rather than reading a laid-out child of the
        // ListView, so rows that are not on screen can still be read; passing null as the convert
        // view means no view is recycled.
        return lv.getAdapter().getView(i, null, lv);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Column {@code id} of every row shown in lvNotice. */
    private static List<String> rows(Activity a, int id) {
        List<String> out = new ArrayList<>();
        // A hidden list or one with no adapter counts as having no rows, so stale adapter data is
        // not read while the empty view is showing.
        if (list(a).getVisibility() != View.VISIBLE || list(a).getAdapter() == null) return out;
        for (int i = 0; i < list(a).getAdapter().getCount(); i++) {
            View column = row(a, i).findViewById(id);
            // Rows without that column are skipped rather than failing the cast, so a mixed layout
            // yields only the rows that have it.
            if (column != null) out.add(((TextView) column).getText().toString());
        }
        return out;
    }

    private static void waitRows(Activity a, String what, String... expected) {
        // Polls until the title column equals the expected titles; List.equals compares element by
        // element, so both the order and the count must match.
        waitFor(what, () -> Arrays.asList(expected).equals(rows(a, R.id.tvTitle)));
    }

    private static void slide(MainActivity main, int position) {
        ListView lv = (ListView) main.findViewById(R.id.lvSlideMenu);
        // The position doubles as the item id, and a freshly built row view is passed as the
        // clicked view, which is enough to reach the list's click listener.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(Activity a, int i) {
        list(a).performItemClick(row(a, i), i, i);
    }

    /** The next started activity of that class (skips e.g. the daily AttendanceActivity). */
    static Intent started(Activity a, Class<?> type) {
        // Consumes intents from the started-activity queue one at a time and drops any that do not
        // match, so a second call returns the next match rather than the same one.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
            if (type.getName().equals(i.getComponent().getClassName())) return i;
        // fail throws an AssertionError, so the null return below is never reached.
        fail("no " + type.getSimpleName() + " started");
        return null;
    }

    private static String loadedUrl(Activity a) {
        // Robolectric's WebView shadow records the last URL handed to loadUrl, so the test can
        // read which page was requested without any network access.
        return shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void notices_allThenByTarget_tapOpensArticle() {
        MainActivity main = loggedIn("director");
        // The director sees the notices for every target: four rows, in the order the list shows
        // them.
        waitRows(main, "all notices", "[학생] 휴원 안내", "[학생] 중간고사 대비 특강", "[학부모] 상담 주간 안내", "[선생님] 5월 교직원 회의 안내");
        assertEquals("2024-05-05 08:00:00", text(row(main, 0), R.id.tvDate));
        assertEquals("어린이날은 휴원합니다.", text(row(main, 0), R.id.tvContent));

        // Slide positions 1 to 3 each filter the list by one target, so each wait expects only
        // that target's rows.
        slide(main, 1);
        waitRows(main, "target a", "[선생님] 5월 교직원 회의 안내");
        slide(main, 2);
        waitRows(main, "target b", "[학부모] 상담 주간 안내");
        slide(main, 3);
        waitRows(main, "target c", "[학생] 휴원 안내", "[학생] 중간고사 대비 특강");

        // In the target c list, row 1 is notice 103, which is why the expected URL below carries
        // idx=103 with type all.
        tap(main, 1);
        WebViewActivity web = start(WebViewActivity.class, started(main, WebViewActivity.class));
        assertEquals("[학생] 중간고사 대비 특강", text(web, R.id.toolbar_title));
        assertEquals(ChaMathNoticeUrl.ARTICLE_VIEW + "?idx=103&type=all&notice=notice", loadedUrl(web));
    }

    @Test
    public void studentGetsOnlyTargetC() {
        MainActivity main = loggedIn("student1");
        waitRows(main, "student notices", "[학생] 휴원 안내", "[학생] 중간고사 대비 특강");
        // Pictures load asynchronously, so this wait needs both rows laid out as real children and
        // the second row's image already set. getChildAt reads laid-out views, unlike row(), which
        // builds new ones.
        waitFor("notice 103 picture", () -> list(main).getChildCount() == 2
                && ((ImageView) list(main).getChildAt(1).findViewById(R.id.ivImage)).getDrawable() != null);
        // The first notice has no picture, so its image view is hidden entirely rather than left
        // empty.
        assertEquals(View.GONE, list(main).getChildAt(0).findViewById(R.id.ivImage).getVisibility());
    }

    @Test
    public void noNoticesShowsEmpty() {
        MainActivity main = loggedIn("other1");
        // other1 sees only the single student notice that belongs to its academy.
        waitRows(main, "LIC200 notices", "[한빛] 학생 공지");
        // The first filter has no rows for this member, so the list is hidden and the empty layout
        // is shown in its place.
        slide(main, 1);
        waitFor("empty view", () -> main.findViewById(R.id.llEmpty).getVisibility() == View.VISIBLE
                && list(main).getVisibility() == View.GONE);
    }

    @Test
    public void newsAndEvents_tapOpensArticle() {
        MainActivity main = loggedIn("student1");
        // For a student, positions 4 and 5 are news and events, and the type and notice parameters
        // of the article URL follow the section.
        slide(main, 4);
        waitRows(main, "news", "새 교재 출간", "수학 경시대회 수상 소식");
        tap(main, 0);
        WebViewActivity web = start(WebViewActivity.class, started(main, WebViewActivity.class));
        assertEquals(ChaMathNoticeUrl.ARTICLE_VIEW + "?idx=202&type=news&notice=news", loadedUrl(web));

        slide(main, 5);
        waitRows(main, "events", "친구 추천 이벤트", "출석 이벤트");
        // Row 1 of the events list is article 301, so its URL carries type and notice both set to
        // event.
        tap(main, 1);
        web = start(WebViewActivity.class, started(main, WebViewActivity.class));
        assertEquals(ChaMathNoticeUrl.ARTICLE_VIEW + "?idx=301&type=event&notice=event", loadedUrl(web));
    }

    @Test
    public void qna_listTapAndWrite() throws Exception {
        MainActivity main = loggedIn("director");
        // Position 7 is the Q&A list for the director; its rows also show the writer's name and
        // academy.
        slide(main, 7);
        waitRows(main, "qna", "보강 일정 문의", "숙제 질문 있습니다", "RE: 숙제 질문 있습니다");
        View first = row(main, 0);
        assertEquals("정학생", text(first, R.id.tvName));
        assertEquals("차수학학원", text(first, R.id.tvAcaName));
        assertEquals("2024-05-05 19:00:00", text(first, R.id.tvDate));

        tap(main, 0);
        WebViewActivity web = start(WebViewActivity.class, started(main, WebViewActivity.class));
        assertEquals(ChaMathNoticeUrl.QNA_VIEW + "?seqno=13", loadedUrl(web));

        // The write button starts WriteActivity with a type and title; a cancelled result must not
        // change the list.
        click(main, R.id.llWrite);
        Intent write = started(main, WriteActivity.class);
        assertEquals("qna_write", write.getStringExtra("type"));
        assertEquals("문의하기", write.getStringExtra("title"));
        shadowOf(main).receiveResult(write, Activity.RESULT_CANCELED, null);   // the write screen ended without an answer

        // after a send: the real type comes back, then Main resumes; both reload the list
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        shadowOf(main).receiveResult(write, Activity.RESULT_OK, new Intent().putExtra("type", "qna_write"));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        HttpClient.getClient().getThreadPool().submit(() -> { }).get();   // one request at a time: both answers are in
        shadowOf(Looper.getMainLooper()).idle();
        // Three rows after both reloads shows the list is replaced each time, not appended to; two
        // appended reloads would leave six rows.
        assertEquals(Arrays.asList("보강 일정 문의", "숙제 질문 있습니다", "RE: 숙제 질문 있습니다"), rows(main, R.id.tvTitle));
    }

    private String serverState(String id) throws Exception {
        // Reads the absence rows the stub has recorded and returns the isConfirmed flag of the row
        // with that id, or null when no row has it.
        JSONArray rows = new JSONObject(stub("GET", "/_stub/state", "")).getJSONArray("noclass");
        for (int i = 0; i < rows.length(); i++)
            if (id.equals(rows.getJSONObject(i).getString("id"))) return rows.getJSONObject(i).getString("isConfirmed");
        return null;
    }

    private Dialog popup(MainActivity main, int button) {
        // Clicks a button inside the first row and returns the most recent dialog, which must be
        // showing.
        row(main, 0).findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void noclass_rejectNoKeepsIt_confirmYesChangesIt() throws Exception {
        MainActivity main = loggedIn("director");
        slide(main, 8);
        // Absence rows are matched on their state column, not on titles, and must appear in this
        // order.
        waitFor("noclass rows", () -> Arrays.asList("대기중", "휴회처리", "거부").equals(rows(main, R.id.tvState)));
        assertEquals("최학생", text(row(main, 0), R.id.tvName));

        Dialog reject = popup(main, R.id.llReject);
        assertEquals("거부처리 하시겠습니까?", ((TextView) reject.findViewById(R.id.tvSubTitle)).getText().toString());
        // Answering no must leave row 501 unconfirmed on the server.
        reject.findViewById(R.id.llNo).performClick();
        assertEquals("N", serverState("501"));

        Dialog confirm = popup(main, R.id.llConfirm);
        assertEquals("휴회처리 하시겠습니까?", ((TextView) confirm.findViewById(R.id.tvSubTitle)).getText().toString());
        // Answering yes sets row 501 to Y on the server and reloads the list, so the first row's
        // state changes.
        confirm.findViewById(R.id.llYes).performClick();
        waitFor("reloaded list", () -> Arrays.asList("휴회처리", "휴회처리", "거부").equals(rows(main, R.id.tvState)));
        assertEquals("Y", serverState("501"));
    }

    private static List<String> slideLabels(MainActivity main) {
        ListView lv = (ListView) main.findViewById(R.id.lvSlideMenu);
        List<String> out = new ArrayList<>();
        // Reads each slide-menu label through fresh adapter views, so the menu can be checked
        // without being opened.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) out.add(text(lv.getAdapter().getView(i, null, lv), R.id.tvTitle));
        return out;
    }

    /** Each web page item opens WebViewActivity with its page's URL and the item's own label as title. */
    private static void assertWebPages(MainActivity main, String id, int... positions) {
        // pages[k] pairs with positions[k], so callers must list the menu positions in the order
        // of these four pages.
        String[] pages = {"ct_point_main.php", "ct_study_history.php", "teacherQnaList.php", "giftshop.php"};
        for (int k = 0; k < positions.length; k++) {
            slide(main, positions[k]);
            Intent intent = started(main, WebViewActivity.class);
            assertEquals(slideLabels(main).get(positions[k]), intent.getStringExtra("title"));
            // Each page URL carries the member id as uid, so the same page serves whichever member
            // is logged in.
            assertEquals("http://src.learnapp.example/app/view/" + pages[k] + "?uid=" + id, intent.getStringExtra("webview_url"));
        }
    }

    @Test
    public void slideMenu_student() {
        MainActivity main = loggedIn("student1");
        // The student menu has nine items, and its four web pages sit at positions 1, 2, 3 and 6.
        assertEquals(Arrays.asList("전체 공지", "내 포인트", "학습 이력", "담당교사 문의", "뉴스", "이벤트", "기프트샵",
                "문의 내역", "결석 신청"), slideLabels(main));
        assertEquals("최학생님 반갑습니다.", text(main, R.id.tvSlideName));
        assertEquals("학생", text(main, R.id.tvMemberSiteCode));
        assertWebPages(main, "student1", 1, 2, 3, 6);
    }

    @Test
    public void slideMenu_staff() {
        MainActivity main = loggedIn("teacher1");
        // The staff menu has twelve items, adding per-target notice filters, and its web pages
        // move to positions 4, 5, 6 and 11.
        assertEquals(Arrays.asList("전체 공지", "원장 공지", "선생님 공지", "학생 공지", "내 포인트", "학습 이력", "담당교사 문의",
                "문의 내역", "결석 신청", "뉴스", "이벤트", "기프트샵"), slideLabels(main));
        assertEquals("이선생님 반갑습니다.", text(main, R.id.tvSlideName));
        assertEquals("선생님", text(main, R.id.tvMemberSiteCode));
        assertWebPages(main, "teacher1", 4, 5, 6, 11);
    }

    @Test
    public void updateCheck_newerVersionShowsDialog() throws Exception {
        // The version is set on the stub before MainActivity starts, because the test expects the
        // check to run at start.
        stub("POST", "/_stub/set", "version=1.2.0");
        start(MainActivity.class, new Intent());
        waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        TextView message = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_message_text);
        assertTrue(message.getText().toString().startsWith("새로운 버전 1.2.0 이 있습니다."));
    }

    @Test
    public void updateCheck_sameOrOlderVersionShowsNone() throws Exception {
        for (String version : new String[]{"1.1.7", "1.0.9"}) {
            stub("POST", "/_stub/set", "version=" + version);
            start(MainActivity.class, new Intent());
            // No event marks a reply that shows nothing, so the test waits 1.5 s of wall time
            // before checking that no alert dialog appeared.
            long until = System.currentTimeMillis() + 1500;
            waitFor("version reply", () -> System.currentTimeMillis() > until);
            // The version is used as the assertion message, so a failure names the value that
            // brought up a dialog.
            assertNull(version, ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    @Test
    public void updateCheck_storePageGivesUpOnASilentServer() throws Exception {
        // A ServerSocket on port 0 takes a free port and accepts connections but never replies.
        // getUrl2HtmlCode must give up within the 30 s join for the thread to have ended.
        try (ServerSocket silent = new ServerSocket(0)) {
            Thread check = new Thread(() -> AutoUpdateUtil.getUrl2HtmlCode("http://127.0.0.1:" + silent.getLocalPort() + "/"));
            check.start();
            check.join(30000);
            assertFalse(check.isAlive());
        }
    }
}
