/*
 * Copies an image file into the device gallery under DCIM and returns a Uri for the copy, or null
 * when nothing was saved. Below Android 10 it needs the write-storage permission and writes the
 * bytes into the public DCIM folder under a millisecond-timestamp name. It then broadcasts a
 * media-scanner request for the file; without the permission it starts the permission flow and
 * returns null. From Android 10 on it inserts a pending MediaStore row, streams the bytes into it
 * and clears the pending flag, deleting the row if the copy fails.
 */
package com.m2.m2frame;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import td.utils.SPUtils;

//图片保存工具
public class MediaSaveHelper {
    private final static int REQUEST_PERMISSION = 212;
    private static final String TAG = "MediaSaveHelper";

    /**
     * 保存图片到相册
     *
     * @param context       activity
     * @param inputFilePath 临时文件地址
     * @return 保存后的Uri，无权限或保存失败时返回null
     */
    public static Uri saveAlbum(Activity context, String inputFilePath) {

        //图片格式
        String extension = inputFilePath.substring(inputFilePath.lastIndexOf(".") + 1);
        //图片名字
        String fileName = System.currentTimeMillis() + "." + extension;

        // The extension is the text after the last dot, so "/cache/shot.PNG" gives "PNG" and a
        // name "<millis>.PNG"; with no dot lastIndexOf returns -1 and the whole path becomes the
        // extension. RELATIVE_PATH and IS_PENDING exist only from Android 10, so older releases
        // write the file directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

            if (!isGranted(context)) {
                //没权限，去申请
                Log.e(TAG, "save to album need storage permission");
                // The save is not resumed after the user answers; the caller gets null and must
                // call saveAlbum again.
                requestPermission(context);
                return null;
            }

            File pictureFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File savedFile = new File(pictureFolder, fileName);

            //执行拷贝操作
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            try {
                inputStream = new FileInputStream(inputFilePath);
                outputStream = new FileOutputStream(savedFile);
                byte buffer[] = new byte[1024];
                int length;
                while ((length = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A partly written copy is removed, so no URI is returned for it below.
                savedFile.delete();
            } finally {
                // Each stream is closed in its own try, so a failure closing the output still lets
                // the input be closed.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException ignored) {
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            Uri uri = null;
            if (savedFile.exists()) {
                uri = Uri.parse("file://" + savedFile.getAbsolutePath());
                Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanFileIntent.setData(uri);
                context.sendBroadcast(scanFileIntent);
            }
            return uri;
        }


        // If external storage is not mounted, the row goes into the internal images collection
        // instead.
        Uri collection = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ?
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.INTERNAL_CONTENT_URI;

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        // The MIME type comes from the lower-cased extension, so "PNG" maps to "image/png"; an
        // extension MimeTypeMap does not know gives null.
        values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase()));
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/");
        // While IS_PENDING is 1 the new item is hidden from other apps until its bytes are
        // written.
        values.put(MediaStore.Images.Media.IS_PENDING, 1);
        Uri resultUri = context.getContentResolver().insert(collection, values);

        if (resultUri == null) {
            return null;
        }

        try (InputStream inputStream = new FileInputStream(inputFilePath);
             OutputStream os = context.getContentResolver().openOutputStream(resultUri)) {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            // Clearing the values makes the update change only IS_PENDING, which publishes the
            // finished item.
            values.clear();
            values.put(MediaStore.Images.Media.IS_PENDING, 0);
            context.getContentResolver().update(resultUri, values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            // The pending row is deleted so a failed copy leaves no empty gallery entry.
            context.getContentResolver().delete(resultUri, null, null);
            return null;
        }

        return resultUri;


    }

    /**
     * Below Android 6 storage permission is granted at install, so only later releases check it at
     * run time.
     */
    private static boolean isGranted(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * 申请写权限
     *
     * @param context activity
     */
    private static void requestPermission(Activity context) {
        // The system dialog is requested the first time and whenever a rationale should be shown.
        // Otherwise the user has refused it for good and is sent to this app's settings screen to
        // grant it by hand.
        if (!(boolean) SPUtils.get(context, "storage_permission_asked", false)
                || context.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The flag is set before asking, so once the user has refused and no rationale is due,
            // later calls open the settings screen instead.
            SPUtils.put(context, "storage_permission_asked", true);
            ArrayList<String> permissionsList = new ArrayList<>();
            permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            context.requestPermissions(permissionsList.toArray(new String[0]), REQUEST_PERMISSION);
        } else {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A "package:<name>" Uri makes the settings intent open this app's own details page.
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            startActivitySafely(context, intent);
        }
    }

    /**
     * Logs the call, then starts the activity; a null intent is ignored.
     */
    public static void startActivitySafely(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        activity.startActivity(intent);
    }
}
