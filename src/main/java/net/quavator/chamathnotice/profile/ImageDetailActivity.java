/*
 * Shows one image full screen: either the user's profile photo or a chat attachment, chosen by the
 * "type" extra. onCreate reads the extras and, for a profile, requires exactly one stored
 * UserProfile row for user_id before setLayout runs. setLayout then loads the image: a profile
 * photo is decoded from a local file, and a chat image is fetched by Glide from a URL built from
 * the ChattingData row. Each closing path finishes with overridePendingTransition(0, 0), so
 * nothing animates on exit.
 */
package net.quavator.chamathnotice.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

import net.quavator.chamathnotice.R;
import net.quavator.chamathnotice.model.ChaMathNoticeUrl;
import net.quavator.chamathnotice.util.Application;
import net.quavator.chamathnotice.util.ToastUtils;
import net.quavator.chamathnotice.vo.ChattingData;
import net.quavator.chamathnotice.vo.UserProfile;

public class ImageDetailActivity extends Activity {

  private String TAG = ImageDetailActivity.class.getSimpleName();
  private Context context;
  private Activity activity;
  private Intent intent;
  private Application app;
  private String type, user_id, cid;

  /**
   * Request code that onActivityResult matches to clear the profile's stored image path.
   */
  private final int IMAGE_DELETE_CLICK = 11;

  private ImageButton ibClose;
  private LinearLayout llDelete;
  private ImageView ivImage;

  private UserProfile profile;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_image_detail);
    activity = this;
    context = getApplicationContext();
    app = (Application) getApplication();
    intent = getIntent();
    // Only a non-empty user_id extra is kept; otherwise user_id stays null for the lookup below.
    if(intent.getStringExtra("user_id") != null && !"".equals(intent.getStringExtra("user_id"))) user_id = intent.getStringExtra("user_id");
    type = intent.getStringExtra("type");
    // "profile" must match exactly, but "chat" is compared after lowercasing, so "Chat" also
    // selects the chat branch.
    if("profile".equals(type)){
      List<UserProfile> list = UserProfile.find(UserProfile.class , "user_id = ?", user_id);
      // Needs exactly one matching row; zero rows or several rows both end the activity with a
      // toast.
      if(list != null && 1 == list.size()){
        profile = list.get(0);
      } else {
        ToastUtils.Toast(context, "프로필 사진이 없습니다. \n 등록해주세요.");
        ImageDetailActivity.this.finish();
        ImageDetailActivity.this.overridePendingTransition(0, 0);
        // Returning here keeps setLayout from running on a finishing activity with no profile.
        return;
      }
    } else if("chat".equals(type.toLowerCase())) {
      if(intent.getStringExtra("cid") != null && !"".equals(intent.getStringExtra("cid"))) cid = intent.getStringExtra("cid");
    }
    setLayout();
  }

  public void setLayout() {
    ibClose = (ImageButton) findViewById(R.id.ibClose);
    ibClose.setOnClickListener(buttonClickListener);
    ivImage = (ImageView) findViewById(R.id.ivImage);
    llDelete = (LinearLayout) findViewById(R.id.llDelete);
    llDelete.setOnClickListener(buttonClickListener);
    if("profile".equals(type)){
      if(profile != null){
        if(profile.getImagePath() != null && !"".equals(profile.getImagePath())){
          String replaceImagePath = profile.getImagePath().replaceAll("file://","");
          File tempMeetingImage = new File(replaceImagePath);
          // If the file is gone, the ImageView keeps its layout default and no message is shown.
          if (tempMeetingImage.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(tempMeetingImage.getAbsolutePath());
            ivImage.setImageBitmap(bitmap);
          }
        }
      } else {
        ToastUtils.Toast(context, "프로필 사진이 없습니다. \n 등록해주세요.");
        ImageDetailActivity.this.finish();
        ImageDetailActivity.this.overridePendingTransition(0, 0);
      }
    } else if("chat".equals(type.toLowerCase())) {
      // cid carries the row's numeric id as a string and is parsed to a long for the lookup.
      ChattingData chattingData = ChattingData.findById(ChattingData.class, Long.parseLong(cid));
      Log.e("m-Log", " chat cid : " + cid);
      // URL is CHAT_IMAGE_URL + room id + "/" + stored file name; Glide loads it asynchronously
      // into the view.
      Glide.with(context).load(ChaMathNoticeUrl.CHAT_IMAGE_URL + chattingData.getRoomId() + "/" + chattingData.getFile()).into(ivImage);
      // Chat images get no delete control; only the profile view leaves it visible.
      llDelete.setVisibility(View.GONE);
    }

  }

  /**
   * Only the close button is handled; clicks from any other view fall through the switch.
   */
  private View.OnClickListener buttonClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.ibClose:
          ImageDetailActivity.this.finish();
          ImageDetailActivity.this.overridePendingTransition(0, 0);
          break;
      }
    }
  };

  @Override
  public void onBackPressed() {
    ImageDetailActivity.this.finish();
    ImageDetailActivity.this.overridePendingTransition(0, 0);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Canceled or failed results are ignored, leaving the profile unchanged.
    if (resultCode != RESULT_OK)
      return;

    switch (requestCode) {
      case IMAGE_DELETE_CLICK: {
        // An empty path is how setLayout recognises a profile without a photo.
        profile.setImagePath("");
        profile.save();
        ImageDetailActivity.this.finish();
        ImageDetailActivity.this.overridePendingTransition(0, 0);
      }
      break;
    }

  }
}
