/*
 * Keeps bitmaps by path in a static map through weak references, which don't stop the garbage
 * collector from reclaiming them.
 */
package com.baidu.hi.image;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class BitmapCache {
	
	private static final HashMap<String, WeakReference<Bitmap>> bitmapCache = new HashMap<String, WeakReference<Bitmap>>();
	
	public static void put(Bitmap bitmap, String path) {
		WeakReference<Bitmap> bitmapRef = new WeakReference<Bitmap>(bitmap);
		bitmapCache.put(path, bitmapRef);
	}

}
