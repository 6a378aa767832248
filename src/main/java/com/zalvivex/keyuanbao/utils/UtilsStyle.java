/*
 * Sets or clears only the light-status-bar flag on the window's decor view, which gives dark icons
 * when set; below API 23 it does nothing.
 */
package com.zalvivex.keyuanbao.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/** Status bar styling. */
public class UtilsStyle {
    /** Dark status bar icons when {@code dark} is true (API 23+). */
    public static void setStatusBarMode(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // A read-modify-write keeps every other system UI flag already on the decor view.
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
