package com.zalvivex.keyuanbao.activity;

/** The tools tab's 词云生成 entry: a plain screen with its title and a back button. */
public class WordsArtActivity extends PlainActivity {
}
