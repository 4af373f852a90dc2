package com.elnovia.fly.base;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web page (an asset or a URL) in a WebView, titled by its {@link HtmlConfig}.
 */
public class HtmlShowActivity extends BaseActivity {
    private static final String EXTRA_CONFIG = "html_config";

    private HtmlConfig config;

    public static void launch(Context context, HtmlConfig config) {
        Intent intent = new Intent(context, HtmlShowActivity.class);
        intent.putExtra(EXTRA_CONFIG, config);
        context.startActivity(intent);
    }

    @Override
    public String getActivityTitle() {
        config = (HtmlConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        return config.getTitle();
    }

    @Override
    public void initData() {
        WebView webView = new WebView(this);
        // Links open inside this screen rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(config.getUrl());
    }
}
