package com.zalvivex.keyuanbao.activity;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.base.BaseActivity;

/** Shows the page of extra "url" under the title from extra "TITLE". */
public class X5WebViewActivity extends BaseActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x5_web_view);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("TITLE"));
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        ((FrameLayout) findViewById(R.id.fl_web)).addView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
