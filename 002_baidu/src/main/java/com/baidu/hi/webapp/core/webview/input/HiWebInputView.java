/*
 * Implements a web-app input bar: an edit box with a send button, an expression panel and an
 * optional paged operation menu (album, camera, file, voice input), switched against the soft
 * keyboard through KeyboardHelper and PanelUtil on rootPanel. The host first calls
 * attachExpressionKeyboard or attachOperationKeyboard, which create boardHelper; setEmojiMode,
 * showInput, showEmojiMode and bindExpressListener dereference it without a null check. Typed text
 * is checked against inputLimit on every change, and drafts are kept per inputId in savedContents
 * so showInput can restore them. Text leaves through onMsgSender into callBack, and send-button
 * clicks go to the listener given to setOnSendClickListtener.
 */
package com.baidu.hi.webapp.core.webview.input;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.common.InputBoardHelper;
import com.baidu.hi.common.chat.viewstub.VoiceInputStubView2;
import com.baidu.hi.common.chat.viewstub.IVoiceInputStubCallBack;
import com.baidu.hi.entity.Expression;
import com.baidu.hi.entity.OperationItem;
import com.baidu.hi.file.view.FileSendChooser;
import com.baidu.hi.listener.ExpressClickListener;
import com.baidu.hi.listener.InputCallback;
import com.baidu.hi.kpswitch.util.KeyboardHelper;
import com.baidu.hi.kpswitch.util.PanelUtil;
import com.baidu.hi.kpswitch.widget.KPSwitchPanelLinearLayout;
import com.baidu.hi.logic.OperationListBuilder;
import com.baidu.hi.logic.CallLogLogic;
import com.baidu.hi.logic.EmojiManager;
import com.baidu.hi.qr.R;
import com.baidu.hi.utils.BusinessReport;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.ImageUtil;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.voiceinput.VoiceBoardListener;
import com.baidu.hi.widget.ChatEditText;
import com.baidu.hi.widget.OperationGridView;
import com.baidu.hi.widget.ExpressScrollLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HiWebInputView extends LinearLayout implements InputCallback, VoiceBoardListener {
    RelativeLayout emojiPanel;
    private View divider;
    CheckBox expressionKeyboard;
    ChatEditText chatEditContent;
    Button chatSendButton;
    private RelativeLayout chatExpressionLayout;
    TextView limitHint;
    private KPSwitchPanelLinearLayout rootPanel;
    Context mContext;
    /**
     * Current board mode set by setEmojiMode; isExpressionMode and the emoji-load callback read
     * it, and only the value 2 turns boardHelper's keyboard mode off.
     */
    int mode = 0;
    /**
     * Character limit: text longer than this shows a "-N" hint, disables the send button and makes
     * onMsgSender refuse the content.
     */
    int inputLimit = 2000;
    String inputId;
    ExpressClickListener expressListener;
    InputBoardHelper boardHelper;

    /**
     * Drafts keyed by inputId. The text watcher writes here on every change while fixed is true;
     * bindExpressListener and saveAndClose write here regardless of fixed.
     */
    final HashMap<String, String> savedContents = new HashMap<>();
    private IVoiceInputStubCallBack voiceInputStub = new VoiceInputStubView2();

    private InputContentCallback callBack;
    private List<String> accepts = null;
    private String fileName;
    private int multiple = 1;
    private int maxSize;
    /**
     * When true, each text change is copied into savedContents under the current inputId,
     * including the empty string written when the editor is cleared.
     */
    boolean fixed = false;
    CheckBox operationKeyboard;
    private RelativeLayout chatOperationLayout;
    private ExpressScrollLayout operationScrollLayout;
    private OperationGridView[] operationGridViews;
    /**
     * Menu ids that build the operation pages. While non-empty, the operation toggle and the send
     * button take turns on screen depending on whether the editor is empty.
     */
    ArrayList<String> customBar;
    private String voiceInputParams;
    private int disabled = 0;
    private String value = "";

    public HiWebInputView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public HiWebInputView(Context mContext, @Nullable AttributeSet attrs) {
        super(mContext, attrs);
        this.mContext = mContext;
        initView();
    }

    @SuppressLint("InflateParams")
    private void fillOperationPages(final ExpressScrollLayout screenLayout, final Activity activity) {
        LayoutInflater inflater = activity.getLayoutInflater();
        screenLayout.removeAllViews();
        List<OperationItem> operationLists = getOperationLists();
        int pageNo = OperationListBuilder.getPageNum();
        // The array is reallocated only when the page count changes, but every slot is re-inflated
        // below either way.
        if (operationGridViews == null || operationGridViews.length != pageNo) {
            operationGridViews = new OperationGridView[pageNo];
        }

        for (int i = 0; i < pageNo; i++) {
            operationGridViews[i] = (OperationGridView) inflater.inflate(R.layout.chat_operation_gv_layout, null);
            LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            operationGridViews[i].setGravity(Gravity.CENTER_VERTICAL);
            operationGridViews[i].setBaseOperationListener(this);
            screenLayout.addView(operationGridViews[i], params);
            // removeAllViews ran above, so child i is the grid view added just before; the page
            // index picks its slice of the item list.
            initOperationGridView((OperationGridView) screenLayout.getChildAt(i), i, operationLists);
        }
        // Shows the first page after a rebuild.
        screenLayout.setCurScreen(0);
    }

    private void startVoiceInput() {
        // The report is made before the network check, so it is sent even when the method then
        // returns early.
        BusinessReport.reportVoiceInput(2, 0, 0);
        //网络异常
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showToast(R.string.voice_input_network_not_available);
            return;
        }
        emojiPanel.setVisibility(GONE);
        rootPanel.setVisibility(GONE);
        int mInputHeight = getResources().getDimensionPixelSize(R.dimen.voice_input_height);
        voiceInputStub.setVoiceInputParams(voiceInputParams);
        // The cast requires mContext to be an Activity; any other Context throws
        // ClassCastException here.
        voiceInputStub.init((Activity) mContext, mInputHeight, this);
        // Outside a chat, the recognized text stays on the board to be cleared or sent.
        voiceInputStub.setShowType(IVoiceInputStubCallBack.SHOW_TYPE.TYPE_CLEAR_RESULT_SHOW);
    }

    private void buttonChatAlbumClick() {
        // The generated name is kept in fileName so the host can read it with getFileName.
        fileName = ImageUtil.getFileName();
        ImageUtil.startPhotoPickerWithAccept((Activity) mContext, multiple, 0, HiWebInputView.class.getSimpleName(), accepts);
        LogUtil.d(HiWebInputView.class.getSimpleName(), "className: " + getClass().getName());
    }

    private void buttonChatFileClick() {
        Intent intent = new Intent(mContext, FileSendChooser.class);
        intent.putExtra("isWebApp", false);
        intent.putExtra("multiple", multiple);
        // The cast requires the list passed to setAccepts to be an ArrayList (or null); any other
        // List type throws ClassCastException.
        intent.putStringArrayListExtra("accept", (ArrayList<String>) accepts);
        intent.putExtra("isInputBar", true);
        intent.putExtra("inputbarFileMaxSize", maxSize);
        intent.putExtra("com.baidu.hi.file.view.FileFolder.chatImid", CallLogLogic.getInstance().getCurrentChatId());
        intent.putExtra("com.baidu.hi.file.view.FileFolder.chatType", 2);
        mContext.startActivity(intent);
    }

    private void buttonChatPhotographClick() {
        // Stores the capture file name in fileName before starting the capture, so getFileName
        // returns the name handed to captureWithPermission.
        fileName = ImageUtil.getFileName();
        ImageUtil.captureWithPermission((Activity) mContext, fileName, 4098);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void executeAsyncTask(AsyncTask<String, Integer, Integer> asyncTask) {
        // THREAD_POOL_EXECUTOR lets this task run in parallel instead of queuing on AsyncTask's
        // default serial executor.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Counts the loaded expressions on a worker thread and, when resetData is true, clears and
     * reloads them; the UI thread then refreshes boardHelper. Both callers in this class pass
     * false, so only the count is read.
     */
    private void loadEmojiDataAsync(final boolean resetData) {
        AsyncTask<String, Integer, Integer> loadTask =
                new AsyncTask<String, Integer, Integer>() {
                    @Override
                    protected void onPostExecute(final Integer result) {
                        onPostResult(result);
                    }

                    protected void onPostResult(final Integer result) {
                        if (boardHelper != null) {
                            boardHelper.refreshExpressions();
                            // Reapplies the keyboard mode after the refresh, so it is false only
                            // while mode is 2.
                            boardHelper.setKeyboardMode(mode != 2);
                        }
                    }

                    @Override
                    protected Integer doInBackground(String... params) {
                        return runInBackgroundTask(params);
                    }

                    protected Integer runInBackgroundTask(final String... params) {
                        int emoticonCount = EmojiManager.getInstance().getExpressionCount();
                        // The count returned is the one read before clearing, not the number
                        // loaded afterwards.
                        if (resetData) {
                            EmojiManager.getInstance().clearExpressions();
                            if (emoticonCount > 0) {
                                EmojiManager.getInstance().resetExpressions();
                            }
                            EmojiManager.getInstance().loadExpressions(mContext);
                        }
                        return emoticonCount;
                    }
                };

        // loadTask is created just above, so it is still PENDING when checked.
        if (loadTask.getStatus() != AsyncTask.Status.RUNNING) {
            executeAsyncTask(loadTask);
        }
    }

    /**
     * 自定义功能菜单内容
     */
    private List<OperationItem> getOperationLists() {
        // Stays null when customBar is null or empty.
        List<OperationItem> operationItems = null;
        if (customBar != null && customBar.size() > 0) {
            OperationListBuilder builder = new OperationListBuilder(2);
            // Each id is tested with contains, so a single id such as "file,image" adds both
            // entries, in the order of the checks below.
            for (String menuId : customBar) {
                if (menuId.contains("file")) {
                    builder.addFile();
                }
                if (menuId.contains("camera")) {
                    builder.addPhoto();
                }
                if (menuId.contains("image")) {
                    builder.addPic();
                }
                if (menuId.contains("voice")) {
                    builder.addVoiceInput();
                }
            }
            operationItems = builder.getOperationLists();
        }
        return operationItems;
    }

    private void initListener() {
        chatEditContent.addTextChangedListener(
                new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        // Example: with inputLimit 2000 and 2005 characters, the hint reads "-5".
                        if (s.length() > inputLimit) {
                            limitHint.setText("-" + (s.length() - inputLimit));
                            limitHint.setVisibility(VISIBLE);
                        } else {
                            limitHint.setVisibility(GONE);
                        }
                    }

                    public void afterTextChanged(Editable s) {
                        // The toggle is unchecked in both branches, so typing or clearing the text
                        // never leaves the operation panel toggle on.
                        if (customBar != null && customBar.size() > 0) {
                            if (s != null && s.toString().length() > 0) {
                                operationKeyboard.setChecked(false);
                                operationKeyboard.setVisibility(GONE);
                                chatSendButton.setVisibility(VISIBLE);
                            } else {
                                operationKeyboard.setChecked(false);
                                operationKeyboard.setVisibility(VISIBLE);
                                chatSendButton.setVisibility(GONE);
                            }
                        }
                        // Enabled only for 1 to inputLimit characters, so both empty and
                        // over-limit text disable sending.
                        chatSendButton.setEnabled(s.length() > 0 && s.length() <= inputLimit);
                        if (fixed) {
                            // inputId may still be null if setInputId was never called; HashMap
                            // accepts a null key.
                            savedContents.put(inputId, s.toString());
                        }
                    }
                });
    }

    private void initOperationGridView(OperationGridView opGridView, int page, List<OperationItem> def) {
        // eight menu items per page
        opGridView.copyRange(page * 8,
                (page + 1) * 8,
                opGridView.list, def);
        opGridView.refreshAdapter();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.hi_web_app_chat_input_view, this);
        chatExpressionLayout = (RelativeLayout) findViewById(R.id.chat_expression_layout);
        emojiPanel = (RelativeLayout) findViewById(R.id.fl_emotion_view);

        chatEditContent = (ChatEditText) findViewById(R.id.chat_edit_content);
        expressionKeyboard = (CheckBox) findViewById(R.id.chat_expression_keyboard);
        chatSendButton = (Button) findViewById(R.id.chat_edit_button_send);

        rootPanel = (KPSwitchPanelLinearLayout) findViewById(R.id.rootPanel);
        limitHint = (TextView) findViewById(R.id.limit_hint);
        divider = findViewById(R.id.divider);

        customBar = new ArrayList<>();
        operationKeyboard = (CheckBox) findViewById(R.id.chat_operation_keyboard);
        // Hidden until text changes with a non-empty customBar, or until setSendMode(false) is
        // called.
        operationKeyboard.setVisibility(GONE);
        chatOperationLayout = (RelativeLayout) findViewById(R.id.chat_operation_layout);
        operationScrollLayout = (ExpressScrollLayout) findViewById(R.id.chat_operation_viewPager);

        // Runs last because the watcher uses limitHint, operationKeyboard and chatSendButton,
        // which must be found first.
        initListener();
    }

    private String getSavedContent(String inputId) {
        return savedContents.get(inputId);
    }

    // mode: 0 default, 1 keyboard, 2 emoji panel
    private void setEmojiMode(int mode) {
        this.mode = mode;
        // boardHelper must already exist, so an attach method has to run before any call that
        // reaches here.
        boardHelper.setKeyboardMode(mode != 2);
        // Any mode other than 0, 1 or 2 matches no branch, yet mode and the keyboard flag are
        // still updated above.
        if (mode == 1) {
            expressionKeyboard.setVisibility(GONE);
            emojiPanel.setVisibility(VISIBLE);
            rootPanel.setVisibility(GONE);
            KeyboardHelper.showKeyboard(chatEditContent);
            expressionKeyboard.setChecked(false);
        } else if (mode == 2) {
            emojiPanel.setVisibility(GONE);
            divider.setVisibility(GONE);
            // The panel is shown through PanelUtil rather than setVisibility so its switching
            // state stays in step with the keyboard.
            PanelUtil.showPanel(rootPanel);
            KeyboardHelper.hideKeyboard(chatEditContent);
            expressionKeyboard.setChecked(true);
        } else if (mode == 0) {
            //表情按钮
            expressionKeyboard.setVisibility(VISIBLE);
            divider.setVisibility(VISIBLE);
            emojiPanel.setVisibility(VISIBLE);
            rootPanel.setVisibility(GONE);
            KeyboardHelper.showKeyboard(chatEditContent);
            expressionKeyboard.setChecked(false);
        }
    }

    public void showInput(int mode, String inputId) {
        setEmojiMode(mode);
        // A fixed bar first drops the keyboard and panel that setEmojiMode may just have opened.
        if (fixed) {
            this.hideInputMethod();
        }
        setVisibility(VISIBLE);
        // The draft is read before clearInputContent because clearing fires the watcher, which
        // with fixed set writes "" under the field inputId; when that matches this argument,
        // reading afterwards would find nothing.
        final String saved = getSavedContent(inputId);
        clearInputContent();
        if (!TextUtils.isEmpty(saved)) {
            CharSequence content = com.baidu.hi.face.EmojiManager.getInstance().applyFaceSpans(saved);
            chatEditContent.getEditableText().append(content);
            // The editor was just cleared, so placing the cursor at the saved text's length puts
            // it at the end of the restored text.
            chatEditContent.setSelection(saved.length());
        }
    }

    public void attachExpressionKeyboard(Activity activity) {
        boardHelper = new InputBoardHelper(activity);

        // Showing the keyboard unchecks the expression toggle; hiding it lets boardHelper react
        // through onKeyboardHidden.
        KeyboardHelper.attach(activity, rootPanel, new KeyboardHelper.KeyboardVisibilityListener() {
            @Override
            public void onKeyboardShowing(boolean showing) {
                if (showing) {
                    if (expressionKeyboard.isChecked()) {
                        expressionKeyboard.setChecked(false);
                    }
                } else {
                    boardHelper.onKeyboardHidden();
                }
            }
        });

        // Binds chatExpressionLayout to expressionKeyboard under panel id 2; opening the panel
        // hides the keyboard and takes focus from the editor, closing it gives focus back.
        PanelUtil.attach(rootPanel, chatEditContent, new PanelUtil.PanelStateListener() {
            @Override
            public void onPanelSwitch(boolean onVisible, int panelId) {
                if (onVisible) {
                    KeyboardHelper.hideKeyboard(chatEditContent);
                    expressionKeyboard.setChecked(true);
                    chatEditContent.clearFocus();
                } else {
                    chatEditContent.requestFocus();
                }
            }
        }, new PanelUtil.SwitchBinding(chatExpressionLayout, expressionKeyboard, 2));

        // Only the expression panel is bound here, so the operation layout is hidden.
        chatOperationLayout.setVisibility(GONE);
        loadEmojiDataAsync(false);
    }

    public void attachOperationKeyboard(Activity activity) {
        boardHelper = new InputBoardHelper(activity);

        // Unlike attachExpressionKeyboard, a hidden keyboard does not notify boardHelper here.
        KeyboardHelper.attach(activity, rootPanel, new KeyboardHelper.KeyboardVisibilityListener() {
            @Override
            public void onKeyboardShowing(boolean showing) {
                if (showing && expressionKeyboard.isChecked()) {
                    expressionKeyboard.setChecked(false);
                }
            }
        });

        PanelUtil.attach(rootPanel, chatEditContent, new PanelUtil.PanelStateListener() {
            @Override
            public void onPanelSwitch(boolean onVisible, int panelId) {
                // Two panels share rootPanel: id 2 is the expression panel and checks its toggle,
                // and any other visible id (the operation panel, id 1) leaves the expression
                // toggle unchecked.
                if (onVisible && panelId == 2) {
                    KeyboardHelper.hideKeyboard(chatEditContent);
                    expressionKeyboard.setChecked(true);
                    chatEditContent.clearFocus();
                } else if (onVisible) {
                    KeyboardHelper.hideKeyboard(chatEditContent);
                    expressionKeyboard.setChecked(false);
                    chatEditContent.clearFocus();
                } else {
                    chatEditContent.requestFocus();
                }
            }
        }, new PanelUtil.SwitchBinding(chatOperationLayout, operationKeyboard,
                1), new PanelUtil.SwitchBinding(chatExpressionLayout,
                expressionKeyboard, 2));

        loadEmojiDataAsync(false);
    }

    public void showOperationPages(Activity activity) {
        // Pages are built from customBar, so setCustomBar must run before this for the menu to
        // have entries.
        if (operationScrollLayout != null) {
            fillOperationPages(operationScrollLayout, activity);
        }
    }

    public void applyInputState(int state, String value, boolean isUserInputEnter) {
        // State 0 makes the editor and all three buttons usable; any other value turns them all
        // off.
        if (state == 0) {
            chatEditContent.setFocusable(true);
            chatEditContent.setFocusableInTouchMode(true);
            chatEditContent.setClickable(true);
            expressionKeyboard.setClickable(true);
            chatSendButton.setClickable(true);
            operationKeyboard.setClickable(true);
        } else {
            chatEditContent.setFocusable(false);
            chatEditContent.setFocusableInTouchMode(false);
            chatEditContent.setClickable(false);
            expressionKeyboard.setClickable(false);
            chatSendButton.setClickable(false);
            operationKeyboard.setClickable(false);
        }

        // value must not be null. A non-empty value replaces the current text; an empty one leaves
        // it untouched.
        if (value.length() > 0) {
            this.clearInputContent();
            chatEditContent.setText(value);
        }

        // Closes the panel, opens the keyboard and moves the cursor to the end of the text.
        if (isUserInputEnter) {
            rootPanel.setVisibility(GONE);
            KeyboardHelper.showKeyboard(chatEditContent);
            chatEditContent.setSelection(chatEditContent.getText().length());
        }
    }

    public void bindExpressListener() {
        // boardHelper must already exist. Clicks edit the editor only outside mode 2, and the
        // outer expressListener is told about every click either way.
        boardHelper.setExpressClickListener(new ExpressClickListener() {
            @Override
            public void onExpressClickListener(final Expression expression) {
                if (!isExpressionMode()) {
                    int curPos = chatEditContent.getSelectionStart();
                    Editable ssb = chatEditContent.getEditableText();
                    if (expression.displayType == 0) {
                        if (expression.available) {
                            CharSequence content = com.baidu.hi.face.EmojiManager.getInstance().applyFaceSpans(expression.code);

                            // A cursor at the end or missing (-1) falls through to append, so the
                            // expression always lands in the text.
                            if (curPos >= 0 && curPos < ssb.length()) {
                                ssb.insert(curPos, content);
                            } else {
                                ssb.append(content);
                            }
                        }
                    } else if (expression.displayType == 1) {
                        // displayType 1 behaves as backspace by sending a synthetic DEL key down
                        // to the editor.
                        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
                                KeyEvent.KEYCODE_DEL);
                        chatEditContent.onKeyDown(KeyEvent.KEYCODE_DEL, event);
                    }
                    // Stored even when fixed is false, unlike edits made by typing.
                    savedContents.put(inputId, ssb.toString());
                }
                if (expressListener != null) {
                    expressListener.onExpressClickListener(expression);
                }
            }

            @Override
            public void onExpressLongClickListener(View v, View b, Expression expression) {
                if (expressListener != null) {
                    expressListener.onExpressLongClickListener(v, b, expression);
                }
            }

            @Override
            public void onExpressUpListener() {
                if (expressListener != null) {
                    expressListener.onExpressUpListener();
                }
            }
        });
    }

    public void clearInputContent() {
        chatEditContent.setText("");
    }

    public boolean isExpressionMode() {
        return mode == 2;
    }

    /**
     * Clearing while fixed is true also writes "" into savedContents for the current inputId;
     * saveAndClose exists to keep the draft.
     */
    public void close() {
        this.setVisibility(GONE);
        rootPanel.setVisibility(GONE);
        this.clearInputContent();
        this.hideInputMethod();
    }

    @Override
    public void dismissBoardListener(boolean keyboardShow) {
        // Called by the voice board when it is dismissed; puts the emoji row back and reopens
        // rootPanel only if keyboardShow is true.
        emojiPanel.setVisibility(VISIBLE);
        if (keyboardShow) {
            rootPanel.setVisibility(VISIBLE);
        }
    }

    public void setSendMode(boolean send) {
        // true shows the send button in place of the operation toggle, false the reverse; the text
        // watcher may flip them again when text changes.
        if (send) {
            chatSendButton.setVisibility(VISIBLE);
            operationKeyboard.setVisibility(GONE);
        } else {
            chatSendButton.setVisibility(GONE);
            operationKeyboard.setVisibility(VISIBLE);
        }
    }

    public List<String> getAccepts() {
        return accepts;
    }

    public InputContentCallback getCallBack() {
        return callBack;
    }

    public ArrayList<String> getCustomBar() {
        return customBar;
    }

    public int getDisabled() {
        return disabled;
    }

    public String getFileName() {
        return fileName;
    }

    public String getInputContent() {
        return chatEditContent.getText().toString();
    }

    public int getInputTopY() {
        // Returns the on-screen y of the emoji row's top edge, read from index 1 of the location
        // pair.
        int[] location = new int[2];
        emojiPanel.getLocationOnScreen(location);
        return location[1];
    }

    public String getInputId() {
        return inputId;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getMultiple() {
        return multiple;
    }

    public KPSwitchPanelLinearLayout getRootPanel() {
        return rootPanel;
    }

    public String getValue() {
        return value;
    }

    public String getVoiceInputParams() {
        return voiceInputParams;
    }

    public IVoiceInputStubCallBack getVoiceInputStub() {
        return voiceInputStub;
    }

    public Context getmContext() {
        return mContext;
    }

    public int getmInputLimit() {
        return inputLimit;
    }

    @Override
    public boolean hasVoiceResult() {
        return false;
    }

    public void hideInputMethod() {
        // Hides both the panel and the keyboard, then unchecks the expression toggle so it
        // matches.
        PanelUtil.hidePanelAndKeyboard(rootPanel);
        KeyboardHelper.hideKeyboard(chatEditContent);

        if (expressionKeyboard.isChecked()) {
            expressionKeyboard.setChecked(false);
        }
    }

    public boolean isFixed() {
        return fixed;
    }

    public void showEmojiMode(int mode) {
        this.setEmojiMode(mode);
        this.setVisibility(VISIBLE);
    }

    public void releaseBoard() {
        // The check allows calling this before either attach method has run.
        if (boardHelper != null) {
            boardHelper.release();
        }
    }

    @Override
    public void onExist() {

    }

    @Override
    public boolean onMsgSender(String content) {
        // Sends only with a callback set and content within inputLimit; otherwise shows the length
        // toast and returns false. content must not be null.
        if (callBack != null && content.length() <= inputLimit) {
            callBack.sendInputContent(inputId, content);
            // Clears the voice board's result after a successful send.
            voiceInputStub.setResult(null);
            return true;
        } else {
            ToastUtil.showToast(R.string.chat_text_length_beyond);
            return false;
        }
    }

    @Override
    public void onOperationListener(OperationItem item) {
        // Dispatches by item key: "-2" album, "-1" camera, "-7" file chooser, "-16" voice input;
        // any other key is ignored.
        if ("-2".equals(item.key)) {
            buttonChatAlbumClick();
        } else if ("-1".equals(item.key)) {
            buttonChatPhotographClick();
        } else if ("-7".equals(item.key)) {
            buttonChatFileClick();
        } else if ("-16".equals(item.key)) {
            startVoiceInput();
        }
    }

    @Override
    public void onResultVoice(CharSequence text) {
    }

    @Override
    public void onTempVoice(CharSequence text) {
    }

    @Override
    public void onVoiceStart() {
    }

    /**
     * Drops the draft so a later showInput for this id starts empty.
     */
    public void removeSavedContent(String inputId) {
        savedContents.remove(inputId);
    }

    /**
     * The text is read before close() and stored after it, because close() clears the editor, and
     * with fixed set that clear writes "" into savedContents. An empty editor removes the entry,
     * so showInput later finds nothing to restore.
     */
    public void saveAndClose(String inputId) {
        String value = chatEditContent.getText().toString();
        close();
        if (TextUtils.isEmpty(value)) {
            removeSavedContent(inputId);
        } else {
            savedContents.put(inputId, value);
        }
    }

    public void setAccepts(List<String> accepts) {
        this.accepts = accepts;
    }

    public void setCallBack(InputContentCallback callBack) {
        this.callBack = callBack;
    }

    /**
     * Does not rebuild the pages; call showOperationPages afterwards for the new menu to appear.
     */
    public void setCustomBar(ArrayList<String> customBar) {
        this.customBar = customBar;
    }

    public void setDisabled(int disabled) {
        this.disabled = disabled;
    }

    public void setExpressListener(ExpressClickListener expressListener) {
        this.expressListener = expressListener;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }


    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public void setInputId(String inputId) {
        this.inputId = inputId;
    }

    /**
     * The hint and send button are re-evaluated only on the next text change.
     */
    public void setInputLimit(int inputLimit) {
        this.inputLimit = inputLimit;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void setMultiple(int multiple) {
        this.multiple = multiple;
    }

    public void setOnSendClickListtener(OnClickListener onSendClickListtener) {
        chatSendButton.setOnClickListener(onSendClickListtener);
    }

    public void setPlaceHolder(String placeholder) {
        chatEditContent.setHint(placeholder);
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setVoiceInputParams(String voiceInputParams) {
        this.voiceInputParams = voiceInputParams;
    }

    /**
     * startVoiceInput uses whatever stub is set at the time it runs, so replace it beforehand.
     */
    public void setVoiceInputStub(IVoiceInputStubCallBack voiceInputStub) {
        this.voiceInputStub = voiceInputStub;
    }

    /**
     * The album, camera and voice actions cast this to Activity, so it must be one.
     */
    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }
}
