package com.zalvivex.keyuanbao.activity;

/** The tools tab's 文章引流 entry: a plain screen with its title and a back button. */
public class ArticleActivity extends PlainActivity {
}
