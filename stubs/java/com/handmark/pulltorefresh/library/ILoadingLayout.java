// Stand-in for pull-to-refresh (com.handmark.pulltorefresh, list views refreshed by pulling):
// the texts a pull-to-refresh header/footer shows.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
