/*
 * Collects permission names into a list with no repeats, then checks which of them are not yet
 * held. If any are missing, it adds a headless RequestFragment to the front FragmentActivity, and
 * the fragment's system result comes back through deliver(). deliver() clears the callback before
 * calling it, so the callback fires at most once per builder. When nothing is missing, onGranted
 * runs synchronously inside request(). When there is no usable activity, onDenied runs without
 * asking the user.
 */
package com.zalvivex.keyuanbao.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalvivex.keyuanbao.base.App;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks for runtime permissions through the activity in front (App.getCurrentActivity()):
 * permission(names).callback(cb).request(). Group names are expanded to their permissions; the
 * callback is called once, onGranted when every permission is held, else onDenied.
 */
public final class PermissionUtils {

    public interface SimpleCallback {
        void onGranted();

        void onDenied();
    }

    private static final String TAG = "PermissionUtils";
    /**
     * Holds permissions in the order they were expanded, each once; for example, naming STORAGE
     * and READ_EXTERNAL_STORAGE below API 33 still yields one READ_EXTERNAL_STORAGE entry.
     */
    private final List<String> permissions = new ArrayList<>();
    /**
     * While this is null, deliver() does nothing; it is also reset to null after the first
     * delivery.
     */
    private SimpleCallback callback;

    /**
     * For example, permission(STORAGE, CAMERA) on API 33+ gives [READ_MEDIA_IMAGES,
     * READ_MEDIA_VIDEO, CAMERA].
     */
    private PermissionUtils(String... names) {
        for (String name : names) {
            for (String p : expand(name)) {
                if (!permissions.contains(p)) {
                    permissions.add(p);
                }
            }
        }
    }

    public static PermissionUtils permission(String... names) {
        return new PermissionUtils(names);
    }

    public PermissionUtils callback(SimpleCallback callback) {
        this.callback = callback;
        return this;
    }

    public void request() {
        final List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(App.getContext(), p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        // Everything is already held, so the callback fires at once on the calling thread and no
        // fragment is added.
        if (missing.isEmpty()) {
            deliver(true);
            return;
        }
        Activity activity = App.getCurrentActivity();
        // Without a front FragmentActivity, or while it is finishing, no request can be shown, so
        // the result is a denial.
        if (!(activity instanceof FragmentActivity) || activity.isFinishing()) {
            deliver(false);
            return;
        }
        // Only the missing permissions are asked for; owner and wanted are plain fields rather
        // than fragment arguments, so a fragment the system rebuilds has owner null.
        RequestFragment fragment = new RequestFragment();
        fragment.owner = this;
        fragment.wanted = missing.toArray(new String[0]);
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, TAG).commitAllowingStateLoss();
    }

    private void deliver(boolean granted) {
        // The callback is taken and cleared before it is invoked, so a second deliver() call, or
        // one made from inside the callback, is a no-op.
        SimpleCallback cb = callback;
        callback = null;
        if (cb == null) {
            return;
        }
        if (granted) {
            cb.onGranted();
        } else {
            cb.onDenied();
        }
    }

    private static List<String> expand(String name) {
        switch (name) {
            case Manifest.permission_group.STORAGE:
                // From API 33 the media permissions replace the storage pair.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    return Arrays.asList(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
                }
                return Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            case Manifest.permission_group.CAMERA:
                return Arrays.asList(Manifest.permission.CAMERA);
            case Manifest.permission_group.LOCATION:
                return Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            case Manifest.permission_group.CONTACTS:
                return Arrays.asList(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
            // Any name that is not one of these four groups passes through as a single permission.
            default:
                return Arrays.asList(name);
        }
    }

    /** Headless fragment that makes the system request and hands the answer back once. */
    public static class RequestFragment extends Fragment {
        PermissionUtils owner;
        String[] wanted;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A fragment rebuilt without its owner has nobody to answer, so it removes itself
            // instead of asking.
            if (owner == null) {
                requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            // The request code is not checked in onRequestPermissionsResult.
            requestPermissions(wanted, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            // An empty result array, as when the request is interrupted, starts and stays false;
            // after that, a single non-granted entry makes the whole result a denial.
            boolean granted = results.length > 0;
            for (int r : results) {
                granted &= r == PackageManager.PERMISSION_GRANTED;
            }
            // The fragment removes itself first, then answers; clearing owner keeps a repeated
            // result from delivering again.
            requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (owner != null) {
                owner.deliver(granted);
                owner = null;
            }
        }
    }
}
