package com.zalvivex.keyuanbao.widget;

import android.content.Context;

/** Bottom sheet of 批量加小红书: 去添加 (tv_jhy) reports its id. */
public class BottomDialog_friend4 extends BottomDialog_friend {
    public interface ClickListener {
        void onClick(int id);
    }

    public BottomDialog_friend4(Context context, ClickListener listener) {
        super(context, "小红书", listener::onClick);
    }
}
