/*
 * Drives one voice-message row in the chat list: bind copies a message's audio state into the
 * title, seek bar, duration label and play button, then sizes the bubble from the text or the
 * duration. The seek bar counts in 100 ms steps, so its max is duration / 100 and every conversion
 * back to milliseconds multiplies by 100. While the user drags, the tracking flag blocks
 * updateProgressFromTouch and resetProgress. On release, the position is saved to the AudioObject
 * and sent to AudioPlayer.seekTo under the message's audioKey.
 */
package com.baidu.hi.common.chat.listitem;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.hi.adapter.ChatListAdapter;
import com.baidu.hi.audio.AudioObject;
import com.baidu.hi.face.EmojiManager;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.player.AudioPlayer;
import com.baidu.hi.plugin.R;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.TimeUtil;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.widget.CheckableImageView;

/**
 * 语音消息视图
 */
public class AudioItemHolder implements SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "AudioItemView";
    /**
     * Both sizing values are static, so all holders share them. The constructor writes them, and
     * updateWidth treats them as dp values before converting its result with dip2px.
     */
    private static float pxPerMs;   // 每毫秒对应的宽度
    private static int maxWidthPx;  // 最大宽度
    private static final int dp6 = ToastUtil.dpToPx(6);
    private static final int dp8 = ToastUtil.dpToPx(8);
    private final boolean isSelf;
    private final TextView titleView;
    private final TextView durationView;
    private final SeekBar seekBar;
    private final View divider;
    private final CheckableImageView playButton;
    private final LinearLayout contentContainer;
    private final RelativeLayout rootLayout;
    private AudioObject audioObject;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; while it is set, playback updates
     * leave the seek bar alone so the thumb follows the finger.
     */
    private boolean tracking;
    private ChatMessage2 chatInformation;

    AudioItemHolder(@NonNull final View rootView, final boolean isSelf) {
        this.isSelf = isSelf;
        this.titleView = (TextView) rootView.findViewById(R.id.audio_title);
        this.durationView = (TextView) rootView.findViewById(R.id.audio_duration);
        this.seekBar = (SeekBar) rootView.findViewById(R.id.audio_seekbar);
        seekBar.setPadding(0, 0, 0, 0);
        this.divider = rootView.findViewById(R.id.audio_divider);
        this.playButton = (CheckableImageView) rootView.findViewById(R.id.audio_play);

        seekBar.setOnSeekBarChangeListener(this);

        if (isSelf) {
            contentContainer = (LinearLayout) rootView.findViewById(R.id.chat_bubble_right);
        } else {
            contentContainer = (LinearLayout) rootView.findViewById(R.id.chat_bubble_left);
        }
        this.rootLayout = (RelativeLayout) rootView.findViewById(R.id.chat_audio_root);

        // Both views carry this holder as their tag, so code that receives one of them can get the
        // holder back with getTag.
        playButton.setTag(this);
        rootLayout.setTag(this);

        // isSelf bubbles cap at 230 and others at 250. The slope spreads the range above the 100
        // floor over 30000 ms: for 230 it is 130 / 30000 ≈ 0.00433 per ms, so a 15 s clip gets 100
        // + 65 = 165.
        maxWidthPx = this.isSelf ? 230 : 250;
        pxPerMs = (maxWidthPx - 100) / 30000f;
    }


    /**
     * 格式化输出秒
     *
     * @param duration 单位ms
     * @return 形如 m:ss 的时长
     */
    private String formatDuration(long duration) {
        // Rounds up to whole seconds, so 1 ms shows as 0:01, and 61000 ms becomes 61 s, printed as
        // minutes 1 with the remainder 1 passed to padZero.
        int seconds = (int) Math.ceil(duration / 1000.0);
        if (seconds <= 0) {
            return "0:00";
        } else if (seconds <= 59) {
            return "0:" + TimeUtil.padZero(seconds);
        } else {
            return (seconds / 60) + ":" + TimeUtil.padZero(seconds % 60);
        }
    }

    @NonNull
    private Context getContext() {
        return contentContainer.getContext();
    }

    @UiThread
    private void updateWidth(@NonNull AudioObject audioObject) {
        ViewGroup.LayoutParams layoutParams = contentContainer.getLayoutParams();
        // A non-zero audioWidth is the cached result of an earlier call, including WRAP_CONTENT;
        // reusing it skips the measuring, and setLayoutParams is skipped too when the width
        // already matches.
        if (audioObject.audioWidth != 0) {
            if (layoutParams.width == audioObject.audioWidth) {
                return;
            }
            layoutParams.width = audioObject.audioWidth;
            contentContainer.setLayoutParams(layoutParams);
            return;
        }

        float preferredWidth;
        if (audioObject.hasText()) {
            float width = titleView.getPaint().measureText(audioObject.audioText);
            // The measured text width is in pixels; converting it to dp keeps it comparable with
            // the 100 floor and maxWidthPx before 16 dp is added.
            preferredWidth = ToastUtil.px2dip(getContext(), width) + 16f;
        } else {
            preferredWidth = 100f + pxPerMs * audioObject.duration;
        }

        if (preferredWidth > maxWidthPx) {
            // Non-self bubbles that would exceed the cap wrap their content and cache
            // WRAP_CONTENT; self bubbles are clamped to maxWidthPx.
            if (!isSelf) {
                audioObject.audioWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.width = audioObject.audioWidth;
                contentContainer.setLayoutParams(layoutParams);
                return;
            }
            preferredWidth = maxWidthPx;
        } else if (preferredWidth < 100) {
            preferredWidth = 100f;
        }

        audioObject.audioWidth = ToastUtil.dip2px(getContext(), preferredWidth);
        layoutParams.width = audioObject.audioWidth;
        contentContainer.setLayoutParams(layoutParams);
    }

    public void resetProgress() {
        // Skipped during a drag so the finger's position is not overwritten.
        if (!tracking) {
            seekBar.setProgress(0);
        }
    }

    public View getRootView() {
        return rootLayout;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // progress is in 100 ms units, so 37 becomes 3700 ms and is shown rounded up as 0:04.
        durationView.setText(formatDuration((long) (progress * 100)));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        LogUtil.w(TAG, "onStartTrackingTouch:" + seekBar.getProgress());
        tracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        LogUtil.w(TAG, "onStopTrackingTouch:" + seekBar.getProgress());

        if (audioObject != null) {
            // Saved on the AudioObject so that a later bind restores the thumb and the label at
            // this position.
            audioObject.progress = seekBar.getProgress();
        }
        if (chatInformation != null) {
            String tempWavPath = ChatListAdapter.audioKey(chatInformation);
            AudioPlayer.getInstance().seekTo(tempWavPath, seekBar.getProgress() * 100);
        }

        tracking = false;
    }

    /**
     * 根据播放位置刷新播放进度
     *
     * @param pos 当前播放进度
     * @param dur 总进度
     */
    public void updateProgressFromTouch(float pos, float dur) {
        if (tracking) {
            return;
        }

        int progress;
        if (dur - pos > 200) {  // 剩余不足200ms时直接拖到最后
            // Example: pos 5000 and dur 10000 with max 100 give progress 50.
            progress = Math.round(pos / dur * seekBar.getMax());
        } else {
            progress = seekBar.getMax();
        }
        if (progress > seekBar.getProgress()) {  // 播放时避免进度条回缩
            seekBar.setProgress(progress);
        }
    }

    public void setTextScale(float scale) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 + scale);
    }

    /**
     * 呈现音频
     */
    public void bind(@NonNull ChatMessage2 chatInformation) {
        this.chatInformation = chatInformation;
        this.audioObject = chatInformation.getAudioObject();
        if (audioObject == null) {
            return;
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rootLayout.getLayoutParams();
        if (audioObject.hasText()) {
            titleView.setText(EmojiManager.getInstance().applyFaceSpans(audioObject.audioText));
            titleView.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            // With a text title, the root layout is pulled up 6 dp and the play button gets 6 dp
            // vertical padding; without one, the margin is 0 and the padding grows to 8 dp.
            layoutParams.bottomMargin = -dp6;
            playButton.setPadding(0, dp6, dp6, dp6);
        } else {
            titleView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            layoutParams.bottomMargin = 0;
            playButton.setPadding(0, dp8, dp6, dp8);
        }

        // Example: 12345 ms gives max 123, truncating the final 45 ms.
        seekBar.setMax((int) (audioObject.duration / 100));
        seekBar.setProgress(audioObject.progress);
        // A saved position is shown as elapsed time; otherwise the label shows the full length.
        if (audioObject.progress <= 0) {
            durationView.setText(formatDuration(audioObject.duration));
        } else {
            durationView.setText(formatDuration(audioObject.progress * 100));
        }

        String tempWavPath = ChatListAdapter.audioKey(chatInformation);
        // The button shows as playing only when this message's key is the adapter's current tag
        // and the player is not paused on that key.
        if (tempWavPath.equals(ChatListAdapter.currentTag) && !AudioPlayer.getInstance().isPaused(tempWavPath)) {
            playButton.setChecked(true);
        } else {
            playButton.setChecked(false);
        }

        // Sizing measures with titleView's paint, so a text size set through setTextScale affects
        // widths computed afterwards; cached widths are kept.
        updateWidth(audioObject);
    }
}
