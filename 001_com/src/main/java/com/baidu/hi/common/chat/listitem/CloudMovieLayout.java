/*
 * Cloud file row for video files: the base layout is built as usual and only its icon is switched
 * to the movie icon.
 */
package com.baidu.hi.common.chat.listitem;

import android.content.Context;

import com.baidu.hi.entity.CloudFile;
import com.baidu.hi.push.R;
import com.baidu.hi.utils.LogUtil;

/**
 * 云视频加载布局
 */
public class CloudMovieLayout extends CloudFileLayout {

    /**
     * Movie-icon variant. It rebuilds the base layout, then overrides the default icon.
     */
    public CloudMovieLayout(Context context, ChatItem parentItem) {
        super(context, parentItem);
    }

    @Override
    public void initViews(final CloudFile cloudFile) {
        LogUtil.d("CloudMovieFile", "=============>CloudMovieFile.initViews()");
        // Must precede setImageResource: the base call creates iconView and would overwrite this
        // icon.
        super.initViews(cloudFile);
        // The movie icon is set whatever the file's download or play state.
        iconView.setImageResource(R.drawable.cloud_icon_movie);
    }

}
