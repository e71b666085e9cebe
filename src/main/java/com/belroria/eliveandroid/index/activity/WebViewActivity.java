/*
 * The title extra fills the header, the back icon finishes the screen, and the page from webUrl
 * loads in the WebView.
 */
package com.belroria.eliveandroid.index.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belroria.eliveandroid.R;

/**
 * A web page with a title row: the "title" and "webUrl" extras.
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.webView);
        // A plain WebViewClient keeps the pages that links open inside this WebView instead of
        // handing them to a browser; JavaScript stays at its default, off.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("webUrl"));
    }
}
