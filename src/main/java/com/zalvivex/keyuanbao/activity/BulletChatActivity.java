package com.zalvivex.keyuanbao.activity;

/** The tools tab's 生成弹幕 entry: a plain screen with its title and a back button. */
public class BulletChatActivity extends PlainActivity {
}
