package com.zalvivex.keyuanbao.activity;

/** The tools tab's 客户线索 entry: a plain screen with its title and a back button. */
public class CluesActivity extends PlainActivity {
}
