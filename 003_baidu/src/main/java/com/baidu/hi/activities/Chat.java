package com.baidu.hi.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;
import com.baidu.hi.common.chat.DraftPresenter;
import com.baidu.hi.common.chat.target.ChatPanelCallback;
import com.baidu.hi.common.chat.viewstub.AudioModeStubCallback;
import com.baidu.hi.common.chat.viewstub.VoiceInputStubView;
import com.baidu.hi.common.chat.viewstub.BatchOperationBar;
import com.baidu.hi.common.chat.viewstub.BatchOperationBarImpl;
import com.baidu.hi.common.chat.viewstub.BatchOperationListener;
import com.baidu.hi.common.sender.MessageReceiver;
import com.baidu.hi.common.sender.MsgSenderPresenterImpl;
import com.baidu.hi.common.sender.MsgSenderView2;
import com.baidu.hi.common.sender.ReceiveCallback;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.Expression;
import com.baidu.hi.listener.ExpressClickListener;
import com.baidu.hi.logic.MessageLogic;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.widget.ChatEditText;

import java.util.List;

/**
 * The screen of one conversation. The message list is ChatFragment's (given this screen's intent
 * extras: chatUserImid, chat_intent_type, chat_unread_nums, ...); this screen holds what lies
 * around it: the input box with its draft, expressions and send button, the bar of the batch
 * operations on selected messages, and the receiver that feeds incoming messages to the list.
 */
public class Chat extends BaseActivity implements DraftPresenter.DraftView, ExpressClickListener,
        BatchOperationListener, ReceiveCallback, MsgSenderView2, ChatPanelCallback {

    private static final String TAG = "Chat";

    /**
     * The layout inflated ahead of time (inflateView), taken by the next Chat that opens.
     */
    private static View preparedLayout;

    ChatFragment chatFragment;

    /**
     * Hands the messages received for this chat to the list; ChatFragment pauses it while the
     * list must not change.
     */
    MessageReceiver msgReceivePresenter;

    private MsgSenderPresenterImpl senderPresenter;
    private DraftPresenter draftPresenter;
    private final BatchOperationBar batchOperationBar = new BatchOperationBarImpl(this);
    private final AudioModeStubCallback audioModeStub = new VoiceInputStubView();

    private long chatId;
    private int chatType;

    private ChatEditText editText;
    private Button sendButton;
    private View inputBar;
    private View messageChooserBar;

    /**
     * Inflates the chat layout ahead of time (when the main screen is idle), so the first chat
     * opens faster.
     */
    public static void inflateView(Context context) {
        if (preparedLayout == null) {
            preparedLayout = LayoutInflater.from(context).inflate(R.layout.chat, null);
        }
    }

    /**
     * Drops the layout inflated ahead of time.
     */
    public static void cleanChatLayout() {
        preparedLayout = null;
    }

    @Override
    protected int getLayoutId() {
        if (preparedLayout != null) {
            View layout = preparedLayout;
            preparedLayout = null;
            setContentView(layout);
            return 0;
        }
        return R.layout.chat;
    }

    @Override
    protected void initView(Context context) {
        editText = (ChatEditText) findViewById(R.id.chat_edit_content);
        sendButton = (Button) findViewById(R.id.chat_edit_button_send);
        inputBar = findViewById(R.id.chat_input_bar);
        messageChooserBar = findViewById(R.id.chat_message_chooser_bar);
    }

    @Override
    protected void initParam(Context context) {
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        chatId = extras.getLong("chatUserImid");
        chatType = extras.getInt("chat_intent_type");

        chatFragment = new ChatFragment();
        chatFragment.setBundle(extras);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.chat_fragment_container, chatFragment)
                .commit();

        msgReceivePresenter = new MessageReceiver(this);
        msgReceivePresenter.setChatContext(chatId, chatType);
        msgReceivePresenter.init();

        senderPresenter = new MsgSenderPresenterImpl(this);
        senderPresenter.setChat(chatId, chatType);
        senderPresenter.attach();

        draftPresenter = new DraftPresenter(this);
        draftPresenter.restoreDraftFromCache(chatId, chatType);

        if (extras.getBoolean("IS_MESSAGE_CHOOSER")) {
            changeMessageChooserMode(true);
        }
    }

    @Override
    protected void initListener(Context context) {
        if (sendButton != null) {
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendText();
                }
            });
        }
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (editText != null) {
            draftPresenter.storeDraft(chatId, chatType, editText.getText());
        }
    }

    @Override
    protected void onDestroy() {
        if (msgReceivePresenter != null) {
            msgReceivePresenter.unregister();
        }
        if (senderPresenter != null) {
            senderPresenter.detach();
        }
        MessageLogic.getInstance().disableBatchSelect();
        super.onDestroy();
    }

    void sendText() {
        if (editText == null) {
            return;
        }
        String content = editText.getText().toString();
        if (TextUtils.isEmpty(content.trim())) {
            return;
        }
        senderPresenter.sendNormalMessage(content, false, false);
    }

    // ------------------------------------------------------------ batch selection of messages

    /**
     * Shows the batch operation bar in place of the input box.
     */
    public void initBatchSelectBtn() {
        batchOperationBar.init(this);
    }

    public void hideViewForBatchSelect() {
        hideSoftKeyboard();
        if (inputBar != null) {
            inputBar.setVisibility(View.GONE);
        }
    }

    /**
     * Some messages are selected: they may be deleted, kept as notes or forwarded.
     */
    public void setBatchSelectBtnNormal() {
        batchOperationBar.enableDeleteAndNotes();
        batchOperationBar.enableForward();
    }

    /**
     * No message is selected.
     */
    public void setBatchSelectBtnDisable() {
        batchOperationBar.disableDeleteAndNotes();
        batchOperationBar.disableForward();
    }

    /**
     * Leaves batch selection: the bar goes, the input box comes back.
     */
    void exitBatchSelect() {
        batchOperationBar.hide();
        MessageLogic.getInstance().disableBatchSelect();
        if (inputBar != null) {
            inputBar.setVisibility(View.VISIBLE);
        }
        if (chatFragment != null && chatFragment.chatListView != null) {
            chatFragment.chatListView.getListAdapter().exitBatchSelect();
        }
    }

    /**
     * In message chooser mode the user picks messages to hand back to the screen that asked; the
     * input box gives way to the chooser's bar.
     */
    public void changeMessageChooserMode(boolean chooser) {
        if (inputBar != null) {
            inputBar.setVisibility(chooser ? View.GONE : View.VISIBLE);
        }
        if (messageChooserBar != null) {
            messageChooserBar.setVisibility(chooser ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Deletes one message (from its long-press menu).
     */
    public void deleteMsgForSure(ChatMessage2 message) {
        if (MessageLogic.getInstance().startBatchSelect(message)) {
            deleteMsgForSure();
        }
    }

    @Override
    public void deleteMsgForSure() {
        List<ChatMessage2> selected = MessageLogic.getInstance().getSelectedMsgs();
        if (MessageLogic.getInstance().sendBatchDeleteMsg() && chatFragment != null
                && chatFragment.chatListView != null) {
            chatFragment.chatListView.getListAdapter().getMessages().removeAll(selected);
            chatFragment.chatListView.getListAdapter().notifyDataSetChanged();
        }
        exitBatchSelect();
    }

    @Override
    public void toSaveNotes() {
        LogUtil.d(TAG, "save selected messages as notes");
        exitBatchSelect();
    }

    @Override
    public void forwardMsgForSure() {
        LogUtil.d(TAG, "forward selected messages");
        exitBatchSelect();
    }

    // ------------------------------------------------------------ received messages

    @Override
    public void showAndReceiveChatInformationList(List<ChatMessage2> list) {
        if (chatFragment != null) {
            chatFragment.onMessagesReceived(list);
        }
    }

    @Override
    public void showAndReceiveOtherChatInformationList(boolean isGroupHasNoticeInforAuth,
                                                       List<ChatMessage2> list, int msgType, long chatID) {
        // Messages of other chats are counted and notified by the conversation list, not here.
        LogUtil.d(TAG, "messages of another chat: " + chatID + " type " + msgType + " count " + list.size());
    }

    @Override
    public void showAndSendChatInformationList(List<ChatMessage2> list) {
        if (chatFragment != null) {
            chatFragment.appendMessages(list);
        }
    }

    @Override
    public void showAndReceiveNeedDeleteMsg(List<ChatMessage2> list) {
        if (chatFragment != null && chatFragment.chatListView != null) {
            chatFragment.chatListView.getListAdapter().getMessages().removeAll(list);
            chatFragment.chatListView.getListAdapter().notifyDataSetChanged();
        }
    }

    // ------------------------------------------------------------ sending

    @Override
    public void dismissReplyMsgView() {
        View replyView = findViewById(R.id.chat_reply_msg_view);
        if (replyView != null) {
            replyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void insertItemIntoEnd(ChatMessage2 chatMessage) {
        if (chatFragment != null) {
            chatFragment.insertItemIntoEnd(chatMessage);
        }
    }

    @Override
    public void updateMessageStatus(ChatMessage2 chatMessage) {
        if (chatFragment != null) {
            chatFragment.updateMessageStatus(chatMessage);
        }
    }

    @Override
    public void uploadImageThumbnail(String path, String hashCode) {
        if (chatFragment != null) {
            chatFragment.uploadImageThumbnail(path, hashCode);
        }
    }

    @Override
    public void uploadImageProgress(int progress, String pathHashCode) {
        if (chatFragment != null) {
            chatFragment.uploadImageProgress(progress, pathHashCode);
        }
    }

    @Override
    public void clearEditText() {
        if (editText != null) {
            editText.setText("");
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    // ------------------------------------------------------------ input box

    @Override
    public void setDraftContent(CharSequence content, int cursorPosition) {
        if (editText == null) {
            return;
        }
        editText.setText(content);
        editText.setSelection(Math.max(0, Math.min(cursorPosition, editText.length())));
    }

    @Override
    public void toggleSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    @Override
    public void toggleSoftKeyboardWithKpsConflict() {
        if (editText != null) {
            editText.requestFocus();
        }
        toggleSoftKeyboard();
    }

    @Override
    public boolean inputViaAudio() {
        return false;
    }

    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && editText != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * An expression is written into the input box, at the cursor, as its code.
     */
    @Override
    public void onExpressClickListener(Expression expression) {
        if (editText == null || expression == null || expression.code == null) {
            return;
        }
        Editable text = editText.getText();
        int start = Math.max(editText.getSelectionStart(), 0);
        text.insert(start, expression.code);
    }

    @Override
    public void onExpressLongClickListener(View v, View b, Expression expression) {
    }

    @Override
    public void onExpressUpListener() {
    }

    // ------------------------------------------------------------ ChatPanelCallback: ChatFragment
    // takes its screen as the panel around the list (input box, reply view, failed-message resend).

    @Override
    public void onChatClick() {
        hideSoftKeyboard();
    }

    @Override
    public void hideInput() {
        hideSoftKeyboard();
    }

    @Override
    public void showInputPanel() {
        if (inputBar != null) {
            inputBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideInputPanel() {
        hideSoftKeyboard();
    }

    @Override
    public void showReplyMessage(ChatMessage2 chatMessage) {
        View replyView = findViewById(R.id.chat_reply_msg_view);
        if (replyView != null) {
            replyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setChatEditText(String text) {
        if (editText != null) {
            editText.setText(text);
            editText.setSelection(editText.length());
        }
    }

    @Override
    public void sendFailMessage(ChatMessage2 messageInfo) {
        senderPresenter.sendFailMessage(messageInfo);
    }

    @Override
    public void initChatOperation() {
    }

    @Override
    public void findDraftFromDB() {
    }

    @Override
    public void displayDraftContent() {
    }

    @Override
    public AudioModeStubCallback getAudioModeStubCallback() {
        return audioModeStub;
    }

    @Override
    public void registerSensor() {
    }

    @Override
    public void unRegisterSensor() {
    }

    @Override
    public void onHeaderLongPressed(long chatId) {
    }

    @Override
    public void dismissVoiceInput() {
    }

    @Override
    public void configNaviBar(boolean isSearchMsg) {
    }

    @Override
    public boolean isCurrentChat(long imId, int chatType) {
        return imId == chatId && chatType == this.chatType;
    }

    @Override
    public void scrollStart() {
    }

    @Override
    public void scrolling(float deltaY, boolean down) {
    }

    @Override
    public void scrollComplete() {
    }
}
