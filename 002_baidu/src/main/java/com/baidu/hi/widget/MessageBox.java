/*
 * Posts and clears the app's status-bar notifications through one lazily created singleton. For a
 * chat message, buildMessageNotification picks the title, text, ticker, click target and
 * notification id from the chat type and the device manufacturer, scales an avatar for the large
 * icon, and hands everything to buildAndNotify. buildAndNotify builds the notification on the
 * message channel, updates the launcher badge, posts it and records the id. System messages take a
 * separate path: they post under a fixed id, and a tap sends a broadcast that the nested receiver
 * turns into the system-message screen. The cancel methods later clear either the recorded ids or
 * all of the app's notifications.
 */
package com.baidu.hi.widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableStringBuilder;

import com.alibaba.fastjson.JSON;
import com.baidu.hi.HiApplication;
import com.baidu.hi.activities.Chat;
import com.baidu.hi.activities.SystemMessage;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.entity.PublicAccount;
import com.baidu.hi.entity.SysMessageEntity;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.logic.MessageNotifier;
import com.baidu.hi.logic.PublicAccountLogic;
import com.baidu.hi.logic.SettingLogic;
import com.baidu.hi.qr.R;
import com.baidu.hi.task.logics.TaskLogic;
import com.baidu.hi.task.models.OATask;
import com.baidu.hi.task.models.ToDoDialogEntry;
import com.baidu.hi.ui.MainActivity;
import com.baidu.hi.utils.AppUtils;
import com.baidu.hi.utils.BadgeUtil;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.ImageUtil;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.utils.MiuiUtil;
import com.baidu.hi.utils.SystemStatus;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.utils.MentionSpanUtils;
import com.baidu.hi.utils.DeviceInfo;
import com.baidu.hi.xpmsg.ToDoAppMsgEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

/**
 * Holds the notification manager, the default avatar and the ids of posted message notifications.
 * The public methods fetch the manager from HiApplication.context on first use, and buildAndNotify
 * relies on buildMessageNotification having done so.
 */
public class MessageBox {

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile MessageBox instance;

    /**
     * Registered at runtime by buildClickIntent. When a system-message notification is tapped, its
     * broadcast arrives here and opens the SystemMessage screen.
     */
    public static class NotificationClickBroadcastReceiver extends
            BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // A broadcast without an action is ignored.
            if (StringUtils2.isNull(action)) {
                return;
            }
            switch (action) {
                case "com.baidu.hi.sysmessage.notify.NOTIFICATION_CLICK": {
                    LogUtil.d("MessageBox", "com.baidu.hi.sysmessage.notify.NOTIFICATION_CLICK");
                    Intent messageIntent = new Intent(context, SystemMessage.class);
                    // NEW_TASK is needed because the context handed to a receiver is not an
                    // activity.
                    messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(messageIntent);
                    break;
                }
                default:
                    break;
            }
        }

    }

    /**
     * Ids posted through buildAndNotify, each kept once so that cancelNotifications can remove
     * just these message notifications and leave the others.
     */
    private final List<Integer> pushedNotificationIds = Collections.
            synchronizedList(new ArrayList<Integer>());

    /**
     * Overwritten with a random value at each buildMessageNotification and used there as the
     * PendingIntent request code.
     */
    private int notificationId = 1001;

    /**
     * Fallback large icon when no avatar bitmap loads. It stays null if the application context
     * was not set when the singleton was created.
     */
    private Bitmap defaultAvatar = null;

    private NotificationManager notificationManager;

    private NotificationClickBroadcastReceiver clickReceiver;

    /**
     * Decodes the default head icon once, and only if the application context already exists.
     */
    private MessageBox() {
        if (HiApplication.context != null) {
            defaultAvatar = BitmapFactory.decodeResource(HiApplication.context.getResources(),
                    R.drawable.default_headicon_online);
        }
    }

    /**
     * Cancels any notification already shown under notificationId and posts the new one in its
     * place, then returns the posted notification. When showDetail is off, the title and text are
     * replaced by the app name and a count string, so the sender and message content are not
     * shown. silent suppresses sound and vibration in both branches, but only the detailed branch
     * also checks the do-not-disturb setting.
     */
    private Notification buildAndNotify(int notificationId, CharSequence ticker, CharSequence title,
            CharSequence content, PendingIntent contentIntent, CharSequence contentInfo,
            Bitmap largeIcon, int number, boolean silent) {
        // Blue LED, 1 s on and 2 s off, set in both branches. On API 26 and later the channel's
        // own light settings apply instead.
        int color = Color.BLUE;
        int ledOn = 1000;
        int ledOff = 2000;
        Context context = HiApplication.context;
        String channelId = context.getString(R.string.hi_msg_channel_id);
        // The channel must exist before posting on API 26 and later, otherwise the system does not
        // show the notification.
        ensureNotificationChannel(context, channelId, R.string.hi_msg_channel_name, R.string.hi_msg_channel_desc);
        Notification notification = null;

        LogUtil.d("MessageBox", "ShowDetail::notify --- > showDetail: "
                + HiApplication.userInfo.showDetail);
        if (HiApplication.userInfo.showDetail) {
            // An empty contentInfo is turned into null so that no empty info slot is shown.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                    .setLargeIcon(largeIcon)
                    .setTicker(ticker)
                    .setContentInfo("".contentEquals(contentInfo) ? null : contentInfo)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setAutoCancel(true)
                    .setNumber(number)
                    .setLights(color, ledOn, ledOff)
                    .setOngoing(true)
                    .setContentIntent(contentIntent);
            applySmallIcon(builder);
            // Sound and vibration follow the user's shock and sound switches. With neither switch
            // on, no defaults are set, so the notification stays quiet.
            if (!silent && !SettingLogic.getInstance().dontDisturb()) {
                if (HiApplication.userInfo.shock && HiApplication.userInfo.sound) {
                    builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                } else if (HiApplication.userInfo.shock) {
                    builder.setDefaults(Notification.DEFAULT_VIBRATE);
                } else if (HiApplication.userInfo.sound) {
                    builder.setDefaults(Notification.DEFAULT_SOUND);
                }
            }
            // In full-screen mode an empty Intent is wrapped in an activity PendingIntent with
            // request code 1 and attached as the full-screen intent.
            if (ToastUtil.isFullScreenEnabled()) {
                Intent intent = new Intent();
                notification = builder.setFullScreenIntent(PendingIntent.getActivity(context, 1,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT), false).build();
            } else {
                notification = builder.build();
            }
        } else {
            String appName = AppUtils.getAppName(context);
            String text;
            // Hidden mode: one message gets the singular string, any other count gets the plural
            // string formatted with number. For example, number 3 is filled into the plural text.
            if (number == 1) {
                text = context.getString(R.string.message_status_bar_notification_info);
            } else {
                text = context.getString(R.string.message_status_bar_notification_infos, number);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                    .setLargeIcon(largeIcon)
                    .setContentInfo("".contentEquals(contentInfo) ? null : contentInfo)
                    .setContentTitle(appName)
                    .setContentText(text)
                    .setAutoCancel(true)
                    .setNumber(number)
                    .setLights(color, ledOn, ledOff)
                    .setOngoing(true)
                    .setContentIntent(contentIntent);
            applySmallIcon(builder);
            // Do-not-disturb is not consulted in this branch; only silent suppresses the defaults.
            if (!silent) {
                if (HiApplication.userInfo.shock && HiApplication.userInfo.sound) {
                    builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                } else if (HiApplication.userInfo.shock) {
                    builder.setDefaults(Notification.DEFAULT_VIBRATE);
                } else if (HiApplication.userInfo.sound) {
                    builder.setDefaults(Notification.DEFAULT_SOUND);
                }
            }
            if (ToastUtil.isFullScreenEnabled()) {
                Intent intent = new Intent();
                notification = builder.setFullScreenIntent(PendingIntent.getActivity(context, 1,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT), false).build();
            } else {
                notification = builder.build();
            }
        }

        // Both branches assign flags outright, which discards the flags the builder set, including
        // the ongoing flag from setOngoing(true). Auto-cancel is therefore added back on the next
        // line.
        if ("xiaomi".equalsIgnoreCase(DeviceInfo.getManufacturer())) {
            notification.flags = Notification.FLAG_SHOW_LIGHTS;
        } else {
            notification.flags = Notification.FLAG_SHOW_LIGHTS;
        }
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Delete early notifications
        notificationManager.cancel(notificationId);
        LogUtil.i("HiBadge", "setBadgeNumForXiaomi from MessageBox");
        // Runs before notify, so any change the badge helper makes to the notification object is
        // included when it is posted.
        BadgeUtil.getInstance().updateBadgeNum(number, notification);

        notificationManager.notify(notificationId, notification);

        if (!"huawei".equalsIgnoreCase(DeviceInfo.getManufacturer())
                || !"oppo".equalsIgnoreCase(DeviceInfo.getManufacturer())) {
            // The contains check keeps each id in the list only once, however often it is reused.
            if (!pushedNotificationIds.contains(notificationId)) {
                pushedNotificationIds.add(notificationId);
            }
        }

        return notification;
    }


    /**
     * Uses the dedicated notification logo on API 21 and later, except for the two manufacturers
     * matched by name. Those two, and every device below API 21, get the launcher icon. Public and
     * static so that other notification builders can share it.
     */
    public static void applySmallIcon(@NonNull NotificationCompat.Builder builder) {
        //如果机型是华为或者小米，并且是5.0以上的版本，使用原icon
        if (android.os.Build.VERSION.SDK_INT >= 21
                &&  !DeviceInfo.getManufacturer().equalsIgnoreCase("huawei")
                && !DeviceInfo.getManufacturer().equalsIgnoreCase("xiaomi")) {
            builder.setSmallIcon(R.drawable.ic_notification_logo);
        } else {
            builder.setSmallIcon(R.drawable.ic_launcher);
        }
    }

    /**
     * The unsynchronized first check skips the lock once the instance exists. The second check,
     * inside the lock, stops two threads that both saw null from each constructing one.
     */
    public static MessageBox getInstance() {
        if (null == instance) {
            synchronized (MessageBox.class) {
                if (null == instance) {
                    instance = new MessageBox();
                }
            }
        }
        return instance;
    }

    /**
     * Yields 1000 to 2000 inclusive: Math.random() is in [0,1), so times 1001 it stays below 1001,
     * and the cast truncates the sum to at most 2000.
     */
    private void randomizeNotificationId() {

        notificationId = (int) (1000 + (Math.random() * 1001));
    }

    /**
     * Creates the channel only on API 26 and later, and only when no channel with that id exists
     * yet, so later calls never change an existing channel's name or settings. The ids "download"
     * and "voip2" get low importance and no light, vibration or lock-screen settings. Every other
     * id gets default importance, a blue light, vibration and public lock-screen visibility, and
     * does not bypass do-not-disturb.
     */
    public static void ensureNotificationChannel(@NonNull Context context,
                                                 @NonNull String channelId, int nameResId, int descResId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = context.getSystemService(NotificationManager.class);
            // Without a manager no channel can be created, so the method returns without doing
            // anything.
            if (nm == null) {
                return;
            }
            if (nm.getNotificationChannel(channelId) == null) {
                CharSequence name = context.getString(nameResId);
                String desc = context.getString(descResId);

                int importance;
                switch (channelId) {
                    case "download":
                    case "voip2":
                        importance = NotificationManager.IMPORTANCE_LOW;
                        break;
                    default:
                        importance = NotificationManager.IMPORTANCE_DEFAULT;
                        break;
                }

                NotificationChannel channel = new NotificationChannel(channelId, name, importance);
                channel.setDescription(desc);
                switch (channelId) {
                    case "download":
                    case "voip2":
                        break;
                    default:
                        channel.enableLights(true);
                        channel.setLightColor(Color.BLUE);
                        channel.enableVibration(true);
                        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                        channel.setBypassDnd(false);
                        break;
                }
                nm.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Registers the click receiver on first use, then wraps a broadcast carrying vid in a
     * PendingIntent with the fixed request code 1002. Because FLAG_UPDATE_CURRENT is set, each
     * call replaces the vid in that one shared PendingIntent with the newest value.
     */
    private PendingIntent buildClickIntent(long vid) {
        if (clickReceiver == null) {
            clickReceiver = new NotificationClickBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.baidu.hi.sysmessage.notify.NOTIFICATION_CLICK");

            HiApplication.context.registerReceiver(clickReceiver, intentFilter);
        }
        Intent intent = new Intent("com.baidu.hi.sysmessage.notify.NOTIFICATION_CLICK");
        intent.putExtra("vid", vid);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent
                .getBroadcast(HiApplication.context, 1002, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    //这两种子类型的通知摘要前不加 ": "
    private static boolean isSpecialType(int msgSubType) {
        // buildMessageNotification also passes this result to buildAndNotify as silent, so these
        // two subtypes post without sound or vibration.
        return msgSubType == 43
            || msgSubType == 71;
    }

    /**
     * Reads the body twice: fastjson maps it to a Description, and org.json checks whether
     * count_normal was present, setting -1 when it was not. The time prefers the stored task's
     * remind time. Failing that it uses edit_time, which is in seconds and is multiplied by 1000
     * (90 becomes 90000 ms), and otherwise the current time. Returns null for a null message or
     * empty body, and for any exception, which is only logged.
     */
    @Nullable
    public static ToDoDialogEntry decodeToDoDialogEntry(@Nullable MessageChat dialogInfo) {
        if (dialogInfo == null || StringUtils2.isEmpty(dialogInfo.getMsgBody())) {
            return null;
        }
        try {
            ToDoAppMsgEngine.Description description = JSON.parseObject(
                    dialogInfo.getMsgBody(), ToDoAppMsgEngine.Description.class);
            JSONObject jsonObject = new JSONObject(dialogInfo.getMsgBody());
            if (!jsonObject.has("count_normal")) {
                description.setCount_normal(-1);
            }
            String time;
            OATask task = TaskLogic.getInstance().getTaskById(description.getTdid());
            if (task != null && task.remindTime > 0) {
                time = TaskLogic.getInstance().formatTaskTime(task.remindTime);
            } else if (description.getEdit_time() > 0) {
                long edit_time = description.getEdit_time();
                time = TaskLogic.getInstance().formatTaskTime(edit_time * 1000);
            } else {
                time = TaskLogic.getInstance().formatTaskTime(System.currentTimeMillis());
            }
            return new ToDoDialogEntry(description.getTdid(), description.getTitle(),
                    time, description.getCount_normal(), description.getType());
        } catch (Exception e) {
            LogUtil.w("MessageBox", "decodeDialogMessage:" + dialogInfo.getMsgBody());
        }
        return null;
    }

    //判断是否是当前聊天窗口，如果是则不抛通知
    public boolean shouldSkipNotification(long sourceId, int authorType) {
        // Returns true only when the app context exists, no call or VoIP session is active, and
        // both the source id and the author type match the chat currently open.
        Context context = HiApplication.context;
        // During a call or an active VoIP session the notification is never skipped, even for the
        // open chat.
        if (context == null || SystemStatus.isInCall(context) || ToastUtil.isVoipActive(context)) {
            return false;
        }
        if (MessageManager.getInstance().getCurrentChatId() != sourceId) {
            return false;
        }
        //类型 1、4、5 视为同一类会话
        switch (authorType) {
            case 1:
            case 4:
            case 5:
                if (MessageManager.getInstance().getCurrentChatType() == 1
                        || MessageManager.getInstance().getCurrentChatType() == 4
                        || MessageManager.getInstance().getCurrentChatType() == 5) {
                    return true;
                }
                break;
            default:
                // Any other type must match the open chat's type exactly. For example, author type
                // 2 is skipped only while the open chat's type is also 2.
                if (MessageManager.getInstance().getCurrentChatType() == authorType) {
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Returns null without posting when push is off or there is no application context. infoItem
     * must be non-null, because its text, type and kind are read before those checks. The chat
     * type selects the title, text and click target. The final notification id is derived from
     * startId, which types 2 and 6 replace with chatUserImid.
     */
    public Notification buildMessageNotification(boolean hasAt, boolean hasReceipt,
                                                 long startId, long chatUserImid, String authorName,
                                                 String sourceName, int unreadCount, boolean hasFollow,
                                                 MessageChat infoItem) {

        String info = MessageNotifier.getNotificationText(infoItem);
        int chatType = infoItem.getMsgType();
        boolean isSpecial = isSpecialType(infoItem.getMessageKind());
        LogUtil.i("MessageBox", "show notification " + chatType + ":"
                + startId + ":" + chatUserImid);
        randomizeNotificationId();
        Intent intent = null;
        Context context = HiApplication.context;
        String tickerText = "";
        String contentTitle = "";
        String contentText = "";
        if (!HiApplication.userInfo.push
                || HiApplication.context == null) {
            return null;
        }

        CharSequence spanReceiptTextString =
                MentionSpanUtils.getReceiptPrefix(context);
        CharSequence spanAtTextString =
                MentionSpanUtils.getAtPrefix(context);

        if (notificationManager == null && HiApplication.context != null) {
            notificationManager = (NotificationManager) HiApplication.context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // Collects the follow tip, the @ prefix and the receipt prefix, in that order, as styled
        // text. It stays the empty string when none applies, and buildAndNotify then shows no
        // content info.
        CharSequence atText = "";
        SpannableStringBuilder spannableString
                = new SpannableStringBuilder();
        if (hasFollow) {
            spannableString.append(ToastUtil.getText(context,
                    R.string.follow_conversation_tip));
        }
        if (hasAt) {
            spannableString.append(spanAtTextString);
        }
        if (hasReceipt) {
            spannableString.append(spanReceiptTextString);
        }
        if (spannableString.length() > 0) {
            atText = spannableString;
        }

        // The count is shown only above one: unreadCount 3 gives "[3]", while 1 or 0 gives
        // nothing.
        String numText = "";
        if (unreadCount > 1) {
            numText = String.format(Locale.getDefault(), "[%1$d]", unreadCount);
        }
        // Used for type 7 and the default chats and, unlike the type 2 and 6 texts, it leaves out
        // atText. For example, count 3, source "Team" and info "hi" give "[3]Team: hi", and a
        // special subtype drops the separator to give "[3]Teamhi".
        String comment = isSpecial ? "" : ": ";
        String atTextInfo =  numText
                + sourceName
                + comment
                + info;
        switch (chatType) {
            case 2:
                // For the two manufacturers matched first, the title is the app name and the
                // author moves into the text in parentheses. For every other manufacturer the
                // author is the title and the text names only the source.
                switch (DeviceInfo.getManufacturer().toLowerCase()) {
                    case "huawei":
                    case "xiaomi":
                        contentTitle = AppUtils.getAppName(context);
                        // Concatenating atText into a String keeps only its characters, so the
                        // styles survive only in the contentInfo copy.
                        contentText = numText + atText
                                + sourceName + "(" + authorName + ")" + comment + info;
                        break;
                    case "oppo":
                    default:
                        contentTitle = authorName;
                        contentText = numText + atText
                                + sourceName + comment + info;
                        break;
                }
                // The ticker always names both the source and the author, whatever the
                // manufacturer, and puts atText before the count.
                tickerText = atText + numText + sourceName + "(" + authorName + ")" + comment + info;
                intent = new Intent(context, Chat.class);
                intent.putExtra("chat_intent_type", 2);
                intent.putExtra("chatUserImid", chatUserImid);
                intent.putExtra("chat_unread_nums", unreadCount);
                // From here on the avatar lookup and the notification id use the user imid, not
                // the startId that was passed in.
                startId = chatUserImid;
                break;

            // Type 6 follows the same text and id rules as type 2 and differs only in the
            // chat_intent_type extra.
            case 6:
                switch (DeviceInfo.getManufacturer().toLowerCase()) {
                    case "huawei":
                    case "xiaomi":
                        contentTitle = AppUtils.getAppName(context);
                        contentText = numText + atText
                                + sourceName + "(" + authorName + ")" + comment + info;
                        break;
                    case "oppo":
                    default:
                        contentTitle = authorName;
                        contentText = numText + atText
                                + sourceName + comment + info;
                        break;
                }
                tickerText = atText + numText + sourceName + "(" + authorName + ")" + comment + info;
                intent = new Intent(context, Chat.class);
                intent.putExtra("chat_intent_type", 6);
                intent.putExtra("chatUserImid", chatUserImid);
                intent.putExtra("chat_unread_nums", unreadCount);
                startId = chatUserImid;
                break;
            case 7:
                switch (DeviceInfo.getManufacturer().toLowerCase()) {
                    case "huawei":
                    case "xiaomi":
                        contentTitle = AppUtils.getAppName(context);
                        break;
                    case "oppo":
                    default:
                        contentTitle = sourceName;
                        break;
                }
                contentText = atTextInfo;
                tickerText = contentText;

                //如果是系统待办类型
                if (infoItem.getMessageKind() == 74) {
                    // To-do messages open the main screen instead of a chat. The decoded entry is
                    // added to a shared cache, and the intent carries every cached entry, not just
                    // this one. If decoding fails, the intent carries no to-do extra.
                    intent = new Intent(context, MainActivity.class);
                    ToDoDialogEntry dialogEntry = decodeToDoDialogEntry(infoItem);
                    if (dialogEntry != null) {
                        LogUtil.i("MessageBox", "ToDoDialogEntry info:" + dialogEntry.toString());
                        TaskLogic.DialogEntryCache.addDialogEntry(dialogEntry);
                        intent.putParcelableArrayListExtra("todo_alert_message", TaskLogic.DialogEntryCache.getDialogEntries());
                    } else {
                        LogUtil.w("MessageBox", "ToDoDialogEntry null:" + infoItem.getMsgBody());
                    }
                    // Leaving the switch here skips the public-account chat intent below.
                    break;
                }

                PublicAccount publicAccount =
                        PublicAccountLogic.getInstance().getPublicAccount(startId);
                intent = new Intent(context, Chat.class);
                intent.putExtra("chatUserImid", startId);
                // The public account's name is passed when the account is known, otherwise an
                // empty string.
                intent.putExtra("chat_intent_group_entity", publicAccount != null ? publicAccount.getName() : "");
                intent.putExtra("chat_intent_type", 7);
                intent.putExtra("chat_unread_nums", unreadCount);
                break;
            // Every other chat type opens the chat with chat_intent_type 1, whatever its actual
            // type is.
            default:
                switch (DeviceInfo.getManufacturer().toLowerCase()) {
                    case "huawei":
                    case "xiaomi":
                        contentTitle = AppUtils.getAppName(context);
                        break;
                    case "oppo":
                    default:
                        contentTitle = sourceName;
                        break;
                }
                contentText = atTextInfo;
                tickerText = contentText;

                intent = new Intent(context, Chat.class);
                intent.putExtra("chat_intent_type", 1);
                intent.putExtra("chatUserImid", startId);
                intent.putExtra("chat_unread_nums", unreadCount);
                break;
        }
        // NEW_TASK is required because the activity is started from the application context,
        // outside any activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Using the random notificationId as the request code keeps this PendingIntent apart from
        // those of other notifications. FLAG_UPDATE_CURRENT then overwrites the extras only when
        // two random values coincide.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 大图标：头像缩放，非 MIUI 时裁成圆形
        Bitmap largeIcon = null;
        largeIcon = ImageLoader.getInstance().loadBitmap(infoItem.getAvatarUrl(), chatType, startId, authorName);
        if (largeIcon == null) {
            largeIcon = defaultAvatar;
        }

        if (largeIcon != null) {
            // The bound is 56 dp in pixels, about 168 px at density 3. Unless isMIUI() reports
            // true, the icon is rounded with a radius of half the bound, about 84 px there.
            int bound = ToastUtil.dip2px(context, 56.0F);
            largeIcon = ImageUtil.scaleBitmap(largeIcon, bound, bound);
            if (!MiuiUtil.isMIUI()) {
                largeIcon = ImageUtil.toRoundedCorners(largeIcon, bound / 2);
            }
        }


        // Ids are banded by chat type, so a newer notification for the same conversation replaces
        // the older one. Types 1 and 4 use 1000 to 3999, types 2 and 6 use 4000 to 6999, and type
        // 7 uses 7000 to 9999. For example, type 2 with startId 12345 gives 12345 % 3000 = 345,
        // plus 4000 is 4345. Any other type keeps id 0. In the random case each notification gets
        // a new id from 0 to 9999, so the notifications stack instead of replacing each other.
        int notifyId = 0;
        switch (DeviceInfo.getManufacturer().toLowerCase()) {
            case "xiaomi":
                switch (chatType) {
                    case 1:
                    case 4:
                        notifyId = (int) (startId % 3000) + 1000;
                        break;
                    case 2:
                    case 6:
                        notifyId = (int) (startId % 3000) + 4000;
                        break;
                    case 7:
                        notifyId = (int) (startId % 3000) + 7000;
                        break;
                    default:
                        break;
                }
                break;
            case "oppo":
            case "huawei":
                notifyId = new Random().nextInt(10000);
                break;
            default:
                switch (chatType) {
                    case 1:
                    case 4:
                        notifyId = (int) (startId % 3000) + 1000;
                        break;
                    case 2:
                    case 6:
                        notifyId = (int) (startId % 3000) + 4000;
                        break;
                    case 7:
                        notifyId = (int) (startId % 3000) + 7000;
                        break;
                    default:
                        break;
                }
                break;
        }

        // atText doubles as the content info, where its spans are kept.
        return buildAndNotify(notifyId, tickerText, contentTitle, contentText, contentIntent,
                atText, largeIcon, unreadCount, isSpecial);
    }

    /**
     * Posts a system message on its own channel under the fixed id 2002, so a newer system message
     * replaces the previous one. A tap sends the broadcast built by buildClickIntent. No push or
     * silent check applies here: sound and vibration follow only the user's switches. The high
     * priority matters only on devices that predate channels.
     */
    public void showSystemNotification(final SysMessageEntity sysMsg) {
        if (notificationManager == null && HiApplication.context != null) {
            notificationManager = (NotificationManager) HiApplication.context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        PendingIntent contentIntent = buildClickIntent(sysMsg.vid);
        Context context = HiApplication.context;
        String channelId = context.getString(R.string.hi_sys_msg_channel_id);
        ensureNotificationChannel(context, channelId, R.string.hi_sys_msg_channel_name, R.string.hi_sys_msg_channel_desc);
        NotificationCompat.Builder builder
                = new NotificationCompat.Builder(context, channelId);
        builder.setContentTitle(sysMsg.title)
                .setContentText(sysMsg.content)
                .setTicker(sysMsg.content)
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setOngoing(true)
                .setContentIntent(contentIntent);
        applySmallIcon(builder);
        if (HiApplication.userInfo.shock && HiApplication.userInfo.sound) {
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        } else if (HiApplication.userInfo.shock) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
        } else if (HiApplication.userInfo.sound) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }
        Notification notification;
        // In full-screen mode the same action string is wrapped as an activity PendingIntent
        // rather than a broadcast, again with request code 1002.
        if (ToastUtil.isFullScreenEnabled()) {
            Intent intent = new Intent("com.baidu.hi.sysmessage.notify.NOTIFICATION_CLICK");
            intent.putExtra("vid", sysMsg.vid);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notification = builder.setFullScreenIntent(PendingIntent.getActivity(HiApplication.context,
                    1002, intent, PendingIntent.FLAG_UPDATE_CURRENT), false).build();
        } else {
            notification = builder.build();
        }
        // Assigning the flags keeps only auto-cancel and drops the ongoing flag the builder set.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // Nothing is posted if the manager could not be obtained.
        if (notificationManager != null) {
            notificationManager.notify(2002, notification);
        }
    }

    /**
     * 取消之前推送过的消息通知（华为、OPPO 机型除外）
     */
    public void cancelNotifications() {
        LogUtil.i("MessageBox", "Cancel notifications.");
        switch (DeviceInfo.getManufacturer().toLowerCase()) {
            case "huawei":
            case "oppo":
                break;
            case "xiaomi":
            default:
                if (notificationManager == null && HiApplication.context != null) {
                    notificationManager = (NotificationManager) HiApplication.context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                }
                if (null != notificationManager) {
                    // The ids are copied and cleared before cancelling, so the loop walks a
                    // private copy, and ids recorded while it runs stay in the list for a later
                    // call.
                    List<Integer> buffer = new ArrayList<>(pushedNotificationIds);
                    pushedNotificationIds.clear();

                    for (Integer id : buffer) {
                        notificationManager.cancel(id);
                    }
                }
                break;
        }
    }

    /**
     * 取消本应用的所有通知
     */
    public void cancelAllNotifications() {
        LogUtil.i("MessageBox", "Cancel All notifications.");
        // Fetches the manager if needed, then clears every notification this app has posted,
        // system notifications included.
        if (notificationManager == null && HiApplication.context != null) {
            notificationManager = (NotificationManager) HiApplication.context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (null != notificationManager) {
                notificationManager.cancelAll();
            }
        } else if(notificationManager != null){
            notificationManager.cancelAll();
        }
    }

}
