/*
 * Lets the user find a page and hand its address back to the caller. onCreate wires a query field,
 * a WebView and two buttons. Go turns the trimmed query into a page load. The use button reads the
 * URL the WebView currently shows, so the returned link is the page reached after any navigation
 * inside the view, not the typed text.
 */
package com.pridetra.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Toast;

import com.pridetra.R;
import com.pridetra.utility.UrlValidator;

/**
 * Started for result (request 1) by MainActivity.onSearchLink. Go loads the query (a URL as it
 * is, other text as a web search); "use this link" returns the page's URL under "link" with
 * result code 2. Back returns nothing.
 */
public class LinkSearchActivity extends AppCompatActivity {

    /**
     * The caller tells a chosen link from a back press by this code, since back leaves
     * RESULT_CANCELED (0).
     */
    private static final int RESULT_LINK = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_search);

        final EditText queryField = findViewById(R.id.link_search_query);
        final WebView webView = findViewById(R.id.link_search_web_view);
        // A plain WebViewClient keeps link taps inside this WebView, so getUrl later reflects
        // where the user went.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);

        findViewById(R.id.link_search_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String query = queryField.getText().toString().trim();
                if (query.isEmpty())
                    return;
                if (UrlValidator.isValidUrl(query.toLowerCase()))
                    webView.loadUrl(URLUtil.isNetworkUrl(query) ? query : "http://" + query);
                else
                    webView.loadUrl("https://www.google.com/search?q=" + Uri.encode(query));
            }
        });

        findViewById(R.id.link_search_use).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = webView.getUrl();
                // getUrl is null until a page has begun loading, so pressing use before Go only
                // shows the toast and keeps the screen open.
                if (url == null) {
                    Toast.makeText(LinkSearchActivity.this, "Open a page first", Toast.LENGTH_SHORT).show();
                    return;
                }
                // finish delivers the link to the caller's onActivityResult under the "link"
                // extra.
                setResult(RESULT_LINK, new Intent().putExtra("link", url));
                finish();
            }
        });
    }
}
