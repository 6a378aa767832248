package com.zalvivex.keyuanbao.activity;

/** The group SMS hub's 短信明细 entry: a plain screen with its title and a back button. */
public class MessageListActivity extends PlainActivity {
}
