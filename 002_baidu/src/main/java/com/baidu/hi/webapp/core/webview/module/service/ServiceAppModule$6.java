/*
 * Relays the end of a contact selection to the static ServiceAppModule.selectFinish. It passes the
 * opened selection activities, the chosen ids grouped by integer key, and the JS result to
 * resolve.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import android.app.Activity;
import android.os.Parcel;

import com.baidu.hi.share.SelectCallback;
import com.baidu.hi.webapp.utils.HiMap;

import java.util.List;
import java.util.Map;

final class ServiceAppModule$6 implements SelectCallback {
    final HiMap result;

    ServiceAppModule$6(final HiMap result) {
        this.result = result;
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public void onSelectFinish(final Activity[] selectActivitys, final Map<Integer, List<Long>> multiIds) {
        ServiceAppModule.selectFinish(selectActivitys, multiIds, this.result);
    }

    /**
     * Nothing is written here, so the result holder is not carried in any parcel.
     */
    public void writeToParcel(final Parcel dest, final int flags) {
    }
}
