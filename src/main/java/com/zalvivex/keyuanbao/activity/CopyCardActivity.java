package com.zalvivex.keyuanbao.activity;

/** The tools tab's 文案库 entry: a plain screen with its title and a back button. */
public class CopyCardActivity extends PlainActivity {
}
