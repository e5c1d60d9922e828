/*
 * Shows one article's title and text, taken from the Serializable "Article" extra of the starting
 * Intent. The top-bar back arrow and the hardware back key both close the screen.
 */
package com.dalralio.musictherapy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.model.Article;
import com.dalralio.musictherapy.widget.TopBarView;

public class ArticleDetailActivity extends BaseActivity implements
		OnClickListener {

	private TopBarView top_view;
	private ImageView iv_top_left;
	private TextView tv_title;
	private TextView tv_txt;
	
	private Article article=null;//从上个界面传递过来

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_detail_activity);
		
		// initview must run first, because init_detail writes into the TextViews that initview
		// looks up.
		initview();
		init_detail();
		
	}
	
	private void init_detail(){
		Intent i=getIntent();
		article=(Article) i.getSerializableExtra("Article");
		// If the extra is missing, the text views keep whatever the layout gives them.
		if(article!=null){
			tv_title.setText(article.getTitle());
			tv_txt.setText(article.getTxt());
		}
	}
	
	

	private void initview() {
		top_view = (TopBarView) findViewById(R.id.top_view);
		top_view.setTitle(getString(R.string.index_article));
		iv_top_left = top_view.getIv_left();
		iv_top_left.setImageResource(R.drawable.back);
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setOnClickListener(this);
		
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_txt=(TextView) findViewById(R.id.tv_txt);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;

		// Back is consumed on key-down and the screen finishes at once; returning true keeps the
		// superclass from also handling it. Every other key event goes to super.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			ret = true;
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == iv_top_left.getId()) {
			finish();
		}
	}

}
