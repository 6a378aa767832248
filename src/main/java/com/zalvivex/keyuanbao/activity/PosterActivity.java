package com.zalvivex.keyuanbao.activity;

/** The tools tab's 海报生成 entry: a plain screen with its title and a back button. */
public class PosterActivity extends PlainActivity {
}
