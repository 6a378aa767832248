package com.zalvivex.keyuanbao.utils;

import android.widget.Toast;

import com.zalvivex.keyuanbao.base.App;

/** Short toasts from anywhere, on the application context. */
public class ToastUtils {

    public static void showShort(CharSequence text) {
        Toast.makeText(App.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
