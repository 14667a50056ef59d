/*
 * Keeps input-box drafts per conversation in a memory map keyed by chat id and type, fills missing
 * entries from the conversation database on a worker thread, and writes every cached draft back to
 * the database in one pass. For chat types 2 and 6 it also runs the @-mention flow: a typed '@' or
 * the shortcut entry opens a contact picker for result, and the ids the picker returns become
 * spans inserted into the cached text. cursorPosition, fromIconSelect, groupAtLock and
 * restoreCursor are shared across these calls. The picker launch records the cursor,
 * restoreFromSelector edits the cached text and sets restoreCursor, and the next
 * restoreDraftFromCache pushes the text to the view at that cursor. pendingRestore lets a database
 * load that finishes after a restore found nothing run the restore itself.
 */
package com.baidu.hi.common.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.annotation.WorkerThread;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.baidu.hi.HiApplication;
import com.baidu.hi.activities.Chat;
import com.baidu.hi.activities.ContactsSelectGroupAt;
import com.baidu.hi.db.ConversationDBUtil;
import com.baidu.hi.email.R;
import com.baidu.hi.face.EmojiManager;
import com.baidu.hi.entity.Conversation;
import com.baidu.hi.logic.ConversationSyncLogic;
import com.baidu.hi.receipt.ReceiptLogger;
import com.baidu.hi.utils.AtUtils;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.ReceiptHintUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天输入框草稿管理器（Presenter 层）
 * <p>
 * 负责管理输入框草稿的缓存、持久化、跨页面跳转逻辑，
 * 以及 @ 提及按钮点击到联系人选择的完整流程。
 */
public class DraftPresenter {

    private static final String TAG = "DraftPresenter";

    /**
     * UI 层回调
     */
    private final DraftView view;

    /**
     * 草稿缓存 Map，key = "imId@chatType"
     */
    private final Map<String, CacheEntry> drafts;

    /**
     * 草稿以及光标位置
     */
    private boolean fromIconSelect;
    /**
     * Index where mention spans go and where the caret lands on restore; moved by receipt-hint
     * insertion and removal, by the text watcher, by the picker launch and by the public setters.
     */
    private int cursorPosition;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private long lastDraftId;
    /**
     * Set when restoreDraftFromCache finds no cache entry; the main-thread half of initCacheFromDB
     * then restores once the entry exists.
     */
    private volatile boolean pendingRestore;
    /**
     * While true, watchGroupAtOnTextChanged ignores edits, so programmatic text changes and a
     * picker already open do not launch another picker.
     */
    private volatile boolean groupAtLock;
    /**
     * Set by restoreFromSelector and consumed by the next restoreDraftFromCache, which then places
     * the caret at cursorPosition instead of at the end.
     */
    private boolean restoreCursor;
    /**
     * False only while a cached draft is being applied, so isRestoreComplete lets callers tell
     * restore-driven edits apart.
     */
    private volatile boolean restoreComplete;
    /**
     * Raised around each setDraftContent call so the view can check isSuppressWatch and skip
     * reacting to text the presenter itself set.
     */
    private boolean suppressWatch;

    public DraftPresenter(DraftView view) {
        this.view = view;
        this.drafts = new HashMap<>();
    }

    /**
     * 跳转联系人选择界面
     */
    private void openContactSelector(final Activity activity, long imId, int chatType,
                                     boolean isFromIcon, boolean isReceipt,
                                     List<Long> defaultFriends, int cursorPosition) {
        Intent intent = new Intent(activity, ContactsSelectGroupAt.class);
        // Intent extras take a primitive array, so the boxed ids are copied into a long[]; with no
        // ids the extra is left out entirely.
        if (defaultFriends.size() > 0) {
            long[] defaultFriendArray = new long[defaultFriends.size()];
            for (int i = 0; i < defaultFriends.size(); i++) {
                defaultFriendArray[i] = defaultFriends.get(i);
            }

            intent.putExtra("key_default_select_friends", defaultFriendArray);
        }

        // Only the shortcut entry stores the caller's cursor; the typed-'@' path has already set
        // cursorPosition to the '@' index, and its last argument is ignored.
        if (isFromIcon) {
            this.cursorPosition = cursorPosition;
            LogUtil.I(TAG, "RECEIPT::gotoContactSelecter:: the position of cursor->" + this.cursorPosition);
        }

        intent.putExtra("key_imid", imId);
        intent.putExtra("isReceipt", isReceipt);
        intent.putExtra("key_chat_type", chatType);
        intent.putExtra("isFromIcon", isFromIcon);

        // The result comes back to the activity under request code 10.
        activity.startActivityForResult(intent, 10);
    }

    /**
     * 在文本开头添加或移除回执提示，并同步调整光标位置
     *
     * @param restoreReceipt 是否恢复receipt前面的text
     */
    private void prependReceiptHint(boolean restoreReceipt, CharSequence s) {
        // Insertion and removal both cast s to SpannableStringBuilder, so callers must pass one
        // whenever the hint state has to change.
        CharSequence receiptHint = ReceiptHintUtil.getReceiptHint(HiApplication.context);
        if (restoreReceipt) {
            //不含回执提示，需要添加
            if (!ReceiptHintUtil.hasReceiptHint(s)) {
                if (TextUtils.isEmpty(s)) {
                    //之前编辑框内为空，插入回执后，光标在回执提示之后
                    this.cursorPosition = receiptHint.length();
                } else {
                    // Keeps the caret on the same character after the hint is put in front; for
                    // example, with a 5-character hint and the caret at 3 in "abc", it moves to 8.
                    this.cursorPosition = this.cursorPosition + receiptHint.length();
                }
                ((SpannableStringBuilder) s).insert(0, receiptHint);
            }
        } else {
            if (ReceiptHintUtil.hasReceiptHint(s)) {
                // Removal deletes the first hint-length characters, so it relies on the hint
                // sitting at the start; the caret shifts back by the same amount, for example from
                // 8 to 3.
                this.cursorPosition = this.cursorPosition - receiptHint.length();
                ((SpannableStringBuilder) s).delete(0, receiptHint.length());
            }
        }
    }

    /**
     * 将缓存中的草稿恢复到输入框
     */
    @MainThread
    public void restoreDraftFromCache(final long chatId, final int chatType) {
        LogUtil.d(TAG, "restoreDraftFromCache start: " + chatId);
        CacheEntry cacheDraft = drafts.get(cacheKey(chatId, chatType));
        if (cacheDraft != null && view != null) {
            Editable message;
            // The lock and the incomplete flag are set before the text changes, so the watcher
            // does not treat the restored text as a fresh '@'.
            restoreComplete = false;
            groupAtLock = true;
            message = (SpannableStringBuilder) cacheDraft.getContent();
            // An empty draft is not pushed unless the shortcut entry is active, whose flow needs
            // the caret restored even on empty text.
            if (!TextUtils.isEmpty(message) || fromIconSelect) {
                cacheDraft.setContent(message);
                // Clamps a stale caret to the text; with a 7-character draft, both 12 and -1
                // become 7.
                cursorPosition = (cursorPosition >= 0 && cursorPosition <= message.length()) ? cursorPosition : message.length();
                suppressWatch = true;
                view.setDraftContent(message, restoreCursor ? cursorPosition : message.length());
                restoreCursor = false;
                suppressWatch = false;
                // The keyboard is toggled only for text input, not when the user is in audio mode.
                if (!view.inputViaAudio()) {
                    view.toggleSoftKeyboard();
                }
            }
        } else {
            // No entry yet, usually because the database load is still running; the load callback
            // finishes the restore.
            pendingRestore = true;
        }

        // Only group types 2 and 6 use the @ watcher, so only they get unlocked; other types stay
        // locked, and the watcher filters them anyway.
        groupAtLock = !(chatType == 2 || chatType == 6);
        restoreComplete = true;
    }

    /**
     * 从联系人选择器恢复草稿，将 @提及结果合并回输入框文本
     */
    public void restoreFromSelector(long chatId, int chatType, Intent data) {
        restoreCursor = true;
        // No result data means the picker was closed without choosing; on the typed-'@' path the
        // caret moves past that '@', since cursorPosition pointed at it.
        if (data == null) {
            if (!fromIconSelect) {
                cursorPosition++;
            }
            fromIconSelect = false;
        } else {
            Bundle extras = data.getExtras();
            // Requires a cache entry for this chat; the mention spans are written straight into
            // the cached builder, which is what the next restore shows.
            SpannableStringBuilder spannable = (SpannableStringBuilder) drafts.get(cacheKey(chatId, chatType)).getContent();
            if (extras != null) {
                boolean isReceipt = extras.getBoolean("isReceipt");
                fromIconSelect = extras.getBoolean("isFromIcon");
                boolean isReceiptOptionCanceled = extras.getBoolean("isReceiptCanceled");
                boolean isAtAll = extras.getBoolean("isAtAll");
                long atAllImId = extras.getLong("selectedAtAllId", 0);
                long[] apps = extras.getLongArray("selectedIds");
                if (apps == null || apps.length <= 0) {
                    apps = new long[0];
                }

                //需要添加回执提示
                prependReceiptHint((isReceipt && !isReceiptOptionCanceled), drafts.get(cacheKey(chatId, chatType)).getContent());

                //获取回执提示文本的长度
                int receiptTextLengthWithSpace = HiApplication.context.getString(R.string.receipt_msg_in_edittext).length();

                //如果原文本框的text为空，则光标的位置需要回执提示文本的长度
                if (isReceipt) {
                    // With an empty box, the caret goes right after the hint; this uses the length
                    // of the receipt string resource.
                    if (cursorPosition == 0) {
                        cursorPosition = receiptTextLengthWithSpace;
                    }
                }

                if (isAtAll) {
                    //插入@全员
                    String atText = "@[" + atAllImId + "] ";
                    // Guard keeps the insert or replace within the text when cursorPosition is
                    // beyond its end.
                    if (spannable.length() >= cursorPosition) {
                        ReceiptLogger.I("DraftPresenter", "RECEIPT::restoreDraftFromCache:: setp 1");
                        CharSequence spanned = AtUtils.toAtSpan(HiApplication.context, atText, chatType, chatId);

                        // From the shortcut there is no typed '@' to consume, so the span is
                        // inserted; otherwise it replaces the one '@' character at the caret.
                        if (fromIconSelect) {
                            spannable.insert(cursorPosition, spanned);
                        } else {
                            //删除@，再插入正确的@信息
                            spannable.replace(cursorPosition, cursorPosition + 1, spanned);
                        }

                        // Advances past the inserted span so the member mentions that follow land
                        // after it.
                        cursorPosition = cursorPosition + spanned.length();
                    }
                }

                //未选择任何成员时，光标后移一位
                if (apps.length == 0) {
                    // Nothing chosen, so the caret steps over the typed '@' that stays in the
                    // text.
                    cursorPosition++;
                }

                //add selected members' info to spannable and textview
                for (int i = 0; i < apps.length; i++) {
                    ReceiptLogger.I("DraftPresenter", "RECEIPT::restoreDraftFromCache:: setp 2");
                    //除首个成员外，或已@全员、从图标进入时，先插入占位的@，随后替换为成员信息
                    if (i != 0 || isAtAll || fromIconSelect) {
                        spannable.insert(cursorPosition, "@");
                    }

                    String atText = "@[" + apps[i] + "] ";
                    // Needs a character at the caret to replace.
                    if (spannable.length() >= cursorPosition + 1) {
                        CharSequence spanned = AtUtils.toAtSpan(HiApplication.context, atText, chatType, chatId);
                        spannable.replace(cursorPosition, cursorPosition + 1, spanned);
                        cursorPosition = cursorPosition + spanned.length();
                    }
                }

                //非图标入口时打开键盘
                if (!fromIconSelect) {
                    // The shortcut path handles the keyboard itself, so only the typed-'@' path
                    // reopens it here.
                    view.toggleSoftKeyboard();
                }
            }
        }
    }

    /**
     * 将草稿内容缓存到内存 Map 中
     */
    public void storeDraft(long chatId, int chatType, Editable message) {
        LogUtil.d(TAG, "storeDraftToCache " + chatId);
        String cacheKey = cacheKey(chatId, chatType);
        CacheEntry cache = drafts.get(cacheKey);
        if (cache == null) {
            // The new-entry timestamp is the current millisecond count shifted left 20 bits, i.e.
            // multiplied by 1,048,576; saveAllDraftsToDb writes it as the draft time.
            drafts.put(cacheKey, new CacheEntry(message, (System.currentTimeMillis() << 20), false));
        } else {
            // An existing entry is overwritten only when setEntryNeedsSync(true) was called since
            // the last store, and the flag is cleared again right after.
            if (cache.isNeedsSync()) {
                cache.setContent(message);
                cache.setTimestamp((System.currentTimeMillis() << 20));
                cache.setNeedsSync(false);
            }
        }
    }

    /**
     * 快捷入口的草稿输入处理
     */
    public void onDraftInput(long chatId, int chatType, CharSequence message, int currentInputType) {
        fromIconSelect = true;
        switch (chatType) {
            case 2:
            case 6:
                //存在字符串长度为0的情况
                cursorPosition = (message.length() == 0) ? message.length() : message.length() - 1;
                List<Long> defaultFriends = AtUtils.getAtUserIds(message);
                // More than 50 existing mentions blocks a new selection; only a toast is shown.
                if (defaultFriends.size() > 50) {
                    ToastUtil.showToast(R.string.group_at_input_over_limit);
                    return;
                }
                // Locks the watcher so the picker is not opened a second time while this one is
                // open.
                groupAtLock = true;
                // The last argument is the cursor position computed above. It is stored only
                // because isFromIcon is true.
                openContactSelector((Chat) view, chatId, chatType,
                        true, ReceiptHintUtil.hasReceiptHint(message), defaultFriends, cursorPosition);
                break;
            default:
                // The hint is already there, so the text is left alone and only the keyboard is
                // handled.
                if (ReceiptHintUtil.hasReceiptHint(message)) {
                    //打开键盘
                    view.toggleSoftKeyboardWithKpsConflict();
                } else {
                    //将草稿消息添加到文字输入框
                    CharSequence s = EmojiManager.getInstance().applyFaceSpans(message);
                    // applyFaceSpans' result is passed where prependReceiptHint casts to
                    // SpannableStringBuilder; the hint is inserted in front of the face-spanned
                    // text, then the caret is placed at its end.
                    prependReceiptHint(true, s);
                    int cursorIndex = s.length();
                    suppressWatch = true;
                    view.setDraftContent(s, cursorIndex);
                    suppressWatch = false;
                }
                break;
        }
    }

    /**
     * 通过@进入选择联系人界面的监听方法
     */
    public void watchGroupAtOnTextChanged(long chatId, int chatType, CharSequence message,
                                          int start, int lengthBefore, int lengthAfter, int currentInputType) {
        ReceiptLogger.I("DraftPresenter", "RECEIPT::watchGroupAtOnTextChanged s->" + message);
        ReceiptLogger.I("DraftPresenter", "RECEIPT::watchGroupAtOnTextChanged start->" + start);
        ReceiptLogger.I("DraftPresenter", "RECEIPT::watchGroupAtOnTextChanged before->" + lengthBefore);
        ReceiptLogger.I("DraftPresenter", "RECEIPT::watchGroupAtOnTextChanged count->" + lengthAfter);
        ReceiptLogger.I("DraftPresenter", "RECEIPT::watchGroupAtOnTextChanged WatchLock->" + groupAtLock);

        // Reacts only to pure insertions in group types 2 and 6 while unlocked; deletions,
        // replacements and locked states return at once.
        if (lengthBefore != 0
                || (chatType != 2
                && chatType != 6)
                || groupAtLock || lengthAfter <= 0) {
            return;
        }

        // Index of the last inserted character; start 4 with count 1 gives 4.
        cursorPosition = start + lengthAfter - 1;
        ReceiptLogger.I("DraftPresenter", "RECEIPT::watchGroupAtOnTextChanged lastGroupAtPosition->" + this.cursorPosition);

        // Both the half-width and the full-width at sign count as a trigger.
        boolean matchs = (message != null) && ((message.charAt(this.cursorPosition) == '@') || (message.charAt(this.cursorPosition) == '＠'));

        if (!matchs) {
            return;
        }

        if ((this.cursorPosition - 1) >= 0) {
            char c = message.charAt(this.cursorPosition - 1);
            ReceiptLogger.I("DraftPresenter", "RECEIPT::watchGroupAtOnTextChanged c->" + c);
            // An '@' directly after an ASCII letter, digit or underscore is taken as part of a
            // word, so "a@" does not open the picker but " @" does.
            boolean isChar = Character.isDigit(c) || (c <= 'z' && c >= 'a') || (c <= 'Z' && c >= 'A') || ('_' == c);

            if (isChar) {
                return;
            }
        }

        List<Long> defaultFriends = AtUtils.getAtUserIds(message);
        if (defaultFriends.size() > 50) {
            ReceiptLogger.I("DraftPresenter", "RECEIPT::watchGroupAtOnTextChanged size->" + defaultFriends.size());
            ToastUtil.showToast(R.string.group_at_input_over_limit);
            return;
        }
        groupAtLock = true;
        // isFromIcon is false, so the last argument is not stored and cursorPosition keeps the '@'
        // index computed above.
        openContactSelector((Activity) view, chatId, chatType, false, ReceiptHintUtil.hasReceiptHint(message), defaultFriends, currentInputType);
    }

    /**
     * 标记缓存条目是否需要同步到数据库
     */
    public void setEntryNeedsSync(long chatId, int chatType, boolean needsSync) {
        // No-op when the chat has no cached entry.
        CacheEntry cache = drafts.get(cacheKey(chatId, chatType));
        if (cache != null) {
            cache.setNeedsSync(needsSync);
        }
    }

    /**
     * 处理编辑框内容变更事件
     */
    public void onEditableChanged(Editable editable) {
        // Losing the hint ends the shortcut-entry mode that restoreDraftFromCache and
        // restoreFromSelector check.
        if (!ReceiptHintUtil.hasReceiptHint(editable)) {
            //editableText不含回执提示，清除从图标入口进入的标志位
            clearFromIconFlag();
        }
    }

    /**
     * 设置光标位置
     */
    public void setCursorPosition(int position) {
        this.cursorPosition = position;
    }

    /**
     * 设置 lastDraftId
     */
    public void setLastDraftId(long timestamp) {
        this.lastDraftId = timestamp;
    }

    /**
     * 缓存中没有草稿时，在后台线程从数据库加载
     */
    public void loadCacheAsync(final long chatId, final int chatType) {
        CacheEntry cacheEntry = drafts.get(cacheKey(chatId, chatType));
        // Only schedules work when no entry exists; the worker rechecks, since an entry may appear
        // before it runs.
        if (cacheEntry == null) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    initCacheFromDB(chatId, chatType);
                }
            });
        }
    }

    /**
     * 从数据库加载草稿到缓存（在后台线程执行）
     */
    @WorkerThread
    void initCacheFromDB(final long chatId, final int chatType) {
        LogUtil.d(TAG, "initCacheFromDB start: " + chatId);
        CacheEntry cacheEntry = drafts.get(cacheKey(chatId, chatType));
        if (cacheEntry == null) {
            // The database read stays on the worker thread; if no conversation is found, nothing
            // is cached and a pending restore keeps waiting.
            final Conversation conversation = ConversationDBUtil.getInstance().findConversation(chatId, chatType);
            if (conversation != null) {
                SpannableStringBuilder editableText = new SpannableStringBuilder();
                if (conversation.getDraft() != null) {
                    // Face spans are applied first, then mention text is converted to spans on the
                    // result; a null draft leaves an empty builder.
                    SpannableStringBuilder draftWithFaces = (SpannableStringBuilder) EmojiManager.getInstance().applyFaceSpans(conversation.getDraft());
                    editableText = AtUtils.convertAtSpans(HiApplication.context, draftWithFaces, chatType, chatId);
                }
                final SpannableStringBuilder loadedText = editableText;
                HiApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // storeDraft may have cached newer text while the load ran; that entry
                        // wins and the loaded text is dropped.
                        if (drafts.get(cacheKey(chatId, chatType)) != null) {
                            return;
                        }
                        if (conversation.isDraftReceipt()) {
                            // The hint is put back as text; this also shifts the shared
                            // cursorPosition by the hint length.
                            prependReceiptHint(true, loadedText);
                        }
                        drafts.put(cacheKey(chatId, chatType), new CacheEntry(loadedText, conversation.getDraftTime(), false));
                        if (pendingRestore) {
                            restoreDraftFromCache(chatId, chatType);
                        }
                    }
                });
            }
        }
    }

    /**
     * 清除所有草稿缓存
     */
    public void clearCache() {
        // Drops every cached draft without saving it; call saveAllDraftsToDb first to keep them.
        drafts.clear();
    }

    /**
     * 将所有内存中的草稿保存到数据库
     */
    public void saveAllDraftsToDb() {
        LogUtil.d(TAG, "store all drafts to DB.");
        for (Map.Entry<String, CacheEntry> entry : drafts.entrySet()) {
            String content = AtUtils.toPlainText(entry.getValue().getContent());
            boolean isReceipt = ReceiptHintUtil.hasReceiptHint(entry.getValue().getContent());
            // Reverses cacheKey: "123@6" splits into chat id 123 and type 6.
            String[] contact = entry.getKey().split("@");
            // Mention spans are flattened to plain text; an empty draft is saved with time 0
            // instead of its timestamp.
            ConversationSyncLogic.getInstance().saveDraft(Long.parseLong(contact[0]), Integer.parseInt(contact[1]), content,
                    isReceipt, TextUtils.isEmpty(content) ? 0 : entry.getValue().getTimestamp(), false);
        }
    }

    public void clearFromIconFlag() {
        fromIconSelect = false;
    }

    public void resetCursorPosition() {
        cursorPosition = 0;
    }

    public boolean isSuppressWatch() {
        return suppressWatch;
    }

    private String cacheKey(long chatId, int chatType) {
        // Composite key, for example chat 123 of type 6 gives "123@6".
        return String.valueOf(chatId) + "@" + String.valueOf(chatType);
    }

    public long getLastDraftId() {
        return lastDraftId;
    }

    public int getCursorPosition() {
        return cursorPosition;
    }

    public boolean isRestoreComplete() {
        return restoreComplete;
    }

    /**
     * View 层回调接口，将 UI 操作委托给 Chat Activity。
     */
    public interface DraftView {
        /**
         * Replaces the input text and places the caret at the given index within content.
         */
        void setDraftContent(CharSequence content, int cursorPosition);

        void toggleSoftKeyboard();

        void toggleSoftKeyboardWithKpsConflict();

        boolean inputViaAudio();
    }

    /**
     * 草稿缓存条目，包含内容、时间戳以及是否需要同步到数据库的标志
     */
    static class CacheEntry {

        /**
         * Shared with the restore and mention code, which edit it in place as a
         * SpannableStringBuilder.
         */
        private Editable content;
        /**
         * Either the shifted millisecond value from storeDraft or the conversation's stored draft
         * time.
         */
        private long timestamp;
        /**
         * Gate for storeDraft: an existing entry is overwritten only while this is true.
         */
        private boolean needsSync;

        CacheEntry(Editable content, long timestamp, boolean needsSync) {
            this.content = content;
            this.timestamp = timestamp;
            this.needsSync = needsSync;
        }

        void setNeedsSync(boolean needsSync) {
            this.needsSync = needsSync;
        }

        void setTimestamp(long ts) {
            this.timestamp = ts;
        }

        void setContent(Editable content) {
            this.content = content;
        }

        Editable getContent() {
            return content;
        }

        long getTimestamp() {
            return timestamp;
        }

        boolean isNeedsSync() {
            return needsSync;
        }
    }
}
