/*
 * Drives the QnA answer screen. It loads the question picture, takes one answer picture from the
 * app's gallery and deletes it after a confirm dialog. It then rejects a gallery result whose file
 * can't be decoded, showing a toast, and finally accepts a camera picture. WriteTest's helpers
 * provide the picture file, the gallery pick and the camera capture.
 */
package net.quavator.chamathnotice.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import net.quavator.chamathnotice.AppTestBase;
import net.quavator.chamathnotice.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class QnaAnswerWriteTest extends AppTestBase {

    @Test
    public void showsQuestionPictureTakesOneAnswerPictureAndDeletesItOnTap() throws Exception {
        QnaAnswerWriteActivity qna = start(QnaAnswerWriteActivity.class, new Intent().putExtra("param", "1001")
                .putExtra("type", "qna").putExtra("qna_id", "7").putExtra("folder_id", "3").putExtra("item_id", "11"));
        ImageView question = (ImageView) qna.findViewById(R.id.ivImage);
        // The question picture arrives asynchronously, hence the wait until the image view has a
        // drawable.
        waitFor("question picture", () -> question.getDrawable() != null);

        // A PNG in the app's picture folder gives the gallery an item to pick.
        WriteTest.picture("answer.png");
        click(qna, R.id.gallery_button);
        // The gallery request is flagged qna; peek leaves it queued for pickPicture to take.
        assertEquals("qna", shadowOf(qna).peekNextStartedActivity().getStringExtra("flag"));
        WriteTest.pickPicture(qna);
        ImageView answer = (ImageView) qna.findViewById(R.id.ivPictureImage);
        assertEquals(View.VISIBLE, answer.getVisibility());

        // Tapping the picture area asks before deleting, and the positive button confirms.
        click(qna, R.id.rlImage);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("이미지를 삭제하시겠습니까?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, answer.getVisibility());
        assertFalse(qna.findViewById(R.id.rlImage).isShown());

        // a picture that can't be read (gone from the storage): nothing is added
        ShadowBitmapFactory.setAllowInvalidImageData(false);   // decodeFile answers null, as on a device
        // The file is never written, so decoding it yields null.
        File broken = new File(qna.getCacheDir(), "gone.png");
        click(qna, R.id.gallery_button);
        // Returns the missing path under the all_path extra, as a successful gallery result.
        shadowOf(qna).receiveResult(shadowOf(qna).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("all_path", new ArrayList<>(Arrays.asList(broken.getPath()))));
        assertEquals("사진 저장에 실패했습니다.", latestToast());
        assertFalse(qna.findViewById(R.id.rlImage).isShown());

        // After the failed pick, a camera picture is still accepted and shown.
        click(qna, R.id.camera_button);
        WriteTest.takePicture(qna);
        assertEquals(View.VISIBLE, answer.getVisibility());
    }
}
