/*
 * Reads url and title from the launching Intent, shows the title in titleText and loads the url
 * into the WebView. A back press walks the WebView history before it closes the screen.
 */
package com.tormevex.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.calmetra.tingli.R;

/**
 * Plain web page screen: shows the "title" extra in the title bar and loads the "url" extra,
 * following links inside the same view.
 */
public class WebActivity extends ETActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_web);

        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");

        TextView titleText = (TextView) findViewById(R.id.titleText);
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, a tapped link would be handed to an outside browser; the
        // default client keeps it in this view.
        webView.setWebViewClient(new WebViewClient());
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns to the previous page while the WebView has history, and closes the screen
        // only from the first page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
