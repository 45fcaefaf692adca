/*
 * Shows a member's profile: name, status message, background image and round profile photo. The
 * data comes from the locally stored UserProfile row whose user_id matches the id extra. setLayout
 * wires the buttons once and shows the edit button only for the signed-in member's own id.
 * onResume reloads the data each time the screen comes back. Tapping the photo opens
 * ImageDetailActivity for this user, and both back paths close with no transition.
 */
package net.quavator.chamathnotice.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import net.quavator.chamathnotice.R;
import net.quavator.chamathnotice.util.Application;
import net.quavator.chamathnotice.vo.UserProfile;

public class ProfileActivity extends AppCompatActivity {

  private String TAG = ProfileActivity.class.getSimpleName();
  private Context context;
  private Activity activity;
  private Application app;

  private ImageButton ibBack;
  private ImageView ivBackground, ivProfile;
  private TextView tvName, tvMessage;
  private LinearLayout llEdit;

  /**
   * The profile owner's id, taken from the "id" extra, or "" when the extra is absent.
   */
  private String id = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.profile_activity);
    activity = this;
    app = (Application) getApplication();
    context = getApplicationContext();

    if (getIntent().getStringExtra("id") != null) id = getIntent().getStringExtra("id");
    Log.e("m-Log", TAG + " id : " + id);

    setLayout();
  }

  private void setLayout() {
    ibBack = (ImageButton) findViewById(R.id.ibBack);
    ibBack.setOnClickListener(buttonClickListener);
    ivBackground = (ImageView) findViewById(R.id.ivBackground);
    ivProfile = (ImageView) findViewById(R.id.ivProfile);
    ivProfile.setOnClickListener(buttonClickListener);
    tvName = (TextView) findViewById(R.id.tvName);
    tvMessage = (TextView) findViewById(R.id.tvMessage);
    llEdit = (LinearLayout) findViewById(R.id.llEdit);
    llEdit.setOnClickListener(buttonClickListener);

    // 본인 프로필만 편집 가능
    if (id.equals(app.pref.getValue("memberId", ""))) {
      // The memberId preference is read with "" as the fallback when it is not stored.
      llEdit.setVisibility(View.VISIBLE);
    } else {
      llEdit.setVisibility(View.GONE);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    setData();
  }

  // 편집 후 돌아오면 다시 읽음
  private void setData() {
    // If several rows match, only the first is used.
    List<UserProfile> list = UserProfile.find(UserProfile.class, "user_id = ?", id);
    // With no stored profile, the name shows the raw id, the message is cleared, the background is
    // hidden and the default user icon is shown.
    if (list == null || list.size() == 0) {
      tvName.setText(id);
      tvMessage.setText("");
      ivBackground.setVisibility(View.GONE);
      Glide.with(this).load(R.drawable.icon_profile_user_02).into(ivProfile);
      return;
    }

    UserProfile profile = list.get(0);
    tvName.setText(profile.getUserName());
    tvMessage.setText(profile.getProfileMessage());

    if (profile.getBackgroundImagePath() != null && !"".equals(profile.getBackgroundImagePath())) {
      Uri imageUri = Uri.parse(profile.getBackgroundImagePath());
      Glide.with(this).load(new File(imageUri.getPath())).into(ivBackground);
      ivBackground.setVisibility(View.VISIBLE);
    } else {
      // Hidden rather than left showing an image from an earlier load, since setData runs on every
      // resume.
      ivBackground.setVisibility(View.GONE);
    }

    if (profile.getImagePath() == null || "".equals(profile.getImagePath())) {
      Glide.with(this).load(R.drawable.icon_profile_user_02).into(ivProfile);
    } else {
      Uri imageUri = Uri.parse(profile.getImagePath());
      // Only the profile photo is cropped to a circle; the background is drawn as it is.
      Glide.with(this).load(new File(imageUri.getPath())).bitmapTransform(new CropCircleTransformation(context)).into(ivProfile);
    }
  }

  private View.OnClickListener buttonClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      Intent intent = new Intent();
      switch (v.getId()) {
        case R.id.ibBack:
          ProfileActivity.this.finish();
          ProfileActivity.this.overridePendingTransition(0, 0);
          break;
        case R.id.llEdit:
          intent.setClass(activity, ProfileEditActivity.class);
          startActivity(intent);
          break;
        case R.id.ivProfile:
          intent.setClass(activity, ImageDetailActivity.class);
          intent.putExtra("type", "profile");
          // Passes the profile owner's id, not the viewer's, under the user_id key.
          intent.putExtra("user_id", id);
          startActivity(intent);
          break;
      }
    }
  };

  @Override
  public void onBackPressed() {
    ProfileActivity.this.finish();
    ProfileActivity.this.overridePendingTransition(0, 0);
  }
}
