/*
 * Process-wide map from each web view to its DataCallback, created lazily by getInstance. Views
 * register and unregister themselves. filter returns the callbacks a Filter accepts, and
 * ALL_FILTER makes it return all of them.
 */
package com.baidu.browser.sailor.platform;

import com.baidu.browser.sailor.BdSailorWebView;
import com.baidu.browser.sailor.util.Filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WebViewRegistry {

	/**
	 * A plain HashMap without locking, so callers keep register, unregister and filter on one
	 * thread.
	 */
	private Map<BdSailorWebView, DataCallback> webViews = null;
	private static WebViewRegistry instance = null;
	
	private WebViewRegistry() {
		webViews = new HashMap<BdSailorWebView, DataCallback>();
	}
	
	public static WebViewRegistry getInstance() {
		if (null == instance) {
			synchronized (WebViewRegistry.class) {
				if (null == instance) {
					instance = new WebViewRegistry();
				}
			}
		}
		return instance;
	}
	
	public ArrayList<DataCallback> filter(Filter<DataCallback> filter) {
		ArrayList<DataCallback> result = new ArrayList<DataCallback>();
		for (BdSailorWebView view : webViews.keySet()) {
			DataCallback listener = webViews.get(view);
			// A null callback registered for a view is passed to the filter too, and results
			// follow HashMap iteration order, not registration order.
			if (filter.accept(listener)) {
				result.add(webViews.get(view));
			}
		}
		return result;
	}
	
	public void unregister(BdSailorWebView webView) {
		if (null == webView) {
			return;
		}
		
		webViews.remove(webView);
	}
	
	/**
	 * Registering the same view again replaces its previous callback; a null view is ignored.
	 */
	public void register(BdSailorWebView webView, DataCallback dataCallback) {
		if (null == webView) {
			return;
		}
		
		webViews.put(webView, dataCallback);
	}
	
	public static final Filter<DataCallback> ALL_FILTER = new AcceptAllFilter();
	
}
