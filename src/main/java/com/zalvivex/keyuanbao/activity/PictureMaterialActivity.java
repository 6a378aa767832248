package com.zalvivex.keyuanbao.activity;

/** The tools tab's 图片素材 entry: a plain screen with its title and a back button. */
public class PictureMaterialActivity extends PlainActivity {
}
