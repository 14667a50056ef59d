/*
 * Posts group-app notifications and routes their clicks back into the app. showAppNotification
 * builds a broadcast PendingIntent that carries the notification fields and a random per-process
 * token, registers the single static receiver on the application context, and posts the
 * notification. On a click with the right token, the receiver unregisters itself and then acts.
 * Beep-agent pushes go to BeepLogic, and args go to the static WebEventPresenter if one is set;
 * otherwise the cached group app opens or an eapp starts. The presenter is shared by all
 * instances: the two-argument constructor sets it and removeListener clears it.
 */
package com.baidu.hi.group.app.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.hi.HiApplication;
import com.baidu.hi.beep.auth.BeepLogic;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.logic.CorpLogic;
import com.baidu.hi.eapp.logic.EappLogic;
import com.baidu.hi.email.R;
import com.baidu.hi.group.app.model.AppNotification;
import com.baidu.hi.group.bean.GroupApp;
import com.baidu.hi.group.applogic.GroupAppLogic;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.webapp.core.webview.presenters.WebEventPresenter;
import com.baidu.hi.widget.MessageBox;

import java.util.UUID;

/**
 * 提示
 */
public class Notifier {

    /**
     * One receiver instance for the whole process, so registration in the constructor and in
     * buildClickIntent, and the unregister in onReceive, all act on the same object.
     */
    final static NotificationClickBroadcastReceiver clickReceiver
            = new NotificationClickBroadcastReceiver();
    /**
     * Created anew on each class load, so a click broadcast whose click_token differs is ignored
     * by onReceive; that includes one from a notification posted before the process restarted.
     */
    private static final String CLICK_TOKEN = UUID.randomUUID().toString();
    /**
     * Static, set by the two-argument constructor and cleared when that page closes. When
     * non-null, non-beep clicks go to it instead of opening an app.
     */
    static WebEventPresenter listener;
    private final NotificationManager mNotificationManager;
    /**
     * The application context, not the constructor argument, so registering here pairs with the
     * unregister through HiApplication.context in onReceive and does not depend on any page.
     */
    private final Context mContext = HiApplication.context;

    /**
     * 构造器
     * @param context 上下文
     */
    public Notifier(final Context context) {
        // This form neither sets the presenter nor registers the receiver; buildClickIntent
        // registers it when a notification is shown.
        mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * 构造器
     * @param context 上下文
     * @param presenter 反馈
     */
    public Notifier(final Context context, final WebEventPresenter presenter) {
        // Overwrites the static field, so the most recently constructed presenter receives every
        // later non-beep click.
        listener = presenter;
        mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.baidu.hi.group.app.notify.NOTIFICATION_CLICK");
        mContext.registerReceiver(clickReceiver, filter);
    }

    /**
     * A closing page lets go of the clicks it was given, so later ones open their apps.
     */
    public static void removeListener(final WebEventPresenter presenter) {
        // Compared by identity, so a page whose presenter was already replaced by a newer one
        // cannot clear the newer one.
        if (listener == presenter) {
            listener = null;
        }
    }

    /**
     * 取消通知
     */
    public static void cancelNotification() {
        final NotificationManager manager =
                (NotificationManager) HiApplication.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only id 2000, the one every non-beep notification shares; beep notifications, posted
        // under 2000 plus their agent id, stay.
        manager.cancel(2000);
    }

    private PendingIntent buildClickIntent(final String url, final String data, final String args, final long gid,
            final long agentId) {
        //CLICK
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.baidu.hi.group.app.notify.NOTIFICATION_CLICK");
        // Registered again for each notification because onReceive unregisters the receiver after
        // the first accepted click; without this, a later notification's click would not be
        // received.
        mContext.registerReceiver(clickReceiver, filter);
        final Intent clickIntent = new Intent("com.baidu.hi.group.app.notify.NOTIFICATION_CLICK");
        // Restricting the package keeps the broadcast inside this app.
        clickIntent.setPackage(mContext.getPackageName());
        clickIntent.putExtra("click_token", CLICK_TOKEN);
        clickIntent.putExtra("args", args);
        clickIntent.putExtra("url", url);
        clickIntent.putExtra("data", data);
        clickIntent.putExtra("gid", gid);
        clickIntent.putExtra("agent_id", agentId);
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code is 2001 plus the agentId, so each agent keeps its own PendingIntent and
        // FLAG_UPDATE_CURRENT only refreshes the extras for that same agent.
        return PendingIntent.getBroadcast(mContext, (int) (2001L + agentId), clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }


    public void showAppNotification(final AppNotification appNotification) {

        final PendingIntent clickIntent = buildClickIntent(appNotification.url, appNotification.data, appNotification.args,
                appNotification.gid, appNotification.agentId);

        final Context context = HiApplication.context;
        // The channel id comes from a string resource, and the channel is ensured before the
        // builder uses it, which notification channels on newer Android versions require.
        final String appId = context.getString(R.string.hi_group_app_channel_id);
        MessageBox.ensureNotificationChannel(context, appId,
                R.string.hi_group_app_channel_name, R.string.hi_group_app_channel_desc);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, appId);
        builder.setContentTitle(appNotification.title)
                .setContentText(appNotification.content)
                .setTicker(appNotification.content)
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setOngoing(true)
                .setContentIntent(clickIntent);

        MessageBox.applySmallIcon(builder);
        // 按震动和声音开关设置通知的默认效果
        if (HiApplication.userInfo.shock && HiApplication.userInfo.sound) {
            // With both switches off no branch runs, so the notification has no default sound or
            // vibration.
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        } else if (HiApplication.userInfo.shock) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
        } else if (HiApplication.userInfo.sound) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }
        final Notification notify;
        if (ToastUtil.shouldUseFullScreenIntent()) {
            // Carries the same extras as the click intent except click_token, and is wrapped with
            // getActivity under the fixed request code 2001.
            final Intent fullScreenIntent = new Intent("com.baidu.hi.group.app.notify.NOTIFICATION_CLICK");
            fullScreenIntent.putExtra("args", appNotification.args);
            fullScreenIntent.putExtra("url", appNotification.url);
            fullScreenIntent.putExtra("data", appNotification.data);
            fullScreenIntent.putExtra("gid", appNotification.gid);
            fullScreenIntent.putExtra("agent_id", appNotification.agentId);
            fullScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(HiApplication.context,
                    2001, fullScreenIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notify = builder.setFullScreenIntent(fullScreenPendingIntent, false).build();
        } else {
            notify = builder.build();
        }

        //发送通知
        notify.flags = Notification.FLAG_AUTO_CANCEL;

        // beep应用的通知按agentId区分
        final long notifyAgentId;
        if (BeepLogic.getInstance().isCurrentBeep(appNotification.agentId)) {
            notifyAgentId = appNotification.agentId;
        } else {
            notifyAgentId = 0L;
        }
        // Example ids: a beep notification for agent 5 posts as 2005, while every other
        // notification uses 2000 and so replaces the previous one.
        mNotificationManager.notify(
                (int) (notifyAgentId + 2000L), notify);

    }


    public static class NotificationClickBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            switch (intent.getAction()) {
                case "com.baidu.hi.group.app.notify.NOTIFICATION_CLICK": {
                    // Anything without this process's token is dropped before the receiver is
                    // unregistered, so a foreign or stale broadcast does not stop later clicks
                    // from arriving.
                    if (!CLICK_TOKEN.equals(intent.getStringExtra("click_token"))) {
                        break;
                    }
                    // Unregistered on the first accepted click; the next showAppNotification
                    // registers it again.
                    HiApplication.context.unregisterReceiver(clickReceiver);

                    //由于eapp和beep的通知不能合一, 所以这里还是要写if else
                    LogUtil.I("Notifier", "Notifier:onReceive:" + intent.getLongExtra("agent_id", 0) +
                            "|" + AccountManager.getInstance().getConfig().getBeepAgentId());
                    // A missing agent_id reads as 0, so such an intent takes the beep path only if
                    // the configured beep agent id is also 0.
                    if (intent.getLongExtra("agent_id", 0) == AccountManager.getInstance().getConfig().getBeepAgentId()) {
                        // beep
                        BeepLogic.getInstance().handlePush(HiApplication.context, intent.getStringExtra("data"));
                    } else if (null == listener) {
                        final long gid = intent.getLongExtra("gid", 0);
                        final long agentId = intent.getLongExtra("agent_id", 0);
                        final String data = intent.getStringExtra("data");
                        final String url = intent.getStringExtra("url");
                        LogUtil.d("Notifier", "onReceive: " + url);
                        // A positive gid means a group app, which opens only when the current corp
                        // is authed and the app is cached for that gid and agent. A non-empty url
                        // is preferred over data, and an uncached app makes the click do nothing.
                        if (gid > 0) {
                            if (CorpLogic.getInstance().isCurrentCorpAuthed()) {
                                final GroupApp app = GroupAppLogic.getInstance().getCachedApp(gid, (int) agentId);
                                if (app != null) {
                                    if (!TextUtils.isEmpty(url)) {
                                        LogUtil.d("Notifier", "url open: " + url);
                                        GroupAppLogic.getInstance().openGroupAppUrl(context, url, app);
                                    } else {
                                        LogUtil.d("Notifier", "data open");
                                        GroupAppLogic.getInstance().openGroupAppFrame(context, app, data);
                                    }
                                }
                            } else {
                                Toast.makeText(context, R.string.group_app_notify, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A gid of 0 or less is treated as an enterprise app, identified by
                            // the agent id alone.
                            final EappEntity entity = new EappEntity();
                            entity.setAgentId(agentId);
                            entity.setAppAgentId(agentId);
                            EappLogic.getInstance().startEapp(context, entity);
                        }
                    } else {
                        final String args = intent.getStringExtra("args");
                        LogUtil.i("Notifier", "onReceive:: HiAppWebEvent args: " + args);
                        // Starts the launcher activity before passing args to the presenter that
                        // the two-argument constructor stored.
                        relaunchApp(context);
                        listener.notifyListener(args);
                    }
                    break;
                }
            }
        }

        /**
         * 重启应用
         *
         * @param context 上下文
         */
        private void relaunchApp(final Context context) {
            // Does nothing when context is null or the package has no launch intent; NEW_TASK is
            // needed to start an activity from a receiver context.
            Intent launchIntent;
            if (context != null)
                if ((launchIntent = context.getPackageManager().
                        getLaunchIntentForPackage(HiApplication.context.getPackageName())) != null) {
                    // Clearing the package set by getLaunchIntentForPackage makes the intent match
                    // the one the launcher uses, so with RESET_TASK_IF_NEEDED an existing task is
                    // brought forward.
                    launchIntent.setPackage(null);
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    context.startActivity(launchIntent);
                }
        }


    }
}
