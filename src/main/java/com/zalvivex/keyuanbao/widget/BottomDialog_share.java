/*
 * A full-width dialog pinned to the bottom whose two share rows, ll_pengyouquan and ll_haoyou,
 * both go through the one onClick, which forwards the tapped view's id. Tapping a row does not
 * dismiss the dialog; the listener must do that.
 */
package com.zalvivex.keyuanbao.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.zalvivex.keyuanbao.R;

/** A sheet at the bottom of the screen with the share targets; a tap reports the target's view id. */
public class BottomDialog_share extends Dialog implements View.OnClickListener {
    private final ClickListener listener;

    public interface ClickListener {
        void onClick(int id);
    }

    public BottomDialog_share(Context context, ClickListener listener) {
        super(context);
        this.listener = listener;
        setContentView(R.layout.dialog_share);
        // getWindow() is used here without a null check, so the dialog needs a window when it is
        // constructed.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        findViewById(R.id.ll_pengyouquan).setOnClickListener(this);
        findViewById(R.id.ll_haoyou).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The caller tells the rows apart by comparing id with R.id.ll_pengyouquan and
        // R.id.ll_haoyou.
        listener.onClick(v.getId());
    }
}
