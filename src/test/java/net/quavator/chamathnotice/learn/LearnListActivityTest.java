/*
 * Checks the learn screen's test button. With the stub's default data it opens `PlayerActivity`
 * with the lecture code, a free type and zero points, and its `VideoView` starts on the lecture's
 * video URL. With the stub's lecture list emptied, it shows a not-found toast instead.
 */
package net.quavator.chamathnotice.learn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import net.quavator.chamathnotice.AppTestBase;
import net.quavator.chamathnotice.R;
import net.quavator.chamathnotice.player.PlayerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

public class LearnListActivityTest extends AppTestBase {

    @Test
    public void testLecturePlaysInThePlayer() {
        LearnListActivity learn = start(LearnListActivity.class, new Intent());
        click(learn, R.id.btnTest);
        // `peek` leaves the intent in the queue, so `startNext` can still take it.
        waitFor("player", () -> shadowOf(learn).peekNextStartedActivity() != null);

        PlayerActivity player = (PlayerActivity) startNext(learn);
        assertEquals("123456", player.getIntent().getStringExtra("code"));
        assertEquals("free", player.getIntent().getStringExtra("ptype"));
        assertEquals("0", player.getIntent().getStringExtra("point"));
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
        assertEquals("http://api.school-board.example/video/123456.mp4", video.getVideoURIString());
        // `START` is the state the shadow records once `start()` has been called on the video
        // view.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void unknownLectureToasts() throws Exception {
        stub("POST", "/_stub/set", "lectures=");   // the server knows no lecture
        LearnListActivity learn = start(LearnListActivity.class, new Intent());
        click(learn, R.id.btnTest);
        waitFor("toast", () -> "강의가 존재하지 않습니다.\n영상 코드를 확인해주세요.".equals(latestToast()));
    }
}
