/*
 * Resolves a Uri from a picker or camera to a readable file path: file Uris give their path, Uris
 * of the app's own FileProvider are mapped back to their folder, others are tried through the
 * media _data column, and whatever is left is copied into the cache folder. Returns null when no
 * path can be made.
 */
package com.zalvivex.keyuanbao.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Turns a file:// or content:// Uri into a path on disk. */
public class FileHelper {

    public static String getFileAbsolutePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String authority = uri.getAuthority();
        String pkg = context.getPackageName();
        // Both authorities are checked so Uris from either a .provider or a .fileprovider
        // declaration map back; PhotoHelper builds its Uris with .provider.
        if ((pkg + ".provider").equals(authority) || (pkg + ".fileprovider").equals(authority)) {
            return fromOwnProvider(context, uri);
        }
        String[] column = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, column, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                // A path the app cannot read falls through to the copy below.
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (Exception ignored) {
            // the provider has no _data column: copy the content below
        }
        return copyToCache(context, uri);
    }

    /** Maps a URI of the app's FileProviders back through res/xml/file_paths.xml. */
    private static String fromOwnProvider(Context context, Uri uri) {
        String path = uri.getPath() == null ? "" : uri.getPath();
        // The first path segment is the root name; the search starts at 1 to skip the leading
        // slash. For /files/a/b.jpg, slash is 6, name is files and rest is a/b.jpg, giving
        // getFilesDir()/a/b.jpg.
        int slash = path.indexOf('/', 1);
        // A path with only one segment, like /files, has no file part and yields null.
        if (slash < 0) {
            return null;
        }
        String name = path.substring(1, slash);
        String rest = path.substring(slash + 1);
        File base;
        switch (name) {
            case "external":
                base = Environment.getExternalStorageDirectory();
                break;
            case "external_files":
                base = context.getExternalFilesDir(null);
                break;
            case "files":
                base = context.getFilesDir();
                break;
            case "cache":
                base = context.getCacheDir();
                break;
            default:
                // Unknown root names resolve rest against the file system root.
                base = new File("/");
        }
        return new File(base, rest).getAbsolutePath();
    }

    private static String copyToCache(Context context, Uri uri) {
        // Fallback name when the provider gives no display name.
        String name = "pick_" + System.currentTimeMillis();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
        } catch (Exception ignored) {
            // keep the generated name
        }
        // A cached file of the same name is overwritten.
        File out = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
