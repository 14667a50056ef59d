/*
 * Serves the page's note calls: each bridge method reads the JSON data the page sent, hands the
 * work to the NotesLogic singleton (some of it on TaskExecutor), and answers through
 * BridgeCallHelper's success or fail. Several methods first register a named handler with
 * registerJsFunction so that later native events reach a callback or listener the page supplied.
 * loadNote wires three such handlers before it starts the load, so a note, body or file that
 * arrives after the call still finds the page's callbacks. saveNote and deleteNote post a
 * QuitNoteViewerOttoEvent before anything else, with cause 1 for save and 2 for delete. Steps that
 * need a note id mostly take it from the note NotesLogic holds as current.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.HiApplication;
import com.baidu.hi.activities.SelectActivity;
import com.baidu.hi.jsbridge.module.JBCallback;
import com.baidu.hi.jsbridge.module.JBMap;
import com.baidu.hi.jsbridge.module.JSBridgeMethod;
import com.baidu.hi.logic.ServerTimeManager;
import com.baidu.hi.message.mergedmessage.MergedMessageLogic;
import com.baidu.hi.message.mergedmessage.entity.FileEntity;
import com.baidu.hi.notes.bean.EditorSettings;
import com.baidu.hi.notes.bean.NoteDetailsEntity;
import com.baidu.hi.notes.bean.NotesCreateEntity;
import com.baidu.hi.notes.bean.NotesFilesEntity;
import com.baidu.hi.notes.logic.NotesLogic;
import com.baidu.hi.notes.otto.EditorSettingsOtto;
import com.baidu.hi.notes.otto.QuitNoteViewerOttoEvent;
import com.baidu.hi.notes.html.FaceImageEncoder;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.webapp.utils.BridgeCallHelper;
import com.baidu.hi.webapp.utils.HiModule;

/**
 * getMultiModule below names this module with the pair "service", "note".
 */
public class ServiceNoteModule extends HiModule{
    private static final String TAG = "ServiceNoteModule";

    /**
     * Names passed to registerJsFunction; each method that uses one registers its handler again
     * every time the page calls it.
     */
    public static final String NOTES_FILE_STATUS_LISTENER = "fileStatusListener";
    public static final String NOTES_ON_RECEIVE_NOTE = "noteOnReceiveNote";
    public static final String NOTES_ON_RECEIVE_NOTE_BODY = "noteOnReceiveNoteBody";
    public static final String NOTES_ON_RECEIVE_FILE = "noteOnReceiveFile";
    /**
     * Also forms EDITOR_PANEL_LISTENER below, giving "BdHiJs.service.note.noteShowEditorPanel", so
     * renaming this changes the page-side listener path as well.
     */
    public static final String NOTES_SHOW_EDITOR_PANEL = "noteShowEditorPanel";
    /**
     * The page's listener for the panel's commands (and the save asked for on leaving).
     */
    private static final String EDITOR_PANEL_LISTENER = "BdHiJs.service.note." + NOTES_SHOW_EDITOR_PANEL;
    public static final String NOTES_SAVE_LISTENER = "notesSaveListener";
    public static final String NOTES_DELETE_LISTENER = "notesDeleteListener";
    public static final String NOTES_VIDEO_THUMBNAIL_LISTENER = "loadVideoThumbnailListener";
    /**
     * 监听工作笔记的参数名称
     */
    private static final String ON_RECEIVE_NOTE = "onReceiveNote";
    /**
     * 监听工作笔记内容的参数名称
     */
    private static final String ON_RECEIVE_NOTE_BODY = "onReceiveNoteBody";
    /**
     * 监听工作笔记内的文件参数名称
     */
    private static final String ON_RECEIVE_FILE = "onReceiveFile";



    /**
     * Wires the note, body and file forwarders, then starts the load by localNoteId on
     * TaskExecutor or by shareId on the calling thread.
     */
    @JSBridgeMethod
    public void loadNote(JBMap jbMap) {
        LogUtil.d(TAG, "Note::loadNote");
        final BridgeCallHelper helper = new BridgeCallHelper(jbMap);
        // Held as finals so the handlers registered below can still call them after loadNote has
        // returned.
        final JBCallback onReceiveNote = jbMap.getCallback(ON_RECEIVE_NOTE);
        final JBCallback onReceiveNoteBody = jbMap.getCallback(ON_RECEIVE_NOTE_BODY);
        final JBCallback onReceiveNoteFile = jbMap.getCallback(ON_RECEIVE_FILE);
        // Each forwarder treats the native event's argument as a JBMap and passes its data JSON to
        // the matching page callback; an argument of another type makes the cast throw.
        registerJsFunction(NOTES_ON_RECEIVE_NOTE, new HiDelegate() {
            @Override
            public boolean onCall(Object arg) {
                BridgeCallHelper helper = new BridgeCallHelper((JBMap) arg);
                onReceiveNote.apply(helper.getDataJson());
                return false;
            }
        });

        registerJsFunction(NOTES_ON_RECEIVE_NOTE_BODY, new HiDelegate() {
            @Override
            public boolean onCall(Object arg) {
                BridgeCallHelper helper = new BridgeCallHelper((JBMap) arg);
                onReceiveNoteBody.apply(helper.getDataJson());
                return false;
            }
        });

        registerJsFunction(NOTES_ON_RECEIVE_FILE, new HiDelegate() {
            @Override
            public boolean onCall(Object arg) {
                BridgeCallHelper helper = new BridgeCallHelper((JBMap) arg);
                onReceiveNoteFile.apply(helper.getDataJson());
                return false;
            }
        });

        try {
            // Data that is missing or does not parse to an object ends in the catch, which answers
            // "Note::data fail".
            JSONObject jsonObject = JSONObject.parseObject(helper.getDataString());
            // localNoteId is checked first, so shareId is never tried when localNoteId is present:
            // for {"localNoteId":0,"shareId":"x"} the zero id skips the load and the call ends in
            // the failure below.
            if (jsonObject.containsKey("localNoteId")){
                // getInteger gives an Integer; a key present with a null value throws on unboxing
                // and lands in the catch.
                final int localNoteId = jsonObject.getInteger("localNoteId");
                if (localNoteId != 0) {
                    // The detail is fetched off the calling thread, and success is sent at once
                    // without waiting for it.
                    TaskExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            NotesLogic.getInstance().getItemDetail(localNoteId);
                        }
                    });
                    helper.success();
                    return;
                }
            } else if (jsonObject.containsKey("shareId")) {
                String shareId = jsonObject.getString("shareId");
                // An empty shareId falls through to the failure below.
                if (!TextUtils.isEmpty(shareId)) {
                    NotesLogic.getInstance().getSharedNote(shareId);
                    return;
                }
            }
            // Reached when no load started: neither key present, a zero localNoteId, or an empty
            // shareId.
            helper.fail(new Object[]{"Note::localNoteId is empty"});
        } catch (Exception e) {
            LogUtil.e(TAG, "Exception" + e);
            helper.fail(new Object[]{"Note::data fail"});
        }
    }

    /**
     * Registers a handler that takes none of the screen's calls, so they go to the page's panel
     * listener, then shows the panel.
     */
    @JSBridgeMethod
    public void showEditorPanel(JBMap jbMap) {
        LogUtil.d(TAG, "Note::showEditorPanel");
        BridgeCallHelper helper = new BridgeCallHelper(jbMap);
        registerJsFunction(NOTES_SHOW_EDITOR_PANEL, new HiDelegate(EDITOR_PANEL_LISTENER, getWebView()) {
            @Override
            public boolean onCall(Object arg) {
                return false;
            }
        });
        NotesLogic.getInstance().showEditPanel();
        helper.success();
    }

    /**
     * Registers the same panel handler as showEditorPanel, so the page's panel listener stays
     * wired whichever of the two ran last.
     */
    @JSBridgeMethod
    public void hideEditorPanel(JBMap jbMap){
        LogUtil.d(TAG, "Note::hideEditorPanel");
        BridgeCallHelper helper = new BridgeCallHelper(jbMap);
        registerJsFunction(NOTES_SHOW_EDITOR_PANEL, new HiDelegate(EDITOR_PANEL_LISTENER, getWebView()) {
            @Override
            public boolean onCall(Object arg) {
                return false;
            }
        });
        NotesLogic.getInstance().hideEditPanel();
        helper.success();
    }

    /**
     * Copies the page's editor state into an EditorSettings field by field and posts it as an
     * EditorSettingsOtto; empty data skips the post but still answers success.
     */
    @JSBridgeMethod
    public void editorSettings(JBMap jbMap) {
        LogUtil.d(TAG, "Note::editorSettings:" + jbMap);
        BridgeCallHelper helper = new BridgeCallHelper(jbMap);
        try {
            JSONObject jsonObject = JSONObject.parseObject(helper.getDataString());
            if (!TextUtils.isEmpty(helper.getDataString())) {
                EditorSettings editorSetting = new EditorSettings();
                JSONObject.parseObject(helper.getDataString(), EditorSettings.class);
                editorSetting.setBold(jsonObject.getBoolean("isBold"));
                editorSetting.setItalic(jsonObject.getBoolean("isItalic"));
                editorSetting.setUnderline(jsonObject.getBoolean("isUnderline"));
                editorSetting.setStrike(jsonObject.getBoolean("isStrike"));
                editorSetting.setUl(jsonObject.getBoolean("isUl"));
                editorSetting.setOl(jsonObject.getBoolean("isOl"));
                editorSetting.setFontSize(jsonObject.getInteger("fontSize"));
                editorSetting.setBodyStyle(jsonObject.getString("bodyStyle"));

                editorSetting.setColor(jsonObject.getString("color"));
                EditorSettingsOtto event = new EditorSettingsOtto();
                event.setEditorSettings(editorSetting);
                HiApplication.getInstance().postEvent(event);
            }
            helper.success();
        } catch (Exception e) {
            LogUtil.e(TAG, "Exception" + e);
            helper.fail(new Object[]{e.getMessage()});
        }
    }

    /**
     * Registers the save listener, then updates an existing note or creates a new one from the
     * "note" object.
     */
    @JSBridgeMethod
    public void saveNote(JBMap jbMap) {
        LogUtil.d(TAG, "Note::saveNote");
        BridgeCallHelper helper = new BridgeCallHelper(jbMap);
        // Posted before the data is read, so the quit event goes out even when the data then fails
        // to parse.
        QuitNoteViewerOttoEvent event = new QuitNoteViewerOttoEvent();
        event.setQuitCause(1);
        HiApplication.getInstance().postEvent(event);
        registerJsFunction(NOTES_SAVE_LISTENER, new HiDelegate() {
            @Override
            public boolean onCall(Object arg) {
                return false;
            }
        });
        try {
            JSONObject jsonObject = JSONObject.parseObject(helper.getDataString());
            LogUtil.D(TAG, "Note::saveNote:" + jsonObject);
            final JSONObject note = jsonObject.getJSONObject("note");
            // Without a "note" object the method returns before either success or fail is sent.
            if (note == null) {
                return;
            }
            // A localNoteId marks a note that already exists; its update runs on TaskExecutor and
            // success is sent without waiting for it.
            if (note.containsKey("localNoteId")) {
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The page names the local id localNoteId; the entity holds it as id.
                        NoteDetailsEntity entity = note.toJavaObject(NoteDetailsEntity.class);
                        entity.setId(note.getIntValue("localNoteId"));
                        NotesLogic.getInstance().updateNote(entity);
                    }
                });
            } else if (!TextUtils.isEmpty(note.getString("title")) || !TextUtils.isEmpty(note.getString("files"))) {
                NotesCreateEntity entity = new NotesCreateEntity();
                // Create and update time are set from one server time read, so both hold the same
                // value.
                entity.setUpdateTime(ServerTimeManager.getInstance().getServerTime());
                entity.setCreateTime(entity.getUpdateTime());
                entity.setContent(note.getString("content"));
                // Notes created here always get fromType 1 and format 1.
                entity.setFromType(1);
                entity.setFormat(1);
                entity.setRemark(note.getString("abstract"));
                entity.setTitle(note.getString("title"));
                // files arrives as JSON text and is parsed into a list of NotesFilesEntity.
                entity.setFiles(JSONArray.parseArray(note.getString("files"), NotesFilesEntity.class));
                NotesLogic.getInstance().createNoteAsync(entity);
            }
            helper.success();
        } catch (Exception e) {
            LogUtil.e(TAG, "Exception" + e);
            helper.fail(new Object[]{e.getMessage()});
        }
    }

    /**
     * Registers the delete listener; with a localNoteId it syncs the current note with the flag
     * true and answers success, without one it closes the top note editor and sends no reply.
     */
    @JSBridgeMethod
    public void deleteNote(JBMap jbMap) {
        LogUtil.d(TAG, "Note::deleteNote");
        QuitNoteViewerOttoEvent event = new QuitNoteViewerOttoEvent();
        event.setQuitCause(2);
        HiApplication.getInstance().postEvent(event);
        BridgeCallHelper helper = new BridgeCallHelper(jbMap);
        registerJsFunction(NOTES_DELETE_LISTENER, new HiDelegate() {
            @Override
            public boolean onCall(Object arg) {
                return false;
            }
        });
        try {
            JSONObject jsonObject = JSONObject.parseObject(helper.getDataString());
            String localNoteId = jsonObject.getString("localNoteId");
            if (!TextUtils.isEmpty(localNoteId)) {
                // The id synced is the current note's id from NotesLogic; the page's localNoteId
                // only chooses this branch, and no current note makes getId throw into the catch.
                NotesLogic.getInstance().syncNoteById(NotesLogic.getInstance().getCurrentNote().getId(), true);
                helper.success();
            } else {
                NotesLogic.getInstance().finishTopNoteEditor();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "Exception" + e);
            helper.fail(new Object[]{e.getMessage()});
        }
    }

    /**
     * An empty localNoteId shares the current note; otherwise shareOrCancel decides whether
     * anything is done.
     */
    @JSBridgeMethod
    public void share(JBMap jbMap) {
        LogUtil.d(TAG, "share");
        BridgeCallHelper helper = new BridgeCallHelper(jbMap);
        try {
            JSONObject jsonObject = JSONObject.parseObject(helper.getDataString());
            String localNoteId = jsonObject.getString("localNoteId");
            Boolean shareOrCancel = jsonObject.getBoolean("shareOrCancel");
            if (TextUtils.isEmpty(localNoteId)) {
                // The context is cast to SelectActivity; any other context type throws and is
                // answered through the catch.
                NotesLogic.getInstance().shareCurrentNote((SelectActivity) getContext());
                return;
            } else if (!shareOrCancel) {
                return;
            } else {
                // "123" passes and shares the current note's id, while "12a" fails with "invalid
                // parameter".
                if (TextUtils.isDigitsOnly(localNoteId)) {
                    NotesLogic.getInstance().shareLocalNote((SelectActivity) getContext(), NotesLogic.getInstance().getCurrentNote().getId());
                    helper.success();
                } else {
                    helper.fail(new Object[]{"invalid parameter"});
                    LogUtil.e(TAG, "invalid parameter");
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "Exception" + e);
            helper.fail(new Object[]{e.getMessage()});
        }
    }

    /**
     * Answers twice: success first, then complete carrying {"code":200,"faces":...} as a string.
     */
    @JSBridgeMethod
    public void loadFace(JBMap jbMap) {
        LogUtil.d(TAG, "Note::loadFace");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", 200);
        BridgeCallHelper helper = new BridgeCallHelper(jbMap);
        try {
            JSONObject object = JSONObject.parseObject(helper.getDataString());
            JSONArray array = object.getJSONArray("faceIds");
            // Success is sent before the faces are encoded, so an exception in the encoder
            // produces fail after that success.
            helper.success();
            jsonObject.put("faces", FaceImageEncoder.faceDrawablesToJson(array));
            helper.complete(new Object[]{jsonObject.toString()});
        } catch (Exception e) {
            LogUtil.e(TAG, "Exception" + e);
            helper.fail(new Object[]{e.getMessage()});
        }
    }

    /**
     * Registers a forwarder for thumbnail results, then asks NotesLogic to generate the thumbnail
     * from the matching source.
     */
    @JSBridgeMethod
    public void loadVideoThumbnail(JBMap jbMap) {
        LogUtil.d(TAG, "Note::loadVideoThumbnail:" + jbMap);
        BridgeCallHelper helper = new BridgeCallHelper(jbMap);
        final JBCallback listener = jbMap.getCallback("listener");
        registerJsFunction(NOTES_VIDEO_THUMBNAIL_LISTENER, new HiDelegate() {
            @Override
            public boolean onCall(Object arg) {
                BridgeCallHelper helper = new BridgeCallHelper((JBMap) arg);
                listener.apply(helper.getDataJson());
                return false;
            }
        });
        try {
            JSONObject jsonObject = JSONObject.parseObject(helper.getDataString());
            String videoId = jsonObject.getString("videoFileId");
            String thumbnailId = jsonObject.getString("thumbnailId");
            String token = "";
            String urlKey = "";
            int type = 1;
            // With no current note the thumbnail comes from merged-message data: stack key,
            // download dir and type 3; otherwise from the notes biz data and user notes dir with
            // type 1.
            if (NotesLogic.getInstance().getCurrentNote() == null) {
                token = MergedMessageLogic.getInstance().getStackKey();
                urlKey = MergedMessageLogic.getInstance().getDownloadDir();
                type = 3;
            } else {
                token = NotesLogic.getInstance().getBizData();
                urlKey = NotesLogic.getInstance().getUserNotesDir();
            }
            // Fails only when both ids are empty; either one alone is enough to start generation.
            if (TextUtils.isEmpty(videoId) && TextUtils.isEmpty(thumbnailId)) {
                helper.fail(new Object[]{"invalid videoFileId:" + videoId + " thumbnailId:" + thumbnailId});
            } else {
                NotesLogic.getInstance().generateVideoThumbnail(urlKey, videoId, thumbnailId, type, token);
                helper.success();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "Exception" + e);
            helper.fail(new Object[]{e.getMessage()});
        }
    }

    /**
     * Only wires the forwarder and answers success; status updates reach the page later through
     * the listener.
     */
    @JSBridgeMethod
    public void updateFileOpStatus(JBMap jbMap) {
        LogUtil.d(TAG, "Note::updateFileOpStatus:" + jbMap);
        BridgeCallHelper helper = new BridgeCallHelper(jbMap);
        final JBCallback listener = jbMap.getCallback("listener");
        registerJsFunction(NOTES_FILE_STATUS_LISTENER, new HiDelegate() {
            @Override
            public boolean onCall(Object arg) {
                BridgeCallHelper helper = new BridgeCallHelper((JBMap) arg);
                listener.apply(helper.getDataJson());
                return false;
            }
        });
        helper.success();
    }

    /**
     * Parses "file" into a FileEntity and opens its detail.
     */
    @JSBridgeMethod
    public void openFileDetail(JBMap jbMap) {
        LogUtil.d(TAG, "Note::openFileDetail:" + jbMap);
        BridgeCallHelper helper = new BridgeCallHelper(jbMap);
        try {
            JSONObject jsonObject = JSONObject.parseObject(helper.getDataString());
            FileEntity fileEntity = JSONArray.parseObject(jsonObject.getString("file"), FileEntity.class);
            // A file with no messageFid is tied to the current note's id before opening.
            if (TextUtils.isEmpty(fileEntity.getMessageFid())) {
                fileEntity.setLocalNoteId(NotesLogic.getInstance().getCurrentNote().getId());
            }
            NotesLogic.getInstance().openFileDetail(getContext(), fileEntity);
            helper.success();
        } catch (Exception e) {
            LogUtil.e(TAG, "Exception" + e);
            helper.fail(new Object[]{e.getMessage()});
        }
    }

    /**
     * Pair under which this module's methods are reached.
     */
    @Override
    public String[] getMultiModule() {
        return new String[]{"service", "note"};
    }
}
