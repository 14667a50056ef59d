/*
 * Handles a tap in the activity's app list. It makes the tapped row the only checked radio, then
 * records the chosen package in the activity's appPackage field. Header rows stand for the
 * hard-coded browser package and tick the always check box. Ordinary rows map back to an adapter
 * index and clear that box.
 */
package com.baidu.browser.sailor.feature.appswitch;

import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

class AppItemClickListener implements AdapterView.OnItemClickListener {

    final AppSwitchActivity activity;

    AppItemClickListener(AppSwitchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only rows currently attached to the list are reached here. Rows scrolled off screen take
        // their checked state from the adapter's checkedPosition when they are rebound.
        int count= activity.appList.getChildCount();
        for (int loop = 0; loop < count; loop++) {
            View childView = activity.appList.getChildAt(loop);
            if(childView != null) {
                Object tag = childView.getTag();
                if(tag != null && tag instanceof AppListAdapter.ViewHolder) {
                    AppListAdapter.ViewHolder viewHolder = (AppListAdapter.ViewHolder) tag;
                    viewHolder.radioButton.setChecked(false);
                }
            }
        }
        
        Object tag = view.getTag();
        if(tag != null && tag instanceof AppListAdapter.ViewHolder) {
            AppListAdapter.ViewHolder viewHolder = (AppListAdapter.ViewHolder) tag;
            viewHolder.radioButton.setChecked(true);
        }
        
        // Header rows come first, so any position below the header count is a header.
        if(position < activity.appList.getHeaderViewsCount()) {
            activity.alwaysCheckBox.setChecked(true);
            // OK is enabled when the browser package is installed and current, and disabled after
            // a finished download. Otherwise it is left unchanged.
            if(activity.isPackageUpToDate("com.baidu.browser.apps")) {
                activity.okButton.setEnabled(true);
            } else if(BdDownloadHelper.getInstance(activity.context).isDownloadSuccess()) {
                activity.okButton.setEnabled(false);
            } 
            activity.listAdapter.isBrowserAppFound();
            if(activity.headerRadio != null) {
                activity.headerRadio.setChecked(true);
            }
            
            activity.appPackage = "com.baidu.browser.apps";
        } else {
            if(activity.headerRadio != null) {
                activity.headerRadio.setChecked(false);
            }
            activity.alwaysCheckBox.setChecked(false);
            activity.okButton.setEnabled(true);
            // The cast needs the list to wrap its adapter in a HeaderViewListAdapter.
            final AppListAdapter adapter = (AppListAdapter)((HeaderViewListAdapter)parent.getAdapter()).getWrappedAdapter();
            // Turns the list position into an adapter index: position 3 with one header becomes
            // index 2.
            position -= activity.appList.getHeaderViewsCount();
            adapter.setCheckedPosition(position);
            activity.appPackage = adapter.getPackageNameAt(position); // 被选择的应用包名
        }
    }
}
