/*
 * Hosts a web-based board write form in a WebView and lets the user attach at most one picture
 * from the camera or a custom gallery before submitting. The launching intent's type, title, url
 * and hash pick the page that setLayout loads through startWebView. A picked picture is decoded at
 * half size, saved as a temp file and recorded in imageFileArray, which the write button, the
 * delete paths and onDestroy all share. On submit with a picture, FileUpload posts it first and
 * then calls the page's IFCreate JavaScript with the returned file name. Without a picture,
 * IFCreate is called with an empty name. Either way the activity then closes with RESULT_OK.
 */
package net.quavator.chamathnotice.write;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.wang.avi.AVLoadingIndicatorView;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import net.quavator.chamathnotice.R;
import net.quavator.chamathnotice.util.Application;
import net.quavator.chamathnotice.util.FileUtil;
import net.quavator.chamathnotice.util.HttpClient;
import net.quavator.chamathnotice.util.PopupDialog;
import net.quavator.chamathnotice.webview.CustomWebViewClient;
import net.quavator.chamathnotice.webview.WebBridge;

import org.json.JSONObject;

public class WriteActivity extends Activity {
    private static String TAG                                           = "m-Log [WriteActivity]";

    /**
     * Static, so the address picked in setLayout stays in place for later instances of this
     * activity until it is reassigned.
     */
    public static String url                                            = "http://src.board-service.example/app/view/write.php";

    private Context context;
    private Activity activity;
    /**
     * Request codes that onActivityResult matches to tell a gallery result from a camera result.
     */
    private static final int REQ_CODE_GALLERY_PICTURE                   = 1;
    private static final int REQ_CODE_CAMERA_PICTURE                    = 2;
    private static final int REQ_CODE_CROP_FROM_CAMERA                  = 3;

    private FileUtil                                                    fileUtil;
    private File                                                        file;
    /**
     * Thumbnail size in pixels, set from 144dp in onCreate and applied to ivImage for each
     * attached picture.
     */
    private int                                                         width;
    private int                                                         height;
    private ImageSize                                                   targetSize;
    Uri                                                                 imageUri;

    private Application                                                 app;

    /**
     * Created on the main thread and handed to WebBridge, so JavaScript callbacks can be posted
     * back to the UI thread.
     */
    private final Handler                                               handler = new Handler();

    private Intent intent;

    private LinearLayout                                                llBack, llWrite,
                                                                        llBottom;

    private LinearLayout                                                llImageAdd, llDelete,
                                                                        llLoading, llProgressbar;

    private TextView                                                    toolbar_title;

    private ProgressBar                                                 pbLoading;
    private ScrollView                                                  scrollView;

    private static LinearLayout                       layout;

    private EditText                                                    edtTitle, edtContent;
    private ImageView                                                   ivImage;

    private SwipeRefreshLayout                                          swipe_container;
    private WebView                                                     webview;
    private AVLoadingIndicatorView                                      avi;

    private String                                                      sType           = "";
    private String                                                      sTitle          = "";
    private String                                                      sUrl            = "";
    /**
     * Sent in the query string only when the type is teacher_qna_answer.
     */
    private String                                                      hash            = "";

    /**
     * Static path of the file the camera was told to write into; onActivityResult decodes this
     * file once the capture returns.
     */
    private static String                             cameraPath      = "";
    String                                            imagePath       = "";

    /**
     * Rises in setImageTemp and falls in both delete paths, so it tracks imageFileArray's size;
     * its value before the increment becomes the new entry's tag.
     */
    private int                                       imageCount      = 0;
    /**
     * Holds at most one entry, because the picture buttons refuse to open a picker once the list
     * is non-empty.
     */
    private ArrayList<ImageFileInfo>                  imageFileArray  = new ArrayList<ImageFileInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.write_activity);

        this.context = getApplicationContext();
        this.activity = this;
        this.app = (Application) getApplication();

        // universal image loader init
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        // The global loader is initialised each time this activity is created.
        ImageLoader.getInstance().init(config);

        this.fileUtil = new FileUtil(activity);

        // A 300dp square expressed in device pixels; at density 2.0 this is 600 by 600.
        targetSize = new ImageSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics()));

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // 144dp converted to pixels, for example 288 at density 2.0.
        width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 144, metrics);
        height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 144, metrics);

        intent = getIntent();
        // Each extra is copied only when present, so a missing extra leaves the empty-string
        // default; an empty sUrl later keeps the type-based address.
        if (intent.getStringExtra("type") != null) {
            this.sType = intent.getStringExtra("type");
            Log.e(TAG, "WriteActivity type : "+ sType);
        }
        if (intent.getStringExtra("title") != null) {
            this.sTitle = intent.getStringExtra("title");
            Log.e(TAG, "WriteActivity title : "+ sTitle);
        }
        if (intent.getStringExtra("url") != null) {
            this.sUrl = intent.getStringExtra("url");
            Log.e(TAG, "WriteActivity sUrl : "+ sUrl);
        }
        if(intent.getStringExtra("hash") != null){
            this.hash = intent.getStringExtra("hash");
        }

        setLayout();
    }

    public void setLayout() {
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        if (!TextUtils.isEmpty(sTitle)) {
            // Newlines are turned into spaces so a multi-line title fits on the single toolbar
            // line.
            if(sTitle.contains("\n")){ sTitle = sTitle.replaceAll("\n", " "); }
            toolbar_title.setText(sTitle);
        }

        llBack = (LinearLayout) findViewById(R.id.llBack);
        llBack.setOnClickListener(buttonClickListener);

        llWrite = (LinearLayout) findViewById(R.id.llWrite);
        llWrite.setOnClickListener(buttonClickListener);

        llBottom = (LinearLayout) findViewById(R.id.llBottom);

        ImageButton imgbtnGallery = (ImageButton) findViewById(R.id.gallery_button);
        ImageButton imgbtnCamera = (ImageButton) findViewById(R.id.camera_button);
        imgbtnGallery.setOnClickListener(listener);
        imgbtnCamera.setOnClickListener(listener);

        ivImage = (ImageView) findViewById(R.id.ivImage);

        llImageAdd = (LinearLayout) findViewById(R.id.llImageAdd);
        // The image row, delete button and loading views start hidden and are shown by
        // setImageTemp once a picture is attached.
        llImageAdd.setVisibility(View.GONE);

        llDelete = (LinearLayout) findViewById(R.id.llDelete);
        llDelete.setOnClickListener(buttonClickListener);
        llDelete.setVisibility(View.GONE);

        edtTitle = (EditText) findViewById(R.id.edtTitle);
        edtContent = (EditText) findViewById(R.id.edtContent);

        llLoading = (LinearLayout) findViewById(R.id.llLoading);
        llLoading.setVisibility(View.GONE);
        llProgressbar = (LinearLayout) findViewById(R.id.llProgressbar);
        llProgressbar.setVisibility(View.GONE);
        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
        pbLoading.setVisibility(View.GONE);
        avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
        avi.setVisibility(View.GONE);

        swipe_container = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        webview = (WebView) findViewById(R.id.webview);
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webview.getSettings().setJavaScriptEnabled(true);
        // Exposes WebBridge to page scripts under the name APP; this needs the JavaScript setting
        // on the line above.
        webview.addJavascriptInterface(new WebBridge(this.app, this, handler), "APP");
        // No-cache mode plus the clearCache call below means the form is fetched from the server
        // on every load.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // set the setDomStorageEnabled to true
        webview.getSettings().setDomStorageEnabled(true);
        // KitKat and later draw the WebView in a hardware layer; older versions fall back to a
        // software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webview.getSettings().setDatabaseEnabled(true);
        webview.clearCache(true);

        // Pull-to-refresh reloads the current page; CustomWebViewClient receives the same
        // container, which is where the spinner can be stopped.
        swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webview.reload();
            }
        });

        // type 별 분기
        if ("notice_write".equals(this.sType)) {
            // Each known type selects its writeType query; any other type keeps the current value
            // of the static url.
            this.url = "http://src.board-service.example/app/view/write.php?writeType=notice";
        }else if("qna_write".equals(this.sType)){
            this.url = "http://src.board-service.example/app/view/write.php?writeType=qna";
        }else if("teacher_qna_write".equals(this.sType)){
            this.url = "http://src.board-service.example/app/view/write.php?writeType=teacher_qna";
        }else if("teacher_qna_answer".equals(this.sType)){
            this.url = "http://src.board-service.example/app/view/write.php?writeType=teacher_qna_answer&hash="+hash;
        }

        // A non-empty url extra takes precedence over the type-based address.
        if(!"".equals(this.sUrl)){
            this.url = this.sUrl;
        }

        startWebView(url);
    }

    public void startWebView(String url) {
        // Besides the initial load, this is how FileUpload and the write button run IFCreate by
        // passing a javascript: URL.
        Log.e(TAG, "homeintent startwebview url : "+url);
        webview.clearView();
        // The runnable runs after this method returns, so when the launching intent carries a data
        // URI its load comes after the direct loadUrl at the end. An allowed url query parameter
        // is opened in that case, otherwise the given url. With no data URI the runnable loads
        // nothing.
        swipe_container.post(new Runnable() {
            @Override
            public void run() {
                Intent _intent = getIntent();
                Uri uri = _intent.getData();
                if (uri != null) {
                    String goUrl = uri.getQueryParameter("url");
                    if (goUrl != null && CustomWebViewClient.isAllowedHost(goUrl)) {
                        webview.loadUrl(goUrl);
                    } else {
                        webview.loadUrl(url);
                    }
                }
            }
        });

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                boolean bReturn = false;
                try {
                    AlertDialog alertDialog = new AlertDialog.Builder(activity).setTitle("알림").setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    }).setCancelable(false).create();
                    alertDialog.show();
                    bReturn = true;
                } catch (Exception e) {
                }
                return bReturn;
            }
        });

        webview.setWebViewClient(new CustomWebViewClient(activity, swipe_container));
        webview.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Runs only from the write button when a picture is attached, which is why reading element 0
     * in the log line is safe here.
     */
    private void FileUpload() {


        RequestParams params = new RequestParams();

        try {
            if(imageFileArray.size()!=0) {
                // Only the first picture is sent, under the field name file1, together with the
                // board type and the stored member UUID.
                params.put("file1", imageFileArray.get(0).getImageFile());
            }
            params.put("type", sType);
            params.put("device_uuid", app.pref.getValue("memberUuid", ""));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        Log.e(TAG, "WriteActivity FileUpload param : " + imageFileArray.get(0).getImageFile() + " - " + sType + " - " +  app.pref.getValue("memberUuid", ""));

        // The upload goes to a fixed address whatever page was loaded; the progress row set
        // visible by the write button is hidden again in both outcomes.
        HttpClient.postSync("http://src.board-service.example/app/view/upload.php", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                llProgressbar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "서버와의 연결이 원활하지 않습니다.\n잠시후 이용해주세요.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                Log.e(TAG, "fileupload res : " + responseString);
                // A response without the text true leaves the screen open and the progress row
                // visible.
                if(responseString.contains("true")){
                    RequestParams params = new RequestParams();
                    try {
                        // The response is parsed as JSON and its file_name is passed with the
                        // member id to the page's IFCreate function; if parsing fails the
                        // exception is printed and the activity still closes below.
                        JSONObject jsonObject = new JSONObject(responseString);
                        String res = jsonObject.getString("file_name");
                        params.put("file_name", res);
                        startWebView("javascript:IFCreate('" + app.pref.getValue("memberId", "") + "', '" + res + "')");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    llProgressbar.setVisibility(View.GONE);
                    pbLoading.setVisibility(View.GONE);
                    llWrite.setClickable(true);

                    intent.putExtra("type", sType);
                    setResult(RESULT_OK, intent);
                    // Calling the superclass finish skips this class's finish override, so the
                    // result keeps the board type instead of finish.
                    WriteActivity.super.finish();
                    overridePendingTransition(0, 0);
                }
            }
        });

    }

    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Toolbar
                case R.id.llBack:
                    finish();
                    overridePendingTransition(0, 0);
                    break;
                case R.id.llWrite:
                    // The site-code branches contain no statements, so every member code reaches
                    // the same submit logic below.
                    if(app.pref.getValue("memberSiteCode","").startsWith("C") || app.pref.getValue("memberSiteCode","").startsWith("T")) {

                    } else if(app.pref.getValue("memberSiteCode","").startsWith("A")) {
                        if(app.pref.getValue("memberSiteCode","").equals("A003")) {

                        } else if(app.pref.getValue("memberSiteCode","").equals("A002")) {

                        } else if(app.pref.getValue("memberSiteCode","").equals("A001")) {

                        }
                    } else if(app.pref.getValue("memberSiteCode","").startsWith("S")) {

                    }

                    // With a picture the activity waits for the upload callback before closing;
                    // without one it runs IFCreate with an empty file name and closes straight
                    // away.
                    if(imageFileArray != null && imageFileArray.size()>0) {
                        llProgressbar.setVisibility(View.VISIBLE);
                        FileUpload();
                    } else {
                        startWebView("javascript:IFCreate('"+app.pref.getValue("memberId","")+"', '')");
                        intent.putExtra("type", sType);
                        setResult(RESULT_OK, intent);
                        WriteActivity.super.finish();
                        overridePendingTransition(0, 0);
                    }
                    break;
                case R.id.llDelete:
                    // Removal happens only after the user confirms in the popup; NO and close do
                    // nothing.
                    PopupDialog dialog = new PopupDialog(activity, getResources().getString(R.string.alert_title), "certify");
                    dialog.show();
                    dialog.setTouchEventListener(new PopupDialog.TouchEventListener() {
                        @Override
                        public void touchYES() {
                            // Index 0 is removed because the list never holds more than one
                            // picture.
                            if(llImageAdd.getVisibility() == View.VISIBLE) {
                                ivImage.setVisibility(View.GONE);
                                imageFileArray.remove(0);
                                imageCount--;
                            }
                            llDelete.setVisibility(View.GONE);
                        }

                        @Override
                        public void touchNO() {}

                        @Override
                        public void touchClose() {}
                    });
                    break;
                default:
                    break;
            }

        }
    };

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Once one picture is attached, both buttons only show a toast and open no picker.
            if (1 <= imageFileArray.size()) {
                Toast.makeText(getApplicationContext(), "사진은 최대 1장까지 올릴 수 있습니다.",Toast.LENGTH_SHORT).show();
            } else {
                Intent imgIntent;
                switch (view.getId()) {
                    case R.id.camera_button:
                        imgIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The file is created before the capture intent starts; its content URI
                        // goes to the camera as the output target and its absolute path is kept
                        // for onActivityResult.
                        file = fileUtil.saveCameraFile(true);
                        imageUri = fileUtil.getFileUri(context, file);
                        cameraPath = file.getAbsolutePath();
                        imgIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        imgIntent.putExtra("return-data", true);
                        startActivityForResult(imgIntent, REQ_CODE_CAMERA_PICTURE);
                        break;

                    case R.id.gallery_button:
                        imgIntent = new Intent(getApplicationContext(), CustomGalleryActivity.class);
                        // The current picture count is passed so the gallery knows how many are
                        // already attached.
                        imgIntent.putExtra("count",imageFileArray.size());
                        startActivityForResult(imgIntent, REQ_CODE_GALLERY_PICTURE);
                        break;
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Routes the back key through the overridden finish, so the caller receives type finish.
        activity.finish();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, and super is then not called either.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                default:
                    break;
                case REQ_CODE_GALLERY_PICTURE:
                    avi.setVisibility(View.VISIBLE);
                    // The gallery returns its choices as a path list under all_path; each path is
                    // decoded and attached in order.
                    ArrayList<String> list = data.getStringArrayListExtra("all_path");
                    for (String path : list) {
                        imagePath = path;
                        setImageTemp(imagePath, "", false);
                    }
                    break;
                case REQ_CODE_CAMERA_PICTURE:
                    avi.setVisibility(View.VISIBLE);
                    // The camera wrote into the file created when the button was pressed, so its
                    // stored path is decoded here.
                    setImageTemp(cameraPath, "", true);
                    break;
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Looks up the file-system path of a media URI by reading the DATA column of the first row the
     * content resolver returns.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * A null decode, such as from an unreadable file, hides the spinner, shows a save-failure
     * toast and attaches nothing.
     */
    private void setImageTemp(String filePath, String id, boolean isCamera) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        // Each dimension is halved, so a 4000 by 3000 photo decodes to 2000 by 1500, using a
        // quarter of the memory.
        option.inSampleSize = 2;


        // 임시저장
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, option);
        if (bitmap == null) {
            avi.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), R.string.message_save_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        // The bitmap is saved into a temp file and then recycled, so only the file is used
        // afterwards, for the thumbnail and the upload.
        File tempfile = fileUtil.saveTempFile(bitmap, filePath, isCamera, "");
        bitmap.recycle();

        // The display name is the last path segment, for example a.jpg from
        // /storage/emulated/0/DCIM/a.jpg.
        String[] tokens = filePath.split("\\/");

        String stringName = tokens[tokens.length - 1];

        ImageFileInfo data = new ImageFileInfo();
        data.setImageFile(tempfile);
        data.setTag(String.valueOf(imageCount));
        data.setImagePath(filePath);
        data.setImageId(id);
        data.setFileName(stringName);

        imageFileArray.add(data);

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, height);
        // Adds 8 pixels of space to the right of the thumbnail.
        param.setMargins(0, 0, 8, 0);

        ivImage.setLayoutParams(param);
        imageCount++;

        Glide.with(this).load(tempfile).into(ivImage);
        ivImage.setVisibility(View.VISIBLE);
        llImageAdd.setVisibility(View.VISIBLE);
        llDelete.setVisibility(View.VISIBLE);

        // Tapping the thumbnail offers the same removal as the delete button but uses a standard
        // dialog, and removes unconditionally on confirm.
        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                view.getTag().toString();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("이미지를 삭제하시겠습니까?");

                builder.setPositiveButton("확인",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ivImage.setVisibility(View.GONE);
                                imageFileArray.remove(0);
                                imageCount--;
                                llDelete.setVisibility(View.GONE);
                            }
                        });
                builder.setNegativeButton("취소", null);
                builder.show();
            }
        });

        // Hides the spinner that onActivityResult showed before decoding began.
        if (avi.getVisibility() == View.VISIBLE) {avi.setVisibility(View.GONE);}
    }

    /**
     * Every close through this method reports RESULT_OK with type finish, which the caller can
     * tell apart from a board type sent after a submit.
     */
    public void finish() {
        intent.putExtra("type", "finish");
        setResult(RESULT_OK, intent);
        super.finish();
    }
    @Override
    public void onDestroy() {

        // The static layout is cleared only when non-null; each child is cast to ImageView and its
        // bitmap recycled before the views are removed.
        if (layout != null) {
            for (int idx = 0; idx < layout.getChildCount(); idx++) {
                ImageView image = (ImageView) layout.getChildAt(idx);
                BitmapDrawable bitmap = (BitmapDrawable) image.getDrawable();
                bitmap.getBitmap().recycle();
            }
            layout.removeAllViews();
        }
        if (imageFileArray.size()!=0) {
            for (ImageFileInfo data : imageFileArray) {
                File file = data.getImageFile();
                if(file!=null && file.exists()){
                    // Only temp copies whose path contains DCIM/Temp under external storage are
                    // deleted through FileUtil; other files are left alone.
                    if(file.getAbsolutePath().contains(Environment.getExternalStorageDirectory()+"/DCIM/Temp")){
                        fileUtil.deleteContentResolver(file);
                    }
                }
            }
            imageFileArray.clear();
        }

        super.onDestroy();
    }
}
