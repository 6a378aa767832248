package com.zalvivex.keyuanbao.activity;

/** The tools tab's MD5修改 entry: a plain screen with its title and a back button. */
public class MD5Activity extends PlainActivity {
}
