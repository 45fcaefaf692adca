/*
 * Shows a question image fetched by the "param" extra and lets the user attach one picture from a
 * custom gallery screen or the camera, previewed in an area that can be tapped to delete it.
 * onCreate copies the intent extras into fields and calls setLayout, which binds the views and
 * wires one shared click listener. Gallery and camera requests both come back through
 * onActivityResult, which passes each file path to setImageTemp. setImageTemp decodes the image at
 * half size, saves a temp copy through FileUtil, records it in imageFileArray and shows it with
 * Glide, while imageCount tracks the tag given to each attached image.
 */
package net.quavator.chamathnotice.write;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import net.quavator.chamathnotice.R;
import net.quavator.chamathnotice.util.Application;
import net.quavator.chamathnotice.util.FileUtil;

public class QnaAnswerWriteActivity extends Activity {
	private static String TAG = "QnaAnswerWriteActivity";
	private Activity activity;
	private Context context;
	private RelativeLayout rlAll;
	private ScrollView svAll;
	private LinearLayout llBottom;
	private LinearLayout llClose;
	private ImageButton ibClose;
	private LinearLayout llWrite;
	private TextView tvContent;
	private LinearLayout llImageAdd;
	private ImageView ivImage;
	private EditText edtContent;	 
	private Application app;

    private String param;
    private String type;
    private String qna_id;
    private String folder_id;
    private String item_id;
    private Intent intent;

	private final int COLOR_PICKER = 20;
	private File file;
	/**
	 * Set when the camera intent is launched and read again when its result arrives; being static,
	 * it is shared by every instance of this activity and keeps its value as long as the class
	 * stays loaded.
	 */
	private static String cameraPath = "";
	private String fileName = "";
	private FileUtil fileUtil;
	/**
	 * Each entry holds the saved temp file, a tag, the source path and the file name; the list
	 * size is sent to the gallery screen as "count".
	 */
	private ArrayList<ImageFileInfo> imageFileArray = new ArrayList<ImageFileInfo>();

	private final int REQ_CODE_GALLERY_PICTURE = 1;
	private final int REQ_CODE_CAMERA_PICTURE = 2;
	private final int REQ_CODE_CROP_FROM_CAMERA = 3;
	private final int QNA_IMAGE_SELECT = 4;
	private int width;
	private int height;
	
	private ImageView ivQuestion;
	private ImageView ivNote;
	
	/**
	 * Incremented for each attached image and decremented on delete; its value before the
	 * increment becomes the tag on both the ImageFileInfo and rlImage.
	 */
	private int imageCount = 0;
	
	private LinearLayout llGalleryWrite;
	private LinearLayout llCamera;
	private LinearLayout llCameraWrite;
	private ImageView ivCamera;
	private ImageView ivGalleryWrite;
	private ImageView ivCameraWrite;
	private LinearLayout llCameraBottom;
	private final int WRITE_POPUP = 5;
	
	private RelativeLayout rlImage;
	private ImageView ivPictureImage;
	
	DisplayImageOptions options;
	
	private boolean isPictureView = false;
	private boolean isNoteView = false;
	private LinearLayout llDelete;
	private ImageSize targetSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_qna_answer_write);

		activity = this;
		context = getApplicationContext();
		app = (Application) getApplication();

        intent = getIntent();
        // Each extra is copied only when non-empty, so a missing or empty extra leaves its field
        // null.
        if (!TextUtils.isEmpty(intent.getStringExtra("param"))) {
            param = intent.getStringExtra("param");
        }

        if (!TextUtils.isEmpty(intent.getStringExtra("type"))) {
            type = intent.getStringExtra("type");
        }

        if (!TextUtils.isEmpty(intent.getStringExtra("qna_id"))) {
            qna_id = intent.getStringExtra("qna_id");
        }

        if (!TextUtils.isEmpty(intent.getStringExtra("folder_id"))) {
            folder_id = intent.getStringExtra("folder_id");
        }

        if (!TextUtils.isEmpty(intent.getStringExtra("item_id"))) {
            item_id = intent.getStringExtra("item_id");
        }
		
		fileUtil = new FileUtil(activity);
		
		// 300dp converted to pixels with the display density and truncated by the int cast; at
		// density 2.0 this gives 600 by 600 pixels.
		targetSize = new ImageSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics()));
		
		DisplayMetrics m = getResources().getDisplayMetrics();
		width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, m);
		height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, m);

		setLayout();
	}

	public void setLayout() {
		rlAll = (RelativeLayout)findViewById(R.id.rlAll);
		rlAll.setOnClickListener(buttonClickListener);
		
		svAll = (ScrollView)findViewById(R.id.svAll);
		llBottom = (LinearLayout)findViewById(R.id.llBottom);
		llClose = (LinearLayout)findViewById(R.id.llClose);
		llClose.setOnClickListener(buttonClickListener);

		ibClose = (ImageButton)findViewById(R.id.ibClose);
		ibClose.setOnClickListener(buttonClickListener);
		
		llWrite = (LinearLayout)findViewById(R.id.llWrite);
		llWrite.setOnClickListener(buttonClickListener);
		
		tvContent = (TextView)findViewById(R.id.tvContent);	
		
		llImageAdd = (LinearLayout)findViewById(R.id.llImageAdd);
		ivImage = (ImageView)findViewById(R.id.ivImage);		
		
		edtContent = (EditText)findViewById(R.id.edtContent);
		edtContent.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (v.getId() == R.id.edtContent) {
		            // On the Done action the soft keyboard is toggled, hiding it if it is showing;
		            // returning false lets the default handling of the action go on.
		            if (actionId == EditorInfo.IME_ACTION_DONE) {
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT , 0);		            
		            }
		        }
				return false;
			}
		});	

		ImageButton gallery_button = (ImageButton)findViewById(R.id.gallery_button);
		ImageButton camera_button = (ImageButton)findViewById(R.id.camera_button);
		gallery_button.setOnClickListener(buttonClickListener);
		camera_button.setOnClickListener(buttonClickListener);

		rlImage = (RelativeLayout)findViewById(R.id.rlImage);
		rlImage.setOnClickListener(buttonClickListener);
		// The preview area stays hidden until setImageTemp has an image to show.
		rlImage.setVisibility(View.GONE);
		ivPictureImage = (ImageView)findViewById(R.id.ivPictureImage);
		
		// ImageLoader is a singleton and must be initialized before displayImage is called on the
		// next line.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
	    ImageLoader.getInstance().init(config);
				
		// If param was never set, string concatenation inserts the text "null" into the address;
		// display settings come from the Application object.
		ImageLoader.getInstance().displayImage("http://image.mathbank.net/?p="+ param, ivImage, app.options);
	}

	@Override
	public void onBackPressed() {
		// Passing 0,0 right after finish suppresses the exit animation; the close buttons below do
		// the same.
		finish();
		overridePendingTransition(0,0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; any other result, such as a cancel, returns early without
		// reaching super.onActivityResult.
		switch(resultCode) {
			case RESULT_OK:
				switch(requestCode) {
					case REQ_CODE_GALLERY_PICTURE:
						// The gallery screen returns a list of paths under "all_path"; each one
						// goes through setImageTemp, and each call loads into the same preview
						// view.
						ArrayList<String> paths = data.getStringArrayListExtra("all_path");

						for(String path : paths){
							setImageTemp("", path, false);
						}

						break;
					case REQ_CODE_CAMERA_PICTURE:
						// The camera app wrote its picture to the file created at launch, so the
						// saved cameraPath is what gets decoded.
						setImageTemp("", cameraPath, true);
						break;
				}
				break;
			default:
				return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private OnClickListener buttonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			
			switch(v.getId()) {
				case R.id.llClose:
					finish();
					overridePendingTransition(0,0);
					break;
				case R.id.ibClose:
					finish();
					overridePendingTransition(0,0);
					break;
				case R.id.rlAll:
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT , 0);
					break;
				case R.id.gallery_button:
					intent = new Intent(getApplicationContext(), CustomGalleryActivity.class);
					// The gallery screen receives how many images are already attached plus the
					// "qna" flag.
					intent.putExtra("count", imageFileArray.size());
					intent.putExtra("flag", "qna");
					startActivityForResult(intent, REQ_CODE_GALLERY_PICTURE);
					break;
				case R.id.camera_button:
					intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The destination file is created before launching so its path is known when
					// the result returns; FileUtil supplies the Uri handed over as EXTRA_OUTPUT.
					file = fileUtil.saveCameraFile(true);
					cameraPath = file.getAbsolutePath();
					intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUtil.getFileUri(context, file));
					intent.putExtra("return-data", true);
					activity.startActivityForResult(intent, REQ_CODE_CAMERA_PICTURE);
					break;
			}
		}
	};
	
	private void setImageTemp(String type, String str, boolean isCamera) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 2 halves each dimension; a 4000x3000 photo decodes to 2000x1500, a
		// quarter of the pixels.
		options.inSampleSize = 2;
		Bitmap bitmap = BitmapFactory.decodeFile(str, options);
		// A null bitmap means the file could not be decoded, so a failure toast is shown and
		// nothing is added to the list.
		if (bitmap == null) {
			Toast.makeText(getApplicationContext(), R.string.message_save_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		File file = fileUtil.saveTempFile(bitmap, str, isCamera, "qna");
		// The bitmap is recycled once saveTempFile has used it; nothing below reads it again.
		bitmap.recycle();
		// The name is the segment after the last slash, so "/sdcard/DCIM/a.jpg" yields "a.jpg" and
		// a path with no slash yields the whole string.
		String[] fileWordArray = str.split("\\/");
		String fileName = fileWordArray[fileWordArray.length - 1];

		ImageFileInfo imageFileInfo = new ImageFileInfo();
		imageFileInfo.setImageFile(file);
		imageFileInfo.setTag(String.valueOf(imageCount));
		imageFileInfo.setImagePath(str);
		imageFileInfo.setFileName(fileName);
		imageFileArray.add(imageFileInfo);
		ivPictureImage.setScaleType(ImageView.ScaleType.FIT_XY);
		ivPictureImage.setAdjustViewBounds(true); 
		Glide.with(this).load(file).into(ivPictureImage);
		ivPictureImage.setVisibility(View.VISIBLE);
		
		rlImage.setVisibility(View.VISIBLE);
		// The tag stores the index this image was added under, read back by the delete dialog
		// below.
		rlImage.setTag(imageCount);
		imageCount++;
		// Replaces the listener set on rlImage in setLayout, so tapping the preview now asks
		// whether to delete the image.
		rlImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String a_count = view.getTag().toString();
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage("이미지를 삭제하시겠습니까?");
				
				builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ivPictureImage.setVisibility(View.GONE);
						rlImage.setVisibility(View.GONE);
						// parseInt returns an int, so this calls remove by index, dropping the
						// entry whose position matches the stored tag.
						imageFileArray.remove(Integer.parseInt(a_count));
						imageCount--;
					}
				});
				builder.setNegativeButton("취소", null);
				
				builder.show();
			}
		});
	}

	private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Caps attachments at one: once imageFileArray holds an entry, a toast is shown and
			// the click is ignored.
			if(1 <= imageFileArray.size()){
				Toast.makeText(getApplicationContext(), "사진은 최대 1장까지 올릴 수 있습니다.", Toast.LENGTH_SHORT).show();
				return;
			}
			switch (v.getId()) {
			
			}
		}
	};

	/**
	 * Writes the bitmap as a JPEG at quality 100 into the app's external DCIM files directory and
	 * records it in imageFileArray; the File object is returned whether or not the write
	 * succeeded.
	 */
	private File imageFileSave(Bitmap bitmapImage, String file_name) {
		File imageFile = null;
		
		// mkdirs creates the DCIM directory if needed and has no effect when it already exists.
		new File(context.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DCIM) + "/").mkdirs(); 
		imageFile = new File(context.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DCIM) + "/" + file_name);
		FileOutputStream fos = null;

		try {
			fos = new FileOutputStream(imageFile);

			bitmapImage.compress(CompressFormat.JPEG, 100, fos);
			Toast.makeText(getApplicationContext(), "저장되었습니다.", Toast.LENGTH_SHORT).show();
			String imagePath = context.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DCIM) + "/" + file_name;

			ImageFileInfo imageFileInfo = new ImageFileInfo();
			imageFileInfo.setImageFile(imageFile);
			// The tag uses the current imageCount, but this path does not increment the counter.
			imageFileInfo.setTag(String.valueOf(imageCount));
			imageFileInfo.setImagePath(imagePath);
			imageFileInfo.setFileName(file_name);
			imageFileArray.add(imageFileInfo);
		} catch (IOException e) {
			Toast.makeText(getApplicationContext(), "저장 실패", Toast.LENGTH_SHORT).show();
		} finally {
			try {
				// Closing in finally releases the stream on both the success and failure paths,
				// and any error from close is only printed.
				if (fos != null) {	
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return imageFile;
	}

}
