/*
 * Keeps one ongoing status bar notification in step with the current voice call. The call's
 * lifecycle events and any direct caller of updateNotification drive it. Each update rebuilds the
 * whole notification and posts it under one fixed id, so it replaces the earlier one instead of
 * adding a second. clear and the static cancelNotification remove it by that same id. Tapping it
 * brings back InCallActivity.
 */
package com.baidu.hi.voice.view;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.baidu.hi.qr.R;
import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.voice.presenter.CallEventListeners;
import com.baidu.hi.voice.presenter.VoiceManager;
import com.baidu.hi.voice.utils.AvatarLoader;
import com.baidu.hi.voice.utils.VoiceContactResolver;

/**
 * 通话状态条通知：通话进行中显示一条常驻通知，点击回到通话界面
 */
public class StatusBarNotifier implements CallEventListeners.CallLifecycleListener {

    /**
     * Shared by notify and cancel; if the two used different ids, a posted notification could no
     * longer be removed.
     */
    private static final int NOTIFICATION_ID = 0x766f;

    private final Context context;

    /**
     * The avatar loader VoiceManager passes in is not needed: the notification shows no picture.
     */
    public StatusBarNotifier(Context context, AvatarLoader avatarLoader) {
        this.context = context;
    }

    /**
     * Shows who the call is with and whether it is ringing in, going out or connected. A call
     * that has ended takes the notification away.
     */
    public void updateNotification(VoiceCall call) {
        // A null call, an idle call and a disconnected call all mean no call is in progress, so
        // the notification is removed and nothing is built.
        if (call == null || call.getState() == VoiceCall.CallState.DISCONNECTED
                || call.getState() == VoiceCall.CallState.IDLE) {
            clear();
            return;
        }
        String channelId = context.getString(R.string.voice_call_channel_id);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // With no notification service there is nowhere to post, so nothing is shown.
        if (manager == null) {
            return;
        }
        // From Android O a notification must name a channel. Creating one that already exists is
        // allowed, so this runs on every update. Low importance keeps the notification silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getString(R.string.voice_call), NotificationManager.IMPORTANCE_LOW));
        }

        Intent intent = new Intent(context, InCallActivity.class);
        // NEW_TASK is needed to start an activity from a context that may not be one. SINGLE_TOP
        // reuses a call screen already on top instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // With request code 0 every update shares one pending intent. UPDATE_CURRENT swaps in this
        // intent, and IMMUTABLE keeps whoever fires it from changing it.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Ongoing, so the user cannot swipe it away; it stays until clear or cancelNotification
        // removes it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notification_logo)
                .setContentTitle(getCallName(call))
                .setContentText(context.getString(getStateText(call)))
                .setOngoing(true)
                .setContentIntent(contentIntent);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    @Override
    public void onCallStarted() {
        // The event carries no call, so the current one is read from VoiceManager; a null result
        // clears the notification instead.
        updateNotification(VoiceManager.getInstance().getCurrentCall());
    }

    @Override
    public void onCallStopped() {
        // Removes the notification without looking at the call's state.
        clear();
    }

    @Override
    public void onMicStateChanged(boolean isMute) {
    }

    public void clear() {
        cancelNotification(context);
    }

    public static void cancelNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(NOTIFICATION_ID);
        }
    }

    private String getCallName(VoiceCall call) {
        // When isDoubleCall holds and the current party is known, that party's name is shown.
        // Otherwise the name is looked up from the call's id.
        if (call.isDoubleCall() && call.getCurrentParty() != null) {
            return call.getCurrentParty().getDisplayName();
        }
        return VoiceContactResolver.getInstance().getDisplayName(call.getId());
    }

    private static int getStateText(VoiceCall call) {
        // INCOMING is tested before isCalling, so a ringing call always reads as incoming. Any
        // other state that reaches here, such as connected, reads as ongoing.
        if (call.getState() == VoiceCall.CallState.INCOMING) {
            return R.string.voice_call_incoming;
        }
        if (VoiceCall.CallState.isCalling(call.getState())) {
            return R.string.notification_outgoing_call;
        }
        return R.string.voice_call_ongoing;
    }
}
