/*
 * Saves bitmaps as image files under DCIM/<app_name> on external storage and builds shareable URIs
 * for files. saveBitmapToFile, and saveTempFile with isTemp true, register a MediaStore row and
 * write through the content resolver. saveTempFile with isTemp false writes the file directly.
 * saveTempFile first undoes EXIF rotation and can record the result as a profile or background
 * image. Each save calls getTempImageFile first, because it creates the folder and sets fileName,
 * which the MediaStore title and the profile path read afterwards.
 */
package net.quavator.chamathnotice.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import net.quavator.chamathnotice.R;
import net.quavator.chamathnotice.vo.UserProfile;

/**
 * 파일 공통 클레스 입니다.
 */

public class FileUtil {

    /**
     * Holds the last name handed to getTempImageFile, so it reflects only the most recent save on
     * this instance.
     */
    private String fileName;
    private String defaultDir;
    private String tempDir;
    private String cameraDir;
    private Application app;
    private Context context;
    private ContentResolver contentResolver;
    private Uri contentUri;

    public FileUtil(Context context) {
        fileName = "";
        defaultDir = "";
        tempDir = "/Temp";
        cameraDir = "/Camera";
        contentResolver = null;
        // Every insert and delete here targets the external images table, whatever the MIME type.
        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        app = (Application) context.getApplicationContext();
        this.context = context;

        if (contentResolver == null) {
            contentResolver = context.getContentResolver();
        }
    }

    /**
     * @param bitmap     Bitmap 정보
     */
    public File saveBitmapToFile(Bitmap bitmap, String filePath) {
        String mimeType = getMimeType(filePath);
        filePath = Uri.parse(filePath).getLastPathSegment();
        File tempImageFile = getTempImageFile(filePath);

        forceMediaScan(tempImageFile, bitmap, mimeType);

        return tempImageFile;
    }

    public File saveTempFile(Bitmap bitmap, String filePath, boolean isTemp, String type) {

        try{
            // If the orientation cannot be read from filePath, the exception is printed and the
            // bitmap is saved unrotated.
            ExifInterface exifInterface = new ExifInterface(filePath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int exifDegree = exifOrientationToDegrees(orientation);
            // rotate recycles the passed bitmap when it makes a new one, so only the returned
            // bitmap may be used after this.
            bitmap = rotate(bitmap, exifDegree);

        }catch (Exception e){
            e.printStackTrace();
        }
        String mimeType;
        defaultDir = isTemp ? cameraDir : tempDir;

        // The saved name is the source's last path segment, so two sources with the same name
        // target the same file.
        File tempImageFile = getTempImageFile(Uri.parse(filePath).getLastPathSegment());

        // A missing or unknown extension gives null here, and both writers then encode as PNG.
        mimeType = getMimeType(filePath);
        Log.e("m-Log", "mime type : " + mimeType + " file path : " + tempImageFile.getAbsolutePath());

        // The MediaStore path shows a success or failure toast; the direct write shows none and
        // adds no media row.
        if (isTemp) {
            forceMediaScan(tempImageFile, bitmap, mimeType);
        } else {
            fileOutputStream(tempImageFile, bitmap, mimeType);
        }

        if("profile".equals(type) || "profile_bg".equals(type)){
            // Reuses the first stored profile whose user_id equals the saved memberId, or creates
            // one for that member.
            List<UserProfile> list_userProfile = UserProfile.find(UserProfile.class, "user_id = ?", app.pref.getValue("memberId", ""));
            UserProfile userProfile;
            if(list_userProfile != null && list_userProfile.size() > 0){
                userProfile = list_userProfile.get(0);
            } else {
                userProfile = new UserProfile();
                userProfile.setUserId(app.pref.getValue("memberId", ""));
            }

            String profile_img_file_path = "file://" + Environment.getExternalStorageDirectory() + "/DCIM/" + context.getResources().getString(R.string.app_name) + "/" + fileName;

            // Only one of the two image paths is set, so an existing profile keeps its other path.
            if("profile".equals(type)){
                userProfile.setImagePath(profile_img_file_path);
            } else {
                userProfile.setBackgroundImagePath(profile_img_file_path);
            }

            userProfile.save();
        }

        return tempImageFile;
    }

    /**
     * Only creates the folder and picks a yyyyMMdd_HHmmss.png name; nothing is written, and two
     * calls in the same second get the same name.
     */
    public File saveCameraFile(boolean isTemp) {
        defaultDir = cameraDir;
        return getTempImageFile(dateTime()+".png");
    }

    private String dateTime(){
        String time = "";
        // java.sql.Date extends java.util.Date, so SimpleDateFormat accepts it; fields use the
        // device's default time zone.
        Date nowTime = new Date(System.currentTimeMillis());
        SimpleDateFormat sdfNow1 = new SimpleDateFormat("yyyy", Locale.KOREA);
        SimpleDateFormat sdfNow2 = new SimpleDateFormat("MM", Locale.KOREA);
        SimpleDateFormat sdfNow3 = new SimpleDateFormat("dd", Locale.KOREA);
        SimpleDateFormat sdfNow4 = new SimpleDateFormat("HH", Locale.KOREA);
        SimpleDateFormat sdfNow5 = new SimpleDateFormat("mm", Locale.KOREA);
        SimpleDateFormat sdfNow6 = new SimpleDateFormat("ss", Locale.KOREA);
        // The six parts joined give yyyyMMdd_HHmmss, always 15 characters.
        time = sdfNow1.format(nowTime) +sdfNow2.format(nowTime)+sdfNow3.format(nowTime)+"_"+sdfNow4.format(nowTime)
                +sdfNow5.format(nowTime)+sdfNow6.format(nowTime);
        return time;
    }

    private File getTempImageFile(String filePath) {

        File file = new File(Environment.getExternalStorageDirectory()
                + "/DCIM/" + context.getResources().getString(R.string.app_name));
        // The mkdirs result is ignored; an existing folder just returns false.
        file.mkdirs();

        // Stored for forceMediaScan's title and for the profile path in saveTempFile.
        this.fileName = filePath;

        return new File(file, this.fileName);
    }

    private String getMimeType(String filePath) {
        // With no extension this yields an empty string, and getMimeTypeFromExtension returns null
        // for that or any unknown extension.
        String ext = MimeTypeMap.getFileExtensionFromUrl(filePath);
        return (ext != null) ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) : null;
    }

    public void deleteContentResolver(File file) {
        // Matches MediaStore rows by the exact absolute path in the DATA column, then deletes the
        // file itself; neither result is checked.
        final String[] selectionArgs = { file.toString() };
        final String selection = MediaStore.Images.ImageColumns.DATA + "=?";
        contentResolver.delete(contentUri, selection, selectionArgs);

        file.delete();
    }

    private void fileOutputStream(File tempImageFile, Bitmap bitmap,
                                  String mimeType) {

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(tempImageFile);

            // Only image/jpeg is encoded as JPEG; every other type, null included, becomes PNG,
            // where the quality value has no effect.
            if ("image/jpeg".equals(mimeType)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } else if ("video/mp4".equals(mimeType)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }

            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void forceMediaScan(File tempImageFile, Bitmap bitmap, String mimeType) {
        OutputStream outputStream = null;

        ContentValues values = new ContentValues();
        values.clear();
        // The row points at the target path and is titled with fileName, so getTempImageFile must
        // already have set it for this file.
        values.put(MediaStore.Images.ImageColumns.DATA,
                tempImageFile.toString());
        values.put(MediaStore.Images.ImageColumns.TITLE, fileName);
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED,
                System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, mimeType);

        Uri item = null;
        try {
            // If the media store rejects the row, the catch writes the file directly and item
            // stays null, which skips the stream write below.
            item = contentResolver.insert(contentUri, values);
        } catch (IllegalArgumentException e) {
            // 미디어 DB 가 _data 지정을 거부하는 경우 (Android 11+): 파일에 직접 저장
            fileOutputStream(tempImageFile, bitmap, mimeType);
        }

        try {
            // insert can also return null. In either null case nothing is written here, and the
            // success toast below still shows.
            if (item != null) {
                outputStream = contentResolver.openOutputStream(item);

                if ("image/jpeg".equals(mimeType)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                            outputStream);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100,
                            outputStream);
                }
                outputStream.flush();
                outputStream.close();
            }

            ToastUtils.Toast(context, R.string.message_save_success);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            ToastUtils.Toast(context, R.string.message_save_fail);
        } catch (IOException ex) {
            ex.printStackTrace();
            ToastUtils.Toast(context, R.string.message_save_fail);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();

                    // Runs only when the stream was opened and its second close succeeds.
                    new SingleMediaScan(context, tempImageFile);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public Bitmap rotate(Bitmap bitmap, int degrees){
        // Zero degrees or a null bitmap returns the input unchanged.
        if(degrees != 0 && bitmap != null){
            Matrix m = new Matrix();
            // Rotates about the centre. createBitmap sizes the output to the rotated bounds, so 90
            // degrees turns 400x300 into 300x400.
            m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
            // If memory runs out, the error is swallowed and the unrotated bitmap is returned.
            try{
                Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                // createBitmap can return the same object, so the source is recycled only when a
                // distinct bitmap came back.
                if(bitmap != converted){
                    bitmap.recycle();
                    bitmap = converted;
                }
            } catch (OutOfMemoryError e){
            }
        }
        return bitmap;
    }

    public int exifOrientationToDegrees(int exifOrientation)
    {
        // Only the three plain rotations map to degrees. Normal, undefined and all mirrored
        // orientations give 0.
        if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_90){
            return 90;
        } else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_180){
            return 180;
        } else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_270){
            return 270;
        }
        return 0;
    }

    public Uri getFilePathUri(Context context, String filePath){
        // Replaces the constructor's context, which later toasts and resource lookups use.
        this.context = context;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return FileProvider.getUriForFile(context, "net.quavator.chamathnotice.fileprovider", new File(filePath));
        } else {
            return Uri.fromFile(new File(filePath));
        }
    }

    /**
     * Same as getFilePathUri, but takes a File.
     */
    public Uri getFileUri(Context context, File file){
        this.context = context;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return FileProvider.getUriForFile(context, "net.quavator.chamathnotice.fileprovider", file);
        } else {
            return Uri.fromFile(file);
        }
    }
}
