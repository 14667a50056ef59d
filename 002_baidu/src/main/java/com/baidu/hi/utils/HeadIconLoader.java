/*
 * A singleton that forwards loadHeadIcon, with every argument unchanged, to
 * ImageLoader.displayHeadIcon. It holds no state and adds no checks of its own.
 */
package com.baidu.hi.utils;

import android.widget.ImageView;

/**
 * Heads of people in web app pages; ImageLoader shows them.
 */
public class HeadIconLoader {
    private static final HeadIconLoader INSTANCE = new HeadIconLoader();

    public static HeadIconLoader getInstance() {
        return INSTANCE;
    }

    public void loadHeadIcon(String url, int defaultResId, ImageView imageView, long id, boolean isRound, String tag) {
        ImageLoader.getInstance().displayHeadIcon(url, defaultResId, imageView, id, isRound, tag);
    }
}
