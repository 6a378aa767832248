package com.zalvivex.keyuanbao.activity;

/** The tools tab's 朋友圈 entry: a plain screen with its title and a back button. */
public class MomentActivity extends PlainActivity {
}
