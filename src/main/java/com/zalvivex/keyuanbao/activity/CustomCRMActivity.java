package com.zalvivex.keyuanbao.activity;

/** The tools tab's 客户CRM entry: a plain screen with its title and a back button. */
public class CustomCRMActivity extends PlainActivity {
}
