package com.zalvivex.keyuanbao.custom;

import android.content.Context;
import android.widget.Toast;

/** A short (or, when asked, long) toast with the given text. */
public class ToastBlack {

    public static void showText(Context context, String text, boolean isLong) {
        Toast.makeText(context, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
