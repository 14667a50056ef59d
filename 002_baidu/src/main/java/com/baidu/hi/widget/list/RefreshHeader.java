/*
 * Stages arrive in order: onPull on each move, pullToRefresh past the threshold, releaseToRefresh
 * and refreshing on letting go, then refreshFinished and reset.
 */
package com.baidu.hi.widget.list;

/**
 * The view shown above a {@link RecyclerRefreshLayout}'s list, told of each stage of a pull.
 */
public interface RefreshHeader {

    /**
     * @param x how far the list has been pulled, in pixels
     * @param y the pull as a part of the distance that starts a refresh
     */
    void onPull(float x, float y);

    void reset();

    void refreshFinished();

    void pullToRefresh();

    void releaseToRefresh();

    void refreshing();
}
