package com.zalvivex.keyuanbao.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import okhttp3.OkHttpClient;

/**
 * Base of the app's screens: the shared HTTP client field, toasts (and the network-error answer
 * that also hides a loading view) that may be shown from any thread, and hiding the soft keyboard.
 */
public class BaseActivity extends AppCompatActivity {
    public OkHttpClient mOkHttpClient;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void showToast(final String msg) {
        runOnMain(() -> Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show());
    }

    public void showToast2(final String msg) {
        runOnMain(() -> Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show());
    }

    /** A request or upload that failed: hides the screen's loading view and says 网络错误, from any thread. */
    public void showNetworkError(final View loadingView) {
        runOnMain(() -> {
            loadingView.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
        });
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view == null) {
            view = getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }
}
