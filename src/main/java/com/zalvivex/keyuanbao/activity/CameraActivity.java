package com.zalvivex.keyuanbao.activity;

/** The tools tab's 水印相机 entry: a plain screen with its title and a back button. */
public class CameraActivity extends PlainActivity {
}
