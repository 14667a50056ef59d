/*
 * Copies a downloaded video from a chat message into the movies location and reports the result
 * with a toast. The copy runs on TaskExecutor, off the caller's thread, while every toast is
 * posted to the main thread and shown on the top activity.
 */
package com.baidu.hi.common.chat.action;

import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.hi.BaseBridgeActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.VideoEntity;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.utils.TaskExecutor;

import java.io.File;

public class SaveVideoClickListener implements ClickAction {
    private final ChatMessage2 chatInformation;

    public SaveVideoClickListener(ChatMessage2 chatInformation) {
        this.chatInformation = chatInformation;
    }

    @Override
    public void onClick() {
        final VideoEntity cardInfo = chatInformation.getVideoEntity();
        // Saving needs a video entity with a non-empty name and a non-empty local path whose file
        // exists on disk; anything else shows the not-downloaded toast.
        if (cardInfo != null && !TextUtils.isEmpty(cardInfo.videoName) && !TextUtils.isEmpty(cardInfo.localPath)
                && new File(cardInfo.localPath).exists()) {
            Runnable saveTask = new Runnable() {
                @Override
                public void run() {
                    // The target name joins name and type with a dot, so videoName "clip" and
                    // videoType "mp4" give "clip.mp4"; the boolean returned by copyToMovies picks
                    // the success or failure toast.
                    if (VideoEntity.copyToMovies(cardInfo.localPath, cardInfo.videoName + "." + cardInfo.videoType)) {
                        HiApplication.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(BaseBridgeActivity.getTopActivity(), R.string.video_file_save_success,
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        HiApplication.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(BaseBridgeActivity.getTopActivity(), R.string.video_file_save_fail,
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            };
            TaskExecutor.getInstance().execute(saveTask);
        } else {
            // This branch also goes through runOnMainThread, so the toast is posted to the main
            // thread whichever thread calls onClick.
            HiApplication.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseBridgeActivity.getTopActivity(), R.string.video_file_not_downloaded,
                            Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
