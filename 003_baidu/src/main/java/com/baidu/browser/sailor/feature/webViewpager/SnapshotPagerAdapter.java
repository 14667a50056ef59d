/*
 * PagerAdapter whose page count and views come from a SnapshotStore. instantiateItem reuses the
 * store's item for a slot, or creates and stores one, so a slot keeps the same view when it is
 * instantiated again. destroyItem only detaches the view and leaves the store to own and free it.
 */
package com.baidu.browser.sailor.feature.webViewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows the pictures of a swipe's pages, one page each.
 */
public class SnapshotPagerAdapter extends PagerAdapter {

    private final SnapshotStore store;

    SnapshotPagerAdapter(SnapshotStore store) {
        this.store = store;
    }

    @Override
    public int getCount() {
        return store.getCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page objects are the views themselves.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SnapshotItem item = store.getItem(position);
        if (item == null) {
            item = new SnapshotItem(container.getContext());
            store.setItem(item, position);
        }
        // A reused item may still be attached to an earlier container, and adding a view that
        // already has a parent throws, so the item is detached first.
        if (item.getParent() instanceof ViewGroup) {
            ((ViewGroup) item.getParent()).removeView(item);
        }
        container.addView(item);
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
