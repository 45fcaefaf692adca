/*
 * Lets the user pick photos from the DCIM folder and its direct subfolders, then returns the
 * chosen paths. setLayout scans the folders into imagePathList, sorts them newest first by
 * modification time and binds the grid. Taps toggle paths in selectPathList. A new pick is refused
 * once the already-attached photos plus the picks reach MAX_COUNT. The complete button returns the
 * selection with RESULT_OK. Both back paths finish without setting a result, so the caller gets
 * RESULT_CANCELED.
 */
package net.quavator.chamathnotice.write;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.quavator.chamathnotice.R;
import net.quavator.chamathnotice.util.ToastUtils;

/**
 * 사진 선택 화면 (WriteActivity, QnaAnswerWriteActivity, ProfileEditActivity)
 * 기기의 DCIM 폴더(앱이 사진을 저장하는 곳 포함)의 사진을 보여주고, 선택한 사진 경로를 all_path 로 돌려줍니다.
 */
public class CustomGalleryActivity extends Activity {
    private static String TAG = CustomGalleryActivity.class.getSimpleName();

    /**
     * With the limit at 1: when imageCount is 0, the first tap selects a photo and tapping a
     * second, different photo shows the limit toast. When imageCount is 1 or more, nothing can be
     * selected.
     */
    private static final int MAX_COUNT = 1;

    private Activity activity;
    private Context context;

    private LinearLayout llBack, llComplete;
    private TextView tvEmpty;
    private GridView gvGallery;
    private GalleryAdapter adapter;

    /**
     * The number of photos the caller already holds, counted against MAX_COUNT.
     */
    private int imageCount = 0;
    /**
     * Read from the flag extra and only logged here.
     */
    private String flag = "";

    private ArrayList<String> imagePathList = new ArrayList<String>();
    /**
     * Paths in the order they were tapped. This same list is sent back under all_path.
     */
    private ArrayList<String> selectPathList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_custom_gallery);

        activity = this;
        context = getApplicationContext();

        // 이미 첨부된 사진 수 (ProfileEditActivity 는 문자열 "1" 을 보내므로 0 으로 읽힘)
        imageCount = getIntent().getIntExtra("count", 0);
        if (getIntent().getStringExtra("flag") != null) {
            flag = getIntent().getStringExtra("flag");
        }
        Log.e("m-Log", TAG + " count : " + imageCount + " flag : " + flag);

        setLayout();
    }

    private void setLayout() {
        llBack = (LinearLayout) findViewById(R.id.llBack);
        llBack.setOnClickListener(buttonClickListener);
        llComplete = (LinearLayout) findViewById(R.id.llComplete);
        llComplete.setOnClickListener(buttonClickListener);
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);
        gvGallery = (GridView) findViewById(R.id.gvGallery);

        // Cleared before scanning, so the list holds only this scan's results.
        imagePathList.clear();
        // Scans the DCIM folder on external storage. A missing or unreadable folder yields no
        // images.
        findImages(new File(Environment.getExternalStorageDirectory() + "/DCIM"), 0);
        Collections.sort(imagePathList, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                // b is compared before a, so files with larger lastModified values (the newer
                // files) come first. A file whose time cannot be read reports 0 and sorts last.
                return Long.compare(new File(b).lastModified(), new File(a).lastModified());
            }
        });
        Log.e("m-Log", TAG + " images : " + imagePathList.size());

        // The empty message shows only when the scan found no images; the grid is attached either
        // way.
        tvEmpty.setVisibility(imagePathList.size() == 0 ? View.VISIBLE : View.GONE);

        adapter = new GalleryAdapter();
        gvGallery.setAdapter(adapter);
        gvGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = imagePathList.get(position);
                // A selected path is deselected when tapped, even at the limit, so the user can
                // swap one choice for another.
                if (selectPathList.contains(path)) {
                    selectPathList.remove(path);
                } else if (imageCount + selectPathList.size() >= MAX_COUNT) {
                    ToastUtils.Toast(context, "사진은 최대 1장까지 올릴 수 있습니다.");
                } else {
                    selectPathList.add(path);
                }
                // Rebinds the visible cells so each checkbox reflects the new selection.
                adapter.notifyDataSetChanged();
            }
        });
    }

    // DCIM 과 그 하위 폴더의 사진 파일
    private void findImages(File dir, int depth) {
        File[] files = dir.listFiles();
        // listFiles returns null for a non-directory or on an I/O error, which ends this branch.
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                // DCIM is depth 0, so its direct subfolders are scanned but deeper ones are not.
                // DCIM/Camera/a.jpg is found; DCIM/Camera/x/b.jpg is not.
                if (depth < 1) findImages(file, depth + 1);
            } else {
                // Lowercased so extensions such as .JPG also match.
                String name = file.getName().toLowerCase();
                if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".gif")) {
                    imagePathList.add(file.getAbsolutePath());
                }
            }
        }
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.llBack:
                    finish();
                    overridePendingTransition(0, 0);
                    break;
                case R.id.llComplete:
                    // An empty selection keeps the screen open with a prompt instead of returning.
                    if (selectPathList.size() == 0) {
                        ToastUtils.Toast(context, "사진을 선택해주세요.");
                        break;
                    }
                    Intent data = new Intent();
                    data.putStringArrayListExtra("all_path", selectPathList);
                    setResult(RESULT_OK, data);
                    finish();
                    overridePendingTransition(0, 0);
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Reads imagePathList and selectPathList straight from the activity, so it needs only
     * notifyDataSetChanged after either list changes.
     */
    private class GalleryAdapter extends BaseAdapter {

        class ViewHolder {
            ImageView ivThumb;
            CheckBox cbSelect;
        }

        @Override
        public int getCount() {
            return imagePathList.size();
        }

        @Override
        public Object getItem(int position) {
            return imagePathList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.custom_gallery_item, parent, false);
                holder = new ViewHolder();
                holder.ivThumb = (ImageView) view.findViewById(R.id.ivThumb);
                holder.cbSelect = (CheckBox) view.findViewById(R.id.cbSelect);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            String path = imagePathList.get(position);
            // Glide loads thumbnails asynchronously and tracks the target view, so a recycled cell
            // shows the image for its current path.
            Glide.with(activity).load(new File(path)).into(holder.ivThumb);
            // The checked state is derived from the selection list on every bind rather than
            // stored in the cell, so a recycled cell does not keep an old check.
            holder.cbSelect.setChecked(selectPathList.contains(path));
            return view;
        }
    }
}
