/*
 * Keeps notes in a local database in step with a notes web service, feeds a web note editor
 * through JavaScript callbacks, and shares notes to chats. New notes are written to the database
 * first with noteId 0 and marked unsynced. They are then created, updated or deleted on the server
 * by blocking requests, mostly run on TaskExecutor threads, with the local id held in syncingIds
 * while each request runs. Server answers come back as response codes, and 423 marks a conflict.
 * Screens learn of changes through events posted on the application bus. State shared between
 * calls (currentNote, chatInformation, shareId) lives on the single instance.
 */
package com.baidu.hi.notes.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.BaseActivity;
import com.baidu.hi.BaseBridgeActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.activities.NoteFileDetailActivity;
import com.baidu.hi.activities.SelectActivity;
import com.baidu.hi.cache.ImageResult;
import com.baidu.hi.image.callback.ImageResponseListener;
import com.baidu.hi.image.request.ImageRequest;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.Constant;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.common.message.BaseMessage;
import com.baidu.hi.common.message.NoteShareMessageBuilder;
import com.baidu.hi.common.message.TextMessageBuilder;
import com.baidu.hi.common.sender.MsgSenderManager;
import com.baidu.hi.eapp.event.CallJsFunctionEvent;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.AgentInfo;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.ContactBase;
import com.baidu.hi.entity.Conversation;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.Photo;
import com.baidu.hi.entity.SelectParameters;
import com.baidu.hi.entity.ShareNoteEntity;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.file.bos.FileTypeHelper;
import com.baidu.hi.file.bos.util.FileDigestUtil;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.file.view.FileOpenExcess;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.MessageListener;
import com.baidu.hi.image.ImageLoader;
import com.baidu.hi.logic.AgentInfoLogic;
import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.logic.ConversationLogic;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.GroupManager;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.logic.ServerTimeManager;
import com.baidu.hi.logic.TopicLogic2;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.notes.bean.NoteDetailsEntity;
import com.baidu.hi.notes.bean.NotesChatSourceEntity;
import com.baidu.hi.notes.bean.NotesCreateEntity;
import com.baidu.hi.notes.bean.NotesFilesEntity;
import com.baidu.hi.notes.bean.NotesListResponseEntity;
import com.baidu.hi.notes.html.MsgBodyBuilder;
import com.baidu.hi.notes.html.NoteXmlConverter;
import com.baidu.hi.notes.otto.DeleteNotesOtto;
import com.baidu.hi.notes.otto.GetDataFromServerFailEvent;
import com.baidu.hi.notes.otto.NotesDetailOtto;
import com.baidu.hi.notes.otto.NotesEditPanelOtto;
import com.baidu.hi.notes.otto.NotesListOtto;
import com.baidu.hi.notes.otto.NotesUpdateOtto;
import com.baidu.hi.notes.otto.PicsSelectedOttoEvent;
import com.baidu.hi.notes.otto.UpdateFileOpStatusOttoEvent;
import com.baidu.hi.notes.otto.VideoThumbnailOtto;
import com.baidu.hi.notes.ui.NoteEditActivity;
import com.baidu.hi.notes.ui.NoteSearchActivity;
import com.baidu.hi.notes.ui.NotesDirActivity;
import com.baidu.hi.notes.ui.NotesListActivity;
import com.baidu.hi.share.ContentType;
import com.baidu.hi.share.SelectCallback;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil2;
import com.baidu.hi.utils.FileTypeUtils;
import com.baidu.hi.utils.SelectLauncher;
import com.baidu.hi.utils.ObjectUtil;
import com.baidu.hi.utils.ShareMultiActionReporter;
import com.baidu.hi.utils.ShareDialogManager;
import com.baidu.hi.utils.StringUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.utils.TimeUtil;
import com.baidu.hi.utils.FileUtil2;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.mail.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * Does no storage or networking itself: rows go through NoteDbLogic, file transfers through
 * FileProxyLogic and server requests through HttpClientMgr.
 */
public class NotesLogic {
    private static final String TAG = "NotesLogic";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private volatile static NotesLogic instance;
    /**
     * The note the editor or viewer currently holds. getItemDetail and shareLocalNote use it ahead
     * of the database, and getSharedNote replaces it with each fetched shared note; it is written
     * from network callbacks and worker threads.
     */
    NoteDetailsEntity currentNote = null;
    /**
     * Chat message a shared note was opened from. openSharedNote sets it, setViewerParams(null)
     * clears it, and shareCurrentNote forwards it.
     */
    private ChatMessage2 chatInformation;
    /**
     * Local ids of notes a sync step is working on. Each sync path checks the id, adds it, runs
     * the blocking step, then removes it, so a second request for the same note while the first
     * runs is skipped, not queued. The list is wrapped with Collections.synchronizedList because
     * several executor threads touch it.
     */
    final List<Integer> syncingIds = Collections.synchronizedList(new ArrayList<Integer>());
    /**
     * Share id of the shared note being viewed. getBizData sends it with file downloads, and
     * getItemDetail clears it when a local note is opened.
     */
    private String shareId;

    /**
     * Editor parameters for a brand-new note. It holds no fields, so parceling writes and reads
     * nothing and the editor URL carries only the common query.
     */
    public static class CreateNoteEditorerParams extends NoteEditActivity.EditorParams implements Parcelable {
        @Override
        public String getUrl() {
            return "file:///android_asset/noteEditor.min.html?" + NoteEditActivity.EditorParams.getCommonQuery();
        }

        CreateNoteEditorerParams() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }

        private void readFromParcel(Parcel source) {
        }

        CreateNoteEditorerParams(Parcel source) {
            this.readFromParcel(source);
        }

        public static final Parcelable.Creator<CreateNoteEditorerParams> CREATOR = new Parcelable.Creator<CreateNoteEditorerParams>() {
            @Override
            public CreateNoteEditorerParams createFromParcel(Parcel source) {
                return new CreateNoteEditorerParams(source);
            }

            @Override
            public CreateNoteEditorerParams[] newArray(int size) {
                return new CreateNoteEditorerParams[size];
            }
        };
    }

    /**
     * Editor parameters for an existing local note; the editor page receives the note's local
     * database id in its URL query.
     */
    public static class NoteViewerParams extends NoteEditActivity.EditorParams implements Parcelable {
        private int localNoteId;
        private int format;

        @Override
        public String getUrl() {
            // With localNoteId 42 the URL is the editor asset page, then ?localNoteId=42, then the
            // common query string.
            return "file:///android_asset/noteEditor.min.html?localNoteId=" + localNoteId + NoteEditActivity.EditorParams.getCommonQuery();
        }

        void setLocalNoteId(int id) {
            this.localNoteId = id;
        }

        NoteViewerParams() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields are written in the order localNoteId, format, and readFromParcel must read
            // them in that same order, since a Parcel carries no field names.
            dest.writeInt(localNoteId);
            dest.writeInt(format);

        }

        private void readFromParcel(Parcel source) {
            localNoteId = source.readInt();
            format = source.readInt();

        }

        NoteViewerParams(Parcel source) {
            this.readFromParcel(source);
        }

        public static final Parcelable.Creator<NoteViewerParams> CREATOR = new Parcelable.Creator<NoteViewerParams>() {
            @Override
            public NoteViewerParams createFromParcel(Parcel source) {
                return new NoteViewerParams(source);
            }

            @Override
            public NoteViewerParams[] newArray(int size) {
                return new NoteViewerParams[size];
            }
        };
    }

    /**
     * Editor parameters for a note opened from a share link; the editor page receives the share id
     * in its URL instead of a local id.
     */
    public static class ShareNoteViewerParams extends NoteEditActivity.EditorParams implements Parcelable {
        private String shareId;
        private int format;

        @Override
        public String getUrl() {
            return "file:///android_asset/noteEditor.min.html?shareId=" + shareId + NoteEditActivity.EditorParams.getCommonQuery();
        }

        String getShareId() {
            return shareId;
        }

        void setShareId(String id) {
            this.shareId = id;
        }

        void setFormat(int f) {
            this.format = f;
        }

        ShareNoteViewerParams() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // shareId is written first, then format, and readFromParcel reads them back in this
            // order.
            dest.writeString(shareId);
            dest.writeInt(format);
        }

        private void readFromParcel(Parcel source) {
            shareId = source.readString();
            format = source.readInt();
        }

        ShareNoteViewerParams(Parcel source) {
            this.readFromParcel(source);
        }

        public static final Parcelable.Creator<ShareNoteViewerParams> CREATOR = new Parcelable.Creator<ShareNoteViewerParams>() {
            @Override
            public ShareNoteViewerParams createFromParcel(Parcel source) {
                return new ShareNoteViewerParams(source);
            }

            @Override
            public ShareNoteViewerParams[] newArray(int size) {
                return new ShareNoteViewerParams[size];
            }
        };
    }

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private NotesLogic() {
    }

    /**
     * Double-checked locking: the unlocked null check keeps later calls lock-free, and the second
     * check inside the lock stops two threads that both saw null from building two instances. The
     * same class lock also serializes syncAllNotes passes.
     */
    public static NotesLogic getInstance() {
        if (instance == null) {
            synchronized (NotesLogic.class) {
                if (instance == null) {
                    instance = new NotesLogic();
                }
            }
        }
        return instance;
    }

    /**
     * Clears the notes unread count: the "me_list_item_notes" notification value behind the red
     * dot of the notes row on the Me page.
     */
    public void clearUnreadCount() {
        PreferenceUtil.setNotificationInt("me_list_item_notes", 0);
    }

    public String getUserNotesDir() {
        // Per-account folder for downloaded note files: NOTES_DIR followed by the current uid and
        // a slash, so accounts on one device keep separate files.
        return Constant.NOTES_DIR + AccountManager.getInstance().getCurrentUid() + "/";
    }


    /**
     * Copies a create request into a new entity that is not yet on the server: noteId 0, modify
     * and lastUpdate times 0, unsynced, and both create and update time taken from the request's
     * update time. The id the insert returns becomes the local id, narrowed from long to int.
     */
    private NoteDetailsEntity saveNoteToDb(final NotesCreateEntity note) {
        LogUtil.D(TAG, "Note::saveNoteToDB：" + note);
        NoteDetailsEntity entity = new NoteDetailsEntity();
        entity.setNoteId(0L);
        entity.setContent(note.getContent());
        entity.setFiles(note.getFiles());
        entity.setChatSource(note.getChatSource());
        entity.setFromType(note.getFromType());
        entity.setRemark(note.getRemark());
        entity.setTitle(note.getTitle());
        entity.setCreateTime(note.getUpdateTime());
        entity.setUpdateTime(note.getUpdateTime());
        entity.setLastUpdateTime(0L);
        entity.setModifyTime(0L);
        entity.setSynced(false);

        long resultId = NoteDbLogic.getInstance().insertNote(entity);
        entity.setId((int) resultId);

        LogUtil.D(TAG, "Note::saveNoteToDB saveResult:" + resultId);
        return entity;
    }

    private NoteDetailsEntity loadNoteById(int localId) {
        return NoteDbLogic.getInstance().getNoteById(localId);
    }

    /**
     * Picks the text shown for a note in a list: the title if set, else the remark, else a
     * bracketed label for the first attached file. A note with neither title nor remark needs a
     * non-null file list here.
     */
    public static String getNoteSummary(Context context, NoteDetailsEntity entity) {
        if (!TextUtils.isEmpty(entity.getTitle())) {
            return entity.getTitle();
        }
        if (!TextUtils.isEmpty(entity.getRemark())) {
            return entity.getRemark();
        }
        if (entity.getFiles().isEmpty()) {
            return "";
        }
        NotesFilesEntity firstFile = entity.getFiles().get(0);
        int typeRes;
        // File types 1 to 3 give only a bracketed type label. Type 4 also appends the file name,
        // so a first file of type 4 named report.pdf gives the file label in brackets followed by
        // report.pdf. Any other type gives an empty summary.
        switch (firstFile.getFileType()) {
            case 1:
                typeRes = R.string.merged_msg_photo;
                break;
            case 2:
                typeRes = R.string.merged_msg_audio;
                break;
            case 3:
                typeRes = R.string.merged_msg_video;
                break;
            case 4:
                return "[" + context.getString(R.string.merged_msg_file) + "]" + firstFile.getFileName();
            default:
                typeRes = 0;
                break;
        }
        if (typeRes == 0) {
            return "";
        }
        return "[" + context.getString(typeRes) + "]";
    }

    /**
     * Ensures the original of a chat image is on disk before a note that collected it is synced.
     * Nothing happens for an empty path, or for a file that already exists with a non-zero length.
     * When the device is offline or the messaging connection is down, it returns without
     * downloading.
     */
    private void saveChatImage(String localPath, ChatMessage2 chatInformation) {
        if (TextUtils.isEmpty(localPath)) {
            return;
        }
        File file = new File(localPath);
        if (file.exists() && file.length() > 0L) {
            return;
        }
        LogUtil.d(TAG, "Note::chatSaveToNotes--->准备下载原图");
        long ownerId;
        // For conversation types 2 and 6 the image owner is the group id; for every other type it
        // is the sender's imid.
        if (chatInformation.getConversationType() == 2 || chatInformation.getConversationType() == 6) {
            ownerId = chatInformation.getGroupId();
        } else {
            ownerId = chatInformation.getFromImid();
        }
        ImageRequest request = new ImageRequest(chatInformation.getImageName(), true, 3, ownerId,
                chatInformation.getBaseMsgId(), chatInformation.getMsgId2(), 0,
                chatInformation.getCutCount(), chatInformation.getConversationType());
        if (NetworkUtil2.isConnected() && NetManager.getInstance().isConnected()) {
            // 等待原图下载结束后再继续同步
            final CountDownLatch latch = new CountDownLatch(1);
            ImageLoader.getInstance().requestFullImage(request, new ImageResponseListener() {
                @Override
                public void onImageResponse(ImageResult result) {
                    LogUtil.d(TAG, "Note::chatSaveToNotes--->onImageResponse: " + result);
                    // A response with result code 2 returns without counting down, so the wait
                    // goes on until a response with another code arrives; success and failure both
                    // release it.
                    if (result.getResultCode() == 2) {
                        return;
                    }
                    if (result.isSuccess()) {
                        LogUtil.d(TAG, "Note::chatSaveToNote 保存图片完成");
                    } else {
                        LogUtil.e(TAG, "Note::chatSaveToNote 保存图片失败" + result.getResultCode());
                    }
                    latch.countDown();
                }
            });
            try {
                // An interrupt only prints the stack trace, and the caller then carries on as if
                // the download had ended.
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the file proxy to copy each chat attachment into note storage and stores the returned
     * file id on its entity. The JSON sent depends on the file type and on the mapped chat type (1
     * user, 2 group, 3 topic, 4 other, as collectChatMessages sets them). Returns fileIndex
     * advanced by the number of entities, e.g. 2 with three entities gives 5, or -1 as soon as one
     * entity can't be transferred; entities before it keep the file ids already set.
     */
    int prepareFileIds(final Context context, final int chatType, final long chatId, final long senderId, int fileIndex,
                       final List<NotesFilesEntity> fileEntities) {
        for (NotesFilesEntity entity : fileEntities) {

            JSONObject jsonObject = new JSONObject();
            switch (entity.getFileType()) {
                // Type 1 is described by md5 and name and sent as an image.
                case 1:
                    jsonObject.put("md5", entity.getMd5());
                    jsonObject.put("name", entity.getFileName());
                    jsonObject.put("type", "image");

                    break;
                // Type 2 is an audio clip, identified by its original fid and md5.
                case 2:
                    jsonObject.put("name", entity.getFileName());
                    jsonObject.put("type", "audio");
                    jsonObject.put("fid", entity.getOriginalFid());
                    jsonObject.put("md5", entity.getMd5());
                    if (chatType == 4) {//大小音频区分
                        jsonObject.put("isBig", 0);
                    } else {
                        jsonObject.put("isBig", 1);
                    }

                    break;
                // Type 3 is a video: the sender id is always sent, and the chat id as gid only for
                // group and topic chats (mapped types 2 and 3).
                case 3:
                    jsonObject.put("type", "video_file");
                    jsonObject.put("sender", senderId);
                    jsonObject.put("fid", entity.getOriginalFid());
                    if (chatType == 2 || chatType == 3) {
                        jsonObject.put("gid", chatId);
                    }
                    break;
                case 4:
                    // Type 4 files: a one-to-one file needs only the sender, while group and topic
                    // files also carry name, size, md5 and the chat id under gid or tid. Mapped
                    // chat type 4 or any unknown type aborts the whole batch with -1.
                    switch (chatType) {
                        case 1:
                            jsonObject.put("type", "user_file");
                            jsonObject.put("sender", senderId);
                            break;
                        case 2:
                            jsonObject.put("name", entity.getFileName());
                            jsonObject.put("type", "group_file");
                            jsonObject.put("gid", chatId);
                            jsonObject.put("size", entity.getSize());
                            jsonObject.put("md5", entity.getMd5());
                            break;
                        case 3:
                            jsonObject.put("name", entity.getFileName());
                            jsonObject.put("type", "topic_file");
                            jsonObject.put("tid", chatId);
                            jsonObject.put("size", entity.getSize());
                            jsonObject.put("md5", entity.getMd5());
                            break;
                        case 4:
                            // NO File Now.
                            return -1;
                        default:
                            return -1;
                    }
                    // Added after the inner switch for every type 4 case that did not return.
                    jsonObject.put("fid", entity.getOriginalFid());
                    break;
                default:
                    return -1;
            }


            // A null or empty id from the transfer aborts the batch.
            final String fileId = FileProxyLogic.getInstance().transferFile(context, 1, jsonObject);
            if (TextUtils.isEmpty(fileId)) {
                return -1;
            }

            entity.setFileId(fileId);
            //转存视频缩略图
            if (entity.getFileType() == 3 && entity.getParams() != null) {
                // A video with params also has its thumbnail transferred as an image, described by
                // the thumbnail's md5 and name. The new id is stored in params, and a failed
                // thumbnail transfer aborts the batch like a failed file.
                JSONObject videoJson = new JSONObject();
                videoJson.put("md5", entity.getParams().getMd5());
                videoJson.put("name", entity.getParams().getFileName());
                videoJson.put("type", "image");
                final String thumbNailFileId = FileProxyLogic.getInstance().transferFile(context, 1, videoJson);
                if (TextUtils.isEmpty(thumbNailFileId)) {
                    return -1;
                }
                entity.getParams().setThumbnailId(thumbNailFileId);
            }

            fileIndex++;
        }
        return fileIndex;
    }

    /**
     * Requests one page of up to 30 notes and lets mergeNotesList fold the answer into the
     * database. sessionId and beginId are sent only when both are non-zero; with either at 0 the
     * request carries neither.
     */
    public void fetchNotesList(int pageNum, long sessionId, long noteId, List<NoteDetailsEntity> currentList) {
        LogUtil.d(TAG, "Note::getNotesList pageNmu:" + pageNum + " sessionId:" + sessionId + " beginId:" + noteId);
        final JSONObject param = new JSONObject();
        try {
            param.put("pageSize", 30);
            param.put("clientType", 1);
            if (sessionId != 0L && noteId != 0L) {
                param.put("sessionId", sessionId);
                param.put("beginId", noteId);
            }

            // Known notes are sent as noteId and lastModifyTime pairs, skipping notes never
            // created on the server (noteId 0). A null list sends no items key, while an empty
            // list sends an empty array.
            if (currentList != null) {
                JSONArray items = new JSONArray();
                for (NoteDetailsEntity item : currentList) {
                    JSONObject object = new JSONObject();
                    if (item.getNoteId() == 0) {
                        continue;
                    }
                    object.put("noteId", item.getNoteId());
                    object.put("lastModifyTime", item.getModifyTime());
                    items.add(object);
                }
                param.put("items", items);
            }
        } catch (JSONException e) {
            // If building the parameters fails, the request still goes out with whatever was put
            // so far.
            LogUtil.e(TAG, "Note::getNotesList", e);
        }

        LogUtil.D(TAG, "Note::getNotesList param:" + param);

        HttpClientMgr.getInstance().requestAsync(Constant.NOTE_API_URL + "note/list/get",
                param, null, new MessageListener() {
                    // A failed request toasts and posts a NotesListOtto with a null list and zero
                    // session and begin ids.
                    @Override
                    public void fail(int httpCode, String errorMsg) {
                        LogUtil.e(TAG, "Note::getNotesList param:" + param);
                        LogUtil.e(TAG, "Note::getNotesList onFailure:" + httpCode);
                        ToastUtil.showToast(R.string.note_get_fail);
                        HiApplication.getInstance().postEvent(new NotesListOtto(null, 0L, 0L, true, false, false));

                    }

                    @Override
                    public void receive(String response) {
                        LogUtil.D(TAG, "Note::getNotesList onSuccess");
                        NotesListResponseEntity entity = JSONObject.parseObject(response, NotesListResponseEntity.class);
                        // Codes 200 and 201 both carry data to merge; any other code is handed to
                        // fail, with the response code in place of an HTTP status.
                        if (entity.getCode() == 200 || entity.getCode() == 201) {
                            mergeNotesList(entity);
                        } else {
                            fail(entity.getCode(), null);
                        }
                    }
                });
    }

    /**
     * Opens an attachment three ways: inside the app when a complete local copy exists and its
     * extension is supported, through FileOpenExcess when a complete copy exists but the app can't
     * show it, and otherwise through NoteFileDetailActivity.
     */
    public void openFileDetail(Context context, NotesFilesEntity entity) {
        LogUtil.d(TAG, "Note::openFileDetail: " + entity.getFileName());
        String extension = FileTypeUtils.getExtension(entity.getLocalPath());
        boolean localFileReady = false;
        if (!TextUtils.isEmpty(entity.getLocalPath())) {
            File file = new File(entity.getLocalPath());
            // A copy counts as complete only when its length equals the recorded size. Anything
            // else, such as a partial download, is deleted and the entity's local path cleared, so
            // the detail screen gets an entity with no path.
            if (file.exists() && file.length() == entity.getSize()) {
                localFileReady = true;
            } else {
                if (!file.delete()) {
                    LogUtil.e(TAG, "delete file failed");
                }
                entity.setLocalPath(null);
            }
        }
        if (localFileReady && FileTypeUtils.isSupportedByApp(extension)) {
            FileTypeUtils.openFile(context, entity.getLocalPath(), entity.getFileName(),
                    (String) ObjectUtil.requireNonNull(extension), null, null);
            return;
        }
        if (localFileReady) {
            FShareFile shareFile = new FShareFile();
            shareFile.filePath = entity.getLocalPath();
            shareFile.fileName = entity.getFileName();
            shareFile.fileReadableLength = FileUtil3.formatFileSize(entity.getSize());
            shareFile.fileType = FileTypeHelper.getFileType(extension);
            Intent intent = new Intent(context, FileOpenExcess.class);
            intent.putExtra("fshare", shareFile);
            context.startActivity(intent);
            return;
        }
        Intent intent = new Intent(context, NoteFileDetailActivity.class);
        intent.putExtra("EXTRA_FILE_OBJ", entity);
        context.startActivity(intent);
    }

    /**
     * Downloads one attachment into the account's notes folder, sending getBizData so a shared
     * note's files are fetched under its share id. Status 3 records the local path on the note and
     * saves its file list to the database. Every status, 3 or not, is posted as an
     * UpdateFileOpStatusOttoEvent.
     */
    public void downloadFile(final NoteDetailsEntity note, final NotesFilesEntity file) {
        List<NotesFilesEntity> files = new ArrayList<>();
        files.add(file);
        FileProxyLogic.getInstance().downloadFilesByFileId(getUserNotesDir(), files, 1, getBizData(), new FileProxyLogic.TransferListener() {
            @Override
            public void onTransferStatus(FileProxyLogic.TransferStatus status) {
                LogUtil.d(TAG, "Note::downloadFile onStatusChange： + " + status.getFileId());
                if (status.getStatus() == 3) {
                    note.updateFileLocalPath(file);
                    NoteDbLogic.getInstance().updateFiles(note.getId(), note.getFiles());
                }
                UpdateFileOpStatusOttoEvent event = new UpdateFileOpStatusOttoEvent();
                event.setFileOpStatus(status);
                HiApplication.getInstance().postEvent(event);
            }
        });
    }

    /**
     * Folds a server listing into the local database, matching server entries to local rows by
     * noteId. Synced rows are overwritten. Unsynced rows hold local edits that overwriting would
     * lose, so they go through resolveConflictNote and are pushed as separate notes. Changed notes
     * are collected and posted in one NotesListOtto, with code == 201 passed on as a flag.
     */
    void mergeNotesList(NotesListResponseEntity note) {
        LogUtil.d(TAG, "Note::merge add items:" + note.getAdd_items());
        List<NoteDetailsEntity> items = new ArrayList<>();
        for (NoteDetailsEntity newItem : note.getAdd_items()) {// new content
            // lastUpdateTime takes the server's updateTime so later update and delete requests
            // send the version the server last gave.
            newItem.setLastUpdateTime(newItem.getUpdateTime());
            NoteDetailsEntity lastItem = NoteDbLogic.getInstance().getNoteByNoteId(newItem.getNoteId());
            // With no local row the server note is inserted and read back, so the posted item
            // carries the id the database assigned.
            if (lastItem == null) {// add to database
                NoteDbLogic.getInstance().insertNote(newItem);
                items.add(NoteDbLogic.getInstance().getNoteByNoteId(newItem.getNoteId()));
            } else {
                if (lastItem.isSynced()) {    // update to database
                    // Keeping the local id makes the update overwrite the existing row rather than
                    // add a new one.
                    newItem.setId(lastItem.getId());
                    if (!NoteDbLogic.getInstance().updateNote(newItem)) {
                        LogUtil.e(TAG, "merge updateNote fail");
                    }
                    items.add(newItem);
                } else {
                    // A note deleted here but changed on the server: when the server's updateTime
                    // is newer than the local lastUpdateTime, the deletion is dropped and the
                    // server version stored; otherwise the deletion stands. E.g. local 100 and
                    // server 150 restore the note, while equal times keep it deleted. Either way
                    // the note is left out of the posted list.
                    if (lastItem.isDelete()) { // delete and add conflict ,insert new item with no deleted tag
                        if (lastItem.getLastUpdateTime() < newItem.getUpdateTime()) {
                            NoteDbLogic.getInstance().removeNote(lastItem.getId());
                            NoteDbLogic.getInstance().insertNote(newItem);
                        }

                    } else {// add conflict,resolve conflict
                        // resolveConflictNote runs before the insert and gives the local row
                        // noteId 0, or a new one if its create succeeds, so the lookup by the
                        // server noteId afterwards finds the inserted server row.
                        LogUtil.d(TAG, "Note::merge add 冲突:" + lastItem.getId());
                        resolveConflictNote(lastItem);
                        NoteDbLogic.getInstance().insertNote(newItem);
                        items.add(NoteDbLogic.getInstance().getNoteByNoteId(newItem.getNoteId()));

                    }

                }


            }
        }
        LogUtil.d(TAG, "Note::merge modified items:" + note.getModify_items());
        // Modified notes follow the same rules as added ones, except that local deletion isn't
        // checked: any unsynced local row, deleted or not, becomes a conflict copy.
        for (NoteDetailsEntity newItem : note.getModify_items()) {// modify content
            NoteDetailsEntity lastItem = NoteDbLogic.getInstance().getNoteByNoteId(newItem.getNoteId());
            newItem.setLastUpdateTime(newItem.getUpdateTime());
            if (lastItem == null) {// add to database
                NoteDbLogic.getInstance().insertNote(newItem);
                items.add(NoteDbLogic.getInstance().getNoteByNoteId(newItem.getNoteId()));
            } else {
                if (lastItem.isSynced()) {    // update to database
                    newItem.setId(lastItem.getId());
                    NoteDbLogic.getInstance().updateNote(newItem);
                    items.add(newItem);
                } else {// 冲突解决
                    LogUtil.d(TAG, "Note::merge modified 冲突:" + lastItem.getId());
                    resolveConflictNote(lastItem);
                    NoteDbLogic.getInstance().insertNote(newItem);
                    items.add(NoteDbLogic.getInstance().getNoteByNoteId(newItem.getNoteId()));
                }

            }
        }

        LogUtil.d(TAG, "Note::merge deleted items:" + note.getDelete_items());
        // Server deletions remove synced rows and tell screens through DeleteNotesOtto. An
        // unsynced row is kept as a renamed conflict copy, so the local edit survives as a new
        // note.
        for (Long noteId : note.getDelete_items()) {
            NoteDetailsEntity lastItem = NoteDbLogic.getInstance().getNoteByNoteId(noteId);
            if (lastItem != null) {
                if (lastItem.isSynced()) {    // delete
                    NoteDbLogic.getInstance().removeNote(lastItem.getId());
                    HiApplication.getInstance().postEvent(new DeleteNotesOtto(lastItem.getId()));
                } else {// 冲突解决
                    LogUtil.d(TAG, "Note::merge delete 冲突：" + lastItem.getId());
                    resolveConflictNote(lastItem);
                }

            }
        }

        HiApplication.getInstance().postEvent(new NotesListOtto(items, note.getSessionId(), note.getBeginId(), note.getCode() == 201, false, true));

    }

    /**
     * Turns a local note that clashes with the server into a separate new note. The title gets a
     * bracketed suffix holding the modify time formatted as yyyy-MM-dd HH:mm minus its first two
     * characters, so the year shows as two digits. Update and create times become the server's
     * current time, noteId and lastUpdateTime become 0, and the row is saved under the same local
     * id. The note is then created on the server on the calling thread, unless its id is already
     * syncing.
     */
    private void resolveConflictNote(NoteDetailsEntity conflictNote) {
        LogUtil.D(TAG, "Note::createMergeNotesSync：" + conflictNote);
        String time = TimeUtil.format(conflictNote.getModifyTime(), "yyyy-MM-dd HH:mm");
        conflictNote.setTitle((conflictNote.getTitle() == null ? "" : conflictNote.getTitle()) + "(冲突 " + time.substring(2) + ")");
        conflictNote.setUpdateTime(ServerTimeManager.getInstance().getServerTime());
        conflictNote.setLastUpdateTime(0L);
        conflictNote.setNoteId(0L);
        conflictNote.setCreateTime(conflictNote.getUpdateTime());
        NoteDbLogic.getInstance().updateNote(conflictNote);
        HiApplication.getInstance().postEvent(new NotesUpdateOtto(conflictNote));
        if (!syncingIds.contains(conflictNote.getId())) {
            syncingIds.add(conflictNote.getId());
            createNoteSync(conflictNote);
            syncingIds.remove((Integer) conflictNote.getId());
        }
    }

    /**
     * Pushes every pending local change on a TaskExecutor thread in three passes over what
     * NoteDbLogic returns: deleted items, then items without a noteId, then unsynced items. The
     * class lock lets only one pass run at a time, and syncingIds skips notes another path is
     * already syncing.
     */
    public void syncAllNotes() {
        LogUtil.D(TAG, "Note::syncAllList");
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (NotesLogic.class) {
                    List<NoteDetailsEntity> deleteList = NoteDbLogic.getInstance().getDeletedItems();
                    for (NoteDetailsEntity noteDetailsEntity : deleteList) {
                        LogUtil.D(TAG, "Note::同步删除--" + noteDetailsEntity);
                        if (!syncingIds.contains(noteDetailsEntity.getId())) {
                            syncingIds.add(noteDetailsEntity.getId());
                            deleteNotesSync(noteDetailsEntity.getId(), false);
                            syncingIds.remove((Integer) noteDetailsEntity.getId());
                        }
                    }

                    List<NoteDetailsEntity> addList = NoteDbLogic.getInstance().getItemsWithoutNoteId();
                    for (NoteDetailsEntity noteDetailsEntity : addList) {
                        LogUtil.D(TAG, "Note::同步新建--" + noteDetailsEntity);
                        if (!syncingIds.contains(noteDetailsEntity.getId())) {
                            syncingIds.add(noteDetailsEntity.getId());
                            createNoteSync(noteDetailsEntity);
                            syncingIds.remove((Integer) noteDetailsEntity.getId());
                        }
                    }

                    List<NoteDetailsEntity> updateList = NoteDbLogic.getInstance().getUnsyncedItems();
                    for (NoteDetailsEntity noteDetailsEntity : updateList) {
                        LogUtil.D(TAG, "Note::同步更新--" + noteDetailsEntity);
                        if (!syncingIds.contains(noteDetailsEntity.getId())) {
                            syncingIds.add(noteDetailsEntity.getId());
                            updateNoteSync(noteDetailsEntity);
                            syncingIds.remove((Integer) noteDetailsEntity.getId());
                        }
                    }
                }

            }
        });

    }

    /**
     * Creates a local note on the server, blocking the calling thread. Attachments are brought to
     * the file proxy first; then the whole entity is posted as JSON. On code 200 the returned
     * noteId, contentMD5 and modifyTime are stored and the note is marked synced. An empty
     * response or another code leaves the row as it was, still unsynced, for a later sync pass.
     */
    void createNoteSync(NoteDetailsEntity note) {
        LogUtil.D(TAG, "Note::createNoteSync:" + note);

        if (note.getFiles() != null && note.hasUnuploadedFile()) {

            // For notes collected from chat (fromType 2), image message ids line up with files by
            // position, so file i comes from message imgIds[i]; this step is skipped when the
            // counts differ. Each file without a file id has its original image fetched and, while
            // its size is still 0, its size and digests filled in; the file list is then saved.
            if (note.getFromType() == 2) {

                List<Long> imgIds = note.getChatSource().getImgIds();
                if (imgIds != null && note.getFiles() != null && imgIds.size() == note.getFiles().size()) {

                    for (int i = 0; i < imgIds.size(); i++) {
                        NotesFilesEntity entity = note.getFiles().get(i);
                        if (TextUtils.isEmpty(entity.getFileId())) {
                            String localPath = entity.getLocalPath();
                            ChatMessage2 chatInformation = NoteDbLogic.getInstance().getMessageById(imgIds.get(i), note.getChatSource().getChatType());

                            if (chatInformation != null) {
                                saveChatImage(localPath, chatInformation);

                                if (entity.getSize() == 0) {
                                    prepareFileEntity(entity);
                                }
                            }
                        }
                    }

                    NoteDbLogic.getInstance().updateFiles(note.getId(), note.getFiles());

                }
            }

            // getFileIdsByImg answers with one JSON string per file, in file-list order, holding
            // fid and status. Each fid is stored on the matching file, and status 0 starts an
            // upload. A null or empty answer ends the method before the create request, so the
            // note keeps noteId 0.
            List<String> fileIds = FileProxyLogic.getInstance().getFileIdsByImg(note.getFiles());
            if (fileIds == null || fileIds.isEmpty()) {
                LogUtil.E(TAG, "Note::createNoteSync 获取文件上传状态失败" + note.getFiles());
                return;
            }

            for (int i = 0; i < fileIds.size(); i++) {
                JSONObject ret = JSONObject.parseObject(fileIds.get(i));
                String fileId = ret.getString("fid");
                NotesFilesEntity fileEntity = note.getFiles().get(i);
                fileEntity.setFileId(fileId);
                if (ret.getInteger("status") == 0) {
                    LogUtil.D(TAG, "Note::createNoteSync 开始在文件代理服务器上传文件--" + fileId);
                    FileProxyLogic.getInstance().uploadFile(fileId, fileEntity);
                } else {
                    LogUtil.D(TAG, "Note::createNoteSync 该文件已上传--" + fileId);
                }
            }
        }

        // toJSON serializes every bean property of the note, files included, as the create request
        // body.
        JSONObject object = (JSONObject) JSONObject.toJSON(note);
        String response = HttpClientMgr.getInstance().requestSync(Constant.NOTE_API_URL + "note/item/create", object.toString(), null)
                .getResponse();
        if (!TextUtils.isEmpty(response)) {
            JSONObject result = JSONObject.parseObject(response);
            if (result.getInteger("code") == 200) {
                LogUtil.D(TAG, "Note::createNoteSync：" + response);
                long noteId = result.getLong("noteId");
                String contentMD5 = result.getString("contentMD5");
                long modifyTime = result.getLong("modifyTime");
                note.setNoteId(noteId);
                note.setContentMD5(contentMD5);
                note.setModifyTime(modifyTime);
                note.setLastUpdateTime(note.getUpdateTime());
                note.setSynced(true);
                NoteDbLogic.getInstance().updateNote(note);
            } else {
                LogUtil.E(TAG, "Note::createNoteSync:" + object + ",response:" + response);
            }
        }

    }

    /**
     * Fills in size, MD5, bmd5 and SHA-256 hex for a local file, and copies it to an MD5-named
     * path under external storage. For example, a.jpg with MD5 m goes to NotesApp/notes/m.jpg. The
     * copy is made only when no such file exists or its length differs. An exception while hashing
     * or copying is printed, and the remaining digests are still computed.
     */
    private NotesFilesEntity prepareFileEntity(NotesFilesEntity entity) {
        String path = entity.getLocalPath();
        File file = new File(path);
        entity.setSize(file.length());

        try {
            entity.setMd5(FileUtil3.getFileMd5(path));

            String md5Path = Environment.getExternalStorageDirectory().getPath() + "/NotesApp/notes/" + entity.getMd5() + "." + FileUtil3.getExtension(path);
            File md5File = new File(md5Path);
            if (!md5File.exists() || (md5File.length() != file.length())) {
                FileUtil3.copyFile(path, md5Path);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        entity.setBmd5(FileUtil3.getBmd5(file));
        entity.setSha256(StringUtil.toHexString(FileDigestUtil.sha256HexOfFile(file)));

        LogUtil.D(TAG, "Note::createFileEntity--" + entity);
        return entity;
    }

    /**
     * A new local note as the web editor makes it: not yet on the server (noteId 0), unsynced,
     * written in the editor (fromType 1, format 1), created now by the server clock.
     */
    public NoteDetailsEntity createNoteDetails() {
        NoteDetailsEntity entity = new NoteDetailsEntity();
        entity.setNoteId(0L);
        entity.setFromType(1);
        entity.setFormat(1);
        entity.setCreateTime(ServerTimeManager.getInstance().getServerTime());
        entity.setLastUpdateTime(0L);
        entity.setModifyTime(0L);
        entity.setSynced(false);
        return entity;
    }

    /**
     * Blocking; stores a note from createNoteDetails locally, then creates it on the server, like
     * createNotesSync.
     */
    public void saveNote(NoteDetailsEntity note) {
        // The insert's id is narrowed to int and becomes the local id before the update event, so
        // screens receive the note with its database id.
        long resultId = NoteDbLogic.getInstance().insertNote(note);
        note.setId((int) resultId);
        HiApplication.getInstance().postEvent(new NotesUpdateOtto(note));
        if (!syncingIds.contains(note.getId())) {
            syncingIds.add(note.getId());
            createNoteSync(note);
            syncingIds.remove((Integer) note.getId());
        }
    }

    /**
     * Runs createNotesSync on a TaskExecutor thread; its result is discarded.
     */
    public void createNoteAsync(final NotesCreateEntity note) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                createNotesSync(note);
            }
        });

    }

    /**
     * Saves a create request locally and posts it to the screens at once, then creates it on the
     * server on the calling thread unless the new id is already syncing. Returns true once the
     * local save is done, whatever the server answered, so callers' success toasts mean the note
     * is stored locally.
     */
    boolean createNotesSync(NotesCreateEntity note) {
        LogUtil.D(TAG, "Note::createNotesSync:" + note);

        NoteDetailsEntity newEntity = saveNoteToDb(note);
        if (newEntity != null) {
            HiApplication.getInstance().postEvent(new NotesUpdateOtto(newEntity));
        } else {
            ToastUtil.showToast(R.string.notes_collecting_failed);
            LogUtil.e(TAG, "createNoteSync saveNoteToDB fail:");
            return false;
        }


        if (!syncingIds.contains(newEntity.getId())) {
            syncingIds.add(newEntity.getId());
            createNoteSync(newEntity);
            syncingIds.remove((Integer) newEntity.getId());
        }
        return true;
    }

    /**
     * Name shown above a collected message. Group messages use the member's group nickname, then
     * the message's display name. Other messages use the agent's show name for agent messages from
     * others, the account nickname or display name for the user's own, and the contact's show name
     * otherwise. When only the display name or nothing is found, a contact info request for the
     * sender is started and the display name or an empty string returned.
     */
    String getSenderName(ChatMessage2 information) {
        if (information.isGroupMsg()
                && information.getGroupId() > 0) {
            Contact member = ContactManager.getInstance().getGroupMember(information.getFromImid(), information.getGroupId());
            if (member != null) {
                return member.getGroupNickName();
            }

            if (!TextUtils.isEmpty(information.getDisplayName())) {
                ContactManager.getInstance().requestContactInfo(information.getFromImid());
                return information.getDisplayName();
            }
            ContactManager.getInstance().requestContactInfo(information.getFromImid());

            return "";
        } else {
            Contact contact = null;
            if (information.isAgentMsg() && !information.isSentBySelf()) {
                ContactBase base = AgentInfoLogic.getInstance().getAgent(information.oppositeUid);
                if (base != null) {
                    return base.getShowName();
                }
            } else if (information.isSentBySelf()) {
                UserAccount userAccount = AccountManager.getInstance().getCurrentUser();
                if (userAccount != null) {
                    if (userAccount.nickname != null) {
                        return userAccount.nickname;
                    } else {
                        return information.getDisplayName();
                    }
                } else {
                    return information.getDisplayName();
                }
            } else {
                contact = ContactManager.getInstance().getContactByUid(information.oppositeUid);
            }

            if (contact != null) {
                return contact.getShowName();
            }

            if (!TextUtils.isEmpty(information.getDisplayName())) {
                ContactManager.getInstance().requestContactInfo(information.getFromImid());
                return information.getDisplayName();
            }
            ContactManager.getInstance().requestContactInfo(information.getFromImid());

            return "";
        }
    }

    /**
     * Opens the editor on a local note, passing the entity and viewer params whose URL names its
     * local id.
     */
    public void openNoteEditor(Context context, NoteDetailsEntity item) {
        NotesLogic.NoteViewerParams params = new NotesLogic.NoteViewerParams();
        params.setLocalNoteId(item.getId());
        Intent intent = new Intent(context, NoteEditActivity.class);
        intent.putExtra("detail_data", item);
        intent.putExtra("viewerParams", params);
        context.startActivity(intent);
    }

    /**
     * Saves a web link as a note on a TaskExecutor thread. The title is the link label plus the
     * given title, the content a share card built from title, description, url and picture. The
     * remark is the description cut to 200 characters, or empty when absent, so a 250-character
     * description keeps characters 0 to 199.
     */
    public void collectLink(final Context context, final String title, final String description, final String url, final String picUrl) {
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                NotesCreateEntity entity = new NotesCreateEntity();
                entity.setFromType(1);
                entity.setTitle(context.getString(R.string.link_display) + title);
                String abstractStr = description;
                if (TextUtils.isEmpty(description)) {
                    abstractStr = "";
                } else if (abstractStr.length() > 200) {
                    abstractStr = abstractStr.substring(0, 200);
                }
                entity.setRemark(abstractStr);
                entity.setFormat(1);
                entity.setUpdateTime(ServerTimeManager.getInstance().getServerTime());
                entity.setCreateTime(entity.getUpdateTime());
                entity.setFiles(new ArrayList<NotesFilesEntity>());


                String content = NoteXmlConverter.buildShareCard(title, description, url, picUrl);
                entity.setContent(content);


                if (createNotesSync(entity)) {
                    ToastUtil.showToast(R.string.notes_collect_sucessfully);
                } else {
                    ToastUtil.showToast(R.string.notes_collecting_failed);
                }

            }
        });


    }

    /**
     * Returns true when offline and also posts a tip dialog to the main looper, so callers on any
     * thread can use it as a guard and return. Both dialog callbacks return true and do nothing
     * else.
     */
    public static boolean checkNetworkUnavailable() {
        if (!NetworkUtil2.isNetworkConnected(HiApplication.context)) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DialogManager.getInstance().showTipDialog(R.string.network_tile, R.string.not_network_content, R.string.network_know_btn, new DialogManager.DialogCallback() {
                        @Override
                        public boolean leftLogic() {
                            return true;
                        }

                        @Override
                        public boolean rightLogic() {
                            return true;
                        }
                    }, false);
                }
            });
            return true;
        }
        return false;

    }

    /**
     * Opens the notes list in mode 2 for one chat, passing its chat type and id; a null context or
     * no network stops it.
     */
    public void openNotesList(final BaseBridgeActivity context, final int chatType, final long chatId) {
        if (context == null) {
            return;
        }

        if (checkNetworkUnavailable()) {
            return;
        }
        Intent intent = new Intent(context, NotesListActivity.class);
        intent.putExtra("mode", 2);
        intent.putExtra("chatType", chatType);
        intent.putExtra("chatId", chatId);
        context.startActivity(intent);
    }


    /**
     * Shares a local note to chats picked in SelectActivity. The note is read on a worker thread,
     * preferring currentNote when it has the same local id. A missing note, one never created on
     * the server, or one with unsynced edits is not shared; a toast asks the user to wait for
     * syncing.
     */
    public void shareLocalNote(final SelectActivity activity, final int localNoteId) {
        if (checkNetworkUnavailable()) {
            return;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                NoteDetailsEntity item;
                if (currentNote != null && currentNote.getId() == localNoteId) {
                    item = currentNote;
                } else {
                    item = NoteDbLogic.getInstance().getNoteById(localNoteId);
                }

                if (item == null || item.getNoteId() == 0 || !item.isSynced()) {
                    ToastUtil.showToast(R.string.notes_synchronizing_wait);
                } else {
                    sendNoteToTargets(activity, item);
                }
            }
        });
    }


    /**
     * Shares the shared note being viewed by forwarding the chat message it was opened from,
     * rather than creating a new share.
     */
    public void shareCurrentNote(final SelectActivity activity) {
        if (currentNote == null) {
            ToastUtil.showToast(R.string.note_share_fail);
            return;
        }
        selectAndSendNote(activity, chatInformation, currentNote);


    }

    /**
     * Sets the selection callback before launching the picker, so the choice arrives through it.
     * On confirm it hides the keyboard, returns false when offline, flags a leave message for
     * reporting, forwards the one message with the leave text, toasts, reports and finishes the
     * picker's activities.
     */
    private void selectAndSendNote(final SelectActivity activity, final ChatMessage2 info, final NoteDetailsEntity item) {
        SelectParameters parameters = new SelectParameters();
        parameters.setMode(0);
        parameters.setSelectType(31);
        parameters.setMaxCount(1);
        parameters.setShareMode(true);
        activity.setSelectCallback(new SelectCallback() {
            @Override
            public void onSelectFinish(final Activity[] stackActivities, final Map<Integer, List<Long>> selectedMap) {
                ShareMultiActionReporter.forwardFrom = 3;
                ShareDialogManager.getInstance().showNoteShareDialog(activity, item, stackActivities, selectedMap, new ShareDialogManager.Callback() {
                    @Override
                    public boolean onConfirm(EditText leaveMsg) {
                        final InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputMethodManager != null) {
                            inputMethodManager.hideSoftInputFromWindow(leaveMsg.getWindowToken(), 0);
                        }

                        if (NotesLogic.checkNetworkUnavailable()) {
                            return false;
                        }

                        if (!TextUtils.isEmpty(leaveMsg.getText().toString())) {//入口1:分享回话留言
                            ShareMultiActionReporter.addMsg = 1;
                        }


                        final List<ChatMessage2> checkedMessages = new ArrayList<>();
                        checkedMessages.add(info);
                        MessageManager.getInstance().forwardMessages(checkedMessages, selectedMap, leaveMsg.getText().toString());
                        ToastUtil.showToast(R.string.sendok);
                        ShareMultiActionReporter.reportActionsDefault(selectedMap);
                        finishActivities(stackActivities);
                        return true;
                    }

                    @Override
                    public boolean onCancel() {
                        return true;
                    }
                });
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {

            }
        });
        //入口2:准备发送
        SelectLauncher.launch(activity, parameters, null);
    }

    /**
     * Finishes the activities from the last array entry back to the first.
     */
    void finishActivities(Activity[] stackActivities) {
        for (int i = stackActivities.length - 1; i >= 0; i--) {
            stackActivities[i].finish();
        }

    }

    /**
     * Lets the user pick chats and, on confirm, shares the note to each through shareNoteToChat,
     * which creates a share on the server and then sends a card message. The callback and entry
     * value are set before launch, since the callback is stored on the activity and called when
     * selection ends.
     */
    void sendNoteToTargets(final SelectActivity activity, final NoteDetailsEntity item) {
        SelectParameters parameters = new SelectParameters();
        parameters.setMode(0);
        parameters.setSelectType(31);
        parameters.setMaxCount(1);
        parameters.setShareMode(true);

        activity.setSelectCallback(new SelectCallback() {
            @Override
            public void onSelectFinish(final Activity[] stackActivities, final Map<Integer, List<Long>> selectedMap) {
                ShareMultiActionReporter.forwardFrom = 3;
                ShareDialogManager.getInstance().showNoteShareDialog(activity, item, stackActivities, selectedMap, new ShareDialogManager.Callback() {
                    @Override
                    public boolean onConfirm(EditText leaveMsg) {
                        final InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputMethodManager != null) {
                            inputMethodManager.hideSoftInputFromWindow(leaveMsg.getWindowToken(), 0);
                        }

                        if (NotesLogic.checkNetworkUnavailable()) {
                            return false;
                        }

                        if (!TextUtils.isEmpty(leaveMsg.getText().toString())) {//入口1:分享回话留言
                            ShareMultiActionReporter.addMsg = 1;
                        }


                        // A one-second pause comes before every Nth share, N being the processor
                        // count: with 4 processors the 4th and 8th targets wait, spacing out the
                        // share requests.
                        int finalCnt = 0;
                        Set<Integer> keySet = selectedMap.keySet();
                        for (int key : keySet) {
                            List<Long> values = selectedMap.get(key);
                            for (long value : values) {
                                if (++finalCnt % Runtime.getRuntime().availableProcessors() == 0) {
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        LogUtil.d(TAG, "notesLogic waiting end");
                                    }
                                }

                                // Each call returns once its request is queued, so the success
                                // toast below reports sending, not server results.
                                shareNoteToChat(item, key, value, leaveMsg.getText().toString());

                            }
                        }
                        ToastUtil.showToast(R.string.sendok);
                        ShareMultiActionReporter.reportActionsDefault(selectedMap);
                        finishActivities(stackActivities);
                        return true;
                    }

                    @Override
                    public boolean onCancel() {
                        return true;
                    }
                });
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {

            }
        });
        //入口2:准备发送
        ShareMultiActionReporter.entry = 4;
        SelectLauncher.launch(activity, parameters, null);
    }


    /**
     * Asynchronously creates a server share from the note's noteId and lastUpdateTime, and on code
     * 200 sends the card with the returned shareId. Returns true once the request is queued; a
     * failed request or other code is only logged.
     */
    public boolean shareNoteToChat(final NoteDetailsEntity item, final int chatType, final long chatId, final String message) {
        JSONObject add = new JSONObject();
        try {
            add.put("noteId", item.getNoteId());
            add.put("lastUpdateTime", item.getLastUpdateTime());
        } catch (Exception e) {
            LogUtil.e(TAG, "shareNote", e);
            return false;
        }

        HttpClientMgr.getInstance().requestAsync(Constant.NOTE_API_URL + "/note/share/create",
                add, null, new MessageListener() {
                    @Override
                    public void fail(int httpCode, String errorMsg) {
                        LogUtil.e(TAG, "onFailure:" + httpCode);
                    }

                    @Override
                    public void receive(String response) {
                        LogUtil.D(TAG, "onSuccess:" + response);

                        if (!TextUtils.isEmpty(response)) {
                            JSONObject msg = JSONObject.parseObject(response);
                            if (msg != null && msg.containsKey("code")) {
                                int code = msg.getInteger("code");
                                if (code != 200) {
                                    LogUtil.e(TAG, "shareNote create share note fail:" + code);
                                } else {
                                    sendShareMessage(item, msg.getString("shareId"), chatType, chatId, message);
                                }
                            }
                        }

                    }
                });
        return true;
    }

     /**
      * Builds the share card and sends it, followed by a text message when a leave message is
      * given, as one list to MsgSenderManager. Returns false for a null note or an empty share id.
      * Title, format and remark come from the note.
      */
     boolean sendShareMessage(final NoteDetailsEntity item, final String shareNoteId, final int chatType, final long chatId, final String message) {
        LogUtil.d(TAG, "sendShareNoteMessage");
        if (item == null || TextUtils.isEmpty(shareNoteId)) {
            LogUtil.d(TAG, "sendShareNoteMessage invalid parameter");
            return false;
        }

        ShareNoteEntity shareNote = new ShareNoteEntity();
        shareNote.setShareId(shareNoteId);
        shareNote.setFormat(item.getFormat());
        shareNote.setTitle(item.getTitle());
        shareNote.setContent(item.getRemark());
        List<String> imageUrls = new ArrayList<>();
        shareNote.setImgUrls(imageUrls);
        // Picks up to three preview pictures. The first file decides: an image starts a run of
        // images, a video gives only its thumbnail, a type 4 file gives only a fixed file picture,
        // and any other type gives none. After the first, images are added until a non-image or
        // the third picture. Files image, image, audio, image give two pictures.
        boolean needUriLink = true;
        filesLoop:
        for (NotesFilesEntity file : item.getFiles()) {
            if (needUriLink) {
                switch (file.getFileType()) {
                    case 1:
                        imageUrls.add(buildThumbnailUrl(shareNoteId, file.getFileId()));
                        break;
                    case 3:
                        imageUrls.add(buildThumbnailUrl(shareNoteId, file.getParams().getThumbnailId()));
                        break filesLoop;
                    case 4:
                        imageUrls.add("https://notes.example/imgs/file.jpg");
                        break filesLoop;
                    default:
                        break filesLoop;
                }
            } else if (file.getFileType() == 1) {
                imageUrls.add(buildThumbnailUrl(shareNoteId, file.getFileId()));
            } else {
                break;
            }

            if (imageUrls.size() == 3) {
                break;
            }
            if (needUriLink) {
                needUriLink = false;
            }
        }
        List<BaseMessage> messages = new ArrayList<>();

        NoteShareMessageBuilder messageBuilder = new NoteShareMessageBuilder();
        messageBuilder.setNote(shareNote);
        UserAccount loginUser = AccountManager.getInstance().getCurrentUser();
        messageBuilder.setSenderId(loginUser.imid);

        messageBuilder.setReceiverId(chatId);
        messageBuilder.setChatType(chatType);
        messages.add(messageBuilder);
        if (!TextUtils.isEmpty(message)) {
            TextMessageBuilder builder = new TextMessageBuilder();
            builder.setStatus(1);
            builder.setMessage(message);
            builder.setSenderId(loginUser.imid);
            builder.setReceiverId(chatId);
            builder.setChatType(chatType);
            messages.add(builder);
        }
        MsgSenderManager.getInstance().sendMessageList(messages);
        return true;
    }

    /**
     * Download URL for a file of a shared note: the share id goes in biz_data and the file id in
     * fid, with the query separators written HTML-escaped and a fixed suffix appended.
     */
    private String buildThumbnailUrl(String shareNoteId, String fileId) {
        return (Constant.NOTE_FILE_URL + "download?biz_code=1&amp;biz_data=" + shareNoteId + "&amp;fid=" + fileId) + "@s_2,w_414,h_414";
    }

    /**
     * Runs deleteNotesSync for the local id on a TaskExecutor thread, skipped while that id is
     * syncing.
     */
    public void syncNoteById(final int localNoteId, final boolean fromJs) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (!syncingIds.contains(localNoteId)) {
                    syncingIds.add(localNoteId);
                    deleteNotesSync(localNoteId, fromJs);
                    syncingIds.remove((Integer) localNoteId);
                }
            }
        });
    }

    /**
     * Deletes a note locally and on the server, blocking. A note never created on the server
     * (noteId 0) is removed outright, and only in that case is notesDeleteListener told code 200
     * when fromJs is set. Otherwise the row is marked deleted and screens told before the server
     * request. Returns false only for an unknown id or a JSON error.
     */
    boolean deleteNotesSync(int localNoteId, boolean fromJs) {
        LogUtil.D(TAG, "Note::deleteNotesSync id:" + localNoteId + " fromJs:" + fromJs);
        NoteDetailsEntity item = loadNoteById(localNoteId);
        if (item == null) {
            return false;
        }
        LogUtil.D(TAG, "Note::deleteNotesSync:" + item);
        if (item.getNoteId() == 0) {
            HiApplication.getInstance().postEvent(new DeleteNotesOtto(localNoteId));
            NoteDbLogic.getInstance().removeNote(localNoteId);
            if (fromJs) {
                CallJsFunctionEvent.callFunction("notesDeleteListener", "{\"code\":200}");
            }
            return true;
        } else {
            // Marking rather than removing keeps the deletion for syncAllNotes, whose first pass
            // reads NoteDbLogic's deleted items and sends them again.
            NoteDbLogic.getInstance().markNoteDeleted(localNoteId);
            HiApplication.getInstance().postEvent(new DeleteNotesOtto(localNoteId));
        }

        JSONObject deleteParam = new JSONObject();
        try {
            deleteParam.put("noteId", item.getNoteId());
            deleteParam.put("lastUpdateTime", item.getLastUpdateTime());
        } catch (Exception e) {
            LogUtil.E(TAG, "deleteNotesSync" + e);
            return false;
        }

        String response = HttpClientMgr.getInstance().requestSync(Constant.NOTE_API_URL + "note/item/delete", deleteParam.toString(), null)
                .getResponse();

        // No response counts as done here, while the row stays marked deleted.
        if (TextUtils.isEmpty(response)) {
            return true;
        }
        LogUtil.D(TAG, "Note::deleteNotesSync onSuccess:" + response);


        switch (JSONObject.parseObject(response).getInteger("code")) {
            case 200:
                NoteDbLogic.getInstance().removeNote(localNoteId);
                break;
            // On 423 the local row is dropped and the server's conflicting version, when the
            // response carries one, is inserted in its place, so the note comes back instead of
            // being deleted. Other codes leave the row marked deleted.
            case 423: {
                NoteDetailsEntity conflictNote = JSONObject.parseObject(JSONObject.parseObject(response).getString("conflictNote"),
                        NoteDetailsEntity.class);

                NoteDbLogic.getInstance().removeNote(item.getId());
                if (conflictNote != null) {
                    NoteDbLogic.getInstance().insertNote(conflictNote);
                }

                LogUtil.E(TAG, "Note::deleteNotesSync--冲突--" + deleteParam + ",response:" + response);
            }
            break;
            default:
                LogUtil.E(TAG, "Note::deleteNotesSync--失败--" + deleteParam + ",response:" + response);
                break;

        }


        return true;
    }

    /**
     * Queues updateNoteSync on a TaskExecutor thread, skipped while the note's id is syncing.
     */
    public void updateNote(final NoteDetailsEntity item) {
        LogUtil.d(TAG, "Note::updateNote:" + item);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (!syncingIds.contains(item.getId())) {
                    syncingIds.add(item.getId());
                    updateNoteSync(item);
                    syncingIds.remove((Integer) item.getId());
                }
            }
        });
    }

    /**
     * Pushes a local edit to the server, blocking. The note is saved as unsynced and shown first,
     * so a failed request leaves it for a later sync pass. The proxy status of every attached file
     * is checked, not only unuploaded ones, and status 0 files are uploaded as in createNoteSync.
     */
    void updateNoteSync(NoteDetailsEntity note) {
        LogUtil.d(TAG, "Note::updateNoteSync:" + note);
        note.setSynced(false);
        NoteDbLogic.getInstance().updateNote(note);
        HiApplication.getInstance().postEvent(new NotesUpdateOtto(note));

        if (note.getFiles() != null && !note.getFiles().isEmpty()) {
            List<String> fileTransStatus = FileProxyLogic.getInstance().getFileIdsByImg(note.getFiles());

            if (fileTransStatus == null || fileTransStatus.isEmpty()) {
                LogUtil.D(TAG, "Note::查询失败--");
            } else {

                for (int i = 0; i < fileTransStatus.size(); i++) {
                    JSONObject ret = JSONObject.parseObject(fileTransStatus.get(i));
                    String fileId = ret.getString("fid");
                    NotesFilesEntity fileEntity = note.getFiles().get(i);
                    fileEntity.setFileId(fileId);
                    if (ret.getInteger("status") == 0) {
                        LogUtil.D(TAG, "Note::开始在文件代理服务器上传文件--" + fileId);
                        FileProxyLogic.getInstance().uploadFile(fileId, fileEntity);
                    } else {
                        LogUtil.D(TAG, "Note::该文件已上传--" + fileId);
                    }
                }
            }

        }

        // lastUpdateTime carries the updateTime recorded at the last successful sync; a JSON error
        // still sends whatever was put.
        JSONObject add = null;
        try {
            add = new JSONObject();
            add.put("lastUpdateTime", note.getLastUpdateTime());
            add.put("noteId", note.getNoteId());
            add.put("updateTime", note.getUpdateTime());
            add.put("title", note.getTitle());
            add.put("abstract", note.getRemark());
            add.put("content", note.getContent());
            add.put("files", note.getFiles());
            add.put("isSticked", note.getIsSticked());
        } catch (Exception e) {
            e.printStackTrace();


        }

        String response = HttpClientMgr.getInstance().requestSync(Constant.NOTE_API_URL + "note/item/update", add != null ? add.toString() : null, null)
                .getResponse();
        LogUtil.D(TAG, "Note::update response:" + response);

        // An empty response leaves the note unsynced and skips the editor callback.
        if (TextUtils.isEmpty(response)) {
            return;
        }

        JSONObject result = JSONObject.parseObject(response);

        // The editor's notesSaveListener gets the response code before the switch, for every code
        // including errors.
        CallJsFunctionEvent.callFunction("notesSaveListener", "{\"code\":" + result.getInteger("code") + "}");

        switch (result.getInteger("code")) {
            // On 200 the note takes the server's modifyTime and contentMD5, its updateTime becomes
            // its lastUpdateTime, and it is saved as synced and shown.
            case 200: {
                long modifyTime = result.getLong("modifyTime");
                String contentMD5 = result.getString("contentMD5");

                note.setModifyTime(modifyTime);
                note.setLastUpdateTime(note.getUpdateTime());
                note.setContentMD5(contentMD5);
                note.setSynced(true);
                NoteDbLogic.getInstance().updateNote(note);
                HiApplication.getInstance().postEvent(new NotesUpdateOtto(note));
            }
            break;
            case 423: {
                LogUtil.E(TAG, "Note::updateNote--冲突--" + add + ",response:" + response);
                NoteDetailsEntity conflictNote = JSONObject.parseObject(JSONObject.parseObject(response).getString("conflictNote"),
                        NoteDetailsEntity.class);

                // On conflict, the local edit becomes a renamed new note. The server's conflict
                // version, when present, is then stored as a new row, marked synced.
                resolveConflictNote(note);
                if (conflictNote != null) {
                    conflictNote.setSynced(true);
                    conflictNote.setId((int) NoteDbLogic.getInstance().insertNote(conflictNote));
                    HiApplication.getInstance().postEvent(new NotesUpdateOtto(conflictNote));
                }
            }
            break;
            default:
                LogUtil.E(TAG, "Note::updateNote--error--" + result.getInteger("code") + ",param:" + add + ",response:" + response);
                break;

        }
    }

    /**
     * Fetches a shared note by share id and shows it in the editor. The note gets an id made from
     * the server time narrowed to int and is not written to the database here; getItemDetail
     * treats such ids as rows still to insert.
     */
    public void getSharedNote(final String shareId) {
        JSONObject get = new JSONObject();
        try {
            get.put("shareId", shareId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpClientMgr.getInstance().requestAsync(Constant.NOTE_API_URL + "/note/share/get",
                get, null, new MessageListener() {
                    @Override
                    public void fail(int httpCode, String errorMsg) {
                        LogUtil.e(TAG, "onFailure:" + httpCode);
                    }

                    @Override
                    public void receive(String response) {
                        LogUtil.D(TAG, "Note::getSharedNote--onSuccess:" + response);
                        currentNote = JSONObject.parseObject(response, NoteDetailsEntity.class);
                        currentNote.setId((int) ServerTimeManager.getInstance().getServerTime());
                        currentNote.setLastUpdateTime(currentNote.getUpdateTime());

                        // On 200 the note is kept as currentNote and shown; its files are then
                        // announced to the editor and downloaded.
                        if (currentNote.getCode() == 200) {// save to database
                            setCurrentNote(currentNote);


                            HiApplication.getInstance().postEvent(new NotesDetailOtto(response));
                            HiApplication.getInstance().postEvent(new NotesUpdateOtto(currentNote));
                            // The 100 ms pause comes between the detail event and sending the file
                            // list to the editor; an interrupt only ends it early.
                            if (!currentNote.getFiles().isEmpty()) {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    LogUtil.d(TAG, "sendShareNoteMessage waiting end");
                                }
                                notifyReceiveFiles(currentNote.getFiles());
                            }

                            inlineDownloadFiles(currentNote.getId(), currentNote.getFiles());

                        } else {
                            fail(currentNote.getCode(), null);
                        }
                    }
                });
    }

    /**
     * Makes images and audio (types 1 and 2) available to the editor. A file whose local copy's
     * length matches its size is reported to the editor at once; the rest are collected, and when
     * any remain the proxy download is started. Each status 3 saves the file list under
     * localNoteId and reports the file whose id matches the finished one.
     */
    void inlineDownloadFiles(final int localNoteId, final List<NotesFilesEntity> files) {
        LogUtil.d(TAG, "Note::inlineDownLoadFiles start");
        final List<NotesFilesEntity> fileList = new ArrayList<>();
        for (NotesFilesEntity file : files) {
            if (file.getFileType() == 1 || file.getFileType() == 2) {
                if (!TextUtils.isEmpty(file.getLocalPath())) {
                    File localFile = new File(file.getLocalPath());
                    if (localFile.exists() && localFile.length() == file.getSize()) {
                        notifyFileReceived(file);
                        continue;
                    }
                }
                fileList.add(file);
            }
        }
        if (!fileList.isEmpty()) {
            FileProxyLogic.getInstance().downloadFilesByFileId(getUserNotesDir(), files, 1, getBizData(), new FileProxyLogic.TransferListener() {
                @Override
                public void onTransferStatus(FileProxyLogic.TransferStatus status) {
                    LogUtil.d(TAG, "Note::inlineDownLoadFiles onStatusChange + " + status.getFileId());

                    if (status.getStatus() == 3) {
                        NoteDbLogic.getInstance().updateFiles(localNoteId, files);
                        for (NotesFilesEntity file : fileList) {
                            if (file.getFileId().equals(status.getFileId())) {
                                notifyFileReceived(file);
                                break;

                            }
                        }
                    }

                }
            });
        }
    }

    /**
     * Sends the editor a note's files through the noteOnReceiveFile JavaScript callback, as a JSON
     * object with code 200 and the file list, on the main thread.
     */
    void notifyReceiveFiles(final List<NotesFilesEntity> files) {
        HiApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {

                JSONObject response = new JSONObject();
                response.put("code", 200);
                response.put("files", files);
                CallJsFunctionEvent.callFunction("noteOnReceiveFile", response.toJSONString());
            }
        });
    }

    /**
     * Same callback as notifyReceiveFiles, but for one file wrapped in a one-element list.
     */
    void notifyFileReceived(final NotesFilesEntity file) {
        HiApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {

                JSONObject response = new JSONObject();
                response.put("code", 200);
                List<NotesFilesEntity> files = new ArrayList<>();
                files.add(file);
                response.put("files", files);
                CallJsFunctionEvent.callFunction("noteOnReceiveFile", response.toJSONString());
            }
        });
    }

    /**
     * Pauses, through the file proxy, the download of the file with this entity's file id.
     */
    public void cancelFileTransfer(NotesFilesEntity entity) {
        FileProxyLogic.getInstance().pauseDownload(entity.getFileId());
    }

    /**
     * Shows a note in the editor. shareId is cleared first so getBizData returns "data" for local
     * notes. currentNote, when set, is used whatever its id; otherwise the row is loaded by local
     * id. A note with content is shown from memory; one without is fetched by noteId.
     */
    public void getItemDetail(final int localNoteId) {
        LogUtil.D(TAG, "Note::getItemDetail localId：" + localNoteId);
        shareId = null;
        final NoteDetailsEntity item;
        if (currentNote != null) {
            item = currentNote;
        } else {
            item = NoteDbLogic.getInstance().getNoteById(localNoteId);
        }
        if (item == null) {
            ToastUtil.showToast(R.string.note_get_fail);
            LogUtils.e(TAG, "Note::getItemDetail no NoteDetailsEntity");
            return;
        }

        // Shown from memory: detail event, then after 100 ms the file list, then downloads of
        // missing images and audio.
        if (!TextUtils.isEmpty(item.getContent())) {
            LogUtil.D(TAG, "Note::getItemDetail--" + item);
            HiApplication.getInstance().postEvent(new NotesDetailOtto(JSON.toJSONString(item)));
            if (!item.getFiles().isEmpty()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    LogUtils.d(TAG, "sleep timeout");
                }
                notifyReceiveFiles(item.getFiles());
            }
            inlineDownloadFiles(localNoteId, item.getFiles());
            return;
        }
        // load from server
        final JSONObject getModel = new JSONObject();
        try {
            getModel.put("noteId", item.getNoteId());
        } catch (JSONException e) {
            LogUtils.e(TAG, "Note::getItemDetail" + e);
            return;
        }

        HttpClientMgr.getInstance().requestAsync(Constant.NOTE_API_URL + "note/item/get",
                getModel, null, new MessageListener() {
                    @Override
                    public void fail(int httpCode, String errorMsg) {
                        // A failed fetch posts the noteId in a GetDataFromServerFailEvent and
                        // toasts.
                        LogUtil.E(TAG, "Note::getItemDetail--onFailure:" + httpCode);
                        GetDataFromServerFailEvent event = new GetDataFromServerFailEvent();
                        event.setDataId(item.getNoteId());
                        HiApplication.getInstance().postEvent(event);

                        ToastUtil.showToast(R.string.note_get_fail);

                    }

                    @Override
                    public void receive(String response) {
                        LogUtil.D(TAG, "Note::getItemDetail--onSuccess:" + response);
                        final NoteDetailsEntity newItem = JSONObject.parseObject(response, NoteDetailsEntity.class);
                        newItem.setId(localNoteId);
                        newItem.setLastUpdateTime(newItem.getUpdateTime());

                        if (newItem.getCode() == 200) {// save to database

                            // Local ids from 1 to 10000000 are updated in place. Other ids, such
                            // as the one getSharedNote makes from the server time, are inserted
                            // first, then the server copy written, and the row found by noteId
                            // gives both objects its database id.
                            if (localNoteId <= 10000000 && localNoteId > 0) {
                                NoteDbLogic.getInstance().updateNote(newItem);
                            } else {
                                NoteDbLogic.getInstance().insertNote(item);
                                NoteDbLogic.getInstance().updateNote(newItem);

                                NoteDetailsEntity db = NoteDbLogic.getInstance().getNoteByNoteId(newItem.getNoteId());
                                item.setId(db.getId());
                                newItem.setId(db.getId());
                            }


                            HiApplication.getInstance().postEvent(new NotesDetailOtto(response));
                            HiApplication.getInstance().postEvent(new NotesUpdateOtto(newItem));
                            if (!newItem.getFiles().isEmpty()) {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    LogUtils.d(TAG, "sleep timeout");
                                }
                                notifyReceiveFiles(newItem.getFiles());
                            }
                            inlineDownloadFiles(localNoteId, newItem.getFiles());
                        } else {
                            fail(newItem.getCode(), null);
                        }
                    }
                });
    }

    public void setCurrentNote(NoteDetailsEntity currentNote) {
        this.currentNote = currentNote;
    }

    public NoteDetailsEntity getCurrentNote() {
        return this.currentNote;
    }

    /**
     * True while a sync pass is pushing this note to the server; the list then doesn't open,
     * share or delete it.
     */
    public boolean isSyncing(NoteDetailsEntity note) {
        return note != null && syncingIds.contains(note.getId());
    }

    /**
     * Biz data sent with file downloads: the share id of the shared note being viewed, or "data"
     * when none is set.
     */
    public String getBizData() {
        if (TextUtils.isEmpty(shareId)) {
            return "data";
        }
        return shareId;
    }

    /**
     * Downloads a video's thumbnail on a TaskExecutor thread to path + thumbnailId + ".jpg", so
     * path "/n/" and id "t1" give "/n/t1.jpg". Once downloadFile returns, a VideoThumbnailOtto is
     * posted with code 200, that path and both ids.
     */
    public void generateVideoThumbnail(final String path, final String videoFileId, final String thumbnailId,
                                       final int action, final String biz_data) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String localPath = path + thumbnailId + ".jpg";
                FileProxyLogic.getInstance().downloadFile(localPath, action, videoFileId, thumbnailId, biz_data);

                VideoThumbnailOtto response = new VideoThumbnailOtto();
                response.setCode(200);
                response.setLocalPath(localPath);
                response.setThumbnailId(thumbnailId);
                response.setVideoFileId(videoFileId);
                HiApplication.getInstance().postEvent(response);
            }
        });
    }

    /**
     * Posts NotesEditPanelOtto(true); hideEditPanel posts the same event with false.
     */
    public void showEditPanel() {
        HiApplication.getInstance().postEvent(new NotesEditPanelOtto(true));
    }

    public void hideEditPanel() {
        HiApplication.getInstance().postEvent(new NotesEditPanelOtto(false));
    }

    /**
     * Closes the top activity only when it is a NoteEditActivity, setting its focusQuite flag
     * before finishing.
     */
    public void finishTopNoteEditor() {
        Activity activity = BaseActivity.getTopActivity();

        if (activity instanceof NoteEditActivity) {
            ((NoteEditActivity) activity).focusQuite = true;
            activity.finish();
        }

    }

    /**
     * Moves a note to another folder: opens the folder screen, where the folder is picked.
     */
    public void moveNote(Activity activity, int localId) {
        if (activity == null) {
            return;
        }
        activity.startActivity(new Intent(activity, NotesDirActivity.class));
    }

    /**
     * Pins or unpins a note on a TaskExecutor thread. The flag is saved locally first with false
     * as the third argument, and the update sends only noteId and isSticked. Screens are told
     * whatever the answer; only a 200 code saves the flag again with true.
     */
    public void setSticked(final int localId, final boolean isSticked) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                NoteDbLogic.getInstance().updateNoteFlags(localId, isSticked, false);
                NoteDetailsEntity item = NoteDbLogic.getInstance().getNoteById(localId);
                if (item != null) {

                    item.setIsSticked(isSticked ? 1 : 0);
                    JSONObject object = new JSONObject();
                    try {
                        object.put("noteId", item.getNoteId());
                        object.put("isSticked", isSticked ? 1 : 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String response = HttpClientMgr.getInstance().requestSync(Constant.NOTE_API_URL + "note/item/update", object.toString(), null)
                            .getResponse();

                    HiApplication.getInstance().postEvent(new NotesUpdateOtto(item));
                    if (!TextUtils.isEmpty(response)) {
                        LogUtil.d(TAG, "---setSticked--" + response);
                        int code = JSONObject.parseObject(response).getInteger("code");
                        if (code == 200) {
                            NoteDbLogic.getInstance().updateNoteFlags(localId, isSticked, true);
                        }
                    }
                }
            }
        });

    }

    /**
     * Prepares picked photos for the editor, one PicsSelectedOttoEvent per usable photo. Photos
     * over 8 MiB (8388608 bytes) are compressed into IMAGE_TEMP_DIR under their own file name with
     * a 1024*1024 argument, so a 9 MiB /a/b/p.jpg becomes IMAGE_TEMP_DIR + "p.jpg". A photo is
     * skipped when compression fails, when the result has no readable image format, or when its
     * MD5 can't be computed; the last two cases also toast.
     */
    public void processSelectedPhotos(final Photo[] photos) {
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (Photo photo : photos) {

                    PicsSelectedOttoEvent otto = new PicsSelectedOttoEvent();
                    PicsSelectedOttoEvent.Picture picture = new PicsSelectedOttoEvent.Picture();
                    File file = new File(photo.photoPath);
                    String sourcePath = photo.photoPath;
                    if (file.length() > 8388608L) {// 超过8M的图片先压缩
                        final String prefixName = sourcePath.substring(sourcePath.lastIndexOf("/") + 1);
                        String targetPath = Constant.IMAGE_TEMP_DIR + prefixName;
                        if (FileUtil2.compressImage(sourcePath, Constant.IMAGE_TEMP_DIR, prefixName, 1024 * 1024L, Bitmap.Config.ARGB_8888,
                                false, false, false).result != 1) {
                            LogUtil.e(TAG, "compress file fail：" + targetPath);
                            continue;
                        } else {

                            sourcePath = targetPath;
                            if (TextUtils.isEmpty(FileUtil3.getImageFormat(Constant.IMAGE_TEMP_DIR + prefixName))) {
                                ToastUtil.showToast(HiApplication.context.getString(R.string.note_porcessing_image_fail) + ":" + photo.photoPath);
                                LogUtil.e(TAG, "compress file fail：" + targetPath);
                                continue;
                            }
                        }

                    }

                    picture.setPath(sourcePath);

                    try {
                        picture.setMd5(FileUtil3.getFileMd5(sourcePath));
                    } catch (Exception e) {
                        ToastUtil.showToast(HiApplication.context.getString(R.string.note_porcessing_image_fail) + ":" + photo.photoPath);
                        LogUtil.e(TAG, "Exception", e);

                        continue;
                    }
                    otto.setPicture(picture);
                    HiApplication.getInstance().postEvent(otto);
                }
            }
        });

    }

    /**
     * Collects chat messages into one note on a TaskExecutor thread. Messages are sorted by time,
     * deduplicated, and written as HTML blocks of sender, time and converted body. Their
     * attachments are copied into note storage through prepareFileIds, and the note is saved and
     * created through createNotesSync. The list must not be empty, as its first message supplies
     * the chat details.
     */
    public void collectChatMessages(final Context context, final List<ChatMessage2> messages) {
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {

                // getMsgTime is compared as a string, which orders times as numbers only when they
                // have the same number of digits.
                Collections.sort(messages, new Comparator<ChatMessage2>() {
                    @Override
                    public int compare(ChatMessage2 lhs, ChatMessage2 rhs) {
                        return lhs.getMsgTime().compareTo(rhs.getMsgTime());
                    }
                });
                Set<String> tempSet = new HashSet<>();
                tempSet.clear();
                NotesCreateEntity entity = new NotesCreateEntity();
                entity.setFromType(2);

                boolean isWebMessage = false;
                // A first message that is a web share card makes this a web note: its display text
                // and description become title and remark, and the abstract built below is not
                // used.
                if (messages.get(0).isShareMsg() && (ContentType.WEB == messages.get(0).getShareMessage().getContentType())) {//采集单挑网页消息
                    entity.setTitle(messages.get(0).getDisplayMsg());
                    entity.setRemark(messages.get(0).getShareMessage().getDescription());
                    isWebMessage = true;
                } else {
                    entity.setTitle(null);
                }
                entity.setUpdateTime(ServerTimeManager.getInstance().getServerTime());
                entity.setCreateTime(entity.getUpdateTime());


                NotesChatSourceEntity source = new NotesChatSourceEntity();
                source.setChatId(messages.get(0).getChatId());


                // Conversation types map to the note chat types prepareFileIds uses: 1 to 1, 2 to
                // 2, 6 to 3, anything else to 4.
                int chatType = messages.get(0).getConversationType();
                int type = chatType == 1 ? 1 :
                        chatType == 2 ? 2 :
                                chatType == 6 ? 3 :
                                        4;// other is publicNumber
                source.setChatType(type);
                source.setChatName(getChatName(chatType, messages.get(0).getChatId()));
                source.setChatMsgId(messages.get(0).msgKeyOne);
                entity.setChatSource(source);

                List<NotesFilesEntity> fileEntityList = new ArrayList<>();
                StringBuilder content = new StringBuilder();
                StringBuilder abstractStr = new StringBuilder();
                int fileIndex = 0;
                List<NotesFilesEntity> entities = new ArrayList<>();
                for (ChatMessage2 msg : messages) {
                    if (msg == null) {
                        continue;
                    }
                    // attachmentCounter is set to the number of files already collected before
                    // each message is converted.
                    NoteXmlConverter.attachmentCounter = fileEntityList.size();

                    String msgId = msg.getMsgKeyStr();
                    // Messages whose keys differ only in the last three characters are collected
                    // once: the key minus those characters is remembered, and later messages with
                    // the same prefix are skipped.
                    String groupId = msgId.substring(0, msgId.length() - 3);
                    if (tempSet.contains(groupId)) {
                        continue;
                    }
                    tempSet.add(groupId);

                    Spanned html = Html.fromHtml(msg.getDisplayMsg());
                    // Only plain, non-forwarded messages add to the abstract, and only while it is
                    // under 200 characters. The check comes before the append, so the abstract may
                    // overrun; it is cut to 200 at the end.
                    if (!isWebMessage && !msg.isAudioMsg() && !msg.isFileMsg()
                            && !msg.isImageMsg() && !msg.isVideoMsg() && // 文件和音频不作为摘要
                            msg.getForwardType() == 0 && abstractStr.length() < 200) {
                        abstractStr.append(html.subSequence(0, html.length()).toString() + "\n");
                    }


                    entities.clear();

                    String xml = null;
                    // A web share card becomes a share card block. Any other message body is
                    // converted to XML, with its attachments collected into entities, and line
                    // breaks in the result become <br>.
                    if (msg.isShareCardMsg() && (msg.getShareMessage() != null) && (msg.getShareMessage().getContentType() == ContentType.WEB)) {
                        xml = NoteXmlConverter.buildShareCardFor(msg.getShareMessage());
                    } else {

                        xml = NoteXmlConverter.parseMessageXml(context, msg.getMsgBody(), entities);

                        // 消息体为空且没有资源文件时，按合并消息处理
                        if (TextUtils.isEmpty(xml) && entities.isEmpty()) {

                            MsgBodyBuilder holder = new MsgBodyBuilder();
                            holder.setChatInformation(msg);
                            entities.clear();
                            xml = NoteXmlConverter.parseMessageXml(context, holder.build(), entities);
                        }
                        if(!TextUtils.isEmpty(xml)) {

                            xml = StringUtil.LINE_BREAK_PATTERN.matcher(xml).replaceAll("<br>");
                        }
                    }
                    // Messages after the first are separated by a horizontal rule. Each gets a
                    // gray header with the HTML-escaped sender name and the time, then a paragraph
                    // with its content.
                    if (!msg.equals(messages.get(0))) {
                        content.append("<hr/>");
                    }
                    content.append("<p data-chat=\"msg-title\"><font size=\"1\" style=\"color: rgb(170, 174, 178);\">");
                    content.append(TextUtils.htmlEncode(String.valueOf(getSenderName(msg))) + "&nbsp;&nbsp;");
                    content.append("</font>");
                    content.append("<font size=\"2\" style=\"color: rgb(170, 174, 178);\">");
                    content.append(TimeUtil.format(Long.parseLong(msg.getMsgTime()), "yyyy-MM-dd HH:mm:ss"));
                    content.append("</font>");

                    content.append("</p>");
                    content.append("<p data-chat=\"msg-content\">");
                    content.append(xml);
                    content.append("</p>");


                    // Sender id for attachments: file messages in group or topic chats use the
                    // chat id, and one-to-one file messages use the other party when received and
                    // the user's imid when sent. Video messages use the other party when incoming
                    // and the user's imid otherwise, and other messages keep -1. A missing account
                    // stops the whole collection with a failure toast.
                    if (!entities.isEmpty()) {
                        long senderId = -1;
                        if (msg.isFileMsg()) {
                            if (source.getChatType() == 3 || source.getChatType() == 2) {
                                senderId = source.getChatId();
                            }
                            if (source.getChatType() == 1) {
                                if (msg.isReceivedFile() || msg.isIncoming()) {
                                    senderId = msg.oppositeUid;
                                } else {
                                    UserAccount user = AccountManager.getInstance().getCurrentUser();
                                    if (user == null) {
                                        ToastUtil.showToast(R.string.notes_collecting_failed);
                                        return;
                                    }
                                    senderId = user.imid;
                                }
                            }
                        } else if (msg.isVideoMsg()) {
                            if (msg.isIncoming()) {
                                senderId = msg.oppositeUid;
                            } else {
                                UserAccount user = AccountManager.getInstance().getCurrentUser();
                                if (user == null) {
                                    ToastUtil.showToast(R.string.notes_collecting_failed);
                                    return;
                                }
                                senderId = user.imid;
                            }
                        }

                        // A -1 from prepareFileIds abandons the collection; nothing is saved.
                        fileIndex = prepareFileIds(context, source.getChatType(), msg.getChatId(), senderId, fileIndex, entities);
                        if (fileIndex == -1) {
                            ToastUtil.showToast(R.string.notes_collecting_failed);
                            return;
                        }
                        fileEntityList.addAll(entities);
                    }
                    // An empty paragraph follows every message except the last.
                    if (!msg.equals(messages.get(messages.size() - 1))) {
                        content.append("<p><br></p>");
                    }
                }
                entity.setFiles(fileEntityList);
                if (!isWebMessage) {
                    // The abstract is cut to its first 200 characters unless this is a web note,
                    // whose remark was set above.
                    entity.setRemark(abstractStr.length() > 200 ? abstractStr.substring(0, 200) : abstractStr.toString());
                }

                entity.setContent(content.toString());

                if (createNotesSync(entity)) {
                    ToastUtil.showToast(R.string.notes_collect_sucessfully);
                } else {
                    ToastUtil.showToast(R.string.notes_collecting_failed);
                }


            }
        });


    }


    /**
     * Display name of a chat for a note's source. Chat id 0 gives the current user's name.
     * Otherwise type 2 uses the group, falling back to the group name of the first group
     * conversation; 6 uses the topic, 7 the agent, and any other type the contact. Returns null
     * when nothing is found.
     */
    public static String getChatName(int chatType, long chatId) {
        String chatName = null;
        if (chatId == 0) {
            UserAccount account = AccountManager.getInstance().getCurrentUser();
            if (account != null) {
                chatName = account.getDisplayName();
            }
        } else {
            switch (chatType) {
                case 2:
                    Group group = GroupManager.getInstance().getGroupById(chatId);
                    if (group != null) {
                        chatName = group.getDisplayName();
                    } else {
                        List<Conversation> conversations = ConversationLogic.getInstance().getConversationsByType(chatId, 2);
                        if (conversations.size() > 0) {
                            chatName = conversations.get(0).getGroupName();
                        }
                    }
                    break;
                case 6:
                    Topic topic = TopicLogic2.getInstance().getTopic(chatId);
                    if (topic != null) {
                        chatName = topic.getTopicName();
                    }
                    break;
                case 7:
                    AgentInfo agentInfo = AgentInfoLogic.getInstance().getAgent(chatId);
                    if (null != agentInfo) {
                        chatName = agentInfo.getShowName();
                    }
                    break;
                default:
                    Contact contact = ContactManager.getInstance().getContact(chatId);
                    if (contact != null) {
                        chatName = contact.getShowName();
                    }
                    break;
            }
        }
        return chatName;
    }

    /**
     * Keeps the shared note the viewer shows; null when the viewer closes, which forgets the
     * shared note and the chat message it was opened from.
     */
    public void setViewerParams(ShareNoteViewerParams params) {
        if (params == null) {
            this.shareId = null;
            this.chatInformation = null;
        } else {
            this.shareId = params.getShareId();
        }
    }

    /**
     * The first count notes saved on this device, in the database's page order.
     */
    public List<NoteDetailsEntity> loadLocalNotes(int count) {
        return NoteDbLogic.getInstance().getItemsByPage(0, count);
    }

    /**
     * Deletes each note on the calling thread; each one's DeleteNotesOtto tells the screens.
     */
    public void deleteNotes(List<NoteDetailsEntity> notes) {
        for (NoteDetailsEntity note : notes) {
            deleteNotesSync(note.getId(), false);
        }
    }

    public void openSearch(Context context) {
        context.startActivity(new Intent(context, NoteSearchActivity.class));
    }

    public void openNotesCenter(Context context) {
        context.startActivity(new Intent(context, NotesDirActivity.class));
    }

    /**
     * Opens the editor on an empty note; the params carry no id, so the editor URL has only the
     * common query.
     */
    public void openNewNoteEditor(Context context) {
        NotesLogic.CreateNoteEditorerParams params = new NotesLogic.CreateNoteEditorerParams();
        Intent intent = new Intent(context, NoteEditActivity.class);
        intent.putExtra("viewerParams", params);
        context.startActivity(intent);
    }

    /**
     * Opens a shared note link in the editor. The link must pass the network check and carry a
     * shareId. The chat message and share id are kept so shareCurrentNote can forward the message
     * and getBizData can send the share id with downloads.
     */
    public void openSharedNote(final Context context, final String shareUrl, final ChatMessage2 chatInformation) {

        if (checkNetworkUnavailable()) {
            return;
        }


        final NotesLogic.ShareNoteViewerParams object = parseShareParams(shareUrl);
        if (object == null) {
            ToastUtil.showToast(R.string.invalidate_url);
            return;
        }

        this.chatInformation = chatInformation;

        this.shareId = object.getShareId();
        Intent intent = new Intent(context, NoteEditActivity.class);
        intent.putExtra("viewerParams", object);
        context.startActivity(intent);
    }

    /**
     * Reads shareId and an optional numeric format from the link's query. A missing or empty
     * shareId, or a format that is not an integer, gives null. For ?shareId=abc&format=2 the
     * result has share id abc and format 2; with no format, format stays 0.
     */
    private ShareNoteViewerParams parseShareParams(String shareUrl) {
        Uri uri = Uri.parse(shareUrl);
        NotesLogic.ShareNoteViewerParams object = new NotesLogic.ShareNoteViewerParams();
        try {
            String shareId = uri.getQueryParameter("shareId");
            if (TextUtils.isEmpty(shareId)) {
                return null;
            }
            object.setShareId(shareId);

            String format = uri.getQueryParameter("format");
            if (!TextUtils.isEmpty(format)) {
                object.setFormat(Integer.parseInt(format));
            }

        } catch (NumberFormatException e) {
            return null;
        }
        return object;
    }
}
