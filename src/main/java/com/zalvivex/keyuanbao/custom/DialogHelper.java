/*
 * Builds an AlertDialog, shows it at once and returns it, so callers can keep it to dismiss later.
 */
package com.zalvivex.keyuanbao.custom;

import android.content.Context;

/** Shows the app's AlertDialog with one or two buttons. */
public class DialogHelper {

    public static AlertDialog showOkDialog(Context context, String title, String msg, String okText,
                                           AlertDialog.OnClickOkListener listener) {
        // A null cancel text makes AlertDialog hide its cancel button, leaving OK only.
        AlertDialog dialog = new AlertDialog(context, title, msg, null, okText, listener);
        dialog.show();
        return dialog;
    }

    public static AlertDialog showOkCancelDialog(Context context, String title, String msg, String cancelText,
                                                 String okText, AlertDialog.OnClickOkListener listener) {
        // Both buttons close the dialog, but only OK calls the listener.
        AlertDialog dialog = new AlertDialog(context, title, msg, cancelText, okText, listener);
        dialog.show();
        return dialog;
    }
}
