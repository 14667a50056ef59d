/*
 * Base for one row of the chat list. It holds the message at a list position, read from the list
 * view's adapter, and leaves inflating, binding and listener setup to subclasses. Shared helpers
 * render message text, append a clickable span, and route image loading through the adapter. For a
 * batch-selectable message, wrapView puts the row inside a wrapper with a check-box column.
 * updateBatchState and bindWrapperClick then use the adapter's two selection modes and the shared
 * MessageLogic selection to show and toggle that box; both return early until wrapView has built
 * the wrapper and box.
 */
package com.baidu.hi.common.chat.listitem;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.hi.activities.Chat;
import com.baidu.hi.common.chat.click.ChatTextRenderer;
import com.baidu.hi.common.chat.click.TextUrlSpan;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.MessageLogic;
import com.baidu.hi.message.richmedia.ActionItem;
import com.baidu.hi.push.R;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.voice.utils.VoiceBodyParser;
import com.baidu.hi.widget.ChatListView;

import java.util.List;

/**
 * 聊天界面基础组件
 */
public abstract class ChatItem {

    /**
     * Base text sizes in dip: index 0 for content types 39 and 40, index 1 for 41. bindText adds
     * the adapter's font scale, so a scale of 2 gives 18 and 14.
     */
    private static final float[] textSizes = new float[] {16.0f, 12.0f};

    /**
     * 布局文件
     */
    int layoutResId;

    /**
     * 布局类型
     */
    int type;

    /**
     * 头像
     */
    ImageView iconView;

    /**
     * 消息内容
     */
    ChatMessage2 chatInformation;
    /**
     * handleSelectClick casts this to Chat, so an item that reaches that path must be built with
     * the Chat activity as its context.
     */
    final Context context;
    /**
     * Index into the adapter's message list; setPosition keeps chatInformation equal to the
     * message at this index.
     */
    private int position;
    final ChatListView listView;
    /**
     * Cleared on each touch-down that reaches linkMovementMethod.
     */
    private boolean pressed;
    private CheckBox batchCheckBox;
    private LinearLayout batchContainer;
    private LinearLayout contentContainer;
    /**
     * Created only by wrapView; it stays null for rows whose message is not batch-selectable.
     */
    private WapperView wrapperView;

    /**
     * Reads the message straight from the adapter, so position must be a valid index into that
     * list when the item is built.
     */
    ChatItem(final Context context, int position, final ChatListView listView) {
        this.context = context;
        this.position = position;
        this.listView = listView;
        this.chatInformation = listView.getListAdapter().getMessages().get(position);
    }

    /**
     * Non-focusable, unchecked box with 12 dip top and left margins; it must exist before
     * createBatchContainer adds it.
     */
    private void createCheckBox() {
        batchCheckBox = new CheckBox(context);
        batchCheckBox.setButtonDrawable(R.drawable.msg_batch_check_button_selector);
        batchCheckBox.setFocusable(false);
        batchCheckBox.setChecked(false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(ToastUtil.dip2px(context, 12.0f), ToastUtil.dip2px(context, 12.0f), 0, 0);
        batchCheckBox.setLayoutParams(params);
    }

    /**
     * Fixed 36 dip column holding the box, hidden until updateBatchState finds a selection mode
     * active.
     */
    private void createBatchContainer() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ToastUtil.dip2px(context, 36.0f), LinearLayout.LayoutParams.MATCH_PARENT);
        batchContainer = new LinearLayout(context);
        batchContainer.addView(batchCheckBox);
        batchContainer.setVisibility(View.GONE);
        batchContainer.setLayoutParams(params);
    }

    /**
     * Neither focusable nor clickable, so this container does not consume clicks meant for the
     * wrapper.
     */
    private void createContentContainer() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        contentContainer = new LinearLayout(context);
        contentContainer.setFocusable(false);
        contentContainer.setClickable(false);
        contentContainer.setLayoutParams(params);
    }

    /**
     * 填充视图布局
     */
    public abstract View inflateView(View convertView);

    /**
     * 绑定数据到界面视图
     */
    public abstract void bindData();

    /**
     * 初始化界面监听事件
     */
    public abstract void initListener();

    protected abstract View getHeaderView();

    protected abstract View getBackgroundView();

    protected abstract View getFooterView();

    protected abstract View getActionView();

    public boolean isPressed() {
        return pressed;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    /**
     * Compares against the layout type field, not the message's content type.
     */
    public boolean isViewType(int type) {
        if (this.type == type) {
            return true;
        }
        return false;
    }

    public List<ChatMessage2> getChatList() {
        return listView.getListAdapter().getMessages();
    }

    /**
     * The message is read before position changes, so an out-of-range index throws from List.get
     * and leaves both fields as they were.
     */
    public void setPosition(int position) {
        this.chatInformation = getChatList().get(position);
        this.position = position;
    }

    public ChatMessage2 getChatInformation() {
        return this.chatInformation;
    }

    public int getPosition() {
        return this.position;
    }

    /**
     * Returns the adapter's item callback, which dismissInput and the wrapper click use to hide
     * the soft keyboard.
     */
    public ChatItemCallbacks getInputMethodHelper() {
        return listView.getListAdapter().getItemCallback();
    }

    public ChatListView getListView() {
        return this.listView;
    }

    public ChatListView getChatListView() {
        return this.listView;
    }

    /**
     * Marks the shown message read.
     */
    public void markAsRead() {
        // Sets read status 1 on the held message object only; it does nothing when no message is
        // held.
        if (chatInformation != null) {
            chatInformation.setReadStatus(1);
        }
    }

    /**
     * Rebinds the item so its translation state (translated, original, in progress) shows.
     */
    public void refreshTranslate() {
        bindData();
    }

    /**
     * Whether the shown message is one that was cut into more than one piece.
     */
    public boolean isSplitMessage() {
        // Cut counts of 1 or less count as unsplit.
        return chatInformation != null && chatInformation.getCutCount() > 1;
    }

    /**
     * Appends a fixed string to the view's current text and covers only the appended characters
     * with a TextUrlSpan. For example, text of length 10 gets a span from 10 to 10 plus the
     * appended length. The custom movement method is then set so taps reach the span.
     */
    void appendLink(final TextView textView, ActionItem mActionItem, ChatMessage2 msg) {
        CharSequence sequence = textView.getText();
        int currentEnd = sequence.length(); // 得到原有字串的字串长度

        String appendString = "http://www.link.example";
        int appendStringLen = appendString.length();
        SpannableStringBuilder style = new SpannableStringBuilder(sequence + appendString);
        TextUrlSpan span = new TextUrlSpan(context, appendString, 1, msg, this);
        span.setListItem(this);
        style.setSpan(span, currentEnd, currentEnd + appendStringLen, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(style);
        textView.setMovementMethod(linkMovementMethod);
    }

    void loadImage(ChatMessage2 msg, ImageView imageView, boolean isHeader) {
        listView.getListAdapter().loadImage(msg, imageView, isHeader);
    }

    /**
     * A call notice (content types 39, 40 and 41) shows its parsed body in its own colour and size;
     * any other message shows its text as ChatTextRenderer gives it.
     */
    void bindText(ChatMessage2 msg, TextView tv) {
        // Types 39 to 41 are parsed by VoiceBodyParser. The switch below sets colour and size only
        // for those types, so any other type keeps whatever colour and size the view already has.
        int type = msg.getContentType();
        CharSequence text = type == 39 || type == 40 || type == 41
                ? VoiceBodyParser.parseBody(msg, msg.getMsgBody()) : ChatTextRenderer.textOf(msg);
        tv.setText(text);
        // 设置字体颜色
        switch (msg.getContentType()) {
            case 39:
            case 40:
                tv.setTextColor(context.getResources().getColor(R.color.c_2));
                // Size is the base size plus the adapter's font scale, for example 16 + 0 = 16 dip
                // when no adapter is attached.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizes[0] + getFontScale());
                break;
            case 41:
                tv.setTextColor(context.getResources().getColor(R.color.c_10));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizes[1] + getFontScale());
                break;
        }
    }

    void loadImageFromPath(ChatMessage2 msg, String path, ImageView imageView) {
        listView.getListAdapter().showImage(msg, path, imageView);
    }

    /**
     * Clears the item's pressed flag on each touch-down and removes the text selection on
     * touch-up, then lets the base class dispatch the span click.
     */
    private final LinkMovementMethod linkMovementMethod = new LinkMovementMethod() {
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                setPressed(false);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                Selection.removeSelection(buffer);// 清除选中状态
            }

            return super.onTouchEvent(widget, buffer, event);
        }
    };

    /**
     * True only in the adapter's message-chooser mode; false when the list view or adapter is
     * missing.
     */
    boolean isBatchEnabled() {
        if (listView != null
                && listView.getListAdapter() != null
                && listView.getListAdapter().isMessageChooserMode()) {
            return true;
        }
        return false;
    }

    /**
     * True only in the adapter's batch-select mode; false when the list view or adapter is
     * missing.
     */
    boolean isBatchMode() {
        if (listView != null
                && listView.getListAdapter() != null
                && listView.getListAdapter().isBatchSelectMode()) {
            return true;
        }
        return false;
    }

    /**
     * Hides the keyboard through the item callback, then lets the adapter dismiss its own input.
     */
    public void dismissInput() {
        getInputMethodHelper().hideInputMethod();
        listView.getListAdapter().dismissInput();
    }

    /**
     * Falls back to 0, so text sizes stay at their base values when no adapter is attached.
     */
    public float getFontScale() {
        if (listView == null || listView.getListAdapter() == null) {
            return 0f;
        }
        return listView.getListAdapter().getFontScale();
    }

    /**
     * Batch-select mode is checked first and covers every message except msgType 52 with subType
     * 5; such a message falls through to the chooser-mode check. Each mode reads its own selection
     * in MessageLogic: isBatchSelected for batch-select, containsSelectedMsg for the chooser.
     */
    public void updateBatchState() {
        if (batchCheckBox == null || batchContainer == null) {
            return;
        }
        if (isBatchMode() && (chatInformation.msgType != 52 || chatInformation.subType != 5)) {
            if (MessageLogic.getInstance().isBatchSelected(chatInformation)) {
                batchCheckBox.setChecked(true);
            } else {
                batchCheckBox.setChecked(false);
            }
            wrapperView.setBatchDeleteView(true);
            batchContainer.setVisibility(View.VISIBLE);
            batchCheckBox.setVisibility(View.VISIBLE);
        } else if (isBatchEnabled()) {
            if (MessageLogic.getInstance().containsSelectedMsg(chatInformation)) {
                batchCheckBox.setChecked(true);
            } else {
                batchCheckBox.setChecked(false);
            }
            wrapperView.setBatchDeleteView(true);
            batchContainer.setVisibility(View.VISIBLE);
            batchCheckBox.setVisibility(View.VISIBLE);
        } else {
            // With neither mode active, the box is unchecked and hidden, so a reused row shows no
            // old tick.
            wrapperView.setBatchDeleteView(false);
            batchCheckBox.setChecked(false);
            batchContainer.setVisibility(View.GONE);
            batchCheckBox.setVisibility(View.GONE);
        }
    }

    /**
     * Batch-select mode wins when both modes are on, in the same order as updateBatchState.
     * Outside both modes, a click only hides the keyboard, and only when a callback exists.
     */
    public void bindWrapperClick() {
        if (wrapperView == null || chatInformation == null) {
            return;
        }
        wrapperView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBatchMode() || isBatchEnabled()) {
                    if (isBatchMode()) {
                       handleSelectClick();
                    } else if (isBatchEnabled()) {
                        toggleSelection();
                    }
                } else {
                    if (getInputMethodHelper() != null) {
                        getInputMethodHelper().hideInputMethod();
                    }
                }
            }
        });
    }

    /**
     * Updates the box only when removeSelectedMsg or addSelectedMsg returns true, so a refused call leaves
     * it unchanged.
     */
    void toggleSelection() {
        if (batchCheckBox.isChecked()) {
            if (MessageLogic.getInstance().removeSelectedMsg(chatInformation)) {
                batchCheckBox.setChecked(false);
            }
        } else {
            if (MessageLogic.getInstance().addSelectedMsg(context, chatInformation)) {
                batchCheckBox.setChecked(true);
            }
        }
    }

    /**
     * Unchecking always removes the message from the batch selection. addBatchSelectMsg can refuse
     * a check; then a confirm dialog about the maximum count is shown and the box stays unchecked.
     */
    void handleSelectClick() {
        if (batchCheckBox.isChecked()) {
            batchCheckBox.setChecked(false);
            MessageLogic.getInstance().removeBatchSelectMsg(chatInformation);
        } else {
            if (MessageLogic.getInstance().addBatchSelectMsg(chatInformation)) {
                batchCheckBox.setChecked(true);
            } else {
                Resources resources = context.getResources();
                Dialog mDialog = DialogManager.getInstance().showConfirmTextDialog(
                        context,
                        resources.getString(com.baidu.hi.email.R.string.title_dialog_title),
                        resources.getString(com.baidu.hi.email.R.string.msg_delete_out_of_max_num));
                if (mDialog != null) {
                    mDialog.setCanceledOnTouchOutside(false);
                    mDialog.show();
                }
            }
        }

        // Runs after every click, including a refused add, so the Chat activity's batch button
        // follows whether any selection remains.
        if (MessageLogic.getInstance().isSelectedEmpty()) {
            ((Chat) context).setBatchSelectBtnDisable();
        } else {
            ((Chat) context).setBatchSelectBtnNormal();
        }
    }

    /**
     * Returns the view unchanged when no message is held or the message is not batch-selectable.
     * Otherwise it builds a wrapper holding the check-box column and a content container that
     * holds currentView. Each call creates a new wrapper, box and containers and replaces the
     * fields.
     */
    public View wrapView(View currentView) {
        if (chatInformation == null || !chatInformation.isBatchSelectable()) {
            return currentView;
        }

        AbsListView.LayoutParams params = new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        wrapperView = new WapperView(context);
        wrapperView.setLayoutParams(params);

        // Once wrapped, the row's own long-click is turned off.
        currentView.setLongClickable(false);

        createCheckBox();
        createBatchContainer();
        createContentContainer();
        contentContainer.addView(currentView);
        wrapperView.addView(batchContainer);
        wrapperView.addView(contentContainer);
        // Copies the row's tag to the wrapper, so a caller reading the tag from the returned view
        // still finds it.
        wrapperView.setTag(currentView.getTag());
        // Descendants cannot take focus, which leaves focus with the wrapper that bindWrapperClick
        // listens on.
        wrapperView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wrapperView.requestDisallowInterceptTouchEvent(false);
        return wrapperView;
    }
}
