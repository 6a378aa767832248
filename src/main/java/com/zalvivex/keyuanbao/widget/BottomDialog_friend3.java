package com.zalvivex.keyuanbao.widget;

import android.content.Context;

/** Bottom sheet of 批量加快手: 去添加 (tv_jhy) reports its id. */
public class BottomDialog_friend3 extends BottomDialog_friend {
    public interface ClickListener {
        void onClick(int id);
    }

    public BottomDialog_friend3(Context context, ClickListener listener) {
        super(context, "快手", listener::onClick);
    }
}
