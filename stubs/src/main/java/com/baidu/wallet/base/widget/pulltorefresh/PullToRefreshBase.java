// Stand-in for the wallet SDK's pull-to-refresh container (com.baidu.wallet.base.widget
// .pulltorefresh.PullToRefreshBase): holds the list; a refresh is started by doPullRefreshing, and
// with scroll loading on, reaching the end of a list that has more data asks for the next page.
// There is no pull gesture and no header animation.
package com.baidu.wallet.base.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    private final T refreshableView;
    private OnRefreshListener<T> listener;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled;
    private boolean scrollLoadEnabled;
    private boolean hasMoreData = true;
    private boolean loading;

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setPullLoadEnabled(boolean enabled) {
        pullLoadEnabled = enabled;
    }

    public void setScrollLoadEnabled(boolean enabled) {
        scrollLoadEnabled = enabled;
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }

    public void setLastUpdatedLabel(CharSequence label) {
    }

    /** Starts a pull-down refresh after the delay, as if the user had pulled. */
    public void doPullRefreshing(final boolean smooth, long delayMillis) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pullRefreshEnabled && listener != null) {
                    loading = true;
                    listener.onPullDownToRefresh(PullToRefreshBase.this);
                }
            }
        }, delayMillis);
    }

    /** Called by the list when its last row shows: asks for the next page, once at a time. */
    protected void onReachEnd() {
        if (scrollLoadEnabled && hasMoreData && !loading && listener != null) {
            loading = true;
            listener.onPullUpToRefresh(this);
        }
    }

    public void onPullDownRefreshComplete() {
        loading = false;
    }

    public void onPullUpRefreshComplete() {
        loading = false;
    }
}
