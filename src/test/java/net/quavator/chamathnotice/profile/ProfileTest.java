/*
 * Robolectric tests cover the profile screens: viewing and editing one's own profile, saving a
 * profile for a member who has none stored, and viewing another member's profile and picture. The
 * tests read saved state back from the UserProfile table and from the uploads the stub server
 * recorded. Gallery and camera pictures come from WriteTest's helpers.
 */
package net.quavator.chamathnotice.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import net.quavator.chamathnotice.AppTestBase;
import net.quavator.chamathnotice.R;
import net.quavator.chamathnotice.main.MainActivity;
import net.quavator.chamathnotice.vo.UserProfile;
import net.quavator.chamathnotice.write.WriteTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ProfileTest extends AppTestBase {

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static UserProfile profileOf(String id) {
        // Takes the first stored profile with that user_id; get(0) on an empty result throws, so a
        // missing row fails the test at this point.
        return UserProfile.find(UserProfile.class, "user_id = ?", id).get(0);
    }

    @Test
    public void ownProfileIsEditedWithBackgroundFromGalleryAndCameraAndUploaded() throws Exception {
        MainActivity main = mainAfterLogin("student1");
        // The intent started by the profile button builds ProfileActivity through a controller,
        // which is kept for the pause and resume later on.
        main.findViewById(R.id.llProfile).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class, open).setup();
        ProfileActivity profile = controller.get();
        assertEquals("최학생", text(profile, R.id.tvName));

        click(profile, R.id.llEdit);
        ProfileEditActivity edit = (ProfileEditActivity) startNext(profile);
        ((EditText) edit.findViewById(R.id.edtProfileMessage)).setText("열공 중");
        ImageView background = (ImageView) edit.findViewById(R.id.ivBackground);

        // Prepares bg.png so that the gallery pick below returns it.
        WriteTest.picture("bg.png");
        click(edit, R.id.ibImageEmpty);
        ShadowDialog.getLatestDialog().findViewById(R.id.llNo).performClick();   // 갤러리
        // A count extra of "1" shows the gallery picker was asked for a single picture.
        assertEquals("1", shadowOf(edit).peekNextStartedActivity().getStringExtra("count"));
        WriteTest.pickPicture(edit);
        assertEquals(View.VISIBLE, background.getVisibility());
        // Picking a picture writes its path to the stored profile at once, before Complete is
        // pressed.
        assertTrue(profileOf("student1").getBackgroundImagePath().endsWith("/bg.png"));

        // Delete hides the background and clears the stored path to an empty string, not null.
        click(edit, R.id.llDelete);
        assertEquals(View.GONE, background.getVisibility());
        assertEquals("", profileOf("student1").getBackgroundImagePath());

        click(edit, R.id.ibImageEmpty);
        ShadowDialog.getLatestDialog().findViewById(R.id.llYes).performClick();  // 카메라
        WriteTest.takePicture(edit);
        assertEquals(View.VISIBLE, background.getVisibility());

        // Complete shows the saved toast and finishes the screen before the upload is done, so the
        // wait polls the stub until it has recorded a request to the profile upload page.
        click(edit, R.id.llComplete);
        assertEquals("프로필이 저장되었습니다.", latestToast());
        assertTrue(edit.isFinishing());
        waitFor("profile upload", () -> {
            try {
                return stub("GET", "/_stub/state", "").contains("\"page\":\"upload_profile.php\"");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        JSONArray uploads = new JSONObject(stub("GET", "/_stub/state", "")).getJSONArray("uploads");
        assertEquals(1, uploads.length());   // the deleted gallery picture is not sent
        assertEquals("file1", uploads.getJSONObject(0).getString("field"));
        assertEquals("profile_bg", uploads.getJSONObject(0).getString("type"));
        // Only the camera picture is sent, under a name other than the gallery file's.
        assertFalse(uploads.getJSONObject(0).getString("original").equals("bg.png"));

        // Pausing and resuming the profile screen reloads it, so it now shows the saved message
        // and background.
        controller.pause().resume();
        assertEquals("열공 중", text(profile, R.id.tvMessage));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.ivBackground).getVisibility());

        // only the message changes: the saved background is sent again
        click(profile, R.id.llEdit);
        edit = (ProfileEditActivity) startNext(profile);
        ((EditText) edit.findViewById(R.id.edtProfileMessage)).setText("수능 화이팅");
        click(edit, R.id.llComplete);
        assertEquals("프로필이 저장되었습니다.", latestToast());
        waitFor("second profile upload", () -> {
            try {
                return new JSONObject(stub("GET", "/_stub/state", "")).getJSONArray("uploads").length() == 2;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        JSONObject again = new JSONObject(stub("GET", "/_stub/state", "")).getJSONArray("uploads").getJSONObject(1);
        assertEquals("file1", again.getString("field"));
        assertEquals("profile_bg", again.getString("type"));
        // A non-empty file shows the stored background was read from disk and sent again.
        assertTrue(again.getInt("size") > 0);
        // member_no comes from the memberNumber pref, the same value the login saved.
        assertEquals(app.pref.getValue("memberNumber", "-"), again.getString("member_no"));
        // After the upload, the stored path ends with the file name the stub reports, so the
        // profile points at the uploaded name.
        assertTrue(profileOf("student1").getBackgroundImagePath().endsWith("/" + again.getString("file_name_field")));
        assertEquals("수능 화이팅", profileOf("student1").getProfileMessage());
    }

    /**
     * Wraps the checked exceptions, so the helper can be used inside waitFor lambdas.
     */
    private static JSONArray uploads() {
        try {
            return new JSONObject(stub("GET", "/_stub/state", "")).getJSONArray("uploads");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void memberWithoutAStoredProfileSavesMessageAndPicture() throws Exception {
        // Setting the member id and number in prefs is enough for the edit screen; no login and no
        // stored profile row are needed.
        app.pref.put("memberId", "newkid");
        app.pref.put("memberNumber", "1099");
        ProfileEditActivity edit = start(ProfileEditActivity.class, new Intent());
        ((EditText) edit.findViewById(R.id.edtProfileMessage)).setText("안녕");
        click(edit, R.id.llComplete);
        assertEquals("프로필이 저장되었습니다.", latestToast());
        // Saving creates the missing profile row with the typed message.
        assertEquals("안녕", profileOf("newkid").getProfileMessage());
        waitFor("profile post", () -> uploads().length() == 1);
        JSONObject post = uploads().getJSONObject(0);
        assertEquals("", post.getString("field"));          // no picture to send
        assertEquals("1099", post.getString("member_no"));

        // A second new id, so the picture is saved to another fresh row.
        app.pref.put("memberId", "newkid2");
        edit = start(ProfileEditActivity.class, new Intent());
        WriteTest.picture("bg.png");
        click(edit, R.id.ibImageEmpty);
        ShadowDialog.getLatestDialog().findViewById(R.id.llNo).performClick();
        WriteTest.pickPicture(edit);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.ivBackground).getVisibility());
        assertTrue(profileOf("newkid2").getBackgroundImagePath().endsWith("/bg.png"));
    }

    @Test
    public void otherMembersProfileHasNoEditAndItsPictureOpensDetail() throws Exception {
        // The current member is student1, and a profile for student2 is saved directly, with a
        // file URI pointing at a prepared picture.
        app.pref.put("memberId", "student1");
        UserProfile other = new UserProfile();
        other.setUserId("student2");
        other.setUserName("정학생");
        other.setImagePath("file://" + WriteTest.picture("face.png").getAbsolutePath());
        other.save();

        ProfileActivity profile = start(ProfileActivity.class, new Intent().putExtra("id", "student2"));
        assertEquals("정학생", text(profile, R.id.tvName));
        // Edit is hidden because the id extra names a member other than the current one.
        assertEquals(View.GONE, profile.findViewById(R.id.llEdit).getVisibility());

        click(profile, R.id.ivProfile);
        ImageDetailActivity detail = (ImageDetailActivity) startNext(profile);
        assertEquals("profile", detail.getIntent().getStringExtra("type"));
        assertNotNull(((ImageView) detail.findViewById(R.id.ivImage)).getDrawable());
        assertFalse(detail.isFinishing());

        // A user with no stored profile: the detail screen shows a toast and finishes itself right
        // away.
        ImageDetailActivity none = start(ImageDetailActivity.class,
                new Intent().putExtra("type", "profile").putExtra("user_id", "nobody"));
        assertEquals("프로필 사진이 없습니다. \n 등록해주세요.", latestToast());
        assertTrue(none.isFinishing());
    }
}
