/*
 * Shows a web page: BUNDLE_URL is a page in the app's assets when BUNDLE_ASSETS is true, else a
 * web address; BUNDLE_TITLE is the string resource of the title.
 */
package ch.swift.engine.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.nastylion.itheorie.R;

public class WebActivity extends AActivity {

    private static final String ASSET_BASE = "file:///android_asset/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("BUNDLE_URL");
        if (url == null) {
            finish();
            return;
        }
        if (getIntent().getBooleanExtra("BUNDLE_ASSETS", false) && !url.startsWith(ASSET_BASE)) {
            url = ASSET_BASE + (url.startsWith("/") ? url.substring(1) : url);
        }
        WebView webView = findViewById(R.id.webview);
        webView.loadUrl(url);
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected int getIcon() {
        return 0;
    }

    @Override
    protected int getTitleResource() {
        return getIntent().getIntExtra("BUNDLE_TITLE", 0);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_web;
    }
}
