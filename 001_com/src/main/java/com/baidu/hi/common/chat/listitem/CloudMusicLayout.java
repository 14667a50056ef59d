/*
 * Cloud file row for audio files: the base row is built first, then its icon is chosen by
 * comparing the file's local path with the path AudioPlayer is playing. The choice is made once
 * per initViews call, so the icon changes only when the row is initialised again.
 */
package com.baidu.hi.common.chat.listitem;

import android.content.Context;

import com.baidu.hi.entity.CloudFile;
import com.baidu.hi.player.AudioPlayer;
import com.baidu.hi.push.R;
import com.baidu.hi.utils.FileTypeUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.File;

/**
 * 云音乐加载布局
 */
public class CloudMusicLayout extends CloudFileLayout {

    public CloudMusicLayout(Context context, ChatItem parentItem) {
        super(context, parentItem);
    }

    /**
     * Icon choice: stop icon when this file's local path is the one the player is playing. Play
     * icon when there is a local path. Plain music icon when there is none.
     */
    @Override
    public void initViews(final CloudFile cloudFile) {
        // Must run first so iconView exists. The icons below replace the generic one it sets.
        super.initViews(cloudFile);
        String path = FileTypeUtils.getLocalPath(cloudFile);
        // With no local path, the plain music icon is shown and the player is not asked.
        if (path != null && path.length() > 0) {
            // Example: a local path of /sdcard/a.mp3 with this same string as the playing path
            // shows the stop icon; a null or different playing path shows the play icon.
            String playPath = AudioPlayer.getInstance().getPlayingPath();
            LogUtil.i("CloudMusicFile", "----==== cloud music playPath = " + playPath);
            LogUtil.i("CloudMusicFile", "----==== cloud music fileName = " + path);
            // The comparison is on the exact path string, so two differently written paths to the
            // same file do not count as playing.
            if (playPath != null && playPath.equals(path)) {
                iconView.setImageResource(R.drawable.cloud_icon_music_stop);
            } else {
                if (new File(path).exists()) {
                    iconView.setImageResource(R.drawable.cloud_icon_music_play);
                } else {
                    iconView.setImageResource(R.drawable.cloud_icon_music_play);
                }
            }
        } else {
            iconView.setImageResource(R.drawable.cloud_icon_music);
        }
    }

}
