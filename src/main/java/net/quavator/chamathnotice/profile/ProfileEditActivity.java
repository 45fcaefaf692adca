/*
 * Edits the current member's profile message and background image, then saves the profile and
 * uploads the image. setLayout loads the UserProfile row for the "memberId" preference, or creates
 * a new one, and shows either the saved background or an empty placeholder. Tapping the
 * placeholder opens a dialog: YES starts the camera and NO opens CustomGalleryActivity. Each
 * returned path goes through onActivityResult to setImageTemp, which downsamples it, saves a temp
 * copy, previews it and queues an ImageFileInfo in imageFileArray. That list is shared with the
 * delete and complete handlers: delete clears it, and complete uploads it, after re-queueing the
 * saved background when nothing new was picked.
 */
package net.quavator.chamathnotice.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.quavator.chamathnotice.R;
import net.quavator.chamathnotice.http.httpService;
import net.quavator.chamathnotice.util.Application;
import net.quavator.chamathnotice.util.FileUtil;
import net.quavator.chamathnotice.util.PopupDialog;
import net.quavator.chamathnotice.util.ToastUtils;
import net.quavator.chamathnotice.vo.UserProfile;
import net.quavator.chamathnotice.write.CustomGalleryActivity;
import net.quavator.chamathnotice.write.ImageFileInfo;

public class ProfileEditActivity extends AppCompatActivity {

  private String TAG = ProfileEditActivity.class.getSimpleName();
  private Context context;
  private Activity activity;
  private Application app;
  private FileUtil fileUtil;

  private ImageButton ibBack;
  private LinearLayout llComplete;
  private EditText edtProfileMessage, edtType, edtDivision, edtGrade, edtHopeUniversity, edtHopeMajor,
      edtSchoolCode;
  private LinearLayout llDelete, llImageEmpty, llGroupSelect;
  private ImageButton ibImageEmpty;
  private FrameLayout flBackground;
  private ImageView ivBackground;
  private TextView tvGroup;

  /**
   * Both set to 300dp in pixels in onCreate, e.g. 900 px on a density-3.0 screen.
   */
  private int width, height;
  private File file;
  private ImageSize targetSize;
  /**
   * Images waiting for upload; filled by setImageTemp or at completion and emptied by the delete
   * button.
   */
  private ArrayList<ImageFileInfo> imageFileArray = new ArrayList<ImageFileInfo>();
  private UserProfile profile;

  /**
   * Request codes passed to startActivityForResult and matched again in onActivityResult.
   */
  private final int REQ_CODE_GALLERY_PICTURE = 1;
  private final int REQ_CODE_CAMERA_PICTURE = 2;
  private final int REQ_CODE_CROP_FROM_CAMERA = 3;
  private final int QNA_IMAGE_SELECT = 4;
  Uri imageUri;
  /**
   * Absolute path of the file the camera writes to; onActivityResult reads the photo from here,
   * not from the returned intent.
   */
  private static String cameraPath = "";
  private int imageCount = 0;

  DisplayImageOptions options;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.profile_edit_activity);
    activity = this;
    app = (Application) getApplication();
    context = getApplicationContext();
    fileUtil = new FileUtil(activity);

    // Square 300dp target size in pixels, e.g. 600 x 600 at density 2.0.
    targetSize = new ImageSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300,
        getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300,
        getResources().getDisplayMetrics()));

    DisplayMetrics metrics = getResources().getDisplayMetrics();
    width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, metrics);
    height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, metrics);

    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
    // The ImageLoader singleton is initialised with a default configuration each time this
    // activity is created.
    ImageLoader.getInstance().init(config);
    setLayout();
  }

  private void setLayout() {
    ibBack = (ImageButton) findViewById(R.id.ibBack);
    ibBack.setOnClickListener(buttonClickListener);
    llComplete = (LinearLayout) findViewById(R.id.llComplete);
    llComplete.setOnClickListener(buttonClickListener);
    edtProfileMessage = (EditText) findViewById(R.id.edtProfileMessage);
    edtType = (EditText) findViewById(R.id.edtType);
    edtDivision = (EditText) findViewById(R.id.edtDivision);
    edtGrade = (EditText) findViewById(R.id.edtGrade);
    edtHopeUniversity = (EditText) findViewById(R.id.edtHopeUniversity);
    edtHopeMajor = (EditText) findViewById(R.id.edtHopeMajor);
    edtSchoolCode = (EditText) findViewById(R.id.edtSchoolCode);
    tvGroup = (TextView) findViewById(R.id.tvGroup);
    llGroupSelect = (LinearLayout) findViewById(R.id.llGroupSelect);
    llGroupSelect.setOnClickListener(buttonClickListener);
    flBackground = (FrameLayout) findViewById(R.id.flBackground);
    llImageEmpty = (LinearLayout) findViewById(R.id.llImageEmpty);
    llDelete = (LinearLayout) findViewById(R.id.llDelete);
    llDelete.setOnClickListener(buttonClickListener);
    ibImageEmpty = (ImageButton) findViewById(R.id.ibImageEmpty);
    ibImageEmpty.setOnClickListener(buttonClickListener);
    ivBackground = (ImageView) findViewById(R.id.ivBackground);

    // Looks up the row by the stored member id, which defaults to "" when the preference is unset.
    List<UserProfile> list = UserProfile.find(UserProfile.class, "user_id = ? ", app.pref.getValue("memberId", ""));
    if(list != null && list.size() > 0){
      profile = list.get(0);
      if(!"".equals(profile.getProfileMessage())) edtProfileMessage.setText(profile.getProfileMessage());
      if(profile.getBackgroundImagePath() != null && !"".equals(profile.getBackgroundImagePath())){
        llDelete.setVisibility(View.VISIBLE);
        ivBackground.setVisibility(View.VISIBLE);
        llImageEmpty.setVisibility(View.GONE);

        // The background is stored as a URI string; getPath() drops the scheme so Glide loads the
        // local file.
        Uri imageUri = Uri.parse(profile.getBackgroundImagePath());
        Glide.with(this).load(new File(imageUri.getPath())).into(ivBackground);
      } else {
        llDelete.setVisibility(View.GONE);
        ivBackground.setVisibility(View.GONE);
        llImageEmpty.setVisibility(View.VISIBLE);
      }

    } else {
      // No row yet: a new profile tied to this member, persisted on its first save().
      profile = new UserProfile();
      profile.setUserId(app.pref.getValue("memberId", ""));
      llDelete.setVisibility(View.GONE);
      ivBackground.setVisibility(View.GONE);
      llImageEmpty.setVisibility(View.VISIBLE);
    }
  }

  private View.OnClickListener buttonClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.ibBack:
          ProfileEditActivity.this.finish();
          ProfileEditActivity.this.overridePendingTransition(0, 0);
          break;
        case R.id.ibImageEmpty:
          PopupDialog imageDialog = new PopupDialog(activity, context.getResources().getString(R.string.alert_profile_image_bg), "profile_image");
          imageDialog.show();
          imageDialog.setTouchEventListener(new PopupDialog.TouchEventListener() {
            @Override
            public void touchYES() {
              Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
              // fileUtil creates the target file, and its content URI goes in EXTRA_OUTPUT so the
              // camera writes the full-size photo there.
              file = fileUtil.saveCameraFile(true);
              imageUri = fileUtil.getFileUri(context, file);
              cameraPath = file.getAbsolutePath();
              cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
              cameraIntent.putExtra("return-data", true);
              startActivityForResult(cameraIntent, REQ_CODE_CAMERA_PICTURE);
            }

            @Override
            public void touchNO() {
              imageUri = null;
              Intent i = new Intent(getApplicationContext(), CustomGalleryActivity.class);
              // Extras go as strings; the gallery's chosen paths come back in the "all_path"
              // extra.
              i.putExtra("count", "1");
              i.putExtra("flag", "profile");
              startActivityForResult(i, REQ_CODE_GALLERY_PICTURE);
            }

            @Override
            public void touchClose() { }
          });

          break;
        case R.id.llDelete:
          llImageEmpty.setVisibility(View.VISIBLE);
          llDelete.setVisibility(View.GONE);
          ivBackground.setVisibility(View.GONE);
          // Removal is saved at once, without waiting for the complete button, and any newly
          // picked image is dropped from the queue.
          profile.setBackgroundImagePath("");
          profile.save();
          imageFileArray.clear();
          break;
        case R.id.llComplete:
          profile.setProfileMessage(edtProfileMessage.getText().toString());
          profile.save();
          // Newly picked images are uploaded as queued; only when none exist is the already-saved
          // background queued instead.
          if(imageFileArray != null && imageFileArray.size() != 0) {
          } else if (!TextUtils.isEmpty(profile.getBackgroundImagePath())) {
            String[] imageFullPath = profile.getBackgroundImagePath().split("\\/");
            String fileName = imageFullPath[imageFullPath.length - 1];
            File imageFile = new File(Uri.parse(profile.getBackgroundImagePath()).getPath());
            ImageFileInfo info = new ImageFileInfo();
            info.setImageFile(imageFile);
            info.setTag(String.valueOf(imageCount));
            info.setImagePath(profile.getBackgroundImagePath());
            info.setFileName(fileName);
            imageFileArray.add(info);
          }
          // When neither a new nor a saved background exists, the empty list is still passed to
          // the upload.
          new httpService(context).FileUpload_Profile(imageFileArray, "profile_bg", app, null);
          ToastUtils.Toast(context, "프로필이 저장되었습니다.");
          ProfileEditActivity.this.finish();
          ProfileEditActivity.this.overridePendingTransition(0, 0);
          break;
      }
    }
  };

  @Override
  public void onBackPressed() {
    ProfileEditActivity.this.finish();
    ProfileEditActivity.this.overridePendingTransition(0, 0);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode != RESULT_OK)
      return;

    switch (requestCode) {
      case REQ_CODE_GALLERY_PICTURE:
        ArrayList<String> images = data.getStringArrayListExtra("all_path");
        // Each returned path is queued; with several, each replaces the preview, so the last one
        // is shown.
        for (String path : images) {
          setImageTemp("", path, false);
        }
        break;
      case REQ_CODE_CAMERA_PICTURE:
        setImageTemp("", cameraPath, true);
        break;

    }
  }

  private void setImageTemp(String storage, String sca, boolean isCamera) {
    BitmapFactory.Options opts = new BitmapFactory.Options();
    // A sample size of 2 halves each side, e.g. a 4000x3000 photo decodes as 2000x1500, a quarter
    // of the pixels.
    opts.inSampleSize = 2;
    Bitmap bitmap = BitmapFactory.decodeFile(sca, opts);
    // An undecodable file shows a failure toast and nothing is queued or previewed.
    if (bitmap == null) {
      ToastUtils.Toast(context, R.string.message_save_fail);
      return;
    }
    File image = fileUtil.saveTempFile(bitmap, sca, isCamera, "profile_bg");
    // Reloads the stored row so later saves act on the persisted profile.
    profile = UserProfile.find(UserProfile.class, "user_id = ? ", app.pref.getValue("memberId", "")).get(0);
    // Safe to recycle here because the temp file is already written and the preview loads from
    // that file.
    bitmap.recycle();
    String[] imageFullPath = sca.split("\\/");
    String fileName = imageFullPath[imageFullPath.length - 1];
    ImageFileInfo info = new ImageFileInfo();
    info.setImageFile(image);
    info.setTag(String.valueOf(imageCount));
    // The queued entry keeps the original source path, while its file is the downsampled temp
    // copy.
    info.setImagePath(sca);
    info.setFileName(fileName);
    imageFileArray.add(info);
    Glide.with(this).load(image).into(ivBackground);
    llDelete.setVisibility(View.VISIBLE);
    llImageEmpty.setVisibility(View.GONE);
    ivBackground.setVisibility(View.VISIBLE);

  }

  /**
   * Rotates around the bitmap centre. When a new bitmap is made, the source is recycled and the
   * new one returned. A degree of 0, a null source or an OutOfMemoryError returns the source
   * unrotated.
   */
  public Bitmap rotate(Bitmap src, int degree) {
    if (degree != 0 && src != null) {
      Matrix matrix = new Matrix();
      matrix.setRotate(degree, ((float) src.getWidth() / 2),
          ((float) src.getHeight() / 2));
      try {
        Bitmap converted = Bitmap.createBitmap(src, 0, 0,
            src.getWidth(), src.getHeight(), matrix, true);
        if (src != converted) {
          src.recycle();
          src = converted;
        }
      } catch (OutOfMemoryError e) {
      }
    }
    return src;
  }

  /**
   * Maps the EXIF rotation constants to degrees (ROTATE_90 to 90, ROTATE_180 to 180, ROTATE_270 to
   * 270); any other value, including flips, gives 0.
   */
  public int exifOrientationToDegrees(int exifOrientation) {
    if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
      return 90;
    } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
      return 180;
    } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
      return 270;
    }
    return 0;
  }

}
