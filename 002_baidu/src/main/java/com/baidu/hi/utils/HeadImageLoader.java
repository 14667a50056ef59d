/*
 * A singleton with no state. Each method passes its arguments unchanged to the ImageLoader method
 * for the same job: loadHeadImage accepts any View, while displayHeadIcon needs an ImageView.
 * Neither method checks its arguments first.
 */
package com.baidu.hi.utils;

import android.view.View;
import android.widget.ImageView;

/**
 * Heads of people in lists and cards; ImageLoader shows them.
 */
public class HeadImageLoader {
    private static final HeadImageLoader INSTANCE = new HeadImageLoader();

    public static HeadImageLoader getInstance() {
        return INSTANCE;
    }

    public void loadHeadImage(String url, int defaultResId, View view, long id, boolean isRound, String tag) {
        ImageLoader.getInstance().loadHeadImage(url, defaultResId, view, id, isRound, tag);
    }

    public void displayHeadIcon(String url, int defaultResId, ImageView imageView, long id, boolean isRound,
                                String tag) {
        ImageLoader.getInstance().displayHeadIcon(url, defaultResId, imageView, id, isRound, tag);
    }
}
