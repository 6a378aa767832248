package com.zalvivex.keyuanbao.activity;

/** The tools tab's 视频素材 entry: a plain screen with its title and a back button. */
public class VideoMaterialActivity extends PlainActivity {
}
