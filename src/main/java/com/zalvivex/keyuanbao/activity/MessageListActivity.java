package com.zalvivex.keyuanbao.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.base.BaseActivity;

/** Sent SMS details: a plain screen with its title and a back button. */
public class MessageListActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
        ((TextView) findViewById(R.id.tv_title)).setText("短信明细");
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
    }
}
