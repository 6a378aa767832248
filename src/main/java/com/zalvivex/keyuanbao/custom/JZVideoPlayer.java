package com.zalvivex.keyuanbao.custom;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

/**
 * The video player view, on JiaoZiVideoPlayer's standard player (JzvdStd): setUp takes the address,
 * the screen (0 normal, 1 full screen, 2 tiny) and the title as its first extra value.
 */
public class JZVideoPlayer extends JzvdStd {
    public JZVideoPlayer(Context context) {
        super(context);
    }

    public JZVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUp(String url, int screen, Object... titleEtc) {
        setUp(url, titleEtc.length > 0 ? String.valueOf(titleEtc[0]) : "", screen);
    }
}
