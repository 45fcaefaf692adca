/*
 * Tests the write screen and provides helpers the QnA answer test also uses: writing a PNG where
 * the app's gallery looks, picking it in the gallery, and taking a camera picture. Each helper
 * returns its result to the opening activity. One test picks a picture and checks the one-picture
 * limit. It then fails an upload while the server is set down, uploads for real and checks that
 * the page gets IFCreate with the member id and the server's stored file name. Another checks that
 * a deep link loads only addresses on the app's host. The last deletes a camera picture through a
 * confirm dialog and writes with an empty file name.
 */
package net.quavator.chamathnotice.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;


import net.quavator.chamathnotice.AppTestBase;
import net.quavator.chamathnotice.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

public class WriteTest extends AppTestBase {

    /** A PNG where the app keeps its pictures (FileUtil: DCIM/<app_name>), which CustomGalleryActivity lists. */
    public static File picture(String name) throws Exception {
        return png(new File(Environment.getExternalStorageDirectory() + "/DCIM/"
                + RuntimeEnvironment.getApplication().getString(R.string.app_name), name));
    }

    /**
     * Writes a small decodable PNG, 40 by 30 and solid blue, after creating any missing parent
     * folders.
     */
    private static File png(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The user ticks the first picture in the gallery the opener asked for and completes; the result goes back. */
    public static void pickPicture(Activity opener) {
        // Takes the next started intent off the queue; it must be the gallery request.
        Intent request = shadowOf(opener).getNextStartedActivity();
        assertEquals(CustomGalleryActivity.class.getName(), request.getComponent().getClassName());
        Activity gallery = start(CustomGalleryActivity.class, request);
        GridView grid = (GridView) gallery.findViewById(R.id.gvGallery);
        // Ticks position 0, the first listed picture.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        click(gallery, R.id.llComplete);
        assertTrue(gallery.isFinishing());
        // The gallery's own result code and intent go back to the opener paired with the original
        // request.
        shadowOf(opener).receiveResult(request, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The camera app takes a picture into the FileProvider uri of the opener's ACTION_IMAGE_CAPTURE; the result goes back. */
    public static void takePicture(Activity opener) throws Exception {
        Intent capture = shadowOf(opener).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The opener names the output file through EXTRA_OUTPUT, and the test writes the picture
        // there itself.
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("net.quavator.chamathnotice.fileprovider", out.getAuthority());
        // The provider path begins with /external/, and stripping that prefix maps it under
        // external storage, so /external/DCIM/a.jpg becomes <storage>/DCIM/a.jpg.
        png(new File(Environment.getExternalStorageDirectory(), out.getPath().substring("/external/".length())));
        // The result carries no data intent; the picture exists only as the file at the output
        // uri.
        shadowOf(opener).receiveResult(capture, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WriteActivity open(String type, int title) {
        // Logs in first, so the page and the IFCreate call carry teacher1.
        login(new Intent(), "teacher1", "pass1234");
        return start(WriteActivity.class, new Intent().putExtra("type", type).putExtra("title", app.getString(title)));
    }

    @Test
    public void galleryPictureIsUploadedAndItsStoredNameHandedToThePage() throws Exception {
        WriteActivity write = open("qna_write", R.string.qna_write);
        WebView web = (WebView) write.findViewById(R.id.webview);
        assertEquals(app.getString(R.string.qna_write), ((TextView) write.findViewById(R.id.toolbar_title)).getText().toString());
        // Type qna_write loads the write page with writeType=qna.
        assertEquals("http://src.board-service.example/app/view/write.php?writeType=qna", shadowOf(web).getLastLoadedUrl());

        picture("pic.png");
        click(write, R.id.gallery_button);
        pickPicture(write);
        assertEquals(View.VISIBLE, write.findViewById(R.id.ivImage).getVisibility());

        // With one picture attached, a second gallery tap only shows a toast and starts nothing.
        click(write, R.id.gallery_button);
        assertEquals("사진은 최대 1장까지 올릴 수 있습니다.", latestToast());
        assertNull(shadowOf(write).getNextStartedActivity());

        // With the server set down the upload fails, and the screen must hide its progress and
        // stay open.
        stub("POST", "/_stub/set", "down=true");
        click(write, R.id.llWrite);
        waitFor("upload failure", () -> latestToast() != null && latestToast().startsWith("서버와의 연결이"));
        assertEquals(View.GONE, write.findViewById(R.id.llProgressbar).getVisibility());
        assertFalse(write.isFinishing());

        stub("POST", "/_stub/set", "down=false");
        click(write, R.id.llWrite);
        // The reply is awaited through the web view, since the screen answers the page by loading
        // a javascript: address.
        waitFor("upload reply", () -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
        // The server records each upload, and the first must be this picture, sent to upload.php
        // with a non-zero size.
        JSONObject upload = new JSONObject(stub("GET", "/_stub/state", "")).getJSONArray("uploads").getJSONObject(0);
        assertEquals("upload.php", upload.getString("page"));
        assertTrue(upload.getInt("size") > 0);
        // IFCreate gets the file name the server stored, not the local name pic.png.
        assertEquals("javascript:IFCreate('teacher1', '" + upload.getString("file_name") + "')", shadowOf(web).getLastLoadedUrl());
        assertTrue(write.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(write).getResultCode());
    }

    @Test
    public void deepLinkOpensOnlyTheAppsPages() {
        login(new Intent(), "teacher1", "pass1234");
        // A foreign address is ignored and the default qna page loads instead; an address on the
        // app's host is loaded as given.
        for (String page : new String[] {"http://other.example/page", "http://image.mathbank.net/write.php"}) {
            WriteActivity write = start(WriteActivity.class, new Intent().putExtra("type", "qna_write")
                    .setData(Uri.parse("chamathnotice://write?url=" + Uri.encode(page))));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page.contains("mathbank") ? page : "http://src.board-service.example/app/view/write.php?writeType=qna",
                    shadowOf((WebView) write.findViewById(R.id.webview)).getLastLoadedUrl());
        }
    }

    @Test
    public void cameraPictureDeletedThroughCertifyThenWriteWithoutPicture() throws Exception {
        WriteActivity write = open("notice_write", R.string.notice_write);
        WebView web = (WebView) write.findViewById(R.id.webview);
        assertEquals("http://src.board-service.example/app/view/write.php?writeType=notice", shadowOf(web).getLastLoadedUrl());

        click(write, R.id.camera_button);
        takePicture(write);
        assertEquals(View.VISIBLE, write.findViewById(R.id.ivImage).getVisibility());

        // Deleting goes through a custom dialog whose yes row is clicked; afterwards the picture
        // and the delete button are hidden.
        click(write, R.id.llDelete);
        ShadowDialog.getLatestDialog().findViewById(R.id.llYes).performClick();
        assertEquals(View.GONE, write.findViewById(R.id.ivImage).getVisibility());
        assertEquals(View.GONE, write.findViewById(R.id.llDelete).getVisibility());

        // With no picture, writing sends IFCreate with an empty file name at once, so no wait is
        // needed.
        click(write, R.id.llWrite);
        assertEquals("javascript:IFCreate('teacher1', '')", shadowOf(web).getLastLoadedUrl());
        assertTrue(write.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(write).getResultCode());
    }
}
