/*
 * Wraps a platform AlertDialog list. show builds and displays it, and a tap dismisses the dialog
 * before calling the listener set with setSelectListener.
 */
package com.lanmei.yidouxiao.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

/** A list dialog: shows the given items and reports the chosen one with its index. */
public class SelectScopeDialog {

    public interface SelectListener {
        void selected(String str, int position);
    }

    private final Context context;
    private SelectListener selectListener;

    public SelectScopeDialog(Context context) {
        this.context = context;
    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * The tapped index is looked up in this same list, so the list must not change while the
     * dialog is open.
     */
    public void show(final ArrayList<String> items) {
        new AlertDialog.Builder(context)
                .setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // With no listener set, a tap only closes the dialog.
                        if (selectListener != null) {
                            selectListener.selected(items.get(which), which);
                        }
                    }
                }).show();
    }
}
