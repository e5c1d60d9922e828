/*
 * Shows one article. onCreate reads the Serializable extra and binds the views by hand, since the
 * class has no xUtils annotations. It then fills the title and body, loads the page and, when
 * there is an articleId, posts the read mark. That request ignores errors, and only a 403 reply
 * acts, by signing the app out. The back key walks the WebView's history before leaving.
 */
package com.dalralio.musictherapy.activity;

import Bean.ArticleVo_Entity;
import Bean.Base_Entity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.model.Article;
import com.dalralio.musictherapy.utils.StringUtils;
import com.dalralio.musictherapy.widget.TopBarView;

import constants.Constants;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 文章详情: the article passed under "Article" (an ArticleVo_Entity): its title, its text and its page
 * Constants.BASE_URL_H5_READ + articleId; opening it marks it read (article/read). An old list's
 * model.Article (no articleId) shows its txt and its weblink page, if any.
 */
public class ArticleDetailActivity2 extends BaseActivity {

    private TopBarView top_view;
    private TextView tv_title;
    private TextView tv_txt;
    private ProgressBar load_progress;
    private WebView webView;

    /**
     * Null when the intent has no "Article" extra; the views then stay empty and no request is
     * made.
     */
    private ArticleVo_Entity article = null;//从上个界面传递过来

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate, so BaseActivity's injection finds no @ContentView and
        // leaves the layout to this line.
        setContentView(R.layout.article_detail_activity2);
        article = (ArticleVo_Entity) getIntent().getSerializableExtra("Article");

        initview();
        if (article != null) {
            tv_title.setText(StringUtils.getStringValueEx(article.getTitle()));
            String txt = article.getDescription();
            // For an id "42" the link is BASE_URL_H5_READ followed by 42; when StringUtils.isNull
            // reports the id as null, link stays null and no page loads.
            String link = StringUtils.isNull(article.getArticleId()) ? null : Constants.BASE_URL_H5_READ + article.getArticleId();
            // For a model.Article, its txt and weblink replace both values even when they are
            // null, so a null weblink loads no page whatever the articleId.
            if (article instanceof Article) {
                txt = ((Article) article).getTxt();
                link = ((Article) article).getWeblink();
            }
            tv_txt.setText(StringUtils.getStringValueEx(txt));
            if (!StringUtils.isNull(link)) webView.loadUrl(link);
            if (!StringUtils.isNull(article.getArticleId())) RequestArticleRead(article.getArticleId());
        }
    }

    private void initview() {
        top_view = (TopBarView) findViewById(R.id.top_view);
        top_view.setTitle("文章详情");
        top_view.getIv_left().setImageResource(R.drawable.back);
        top_view.getIv_left().setVisibility(View.VISIBLE);
        top_view.setLeftImgVListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_txt = (TextView) findViewById(R.id.tv_txt);
        load_progress = (ProgressBar) findViewById(R.id.load_progress);
        webView = (WebView) findViewById(R.id.article_webview);
        // Runs before onCreate's loadUrl, so the page loads with this setup already in place.
        WebPages.setUp(webView, load_progress);
    }

    // 标记文章已读
    private void RequestArticleRead(String articleId) {
        // Without the application instance there is no vipId or token to send, so the request is
        // skipped.
        if (MyApplication.getInstance() == null) return;

        RequestParams params = new RequestParams(Constants.BASE_URL + Constants.ARTICLE_READ);
        // The "" prefix turns a null vipId, token or id into the text "null" instead of leaving
        // the parameter out.
        params.addBodyParameter("vipId", "" + MyApplication.getInstance().getVipId());
        params.addBodyParameter("vipToken", "" + MyApplication.getInstance().getToken());
        params.addBodyParameter("articleId", "" + articleId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                Base_Entity base_entity = null;
                // A reply that is not valid JSON leaves base_entity null and is ignored.
                try {
                    base_entity = gson.fromJson(result, Base_Entity.class);
                } catch (Exception e) {
                }
                // Only a signed-out session matters here; the page is shown either way.
                if (base_entity != null && base_entity.getStatusCode() == 403) {
                    MyApplication.getInstance().beforeExitCurApp(ArticleDetailActivity2.this);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through pages opened inside the WebView; with no history left it falls
        // through to the superclass handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // clearCache(true) also deletes the cache's disk files, and runs before super.onDestroy.
        webView.clearCache(true);
        super.onDestroy();
    }
}
