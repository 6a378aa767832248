package com.zalvivex.keyuanbao.widget;

import android.content.Context;

/** Bottom sheet of 批量加抖音: 去添加 (tv_jhy) reports its id. */
public class BottomDialog_friend2 extends BottomDialog_friend {
    public interface ClickListener {
        void onClick(int id);
    }

    public BottomDialog_friend2(Context context, ClickListener listener) {
        super(context, "抖音", listener::onClick);
    }
}
