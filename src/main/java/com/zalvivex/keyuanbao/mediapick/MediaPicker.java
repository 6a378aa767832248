/*
 * Launches the system content picker for pictures or videos and turns its reply into MediaEntity
 * items with a file path and name. The pick limit crosses from forResult to the static
 * obtainMediaResults through a static field, since the builder is gone by the time the result
 * arrives.
 */
package com.zalvivex.keyuanbao.mediapick;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.zalvivex.keyuanbao.base.App;
import com.zalvivex.keyuanbao.helper.FileHelper;
import com.zalvivex.keyuanbao.mediapick.entity.MediaEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks pictures (media type 1) or videos (2) with the system's picker:
 * create(activity).setMaxPickNum(n).setMediaType(t).forResult(code), then
 * obtainMediaResults(data) in onActivityResult.
 */
public class MediaPicker {
    /**
     * Shared by every picker and back to 1 only when the process starts again, so a result read in
     * a new process is capped at one item.
     */
    private static int lastMaxPickNum = 1;
    private final Activity activity;
    private int maxPickNum = 1;
    private int mediaType = 1;

    private MediaPicker(Activity activity) {
        this.activity = activity;
    }

    public static MediaPicker create(Activity activity) {
        return new MediaPicker(activity);
    }

    public MediaPicker setMaxPickNum(int maxPickNum) {
        this.maxPickNum = maxPickNum;
        return this;
    }

    public MediaPicker setMediaType(int mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public void forResult(int requestCode) {
        lastMaxPickNum = maxPickNum;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mediaType == 2 ? "video/*" : "image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Pickers may ignore any count, so the limit is applied again when results are read.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxPickNum > 1);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The picked items, at most the number allowed by the last forResult. */
    public static List<MediaEntity> obtainMediaResults(Intent data) {
        List<Uri> uris = new ArrayList<>();
        // Multiple picks arrive as ClipData, a single pick as getData; data must not be null.
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        List<MediaEntity> result = new ArrayList<>();
        for (Uri uri : uris) {
            String path = FileHelper.getFileAbsolutePath(App.getContext(), uri);
            // Uris with no path are skipped without using up the limit. With a limit of 2 and
            // three readable picks, the third is dropped.
            if (path == null || result.size() >= lastMaxPickNum) {
                continue;
            }
            MediaEntity entity = new MediaEntity();
            entity.setPath(path);
            entity.setName(new File(path).getName());
            result.add(entity);
        }
        return result;
    }
}
