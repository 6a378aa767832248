/*
 * Starts the album, camera and crop screens for a result; callers match the result in
 * onActivityResult by its request code. Camera and crop write into files under the app's own
 * folder, shared with the other app through a Uri built by uriFor.
 */
package com.zalvivex.keyuanbao.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Picture sources through the system's own screens: the album (request 1001), the camera (1002)
 * and the crop screen (1003).
 */
public class PhotoHelper {

    public static void getPicFromAlbm(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 1001);
    }

    /** Starts the camera writing into a new file, and returns that file. */
    public static File getPicFromCamera(Activity activity) {
        File file = new File(picturesDir(activity), System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full picture to this Uri instead of returning a thumbnail in the
        // result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriFor(activity, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, 1002);
        return file;
    }

    /** Starts the crop screen on uri, writing a square picture; returns the output file's path. */
    public static String clipPhoto(Activity activity, Uri uri) {
        File out = new File(picturesDir(activity), "clip_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        // With return-data false the cropped picture is written to EXTRA_OUTPUT, not put into the
        // result Intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriFor(activity, out));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, 1003);
        // The path is returned at launch; the file only holds the picture once result 1003 comes
        // back.
        return out.getAbsolutePath();
    }

    private static File picturesDir(Activity activity) {
        File dir = activity.getExternalFilesDir(null);
        // getExternalFilesDir is null when shared storage is unavailable, so internal storage is
        // used instead.
        if (dir == null) {
            dir = activity.getFilesDir();
        }
        dir.mkdirs();
        return dir;
    }

    private static Uri uriFor(Activity activity, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N a file Uri passed to another app throws FileUriExposedException, so a
            // content Uri of the .provider authority is used; FileHelper maps it back to a path.
            return FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
        }
        return Uri.fromFile(file);
    }
}
