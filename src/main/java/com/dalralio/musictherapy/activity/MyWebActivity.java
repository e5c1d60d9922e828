/*
 * Shows a web page inside a WebView, with the URL, bar title and an integer "type" taken from
 * intent extras. Types 1 and 2 hide the footer. Type 2 also lets the page's own title replace the
 * bar title, and makes Back close the screen. Links the page opens load in the same WebView, while
 * a progress bar follows WebChromeClient progress and is hidden at 100 or on a load error.
 * onCreate runs its steps in a fixed order: read the extras, find the views and attach the
 * clients, apply the type, then load the URL.
 */
package com.dalralio.musictherapy.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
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
import com.dalralio.musictherapy.widget.TopBarView;

public class MyWebActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myweb);
		// Must run before findview, because findview sets the bar title from the title read here.
		GetIntent();
		findview();
		// Must follow findview, which reads type and finds rl_foot; called earlier, type would
		// still be its default 0 and rl_foot null.
		set_view();
		// The clients are already attached at this point, so the first page gets link handling and
		// progress updates too.
		myWebView.loadUrl(thisurl);
	}

	private void set_view(){
		// -1 is the default when the intent carries no "type"; any value other than 1 or 2 leaves
		// the footer visible.
		if(type == -1){return;}
		if(type == 1){rl_foot.setVisibility(View.GONE);}
		if(type == 2){rl_foot.setVisibility(View.GONE);}
	}

	private void GetIntent() {
		thisurl = getIntent().getStringExtra("link");
		title = getIntent().getStringExtra("title");
	}

	private void findview() {

		top = (TopBarView) findViewById(R.id.top_view);
		top.setTitle(title);
		iv_top_left = top.getIv_left();
		iv_top_left.setImageResource(R.drawable.back);
		iv_top_left.setVisibility(View.VISIBLE);
		top.setLeftImgVListener(backClickListener);

		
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
		// type is read here rather than in GetIntent, so everything that checks it has to run
		// after findview.
		type = getIntent().getIntExtra("type", -1);
	}

	private WebViewClient myWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Storing the URL and loading it here, then returning true, keeps navigation inside
			// this WebView; ShowLoad restarts the bar at 0 for the new page.
			thisurl = url;
			view.loadUrl(url);
			ShowLoad();
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Hides the bar so it does not stay on screen over a failed page.
			LoadEnd();
		}

		// 处理https请求
		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
			// The load stays paused until one of the dialog's two buttons calls proceed or cancel
			// on the handler.
			AlertDialog.Builder builder = new AlertDialog.Builder(MyWebActivity.this);
			builder.setMessage("SSL Certificate error");
			builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					handler.proceed();
				}
			});
			builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					handler.cancel();
				}
			});
			final android.app.AlertDialog dialog = builder.create();
			dialog.show();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	};

	private WebChromeClient myWebChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			LoadIng(newProgress);
		}
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			
			// Only type 2 replaces the intent's title with the title the page reports.
			if(type == 2){
				top.setTitle(title);
			}

		}
	};

	private View.OnClickListener viewOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.goback:
				if (myWebView.canGoBack()) {
					myWebView.goBack();
				}
				break;
			case R.id.refresh:
				// The bar is reset to 0 before reload so progress is visible again.
				ShowLoad();
				myWebView.reload();
				break;
			case R.id.goforward:
				myWebView.goForward();
				break;
			}
		}
	};

	private void ShowLoad() {
		load_progress.setProgress(0);
		load_progress.setVisibility(View.VISIBLE);
	}

	private void LoadIng(int pro) {
		// For example, 40 shows the bar at 40 and 100 hides it; a negative value changes nothing.
		if (pro >= 0 && pro < 100) {
			load_progress.setProgress(pro);
			load_progress.setVisibility(View.VISIBLE);
		} else if (pro >= 100) {
			LoadEnd();
		}
	}

	private void LoadEnd() {
		load_progress.setVisibility(View.GONE);
	}

	// 监听返回按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For type 2, Back closes the screen even when the WebView has history; for other types
		// Back steps through history first and falls through to the default only when none is
		// left.
		if(type == 2 && keyCode == event.KEYCODE_BACK){
			finishActivity();
			return true;
		}
		if (keyCode == event.KEYCODE_BACK && myWebView.canGoBack()) {
			myWebView.goBack();
			return true;
		} else
			return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onDestroy() {
		// Passing true also removes the cache files on disk, not only the in-memory cache.
		myWebView.clearCache(true);
		super.onDestroy();
	}

	private WebView myWebView;
	private String thisurl;
	private ProgressBar load_progress;
	private ImageView goback, refresh, goforward;
	
	private String title = "";
	private ImageView iv_top_left;
	private TopBarView top;
	
	/**
	 * Stays 0 until findview reads the extra.
	 */
	private int type;
	private RelativeLayout rl_foot;
	
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finishActivity();
		}
	};
	
}
