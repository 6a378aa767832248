package com.zalvivex.keyuanbao.activity;

/** The tools tab's 全网拓客 entry: a plain screen with its title and a back button. */
public class ChatGptActivity extends PlainActivity {
}
