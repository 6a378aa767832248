package com.zalvivex.keyuanbao.activity;

import android.os.Bundle;

import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.base.BaseActivity;

/** The user's own posts: a plain screen with its title and a back button. */
public class MyReleaseActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_release);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
    }
}
