// Stand-in for pull-to-refresh (com.handmark.pulltorefresh, list views refreshed by pulling): the
// base view. It holds the scrolling view, the mode, the listener and the refreshing state, and
// turns a finger pull past the start (down) or the end (up) of the content into a refresh.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private T refreshableView;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> onRefreshListener2;
    private boolean refreshing;
    private boolean scrollingWhileRefreshingEnabled;
    final LoadingLayout startLayout;
    final LoadingLayout endLayout;

    // the finger gesture under way
    private float downY;
    private boolean startReadyAtDown;
    private boolean endReadyAtDown;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        startLayout = new LoadingLayout(context, "下拉刷新", "松开刷新", "正在刷新...");
        endLayout = new LoadingLayout(context, "上拉加载更多", "松开加载", "正在加载...");
    }

    /**
     * Called once by the subclass's constructor with the view that scrolls. The end loading row
     * goes below it; the subclass places the start row.
     */
    protected void setRefreshableView(T view) {
        refreshableView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(endLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The content is at its start: a pull down from here refreshes. */
    protected abstract boolean isReadyForPullStart();

    /** The content's end is in view: a pull up from here loads more. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setScrollingWhileRefreshingEnabled(boolean allowScrollingWhileRefreshing) {
        scrollingWhileRefreshingEnabled = allowScrollingWhileRefreshing;
    }

    /** Texts of the start (top) and/or end (bottom) loading rows. */
    public ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                if (includeStart) startLayout.pullLabel = label;
                if (includeEnd) endLayout.pullLabel = label;
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                if (includeStart) startLayout.refreshingLabel = label;
                if (includeEnd) endLayout.refreshingLabel = label;
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                if (includeStart) startLayout.releaseLabel = label;
                if (includeEnd) endLayout.releaseLabel = label;
            }
        };
    }

    /** The caller has its data: leaves the refreshing state and hides the loading rows. */
    public void onRefreshComplete() {
        refreshing = false;
        startLayout.hide();
        endLayout.hide();
    }

    /**
     * Starts a refresh from the start (pull down) or the end (pull up) if the mode allows it and
     * none is under way; tells the listener. Returns whether it started.
     */
    protected boolean startRefresh(boolean fromStart) {
        if (refreshing || !(fromStart ? mode.permitsPullFromStart() : mode.permitsPullFromEnd())) {
            return false;
        }
        refreshing = true;
        (fromStart ? startLayout : endLayout).showRefreshing();
        if (onRefreshListener2 != null) {
            if (fromStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
        return true;
    }

    private int pullDistance() {
        return (int) (48 * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                startReadyAtDown = !refreshing && mode.permitsPullFromStart() && isReadyForPullStart();
                endReadyAtDown = !refreshing && mode.permitsPullFromEnd() && isReadyForPullEnd();
                break;
            case MotionEvent.ACTION_MOVE: {
                if (refreshing && !scrollingWhileRefreshingEnabled) {
                    return true; // the content does not scroll while refreshing
                }
                float dy = ev.getY() - downY;
                if (startReadyAtDown && dy > 0) {
                    startLayout.showPulling(dy > pullDistance());
                } else if (endReadyAtDown && dy < 0) {
                    endLayout.showPulling(-dy > pullDistance());
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                float dy = ev.getY() - downY;
                boolean started = false;
                if (startReadyAtDown && dy > pullDistance()) {
                    started = startRefresh(true);
                } else if (endReadyAtDown && -dy > pullDistance()) {
                    started = startRefresh(false);
                }
                if (!started && !refreshing) {
                    startLayout.hide();
                    endLayout.hide();
                }
                startReadyAtDown = endReadyAtDown = false;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                if (!refreshing) {
                    startLayout.hide();
                    endLayout.hide();
                }
                startReadyAtDown = endReadyAtDown = false;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** A loading row: takes no room until a pull or a refresh shows its text. */
    static class LoadingLayout extends FrameLayout {
        CharSequence pullLabel;
        CharSequence releaseLabel;
        CharSequence refreshingLabel;
        final TextView text;

        LoadingLayout(Context context, CharSequence pull, CharSequence release, CharSequence refreshing) {
            super(context);
            pullLabel = pull;
            releaseLabel = release;
            refreshingLabel = refreshing;
            text = new TextView(context);
            text.setGravity(Gravity.CENTER);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            text.setPadding(pad, pad, pad, pad);
            text.setVisibility(GONE);
            addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        void showPulling(boolean farEnough) {
            text.setText(farEnough ? releaseLabel : pullLabel);
            text.setVisibility(VISIBLE);
        }

        void showRefreshing() {
            text.setText(refreshingLabel);
            text.setVisibility(VISIBLE);
        }

        void hide() {
            text.setVisibility(GONE);
        }
    }
}
