package com.zalvivex.keyuanbao.activity;

/** The tools tab's 数据导入 entry: a plain screen with its title and a back button. */
public class DataImportActivity extends PlainActivity {
}
