/*
 * Robolectric tests log in as a student before each test and press the barcode button, which
 * starts ZxingACtivity for a result with zxing's SCAN action. result hands MainActivity a scanner
 * answer in zxing's format, and each test checks what follows: a lecture QR code opens
 * PlayerActivity, an unknown code, a down server and a cancelled scan each show a toast, and a
 * retail barcode is sent to the stub, after which the scanner opens again.
 */
package net.quavator.chamathnotice.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import net.quavator.chamathnotice.AppTestBase;
import net.quavator.chamathnotice.R;
import net.quavator.chamathnotice.main.MainActivity;
import net.quavator.chamathnotice.player.PlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class ScanTest extends AppTestBase {
    private MainActivity main;

    @Before
    public void loggedIn() {
        // Each test starts from a fresh MainActivity logged in as student1.
        main = mainAfterLogin("student1");
    }

    /** Presses the barcode button; returns the scan it started (ZxingACtivity, for a result). */
    private Intent scan() {
        click(main, R.id.llBarcode);
        return nextScan();
    }

    private Intent nextScan() {
        Intent i;
        do {
            i = shadowOf(main).getNextStartedActivity();
        } while (i != null && !"com.google.zxing.client.android.SCAN".equals(i.getAction()));
        assertTrue("scan not opened", i != null);
        assertEquals(ZxingACtivity.class.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The scanner's answer, as zxing's CaptureManager returns it. */
    private void result(Intent scan, String contents, String format) {
        Intent data = new Intent("com.google.zxing.client.android.SCAN").putExtra("SCAN_RESULT", contents);
        // A null format leaves the SCAN_RESULT_FORMAT extra out altogether.
        if (format != null) data.putExtra("SCAN_RESULT_FORMAT", format);
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, data);
    }

    private void waitForToast(String text) {
        waitFor(text, () -> text.equals(latestToast()));
    }

    @Test
    public void scanScreenOpensAndCloses() {
        ZxingACtivity zxing = start(ZxingACtivity.class, scan());
        View screen = zxing.getWindow().getDecorView();
        // A tap in the middle of the screen must not close the scanner; only the close button
        // below does.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})   // a tap in the middle
            screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, screen.getWidth() / 2f, screen.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(zxing.isFinishing());
        Button close = null;
        // The close button is found by its label among the direct children of the content view.
        ViewGroup content = zxing.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            if (v instanceof Button && "닫기".equals(((Button) v).getText().toString())) close = (Button) v;
        }
        assertTrue("no 닫기 button", close != null);
        close.performClick();
        assertTrue(zxing.isFinishing());
    }

    @Test
    public void qrCodeOfALecturePlaysIt() {
        result(scan(), "654321", "QR_CODE");
        // Each poll consumes one started intent; returning false for any other intent lets the
        // wait go on until the player intent appears.
        waitFor("player", () -> {
            Intent i = shadowOf(main).getNextStartedActivity();
            if (i == null || !PlayerActivity.class.getName().equals(i.getComponent().getClassName())) return false;
            // The video URL is built from the scanned code, and the point extras come from the
            // stub's lecture reply.
            assertEquals("http://api.school-board.example/video/654321.mp4", i.getDataString());
            assertEquals("654321", i.getStringExtra("code"));
            assertEquals("point", i.getStringExtra("ptype"));
            assertEquals("50", i.getStringExtra("point"));
            return true;
        });
    }

    @Test
    public void unknownCodeServerDownAndFailedScanToast() throws Exception {
        result(scan(), "999999", "QR_CODE");
        waitForToast("강의가 존재하지 않습니다.\n영상 코드를 확인해주세요.");

        // Marking the stub as down makes the next lookup fail with the connection toast.
        stub("POST", "/_stub/set", "down=true");
        result(scan(), "123456", "QR_CODE");
        waitForToast("서버와의 연결이 원활하지 않습니다.\n잠시후 이용해주세요.");

        // A cancelled result with no data shows the failure toast at once, with no wait.
        shadowOf(main).receiveResult(scan(), Activity.RESULT_CANCELED, null);
        assertEquals("QR/바코드 인식에 실패했습니다\n다시 시도해 주세요.", latestToast());
    }

    @Test
    public void barcodeIsSentAndScanOpensAgain() throws Exception {
        result(scan(), "8801234567893", "EAN_13");
        // The success toast appears straight away, before the barcode is sent and the scanner
        // reopens.
        assertEquals("바코드 인식 성공!", latestToast());
        waitFor("scan again", () -> {
            Intent i = shadowOf(main).getNextStartedActivity();
            return i != null && ZxingACtivity.class.getName().equals(i.getComponent().getClassName());
        });
        // The first barcode the stub recorded carries the scanned number and the logged-in
        // member's id.
        JSONObject barcode = new JSONObject(stub("GET", "/_stub/state", "")).getJSONArray("barcodes").getJSONObject(0);
        assertEquals("8801234567893", barcode.getString("barcode"));
        assertEquals("student1", barcode.getString("member_id"));
    }
}
