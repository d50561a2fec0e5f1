package com.pridetra.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pridetra.R;

/**
 * Shows the page of the "url" extra; links load inside the WebView. Back closes the screen.
 */
public class WebReadActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_read);

        WebView webView = findViewById(R.id.web_read_view);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);

        String url = getIntent().getStringExtra("url");
        if (url != null)
            webView.loadUrl(url);
    }
}
