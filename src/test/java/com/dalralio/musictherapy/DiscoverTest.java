/*
 * Robolectric tests of the discover tab's article list, its paging and the two article detail
 * screens. Each test signs in, and then discover() opens the tab and returns the fragment's view.
 * rows() unwraps the pull-to-refresh list, and items() counts only the data rows in it. Results
 * are checked against the shared stub server. Its article list is the live data the app loads, so
 * a test that changes the list puts it back in a finally block. It also reads read counts from
 * that list under the server's lock.
 */
package com.dalralio.musictherapy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalralio.musictherapy.activity.ArticleDetailActivity;
import com.dalralio.musictherapy.activity.ArticleDetailActivity2;
import com.dalralio.musictherapy.activity.IndexArticleFragment;
import com.dalralio.musictherapy.activity.MainActivity;
import com.dalralio.musictherapy.model.Article;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import constants.Constants;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.Model;

/** Issue 7: the discover tab's article list and the article screens. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest extends AppTestSupport {

    @Test
    public void discoverListsArticlesAndATapOpensOneAndMarksItRead() throws Exception {
        MainActivity main = signIn(MEMBER, PASSWORD);
        View root = discover(main);
        ListView lv = rows(root);
        // Rows arrive asynchronously from the stub server, so the test polls until the adapter
        // holds all three listed articles.
        waitFor("the articles", () -> items(lv) == 3);
        List<String> shown = texts(root);
        // Checks the order of the rows, not just their presence: the first title must appear above
        // the second.
        assertTrue(shown.toString(), shown.indexOf("保护听力的日常习惯") < shown.indexOf("耳鸣的常见原因"));
        assertTrue(shown.contains("音乐疗法如何帮助缓解耳鸣") && shown.contains("声音治疗的原理"));
        // These titles exist on the server but must not be listed. The paging test below shows
        // that only type-1 articles reach this list.
        assertTrue(!shown.contains("新用户会员优惠") && !shown.contains("购买协议"));
        // Child index 1 is the first article row, because index 0 is the pull-to-refresh header.
        assertTrue(((ImageView) lv.getChildAt(1).findViewById(R.id.iv_img)).getDrawable() != null);

        Model.Article a = article("3002");
        // The count is taken before the tap, so that an increase of exactly one can be asserted.
        int reads = a.reads;
        // Position 2 is the second article, because the header takes position 0.
        tapRow(lv, 2);
        ArticleDetailActivity2 detail = openStarted(main);
        assertTrue(texts(detail.getWindow().getDecorView()).contains("音乐疗法如何帮助缓解耳鸣"));
        String url = shadowOf((WebView) detail.findViewById(R.id.article_webview)).getLastLoadedUrl();
        // The web view loads the read base URL with the article id appended, giving the address of
        // article 3002.
        assertEquals(Constants.BASE_URL_H5_READ + "3002", url);
        // Opening the detail screen marks the article as read on the server. The counter update is
        // asynchronous, so the test polls for reads + 1.
        waitFor("the read mark", () -> article("3002").reads == reads + 1);
        try (InputStream in = new URL(url).openStream()) {
            // The "\\A" delimiter makes Scanner return the whole stream as one token, which is the
            // full page body.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("减弱耳鸣频率"));
        }
        assertEquals(reads + 1, article("3002").reads); // the page load counts nothing more

        // A back press needs both the down and the up event before the activity reacts and
        // finishes.
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(detail.isFinishing());
    }

    /** Issue 21: drawn for real (as the start command does), a row shows the server's picture. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void inNativeGraphicsARowShowsTheServersPicture() throws Exception {
        ListView lv = rows(discover(signIn(MEMBER, PASSWORD)));
        waitFor("the articles", () -> items(lv) == 3);
        ImageView iv = lv.getChildAt(1).findViewById(R.id.iv_img);
        waitFor("the first row's picture", () -> iv.getDrawable() instanceof BitmapDrawable);
        BitmapFactory.Options asShown = new BitmapFactory.Options();
        asShown.inPreferredConfig = Bitmap.Config.RGB_565; // xUtils' default
        Bitmap served;
        // The test decodes the served image with the same RGB_565 config the app shows it in.
        // Otherwise the pixel formats would differ and the colours would not compare equal.
        try (InputStream in = new URL(((Bean.ArticleVo_Entity) lv.getItemAtPosition(1)).getImage()).openStream()) {
            served = BitmapFactory.decodeStream(in, null, asShown);
        }
        // Only the top-left pixel is compared. That is enough to tell the server's picture apart
        // from a placeholder.
        assertEquals(served.getPixel(0, 0), ((BitmapDrawable) iv.getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void listPagesByPullingUpAndShowsTheEmptyViewWhenThereAreNone() {
        // The live list the server serves from, so additions here show up in the app's requests.
        List<Model.Article> all = server.articles();
        // A snapshot of the list, restored in the finally block so that later tests sharing the
        // server see the original articles.
        List<Model.Article> saved = new ArrayList<>(all);
        try {
            for (int i = 1; i <= 20; i++) {
                Model.Article extra = new Model.Article();
                // Ids 911 to 9120 keep these extras apart from the original article ids.
                extra.id = "91" + i;
                extra.title = "新文章" + i;
                extra.time = System.currentTimeMillis();
                all.add(extra);
            }
            MainActivity main = signIn(MEMBER, PASSWORD);
            View root = discover(main);
            ListView lv = rows(root);
            // The first page holds 20 rows, even though the server now has 23 articles.
            waitFor("the first page", () -> items(lv) == 20);
            lv.setSelection(lv.getCount() - 1); // scrolling to the end loads the next page
            // The second page adds the remaining 3 rows: 20 + 3 = 23.
            waitFor("the second page", () -> items(lv) == 23);
            // Position 23 is the last data row, because the header is position 0. An original
            // article ends up last, after all 20 extras.
            assertEquals("耳鸣的常见原因", title(lv, 23));
            lv.setSelection(0);
            // The list is scrolled back to the top and time passes, so that the next jump to the
            // end counts as a new scroll and asks for page three.
            passTime(100);
            lv.setSelection(lv.getCount() - 1);
            waitFor("the empty third page", () -> "没有更多数据了".equals(lastToast()));
            // An empty page adds nothing; it only shows the "no more data" toast.
            assertEquals(23, items(lv));

            // With every type-1 article gone, the server has nothing this list will show.
            all.removeIf(x -> x.type == 1);
            // A fresh sign-in builds a new tab, so the empty first load is observed from the
            // start.
            View none = discover(signIn(MEMBER, PASSWORD));
            waitFor("the empty view", () -> texts(none.findViewById(R.id.loadView)).contains(app().getString(R.string.no_detail)));
            assertEquals(0, items(rows(none)));
        } finally {
            all.clear();
            all.addAll(saved);
        }
    }

    @Test
    public void olderArticleScreensShowAnOldArticlesTextAndClose() {
        Article old = new Article();
        old.setTitle("旧文章");
        old.setTxt("旧文章的正文");
        Intent intent = new Intent(app(), ArticleDetailActivity.class).putExtra("Article", old);
        ArticleDetailActivity older = open(intent);
        List<String> shown = texts(older.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("旧文章") && shown.contains("旧文章的正文"));
        // The back icon on the top bar finishes the older detail screen.
        click(((com.dalralio.musictherapy.widget.TopBarView) older.findViewById(R.id.top_view)).getIv_left());
        assertTrue(older.isFinishing());

        // the old list opens its articles in the current screen: the text stays, nothing is marked read
        ArticleDetailActivity2 current = open(new Intent(app(), ArticleDetailActivity2.class).putExtra("Article", old));
        assertTrue(texts(current.getWindow().getDecorView()).contains("旧文章的正文"));
    }

    // ---------------------------------------------------------------- helpers

    private static View discover(MainActivity main) {
        // The tab click adds the fragment, which is then found by its TAG constant.
        click(main.findViewById(R.id.view_index_article));
        return main.getSupportFragmentManager().findFragmentByTag(IndexArticleFragment.TAG).getView();
    }

    private static ListView rows(View root) {
        // The pull-to-refresh widget wraps the real ListView, which is what holds the adapter and
        // the header.
        return ((PullToRefreshListView) root.findViewById(R.id.pull_lv)).getRefreshableView();
    }

    private static int items(ListView lv) {
        // The adapter count includes the pull header and any footer, so both are subtracted to
        // leave only article rows.
        return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    private static String title(ListView lv, int position) {
        return ((Bean.ArticleVo_Entity) lv.getItemAtPosition(position)).getTitle();
    }

    private static Model.Article article(String id) {
        // Read counts change on server threads while the app marks articles read, so the lookup
        // holds the server's lock.
        synchronized (server) {
            for (Model.Article a : server.articles()) if (a.id.equals(id)) return a;
        }
        return null;
    }

    /** A tap on the row at this list position (the pull header is position 0). */
    static void tapRow(ListView lv, int position) {
        // getChildAt takes an index among the visible children, so the adapter position is shifted
        // by the first visible position.
        View row = lv.getChildAt(position - lv.getFirstVisiblePosition());
        lv.performItemClick(row, position, lv.getItemIdAtPosition(position));
        // Draining the main looper lets the click handler run and start the detail activity before
        // the caller looks for it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
