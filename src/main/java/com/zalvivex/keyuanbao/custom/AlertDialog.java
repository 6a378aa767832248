/*
 * A dialog on the dialog_tip layout whose title, message and button texts are all set in the
 * constructor. OK always dismisses the dialog, then calls the listener if there is one. A null
 * cancelText hides the cancel button; otherwise cancel only dismisses and reports nothing.
 */
package com.zalvivex.keyuanbao.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalvivex.keyuanbao.R;

/** A message dialog with an OK button and, when a cancel text is given, a cancel button; OK reports back. */
public class AlertDialog extends Dialog {

    /**
     * Called only for the OK button, after the dialog has been dismissed.
     */
    public interface OnClickOkListener {
        void onClickOk();
    }

    public AlertDialog(Context context, String title, String msg, String cancelText, String okText,
                       final OnClickOkListener listener) {
        super(context);
        setContentView(R.layout.dialog_tip);
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        ((TextView) findViewById(R.id.dialog_message)).setText(msg);
        TextView ok = findViewById(R.id.dialog_btn_sure);
        TextView cancel = findViewById(R.id.dialog_btn_cancel);
        ok.setText(okText);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing comes before the callback, so the dialog is already closed when the
                // listener runs.
                dismiss();
                if (listener != null) {
                    listener.onClickOk();
                }
            }
        });
        // showOkDialog passes null here, which is how the one-button form is made.
        if (cancelText == null) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setText(cancelText);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
}
