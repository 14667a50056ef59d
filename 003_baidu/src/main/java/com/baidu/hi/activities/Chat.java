/*
 * Wires the screen of one conversation. initParam reads the chat's id and type from the intent,
 * puts ChatFragment in its container, and starts the presenters that receive, send and record
 * messages and keep the draft. Those presenters call back through the interfaces this class
 * implements, and most of those calls are passed on to chatFragment or audioDelegate. The input
 * box is shared by many paths: the draft is restored into it on start and stored from it on every
 * pause, voice results and expressions are inserted at its cursor, and sendText reads it. Batch
 * selection and chooser mode hide the input bar and bring it back. onDestroy releases the
 * receiver, sender and recorder and ends batch selection.
 */
package com.baidu.hi.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RadioGroup;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;
import com.baidu.hi.adapter.ExpressionPagerAdapter;
import com.baidu.hi.audio.AudioMessagePresenter;
import com.baidu.hi.audio.AudioMsgPresenter;
import com.baidu.hi.common.Constant;
import com.baidu.hi.common.ExpressionPanel;
import com.baidu.hi.common.chat.DraftPresenter;
import com.baidu.hi.common.chat.target.ChatPanelCallback;
import com.baidu.hi.common.chat.viewstub.AudioModeStubCallback;
import com.baidu.hi.common.chat.viewstub.IVoiceInputStubCallBack;
import com.baidu.hi.common.chat.viewstub.AudioModeTipView;
import com.baidu.hi.common.chat.viewstub.VoiceInputStubView2;
import com.baidu.hi.common.chat.viewstub.BatchOperationBar;
import com.baidu.hi.common.chat.viewstub.BatchOperationBarImpl;
import com.baidu.hi.common.chat.viewstub.BatchOperationListener;
import com.baidu.hi.common.sender.MessageReceiver;
import com.baidu.hi.common.sender.MsgSenderPresenterImpl;
import com.baidu.hi.common.sender.MsgSenderView2;
import com.baidu.hi.common.sender.ReceiveCallback;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.Expression;
import com.baidu.hi.entity.LocationEntity;
import com.baidu.hi.entity.OperationItem;
import com.baidu.hi.file.view.FileSendChooser;
import com.baidu.hi.kpswitch.util.PanelUtil;
import com.baidu.hi.listener.ExpressClickListener;
import com.baidu.hi.listener.InputCallback;
import com.baidu.hi.location.activity.LocationMapActivity;
import com.baidu.hi.logic.EmojiManager;
import com.baidu.hi.logic.ExpressionLogic;
import com.baidu.hi.logic.MessageLogic;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.logic.OperationListBuilder;
import com.baidu.hi.logic.ShareLogic;
import com.baidu.hi.luckymoney.LuckyMoneySend;
import com.baidu.hi.notes.logic.NotesLogic;
import com.baidu.hi.presenter.AudioViewDelegate;
import com.baidu.hi.task.views.v2.TaskDetailActivity;
import com.baidu.hi.utils.DateUtil;
import com.baidu.hi.utils.ImageUtil;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.ReceiptHintUtil;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.voice.presenter.VoiceManager;
import com.baidu.hi.voice.utils.VoiceCallUtils;
import com.baidu.hi.voiceinput.VoiceBoardListener;
import com.baidu.hi.widget.ChatEditText;
import com.baidu.hi.widget.ExpressRadioButton;
import com.baidu.hi.widget.ExpressionViewPage;
import com.baidu.hi.widget.NaviBar;
import com.baidu.hi.widget.OperationGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen of one conversation. The message list is ChatFragment's (given this screen's intent
 * extras: chatUserImid, chat_intent_type, chat_unread_nums, ...); this screen holds what lies
 * around it: the input box with its draft, expressions and send button, the panel of expressions
 * and operations (a place, lucky money, pictures, files, a call, ...), the voice input board,
 * the voice recording bar and panel, the bar of the batch operations on selected messages, and
 * the receiver that feeds incoming messages to the list.
 */
public class Chat extends BaseActivity implements DraftPresenter.DraftView, ExpressClickListener,
        BatchOperationListener, ReceiveCallback, MsgSenderView2, ChatPanelCallback, InputCallback,
        PanelUtil.PanelStateListener, AudioMsgPresenter.AudioMsgView, VoiceBoardListener {

    /**
     * Also passed as the caller tag to the photo picker and to the preview screen, not only to the
     * log.
     */
    private static final String TAG = "Chat";

    /**
     * The request of the place picker (LocationMapActivity) opened from the operations panel.
     */
    private static final int REQUEST_LOCATION = 17;

    /**
     * The camera opened from the operations panel (its photo is written to cameraFile in
     * Constant.IMAGE_SAVE_DIR), and the screen that shows the photo before it is sent.
     */
    private static final int REQUEST_CAMERA = 18;
    private static final int REQUEST_CAMERA_PREVIEW = 19;

    /**
     * The members picker (ContactsSelectGroupAt) that DraftPresenter opens for a group's receipt
     * message.
     */
    private static final int REQUEST_AT_MEMBERS = 10;

    /**
     * The layout inflated ahead of time (inflateView), taken by the next Chat that opens.
     */
    private static View preparedLayout;

    /**
     * Created in initParam; most list callbacks below check it for null before forwarding to it.
     */
    ChatFragment chatFragment;

    /**
     * Hands the messages received for this chat to the list; ChatFragment pauses it while the
     * list must not change.
     */
    MessageReceiver msgReceivePresenter;

    /**
     * Created and attached in initParam with this chat's id and type, and detached in onDestroy.
     * Typed text, voice-panel text, places, stickers and failed resends all go out through it.
     */
    private MsgSenderPresenterImpl senderPresenter;
    /**
     * Restores the draft when the screen starts and after the members picker returns, and stores
     * it on every pause.
     */
    private DraftPresenter draftPresenter;
    /**
     * Made by the field initializer, so it exists before any view does; initBatchSelectBtn shows
     * it.
     */
    private final BatchOperationBar batchOperationBar = new BatchOperationBarImpl(this);
    private final AudioModeStubCallback audioModeStub = new AudioModeTipView();
    /**
     * Shown by startVoiceInput and dismissed by dismissVoiceInput.
     */
    private final IVoiceInputStubCallBack voiceInputStub = new VoiceInputStubView2();
    /**
     * The recorder and the panel that shows its progress. Most AudioMsgView callbacks below
     * forward to audioDelegate, and onDestroy releases audioPresenter.
     */
    private AudioMessagePresenter audioPresenter;
    private AudioViewDelegate audioDelegate;

    /**
     * chatId and chatType together name the conversation. Both are read once in initParam and
     * passed to every presenter.
     */
    private long chatId;
    private int chatType;
    /**
     * Name of the file the camera writes. It is set just before capture and kept across recreation
     * through the saved instance state, so the photo can still be found when the result arrives.
     */
    private String cameraFile;

    private ChatEditText editText;
    private Button sendButton;
    private View inputBar;
    private View messageChooserBar;
    private NaviBar naviBar;
    private ExpressionPanel expressionPanel;

    /**
     * Inflates the chat layout ahead of time (when the main screen is idle), so the first chat
     * opens faster.
     */
    public static void inflateView(Context context) {
        // Only the first call inflates. Later calls keep the layout that is already waiting until
        // getLayoutId takes it or cleanChatLayout drops it.
        if (preparedLayout == null) {
            // With a null parent the view is inflated detached, ready to be set as content later.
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
        // The prepared layout is used once. The static field is cleared before setContentView, so
        // the next Chat inflates its own layout instead of getting a view already in use. 0 is
        // returned because the content has been set here.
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
        naviBar = (NaviBar) findViewById(R.id.navibar_layout);
        // The back arrow only finishes the screen; onPause still runs on the way out, so the draft
        // is stored.
        naviBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initParam(Context context) {
        // A missing extras bundle is replaced by an empty one, so chatId reads 0 and chatType
        // takes its default of 1.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        chatId = extras.getLong("chatUserImid");
        // A chat opened with the friend's id alone (search rows, friend screens) is a friend's chat.
        chatType = extras.getInt("chat_intent_type", 1);
        // Written back so the bundle handed to ChatFragment always carries a type, even when the
        // intent left it out.
        extras.putInt("chat_intent_type", chatType);

        // The fragment gets this same bundle, so it sees the same chat id and type; markFirstLoad
        // is called before the transaction is committed.
        chatFragment = new ChatFragment();
        chatFragment.setBundle(extras);
        chatFragment.markFirstLoad();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.chat_fragment_container, chatFragment)
                .commit();

        // setChatContext is called before init, so the receiver has the chat's id and type when it
        // starts; onDestroy unregisters it.
        msgReceivePresenter = new MessageReceiver(this);
        msgReceivePresenter.setChatContext(chatId, chatType);
        msgReceivePresenter.init();

        // setChat comes before attach; the detach in onDestroy pairs with this attach.
        senderPresenter = new MsgSenderPresenterImpl(this);
        senderPresenter.setChat(chatId, chatType);
        senderPresenter.attach();
        audioPresenter = new AudioMessagePresenter(this);
        // The delegate shares audioPresenter, the same recorder that the AudioMsgView callbacks
        // report on.
        audioDelegate = new AudioViewDelegate(this, audioPresenter);

        draftPresenter = new DraftPresenter(this);
        // Pairs with storeDraft in onPause, so text left in the box comes back when a chat with
        // the same id and type opens again.
        draftPresenter.restoreDraftFromCache(chatId, chatType);

        // A chooser opens with the input bar hidden and the chooser's bar shown.
        if (extras.getBoolean("IS_MESSAGE_CHOOSER")) {
            changeMessageChooserMode(true);
        }
        // A chat opened from chat search starts with the title bar hidden.
        configNaviBar(extras.getBoolean("from_chat_search"));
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
        findViewById(R.id.chat_voice_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips the recording bar to the opposite of what shows now. The text
                // box hides while the bar shows and comes back when the bar goes.
                boolean show = !audioDelegate.isAudioLayoutShowing();
                audioDelegate.initView();
                audioDelegate.setAudioLayoutVisible(show, audioPresenter.isAudioOnly());
                editText.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });
        // Makes this activity the expressions' click listener; onDestroy calls
        // restoreExpressListener to undo it.
        expressionPanel = new ExpressionPanel(this);
        expressionPanel.bindExpressListener(this);
        ((RadioGroup) findViewById(R.id.rg_view)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The pager takes no swipes: each tab opens its page.
                ((ExpressionViewPage) findViewById(R.id.expression_view_page))
                        .setCurrentItem(group.indexOfChild(group.findViewById(checkedId)), false);
            }
        });
        OperationGridView operations = (OperationGridView) findViewById(R.id.chat_operation_layout);
        // The last argument of each binding is the panel id that onPanelSwitch receives: 1 is the
        // operations grid and 2 is the expressions, whose pages are rebuilt each time the panel
        // opens. Each binding pairs a panel with its own switch view.
        PanelUtil.attach(findViewById(R.id.rootPanel), editText, this,
                new PanelUtil.SwitchBinding(operations, findViewById(R.id.chat_operation_keyboard), 1),
                new PanelUtil.SwitchBinding(findViewById(R.id.chat_expression_layout),
                        findViewById(R.id.chat_expression_keyboard), 2));
        // The builder's order; a group or topic also gets the lucky money the likes share.
        OperationListBuilder builder = new OperationListBuilder(chatType).addReceiptOp();
        if (chatType != 1) {
            builder.addLuckyMoneyLike();
        }
        List<OperationItem> items = builder.addVoiceInput().addLocation().addNote().addTodo().addPhoto()
                .addPic().addFile().addVoiceCall().addLuckyMoney().addVCard().getOperationLists();
        // The items are copied into the grid's list before refreshAdapter so that the grid shows
        // them; this activity then becomes the operations' listener.
        operations.copyRange(0, items.size(), operations.list, items);
        operations.refreshAdapter();
        operations.setBaseOperationListener(this);
    }

    /**
     * The expressions panel opens with the user's own faces and packages read again, a tab for
     * each page (the first, the emoji, is the layout's).
     */
    @Override
    public void onPanelSwitch(boolean onVisible, int panelId) {
        // Only the opening of panel 2, the expressions, does anything. Hiding it, or opening the
        // operations grid (1), is ignored.
        if (onVisible && panelId == 2) {
            // Clear, reset and load run in that order, so the expressions are read afresh from
            // this context each time the panel opens.
            EmojiManager.getInstance().clearExpressions();
            EmojiManager.getInstance().resetExpressions();
            EmojiManager.getInstance().loadExpressions(this);
            RadioGroup tabs = (RadioGroup) findViewById(R.id.rg_view);
            View emoticonTab = findViewById(R.id.img_emoticon_radiobutton);
            // Every tab but the first is removed before new ones are added, so reopening the panel
            // never doubles them; the emoji tab is then checked.
            tabs.removeViews(1, tabs.getChildCount() - 1);
            tabs.check(R.id.img_emoticon_radiobutton);
            List<View> pages = new ArrayList<View>();
            // The page-config count decides only how many pages are made. With 3 configs there are
            // 3 pages and 2 new tabs, because the first page's tab is the emoji tab kept from the
            // layout. With no configs no page is made and only the emoji tab stays.
            for (int i = EmojiManager.getInstance().getPageConfigs().size(); i > 0; i--) {
                pages.add(getLayoutInflater().inflate(R.layout.layout_expression_gridview, null));
                if (pages.size() > 1) {
                    ExpressRadioButton tab = new ExpressRadioButton(this);
                    tab.setButtonDrawable(R.drawable.expression_default_head_icon);
                    // Each new tab copies the emoji tab's layout params, so all tabs are the same
                    // size.
                    tabs.addView(tab, new RadioGroup.LayoutParams(emoticonTab.getLayoutParams()));
                }
            }
            ((ExpressionViewPage) findViewById(R.id.expression_view_page))
                    .setAdapter(new ExpressionPagerAdapter(pages, this));
        }
    }

    /**
     * An operation of the panel: -17 sends a place picked on the map, -10 opens lucky money (to
     * the friend, or shared at random in a group), -15 the lucky money the likes share; -14 makes
     * the text a receipt message, -18 shares a note, -4 creates a to-do with the chat's members,
     * -1 sends a photo taken with the camera, -2 pictures picked in the albums, a file (-12, -7,
     * -8 or -9 by the chat's type) one picked in the file chooser, -6 calls the friend, -5 the
     * group's or topic's members, -16 opens the voice input board, and -11 picks a card to send.
     */
    @Override
    public void onOperationListener(OperationItem item) {
        // Keys are compared as strings; an unknown key falls through every branch and does
        // nothing.
        if ("-17".equals(item.key)) {
            // The picked place comes back in onActivityResult under REQUEST_LOCATION.
            startActivityForResult(new Intent(this, LocationMapActivity.class), REQUEST_LOCATION);
        } else if ("-10".equals(item.key) || "-15".equals(item.key)) {
            // One screen serves both keys: only key_start_for differs, and it is also given the
            // chat's type and id.
            startActivity(new Intent(this, LuckyMoneySend.class)
                    .putExtra("key_start_for", "-15".equals(item.key) ? "for_multi_getter_like"
                            : chatType == 1 ? "for_one_getter" : "for_multi_getter_random")
                    .putExtra("key_chat_type", chatType).putExtra("key_chat_id", chatId));
        } else if ("-14".equals(item.key)) {
            draftPresenter.onDraftInput(chatId, chatType, editText.getText(), 0);
        } else if ("-18".equals(item.key)) {
            NotesLogic.getInstance().openNotesList(this, chatType, chatId);
        } else if ("-4".equals(item.key)) {
            startActivity(TaskDetailActivity.buildIntentGroup(this, chatId, chatType));
        } else if ("-1".equals(item.key)) {
            // The file name is kept before the camera opens, because onActivityResult rebuilds the
            // photo's path from it when the camera returns.
            cameraFile = ImageUtil.getFileName();
            ImageUtil.captureWithPermission(this, cameraFile, REQUEST_CAMERA);
        } else if ("-2".equals(item.key)) {
            ImageUtil.startPhotoPicker(this, 0, 9, 0, TAG);
        } else if ("-12".equals(item.key) || "-7".equals(item.key) || "-8".equals(item.key)
                || "-9".equals(item.key)) {
            startActivity(new Intent(this, FileSendChooser.class).putExtra(FileSendChooser.CHATIMID, chatId)
                    .putExtra(FileSendChooser.CHATTPYE, chatType));
        } else if ("-6".equals(item.key)) {
            VoiceManager.getInstance().createDoubleCall(chatId, 1);
        } else if ("-5".equals(item.key)) {
            VoiceManager.getInstance().queryMultiConfBeforeCall(chatId, 1);
        } else if ("-16".equals(item.key)) {
            startVoiceInput();
        } else if ("-11".equals(item.key)) {
            ShareLogic.getInstance().shareVCard(this, chatId, chatType,
                    MessageManager.getInstance().getDisplayName(chatType, chatId));
        }
    }

    /**
     * The voice input board takes the panel's place, as in a web app's input bar; in a chat what
     * is recognized goes into the input box, and the board's send sends the box.
     */
    private void startVoiceInput() {
        // Without a network the board never opens; a toast says why.
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showToast(R.string.voice_input_network_not_available);
            return;
        }
        // The panel and keyboard are hidden first, so the board is the only thing below the input.
        PanelUtil.hidePanelAndKeyboard(findViewById(R.id.rootPanel));
        // The board's height is the voice_input_height dimension in pixels, and this activity
        // receives its results as the VoiceBoardListener.
        voiceInputStub.init(this, getResources().getDimensionPixelSize(R.dimen.voice_input_height), this);
        voiceInputStub.setShowType(IVoiceInputStubCallBack.SHOW_TYPE.TYPE_KEYBOARD_RESULT_DISMISS);
    }

    @Override
    public void onVoiceStart() {
    }

    @Override
    public void onTempVoice(CharSequence result) {
    }

    @Override
    public void onResultVoice(CharSequence result) {
        // Recognized text is inserted at the cursor. getSelectionStart returns -1 when the box has
        // no selection; that is clamped to 0, so the text then goes at the start.
        editText.getText().insert(Math.max(editText.getSelectionStart(), 0), result);
    }

    @Override
    public boolean onMsgSender(String text) {
        // The board's send acts like the send button, and returning true tells the board it was
        // handled.
        sendText();
        return true;
    }

    @Override
    public boolean hasVoiceResult() {
        // Counts any text in the box, whether typed or recognized.
        return editText.length() > 0;
    }

    @Override
    public void dismissBoardListener(boolean callHide) {
    }

    @Override
    public void onExist() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one without data, sends nothing; missing coordinates read as 0.
        if (requestCode == REQUEST_LOCATION && resultCode == RESULT_OK && data != null) {
            senderPresenter.sendLocation(new LocationEntity(data.getDoubleExtra("latitude", 0),
                    data.getDoubleExtra("longitude", 0), data.getStringExtra("name"),
                    data.getStringExtra("address")));
        } else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            // The photo is shown for confirmation first, opened with its full path inside the
            // image directory.
            ImageUtil.startPreviewForSend(this, Constant.IMAGE_SAVE_DIR + cameraFile, TAG, REQUEST_CAMERA_PREVIEW);
        } else if (requestCode == REQUEST_AT_MEMBERS) {
            // Handled whatever the result: a cancelled picker passes null data, and in either case
            // the cached draft is restored afterwards so the box gets its text back.
            draftPresenter.restoreFromSelector(chatId, chatType, resultCode == RESULT_OK ? data : null);
            draftPresenter.restoreDraftFromCache(chatId, chatType);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera file name is saved because the activity can be recreated while the camera is
        // in front.
        outState.putString("cameraFile", cameraFile);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getString uses the current value as its default, so the name stays when the bundle has
        // none.
        cameraFile = savedInstanceState.getString("cameraFile", cameraFile);
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (editText != null) {
            // The draft is stored on every pause, including when the screen is finishing, so
            // restoreDraftFromCache finds it next time.
            draftPresenter.storeDraft(chatId, chatType, editText.getText());
        }
    }

    @Override
    protected void onDestroy() {
        // Each presenter made in initParam is released only if it was created.
        if (msgReceivePresenter != null) {
            msgReceivePresenter.unregister();
        }
        if (senderPresenter != null) {
            senderPresenter.detach();
        }
        if (audioPresenter != null) {
            audioPresenter.destory();
        }
        // Batch selection is ended here because MessageLogic is a shared instance, and its
        // selection would otherwise outlive this screen.
        MessageLogic.getInstance().disableBatchSelect();
        if (expressionPanel != null) {
            expressionPanel.restoreExpressListener();
        }
        // super.onDestroy runs last, after the presenters are let go.
        super.onDestroy();
    }

    /**
     * Sends the box's text; it is called by the send button and by the voice board's send.
     */
    void sendText() {
        // Nothing can be sent before the box has been found.
        if (editText == null) {
            return;
        }
        // A text behind the receipt hint (the panel's receipt operation) goes out as a receipt message.
        boolean receipt = ReceiptHintUtil.hasReceiptHint(editText.getText());
        String content = editText.getText().toString();
        if (receipt) {
            // The receipt hint is cut off the front, and Math.min keeps the substring in range
            // when the text is shorter than the hint. With a 4-character hint and 10 characters of
            // text, the last 6 are sent.
            content = content.substring(Math.min(ReceiptHintUtil.getReceiptHint(this).length(), content.length()));
        }
        // Text that is empty or only spaces after the hint is dropped, and the box is left as it
        // is.
        if (TextUtils.isEmpty(content.trim())) {
            return;
        }
        // Only the text after the hint is sent, flagged as a receipt when the hint was there.
        senderPresenter.sendNormalMessage(content, receipt, false);
    }

    // ------------------------------------------------------------ batch selection of messages

    /**
     * Shows the batch operation bar in place of the input box.
     */
    public void initBatchSelectBtn() {
        batchOperationBar.init(this);
    }

    /**
     * Hides the keyboard and the input bar while messages are being selected; exitBatchSelect
     * brings the bar back.
     */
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
        // The bar is hidden, the shared selection is ended and the input bar returns; when the
        // list exists, its adapter is told to leave selection too.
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
        // Both views are set each time, so switching back shows the input bar and hides the
        // chooser's bar.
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
        // startBatchSelect is given just this message, and the delete runs only when it returns
        // true.
        if (MessageLogic.getInstance().startBatchSelect(message)) {
            deleteMsgForSure();
        }
    }

    @Override
    public void deleteMsgForSure() {
        // The selection is read before the delete request. Those messages leave the list only if
        // sendBatchDeleteMsg returns true, and batch selection ends either way.
        List<ChatMessage2> selected = MessageLogic.getInstance().getSelectedMsgs();
        if (MessageLogic.getInstance().sendBatchDeleteMsg() && chatFragment != null
                && chatFragment.chatListView != null) {
            // removeAll matches by equals, so the selected messages must be the adapter's own
            // objects or equal to them.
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
        // Messages received for this chat go straight to the fragment; none are kept here.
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
        // Messages sent from this screen go through appendMessages rather than onMessagesReceived.
        if (chatFragment != null) {
            chatFragment.appendMessages(list);
        }
    }

    @Override
    public void showAndReceiveNeedDeleteMsg(List<ChatMessage2> list) {
        if (chatFragment != null && chatFragment.chatListView != null) {
            // Messages deleted elsewhere are removed from the adapter's list by equals, and then
            // the list is redrawn.
            chatFragment.chatListView.getListAdapter().getMessages().removeAll(list);
            chatFragment.chatListView.getListAdapter().notifyDataSetChanged();
        }
    }

    // ------------------------------------------------------------ sending

    @Override
    public void dismissReplyMsgView() {
        // The view is looked up on each call rather than kept in a field; a layout without it is
        // ignored.
        View replyView = findViewById(R.id.chat_reply_msg_view);
        if (replyView != null) {
            replyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void insertItemIntoEnd(ChatMessage2 chatMessage) {
        // This and the sender callbacks below are dropped while the fragment does not exist.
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
        // The cursor is clamped to the text: a saved position of 12 in 8 characters becomes 8, and
        // a negative one becomes 0, because setSelection throws outside the text.
        editText.setSelection(Math.max(0, Math.min(cursorPosition, editText.length())));
    }

    @Override
    public void toggleSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // toggleSoftInput opens the keyboard when it is hidden and closes it when it is shown.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    @Override
    public void toggleSoftKeyboardWithKpsConflict() {
        if (editText != null) {
            // Focus goes to the box first, so the keyboard that opens types into it.
            editText.requestFocus();
        }
        toggleSoftKeyboard();
    }

    @Override
    public boolean inputViaAudio() {
        // True while the recording bar shows in place of the box.
        return audioDelegate != null && audioDelegate.isAudioLayoutShowing();
    }

    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The box's window token is needed; without the box nothing is hidden.
        if (imm != null && editText != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * One of the user's own faces is sent as a sticker; an expression is written into the input
     * box, at the cursor, as its code.
     */
    @Override
    public void onExpressClickListener(Expression expression) {
        // Faces from the user's own groups are sent at once, except those with displayType 3,
        // which fall through to the insertion below. The sticker is found by position: the index
        // in EmojiManager.customExpressions picks the entry of ExpressionLogic.customEmotions, so
        // the two lists must stay in the same order.
        if (expression != null && expression.isCustomGroup && expression.displayType != 3) {
            senderPresenter.sendCustomSticker(
                    ExpressionLogic.customEmotions.get(EmojiManager.customExpressions.indexOf(expression)));
            return;
        }
        // Without a code there is nothing to insert.
        if (editText == null || expression == null || expression.code == null) {
            return;
        }
        Editable text = editText.getText();
        // A getSelectionStart of -1, meaning no cursor, becomes the start of the text.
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
        // Tapping the list only hides the keyboard.
        hideSoftKeyboard();
    }

    @Override
    public void hideInput() {
        hideSoftKeyboard();
    }

    @Override
    public void showInputPanel() {
        // showInputPanel shows the bar, while hideInputPanel only hides the keyboard and leaves
        // the bar up.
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
            // The cursor goes after the new text, so typing continues at the end.
            editText.setSelection(editText.length());
        }
    }

    @Override
    public void sendFailMessage(ChatMessage2 messageInfo) {
        // A failed message is resent through the same sender presenter.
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
        // Always the single instance made with the activity.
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
        voiceInputStub.dismiss(false);
    }

    /**
     * The title bar shows the chat's name; it gives way to the search bar (ChatFragment's, for a
     * chat opened at a found message) until that bar is closed.
     */
    @Override
    public void configNaviBar(boolean isSearchMsg) {
        // The title is set even while the bar stays hidden, so it is already right when the search
        // bar closes.
        naviBar.setTitle(MessageManager.getInstance().getDisplayName(chatType, chatId));
        naviBar.setVisibility(isSearchMsg ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean isCurrentChat(long imId, int chatType) {
        // Both the id and the type must match: a group and a friend with the same id are different
        // chats.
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

    // ------------------------------------------------------------ AudioMsgView: the voice recorder
    // tells the recording panel (AudioViewDelegate) and the chat what happens.

    @Override
    public int getChatType() {
        return chatType;
    }

    @Override
    public void setVolume(final float volume) {
        // Posted through runOnUiThread so the views are touched on the UI thread whichever thread
        // calls; on the UI thread it runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                audioDelegate.updateVolume(volume);
            }
        });
    }

    @Override
    public void initAudioMsgParams() {
        audioDelegate.onAudioStart();
    }

    @Override
    public void changeTime(final long sec) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                audioDelegate.setTitle(DateUtil.formatElapsed(sec));
            }
        });
    }

    @Override
    public boolean isOnTheCall() {
        // The recorder asks whether a call is in progress, as VoiceCallUtils reports it.
        return VoiceCallUtils.isInCall();
    }

    @Override
    public void setDispatchAble(boolean dispatchAble) {
    }

    @Override
    public boolean isStrangeFriend() {
        // False while the fragment does not exist.
        return chatFragment != null && chatFragment.isStrangeFriend(false);
    }

    @Override
    public void setStrangeFriendVisible() {
        if (chatFragment != null) {
            chatFragment.setStrangeFriendVisible(1);
        }
    }

    /**
     * The finger held on the talk button moved to rawY: above the button, letting go cancels.
     */
    @Override
    public void setChatAudioTip(float rawY) {
        int[] talk = new int[2];
        // getLocationOnScreen fills in x and then y, so talk[1] is the button's top edge in screen
        // pixels, the same space as rawY. With the top at 1500 and the finger at 1400 the cancel
        // tip shows; at 1550 it hides.
        findViewById(R.id.tv_audio_talk).getLocationOnScreen(talk);
        if (rawY < talk[1]) {
            audioDelegate.showSlideUpCancelTip();
        } else {
            audioDelegate.hideSlideUpCancelTip();
        }
    }

    @Override
    public void countdownReminder(final int countDown) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                audioDelegate.showCountdown(countDown);
            }
        });
    }

    /**
     * While the recording panel shows, the voice switch can't take the recording bar away.
     */
    @Override
    public void setButtonAble(boolean able) {
        findViewById(R.id.chat_voice_switch).setEnabled(able);
    }

    @Override
    public void setAudioText(final CharSequence text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                audioDelegate.setAudioText(text);
            }
        });
    }

    @Override
    public void changeAudioSendText(int resId) {
        ((Button) findViewById(R.id.tv_audio_talk)).setText(resId);
    }

    @Override
    public void recordCompleteCancel() {
        audioDelegate.cancelRecording();
    }

    @Override
    public void recordShort() {
        // A too-short recording closes the panel through finishSend, the same way
        // closeAudioMsgSendUi does.
        audioDelegate.finishSend();
    }

    /**
     * The recording ended (stopped by the user, or too short): the panel sends it or lets it be
     * edited.
     */
    @Override
    public void closeShield() {
        audioDelegate.onAudioEnd();
    }

    /**
     * A voice message the recorder stored for this chat (it goes out when its upload ends).
     */
    @Override
    public void sendAudioMessage(final ChatMessage2 info) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Added to the end of the list on the UI thread through the same path the sender
                // uses.
                insertItemIntoEnd(info);
            }
        });
    }

    @Override
    public void sendTextMsg(String content) {
        // Text from the voice panel goes out as a plain message, never as a receipt, and skips the
        // receipt-hint handling of sendText.
        senderPresenter.sendNormalMessage(content, false, false);
    }

    @Override
    public void closeAudioMsgSendUi() {
        audioDelegate.finishSend();
    }
}
