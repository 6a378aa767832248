package com.zalvivex.keyuanbao.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import okhttp3.OkHttpClient;

/** Base of the tab fragments: the HTTP client field and a toast safe from any thread. */
public class BaseWorkerFragment extends Fragment {
    public OkHttpClient mOkHttpClient;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void showToast(final String msg) {
        mainHandler.post(() -> {
            Context context = getContext() != null ? getContext() : App.getContext();
            if (context != null) {
                Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
