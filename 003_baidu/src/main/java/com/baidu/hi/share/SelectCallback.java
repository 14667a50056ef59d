/*
 * Defines the callback that receives a finished selection; the Parcelable methods are defaults, so
 * an implementer only supplies onSelectFinish.
 */
package com.baidu.hi.share;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Map;

/**
 * 选择页面选完目标后的回调。选择流程经过的页面随 activities 传回，以便一起关闭；
 * selectItems 按目标类型分组列出选中的 id。回调随页面传递，故为 Parcelable，但不写出任何状态。
 */
public interface SelectCallback extends Parcelable {

    void onSelectFinish(Activity[] activities, Map<Integer, List<Long>> selectItems);

    @Override
    default int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    default void writeToParcel(Parcel dest, int flags) {
    }
}
