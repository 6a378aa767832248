package com.zalvivex.keyuanbao.activity;

import android.graphics.Bitmap;

import com.zalvivex.keyuanbao.base.App;
import com.zalvivex.keyuanbao.base.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The personal info screen. Only its image compression is used: AddRecPhotoActivity calls it
 * before an upload.
 */
public class PersonalInfoActivity extends BaseActivity {

    /**
     * Encodes the bitmap as JPEG, lowering quality by 10 until it is 500 KB or less, and writes it
     * to the app's files folder. Returns null for a null bitmap.
     */
    public static File compressImage(Bitmap image) {
        if (image == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        while (baos.toByteArray().length / 1024 > 500 && options > 10) {
            baos.reset();
            options -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(System.currentTimeMillis()));
        File file = new File(App.getContext().getFilesDir().getPath(), timeStamp + ".png");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(baos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
}
