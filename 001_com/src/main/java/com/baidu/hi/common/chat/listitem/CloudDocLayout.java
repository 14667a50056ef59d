/*
 * Builds the shared cloud-file row and marks it with the document icon.
 */
package com.baidu.hi.common.chat.listitem;

import android.content.Context;

import com.baidu.hi.entity.CloudFile;
import com.baidu.hi.push.R;
import com.baidu.hi.utils.LogUtil;

/**
 * 云文档加载布局.
 */
public class CloudDocLayout extends CloudFileLayout {

    public CloudDocLayout(Context context, ChatItem parentItem) {
        super(context, parentItem);
    }

    @Override
    public void initViews(final CloudFile cloudFile) {
        LogUtil.d("CloudDocFile", "=============>CloudDocFile.initViews()");
        // super.initViews inflates the row and sets the generic icon, so the document icon must be
        // set after it.
        super.initViews(cloudFile);
        iconView.setImageResource(R.drawable.cloud_icon_doc);
    }
}
