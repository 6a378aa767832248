/*
 * A full-width dialog pinned to the bottom, whose title and hint text are built from an app name.
 * The public constructor uses 微信, and the protected one lets subclasses pass another name with an
 * IntConsumer. A tap on tv_jhy passes that view's id to the listener but leaves the dialog open;
 * the cancel view dismisses it.
 */
package com.zalvivex.keyuanbao.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvivex.keyuanbao.R;

import java.util.function.IntConsumer;

/** Bottom sheet of 批量加微信: says which app friends are added in; 去添加 (tv_jhy) reports its id. */
public class BottomDialog_friend extends Dialog {
    public interface ClickListener {
        void onClick(int id);
    }

    public BottomDialog_friend(Context context, ClickListener listener) {
        // The listener::onClick reference adapts the public ClickListener to the IntConsumer the
        // shared constructor takes.
        this(context, "微信", listener::onClick);
    }

    protected BottomDialog_friend(Context context, String app, IntConsumer listener) {
        super(context);
        setContentView(R.layout.dialog_friend);
        ((TextView) findViewById(R.id.tv_friend_title)).setText("批量加" + app + "好友");
        ((TextView) findViewById(R.id.tv_friend_app)).setText("将打开" + app + "，按导入的号码逐个添加好友");
        findViewById(R.id.tv_jhy).setOnClickListener(v -> listener.accept(v.getId()));
        findViewById(R.id.tv_friend_cancel).setOnClickListener(v -> dismiss());
        // getWindow() is checked because the dialog can have no window; without one, the default
        // position and size stay.
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
