/*
 * A lazily made singleton ContextWrapper around the context stored in BdCore. Its getResources
 * returns one cached BdResources built from the base context's assets, display metrics and
 * configuration. BdResources adds getImage, which decodes a drawable resource to a Bitmap and
 * turns any failure into null.
 */
package com.baidu.browser.core;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * The application context of the browser core, with resources that also hand out images by id.
 * Wraps the context held by {@link BdCore}.
 */
public class BdApplicationWrapper extends ContextWrapper {

    private static BdApplicationWrapper sInstance;

    private BdResources mResources;

    private BdApplicationWrapper(Context base) {
        super(base);
    }

    public static synchronized BdApplicationWrapper getInstance() {
        // Until BdCore.init has stored a context no instance is made and getInstance returns null;
        // the first call after that builds it.
        if (sInstance == null && BdCore.getInstance().getContext() != null) {
            sInstance = new BdApplicationWrapper(BdCore.getInstance().getContext());
        }
        return sInstance;
    }

    @Override
    public BdResources getResources() {
        if (mResources == null) {
            Resources res = getBaseContext().getResources();
            mResources = new BdResources(res);
        }
        return mResources;
    }

    /**
     * The application's resources, able to decode an image resource to a bitmap.
     */
    public static class BdResources extends Resources {

        @SuppressWarnings("deprecation")
        BdResources(Resources base) {
            super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
        }

        /** @return the image of the given resource id, or null when it is none or can't be decoded */
        public Bitmap getImage(int resId) {
            try {
                // A missing id makes the resources throw a RuntimeException subclass, which is
                // caught here; an image that can't be decoded makes decodeResource return null.
                return BitmapFactory.decodeResource(this, resId);
            } catch (RuntimeException e) {
                return null;
            }
        }
    }
}
