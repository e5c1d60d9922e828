package com.dalralio.musictherapy.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * The web view of the in-app page screens (ArticleDetailActivity2, QuestionWeb2Activity).
 */
final class WebPages {

	private WebPages() {
	}

	/**
	 * JavaScript and DOM storage on, links open in the same view, and load_progress (0-100)
	 * shows the loading until the page is done.
	 */
	static void setUp(WebView webView, final ProgressBar load_progress) {
		load_progress.setMax(100);
		load_progress.setProgress(0);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress < 100) {
					load_progress.setProgress(newProgress);
					load_progress.setVisibility(View.VISIBLE);
				} else {
					load_progress.setVisibility(View.GONE);
				}
			}
		});
	}
}
