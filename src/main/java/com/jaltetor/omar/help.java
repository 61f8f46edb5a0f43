/*
 * Shows a web page in a WebView under a toolbar with an up arrow. onCreate takes the title
 * resource and the address from pageTitle and pageLink, which subclasses override to show another
 * page on the same screen. The progress bar is shown when each page starts loading and hidden when
 * it finishes.
 */
package com.jaltetor.omar;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import support.AppConstants;

/**
 * The help pages of the app, shown from the settings tab. Links open inside the page.
 */
public class help extends AppCompatActivity {

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(pageTitle()));

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(pageLink());
    }

    /**
     * Both hooks are called from onCreate before the page loads, so an override must return its
     * value without relying on state the subclass sets afterwards.
     */
    protected int pageTitle() {
        return R.string.help;
    }

    protected String pageLink() {
        return AppConstants.HELP_LINK;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
