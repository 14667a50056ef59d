/*
 * Hosts a rich-text note editor in a web view and links it to native toolbar controls. Toolbar
 * taps and touches are looked up in the actions table and sent as JSON editor commands through
 * CallJsFunctionEvent. Bus events (note detail, editor settings, file transfer status, video
 * thumbnails, picked pictures) are turned into JSON replies for the page. JsFunction callbacks
 * kept in jsFunctionMap answer events by key, and the editorSettings mirror keeps the toolbar
 * check states in step with the page. onCreate registers with the event bus and UI handler and
 * loads the page, and onDestroy undoes both; once editing has begun, closing first sends a save
 * command and the real close comes from a quit event.
 */
package com.baidu.hi.notes.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.beep.entity.BeepEntity;
import com.baidu.hi.image.request.ImageRequest;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.common.Constant;
import com.baidu.hi.eapp.event.CallJsFunctionEvent;
import com.baidu.hi.eapp.event.GetEmployeeEvent;
import com.baidu.hi.email.models.CalendarData;
import com.baidu.hi.entity.Friend;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.MediaItem;
import com.baidu.hi.entity.PublicAccount;
import com.baidu.hi.group.app.model.AppNotification;
import com.baidu.hi.image.ImageManager;
import com.baidu.hi.jsbridge.JsBridge;
import com.baidu.hi.kpswitch.util.KeyboardUtil;
import com.baidu.hi.logic.AppOpenLogic;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.FriendManager;
import com.baidu.hi.logic.GroupManager;
import com.baidu.hi.logic.LoginLogic;
import com.baidu.hi.logic.PublicAccountLogic;
import com.baidu.hi.message.mergedmessage.MergedMessageLogic;
import com.baidu.hi.message.mergedmessage.otto.MergedMsgDetailOtto;
import com.baidu.hi.notes.bean.EditorSettings;
import com.baidu.hi.notes.bean.NoteDetailsEntity;
import com.baidu.hi.notes.bean.NotesFilesEntity;
import com.baidu.hi.notes.logic.FileProxyLogic;
import com.baidu.hi.notes.logic.NotesLogic;
import com.baidu.hi.notes.otto.EditorSettingsOtto;
import com.baidu.hi.notes.otto.GetDataFromServerFailEvent;
import com.baidu.hi.notes.otto.NotesDetailOtto;
import com.baidu.hi.notes.otto.NotesEditPanelOtto;
import com.baidu.hi.notes.otto.PicsSelectedOttoEvent;
import com.baidu.hi.notes.otto.QuitNoteViewerOttoEvent;
import com.baidu.hi.notes.otto.UpdateFileOpStatusOttoEvent;
import com.baidu.hi.notes.otto.VideoThumbnailOtto;
import com.baidu.hi.utils.DateUtil;
import com.baidu.hi.utils.FileUtil;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MediaCallback;
import com.baidu.hi.utils.StringUtil3;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.webapp.core.DialogItemFastJson;
import com.baidu.hi.webapp.core.MenuItemFastJson;
import com.baidu.hi.webapp.core.TitleItemFastJson;
import com.baidu.hi.webapp.core.webview.HiWebView;
import com.baidu.hi.webapp.core.webview.HiWebViewContainer;
import com.baidu.hi.webapp.core.webview.JsBridgeManager;
import com.baidu.hi.webapp.core.webview.WebViewController;
import com.baidu.hi.webapp.core.webview.presenters.AppMsgPresenter;
import com.baidu.hi.webapp.core.webview.presenters.TaskJsonEntityFastJson;
import com.baidu.hi.webapp.core.webview.presenters.WebViewPresenter;
import com.baidu.hi.webapp.utils.JsFunction;
import com.baidu.hi.webapp.utils.JsPromptResult2;
import com.baidu.hi.widget.CustomNoteFontView;
import com.baidu.hi.widget.NaviBar;
import com.baidu.mail.utils.LogUtils;
import com.baidu.webkit.sdk.WebResourceResponse;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the web view presenter interface so the shared WebViewController can call back into
 * this screen; most presenter methods below are empty or return fixed values, and only those that
 * drive the editor do work.
 */
public class NoteEditActivity extends BaseActivity implements OnClickListener, OnTouchListener, WebViewPresenter, CustomNoteFontView.ColorSelectListener {
    private static final String TAG = "NoteEditActivity";
    /**
     * Intent extra keys read by initParam: VIEWER_PARAMS holds an EditorParams parcelable that
     * chooses the page URL, and DETAIL_DATA holds a serialized NoteDetailsEntity whose presence
     * switches the header into note-detail mode.
     */
    public static final String VIEWER_PARAMS = "viewerParams";
    public static final String DETAIL_DATA = "detail_data";

    /**
     * What the editor page is opened with: each kind of note view builds its own page URL, and
     * every URL carries the common query (the client's platform and version).
     */
    public abstract static class EditorParams implements android.os.Parcelable {

        /**
         * Each subclass returns the full page URL, which onCreate loads in place of the bundled
         * editor page.
         */
        public abstract String getUrl();

        /**
         * Builds the query shared by all editor URLs: platform=android&client_ver= followed by the
         * installed version name. onCreate appends it after a question mark to the bundled editor
         * page.
         */
        public static String getEditorQuery() {
            return "platform=android&client_ver="
                    + com.baidu.hi.utils.PackageInfoUtil.getVersionName(HiApplication.context);
        }

        /**
         * The common query to append after other parameters.
         */
        public static String getCommonQuery() {
            return "&" + getEditorQuery();
        }
    }
    /**
     * Set to true by onEditPanel; while it is true, finish() sends the save command instead of
     * closing.
     */
    public boolean focusQuite;
    /**
     * File path that the camera result (request code 2) reads; it must hold the capture's path
     * before the camera returns, because onActivityResult hashes and copies that file.
     */
    String imagePaths;
    /**
     * Folder on external storage that picked and captured images are copied into; it is set in
     * onCreate.
     */
    private String compressPath;
    private FrameLayout showWebView;
    /**
     * Day strings computed once when the activity is built, not when the header is drawn;
     * initParam compares the note's formatted update time against them by prefix.
     */
    private final String today = DateUtil.getToday();
    private final String yesterday = DateUtil.getYesterday();
    private final String dayBeforeYesterday = DateUtil.getDayBeforeYesterday();
    private ImageView recall, photo, keyboard, headIcon;
    CheckBox fontSettings, fontColorSelecctor;
    private CheckBox operationBold, operationTilt, operationLine, operationDelete,
            operationSymbol, operationNumber;
    LinearLayout notesOperationPanel, fontSizeOperation;
    CustomNoteFontView fontColorOperation;
    private TextView from, updateTime;

    /**
     * Tags passed to ImageLoader2 for each avatar kind in initHead.
     */
    private static final String DOUBLE_TAG = "DOUBLE";
    private static final String GROUP_TAG = "GROUP";
    private static final String TOPIC_TAG = "TOPIC";

    View noteCover;
    private View noteFrom, noteAlreadyEdit, notesOperation, operationTodo, operationIndent,
            operationAddIndent;
    private NoteDetailsEntity entity;
    private EditorParams viewerParams;
    private NaviBar naviBar;
    private RadioGroup bodyStyleRadioGroup;
    private RadioGroup fontSizeRadioGroup;
    private RadioButton bodyStyleH1, bodyStyleH2, bodyStyleParagraph, operation16Pt, operation20Pt, operation24Pt;
    private ProgressBar progressBar;
    private final Handler mUiHandler = new UiHandler(this);
    private JsBridge jsBridge;

    private WebViewController mController;
    /**
     * Page callbacks by key, filled by registerJsFunction and read by clickMenu and
     * onCallJsFunctionEvent.
     */
    private final HashMap<String, JsFunction> jsFunctionMap = new HashMap<>();

    /**
     * Cleared once the save command has been sent, so repeated finish() calls send it only once;
     * clickMenu also clears it for the delete menu id so deleting does not trigger a save.
     */
    private boolean needTrigeredNoteSave = true;

    /**
     * Maps a toolbar view id to its JSON editor command, filled by initOnTouchListener; onClick
     * and onTouch send the command for any id found here and skip ids that are missing.
     */
    final SparseArray<String> actions = new SparseArray<>();

    private final OnClickListener mSelectMenuClickListener = new SelectMenuClickListener(this);

    /**
     * Holds the items of the latest select menu; setSelectMenu replaces its contents rather than
     * appending.
     */
    final List<MenuItemFastJson> mSelectMenuItems = new ArrayList<>();

    /**
     * Local mirror of the page's formatting state; null until the first EditorSettingsOtto
     * arrives, and while it is null setEditorSettingsProperty changes nothing.
     */
    EditorSettings editorSettings = null;

    /**
     * Forwards a menu id to the callback registered under LISTENER_MENU_BUTTON_CLICK; nothing
     * happens if none is registered. The delete id first clears needTrigeredNoteSave, so a later
     * finish() while editing does not send the save command.
     */
    void clickMenu(final String id) {
        if ("delete".equals(id)) {
            needTrigeredNoteSave = false;
        }

        JsFunction jsFunction = jsFunctionMap.get("LISTENER_MENU_BUTTON_CLICK");
        if (jsFunction != null) {
            jsFunction.call(id);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notes_edit;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initParam(Context arg0) {
        // Both extras may be absent. With a note entity the header shows its source and time.
        // Without one, share or merged-message viewer params only set the title and show the
        // loading bar, any other params type is logged, and no params at all hides the source row
        // for a new blank note.
        viewerParams = (EditorParams) getIntent().getParcelableExtra(VIEWER_PARAMS);
        entity = (NoteDetailsEntity) getIntent().getSerializableExtra(DETAIL_DATA);
        if (entity == null) {
            if (viewerParams != null) {
                if (viewerParams instanceof NotesLogic.ShareNoteViewerParams) {
                    naviBar.setTitle("");
                    progressBar.setVisibility(View.VISIBLE);
                } else if (viewerParams instanceof MergedMessageLogic.MergedMsgViewerParams) {
                    MergedMessageLogic.MergedMsgViewerParams param =
                            (MergedMessageLogic.MergedMsgViewerParams) viewerParams;
                    naviBar.setTitle(param.getTitle());
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    LogUtil.e(TAG, "initParam invalid params:" + viewerParams);
                }
            } else {
                noteFrom.setVisibility(View.GONE);
                progressBar.setVisibility(View.INVISIBLE);
            }
        } else {
            naviBar.setTitle(getString(R.string.notes));
            noteFrom.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            String chatName = "";
            // With no chat source the note is labelled with the signed-in user's display name, or
            // left empty when nobody is signed in.
            if (entity.getChatSource() == null) {
                if (AccountUtil.getInstance().getCurrentUser() != null) {
                    chatName = AccountUtil.getInstance().getCurrentUser().getDisplayName();
                }
            } else {
                chatName = entity.getChatSource().getChatName();
            }

            from.setText(chatName);
            // The edited marker shows whenever the update time differs from the creation time.
            if (entity.getUpdateTime() != entity.getCreateTime()) {
                noteAlreadyEdit.setVisibility(View.VISIBLE);
            } else {
                noteAlreadyEdit.setVisibility(View.GONE);
            }
            // The formatted time is 16 characters, yyyy-MM-dd HH:mm. For today, yesterday or the
            // day before, substring(10) keeps the space and HH:mm after the day label. Older notes
            // drop the first two year digits via substring(2), leaving yy-MM-dd HH:mm. The prefix
            // checks work only when DateUtil's day strings use the same yyyy-MM-dd form.
            String time = DateUtil.format(entity.getUpdateTime(), "yyyy-MM-dd HH:mm");
            if (time.startsWith(today)) {
                updateTime.setText(getString(R.string.chat_item_date_today) + time.substring(10));
            } else if (time.startsWith(yesterday)) {
                updateTime.setText(getString(R.string.chat_item_date_yesterday) + time.substring(10));
            } else if (time.startsWith(dayBeforeYesterday)) {
                updateTime.setText(getString(R.string.day_before_yestoday) + time.substring(10));
            } else {
                updateTime.setText(time.substring(2));
            }
        }
        // initHead runs after entity is read, because it draws the avatar for that same chat
        // source.
        initHead();
    }

    /**
     * Fills headIcon from the note's chat source; nothing is drawn when there is no note entity.
     * Single chats, groups and topics go through ImageLoader2 with a per-kind tag, and public
     * accounts go through ImageLoader.
     */
    private void initHead() {
        if (entity != null) {
            // A note with no chat source shows the signed-in user's own avatar, keyed by that
            // user's id.
            if (entity.getChatSource() == null) {
                ImageLoader2.getInstance().
                        loadHeadIcon(AccountUtil.getInstance().getCurrentUser().avatar,
                                R.drawable.default_headicon_online, headIcon,
                                AccountUtil.getInstance().getCurrentUserId(), true, DOUBLE_TAG);
                return;
            }
            // chat types: 2 group, 6 topic, 7 public account, anything else a single chat
            switch (entity.getChatSource().getChatType()) {
                default:
                    // An unknown friend, or one without an avatar, passes a null URL along with
                    // the default online head icon.
                    Friend friend = FriendManager.getInstance().getFriend(entity.getChatSource().getChatId());
                    String headUrl = null;
                    if (friend != null && !TextUtils.isEmpty(friend.avatar)) {
                        headUrl = friend.avatar;
                    }
                    ImageLoader2.getInstance().
                            loadHeadIcon(headUrl, R.drawable.default_headicon_online,
                                    headIcon, entity.getChatSource().getChatId(),
                                    true, DOUBLE_TAG);
                    break;
                case 7:
                    PublicAccount account = PublicAccountLogic.getInstance().getPublicAccount(entity.getChatSource().getChatId());
                    // An avatar URL equal to the text null is treated like a missing one and falls
                    // back to the public-account default.
                    if (account != null && !TextUtils.isEmpty(account.getAvatarUrl())
                            && !account.getAvatarUrl().equals("null")) {
                        if (ImageLoader.getInstance() != null) {
                            ImageLoader.getInstance().
                                    displayImage(account.getAvatarUrl(), headIcon);
                        }
                    } else {
                        headIcon.setImageResource(R.drawable.default_headicon_public);
                    }
                    break;
                case 2:
                    Group group = GroupManager.getInstance().getGroup(entity.getChatSource().getChatId());
                    // An unknown group still gets a name, the generic group label, and an empty
                    // head URL.
                    String name = "";
                    if (group != null) {
                        name = group.getDisplayName();
                    } else {
                        name = HiApplication.context.getString(R.string.group);
                    }
                    ImageLoader2.getInstance().loadGroupHeadIcon(
                            group == null ? "" : group.getHeadUrl(),
                            name, R.drawable.default_headicon_group, headIcon,
                            entity.getChatSource().getChatId(), true, GROUP_TAG);
                    break;
                case 6:
                    ImageLoader2.getInstance().
                            loadTopicHeadIcon(null, R.drawable.default_headicon_group,
                                    R.drawable.ic_default_headicon_topic, headIcon,
                                    entity.getChatSource().getChatId(),
                                    false, TOPIC_TAG);
                    break;
            }
        }
    }

    /**
     * Besides attaching the cover's touch listener, this fills the actions table, which must be
     * ready before any tap reaches onClick or onTouch; initListener therefore calls it first. Each
     * entry is a JSON object with a method and, for headings and sizes, a one-element parameter
     * array; for example, the 20 size entry calls setFontSize with 20.
     */
    private void initOnTouchListener() {
        noteCover.setOnTouchListener(this);
        actions.put(R.id.operation_bold, "{\"method\":\"setBold\"}");
        actions.put(R.id.operation_italic, "{\"method\":\"setItalic\"}");
        actions.put(R.id.operation_underline, "{\"method\":\"setUnderline\"}");
        actions.put(R.id.operation_strike_through, "{\"method\":\"setStrikeThrough\"}");
        actions.put(R.id.body_style_paragraph, "{\"method\":\"setParagraph\"}");
        actions.put(R.id.body_style_h1, "{\"method\":\"setHeading\",\"parameter\":[\"h1\"]}");
        actions.put(R.id.body_style_h2, "{\"method\":\"setHeading\",\"parameter\":[\"h2\"]}");
        actions.put(R.id.operation_symbol, "{\"method\":\"setUnorderedList\"}");
        actions.put(R.id.operation_number, "{\"method\":\"setOrderedList\"}");
        actions.put(R.id.notes_recall, "{\"method\":\"undo\"}");
        actions.put(R.id.operation_todo, "{\"method\":\"setTaskList\"}");
        actions.put(R.id.operation_indent, "{\"method\":\"setOutdent\"}");
        actions.put(R.id.operation_add_indent, "{\"method\":\"setIndent\"}");
        actions.put(R.id.note_font_16dp, "{\"method\":\"setFontSize\",\"parameter\":[\"16\"]}");
        actions.put(R.id.note_font_20dp, "{\"method\":\"setFontSize\",\"parameter\":[\"20\"]}");
        actions.put(R.id.note_font_24dp, "{\"method\":\"setFontSize\",\"parameter\":[\"24\"]}");
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initListener(Context arg0) {
        initOnTouchListener();
        fontColorOperation.setOnSelectListener(this);
        recall.setOnClickListener(this);
        photo.setOnClickListener(this);
        // The two panel check boxes use the touch listener rather than click, so their reaction
        // starts on finger down.
        fontColorSelecctor.setOnTouchListener(this);
        fontSettings.setOnTouchListener(this);
        keyboard.setOnClickListener(this);
        operationBold.setOnClickListener(this);
        operationTilt.setOnClickListener(this);
        operationLine.setOnClickListener(this);
        operationDelete.setOnClickListener(this);
        // Radio-group choices go to the two checked-change listener classes, while the single
        // toolbar buttons share this activity's onClick.
        bodyStyleRadioGroup.setOnCheckedChangeListener(new BodyStyleCheckedListener(this));
        fontSizeRadioGroup.setOnCheckedChangeListener(new FontSizeCheckedListener(this));
        operationSymbol.setOnClickListener(this);
        operationNumber.setOnClickListener(this);
        operationTodo.setOnClickListener(this);
        operationIndent.setOnClickListener(this);
        operationAddIndent.setOnClickListener(this);
        naviBar.setBackListener(new BackClickListener(this));
        // The forward button starts with the select-menu listener; setButtonMenu later swaps in
        // its own listener.
        naviBar.setForwardListener(mSelectMenuClickListener);
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initView(Context arg0) {
        // Binds every toolbar and header view; later code assumes all of these ids exist in
        // activity_notes_edit.
        naviBar = (NaviBar) findViewById(R.id.navibar);
        recall = (ImageView) findViewById(R.id.notes_recall);
        photo = (ImageView) findViewById(R.id.notes_photo);
        fontSettings = (CheckBox) findViewById(R.id.notes_font_settings);
        fontColorSelecctor = (CheckBox) findViewById(R.id.notes_font_color_selector);
        keyboard = (ImageView) findViewById(R.id.notes_keyboard);
        notesOperation = findViewById(R.id.notes_operation);
        notesOperationPanel = (LinearLayout) findViewById(R.id.notes_operation_panel);
        fontColorOperation = (CustomNoteFontView) findViewById(R.id.notes_font_color_operation);
        fontSizeOperation = (LinearLayout) findViewById(R.id.notes_font_size_operation);
        noteFrom = findViewById(R.id.note_from);
        noteAlreadyEdit = findViewById(R.id.notes_already_edit);
        headIcon = (ImageView) findViewById(R.id.notes_chat_head_img);
        from = (TextView) findViewById(R.id.notes_from);
        updateTime = (TextView) findViewById(R.id.notes_update_time);
        showWebView = (FrameLayout) findViewById(R.id.show_web_view);
        fontColorOperation = (CustomNoteFontView) findViewById(R.id.notes_font_color_operation);
        noteCover = findViewById(R.id.show_web_view_cover);
        bodyStyleRadioGroup = (RadioGroup) findViewById(R.id.body_style_radiogroup);
        fontSizeRadioGroup = (RadioGroup) findViewById(R.id.font_size_radiogroup);
        operationBold = (CheckBox) findViewById(R.id.operation_bold);
        operationTilt = (CheckBox) findViewById(R.id.operation_italic);
        operationLine = (CheckBox) findViewById(R.id.operation_underline);
        operationDelete = (CheckBox) findViewById(R.id.operation_strike_through);
        bodyStyleH1 = (RadioButton) findViewById(R.id.body_style_h1);
        bodyStyleH2 = (RadioButton) findViewById(R.id.body_style_h2);
        bodyStyleParagraph = (RadioButton) findViewById(R.id.body_style_paragraph);
        operationSymbol = (CheckBox) findViewById(R.id.operation_symbol);
        operationNumber = (CheckBox) findViewById(R.id.operation_number);
        operation16Pt = (RadioButton) findViewById(R.id.note_font_16dp);
        operation20Pt = (RadioButton) findViewById(R.id.note_font_20dp);
        operation24Pt = (RadioButton) findViewById(R.id.note_font_24dp);
        operationTodo = findViewById(R.id.operation_todo);
        operationIndent = findViewById(R.id.operation_indent);
        operationAddIndent = findViewById(R.id.operation_add_indent);
        progressBar = (ProgressBar) findViewById(R.id.loading);
    }

    /**
     * Describes a local image as a NotesFilesEntity and asks the page to insert it. The size comes
     * from the file, bmd5 from FileUtil's base64 of the file head, and sha256 from
     * StringUtil3.sha256 applied to FileDigestUtil's hex digest. The command wraps the entity in
     * two arrays: {"method":"insertImage","parameter":[[{...}]]}. Both onActivityResult and
     * onPicsSelectedOttoEvent end here.
     */
    private void jsCallback(final String filePath, final String fileMd5) {
        final NotesFilesEntity filesEntity = new NotesFilesEntity();
        filesEntity.setLocalPath(filePath);
        filesEntity.setFileName(FileUtil.getFileName(filePath));
        filesEntity.setFileType(1);
        File file = new File(filePath);
        filesEntity.setSize(file.length());
        filesEntity.setMd5(fileMd5);
        filesEntity.setBmd5(FileUtil.readFileHeadBase64(file));
        filesEntity.setSha256(StringUtil3.sha256(com.baidu.hi.file.bos.util.FileDigestUtil.sha256HexOfFile(file)));
        StringBuilder method = new StringBuilder("{\"method\":\"insertImage\",\"parameter\":[[");
        method.append(JSON.toJSONString(filesEntity));
        method.append("]]}");
        CallJsFunctionEvent.callFunction("noteShowEditorPanel", method.toString());
    }

    /**
     * Accepts only paths ending in .png, .PNG, .jpg or .JPG; anything else, including null, shows
     * a toast and returns null, so no image is inserted. The copy inside compressPath is named by
     * the file's MD5 plus its extension, so picking the same picture twice reuses one copy; it is
     * copied again only when the existing file's length differs from the source.
     */
    private String afterChosePic(String realPath, String fileMd5) {
        if (realPath != null && (realPath.endsWith(".png") || realPath.endsWith(".PNG")
                || realPath.endsWith(".jpg")
                || realPath.endsWith(".JPG"))) {
            String compressFilePath = compressPath + File.separator
                    + fileMd5 + "." + FileUtil.getFileExtension(realPath);
            File file = new File(compressFilePath);
            if (!file.exists()
                    || file.length() != new File(realPath).length()) {
                FileUtil.copyFileToFile(realPath, compressFilePath);
            }
            return file.getPath();
        }
        Toast.makeText(this, R.string.common_web_view_png_jpg, Toast.LENGTH_SHORT).show();
        return null;
    }

    /**
     * Moves the camera capture into compressPath under the same MD5-based name as picked pictures.
     * An existing copy with the same length is kept. In both cases the original capture is then
     * deleted, and a failed delete is only logged. Any exception yields null, which skips the
     * insert.
     */
    private String afterOpenCamera(String imagePath, String fileMd5) {
        File path = null;
        try {
            File file = new File(imagePath);
            File compress = new File(compressPath + File.separator
                    + fileMd5 + "." + FileUtil.getFileExtension(imagePath));
            if (compress.exists() && compress.length() == file.length()) {
            } else {
                FileUtil.copyFileToFile(file.getPath(), compressPath + File.separator
                        + fileMd5 + "." + FileUtil.getFileExtension(imagePath));
            }
            if (!file.delete()) {
                LogUtil.e(TAG, "Note::afterOpenCamera delete failed:" + imagePath);
            }
            path = compress;
        } catch (Exception e) {
            LogUtil.e(TAG, "Note::afterOpenCamera", e);
        }

        return path != null ? path.getPath() : null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or capture returns here, so no path is built and no insert is sent.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        String path = null;
        String fileMd5 = null;
        // 3: picture picked from the gallery, 2: picture taken with the camera into imagePaths
        if (requestCode == 3) {
            // The gallery URI is resolved to a file path by FileUtil; a null URI leaves path null
            // and skips the insert.
            Uri uri = data.getData();
            if (uri != null) {
                try {
                    String realPath = FileUtil.getRealPath(this, uri);
                    // The MD5 both names the copy and is sent to the page as the entity's md5.
                    fileMd5 = FileUtil.getFileMd5(realPath);
                    path = afterChosePic(realPath, fileMd5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 2) {
            try {
                // The capture path comes from imagePaths; an exception while hashing is printed
                // and nothing is inserted.
                fileMd5 = FileUtil.getFileMd5(imagePaths);
                path = afterOpenCamera(imagePaths, fileMd5);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtil.d(TAG, "--onActivityResult--" + path);
        // Only a non-null path, meaning an accepted and copied image, reaches the page; failures
        // were already logged or shown as a toast.
        if (path != null) {
            jsCallback(path, fileMd5);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The presenter methods from here down that have empty bodies or return 0, false or null give
     * the editor none of those features; callers receive exactly those fixed values.
     */
    @Override
    public int initWebDb(String name, String ver) {
        return 0;
    }

    @Override
    public int execSql(String type, String sql) {
        return 0;
    }

    @Override
    public int multipleExec(String type, String sql) {
        return 0;
    }

    @Override
    public String decrptText(String text) {
        return null;
    }

    public Activity getActivity() {
        return this;
    }

    public void loginPassport() {
    }

    @Override
    public void loginPassportNormal() {
    }

    @Override
    public boolean saveAccount(String account, String password) {
        return false;
    }

    /**
     * Quitting from the page goes through the overridden finish(), so while editing it sends the
     * save command instead of closing.
     */
    @Override
    public void quitApp() {
        this.finish();
    }

    @Override
    public void startNewCommonWebview(String params) {
    }

    public void notifyListener(String event) {
    }

    @Override
    public void jsPrepareWebShare(String title, String description, String link, String imgUrl) {
    }

    @Override
    public void jsSendWebShare(String title, String content, String url, String imgUrl) {
    }

    public void menuShare(int type, String title, String content) {
    }

    @Override
    public void onAuthedStateChanged() {
    }

    @Override
    public void hideInputBar(String content) {
    }

    public void setPublicAccountId(long uid64) {
    }

    public void setLocation(String json) {
    }

    public String getEmailFolderList(String json) {
        return null;
    }

    @Override
    public void setConnectionListener(AppMsgPresenter.ConnectionListener listener) {
    }

    @Override
    public void checkUrlAndStartNewWebview(String url) {
        // Ignores empty URLs and calls that arrive before onCreate has built the controller;
        // otherwise AppOpenLogic decides how to open the URL.
        if (TextUtils.isEmpty(url) || mController == null) {
            return;
        }
        AppOpenLogic.getInstance().openUrlOrApp(this, url);
    }

    @Override
    public void detectFace(long msgId, String url) {
    }

    @Override
    public void calendarDetail(CalendarData calendarEntity) {
    }

    @Override
    public void setAppMsgRouteListener(AppMsgPresenter.AppMsgRouteListener listener) {

    }

    @Override
    public void refreshCookie(String hostname) {

    }

    @Override
    public void checkUpdate() {

    }

    @Override
    public boolean gotoLogin(LoginLogic.LoginInputData inputData) {
        return false;
    }


    @Override
    public void startMessageChooser(long sessionId, int mode, int sid) {

    }

    @Override
    public void setClickTitle(String title, int index) {

    }

    @Override
    public void routeAppMsg(boolean send, List<String> params, String title, String content) {

    }

    @Override
    public void reportAppUnread(long sessionId, int count, boolean closed) {

    }

    @Override
    public void walletMain() {

    }

    @Override
    public void msgSend(String ids, String msg) {

    }

    @Override
    public void notifySend(WebViewPresenter presenter, AppNotification notify) {

    }

    @Override
    public void getSessionId(org.json.JSONObject object) {

    }

    @Override
    public void walletPay(String orderInfo) {

    }

    @Override
    public void walletBalance() {

    }

    @Override
    public void luckyMoneyMyRecord() {

    }

    @Override
    public void walletBrowse(String webUnion) {

    }

    @Override
    public void verifyBeepCode(BeepEntity entity) {

    }

    @Override
    public void showEmotion(String json) {

    }

    @Override
    public void getQrCode() {
    }

    @Override
    public void getQrCodeCamera() {
    }

    @Override
    public void stopShakeListener() {

    }

    @Override
    public void startShakeListener() {

    }

    public void selectCountryCode(String json) {

    }

    @Override
    public void showInputBar(String title, ArrayList<String> params, boolean single, int whaaat, String hint, int id, String uid, List<String> choices, int first,
                             boolean send, int second, String key) {

    }

    @Override
    public boolean naviBarBgColor(String color) {
        return false;
    }

    @Override
    public void setDefaultMenu() {

    }

    @Override
    public void setNoneMenu() {

    }

    @Override
    public void setHeightListener() {

    }

    @Override
    public void createMeeting() {

    }

    @Override
    public void createMeetingByTopicIdAndConfId(long topicId, long confId) {

    }

    @Override
    public void createMeetingByTopicIdConfIdAndBoxId(long topicId, long confId, long boxId, String extra) {

    }

    @Override
    public void setButtonMenu(String title, String icon) {
        // Shows a text-only forward button: the transparent image hides the icon, and the new
        // listener, holding the icon string, replaces the select-menu listener set in
        // initListener.
        naviBar.setForwardVisibility(View.VISIBLE);
        naviBar.setForwardTitle(title);
        naviBar.setForwardImg(android.R.color.transparent);
        naviBar.setForwardListener(new ForwardClickListener(this, icon));
    }

    @Override
    public void setIconMenu(List<MenuItemFastJson> items, OnClickListener listener) {

    }

    @Override
    public void setListMenu(String title, List<MenuItemFastJson> items, OnClickListener listener) {

    }

    @Override
    public OnClickListener getIconMenuClickListener() {
        return null;
    }

    @Override
    public OnClickListener getListMenuClickListener() {
        return null;
    }

    @Override
    public void setSelectMenu(List<MenuItemFastJson> items) {
        // A null or empty list leaves the navigation bar and mSelectMenuItems untouched. Otherwise
        // the items replace the stored list, and the first item flagged default supplies the menu
        // text; the break ignores any later defaults.
        if (items != null && items.size() > 0) {
            naviBar.setForwardVisibility(View.VISIBLE);
            naviBar.setForwardTitle(null);
            naviBar.setForwardImg(R.drawable.friend_data_title_right_btn_selector);
            mSelectMenuItems.clear();
            mSelectMenuItems.addAll(items);
            View menuView = getLayoutInflater().inflate(R.layout.hi_app_title_select_menu, null);
            if (menuView != null) {
                TextView menuText = (TextView) menuView.findViewById(R.id.forward_menu_text);
                for (MenuItemFastJson item : items) {
                    if (item != null && item.isDefault()) {
                        menuText.setText(item.getName());
                        break;
                    }
                }
                menuView.setVisibility(View.VISIBLE);
                menuView.setOnClickListener(mSelectMenuClickListener);
            }
        }
    }

    @Override
    public void setSelectTitle(List<TitleItemFastJson> list) {

    }

    @Override
    public void setTabTitle(List<TitleItemFastJson> list) {

    }

    @Override
    public void setTextTitle(String title) {

    }

    @Override
    public void shake() {

    }

    @Override
    public void hideLoadingProgressDelay() {
    }

    @Subscribe
    public void onCallJsFunctionEvent(final CallJsFunctionEvent event) {
        // Delivers the event's result to the JsFunction registered under its key; events with an
        // unknown key are dropped.
        if (event == null) {
            return;
        }

        JsFunction jsFunction = jsFunctionMap.get(event.getKey());
        if (jsFunction != null) {
            jsFunction.call(event.getResult());
        }
    }

    @Override
    public void onClick(View v) {
        LogUtil.d(TAG, "onClick v.getId()=" + v.getId());
        switch (v.getId()) {
            // The keyboard button unchecks both panel toggles and hides the panel; toggleSoftInput
            // flips the keyboard, showing it if it is hidden and hiding it if it is shown.
            case R.id.notes_keyboard:
                fontSettings.setChecked(false);
                fontColorSelecctor.setChecked(false);
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                notesOperationPanel.setVisibility(View.GONE);
                break;
            case R.id.notes_photo:
                String[] photos = getResources().getStringArray(R.array.note_photo_choose);
                // The choices come from the note_photo_choose array and are handled by
                // PhotoChooseCallback.
                DialogManager.getInstance().showItemsDialog(this, null, photos, new PhotoChooseCallback(this));
                break;
            default:
                // Updates the local settings mirror before sending the command, so toolbar state
                // and page change together; ids without a table entry do nothing.
                if (actions.get(v.getId()) != null) {
                    setEditorSettingsProperty(v.getId());
                    CallJsFunctionEvent.callFunction("noteShowEditorPanel", actions.get(v.getId()));
                    break;
                }
                break;
        }
    }

    /**
     * Every touch is consumed by returning true, so views using this listener never run their own
     * touch handling; for example, the check boxes do not toggle themselves. Only finger-down does
     * any work.
     */
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.show_web_view_cover:
                    // Touching the cover removes the cover and the panel, flips the keyboard and
                    // unchecks both panel toggles, returning to plain text editing.
                    noteCover.setVisibility(View.GONE);
                    notesOperationPanel.setVisibility(View.GONE);
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    fontSettings.setChecked(false);
                    fontColorSelecctor.setChecked(false);
                    break;
                case R.id.notes_font_color_selector:
                    KeyboardUtil.hideKeyboard(fontSettings);
                    // The keyboard is hidden first, and the panel runnable is posted 200 ms later
                    // on the main looper, so the hide request can take effect before the panel
                    // appears.
                    new Handler(Looper.getMainLooper()).postDelayed(new FontColorPanelRunnable(this), 200);
                    break;
                case R.id.notes_font_settings:
                    KeyboardUtil.hideKeyboard(fontSettings);
                    new Handler(Looper.getMainLooper()).postDelayed(new FontSettingsPanelRunnable(this), 200);
                    break;
                default:
                    if (actions.get(v.getId()) != null) {
                        setEditorSettingsProperty(v.getId());
                        CallJsFunctionEvent.callFunction("noteShowEditorPanel", actions.get(v.getId()));
                    }
                    break;
            }
        }
        return true;
    }

    @Subscribe
    public void onGetDataFromServerFailEvent(GetDataFromServerFailEvent event) {
        // A failed load only hides the loading bar; the page is not told.
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Subscribe
    public void onDetailSuccess(NotesDetailOtto otto) {
        LogUtil.d(TAG, "Note::onDetailSuccess" + otto.getEntity());
        progressBar.setVisibility(View.INVISIBLE);
        // The note detail arrives as JSON text, and its content and title are sent separately. The
        // body goes first, as {"code":200,"body":...}, to noteOnReceiveNoteBody. The title
        // follows, as {"code":200,"note":{"name":...}}, to noteOnReceiveNote.
        JSONObject jsonObject = JSONObject.parseObject(otto.getEntity());
        JSONObject bodyJson = new JSONObject();
        bodyJson.put("code", 200);
        bodyJson.put("body", jsonObject.getString("content"));
        CallJsFunctionEvent.callFunction("noteOnReceiveNoteBody", bodyJson.toJSONString());

        JSONObject topJsonObject = new JSONObject();
        JSONObject topJson = new JSONObject();
        String name = jsonObject.getString("title");
        if (!TextUtils.isEmpty(name)) {
            // Angle brackets in the title are turned into entities, e.g. a<b> becomes a&lt;b&gt;.
            // An empty or null title is passed through unchanged.
            name = name.replace("<", "&lt;").replace(">", "&gt;");
        }
        topJson.put("name", name);
        topJsonObject.put("code", 200);
        topJsonObject.put("note", topJson);
        CallJsFunctionEvent.callFunction("noteOnReceiveNote", topJsonObject.toJSONString());
    }

    @Subscribe
    public void onMergedMsgDetailOtto(MergedMsgDetailOtto otto) {
        LogUtil.d(TAG, "MergedMsgs::onMergedMsgDetailOtto" + otto);
        progressBar.setVisibility(View.INVISIBLE);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", 200);
        jsonObject.put("title", otto.getMergedMessageEntity().getTitle());
        // Backslashes in the abstract are doubled twice over. One backslash becomes two after this
        // replace, four once fastjson escapes them in the JSON text, and eight after the final
        // replace below. Title and content get only the last two steps, so one backslash there
        // ends up as four.
        jsonObject.put("abstract", otto.getMergedMessageEntity().getAbstractInfo().replaceAll("\\\\", "\\\\\\\\"));
        jsonObject.put("content", otto.getMergedMessageEntity().getContent());
        CallJsFunctionEvent.callFunction("onReceiveBody",
                jsonObject.toJSONString().replaceAll("\\\\", "\\\\\\\\"));
    }

    /**
     * Pictures chosen elsewhere are inserted from their own path and MD5, without being copied
     * into compressPath.
     */
    @Subscribe
    public void onPicsSelectedOttoEvent(PicsSelectedOttoEvent event) {
        PicsSelectedOttoEvent.Picture picture = event.getPicture();
        jsCallback(picture.getPath(), picture.getMd5());
    }

    @Subscribe
    public void onGetEmployeeEvent(GetEmployeeEvent event) {
        // Employee requests load the user info with needIsFriend false; the UI-message path passes
        // true.
        loadUserInfo(event.getUid(), false);
    }

    @Subscribe
    public void onUpdateFileOpStatusOttoEvent(UpdateFileOpStatusOttoEvent event) {

        LogUtil.d(TAG, "Note::UpdateFileOpStatusOttoEvent：" + event.getFileOpStatus().getFileId()
                + " status:" + event.getFileOpStatus().getStatus());

        JSONObject obj = new JSONObject();

        obj.put("operation", event.getFileOpStatus().getOperation());

        obj.put("fileId", event.getFileOpStatus().getFileId());
        FileProxyLogic.TransferStatus fileOpStatus = event.getFileOpStatus();
        // Events for operation 1 send nothing to the page. For the rest, transfer status 4 is sent
        // as 3 with code and message, 2 as 1 with progress and speed, 3 as 4 with the local path
        // when one exists, and 5 as 5. Any other status goes out with only operation and fileId.
        if (fileOpStatus.getOperation() == 1) {
            return;
        }
        switch (fileOpStatus.getStatus()) {
            case 4:
                obj.put("code", event.getFileOpStatus().getCode());
                obj.put("message", event.getFileOpStatus().getMessage());
                obj.put("status", 3);
                break;
            case 2:
                obj.put("progress", event.getFileOpStatus().getProgress());
                obj.put("speed", event.getFileOpStatus().getSpeed());
                obj.put("status", 1);
                break;
            case 3:
                if (!TextUtils.isEmpty(event.getFileOpStatus().getLocalPath())) {
                    obj.put("localPath", event.getFileOpStatus().getLocalPath());
                }
                obj.put("status", 4);
                break;
            case 5:
                obj.put("status", 5);
                break;
        }
        // The regex matches a backslash followed by n, which is how fastjson writes a newline
        // inside a string, so a message with a line break reaches the page with <br> in its place.
        CallJsFunctionEvent.callFunction("fileStatusListener",
                obj.toJSONString().replaceAll("\\\\n", "<br>"));
    }

    @Subscribe
    public void onVideoThumbnailOtto(VideoThumbnailOtto otto) {
        LogUtil.d(TAG, "Note::onVideoThumbnailOtto");

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", otto.getCode());
        jsonObject.put("message", otto.getMessage());
        jsonObject.put("thumbnailId", otto.getThumbnailId());
        jsonObject.put("videoFileId", otto.getVideoFileId());
        jsonObject.put("thumbnailPath", otto.getLocalPath());
        // The same newline replacement as in the file-status reply; code and message come straight
        // from the thumbnail event.
        CallJsFunctionEvent.callFunction("loadVideoThumbnailListener",
                jsonObject.toJSONString().replaceAll("\\\\n", "<br>"));
    }

    /**
     * Entry point for the UI-message path; it always passes needIsFriend as true.
     */
    private void loadUserInfo(long uid) {
        loadUserInfo(uid, true);
    }

    /**
     * When there is no avatar, the reply carries a null picture. An avatar already under
     * HEAD_ICON_DIR, or a fresh download, passes the icon path. An unknown uid sends no
     * reply at all.
     */
    private void loadUserInfo(long uid, boolean needIsFriend) {
        LogUtil.d(TAG, "loadUserInfo:" + uid);
        Friend friend = FriendManager.getInstance().getUser(uid);
        if (friend == null) {
            LogUtil.d(TAG, "loadUserInfo no user match the id:" + uid);
            return;
        }

        // The cached icon lives at HEAD_ICON_DIR plus the head URL string. An image request is
        // made only when that file is missing, and the reply then comes later from
        // UserImageListener.
        if (!TextUtils.isEmpty(friend.getHeadUrl())) {
            String iconUrl = Constant.HEAD_ICON_DIR + friend.getHeadUrl();
            File file = new File(iconUrl);
            if (!file.exists()) {
                ImageRequest request = new ImageRequest(friend.getHeadUrl(), true,
                        4, uid);
                ImageManager.getInstance().request(request,
                        new UserImageListener(this, uid, friend,
                                iconUrl, needIsFriend));
            } else {
                // Backslashes are doubled in the reply text, as in the other user-info replies.
                CallJsFunctionEvent.callFunction("LISTENER_LOAD_USER_INFO",
                        createResultJSONObj(200,
                                uid, friend.getUsername(), iconUrl).toJSONString().replaceAll("\\\\", "\\\\\\\\"));
            }
        } else {
            CallJsFunctionEvent.callFunction("LISTENER_LOAD_USER_INFO",
                    createResultJSONObj(200,
                            uid, friend.getUsername(), null).toJSONString().replaceAll("\\\\", "\\\\\\\\"));
        }
    }

    /**
     * Builds the user-info reply. Code 200 carries user_id as a string, plus name and picture; any
     * other code carries only user_id, as a number. For uid 42, that is "42" in a success reply
     * and 42 in an error reply.
     */
    JSONObject createResultJSONObj(int code, long uid, String userName, String userPic) {
        JSONObject obj = new JSONObject();
        obj.put("code", code);
        if (code == 200) {
            obj.put("user_id", String.valueOf(uid));
            obj.put("user_name", userName);
            obj.put("user_pic", userPic);
        } else {
            obj.put("user_id", uid);
        }
        return obj;
    }

    /**
     * Registers a page callback by key; a second registration under the same key replaces the
     * first.
     */
    public void registerJsFunction(String key, JsFunction value) {
        jsFunctionMap.put(key, value);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bus registration comes first, so the @Subscribe handlers can receive events raised while
        // the page loads; onDestroy unregisters.
        HiApplication.getInstance().registerBus(this);

        // Loads the bridge modules now; onPageFinished injects them into each finished page, and
        // onJsPrompt routes prompts to them.
        jsBridge = JsBridge.loadModule(JsBridgeManager.getInstance().getModules());

        WebViewController.init(this);

        mController = new WebViewController(this);

        mController.initWebView();
        mController.initSettings();

        mController.setActivity(this);

        mController.setWebEventListener(new AppMsgPresenter(this));

        HiWebViewContainer webViewContainer = mController.getWebViewContainer();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The web view container fills show_web_view; it is added only if that frame was found.
        if (showWebView != null) {
            showWebView.addView(webViewContainer, params);
        }
        mController.getWebViewContainer().getWebView().requestFocusFromTouch();
        mController.getWebViewContainer().getWebView().requestFocus();
        mController.getWebViewContainer().requestFocus();
        mController.getWebViewContainer().requestFocusFromTouch();
        String url = null;
        // This reads viewerParams, which initParam sets from the intent. When it is null, the
        // bundled noteEditor.min.html asset is loaded with the common query after a question mark;
        // otherwise the params build the whole URL.
        if (viewerParams == null) {
            url = "file:///android_asset/noteEditor.min.html" + "?" + EditorParams.getEditorQuery();
        } else {
            url = viewerParams.getUrl();
        }
        mController.loadUrl(url);
        compressPath = Environment.getExternalStorageDirectory().getPath() + "/BaiduHi/notes";
        // mkdirs also returns false when the folder already exists, so this log line appears
        // whenever the folder was made earlier, not only on failure.
        if (!new File(compressPath).mkdirs()) {
            LogUtil.e(TAG, "onCreate creating notes dir fail");
        }
        // Registered so that messages such as the user-info request reach handleMessage; it is
        // removed in onDestroy.
        UIEvent.getInstance().addHandler(mUiHandler);
    }

    /**
     * Copies a settings snapshot onto the toolbar; null settings change nothing. An empty body
     * style leaves the style radios as they are, and any value other than H1 or H2 (case ignored)
     * checks paragraph. A font size outside 16, 20 and 24 unchecks all three size buttons.
     */
    void setEditorSettings(EditorSettings editorSettings) {
        if (editorSettings == null) {
            return;
        }
        operationBold.setChecked(editorSettings.isBold());
        operationTilt.setChecked(editorSettings.isItalic());
        operationLine.setChecked(editorSettings.isUnderline());
        operationDelete.setChecked(editorSettings.isStrike());
        if (!TextUtils.isEmpty(editorSettings.getBodyStyle())) {
            if (editorSettings.getBodyStyle().equalsIgnoreCase("H1")) {
                bodyStyleH1.setChecked(true);
            } else if (editorSettings.getBodyStyle().equalsIgnoreCase("H2")) {
                bodyStyleH2.setChecked(true);
            } else {
                bodyStyleParagraph.setChecked(true);
            }
        }

        operationSymbol.setChecked(editorSettings.isUl());
        operationNumber.setChecked(editorSettings.isOl());

        switch (editorSettings.getFontSize()) {
            case 16:
                operation16Pt.setChecked(true);
                break;
            case 20:
                operation20Pt.setChecked(true);
                break;
            case 24:
                operation24Pt.setChecked(true);
                break;
            default:
                operation16Pt.setChecked(false);
                operation20Pt.setChecked(false);
                operation24Pt.setChecked(false);
                break;
        }
        fontColorOperation.setSelectedColor(editorSettings.getColor());
    }

    /**
     * Flips or sets one field of the mirror for a tapped control. The four text styles and both
     * list kinds toggle, body style takes p, H1 or H2, and size takes 16, 20 or 24. Ids such as
     * undo, task list and indent have no case and leave the mirror unchanged.
     */
    void setEditorSettingsProperty(int selectedID) {
        LogUtils.d(TAG, "Note::setEditorSettingsProperty start:" + editorSettings);
        if (editorSettings == null) {
            return;
        }
        switch (selectedID) {
            case R.id.operation_bold:
                editorSettings.setBold(!editorSettings.isBold());
                break;
            case R.id.operation_italic:
                editorSettings.setItalic(!editorSettings.isItalic());
                break;
            case R.id.operation_underline:
                editorSettings.setUnderline(!editorSettings.isUnderline());
                break;
            case R.id.operation_strike_through:
                editorSettings.setStrike(!editorSettings.isStrike());
                break;
            case R.id.operation_symbol:
                editorSettings.setUl(!editorSettings.isUl());
                break;
            case R.id.operation_number:
                editorSettings.setOl(!editorSettings.isOl());
                break;
            case R.id.body_style_paragraph:
                editorSettings.setBodyStyle("p");
                break;
            case R.id.body_style_h1:
                editorSettings.setBodyStyle("H1");
                break;
            case R.id.body_style_h2:
                editorSettings.setBodyStyle("H2");
                break;
            case R.id.note_font_16dp:
                editorSettings.setFontSize(16);
                break;
            case R.id.note_font_20dp:
                editorSettings.setFontSize(20);
                break;
            case R.id.note_font_24dp:
                editorSettings.setFontSize(24);
                break;
        }
        LogUtils.d(TAG, "Note::setEditorSettingsProperty end:" + editorSettings);
    }

    @Subscribe
    public void onEditorSettingsOtto(EditorSettingsOtto otto) {
        LogUtil.d(TAG, "Note::onEditorSettingsOtto:" + otto.getEditorSettings());
        // The new snapshot replaces the mirror before the toolbar is refreshed, so later taps
        // toggle from the page's state.
        this.editorSettings = otto.getEditorSettings();
        setEditorSettings(editorSettings);
    }

    @Subscribe
    public void onEditPanel(NotesEditPanelOtto otto) {
        LogUtil.d(TAG, "Note::EditPanel");
        if (otto != null) {
            // Any panel event, shown or hidden, turns on save-on-finish. The title becomes the
            // create label for a new note, the edit label while the panel shows, and the plain
            // notes label otherwise.
            focusQuite = true;
            notesOperation.setVisibility(otto.isShow() ? View.VISIBLE : View.GONE);
            naviBar.setTitle(getString(entity == null ? R.string.create_notes : (otto.isShow() ? R.string.cface_manage_edit : R.string.notes)));
        }
    }

    @Subscribe
    public void onQuitNoteViewerOttoEvent(QuitNoteViewerOttoEvent event) {
        LogUtil.d(TAG, "Note::onQuitNoteViewerOttoEvent");
        // Calls the base finish directly and skips the save logic in the override; this is how the
        // screen closes once editing has begun.
        super.finish();
    }

    @Override
    public void finish() {
        LogUtil.d(TAG, "finish focusQuite:" + focusQuite);
        // Before any panel event, back closes at once. After one, the first call hides the
        // keyboard and sends the save command. Later calls, and any call after a delete menu
        // click, do nothing until a quit event closes the screen.
        if (!focusQuite) {
            super.finish();
        } else if (needTrigeredNoteSave) {
            needTrigeredNoteSave = false;
            KeyboardUtil.hideKeyboard(showWebView);
            CallJsFunctionEvent.callFunction("noteShowEditorPanel", "{\"method\":\"save\"}");
        }
    }

    /**
     * Delivers the result of a head-icon download. It holds the activity weakly so that a pending
     * request does not keep a closed screen alive, and it drops the result if the activity is
     * gone.
     */
    private static class UserImageListener implements ImageRequest.ImageRequestListener {
        final long uid;
        final Friend friend;
        final WeakReference<NoteEditActivity> editRef;
        final String iconPath;
        final boolean isFriend;

        UserImageListener(
                NoteEditActivity activity,
                final long uid,
                final Friend friend,
                final String iconPath,
                final boolean isFriend) {
            this.editRef = new WeakReference<>(activity);
            this.uid = uid;
            this.friend = friend;
            this.iconPath = iconPath;
            this.isFriend = isFriend;
        }

        @Override
        public void onRequestFinish(boolean state, String url, Bitmap bitmap, long id) {
            NoteEditActivity activity = editRef.get();
            if (activity == null) {
                return;
            }
            JSONObject jsonObj;
            if (state) {
                // A successful download is saved under HEAD_ICON_DIR. A successful save replies
                // with the precomputed icon path; a failed save or failed download replies with
                // code 500 and the uid only.
                boolean br = ImageManager.getInstance().saveBitmap(Constant.HEAD_ICON_DIR, bitmap, url);
                LogUtil.d(TAG, "onRequestFinish ret:" + String.valueOf(br));
                if (br) {
                    jsonObj = activity.createResultJSONObj(200,
                            uid, friend.getUsername(), iconPath);
                } else {
                    jsonObj = activity.createResultJSONObj(500,
                            uid, null, null);
                }
                String callStr = jsonObj.toJSONString().replaceAll("\\\\", "\\\\\\\\");
                if (isFriend) {
                    callStr = jsonObj.toJSONString().replaceAll("\\\\", "\\\\\\\\");
                }
                CallJsFunctionEvent.callFunction("LISTENER_LOAD_USER_INFO", callStr);
            } else {
                jsonObj = activity.createResultJSONObj(500,
                        uid, null, null);
                String callStr = jsonObj.toJSONString().replaceAll("\\\\", "\\\\\\\\");
                if (isFriend) {
                    callStr = jsonObj.toJSONString().replaceAll("\\\\", "\\\\\\\\");
                }
                CallJsFunctionEvent.callFunction("LISTENER_LOAD_USER_INFO", callStr);
            }
        }
    }

    /**
     * Only the user-info request is handled; other message codes are ignored. A missing bundle
     * sends nothing, and a bundle without friend_id gives uid 0 from getLong.
     */
    void handleMessage(Message msg) {
        switch (msg.what) {
            // request to load a user's info for the editor
            case 36886:
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    long uid = bundle.getLong("friend_id");
                    loadUserInfo(uid);
                }
                break;
        }
    }

    /**
     * Forwards UI messages to the activity through a weak reference, so the registered handler
     * does not keep a destroyed activity alive. It is built with no explicit looper, so it uses
     * the looper of the thread creating the activity, the main thread.
     */
    private static class UiHandler extends Handler {
        final WeakReference<NoteEditActivity> editRef;

        public UiHandler(NoteEditActivity activity) {
            editRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            NoteEditActivity activity = editRef.get();
            if (activity == null) {
                return;
            }
            activity.handleMessage(msg);
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown undoes onCreate. The controller is destroyed and the viewer params are
        // released: merged-message params are popped, and otherwise the notes viewer params are
        // cleared. The handler and bus registrations are removed, so no later event reaches this
        // instance.
        super.onDestroy();
        if (mController != null) {
            mController.onDestroy();
        }
        if (viewerParams instanceof MergedMessageLogic.MergedMsgViewerParams) {
            MergedMessageLogic.getInstance().popParams((MergedMessageLogic.MergedMsgViewerParams) viewerParams);
        } else {
            NotesLogic.getInstance().setViewerParams(null);
        }
        UIEvent.getInstance().removeHandler(mUiHandler);
        HiApplication.getInstance().unregisterBus(this);
    }

    /**
     * Sends the chosen color as the single parameter of setTextColor; the value is placed between
     * quotes as it is, so it must not hold a quote or backslash.
     */
    public void onSelect(String selectColor) {
        LogUtil.d(TAG, "onSelect");
        CallJsFunctionEvent.callFunction("noteShowEditorPanel",
                "{\"method\":\"setTextColor\",\"parameter\":[\"" + selectColor + "\"]}");
    }

    /**
     * Page progress, start and title callbacks are ignored here.
     */
    public void onProgressChanged(HiWebView view, int newProgress) {

    }

    /**
     * After every page load the bridge script is injected again, because a new page starts without
     * it, and the soft keyboard is requested for the web view.
     */
    public void onPageFinished(HiWebView view, String url) {
        if (jsBridge != null) {
            jsBridge.injectJs(view);
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(view, 0);
        }
    }

    public void onPageStarted(HiWebView view, String url, Bitmap favicon) {

    }

    public void onReceivedTitle(HiWebView view, String title, String url) {

    }

    /**
     * Returns false when there is no bridge or the bridge did not handle the message, which leaves
     * the default prompt handling in place.
     */
    public boolean onJsPrompt(HiWebView view, String url, String message, String defaultValue, JsPromptResult2 result) {
        return jsBridge != null && jsBridge.callJsPrompt(message, result);
    }

    /**
     * Returning null lets the web view load every request itself.
     */
    public WebResourceResponse shouldInterceptRequest(HiWebView view, String url) {
        return null;
    }

    /**
     * Picture picking through the presenter is not offered; images arrive through onActivityResult
     * and onPicsSelectedOttoEvent instead.
     */
    public boolean pickPics(final long id, final int count, final boolean isOld, final boolean isCompress, final MediaCallback<MediaItem> mediaCallback) {
        return false;
    }

    public boolean takePic(final long id, final boolean isOld, final boolean isCompress, final MediaCallback<MediaItem> mediaCallback) {
        return false;
    }

    @Override
    public void uploadFileToHiServer(String path, String type) {
    }

    @Override
    public void showLoadingProgress(String s) {

    }

    @Override
    public void removeMsgKey(String key) {

    }

    @Override
    public void addMsgKey(String key) {

    }

    @Override
    public int getRelateMsgs() {
        return 0;
    }

    @Override
    public void updateTask(TaskJsonEntityFastJson task) {

    }

    @Override
    public void addTask(TaskJsonEntityFastJson task) {

    }

    @Override
    public void removeTask(String id) {

    }


    @Override
    public void showListDialog(String title, boolean cancelable, String options, List<DialogItemFastJson> items) {

    }

    @Override
    public void showYesnoDialog(String title, boolean cancelable, String content,
                                final DialogItemFastJson items, final DialogItemFastJson item) {

    }

    @Override
    public void showCheckBoxDialog(String title, boolean cancelable,
                                   List<DialogItemFastJson> items, DialogItemFastJson defSelectItem, DialogItemFastJson lastItem) {

    }
}
