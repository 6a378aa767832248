package com.zalvivex.keyuanbao.activity;

/** The tools tab's 视频压缩 entry: a plain screen with its title and a back button. */
public class VideoCompressActivity extends PlainActivity {
}
