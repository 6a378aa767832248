/*
 * Builds one Typeface from the bundled DejaVuSans font on first request and returns that same
 * object on every later call.
 */
package com.zalvivex.keyuanbao.utils;

import android.content.Context;
import android.graphics.Typeface;

/** The app's text typeface, loaded once from assets. */
public class MyJavaUtils {
    private static Typeface typeface;

    /**
     * The method is synchronized, so two first calls cannot both build the font, and the assets
     * come from the application context, so any Context passed in works.
     */
    public static synchronized Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/DejaVuSans.ttf");
        }
        return typeface;
    }
}
