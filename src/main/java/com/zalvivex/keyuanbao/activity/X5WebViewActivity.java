package com.zalvivex.keyuanbao.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.base.BaseActivity;

/**
 * Shows the page of extra "url" under the title from extra "TITLE". It uses the system WebView:
 * the served tbssdk's WebView would download its X5 core from Tencent's servers (QbSdk stands in).
 */
public class X5WebViewActivity extends BaseActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x5_web_view);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("TITLE"));
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
