/*
 * A PullRefreshListViewFooter preset to the FOOTER_SIMPLIE footer type, for inflation from XML.
 */
package com.baidu.hi.location.widget;

import android.content.Context;
import android.util.AttributeSet;

public class LocationListView extends PullRefreshListViewFooter{

	public LocationListView(Context context, AttributeSet set) {
		super(context, set, PullRefreshListViewFooter.FOOTER_SIMPLIE);
	}
}
