/*
 * Loads a payment page in a WebView by POSTing the "payinfo" extra as the body to the "link"
 * extra, and keeps later navigation inside the same WebView. The WebViewClient and WebChromeClient
 * report load events to ShowLoad, LoadIng and LoadEnd, which only reset, update or hide the
 * progress bar. The footer with back, forward and refresh buttons is hidden, though the buttons
 * still get click handlers. Leaving through the back key or the top-bar button finishes the
 * activity, and onDestroy clears the WebView cache and sends the MyFunActivity.UpdateFund
 * broadcast. findview must run before GetIntent, because GetIntent posts on myWebView.
 */
package com.dalralio.musictherapy.activity;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.utils.AppUtils;
import com.dalralio.musictherapy.widget.TopBarView;

/**
 * 支付页面
 */
public class PayActivity extends BaseActivity {

	private WebView myWebView;// WebView接口
	private TopBarView top;// 标题插件透层
	private ImageView goback;
	private ImageView goforward;
	private ImageView refresh;
	private RelativeLayout rl_foot;
	private String title = "";
	private ProgressBar load_progress;
	private String thisurl;
	private String payinfo;
	// 对WebView进行设置
	private WebViewClient myWebViewClient = new WebViewClient() {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			AppUtils.printLog_e("", "shouldOverrideUrlLoading-----" + url);
			// A URL containing "intent:" is consumed and never loaded; any other URL is loaded
			// here with thisurl updated. Returning true in both cases stops the WebView from
			// handling the URL itself.
			if (!url.contains("intent:")) {
				thisurl = url;
				view.loadUrl(url);
				ShowLoad();
			}

			return true;
		}

		// 网页加载出错时隐藏加载进度条
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			LoadEnd();
		}

		// 网页在加载资源的时候出现SSL错误时拒绝继续加载
		public void onReceivedSslError(WebView view,
				final SslErrorHandler handler, SslError error) {
			// cancel() refuses to continue, so a page with any SSL error is not shown.
			handler.cancel();
		}
	};

	private WebChromeClient myWebChromeClient = new WebChromeClient() {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Every progress update goes through LoadIng, which keeps the bar showing below 100
			// and hides it at 100.
			LoadIng(newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myweb);
		findview();
		GetIntent();
	}

	private void GetIntent() {
		// The "link" and "payinfo" extras must be present, since trim() is called on them straight
		// away.
		thisurl = getIntent().getStringExtra("link").trim();
		payinfo = getIntent().getStringExtra("payinfo").trim();
		title = getIntent().getStringExtra("title");

		// The payinfo bytes, in the platform default charset, are sent as the POST body.
		myWebView.postUrl(thisurl, payinfo.getBytes());
	}

	private void findview() {
		top = (TopBarView) findViewById(R.id.top_view);
		top.getIv_left().setVisibility(View.VISIBLE);
		top.setLeftImgVListener(backClickListener);
		top.setTitle(getString(R.string.pay_title));
		load_progress = (ProgressBar) findViewById(R.id.load_progress);
		load_progress.setMax(100);
		load_progress.setProgress(0);
		goback = (ImageView) findViewById(R.id.goback);
		refresh = (ImageView) findViewById(R.id.refresh);
		goforward = (ImageView) findViewById(R.id.goforward);
		myWebView = (WebView) findViewById(R.id.mywebview);
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setDomStorageEnabled(true);
		myWebView.setWebViewClient(myWebViewClient);
		myWebView.setWebChromeClient(myWebChromeClient);
		goback.setOnClickListener(viewOnClickListener);
		refresh.setOnClickListener(viewOnClickListener);
		goforward.setOnClickListener(viewOnClickListener);
		rl_foot = (RelativeLayout) findViewById(R.id.rl_foot);
		rl_foot.setVisibility(View.GONE);
	}

	private void ShowLoad() {
		load_progress.setProgress(0);
		load_progress.setVisibility(View.VISIBLE);
	}

	private void LoadIng(int i) {
		// Example: 45 sets the bar to 45 and shows it, 100 or more hides it, and a negative value
		// changes nothing.
		if (i >= 0 && i < 100) {
			load_progress.setProgress(i);
			load_progress.setVisibility(View.VISIBLE);

		} else if (i >= 100) {
			LoadEnd();
		}
	}

	private void LoadEnd() {

		load_progress.setVisibility(View.GONE);
	}


	private View.OnClickListener viewOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.goback:
				if (myWebView.canGoBack()) {
					myWebView.goBack();
				}
				break;
			case R.id.goforward:
				myWebView.goForward();
				break;
			case R.id.refresh:
				// Resetting the bar to 0 first stops the refresh from starting with the last
				// page's progress.
				ShowLoad();
				myWebView.reload();
				break;

			default:
				break;
			}

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the page instead of stepping back through the WebView history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishActivity();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			finishActivity();
		}
	};
	@Override
	protected void onDestroy() {
		// Passing true also removes cached files on disk, not only the in-memory cache.
		myWebView.clearCache(true);
		// The broadcast is sent on every destroy, whatever the payment result.
		toUpdateFund();
		super.onDestroy();
	}
	/**
	 * 更新我的财产广播
	 */
	private void toUpdateFund() {
		Intent intent = new Intent(MyFunActivity.UpdateFund);
		sendBroadcast(intent);
	}
}
