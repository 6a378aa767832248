package com.zalvivex.keyuanbao.activity;

/** The tools tab's 短视频爆粉 entry: a plain screen with its title and a back button. */
public class ShortVideoCrazeActivity extends PlainActivity {
}
