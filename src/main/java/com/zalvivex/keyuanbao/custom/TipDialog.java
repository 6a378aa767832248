/*
 * A confirm dialog on the dialog_tip layout whose texts are set after construction through the
 * setters. Its own onClick serves both buttons. Each click dismisses the dialog, then passes the
 * clicked view to the caller's listener, which can tell the buttons apart by view id.
 */
package com.zalvivex.keyuanbao.custom;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.zalvivex.keyuanbao.R;

/** A confirm dialog: title, message, a confirm and a cancel button; each button closes it and reports its click. */
public class TipDialog extends Dialog implements View.OnClickListener {
    private final View.OnClickListener listener;
    /**
     * Looked up once in the constructor; the setters assume the layout contains all four ids.
     */
    private final TextView tvTitle, tvMessage, btnSure, btnCancel;

    public TipDialog(Context context, View.OnClickListener listener) {
        super(context);
        this.listener = listener;
        setContentView(R.layout.dialog_tip);
        tvTitle = findViewById(R.id.dialog_title);
        tvMessage = findViewById(R.id.dialog_message);
        btnSure = findViewById(R.id.dialog_btn_sure);
        btnCancel = findViewById(R.id.dialog_btn_cancel);
        // Both buttons route through onClick, so closing the dialog and reporting the click always
        // happen together.
        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    /**
     * Writes to the layout's title view, not the window title. Calls that pass a String pick this
     * overload.
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
        // Made visible here, so setting a title always shows it.
        tvTitle.setVisibility(View.VISIBLE);
    }

    public void setTitleSize(int sp) {
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
    }

    public void setMessageSize(int sp) {
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setBtnSure(String text) {
        btnSure.setText(text);
    }

    public void setBtnCancel(String text) {
        btnCancel.setText(text);
    }

    /** Leaves only the confirm button. */
    public void setBtnOnlySure(int unused) {
        btnCancel.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Dismisses first, so the dialog is already closed when the listener acts.
        dismiss();
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
