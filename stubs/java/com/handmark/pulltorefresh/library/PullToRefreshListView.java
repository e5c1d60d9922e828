// Stand-in for pull-to-refresh (com.handmark.pulltorefresh, list views refreshed by pulling): the
// list. It wraps a ListView with one header row, the pull-down loading row (so item positions
// start at 1); the pull-up loading row sits below the ListView.
// A refresh starts when the mode allows it and:
//  - pull down: a finger pull down while the list is at its top -> onPullDownToRefresh;
//  - pull up: scrolling brings the last item into view (once each time it is reached), or a
//    finger pull up while the last item is in view -> onPullUpToRefresh.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    private boolean endReached;
    private int lastTotal = -1;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ListView list = new ListView(context);
        list.addHeaderView(startLayout, null, false);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                onListScroll((ListView) view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        setRefreshableView(list);
    }

    /**
     * Fires onPullUpToRefresh when the last item comes into view by scrolling. A change of the
     * item count (new data) only records where the list stands, so loading a page that fits on
     * the screen does not by itself ask for the next one.
     */
    private void onListScroll(ListView list, int first, int visible, int total) {
        int items = total - list.getHeaderViewsCount() - list.getFooterViewsCount();
        boolean atEnd = items > 0 && first + visible >= total - list.getFooterViewsCount();
        boolean scrolledThere = atEnd && !endReached && total == lastTotal;
        endReached = atEnd;
        lastTotal = total;
        if (scrolledThere && !isRefreshing() && getMode().permitsPullFromEnd()) {
            // after the layout pass that reported the scroll
            post(new Runnable() {
                @Override
                public void run() {
                    startRefresh(false);
                }
            });
        }
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        if (list.getFirstVisiblePosition() > 0) {
            return false;
        }
        View first = list.getChildAt(0);
        return first == null || first.getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        int lastItem = list.getCount() - 1 - list.getFooterViewsCount();
        return lastItem >= list.getHeaderViewsCount() && list.getLastVisiblePosition() >= lastItem;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
