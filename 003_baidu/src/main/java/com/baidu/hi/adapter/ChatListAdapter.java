/*
 * Keeps the chat screen's rows as one in-memory list of ChatMessage2 entries. Date separator
 * entries (item type 6) sit between messages that are far apart in time, and each entry becomes a
 * row through a ChatItem holder chosen by its item type. Messages enter by appending (addMessage)
 * or by a backward search on their keys (appendSorted, insertByKey), and both paths may add date
 * entries around them. Many list changes do not redraw the view themselves, so callers follow them
 * with notifyDataSetChanged, while file-transfer and message callbacks post their view work to the
 * list view. resume makes the adapter the FShareLogic file callback, pause gives that up, and
 * release also stops font-size callbacks.
 */
package com.baidu.hi.adapter;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.activities.Chat;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.common.chat.callback.ChatLoadCallback;
import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.common.chat.listitem.DateItem;
import com.baidu.hi.common.chat.listitem.LeftRichMessageItem;
import com.baidu.hi.common.chat.listitem.LocationListItem2;
import com.baidu.hi.common.chat.listitem.RichMessageListItem;
import com.baidu.hi.common.chat.listitem.TaskListItem;
import com.baidu.hi.common.chat.listitem.FileShareChatItem;
import com.baidu.hi.common.chat.listitem.SimpleTextListItem;
import com.baidu.hi.common.chat.listitem.GifListItem;
import com.baidu.hi.common.chat.listitem.ChatShareCardItem;
import com.baidu.hi.common.chat.listitem.ContactCardListItem;
import com.baidu.hi.common.chat.listitem.ImageListItem;
import com.baidu.hi.common.chat.listitem.TextListItem;
import com.baidu.hi.common.chat.listitem.CloudFileListItem;
import com.baidu.hi.common.chat.listitem.VoiceListItem;
import com.baidu.hi.common.chat.listitem.ChatShareItem;
import com.baidu.hi.common.chat.listitem.ChatItemCallbacks;
import com.baidu.hi.common.chat.listitem.LuckyMoneyNotifyChatListItem;
import com.baidu.hi.common.chat.listitem.TaskChatListItem;
import com.baidu.hi.common.chat.listitem.ChatSendingItem;
import com.baidu.hi.common.chat.listitem.ShareUploadListItem;
import com.baidu.hi.common.chat.listitem.RightMsgRm2ListItem;
import com.baidu.hi.common.chat.listitem.CloudFileSentListItem;
import com.baidu.hi.common.chat.listitem.VoiceSentListItem;
import com.baidu.hi.common.chat.listitem.ShareCardListItem;
import com.baidu.hi.common.chat.listitem.TipListItem;
import com.baidu.hi.common.chat.listitem.VCardChatListItem;
import com.baidu.hi.common.chat.listitem.EmailNotifyChatListItem;
import com.baidu.hi.common.chat.listitem.VideoChatListItem;
import com.baidu.hi.common.chat.listitem.MultiLinkItemView;
import com.baidu.hi.common.chat.listitem.LuckyMoneyPublicItem;
import com.baidu.hi.common.chat.listitem.ReceiptListItem;
import com.baidu.hi.common.chat.listitem.ReadReceiptListItem;
import com.baidu.hi.common.chat.listitem.RecallMessageItem2;
import com.baidu.hi.common.chat.listitem.VoiceCallChatItem;
import com.baidu.hi.common.chat.listitem.LuckyMoneyOpenChatListItem;
import com.baidu.hi.common.chat.listitem.FileShareItem;
import com.baidu.hi.common.chat.listitem.FileUploadItem;
import com.baidu.hi.db.GroupMessageDBUtil;
import com.baidu.hi.db.MessageDao;
import com.baidu.hi.db.TopicMessageDBUtil;
import com.baidu.hi.eapp.listener.EappMessageListener;
import com.baidu.hi.eapp.logic.EnterpriseCloudLogic;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.Friend;
import com.baidu.hi.file.fshare.FShareLogic;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.entity.ShareMessage;
import com.baidu.hi.entity.VideoEntity;
import com.baidu.hi.file.bos.FILE_STATUS;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.file.fileshare.callback.FileRetrieveCallback;
import com.baidu.hi.file.manager.PendingShareFileManager;
import com.baidu.hi.logic.FriendManager;
import com.baidu.hi.logic.ServerTimeManager;
import com.baidu.hi.logic.TranslateLogic;
import com.baidu.hi.share.ContentType;
import com.baidu.hi.utils.BitmapUtil;
import com.baidu.hi.utils.CollectionUtil;
import com.baidu.hi.utils.DateUtil;
import com.baidu.hi.utils.FontSizeManager;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.PathUtil;
import com.baidu.hi.utils.StringUtil2;
import com.baidu.hi.widget.ChatListView;
import com.baidu.hi.widget.CircleProgressBar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 聊天界面 Adapter.
 */
@SuppressLint("PrivateResource")
public class ChatListAdapter extends BaseAdapter implements
        AbsListView.OnScrollListener, EappMessageListener, FileRetrieveCallback,
        FontSizeManager.FontSizeListener {
    private static final String TAG = "ChatListViewAdapter";
    //用于日期栏的显示 今天[昨天][前天]
    private final String today;
    /**
     * Each label is taken from DateUtil once, in the constructor. createDateItem compares a
     * formatted date against them as string prefixes, and they are not refreshed while the adapter
     * lives.
     */
    private final String yesterday;
    private final String dayBeforeYesterday;

    /**
     * Age past which a picture counts as expired in showImage. It is the "pic_due_days" preference
     * (90 when unset) turned into milliseconds, so 90 days gives 90 × 86,400,000 = 7,776,000,000.
     * It is read once, when the class is initialised, and shared by all adapters.
     */
    public static final long picDueMillis = PreferenceUtil.getInt("pic_due_days", 90) * 24 * 3600 * 1000L;
    /**
     * Static, so tags recorded through addPendingTag are shared by every adapter instance and stay
     * until clearTags empties them.
     */
    private static final List<String> pendingTags = new ArrayList<String>();

    public static String currentTag = "";

    /**
     * Builds the key from "audio@" and the message id, so two messages with the same id share one
     * key.
     */
    public static String audioKey(ChatMessage2 info) {
        return "audio@" + info.getMsgId();
    }

    Context context = null;
    /**
     * The rows in display order, with date entries included. The list is created once and never
     * replaced, so getMessages hands out this same list and changes made through it alter the
     * rows.
     */
    private final List<ChatMessage2> messages;

    /**
     * Read in this code only by applyImageUpdate, which acts only while this is true and then
     * turns it off.
     */
    private boolean translateMode = false;

    public void setTranslateMode(boolean translateMode) {
        this.translateMode = translateMode;
    }

    /**
     * When above zero, getView asks TranslateLogic to translate each translatable row. The value
     * starts from the auto-translate preference.
     */
    private int translateType;

    public void setTranslateType(int translateType) {
        this.translateType = translateType;
    }

    /**
     * Holds the rows and is where every callback below posts its UI-thread work. It is also
     * searched by tag to find a row's view.
     */
    final ChatListView listView;

    /** Diff keys of recalled messages whose re-edit window end is scheduled. */
    private final Set<String> recallTasks = new HashSet<>();

    private boolean batchSelectMode = false;

    private boolean messageChooserMode = false;

    private ChatItemCallbacks itemCallback = null;

    public void setItemCallback(ChatItemCallbacks callback) {
        this.itemCallback = callback;
    }

    /**
     * Passed to ImageLoader2 for pictures younger than picDueMillis and for video thumbnails.
     * Older pictures load with no callback at all.
     */
    private final ChatLoadCallback loadCallback;

    /**
     * The latest scale from FontSizeManager. onFontChange overwrites it and redraws, and
     * getFontScale returns it.
     */
    private float mCurrentFontScale;

    /**
     * Starts with no item callback, so getItemCallback returns null until setItemCallback is
     * called.
     */
    public ChatListAdapter(Context context, ChatListView listView) {
        this(context, listView, null);
        translateType = PreferenceUtil.getAutoTranslateKey();
    }

    /**
     * The date labels are captured first because createDateItem depends on them. Registering as a
     * font listener here means release must be called to stop those callbacks.
     */
    private ChatListAdapter(Context context, ChatListView listView,
                            ChatItemCallbacks itemCallback) {
        today = DateUtil.getToday();
        yesterday = DateUtil.getYesterday();
        dayBeforeYesterday = DateUtil.getDayBeforeYesterday();

        this.context = context;
        this.itemCallback = itemCallback;
        this.messages = new ArrayList<ChatMessage2>();
        this.listView = listView;

        mCurrentFontScale = FontSizeManager.getFontScale(this.context);
        FontSizeManager.getInstance().addListener(this);

        // Built once with this adapter and the list view, so every thumbnail load that takes a
        // callback shares this one object.
        this.loadCallback = new ChatLoadCallback(this, this.listView,
                "tag_process", "tag_retry");
        translateType = PreferenceUtil.getAutoTranslateKey();
    }

    /**
     * Returns a new row holder for the entry at position, based on its item type; for share types,
     * the share's content type further picks the class. A type that finds no class gets a plain
     * sending or text row and has its message text cleared. That covers the listed empty cases,
     * unknown values, and share entries without a content type. The result is null only when the
     * entry itself is null.
     */
    private ChatItem createItemHolder(int position) {
        int viewType = getItemViewType(position);

        ChatItem itemHolder = null;

        // The view type is the message's kind; each gets the row class whose type is that kind, so
        // a recycled row is reused for its own kind. Types that share a case share a holder class.
        // The types listed with no body fall through to the fallback below with itemHolder still
        // null.
        switch (viewType) {
            case 0:
            case 4:
                itemHolder = new TextListItem(context, position,
                        listView);
                break;
            case 1:
            case 3:
            case 5:
                itemHolder = new ImageListItem(context, position,
                        listView);
                break;
            case 2:
            case 36:
                itemHolder = new ReceiptListItem(context, position, listView);
                break;
            case 6:
                itemHolder = new DateItem(
                        context, position, listView);
                break;
            case 7:
                itemHolder = new VoiceListItem(context, position,
                        listView);
                break;
            case 8:
            case 9:
                itemHolder = new VoiceSentListItem(context, position,
                        listView);
                break;
            case 10:
            case 11:
            case 12:
            case 21:
            case 51:
            case 62:
            case 63:
            case 67:
            case 68:
                break;
            case 13:
            case 15:
                // For types 13 and 15, a web-page share gets the share row. Any other content, or
                // a missing share message, falls back to a text row.
                ShareMessage shareMessage = messages.get(position).getShareMessage();
                if (shareMessage != null && shareMessage.getContentType() != null
                        && shareMessage.getContentType() == ContentType.WEB) {
                    itemHolder = new ChatShareItem(context, position,
                            listView);
                } else {
                    itemHolder = new TextListItem(context, position,
                            listView);
                }
                break;
            case 14:
                // Type 14 chooses between the web share card and the sending row in the same way.
                ShareMessage shareMessages = messages.get(position)
                        .getShareMessage();
                if (shareMessages != null && shareMessages.getContentType() != null
                        && shareMessages.getContentType() == ContentType.WEB) {
                    itemHolder = new ShareCardListItem(context, position,
                            listView);
                } else {
                    itemHolder = new ChatSendingItem(context, position,
                            listView);
                }
                break;
            case 16:
                itemHolder = new CloudFileListItem(context, position,
                        listView);
                break;
            case 17:
                itemHolder = new CloudFileSentListItem(context, position,
                        listView);
                break;
            case 18:
            case 19:
            case 20:
                itemHolder = new GifListItem(context, position,
                        listView);
                break;
            case 22:
                itemHolder = new CloudFileSentListItem(context, position,
                        listView);
                break;
            case 23:
                itemHolder = new CloudFileListItem(context, position, listView);
                break;
            case 26:
                itemHolder = new TipListItem(context, position, listView);
                break;
            case 27:
            case 29:
                ShareMessage shareMessge = messages.get(position)
                        .getShareMessage();
                // When the share message or its content type is null no holder is chosen here, and
                // the fallback below blanks the message text.
                if (shareMessge != null && shareMessge.getContentType() != null) {
                    switch (shareMessge.getContentType()) {
                        case PHONE_CONTACT:
                        case VCARDFRIEND:
                        case VCARDGROUP:
                        case VCARDPUBLIC:
                        case NAMECARDERROR:
                            itemHolder = new VCardChatListItem(context, position,
                                    listView);
                            break;
                        case IMAGE:
                            itemHolder = new ChatShareCardItem(context, position, listView);
                            break;
                        default:
                            itemHolder = new TextListItem(context,
                                    position, listView);
                            break;
                    }
                }
                break;
            case 28:
                // Works like 27 and 29, except that an image share uses the upload row and other
                // kinds use the sending row. A null share message or content type again reaches
                // the fallback.
                ShareMessage sharedMsgleft = messages.get(position)
                        .getShareMessage();
                if (sharedMsgleft != null && sharedMsgleft.getContentType() != null) {
                    switch (sharedMsgleft.getContentType()) {
                        case PHONE_CONTACT:
                        case VCARDFRIEND:
                        case VCARDGROUP:
                        case VCARDPUBLIC:
                        case NAMECARDERROR:
                            itemHolder = new VCardChatListItem(context, position,
                                    listView);
                            break;
                        case IMAGE:
                            itemHolder = new ShareUploadListItem(context, position,
                                    listView);
                            break;
                        default:
                            itemHolder = new ChatSendingItem(context, position,
                                    listView);
                            break;
                    }
                }
                break;
            case 30:
            case 31:
            case 32:
                itemHolder = new ImageListItem(context, position,
                        listView);
                break;
            case 24:
            case 25:
                itemHolder = new MultiLinkItemView(context, position, listView);
                break;
            case 33:
            case 34:
                itemHolder = new TaskChatListItem(
                        context, position,
                        listView);
                break;
            case 35:
                itemHolder = new TaskListItem(
                        context, position, listView);
                break;
            case 37:
                itemHolder = new FileShareItem(
                        context, position, listView);
                break;
            case 38:
                itemHolder = new FileShareChatItem(
                        context, position, listView);
                break;
            case 39:
            case 40:
            case 41:
                itemHolder = new VoiceCallChatItem(context,
                        position, listView);
                break;
            case 42:
                itemHolder = new TextListItem(context, position, listView);
                break;
            case 43:
            case 71:
                itemHolder = new RecallMessageItem2(context, position, listView);
                break;
            case 44:
            case 45:
            case 46:
                itemHolder = new VideoChatListItem(context, position, listView);
                break;
            case 47:
                itemHolder = new EmailNotifyChatListItem(context, position,
                        listView);
                break;
            case 48:
                itemHolder = new LuckyMoneyOpenChatListItem(context,
                        position, listView);
                break;
            case 49:
            case 50:
                itemHolder = new SimpleTextListItem(context,
                        position, listView);
                break;
            case 52:
                itemHolder = new FileUploadItem(context, position, listView);
                break;
            case 53:
                itemHolder = new TipListItem(
                        context, position, listView);
                break;
            case 54:
                itemHolder = new ChatSendingItem(
                        context, position, listView);
                break;
            case 55:
                itemHolder = new ReadReceiptListItem(context, position, listView);
                break;
            case 56:
                itemHolder = new TipListItem(context, position, listView);
                break;
            case 57:
                itemHolder = new LuckyMoneyNotifyChatListItem(
                        context, position, listView);
                break;
            case 58:
            case 59:
                itemHolder = new RichMessageListItem(context,
                        position, listView);
                break;
            case 60:
                itemHolder = new LeftRichMessageItem(context,
                        position, listView);
                break;
            case 61:
                itemHolder = new TipListItem(context, position, listView);
                break;
            case 64:
            case 65:
                itemHolder = new ContactCardListItem(context, position, listView);
                break;
            case 66:
                itemHolder = new LuckyMoneyPublicItem(context,
                        position, listView);
                break;
            case 69:
                itemHolder = new TipListItem(context,
                        position, listView);
                break;
            case 70:
                itemHolder = new RightMsgRm2ListItem(context, position, listView);
                break;
            case 72:
            case 73:
                itemHolder = new LocationListItem2(context, position, listView);
                break;
            default:
                break;
        }

        // The fallback clears msgBody and displayMsg on the message object itself. The row shows
        // empty text, and the change stays on the entry after this row is gone.
        if (itemHolder == null) {
            ChatMessage2 ci = messages.get(position);
            if (ci != null) {
                if (ci.isSentBySelf()) {
                    itemHolder = new ChatSendingItem(context,
                            position, listView);
                    ci.msgBody = "";
                    ci.displayMsg = "";
                } else {
                    itemHolder = new TextListItem(context,
                            position, listView);
                    ci.msgBody = "";
                    ci.displayMsg = "";
                }
            }
        }

        return itemHolder;
    }

    /**
     * A plain insert with no date handling, used by the direct path of insertSorted.
     */
    private void insertAt(int location, ChatMessage2 ci) {
        messages.add(location, ci);
    }

    /**
     * 列表为空或与最后一条消息相隔较久时追加一个日期项.
     */
    private void insertDateItem(long msgKeyoneMilliSeconds, List<ChatMessage2> messages) {
        LogUtil.d(TAG, "=============> insertDateItem() msgKeyOne: " + msgKeyoneMilliSeconds + " size: " + messages.size());

        final ChatMessage2 ci;
        long msgKeyTwoSeconds = 0;

        // A zero or negative key leaves the shifted time at 0, so any date entry made below is
        // formatted from time 0.
        if (msgKeyoneMilliSeconds > 0) {
            msgKeyTwoSeconds = msgKeyoneMilliSeconds >> 20;
        }

        // An empty list always gets a date entry first, whatever the key.
        if (messages.size() == 0) {
            ci = createDateItem(msgKeyTwoSeconds, msgKeyoneMilliSeconds);
            messages.add(ci);
            return;
        }

        int size = messages.size();
        ChatMessage2 current = messages.get(size - 1);

        LogUtil.d(TAG, "before current ci is " + current);

        // The last entry has no usable key (zero or less), so a date entry is added without
        // comparing times.
        if (current.getMsgKey() <= 0) {
            ci = createDateItem(msgKeyTwoSeconds, msgKeyoneMilliSeconds);
            messages.add(ci);
            return;
        }

        long prevSeconds = current.getMsgKey() >> 20;
        // Otherwise a date is added only when three things hold: the last entry is a chat message,
        // the new shifted time is positive, and the gap exceeds 5 × 60 × 1000 = 300,000 units. A
        // gap of exactly 300,000 adds nothing, and so does a last entry that is not a chat
        // message.
        if (current.isChatMessage() && msgKeyTwoSeconds > 0 && msgKeyTwoSeconds - prevSeconds > 5 * 60 * 1000L) {
            ci = createDateItem(msgKeyTwoSeconds, msgKeyoneMilliSeconds);
            messages.add(ci);
            return;
        }
    }

    /**
     * Briefly tints the row of the message set through setHighlight; rows of any other message are
     * not touched.
     */
    private void flashHighlight(final ChatMessage2 ci, View view) {
        if (ci == null) {
            return;
        }
        // A match needs both the server message id and the key. The fields keep their values until
        // the fade ends, so any rebind of this row before then starts the flash again.
        if (ci.getServerMsgId() == highlightMsgId && ci.getMsgKey() == highlightTime) {
            final String START_COLOR = "#E6F2FF";
            final String END_COLOR = "#00FFFFFF";
            int mStartColor = Color.parseColor(START_COLOR);
            int mEndColor = Color.parseColor(END_COLOR);
            view.setBackgroundColor(mStartColor);
            ValueAnimator anim = ObjectAnimator.ofInt(view, "backgroundColor",
                    mStartColor, mEndColor);
            // The row holds the light tint for one second, then fades to transparent over one more
            // second. ArgbEvaluator blends each colour channel, so the fade passes through colours
            // rather than raw integer values.
            anim.setStartDelay(1000);
            anim.setDuration(1000);
            anim.setEvaluator(new ArgbEvaluator());
            anim.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator arg0) {
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {
                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    // Clearing both fields makes the highlight play once; later binds of the row
                    // find no match.
                    highlightMsgId = 0l;
                    highlightTime = 0l;
                }

                @Override
                public void onAnimationCancel(Animator arg0) {
                }
            });
            anim.start();
        }
    }

    /**
     * Returns true when the current message is less than 300,000 units after the previous one,
     * comparing keys shifted right by 20 bits. A key of zero counts as time 0.
     */
    private boolean isWithinTimeWindow(ChatMessage2 previousChatInfo, ChatMessage2 currentChatInfo) {
        long preTime = 0;
        long curTime = 0;
        if (previousChatInfo.getMsgKey() != 0) {
            preTime = (previousChatInfo.getMsgKey() >> 20);
        }
        if (currentChatInfo.getMsgKey() != 0) {
            curTime = currentChatInfo.getMsgKey() >> 20;
        }
        // A current time earlier than the previous one gives a negative difference, which counts
        // as inside the window. Example: previous 1,000,000 and current 1,200,000 give 200,000,
        // which is inside; current 1,400,000 gives 400,000, which is outside.
        if (curTime - preTime >= 0 && curTime - preTime >= 300000L) {
            return false;
        }

        return true;
    }

    /**
     * Inserts at insertPos and adds a date entry before the message when it starts a new time
     * span. A negative insertPos inserts nothing at all.
     */
    private void insertByTime(int insertPos, ChatMessage2 currentChatInfo) {
        // 插入到指定位置; 与前一条消息相隔较久时先插入一个日期项
        boolean isAdd = false;

        long dateKey = currentChatInfo.getMsgKey();
        long dateMillis = dateKey >> 20;
        // The row's display time is the key's upper bits (key >> 20) formatted as hours, minutes
        // and seconds. The same value becomes the date entry's time below.
        currentChatInfo.setDisplayTime(DateUtil.formatTime(dateMillis, "HH:mm:ss"));

        if (insertPos > 0) {
            int sizeValue = messages.size();
            ChatMessage2 backChatInfo = null;
            // If any date entry anywhere in the list has a key at or after this message's key, the
            // message goes in at insertPos with no new date entry. The position of that date entry
            // is not compared with insertPos.
            for (int i = 0; i < sizeValue; ++i) {
                backChatInfo = messages.get(i);
                if (backChatInfo.isDateItem()) {
                    if (backChatInfo.getMsgKey() >= currentChatInfo.getMsgKey()) {
                        messages.add(insertPos, currentChatInfo);
                        isAdd = true;
                        break;
                    }
                }
            }
            if (!isAdd) {
                // Otherwise the entry just before insertPos decides: if the message is within
                // 300,000 units of it, the message joins that span without a date.
                ChatMessage2 preChatInfo = messages.get(insertPos - 1);
                if (isWithinTimeWindow(preChatInfo, currentChatInfo)) {
                    messages.add(insertPos, currentChatInfo);
                    return;
                }
                ChatMessage2 newDateChatInfo = createDateItem(dateMillis, dateKey);
                messages.add(insertPos, newDateChatInfo);
                messages.add((insertPos + 1), currentChatInfo);
                // A new date entry is placed before the message. If the entry now after the
                // message is a date with the same label, that later date is removed so one span
                // does not show the same label twice.
                if (insertPos + 2 < messages.size()) {
                    backChatInfo = messages.get(insertPos + 2);
                    if (backChatInfo.isDateItem() && newDateChatInfo.getDateLabel().equals(backChatInfo.getDateLabel())) {
                        messages.remove(insertPos + 2);
                    }
                }
            }
        } else if (insertPos == 0) {
            // At the head of the list, the message always gets a date entry before it.
            ChatMessage2 newDateChatInfo = createDateItem(dateMillis, dateKey);
            messages.add(insertPos, newDateChatInfo);
            messages.add((insertPos + 1), currentChatInfo);
        }
    }

    /**
     * Searches from the end for the last non-date entry that sorts before the new one, and inserts
     * right after it. Entries are ordered by msgKeyOne, then msgKeyTwo. With isDirect the message
     * goes in as is; otherwise insertByTime may add date entries.
     */
    private void insertSorted(ChatMessage2 currentChatInfo, boolean isDirect) {
        // 从后往前按消息key查找插入位置, 跳过日期项, 重复消息直接返回
        long keyOne = currentChatInfo.msgKeyOne;
        int length = messages.size();

        if (length > 0) {
            ChatMessage2 current = null;

            for (int i = length - 1; i >= 0; --i) {
                current = messages.get(i);
                if (current.isDateItem()) {
                    continue;
                }
                // Example: with keys 10, 20 and 30 and a new key of 25, the search stops at 20 and
                // inserts at its index plus one, right before 30.
                if (current.msgKeyOne < keyOne) {
                    if (!isDirect) {
                        insertByTime((i + 1), currentChatInfo);
                        return;
                    }
                    insertAt((i + 1), currentChatInfo);
                    return;
                } else if (current.msgKeyOne == keyOne) {
                    // When the first keys are equal and the stored entry has the smaller second
                    // key, the new message is placed right after it.
                    if (current.msgKeyTwo < currentChatInfo.msgKeyTwo) {
                        if (isDirect) {
                            insertAt(i + 1, currentChatInfo);
                        } else {
                            insertByTime((i + 1), currentChatInfo);
                        }
                        return;
                    }

                    // Equal identity fields mean the same message, possibly a different cut of it.
                    // A non-null timestamp is required for the match, so a message with a null
                    // timestamp never counts as a duplicate here.
                    if (currentChatInfo.getMsgKeyHigh() == current.getMsgKeyHigh()
                            && currentChatInfo.getMsgKeyLow() == current.getMsgKeyLow()
                            && currentChatInfo.getSubId() == current.getSubId()
                            && currentChatInfo.getImid() == current.getImid()
                            && null != currentChatInfo.getTimestamp()
                            && currentChatInfo.getTimestamp()
                            .equals(current.getTimestamp())) {
                        // A higher cut count than the stored copy goes right after it, and a lower
                        // one keeps the search going backward. An equal count is a duplicate, and
                        // nothing is added.
                        if (currentChatInfo.getCutCount() != current
                                .getCutCount()) {
                            if (currentChatInfo.getCutCount() > current
                                    .getCutCount()) {
                                if (isDirect) {
                                    insertAt(i + 1, currentChatInfo);
                                } else {
                                    insertByTime((i + 1), currentChatInfo);
                                }
                                return;
                            }
                        } else {
                            // duplicate message, return directly
                            return;
                        }
                    }
                }
            }
        }

        // When no earlier entry is found, including when the list is empty, the message goes
        // first.
        if (isDirect) {
            insertAt(0, currentChatInfo);
        } else {
            insertByTime(0, currentChatInfo);
        }
        return;
    }


    /**
     * Builds a separator entry of item type 6, which createItemHolder maps to DateItem. Its
     * timestamp holds the shifted time as text and its key holds the full message key.
     * insertByTime's key comparisons with date entries read that key.
     */
    private ChatMessage2 createDateItem(long key2Seconds, long key1Milliseconds) {
        ChatMessage2 itemDate = new ChatMessage2();
        itemDate.setTimestamp(Long.toString(key2Seconds));
        itemDate.setMsgKey(key1Milliseconds);
        String displayTime = DateUtil.formatTime(key2Seconds, "yyyy-MM-dd HH:mm");
        // The text has the form "yyyy-MM-dd HH:mm". startsWith tests each stored day string
        // against it, and substring(10) keeps everything after the 10-character date part behind
        // the label.
        if (displayTime.startsWith(today))
            displayTime = context.getString(R.string.chat_item_date_today) + displayTime.substring(10);
        else if (displayTime.startsWith(yesterday))
            displayTime = context.getString(R.string.chat_item_date_yesterday) + displayTime.substring(10);
        else if (displayTime.startsWith(dayBeforeYesterday))
            displayTime = context.getString(R.string.day_before_yestoday) + displayTime.substring(10);
        else {
            // Older dates keep the full text except the first two characters of the year, leaving
            // a two-digit year.
            displayTime = displayTime.substring(2);
        }
        itemDate.setDisplayTime(displayTime);
        // removeMessage also tests for type 6 to find the date entry in front of a removed
        // message.
        itemDate.setItemType(6);
        itemDate.setFlag(Integer.parseInt("1"));
        return itemDate;

    }

    /**
     * The target of flashHighlight: a server message id and a message key. Both return to 0 once
     * the flash ends.
     */
    long highlightMsgId;
    long highlightTime;

    public void setHighlight(long highlightMsgId, long highlightTime) {
        this.highlightMsgId = highlightMsgId;
        this.highlightTime = highlightTime;
    }

    /**
     * Appends a message at the end, adding a date entry before it when insertDateItem finds the
     * gap large enough. There is no sorting and no duplicate check except for card type 52. The
     * timestamp must be a decimal number string, since Long.valueOf throws NumberFormatException
     * on anything else, null included.
     */
    public void addMessage(ChatMessage2 ci) {
        ci.setDisplayTime(DateUtil.formatTime(Long.valueOf(ci.getTimestamp()), "HH:mm:ss"));

        insertDateItem(ci.getMsgKey(), messages);
        if (ci.hasShareFile()) {
            FShareFile file = ci.getShareFile();
            // A shared file that is still pending is queued with PendingShareFileManager by its id
            // and key.
            if (file != null && file.fileStatus == FILE_STATUS.PENDING) {
                PendingShareFileManager.getInstance().enqueue(file.fileId, file.key);
            }
        }

        //判断是否已经加入到list中
        if (ci.getCardType() == 52
                && messages.contains(ci)) {
            // A card type 52 message already in the list, as judged by ChatMessage2.equals, is not
            // added again; its progress is queried instead.
            EnterpriseCloudLogic.getInstance().queryProgress(ci);
        } else {
            messages.add(ci);
        }
    }

    public void exitBatchSelect() {
        batchSelectMode = false;
        this.notifyDataSetChanged();
    }

    public void exitMessageChooser() {
        messageChooserMode = false;
        this.notifyDataSetChanged();
    }

    public void clearMessages() {
        messages.clear();
    }

    /**
     * Inserts after the last non-date entry whose msgKeyOne is smaller, going through insertByTime
     * so date entries may be added. Unlike insertSorted, nothing is inserted when the list is
     * empty or when the key is smaller than every other. Any equal msgKeyOne also ends the search
     * with nothing added.
     */
    public void insertByKey(ChatMessage2 ci) {
        // 插在最后一条key更小的消息之后, 已有相同key时不插入
        long msgKey = ci.msgKeyOne;
        int size = messages.size();

        if (size > 0) {
            ChatMessage2 msg = null;
            for (int i = size - 1; i >= 0; --i) {
                msg = messages.get(i);
                if (msg.isDateItem()) {
                    continue;
                }
                if (msg.msgKeyOne < msgKey) {
                    insertByTime(i + 1, ci);
                    return;
                } else if (msg.msgKeyOne == msgKey) {
                    return;
                }
            }
        }
    }

    /**
     * The context must be the Chat activity; any other context throws ClassCastException here,
     * after the mode flag is already set and the list redrawn.
     */
    public void enterMessageChooser() {
        messageChooserMode = true;
        this.notifyDataSetChanged();

        ((Chat) context).changeMessageChooserMode(true);
    }

    public boolean isMessageChooserMode() {
        return messageChooserMode;
    }

    /**
     * The same cast requirement as enterMessageChooser applies. The mode is set and the list
     * redrawn before the Chat screen updates its buttons.
     */
    public void enterBatchSelect() {
        batchSelectMode = true;
        this.notifyDataSetChanged();

        ((Chat) context).setBatchSelectBtnNormal();
        ((Chat) context).initBatchSelectBtn();
        ((Chat) context).hideViewForBatchSelect();
    }

    public boolean isBatchSelectMode() {
        return batchSelectMode;
    }

    /**
     * Returns the live list, not a copy, with date entries in it.
     */
    public List<ChatMessage2> getMessages() {
        return messages;
    }

    public ChatItemCallbacks getItemCallback() {
        return itemCallback;
    }

    public float getFontScale() {
        return mCurrentFontScale;
    }

    /**
     * Tags go into the static list, so duplicates are kept and hasPendingTag answers for tags
     * added by any adapter.
     */
    public void addPendingTag(String tag) {
        pendingTags.add(tag);
    }

    public boolean hasPendingTag(String tag) {
        return pendingTags.contains(tag);
    }

    public void clearTags() {
        pendingTags.clear();
    }

    @Override
    public int getCount() {
        return (messages == null ? 0 : messages.size());
    }

    @Override
    public Object getItem(int position) {
        return (messages == null ? 0 : messages.get(position));
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id does not stay with a message when entries are inserted
        // before it.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // No row is enabled, so the list's own item click and selection never fire; row holders
        // bind their own clicks in getView.
        return false;
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires every getItemViewType value to lie in 0 to 73, and the cases in
        // createItemHolder stop at 73.
        return 74;
    }

    @Override
    public int getItemViewType(int position) {
        // The entry's item type doubles as the row view type, so the list recycles views only
        // between rows of the same type.
        return messages != null ? messages.get(position).getItemType() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatItem itemHolder;

        // Reuses the view only when its holder reports a matching type. Views not built by this
        // adapter, whose tag is not a ChatItem, fail this cast.
        if (convertView != null && ((ChatItem) convertView.getTag()).isViewType(getItemViewType(position))) {
            // 该view上次绑定的位置
            int tag = (Integer) convertView.getTag(R.string.compatible_tag);

            // 分享类消息只有在分享内容类型一致时才复用已有的ChatItem
            if (!messages.get(position).isShareMessage()
                    && !messages.get(position).isForwardMessage()) {
                // For entries that need a key match, the view is reused only while the entry it
                // last showed still has the same key. A stored position past the end of the list
                // forces a new holder.
                if (messages.get(position).needsKeyMatch()) {
                    if (tag >= messages.size() || messages.get(tag).getMsgKey() != messages.get(position).getMsgKey()) {
                        itemHolder = createItemHolder(position);
                        convertView = itemHolder.wrapView(itemHolder.inflateView(convertView));
                    } else {
                        itemHolder = (ChatItem) convertView.getTag();
                    }
                } else {
                    itemHolder = (ChatItem) convertView.getTag();
                }
            } else {
                // A stored position past the end of the list yields no share message, so a new
                // holder is built.
                ShareMessage tagMsg = tag < messages.size() ? messages
                        .get(tag).getShareMessage() : null;
                ShareMessage msg = messages.get(position).getShareMessage();
                if (tagMsg != null && msg != null
                        && tagMsg.getContentType() == msg.getContentType()) {
                    itemHolder = (ChatItem) convertView.getTag();
                } else {
                    itemHolder = createItemHolder(position);
                    convertView = itemHolder.wrapView(itemHolder.inflateView(convertView));
                }
            }
        } else {
            itemHolder = createItemHolder(position);
            convertView = itemHolder.wrapView(itemHolder.inflateView(convertView));
        }
        // The holder may have been built for another position, so it is pointed at this one before
        // any binding.
        itemHolder.setPosition(position);

        // Init order: batch state, then content, then the row click, then listeners.
        itemHolder.updateBatchState();
        itemHolder.bindData();
        itemHolder.bindWrapperClick();
        itemHolder.initListener();

        // 记录该view当前绑定的位置
        convertView.setTag(R.string.compatible_tag, position);

        // 图文消息（公众号）不做高亮闪烁
        if (!(itemHolder instanceof MultiLinkItemView)) {
            flashHighlight(messages.get(position), convertView);
        }

        // Translation is requested on every bind while the auto-translate type is set and the row
        // is translatable, unless that message is currently showing its original text.
        if (translateType > 0
                && TranslateLogic.getInstance().isTranslatable(
                messages.get(position))
                && TranslateLogic.getInstance()
                .getTranslationState(messages.get(position).getUniqueKey()) != TranslateLogic.State.ACTIVE_SHOW_ORIGINAL) {
            TranslateLogic.getInstance().translateMessage(itemHolder,
                    messages.get(position), false);
        }
        return convertView;
    }

    /**
     * The non-direct path of insertSorted: the message is placed by key, and date entries may be
     * added around it. Nothing is redrawn.
     */
    public void appendSorted(final ChatMessage2 ci) {
        insertSorted(ci, false);
    }

    /**
     * Copies status fields onto the stored message with the same id, then redraws even when
     * nothing matched.
     */
    public void updateAndRefresh(ChatMessage2 ci) {
        updateMessage(ci);
        notifyDataSetChanged();
    }

    /**
     * Every chat message whose msgKeyOne equals "base_msg_id" takes the new item type and display
     * text. With a changed item type, the next bind may build a different holder. There is no
     * redraw here, and missing bundle keys read as 0 or null.
     */
    public void applyMessageUpdate(Bundle bundle) {
        if (bundle != null) {
            String newDisplayMsg = bundle.getString("msg_body");
            int newMsgType = bundle.getInt("msg_type");
            long baseMsgId = bundle.getLong("base_msg_id");

            for (ChatMessage2 messageInfo : messages) {
                if (messageInfo.msgKeyOne == baseMsgId && messageInfo.isChatMessage()) {
                    messageInfo.setItemType(newMsgType);
                    messageInfo.setDisplayMsg(newDisplayMsg);
                }
            }
        }
    }

    /** Set when the chat's account URL changes; the rows are drawn again with it. */
    private boolean accountUrlChanged = false;

    /**
     * Only a change to true redraws; setting it to false does not.
     */
    public void setAccountUrlChanged(boolean accountUrlChanged) {
        this.accountUrlChanged = accountUrlChanged;
        if (accountUrlChanged) {
            notifyDataSetChanged();
        }
    }

    /**
     * The friend of this chat was updated: that friend's messages take the new head URL.
     */
    public void setFriend(Friend friend) {
        if (friend == null) {
            return;
        }
        for (ChatMessage2 msg : messages) {
            if (msg != null && msg.getImid() == friend.getImid()) {
                msg.setHeadUrl(friend.getHeadUrl());
            }
        }
        notifyDataSetChanged();
    }

    /** A paused list takes no file results; they go to whoever holds the callback then. */
    public void pause() {
        // The callback is cleared only if it still points to this adapter, so a callback set by
        // another holder stays in place.
        if (FShareLogic.getInstance().getFileRetrieveCallback() == this) {
            FShareLogic.getInstance().setFileRetrieveCallback(null);
        }
    }

    /** The list takes file results again and is redrawn with what changed while paused. */
    public void resume() {
        FShareLogic.getInstance().setFileRetrieveCallback(this);
        notifyDataSetChanged();
    }

    /**
     * Stops file results and font callbacks. Call it when the adapter is discarded, since the
     * constructor registered the font listener.
     */
    public void release() {
        pause();
        FontSizeManager.getInstance().removeListener(this);
    }

    /**
     * Acts only in translate mode: it turns the mode off, gives the friend's messages the new head
     * URL and redraws. Outside translate mode it does nothing.
     */
    public void applyImageUpdate(Friend friend) {
        if (translateMode && friend != null
                && messages != null && messages.size() > 0) {
            setTranslateMode(false);
            for (ChatMessage2 msg : messages) {
                if (msg != null
                        && msg.getImid() == friend.getImid()) {
                    msg.setHeadUrl(friend.getHeadUrl());
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * The row is chosen by thumbnail URL in the table for the chat type: 2 group, 6 topic, any
     * other value the one-to-one message table. Type 7 skips the database, but in-memory messages are
     * still updated.
     */
    public void updateThumbnailStatus(String thumbnailUrl, int sendStatus, int chatType, boolean markDisplayType) {
        ContentValues values = new ContentValues();
        // When asked, also marks the rows' display image type as 2.
        if (markDisplayType) {
            values.put("display_img_type", 2);
        }
        values.put("sent_status", sendStatus);
        switch (chatType) {
            case 2:
                GroupMessageDBUtil.getInstance().updateByKey(values, "thumbnail_url", thumbnailUrl);
                break;
            case 6:
                TopicMessageDBUtil.getInstance().updateByKey(values, "thumbnail_url", thumbnailUrl);
                break;
            case 7:
                break;
            default:
                MessageDao.getInstance().updateByKey(values, "thumbnail_url", thumbnailUrl);
                break;
        }
        // In-memory entries are matched by image name against the thumbnail URL.
        updateSendStatus(thumbnailUrl, sendStatus);
    }

    /**
     * Removes the first entry with the same message id and returns it, or returns null when none
     * matches.
     */
    public ChatMessage2 removeMessage(ChatMessage2 ci) {
        long timeStamp = ci.getMsgId();
        int length = messages.size();

        for (int i = 0; i < length; ++i) {
            if (timeStamp == messages.get(i).getMsgId()) {
                // After the removal, the entry at i - 1 is still the one that came just before. If
                // it is a date entry, it is removed too, whatever follows it.
                ChatMessage2 removedMessage = messages.remove(i);
                //移除其前面的日期项
                if ((i - 1) >= 0 && messages.get(i - 1).getItemType() == 6) {
                    messages.remove(i - 1);
                }
                return removedMessage;
            }
        }
        return null;
    }

    /**
     * Sets the send status on every entry whose image name equals fid; fid must not be null.
     */
    private void updateSendStatus(String fid, int staus) {
        if (messages == null || messages.isEmpty()) {
            return;
        }

        int size = messages.size();
        for (int i = 0; i < size; i++) {

            if (fid.equals(messages.get(i).getImageName())) {
                messages.get(i).sentStatus = staus;
            }
        }
    }

    /**
     * An entry matches by database id or by msgKeyOne, so several entries may change. A missing
     * bundle key reads as 0, and there is no redraw.
     */
    public void updateReceiptStatus(Bundle bundle) {
        LogUtil.I(TAG, "RECEIPT::updateReceiptMsgInChatInformationInList");

        if (bundle != null) {
            long pickedDBId = bundle.getLong("_id");
            long baseMsgId = bundle.getLong("base_msg_id");
            int pickedSendStatus = bundle.getInt("sent_status");

            for (ChatMessage2 msg : messages) {
                if (msg.dbId == pickedDBId
                        || msg.msgKeyOne == baseMsgId) {
                    msg.sentStatus = pickedSendStatus;
                    LogUtil.I(TAG, "RECEIPT:: updateReceiptMsgInChatInformationInList:: sendStatus->" + msg.sentStatus);
                }
            }
        }
    }

    /**
     * Updates every entry with that database id, with no redraw.
     */
    public void updateReceiptUnreadCount(Bundle bundle) {
        LogUtil.I(TAG, "RECEIPT::updateReceiptUnreadCountInChatInformationInList:: ");
        if (bundle != null) {
            long pickedDBId = bundle.getLong("_id");
            int pickedUnreadCount = bundle.getInt("receipt_unread_count");
            LogUtil.I(TAG, "RECEIPT::updateReceiptUnreadCountInChatInformationInList:: DBId->" + pickedDBId + " unreadCount->" + pickedUnreadCount);
            for (ChatMessage2 msg : messages) {
                if (msg.dbId == pickedDBId) {
                    LogUtil.I(TAG, "RECEIPT:: updateReceiptMsgInChatInformationInList:: unreadcount->" + msg.receiptUnreadCount);
                    msg.receiptUnreadCount = pickedUnreadCount;
                }
            }
        }
    }

    /**
     * The stored message with the same id takes the new body and the share file parsed from it.
     * The redraw happens even when there is no match.
     */
    public void updateFileMessage(ChatMessage2 ci) {
        ChatMessage2 msg = findMessage(ci);

        if (msg != null) {
            msg.setMsgBody(ci.getMsgBody());
            msg.setShareFile(FShareFile.parseXml(ci.getMsgBody()));
        }

        notifyDataSetChanged();
    }

    /**
     * Returns the first entry with the same message id; date entries are scanned too.
     */
    private ChatMessage2 findMessage(ChatMessage2 ci) {
        long timeStamp = ci.getMsgId();

        for (ChatMessage2 current : messages) {
            if (current.getMsgId() == timeStamp) {
                return current;
            }
        }
        return null;
    }

    /**
     * Only the first matching entry is updated. A zero key in ci keeps the stored key.
     */
    private void updateMessage(ChatMessage2 ci) {
        ChatMessage2 messageInfo;
        if (null != messages) {
            long timestamp = ci.getMsgId();
            int length = messages.size();
            for (int i = 0; i < length; ++i) {
                messageInfo = messages.get(i);

                if (messageInfo != null && timestamp == messageInfo.getMsgId()) {
                    messageInfo.setSendStatus(ci.getSendStatus());
                    messageInfo.receiptUnreadCount = ci.receiptUnreadCount;
                    if (ci.getMsgKey() != 0) {
                        messageInfo.setMsgKey(ci.getMsgKey());
                    }
                    return;
                }
            }

        }
    }

    /**
     * For each key, every entry with that msgKeyOne is collected first and then passed to
     * CollectionUtil.removeAll, so the index loop never sees the list shrink under it.
     */
    public void removeMessagesByKey(List<Long> keyList) {
        for (int i = 0; i < keyList.size(); ++i) {
            long msgKey = keyList.get(i);
            synchronized (messages) {
                // Holding the list's lock keeps other code that locks the same list from changing
                // it during the scan and removal.
                List<ChatMessage2> deleteMessages = new ArrayList<ChatMessage2>();
                for (int j = 0; j < messages.size(); ++j) {
                    if (messages.get(j) == null) {
                        continue;
                    }
                    if (msgKey == messages.get(j).msgKeyOne) {
                        deleteMessages.add(messages.get(j));
                    }
                }

                CollectionUtil.removeAll(messages, deleteMessages);
            }
        }
    }

    /**
     * Called by FontSizeManager. It stores the new scale and redraws directly, so the call must
     * arrive on the UI thread.
     */
    public void onFontChange(float mCurrentFontScale) {
        LogUtil.d(TAG, "FontSize::chat--->onFontChange : " + mCurrentFontScale);
        this.mCurrentFontScale = mCurrentFontScale;
        notifyDataSetChanged();
    }

    /* (non-Javadoc)
     * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /* (non-Javadoc)
     * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    /**
     * messageId is a string resource id, and -1 means there is nothing to show. The toast is
     * posted to the list view so it appears on the UI thread whatever thread calls.
     */
    public void onMessage(int flag, final int messageId) {
        if (messageId != -1) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, messageId, Toast.LENGTH_SHORT)
                            .show();
                }
            });
        }
    }

    /**
     * Posts to the list view's thread, finds the row view tagged with tag and shows progress both
     * as a circle and as percent text, for example 42 becomes "42%". If no view carries the tag,
     * the update is dropped.
     */
    @Override
    public void onProgress(final String tag, final int progress) {
        listView.post(new Runnable() {
            @Override
            @SuppressLint("SetTextI18n")
            public void run() {
                if (listView != null && tag != null) {
                    View view = listView.findViewWithTag(tag);
                    if (view != null) {
                        CircleProgressBar bar =
                                (CircleProgressBar) view.findViewById(R.id.chat_item_left_fileprogress);
                        TextView status = (TextView) view.findViewById(R.id.chat_item_left_filestatus);
                        if (bar != null && status != null) {
                            LogUtil.I("FShareLogic", "MsgSender::Adapter:Set progress notify: " + progress);
                        }
                        int color = context.getResources().getColor(R.color.c_1);
                        if (bar != null) {
                            bar.setVisibility(View.VISIBLE);
                            bar.setCricleProgressColor(color);
                            bar.setProgress(progress);
                        }
                        if (status != null) {
                            status.setTextColor(color);
                            status.setText(Integer.toString(progress) + "%");
                        }
                    }
                }
            }
        });
    }

    /**
     * Finds the first entry with the same unique key whose body differs from the new file XML,
     * stores the body, file and send status, and posts a redraw. An equal body means nothing
     * changed, so there is no redraw.
     */
    @Override
    public void onResult(ChatMessage2 ci, FShareFile file) {
        if (ci != null && file != null) {
            LogUtil.I("FShareLogic", "Adapter: Receive result notify:" + file.fileStatus + " fid:" + file.fileId + " hasCode:" + ci.hashCode());
            String msgBody = file.toXml();
            // The loop walks a copy, so changes to the list after the copy is made do not disturb
            // the iteration.
            for (ChatMessage2 msg : new ArrayList<ChatMessage2>(messages)) {
                if (msg.getUniqueKey().equals(ci.getUniqueKey()) && !msgBody.equals(msg.getMsgBody())) {
                    msg.setMsgBody(msgBody);
                    msg.setShareFile(file);
                    msg.setSendStatus(ci.sentStatus);
                    LogUtil.I("FShareLogic", "Adapter: Set result notify: " + file.fileStatus + " fid:" + file.fileId);
                    if (listView != null) {
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    }
                    return;
                }
            }
        }
    }

    /**
     * Performs the same update as onResult for a file result; only the first entry that needs the
     * change is touched.
     */
    public void onFileResult(ChatMessage2 ci, FShareFile result) {
        if (ci != null && result != null) {
            LogUtil.I(TAG, "Adapter: Receive result notify:" + result.fileStatus + "  hasCode:" + ci.hashCode());
            String msgBody = result.toXml();
            for (ChatMessage2 msg : new ArrayList<ChatMessage2>(messages)) {
                if (msg.getUniqueKey().equals(ci.getUniqueKey()) && !msgBody.equals(msg.getMsgBody())) {
                    msg.setMsgBody(msgBody);
                    msg.setShareFile(result);
                    msg.setSendStatus(ci.sentStatus);
                    LogUtil.I("FShareLogic", "Adapter: Set result notify: " + result.fileStatus);
                    if (listView != null) {
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    }
                    return;
                }
            }
        }
    }

    /**
     * Sizes the sticker view from the sticker's dimensions in dp, then starts loading it. Unknown
     * dimensions are read once from the decoded file and stored on the message, so later binds
     * skip the decode.
     */
    public void showSticker(ChatMessage2 mm, ImageView view, Boolean isImageLeft) {
        if (mm.getImageWidth() == 0 && mm.getImageHeight() == 0) {
            String stickerPath = PathUtil.getStickerPath(mm.getImageName());
            final Bitmap sticker = BitmapUtil.decodeBitmap(stickerPath, 1);
            if (sticker != null) {
                mm.setImageWidth(sticker.getWidth());
                mm.setImageHeight(sticker.getHeight());
            }
        }
        if (mm.getImageHeight() > 0 && mm.getImageWidth() > 0) {
            int w = MiscUtils.dip2px(HiApplication.context, mm.getImageWidth());
            int h = MiscUtils.dip2px(HiApplication.context, mm.getImageHeight());
            if (w == 0 || h == 0) {
                return;
            }
            // The integer ratio of the long side to the short one. A ratio of 5 or more (600 × 100
            // gives 6) switches to the long-image limits.
            int base = Math.max(h, w) / Math.min(h, w);
            int maxValue = base >= 5 ? ImageLoader2.getInstance().getMaxLongImageSize() : ImageLoader2.getInstance().getMaxImageSize();
            int minValue = base >= 5 ? ImageLoader2.getInstance().getMinLongImageSize() : ImageLoader2.getInstance().getMinImageSize();
            int newHeight = h;
            int newWidth = w;
            // For portrait or square stickers, the short width is stretched to minValue first.
            // Example with minValue 100 and maxValue 300: w 50 and h 100 give height 100 × 100 /
            // 50 = 200, which is under the maximum, so the view becomes 100 × 200.
            if (w <= h) {//调节：按照最短边的规定长度去
                if (minValue > 0 && w < minValue) {
                    newHeight = (int) ((float) h * minValue / w);
                    if (minValue > 0 && newHeight < minValue) {
                        newWidth = (int) ((float) minValue * minValue / newHeight);
                        if (maxValue > 0 && newWidth > maxValue) {
                            newWidth = maxValue;
                        }
                        newHeight = minValue;
                    } else if (maxValue > 0 && newHeight >= maxValue) {
                        newHeight = maxValue;
                        newWidth = minValue;
                    } else {
                        newWidth = minValue;
                    }
                } else {
                    // Here the width already reaches minValue. A height at or over maxValue is cut
                    // to maxValue and the width scaled by the same factor, floored at minValue.
                    // For example, w 200 and h 600 with maxValue 300 give 200 × 300 / 600 = 100.
                    if (minValue > 0 && h < minValue) {
                        int scaled = (int) ((float) minValue * minValue / h);
                        newHeight = minValue;
                        newWidth = (maxValue > 0 && scaled > maxValue) ? maxValue : scaled;
                    } else if (maxValue > 0 && h >= maxValue) {
                        int scaled = (int) ((float) w * maxValue / h);
                        newHeight = maxValue;
                        newWidth = (minValue > 0 && scaled < minValue) ? minValue : scaled;
                    }
                }
            } else {
                if (minValue > 0 && h < minValue) {
                    // Scaled in floating point: minValue 100, h 30, w 60 gives 200.
                    int scaled = (int) ((float) w * minValue / h);
                    newHeight = minValue;
                    newWidth = (maxValue > 0 && scaled >= maxValue) ? maxValue : scaled;
                } else if (minValue > 0 && w < minValue) {
                    int scaled = minValue * minValue / w;
                    newWidth = minValue;
                    newHeight = (maxValue > 0 && scaled > maxValue) ? maxValue : scaled;
                } else if (maxValue > 0 && w >= maxValue) {
                    // A wide sticker at or over maxValue is cut to maxValue wide, with its height
                    // scaled down and floored at minValue. For example, w 600 and h 200 with
                    // maxValue 300 give 100.
                    int scaled = (int) ((float) h * maxValue / w);
                    newWidth = maxValue;
                    newHeight = (minValue > 0 && scaled < minValue) ? minValue : scaled;
                }
            }
            // Both sides set the layout the same way; the flag only changes the log tag. A
            // computed size of zero on either side keeps the view's current layout size.
            if (isImageLeft) {

                ViewGroup.LayoutParams params = view.getLayoutParams();

                if (newWidth > 0 && newHeight > 0) {
                    params.height = newHeight;
                    params.width = newWidth;
                }
                LogUtil.I("ImageOpt:Display Left", "LayoutParams:" + params.width + " " + params.height);
                view.setLayoutParams(params);
            } else {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (newWidth > 0 && newHeight > 0) {
                    params.height = newHeight;
                    params.width = newWidth;
                }
                LogUtil.I("ImageOpt:Display Right", "LayoutParams:" + params.width + " " + params.height);
                view.setLayoutParams(params);
            }
        }
        // The loader gets the group id for group messages and the other party's id otherwise, with
        // the key parts identifying the message. A sourceType of 6 is passed as the boolean flag.
        ImageLoader2.getInstance().loadSticker(mm.getImageName(), mm.sourceType == 6, view,
                mm.isGroup() ? mm.getGroupId() : mm.getImid(),
                mm.getMsgKeyHigh(),
                mm.getMsgKeyLow(),
                mm.getSubId(),
                mm.getCutCount(),
                mm.getSessionType(),
                R.drawable.chat_item_sticker_default,
                "EMOTION_DOWNLOAD");

    }

    /**
     * Sizes the image view, then loads block as a sticker if it ends in ".gif" in any case, or as
     * a thumbnail otherwise. The display size is worked out once from the image size and stored on
     * the message.
     */
    public void showImage(final ChatMessage2 ci, String block, ImageView view) {
        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) view.getLayoutParams();
        final int maxImageSize = ImageLoader2.getInstance().getMaxImageSize();
        final int minImageSize = ImageLoader2.getInstance().getMinImageSize();
        // The longer side is scaled to the maximum size using integer division. With a maximum of
        // 300, 150 × 400 gives width 150 × 300 / 400 = 112 and height 300, and 400 × 200 gives 300
        // × 150. A longer side already equal to the maximum keeps the size unchanged.
        if (ci.getDisplayHeight() == 0 && ci.getDisplayWidth() == 0) {
            boolean lh = (ci.getImageHeight() > 0 && ci.getImageWidth() > 0);
            if (lh) {
                if (ci.getImageHeight() > ci.getImageWidth()) {
                    if (ci.getImageHeight() != maxImageSize) {
                        ci.setDisplayWidth(ci.getImageWidth() * maxImageSize / ci.getImageHeight());
                        ci.setDisplayHeight(maxImageSize);
                    } else {
                        ci.setDisplayWidth(ci.getImageWidth());
                        ci.setDisplayHeight(ci.getImageHeight());
                    }
                } else {
                    if (ci.getImageWidth() != maxImageSize) {
                        ci.setDisplayHeight(ci.getImageHeight() * maxImageSize / ci.getImageWidth());
                        ci.setDisplayWidth(maxImageSize);
                    } else {
                        ci.setDisplayWidth(ci.getImageWidth());
                        ci.setDisplayHeight(ci.getImageHeight());
                    }
                }
            }
        }

        // Each side is raised to the minimum on its own, so a 300 × 40 display with a minimum of
        // 100 becomes 300 × 100 and the aspect ratio is not kept.
        if (ci.getDisplayHeight() > 0 || ci.getDisplayWidth() > 0) {
            int newHeight = (ci.getDisplayHeight() > minImageSize ? ci.getDisplayHeight() : minImageSize);
            int newWidth = (ci.getDisplayWidth() > minImageSize ? ci.getDisplayWidth() : minImageSize);
            layout.height = newHeight;
            layout.width = newWidth;
        } else {
            // With no size known, the view wraps its content, bounded below by the minimum plus 2
            // and on the right by the maximum width.
            layout.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            layout.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            view.setMinimumHeight(minImageSize + 2);
            view.setMinimumWidth(minImageSize + 2);
            view.setMaxWidth(maxImageSize);
        }
        LogUtil.I("ImageOpt:Display3", "LayoutParams:" + layout.width + " " + layout.height);
        view.setLayoutParams(layout);
        view.setPadding(1, 1, 1, 1);

        // StringUtil2.isNull decides whether there is an image name at all. The gif test
        // lowercases the name with the default locale.
        if (!StringUtil2.isNull(block)) {
            if (block.toLowerCase(Locale.getDefault()).endsWith(".gif")) {
                String imageName = ci.getImageName();
                ImageLoader2.getInstance().loadSticker(imageName, ci.sourceType == 6, view,
                        ci.isGroup() ? ci.getGroupId() : ci.getImid(),
                        ci.getMsgKeyHigh(),
                        ci.getMsgKeyLow(),
                        ci.getSubId(),
                        ci.getCutCount(),
                        ci.getSessionType(),
                        R.drawable.chat_item_sticker_default,
                        "EMOTION_DOWNLOAD");
            } else {
                long nowTime = ServerTimeManager.getInstance().getServerTime();
                long sendTime = Long.valueOf(ci.getTimestamp());
                long intervalTime = nowTime - sendTime;

                // Pictures older than picDueMillis by server time load with no callback, and newer
                // ones get loadCallback. The timestamp must be a decimal number string for
                // Long.valueOf.
                if (intervalTime > picDueMillis) {
                    ImageLoader2.getInstance().loadThumbnail(ci.getImageName(), view,
                            ci.isGroup() ? ci.getGroupId() : ci.getImid(),
                            null,
                            ci.getMsgKeyHigh(),
                            ci.getMsgKeyLow(),
                            ci.getSubId(),
                            ci.getCutCount(),
                            ci.getSessionType(),
                            R.drawable.chat_item_thumbnail_default);
                } else {
                    ImageLoader2.getInstance().loadThumbnail(ci.getImageName(), view,
                            ci.isGroup() ? ci.getGroupId() : ci.getImid(),
                            loadCallback,
                            ci.getMsgKeyHigh(),
                            ci.getMsgKeyLow(),
                            ci.getSubId(),
                            ci.getCutCount(),
                            ci.getSessionType(),
                            R.drawable.chat_item_thumbnail_default);
                }
            }
        } else {
            // With no image name, a send status of 2 shows the download error image; otherwise the
            // view keeps whatever it had.
            if (ci.sentStatus == 2) {
                view.setImageResource(R.drawable.image_download_error);
            }
        }
    }

    /**
     * Loads the thumbnail named by its hash plus ".jpg", and only for message type 11. The message
     * must have a video entity, and the result is always false.
     */
    public boolean showVideoThumbnail(ChatMessage2 msg, String loc, ImageView view, boolean show) {
        VideoEntity videoEntity = msg.getVideoEntity();
        if (!StringUtil2.isNull(videoEntity.thumbMD5)) {
            switch (msg.getMsgType()) {
                case 11:
                    ImageLoader2.getInstance().loadThumbnail(videoEntity.thumbMD5 + ".jpg", view,
                            msg.isGroup() ? msg.getGroupId() : msg.getImid(),
                            loadCallback,
                            msg.getMsgKeyHigh(),
                            msg.getMsgKeyLow(),
                            msg.getSubId(),
                            msg.getCutCount(),
                            msg.getSessionType(),
                            R.drawable.chat_item_video_default);
                    break;
                default:
                    break;
            }
        } else {
            if (msg.sentStatus == 2) {
                view.setImageResource(R.drawable.chat_item_video_default);
            }
        }
        return false;
    }

    /**
     * Animates the row tagged with tag from one percent to another over during milliseconds. The
     * row's views are looked up now and kept, so the animation keeps drawing into them even if the
     * row is rebound meanwhile.
     */
    public void animateProgress(final String tag, final int from, final int to, final int during) {

        if (listView == null || tag == null) {
            return;
        }
        View view = listView.findViewWithTag(tag);
        LogUtil.D(TAG, "---onProgressAnimator---" + "view:" + view);
        if (view != null) {
            final CircleProgressBar bar =
                    (CircleProgressBar) view.findViewById(R.id.chat_item_left_fileprogress);
            final TextView status = (TextView) view.findViewById(R.id.chat_item_left_filestatus);
            listView.post(new Runnable() {

                @Override
                public void run() {
                    LogUtil.D(TAG, "---onProgressAnimator---" + from + "   toPercent:" + to + "   during:" + during);
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
                    valueAnimator.setDuration(during).start();
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int currentNum = (Integer) animation.getAnimatedValue();
                            // Progress only moves forward: a value at or below the bar's current
                            // progress is skipped. Without a bar, the text is not updated either.
                            if (bar != null && bar.getProgress() < currentNum) {
                                bar.setVisibility(View.VISIBLE);
                                bar.setCricleProgressColor(context.getResources().getColor(R.color.c_1));
                                bar.setProgress(currentNum);
                                if (status != null) {
                                    status.setTextColor(context.getResources().getColor(R.color.c_1));
                                    status.setText(Integer.toString(currentNum) + "%");
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * update display name when information updated.
     */
    public void refreshDisplayNames(final long imid, final int msgType) {
        // Only msgType 2 or 6 is handled. Each entry from imid with a blank display name gets the
        // friend's show name, if FriendManager knows that friend.
        synchronized (this) {
            if (msgType == 2
                    || msgType == 6) {
                for (ChatMessage2 item : messages) {
                    if (item.getImid() == imid) {
                        if (item.getDisplayName() == null || item.getDisplayName().trim().length() == 0) {
                            Friend friend = FriendManager.getInstance().getFriend(imid);
                            if (friend != null) {
                                item.setDisplayName(friend.getShowName());
                            }
                        }
                        // notifyDataSetChanged is called once for each entry from imid, whether or
                        // not its name changed.
                        notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * A row's head image (round, from the sender's head url) or its message image.
     */
    public void loadImage(ChatMessage2 msg, ImageView view, boolean isHeader) {
        if (isHeader) {
            ImageLoader2.getInstance().loadHeadImage(msg.getHeadUrl(), R.drawable.default_headicon_online, view,
                    msg.getMsgFrom(), true, TAG);
        } else {
            showImage(msg, msg.getImageName(), view);
        }
    }

    /**
     * Takes the focus off a row's text field, so the soft keyboard has nothing to come back to.
     */
    public void dismissInput() {
        View focused = listView.findFocus();
        if (focused != null) {
            focused.clearFocus();
        }
    }

    /**
     * Whether the end of this recalled message's re-edit window is already scheduled.
     */
    public boolean hasRecallTask(String diffKey) {
        return recallTasks.contains(diffKey);
    }

    /**
     * Stored in a set, so adding the same key twice keeps only one.
     */
    public void addRecallTask(String diffKey) {
        recallTasks.add(diffKey);
    }

    public MessageChat toShareEntity(ChatMessage2 ci) {
        MessageChat message = new MessageChat();
        // MessageChat derives the head image, the session type, the key halves, the sender and the
        // row type from the fields below, so those are not copied.
        message.setSentStatus(ci.getSendStatus());
        message.setMsgBody(ci.getMsgBody());
        message.setServerTimeText(ci.getTimestamp());
        message.setSubId(ci.getSubId());
        message.setMsgKeyOne(ci.getMsgKey());
        message.setMsgTime(ci.getChatTime());
        // The timestamp must parse as a long; the same string is also copied as the server time
        // text.
        message.setDateTime(DateUtil.formatTime(Long.valueOf(ci.getTimestamp()), "HH:mm:ss"));
        message.setMsgId(ci.getMsgId());
        message.setDisplayMsg(ci.getDisplayMsg());
        message.setDisplayName(ci.getDisplayName());
        message.setLocalPath(ci.getImageName());
        message.setOppositeUid(ci.getImid());
        message.setMsgType(ci.getMsgType());
        message.setExtraData(ci.getExtension());
        message.setShareMessage(ci.getShareMessage());
        message.setGroupId(ci.getGroupId());
        message.fromType = ci.fromType;
        return message;
    }

}
