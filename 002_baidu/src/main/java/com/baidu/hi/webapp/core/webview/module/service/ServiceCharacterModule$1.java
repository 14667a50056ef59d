/*
 * Routes the end of a contact selection to the owning ServiceCharacterModule instance's
 * selectFinish. It passes the selection activities, the selected ids keyed by integer, and the JS
 * result.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import android.app.Activity;
import android.os.Parcel;

import com.baidu.hi.share.SelectCallback;
import com.baidu.hi.webapp.utils.HiMap;

import java.util.List;
import java.util.Map;

class ServiceCharacterModule$1 implements SelectCallback {
    final ServiceCharacterModule owner;
    final HiMap result;

    ServiceCharacterModule$1(final ServiceCharacterModule owner, final HiMap result) {
        this.owner = owner;
        this.result = result;
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public void onSelectFinish(final Activity[] selectActivitys, final Map<Integer, List<Long>> selectIdMap) {
        this.owner.selectFinish(selectActivitys, selectIdMap, this.result);
    }

    /**
     * Nothing is written here, so the owner and the result are not stored in any parcel.
     */
    public void writeToParcel(final Parcel dest, final int flags) {
    }
}
