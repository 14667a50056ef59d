/*
 * Builds, sends and displays merged-forward messages: chat messages that are bundled into one
 * record, posted to the note API host and opened in NoteEditActivity through a local HTML page.
 * Viewing starts in openMergedMessage or resetRootParams, which put the root parameters at index 0
 * of paramsStack. Later steps read that root: opening deeper levels, fetching details into
 * entityStack, building download keys and single forwards. Forwarding starts in
 * selectForwardMessages or selectSingleForward, which launch a picker. Once the user picks
 * destinations, forwardMergedMessages works on a TaskExecutor thread: it sorts and deduplicates
 * messages, uploads their files through FileProxyLogic and posts the merged entity once per
 * destination.
 */
package com.baidu.hi.message.mergedmessage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.HiApplication;
import com.baidu.hi.activities.SelectActivity;
import com.baidu.hi.common.Constant;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.sender.MsgSenderManager;
import com.baidu.hi.eapp.event.CallJsFunctionEvent;
import com.baidu.hi.entity.AgentInfo;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.VideoEntity;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.ContactBase;
import com.baidu.hi.entity.Conversation;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.SelectParameters;
import com.baidu.hi.entity.ShareMessage;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.http.BaseCallback;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.HttpHeader;
import com.baidu.hi.http.MessageListener;
import com.baidu.hi.logic.AgentInfoLogic;
import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.logic.ConversationLogic;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.GroupManager;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.logic.TopicLogic2;
import com.baidu.hi.message.richmedia.ArticleBlockV5;
import com.baidu.hi.message.mergedmessage.entity.ChatDestinationEntity;
import com.baidu.hi.message.mergedmessage.entity.ChatSourceEntity;
import com.baidu.hi.message.mergedmessage.entity.FileEntity;
import com.baidu.hi.message.mergedmessage.entity.GetMergedMsgResponseEntity;
import com.baidu.hi.message.mergedmessage.entity.MergedMessageEntity;
import com.baidu.hi.message.mergedmessage.entity.SubMessage;
import com.baidu.hi.message.mergedmessage.otto.MergedMsgDetailOtto;
import com.baidu.hi.notes.bean.NotesFilesEntity;
import com.baidu.hi.notes.html.MsgBodyBuilder;
import com.baidu.hi.notes.logic.FileProxyLogic;
import com.baidu.hi.notes.logic.NotesLogic;
import com.baidu.hi.notes.otto.GetDataFromServerFailEvent;
import com.baidu.hi.notes.otto.UpdateFileOpStatusOttoEvent;
import com.baidu.hi.notes.ui.NoteEditActivity;
import com.baidu.hi.push.R;
import com.baidu.hi.share.ContentType;
import com.baidu.hi.share.SelectCallback;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil2;
import com.baidu.hi.utils.SelectLauncher;
import com.baidu.hi.utils.ShareDialogManager;
import com.baidu.hi.utils.ShareMultiActionReporter;
import com.baidu.hi.utils.StringUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * 合并消息处理逻辑
 */
public class MergedMessageLogic {

    private static final String TAG = "MergedMessageLogic";

    /**
     * Character cap for the merged message abstract; appendDigest truncates the builder to this
     * length.
     */
    private static final int MAX_DETAIL_ABS_LENGTH = 200;

    /**
     * Equals 2^32, which is 4 GiB if file sizes are in bytes; selectForwardMessages refuses to
     * forward when totalFileSize exceeds it.
     */
    private static final long MAX_TOTAL_FILE_SIZE = 4294967296L;

    /**
     * These file type codes are stored in FileEntity.fileType; uploadFiles switches on them and
     * downloadInlineFiles filters on FILE_TYPE_IMAGE.
     */
    private static final int FILE_TYPE_IMAGE = 1;
    private static final int FILE_TYPE_AUDIO = 2;
    private static final int FILE_TYPE_VIDEO = 3;
    private static final int FILE_TYPE_FILE = 4;

    //合并消息接口使用的会话类型
    private static final int MERGED_TYPE_SINGLE = 1;
    /**
     * With MERGED_TYPE_SINGLE, these are the chat type codes sent to the merged-message API;
     * toDestChatType produces them from local chat types, and uploadFiles switches on them.
     */
    private static final int MERGED_TYPE_GROUP = 2;
    private static final int MERGED_TYPE_TOPIC = 3;
    private static final int MERGED_TYPE_GROUP_CHAT = 4;

    /**
     * Volatile, so the double-checked locking in getInstance never sees a partly built object.
     */
    private static volatile MergedMessageLogic instance;

    //用于处理消息重复的问题
    final Set<String> dedupKeys = new HashSet<>();

    /**
     * Index 0 holds the root viewer parameters and the top holds the level now open; guarded by
     * synchronizing on the stack itself.
     */
    final Stack<MergedMsgViewerParams> paramsStack = new Stack<>();

    /**
     * Holds the detail entities returned by fetchMergedMessages, pushed in fetch order;
     * getTopEntity reads the latest one.
     */
    final Stack<MergedMessageEntity> entityStack = new Stack<>();

    /**
     * Lazy singleton: the unsynchronized first check skips the lock once an instance exists, and
     * the second check inside the lock stops two threads from both creating one.
     */
    public static MergedMessageLogic getInstance() {
        if (instance == null) {
            synchronized (MergedMessageLogic.class) {
                if (instance == null) {
                    instance = new MergedMessageLogic();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the bottom element, which is the root because every push adds on top; returns null
     * before any root has been set.
     */
    private MergedMsgViewerParams getRootParams() {
        synchronized (paramsStack) {
            if (paramsStack.isEmpty()) {
                return null;
            }
            return paramsStack.get(0);
        }
    }

    /**
     * Makes params the only entry, so it is the root that later steps read through getRootParams.
     */
    public void resetRootParams(MergedMsgViewerParams params) {
        // Unlike setRootParams, this also empties entityStack, so details fetched for an earlier
        // merged message cannot be returned by getTopEntity.
        clearStacks();
        synchronized (paramsStack) {
            paramsStack.push(params);
        }
    }

    /**
     * Empties both stacks. openMergedMessage calls this first, so each new top-level open starts
     * with no levels and no fetched details.
     */
    private void clearStacks() {
        synchronized (paramsStack) {
            paramsStack.clear();
        }
        entityStack.clear();
    }

    /**
     * The last element is the top of the Stack, so this returns the most recently pushed detail
     * entity, or null when none has been fetched.
     */
    public MergedMessageEntity getTopEntity() {
        synchronized (entityStack) {
            if (entityStack.isEmpty()) {
                return null;
            }
            return entityStack.get(entityStack.size() - 1);
        }
    }

    /**
     * Builds a key from the top and the root parameters, used as the transfer key for downloads;
     * for example chatId 5, chatType 2, top rootMid 30 and root rootMid 10 give "{5:2:30:10}".
     * Returns null when the stack is empty.
     */
    public String getStackKey() {
        synchronized (paramsStack) {
            final MergedMsgViewerParams topParams = paramsStack.isEmpty() ? null : paramsStack.peek();
            if (topParams != null) {
                final MergedMsgViewerParams rootParams = paramsStack.get(0);
                //格式:chatId:chatType:topRootMid:rootMid
                return String.format(Locale.getDefault(), "{%d:%d:%d:%d}",
                        topParams.getChatId(), topParams.getChatType(), topParams.getRootMid(), rootParams.getRootMid());
            }
        }
        return null;
    }

    /**
     * Each account gets its own subfolder under the merged file directory, with a trailing slash
     * so callers can append file names directly.
     */
    public String getDownloadDir() {
        return Constant.MERGED_FILE_DIR + AccountManager.getInstance().getMyImid() + "/";
    }

    /**
     * Picks the avatar source by chat type: a group head, a topic head loaded on demand, a public
     * account avatar, or a user head keyed by getUserName. Each branch falls back to its own
     * default drawable when the entity is not found.
     */
    public static void loadHeadIcon(int chatType, long uid, ImageView imageView) {
        //2：群，6：话题，7：公众号，其余为个人
        switch (chatType) {
            case 2:
                Group group = GroupManager.getInstance().getGroupById(uid);
                if (group == null) {
                    imageView.setImageResource(R.drawable.default_headicon_group);
                } else {
                    ImageLoader2.getInstance()
                            .displayHead(group.getHeadUrl(), group.head,
                                    R.drawable.default_headicon_group, imageView, uid, true, "Group");
                }
                break;
            case 6:
                Topic topic = TopicLogic2.getInstance().getTopicOrLoad(uid);
                if (topic == null) {
                    imageView.setImageResource(R.drawable.ic_default_headicon_topic);
                } else {
                    ImageLoader2.getInstance()
                            .displayHead(topic.getHeadUrl(), R.drawable.default_headicon_group,
                                    R.drawable.ic_default_headicon_topic, imageView, uid, false, "Topic");
                }
                break;
            case 7:
                AgentInfo agentInfo = AgentInfoLogic.getInstance().getAgentInfo(uid);
                // A stored avatar with the literal text "null" is treated like a missing avatar,
                // and the default public icon is shown.
                if (agentInfo == null || "null".equals(agentInfo.getAvatar())) {
                    imageView.setImageResource(R.drawable.default_headicon_public);
                } else {
                    ImageLoader.getInstance().displayImage(agentInfo.getAvatar(), imageView);
                }
                break;
            default:
                // Any other chat type is treated as a person; getUserName may return null for an
                // uncached contact, and the loader then shows the online default head.
                ImageLoader2.getInstance()
                        .displayUserHead(getUserName(uid), R.drawable.default_headicon_online,
                                imageView, uid, true, "chat_head");
                break;
        }
    }

    /**
     * Shows the offline dialog and stops when there is no network; a null params shows the
     * invalid-url toast instead of starting the viewer.
     */
    private void openViewer(Context context, MergedMsgViewerParams params) {
        if (showNoNetworkIfOffline()) {
            return;
        }
        if (params == null) {
            ToastUtil.showToast(com.baidu.hi.email.R.string.invalidate_url);
            return;
        }
        Intent intent = new Intent(context, NoteEditActivity.class);
        intent.putExtra("viewerParams", params);
        context.startActivity(intent);
    }

    /**
     * Makes an image file entity from the message's image path: the trimmed path is the file name,
     * and its MD5 is used both as the md5 and as the message fid. Returns null for a null message.
     */
    private FileEntity textFileEntity(ChatMessage2 msg) {
        if (msg == null) {
            return null;
        }
        String text = msg.getImagePath().trim();
        String md5 = FileUtil3.md5(text);
        FileEntity fileEntity = new FileEntity();
        fileEntity.setMd5(md5);
        fileEntity.setFileName(text);
        fileEntity.setMessageFid(fileEntity.getMd5());
        fileEntity.setFileType(FILE_TYPE_IMAGE);
        return fileEntity;
    }

    /**
     * Chooses the merged message title. If the first message is from chat type 1, the title is the
     * account name joined to the name of the last participant found who is not the account. If
     * every message has the account as oppositeUid, the title is the account name alone. Otherwise
     * the generic group-history string is used.
     */
    String buildTitle(Context context, List<ChatMessage2> messages, UserAccount account) {
        long oppositeUid = -1;
        boolean hasMyself = false;
        int pCount = 0;
        for (ChatMessage2 chatMessage : messages) {
            if (account.imid != chatMessage.oppositeUid) {
                oppositeUid = chatMessage.oppositeUid;
                pCount++;
            } else {
                hasMyself = true;
            }
        }
        // The chat type of the first message decides the title; messages is assumed non-empty,
        // since get(0) is read without a check.
        if (messages.get(0).getChatType() == 1) {
            return String.format(context.getResources()
                    .getString(com.baidu.hi.email.R.string.merged_msg_chat_of),
                    account.getDisplayName() + context.getResources().getString(com.baidu.hi.email.R.string.and)
                            + getChatName(messages.get(0).msgType, oppositeUid));
        } else if (pCount == 0 && hasMyself) {
            // Reached when pCount is 0 and the account appeared, meaning every message had the
            // account itself as oppositeUid.
            return String.format(context.getResources()
                    .getString(com.baidu.hi.email.R.string.merged_msg_chat_of), account.getDisplayName());
        }
        return context.getResources().getString(com.baidu.hi.email.R.string.merged_msg_group_chat_his);
    }

    /**
     * Counts destination chats across all types; for example {1:[a,b], 2:[c]} gives 3.
     * forwardMergedMessages compares its running count with this to spot the last destination.
     */
    int countDestinations(Map<Integer, List<Long>> selectedChats) {
        int size = 0;
        for (Integer chatType : selectedChats.keySet()) {
            size += selectedChats.get(chatType).size();
        }
        return size;
    }

    /**
     * For the current account this returns its head field; otherwise it returns the cached
     * contact's head MD5, or null when the contact is not cached.
     */
    private static String getUserName(long uid) {
        if (uid == AccountManager.getInstance().getMyImid()) {
            return AccountManager.getInstance().getCurrentAccount().head;
        } else {
            Contact contact = ContactManager.getInstance().getCachedContact(uid);
            if (contact != null) {
                return contact.headMd5;
            }
        }
        return null;
    }

    /**
     * Resolves a display name for a chat: chatId 0 means the current account, types 2, 6 and 7
     * look up a group, topic or public account, and anything else looks up a contact. Returns null
     * when nothing is found.
     */
    String getChatName(int chatType, long chatId) {
        // A zero chat id is handled before the switch, so it yields the account name whatever the
        // chat type.
        if (chatId == 0) {
            final UserAccount account = AccountManager.getInstance().getCurrentAccount();
            return account == null ? null : account.getDisplayName();
        }
        switch (chatType) {
            case 2:
                Group group = GroupManager.getInstance().getGroupById(chatId);
                if (group != null) {
                    return group.getDisplayName();
                }
                // When the group is not cached, the name is taken from the first stored
                // conversation of type 2 for that id, if there is one.
                List<Conversation> conversationList = ConversationLogic.getInstance()
                        .getConversationsByType(chatId, 2);
                if (conversationList.size() > 0) {
                    return conversationList.get(0).getGroupName();
                }
                break;
            case 6:
                Topic topic = TopicLogic2.getInstance().getTopic(chatId);
                if (topic != null) {
                    return topic.getName();
                }
                break;
            case 7:
                AgentInfo agentInfo = AgentInfoLogic.getInstance().getAgentInfo(chatId);
                return agentInfo == null ? null : agentInfo.getShowName();
            default:
                Contact contact = ContactManager.getInstance().getContact(chatId);
                return contact == null ? null : contact.getShowName();
        }
        return null;
    }

    /**
     * Copies a video card into a FILE_TYPE_VIDEO entity. The fid goes into both messageFid and
     * originalFid so uploadFiles can send originalFid. Thumbnail data goes into params, so the
     * thumbnail can be uploaded as a second transfer.
     */
    private FileEntity videoFileEntity(VideoEntity cardInfo) {
        if (cardInfo == null) {
            return null;
        }
        FileEntity fileEntity = new FileEntity();
        fileEntity.setMessageFid(cardInfo.fid);
        fileEntity.setOriginalFid(cardInfo.fid);
        fileEntity.setMd5(cardInfo.videoMD5);
        fileEntity.setFileType(FILE_TYPE_VIDEO);
        // The extension defaults to mp4 when the card has no video type; for example videoName
        // "clip" with an empty type becomes "clip.mp4".
        fileEntity.setFileName(cardInfo.videoName + "."
                + (TextUtils.isEmpty(cardInfo.videoType)
                ? "mp4" : cardInfo.videoType));
        fileEntity.setSize(cardInfo.videoSize);
        // Thumbnail MD5, name and duration travel in params; uploadFiles later reads the MD5 and
        // name from here and stores the thumbnail fid back into it.
        NotesFilesEntity.Params params = new NotesFilesEntity.Params();
        params.setMd5(cardInfo.thumbMD5);
        params.setFileName(cardInfo.videoName);
        params.setTimespan(cardInfo.videoDuration);
        fileEntity.setParams(params);
        return fileEntity;
    }

    /**
     * 解析合并消息参数
     */
    public static MergedMsgViewerParams parseViewerParams(final String url) {
        // Every field must be present and made only of digits, or null is returned. The path after
        // the leading slash is rootMid, and the query must carry chatId, chatType and level. For
        // example "/123?chatId=5&chatType=2&level=1" gives rootMid 123.
        Uri uri = Uri.parse(url);
        MergedMsgViewerParams params = new MergedMsgViewerParams();
        try {
            // The path must be longer than two characters, so a one-digit mid such as "/7" is
            // rejected as an empty mid.
            if (uri.getPath() != null && uri.getPath().length() > 2) {
                String pathString = uri.getPath().substring(1);
                if (TextUtils.isDigitsOnly(pathString)) {
                    params.setRootMid(Long.parseLong(pathString));
                } else {
                    return null;
                }
            } else {
                LogUtil.e(TAG, "forwardMergedMessages: empty mid");
                return null;
            }
            // A missing parameter makes getQueryParameter return null; that case and non-digit
            // text both end parsing with null.
            String chatId = uri.getQueryParameter("chatId");
            if (chatId != null && TextUtils.isDigitsOnly(chatId)) {
                params.setChatId(Long.parseLong(chatId));
            } else {
                return null;
            }
            String chatType = uri.getQueryParameter("chatType");
            if (chatType != null && TextUtils.isDigitsOnly(chatType)) {
                params.setChatType(Integer.parseInt(chatType));
            } else {
                return null;
            }
            String openLevel = uri.getQueryParameter("level");
            if (openLevel != null && TextUtils.isDigitsOnly(openLevel)) {
                params.setLevel(Integer.parseInt(openLevel));
            } else {
                return null;
            }
        } catch (NumberFormatException e) {
            // Digit-only text that does not fit the target type, such as a 20-digit chatId, throws
            // NumberFormatException, and this turns the whole result into null.
            params = null;
        }
        return params;
    }

    /**
     * 打开合并消息
     */
    public void openMergedMessage(final Context context, final String url, final String title) {
        // The stacks are cleared before the network check, so earlier viewer state is dropped even
        // when the open then stops because the device is offline.
        clearStacks();
        //清空当前打开的记事本
        NotesLogic.getInstance().setCurrentNote(null);
        if (showNoNetworkIfOffline()) {
            return;
        }
        final MergedMsgViewerParams viewerParams = parseViewerParams(url);
        if (viewerParams != null) {
            viewerParams.setTitle(title);
            // The level from the URL is overwritten: a top-level open is level 1.
            viewerParams.setLevel(1);
            // Becomes the root at index 0 because the stacks were just cleared; later fetches and
            // forwards read chat id, chat type and rootMid from it.
            paramsStack.push(viewerParams);
            Intent intent = new Intent(context, NoteEditActivity.class);
            intent.putExtra("viewerParams", viewerParams);
            context.startActivity(intent);
        } else {
            ToastUtil.showToast(com.baidu.hi.email.R.string.invalidate_url);
        }
    }

    /**
     * 打开下一层合并消息
     */
    public void openSubMergedMessage(Context context, String title, int chatType, long chatId, long mid,
                                     int level) {
        // Needs a root from an earlier top-level open; without one, it logs and does nothing.
        MergedMsgViewerParams rootParams = getRootParams();
        if (rootParams == null) {
            LogUtil.e(TAG, "cancelMergedMsgs: null root params");
            return;
        }
        MergedMsgViewerParams viewerParams = new MergedMsgViewerParams();
        // The new params are pushed before the level is set, so the level equals the new stack
        // depth; with only the root present, the first sub-level gets level 2. Chat id and type
        // always come from the root, and only rootMid comes from the argument.
        paramsStack.push(viewerParams);
        viewerParams.setTitle(title);
        viewerParams.setChatId(rootParams.getChatId());
        viewerParams.setChatType(rootParams.getChatType());
        viewerParams.setRootMid(mid);
        viewerParams.setLevel(paramsStack.size());
        openViewer(context, viewerParams);
    }

    /**
     * Checks the network and the total file size, then opens the contact picker with a callback.
     * When the user confirms in the forward dialog, the callback builds the chat title, hides the
     * keyboard, starts forwardMergedMessages in the background and closes the picker activities.
     */
    public void selectForwardMessages(final SelectActivity activity, final List<ChatMessage2> messages,
                                      boolean commentEnabled, boolean excludeExternal) {
        if (showNoNetworkIfOffline()) {
            return;
        }
        // Audio, video and shared file sizes are summed before the picker opens, so an oversized
        // selection is refused up front.
        long total = totalFileSize(messages);
        if (total > MAX_TOTAL_FILE_SIZE) {
            ToastUtil.showToast(com.baidu.hi.email.R.string.merged_msg_exceed_max_file_size);
            return;
        }

        // Choice mode and select type are picker codes; excludeExternal picks the alternative
        // select type 47 instead of 15.
        SelectParameters selectParam = new SelectParameters();
        selectParam.setMode(0);
        int mode;
        if (excludeExternal) {
            mode = 47;
        } else {
            mode = 15;
        }
        selectParam.setSelectType(mode);
        selectParam.setChoiceMode(1);
        selectParam.setCommentEnabled(commentEnabled);
        // The callback is stored on the activity and Parcelable is implemented with no fields, so
        // nothing is written when it is parceled.
        activity.setSelectCallback(new SelectCallback() {
            @Override
            public void onSelectFinish(final Activity[] parentActivities, final Map<Integer, List<Long>> selectedChats) {
                ShareMultiActionReporter.operate = 2;
                ShareDialogManager.getInstance().showMergedForwardDialog(activity, messages, "",
                        parentActivities, selectedChats, true, new ShareDialogManager.ShareDialogListener() {
                            @Override
                            public boolean shouldDismiss() {
                                return true;
                            }

                            @Override
                            public boolean onSend(EditText editText) {
                                // Sending with no selected chats does nothing but still returns
                                // true, so the dialog dismisses.
                                if (selectedChats != null && selectedChats.size() > 0) {
                                    final int chatType = messages.get(0).getChatType();
                                    String chatTitle =
                                            getChatName(chatType, messages.get(0).getChatId());

                                    InputMethodManager imm = (InputMethodManager)
                                            activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    if (imm != null) {
                                        imm.hideSoftInputFromWindow(
                                                editText.getWindowToken(), 0);
                                    }
                                    if (!TextUtils.isEmpty(editText.getText().toString())) {
                                        ShareMultiActionReporter.addMsg = 1;
                                    }
                                    // The first parent activity serves as the context for
                                    // forwarding, and the remark text is passed so each
                                    // destination also receives a text message.
                                    forwardMergedMessages(parentActivities[0], messages, chatTitle, selectedChats,
                                            editText.getText().toString());

                                    ShareMultiActionReporter.reportActionsDefault(selectedChats);
                                    // Activities are finished right after forwardMergedMessages
                                    // returns; the actual posting continues on the TaskExecutor
                                    // thread.
                                    finishActivities(parentActivities);
                                }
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
        SelectLauncher.launch(activity, selectParam, null);
    }

    /**
     * Only audio, video and file or file-share messages add to the total. Images and other types
     * count as zero, and file messages without a share file are skipped.
     */
    private long totalFileSize(List<ChatMessage2> messages) {
        long total = 0;
        for (ChatMessage2 message : messages) {
            if (message.isAudio()) {
                total = total + message.getAudioEntity().fileSize;
            } else if (message.isVideo()) {
                total = total + message.getVideoEntity().videoSize;
            } else if (message.isFileShare() || message.isFile()) {
                if (message.getShareFile() != null) {
                    total += message.getShareFile().fileSize;
                }
            }
        }
        return total;
    }

    /**
     * Adds one line for a message to the abstract: the sender title, then either the bracketed
     * digest or the plain text of the HTML display message. The builder never grows past
     * MAX_DETAIL_ABS_LENGTH.
     */
    void appendDigest(Context context, StringBuilder builder, ChatMessage2 chatMessage) {
        // Once the abstract has reached the cap, later messages add nothing; this also cuts off a
        // "\r\n" that the caller appended after the previous message.
        if (builder.length() >= MAX_DETAIL_ABS_LENGTH) {
            builder.setLength(MAX_DETAIL_ABS_LENGTH);
        } else {
            Spanned spanned = Html.fromHtml(chatMessage.getDisplayMsg());
            String chatTitle = getChatTitle(chatMessage);
            if (!TextUtils.isEmpty(chatTitle)) {
                builder.append(chatTitle).append(": ");
            }
            // A non-empty digest from getMessageDigest replaces the message text, so a photo shows
            // as its bracketed label instead of its HTML content.
            String prefix = getMessageDigest(context, chatMessage);
            if (TextUtils.isEmpty(prefix)) {
                builder.append(spanned.subSequence(0, spanned.length()).toString());
            } else {
                builder.append(prefix);
            }
            // For example, 190 existing characters plus "Bob: [label]" push past 200, so the text
            // is cut back to exactly 200.
            if (builder.length() > MAX_DETAIL_ABS_LENGTH) {
                builder.setLength(MAX_DETAIL_ABS_LENGTH);
            }
        }
    }

    /**
     * Sends one downloaded file to the page through the same onReceiveFile function and code 200
     * shape that notifyFilesReady uses, with the file wrapped in a one-element list. The call runs
     * on the main thread.
     */
    void notifyFileReceived(FileEntity fileEntity) {
        //往js发送合并转发消息内文件已经被下载事件
        HiApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                JSONObject resultObj = new JSONObject();
                resultObj.put("code", 200);
                List<FileEntity> fileList = new ArrayList<>();
                fileList.add(fileEntity);
                resultObj.put("files", fileList);
                CallJsFunctionEvent.callFunction("onReceiveFile", resultObj.toJSONString());
            }
        });
    }

    /**
     * 下载文件
     */
    public void downloadFile(final MergedMessageEntity mergedEntity, final FileEntity file) {
        // Downloads a single file into the account directory under the current stack key. When the
        // status is 3, the entity records the file's local path. Every status change is posted as
        // an event.
        List<FileEntity> fileList = new ArrayList<>();
        fileList.add(file);
        FileProxyLogic.getInstance().downloadFilesByFileId(
                getDownloadDir(), fileList, 3, getStackKey(),
                new FileProxyLogic.TransferListener() {
                    @Override
                    public void onTransferStatus(FileProxyLogic.TransferStatus transferStatus) {
                        LogUtil.d(TAG, "Note::downloadFile onStatusChange" + "： + "
                                + transferStatus.getFileId());
                        // Only status 3 updates the entity; other statuses are still forwarded
                        // through the event below.
                        if (transferStatus.getStatus() == 3) {
                            mergedEntity.updateFileLocalPath(file);
                        }
                        //发送Otto Event
                        UpdateFileOpStatusOttoEvent updateFileOpStatusOttoEvent =
                                new UpdateFileOpStatusOttoEvent();
                        // The raw transfer status is posted for every callback, including
                        // progress, so listeners see the whole transfer lifecycle.
                        updateFileOpStatusOttoEvent.setFileOpStatus(transferStatus);
                        HiApplication.getInstance().postEvent(updateFileOpStatusOttoEvent);
                    }
                });
    }

    /**
     * Returns true when offline, after queueing a one-button dialog; callers stop their action on
     * true.
     */
    boolean showNoNetworkIfOffline() {
        if (!NetworkUtil2.isNetworkConnected(HiApplication.context)) {
            // The dialog is posted to the main looper, so this check can run from background
            // threads such as the remark send in selectSingleForward.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    DialogManager.getInstance().showDialog(com.baidu.hi.email.R.string.network_tile,
                            com.baidu.hi.email.R.string.not_network_content,
                            com.baidu.hi.email.R.string.network_know_btn, new DialogManager.DialogCallback() {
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
     * Maps a message kind to a bracketed label, with a file name or URL title appended for files,
     * URLs and shared music or system files. The result looks like "[label]name". Returns an empty
     * string when no branch matches, and appendDigest then uses the plain text.
     */
    private String getMessageDigest(Context context, ChatMessage2 chatMessage) {
        String digest = "";
        String fileName = null;
        int resId = 0;
        if (chatMessage.isImage()) {
            resId = com.baidu.hi.email.R.string.merged_msg_photo;
        } else if (chatMessage.isVideo()) {
            resId = com.baidu.hi.email.R.string.merged_msg_video;
        } else if (chatMessage.isAudio()) {
            resId = com.baidu.hi.email.R.string.merged_msg_audio;
        } else if (chatMessage.isLuckyMoney()) {
            resId = com.baidu.hi.email.R.string.merged_msg_lucky_money;
        } else if (chatMessage.isFile()) {
            FShareFile shareFile = chatMessage.getShareFile();
            if (shareFile != null) {
                fileName = shareFile.fileName;
            }
            resId = com.baidu.hi.email.R.string.merged_msg_file;
        } else if (chatMessage.isUrl()) {
            resId = com.baidu.hi.email.R.string.merged_msg_url;
            fileName = chatMessage.getShareMessage().title;
        } else if (chatMessage.isShare()) {
            final ShareMessage shareMessage = chatMessage.getShareMessage();
            if (shareMessage != null) {
                if (ContentType.VCARDGROUP.equals(shareMessage.getContentType())
                        || ContentType.VCARDPUBLIC.equals(shareMessage.getContentType())
                        || ContentType.VCARDFRIEND.equals(shareMessage.getContentType())
                        || ContentType.PHONE_CONTACT.equals(shareMessage.getContentType())) {
                    resId = com.baidu.hi.email.R.string.merged_msg_contact_card;
                } else if (ContentType.IMAGE.equals(shareMessage.getContentType())
                        || ContentType.SYS_IMAGE.equals(shareMessage.getContentType())) {
                    resId = com.baidu.hi.email.R.string.merged_msg_photo;
                } else if (ContentType.MUSIC.equals(shareMessage.getContentType())
                        || ContentType.SYS_FILE.equals(shareMessage.getContentType())) {
                    FShareFile file = chatMessage.getShareFile();
                    if (file != null) {
                        fileName = file.fileName;
                    }
                    resId = com.baidu.hi.email.R.string.merged_msg_file;
                }
            }
        } else if (chatMessage.getMsgSubType() == 2L) {
            // Message sub type 2 marks a nested chat history, which is checked only after all the
            // content type checks above.
            resId = com.baidu.hi.email.R.string.merged_msg_chat_history;
        } else if (chatMessage.groupApp != null) {
            resId = com.baidu.hi.email.R.string.merged_msg_group_app;
        } else if (chatMessage.isSticker() || chatMessage.isEmotion()) {
            resId = com.baidu.hi.email.R.string.merged_msg_sticker;
        } else if (chatMessage.isLocation()) {
            resId = com.baidu.hi.email.R.string.merged_msg_location;
        } else if (chatMessage.isVoiceCall()) {
            resId = com.baidu.hi.email.R.string.voice_call;
        }

        // resId stays 0 for any kind not listed, which keeps the digest empty.
        if (resId != 0) {
            digest = "[" + context.getResources().getString(resId) + "]"
                    + (TextUtils.isEmpty(fileName) ? "" : fileName);
        }
        return digest;
    }

    /**
     * Resolves the sender label for the abstract. Group messages use the member name, public
     * messages use the agent name, own messages use the account name, and anything else uses the
     * contact's show name. When a lookup misses, the contact is requested and the message's own
     * display name, or "", is returned.
     */
    private String getChatTitle(ChatMessage2 chatMessage) {
        if (chatMessage.isGroupMsg() && chatMessage.getGroupId() > 0) {
            Contact contact = ContactManager.getInstance().getGroupMemberContact(chatMessage.getSenderUid(),
                    chatMessage.getGroupId());
            if (contact != null) {
                return contact.getMemberName();
            } else {
                // The contact request is fired in both branches, so a later abstract can find the
                // member after the fetch completes; the current call still returns the fallback.
                if (!TextUtils.isEmpty(chatMessage.getDisplayName())) {
                    ContactManager.getInstance().requestContact(chatMessage.getSenderUid());
                    return chatMessage.getDisplayName();
                } else {
                    ContactManager.getInstance().requestContact(chatMessage.getSenderUid());
                    return "";
                }

            }
        } else if (chatMessage.isPublicMsg() && !chatMessage.isSelf()) {
            ContactBase contactBase = AgentInfoLogic.getInstance().getAgentInfo(chatMessage.oppositeUid);
            if (contactBase != null) {
                return contactBase.getShowName();
            } else {
                if (!TextUtils.isEmpty(chatMessage.getDisplayName())) {
                    ContactManager.getInstance().requestContact(chatMessage.getSenderUid());
                    return chatMessage.getDisplayName();
                } else {
                    ContactManager.getInstance().requestContact(chatMessage.getSenderUid());
                    return "";
                }
            }
        } else if (chatMessage.isSelf()) {
            // Own messages prefer the account display name and fall back to the message's display
            // name when the account or its name is missing.
            UserAccount account = AccountManager.getInstance().getCurrentAccount();
            if (account != null) {
                if (account.getDisplayName() != null) {
                    return account.getDisplayName();
                } else {
                    return chatMessage.getDisplayName();
                }
            } else {
                return chatMessage.getDisplayName();
            }
        } else {
            Contact contact = ContactManager.getInstance().findContact(chatMessage.oppositeUid);
            if (contact != null) {
                return contact.getShowName();
            } else {
                if (!TextUtils.isEmpty(chatMessage.getDisplayName())) {
                    ContactManager.getInstance().requestContact(chatMessage.getSenderUid());
                    return chatMessage.getDisplayName();
                } else {
                    ContactManager.getInstance().requestContact(chatMessage.getSenderUid());
                    return "";
                }
            }
        }
    }

    /**
     * Maps local chat types to API codes: 1 to single, 2 to group and 6 to topic. Every other
     * value, such as 7, becomes the group-chat code 4.
     */
    int toDestChatType(int chatType) {
        if (chatType == 1) {
            return MERGED_TYPE_SINGLE;
        } else if (chatType == 2) {
            return MERGED_TYPE_GROUP;
        } else if (chatType == 6) {
            return MERGED_TYPE_TOPIC;
        }
        return MERGED_TYPE_GROUP_CHAT;
    }

    /**
     * 获取合并转发消息
     */
    public void fetchMergedMessages(final int chatType, final long chatId, final long rootMid, final int openLevel) {
        // Does nothing until a root exists, because the request needs the root rootMid as well as
        // the level's own mid.
        final MergedMsgViewerParams viewerParams = getRootParams();
        if (viewerParams == null) {
            return;
        }
        // For example, rootMid 30, chatId 5, chatType 2 and a root mid of 10 request
        // "/merged-message/30?chatId=5&chatType=2&rootMid=10".
        String urlParams = "" + rootMid +
                "?chatId=" + chatId + "&chatType=" + chatType
                + "&rootMid=" + viewerParams.getRootMid();
        HttpClientMgr.getInstance().getAsync(Constant.NOTE_API_HOST + "/merged-message/" + urlParams,
                (Map) null, (HttpHeader[]) null, (BaseCallback) new MessageListener() {
                    @Override
                    public void receive(String response) {
                        LogUtil.D(TAG, "MergedMsgs::getMergedMessages--onSuccess:" + response);
                        final GetMergedMsgResponseEntity responseEntity =
                                JSONObject.parseObject(response, GetMergedMsgResponseEntity.class);
                        // On code 200, the detail is posted to listeners and kept on entityStack
                        // before any file handling, so getTopEntity sees it even while downloads
                        // run.
                        if (responseEntity.getCode() == 200) {
                            //将获取到得结果发送给JS
                            HiApplication.getInstance().postEvent(new MergedMsgDetailOtto(responseEntity.getData()));
                            //保留获取到得详情数据
                            pushEntity(responseEntity.getData());
                            //需要下载的文件
                            List<FileEntity> toBeDownloaded = new ArrayList<>();
                            // Each file's fileName and fileId are filled from the response's name
                            // and fid. The file is stored as fileId.extension in the download
                            // directory and counts as present only when a file exists there with
                            // exactly the reported size.
                            if (!responseEntity.getData().getFiles().isEmpty()) {
                                //用接口返回的name与fid填充fileName与fileId，本地已有完整文件的直接记录路径
                                for (FileEntity fileEntity : responseEntity.getData().getFiles()) {
                                    fileEntity.setFileName(fileEntity.getName());
                                    fileEntity.setFileId(fileEntity.getFid());
                                    String storePath = getDownloadDir() + fileEntity.getFileId()
                                            + "." + FileUtil3.getExtension(fileEntity.getFileName());
                                    File file = new File(storePath);
                                    // A partial or different-sized file on disk is queued for
                                    // download again instead of being reused.
                                    if (file.exists() && file.length() == fileEntity.getSize()) {
                                        fileEntity.setLocalPath(storePath);
                                    } else {
                                        toBeDownloaded.add(fileEntity);
                                    }
                                }
                                //发送有文件的数据
                                notifyFilesReady(responseEntity.getData().getFiles());
                                //下载文件
                                downloadInlineFiles(toBeDownloaded);
                            } else {
                                //直接调用JS
                                notifyFilesReady(responseEntity.getData().getFiles());
                            }
                        } else {
                            //返回码不为200时按失败处理
                            LogUtil.e(TAG, "onSuccess fail:" + response);
                            // A non-200 body is handled through the same fail path as a transport
                            // failure, so the page gets the fail event and the user sees the
                            // toast.
                            fail(responseEntity.getCode(), null);
                        }
                    }

                    @Override
                    public void fail(int code, String error) {
                        // The fail event carries the requested rootMid, so a listener can tell
                        // which level failed to load.
                        GetDataFromServerFailEvent getDataFromServerFailEvent = new GetDataFromServerFailEvent();
                        getDataFromServerFailEvent.setDataId(rootMid);
                        HiApplication.getInstance().postEvent(getDataFromServerFailEvent);
                        LogUtil.e(TAG, "onFailure:" + code);
                        ToastUtil.showToast(com.baidu.hi.email.R.string.merged_msg_get_forward_msg_fail);

                    }
                });
    }

    /**
     * Sends the whole file list, including entries without a local path, to the page's
     * onReceiveFile function on the main thread.
     */
    void notifyFilesReady(final List<FileEntity> fileEntityList) {
        //把文件列表发送给JS
        HiApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                JSONObject resultObj = new JSONObject();
                resultObj.put("code", 200);
                resultObj.put("files", fileEntityList);
                CallJsFunctionEvent.callFunction("onReceiveFile", resultObj.toJSONString());
            }
        });
    }

    /**
     * Of the given files, only images are downloaded here; other types wait for downloadFile. Each
     * image that finishes with status 3 is matched by file id and sent to the page one at a time.
     */
    void downloadInlineFiles(List<FileEntity> fileEntityList) {
        LogUtil.d(TAG, "MergedMessageLogic::inlineDownLoadFiles start");
        //只挑出图片文件
        final List<FileEntity> inlineFiles = new ArrayList<>();//图片文件
        for (FileEntity fileEntity : fileEntityList) {
            if (fileEntity.getFileType() == FILE_TYPE_IMAGE) {
                inlineFiles.add(fileEntity);
            }
        }

        //文件下载
        if (!inlineFiles.isEmpty()) {
            //先只下载图片
            FileProxyLogic.getInstance().downloadFilesByFileId(getDownloadDir(), inlineFiles,
                    3, getStackKey(), new FileProxyLogic.TransferListener() {
                        @Override
                        public void onTransferStatus(FileProxyLogic.TransferStatus transferStatus) {
                            LogUtil.d(TAG, "MergedMessageLogic::inlineDownLoadFiles onStatusChange" + " + "
                                    + transferStatus.getFileId());
                            // The match uses fileId, which fetchMergedMessages copied from fid, so
                            // it lines up with the transfer status id.
                            if (transferStatus.getStatus() == 3) {
                                for (FileEntity notesFilesEntity : inlineFiles) {
                                    if (notesFilesEntity.getFileId().equals(transferStatus.getFileId())) {
                                        notifyFileReceived(notesFilesEntity);
                                        break;
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Wraps a message in a msg, text and voip XML body with a fixed font element. With voip info,
     * c1 and c2 are the first two "-" separated parts of that info, and a url element is added.
     * Without it, c1 is the display text and c2 is the body up to the first "-". A null message
     * yields an empty string.
     */
    private String buildVoipXml(ChatMessage2 chatMessage) {
        StringBuilder xmlBuilder = new StringBuilder();
        if (chatMessage != null) {
            xmlBuilder.append("<msg>");
            xmlBuilder.append("<font n=\"" + "宋体" + "\" s=\"10\" b=\"0\" i=\"0\" ul=\"0\" c=\"0\" cs=\"134\"/>");
            String cf10 = "";
            if (chatMessage.getVoipInfo() != null) {
                cf10 = HiApplication.context.getResources()
                        .getString(com.baidu.hi.email.R.string.voice_call_log_compatibility_desc);
            }
            // The text element's c attribute holds the compatibility description only when voip
            // info is present; otherwise it is empty.
            xmlBuilder.append("<text c=\"" + cf10 + "\" cf10 =\"1\">");
            String c1 = "";
            String c2 = "";
            if (chatMessage.getVoipInfo() == null) {
                c1 = chatMessage.getDisplayMsg();
                if (!TextUtils.isEmpty(chatMessage.getMsgBody())) {
                    c2 = chatMessage.getMsgBody().split("-")[0];
                } else {
                    c2 = chatMessage.getMsgBody();
                }
            } else {
                // For example, "a-b-c" gives c1 "a" and c2 "b"; with no "-", c2 stays empty.
                final String[] parts = chatMessage.getVoipInfo().split("-");
                c1 = parts[0];
                if (parts.length >= 2) {
                    c2 = parts[1];
                }
            }
            xmlBuilder.append("<voip c1=\"" + c1 + "\" c2=\"" + c2 + "\" />");
            xmlBuilder.append("</text>");
            // Only voip messages get the url element; it points at a fixed upgrade page, with its
            // URL passed through StringUtil.toHttpUrl.
            if (chatMessage.getVoipInfo() != null) {
                final String url = "https://im.example/upgrade?from=voip";
                final String httpUrl = StringUtil.toHttpUrl(url);
                xmlBuilder.append("<url c=\"" + httpUrl + "\" ref=\"" + httpUrl + "\" cf10=\"2\" />");

            }
            xmlBuilder.append("</msg>");
            LogUtil.d(TAG, "createVoipXml:" + xmlBuilder.toString());
        }
        return xmlBuilder.toString();
    }

    /**
     * Copies a shared file into a FILE_TYPE_FILE entity: the fileId goes into both messageFid and
     * originalFid, and the hash becomes the md5. Returns null when there is no shared file.
     */
    private FileEntity fromShareFile(FShareFile filePojo) {
        if (filePojo == null) {
            return null;
        }
        FileEntity fileEntity = new FileEntity();
        fileEntity.setMessageFid(filePojo.fileId);
        fileEntity.setOriginalFid(filePojo.fileId);
        fileEntity.setMd5(filePojo.fileHash);
        fileEntity.setFileType(FILE_TYPE_FILE);
        fileEntity.setFileName(filePojo.fileName);
        fileEntity.setSize(filePojo.fileSize);
        return fileEntity;
    }


    /**
     * Lets the user forward one message from inside the viewer. Once destinations are chosen, each
     * one gets a forwardSingle request and, when a remark was typed, a text message. The remarks
     * are sent together after a one-second pause.
     */
    public void selectSingleForward(final SelectActivity selectedActivity, final int chatType, final long chatId,
                                    final long mid) {
        if (showNoNetworkIfOffline()) {
            return;
        }
        SelectParameters selectParams = new SelectParameters();
        selectParams.setMode(0);
        // Select type 15 is always used here; there is no exclusion option as in
        // selectForwardMessages.
        int mode = 15;
        selectParams.setSelectType(mode);
        selectParams.setChoiceMode(1);
        selectParams.setCommentEnabled(true);
        selectedActivity.setSelectCallback(new SelectCallback() {
            @Override
            public void onSelectFinish(final Activity[] parentActivities, final Map<Integer, List<Long>> selectedChats) {
                MergedMsgViewerParams viewerParams = paramsStack.get(0);
                String title = "[" + selectedActivity.getResources().getString(com.baidu.hi.email.R.string.title_history) + "]";
                ShareDialogManager.getInstance().showSingleForwardDialog(selectedActivity,
                        title,
                        parentActivities,
                        selectedChats,
                        new ShareDialogManager.ShareDialogListener() {
                            @Override
                            public boolean shouldDismiss() {
                                return true;
                            }

                            @Override
                            public boolean onSend(EditText editText) {
                                InputMethodManager imm = (InputMethodManager) selectedActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                // The network is checked again at send time; returning false keeps
                                // the dialog open when offline.
                                if (showNoNetworkIfOffline()) {
                                    return false;
                                }
                                Set<Integer> selectedChatType = selectedChats.keySet();
                                List messages = new ArrayList<>();
                                // Loops over every selected chat type and id. The success toast
                                // and the report run once per destination, not once per send.
                                for (Integer selectedChatType1 : selectedChatType) {
                                    List<Long> selectedChatId = selectedChats.get(selectedChatType1);
                                    for (int j = 0; j < selectedChatId.size(); j++) {
                                        // The remark is passed into each forward request, and
                                        // separately becomes its own text message when non-empty.
                                        forwardSingle(selectedChatType1, selectedChatId.get(j), mid,
                                                editText.getText().toString());
                                        if (!TextUtils.isEmpty(editText.getText().toString())) {
                                            ShareMultiActionReporter.addMsg = 1;
                                            messages.add(MessageManager.getInstance().buildTextMessage(selectedChatId.get(j),
                                                    selectedChatType1, editText.getText().toString()));
                                        }
                                        ShareMultiActionReporter.reportActionsDefault(selectedChats);
                                        ToastUtil.showToast(com.baidu.hi.email.R.string.sendok);
                                    }
                                }
                                // The thread sleeps for one second before the batch of remark
                                // messages is handed to the sender. An interrupt skips the send
                                // and only logs.
                                if (!TextUtils.isEmpty(editText.getText().toString())) {
                                    try {
                                        Thread.sleep(1000);
                                        MsgSenderManager.getInstance().sendMessageList(messages);
                                    } catch (InterruptedException e) {
                                        LogUtil.d(TAG, "forwardMergedMessages waiting end");
                                    }
                                }
                                finishActivities(parentActivities);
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
        // The forward source is recorded for reporting before the picker launches.
        ShareMultiActionReporter.forwardFrom = 3;
        SelectLauncher.launch(selectedActivity, selectParams, null);
    }

    /**
     * Viewer parameters passed to NoteEditActivity through the "viewerParams" extra. They carry
     * the level's rootMid, the chat id and type, the nesting level and a title, and getUrl turns
     * them into the local page URL.
     */
    static public class MergedMsgViewerParams extends NoteEditActivity.EditorParams
            implements Parcelable {
        private long rootMid;
        private long chatId;
        private int chatType;
        private int level;
        private String title;

        MergedMsgViewerParams() {
            super();
        }

        /**
         * Builds the object from a parcel; the fields must be read in the same order writeToParcel
         * writes them.
         */
        MergedMsgViewerParams(Parcel in) {
            super();
            readFromParcel(in);
        }

        public long getRootMid() {
            return this.rootMid;
        }

        @Override
        public String getUrl() {
            // For example, rootMid 10, chatType 2, chatId 5 and level 1 give
            // "...multipleMsgFoward.min.html?mid=10&chatType=2&chatId=5&open_level=1" plus the
            // common query from EditorParams.
            return "file:///android_asset/multipleMsgFoward.min.html?mid=" + rootMid +
                    "&chatType=" + chatType + "&chatId=" + chatId + "&open_level=" + level + getCommonQuery();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Reads title, rootMid, chatId, chatType, level; any change to this order must match
         * writeToParcel, or the fields come back shifted.
         */
        private void readFromParcel(Parcel parcel) {
            title = parcel.readString();
            rootMid = parcel.readLong();
            chatId = parcel.readLong();
            chatType = parcel.readInt();
            this.level = parcel.readInt();
        }

        public long getChatId() {
            return chatId;
        }

        public int getChatType() {
            return chatType;
        }

        public String getTitle() {
            return title;
        }

        public void setRootMid(long rootMid) {
            this.rootMid = rootMid;
        }

        public void setChatId(long chatId) {
            this.chatId = chatId;
        }

        public void setChatType(int chatType) {
            this.chatType = chatType;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * Lets the Intent extra be rebuilt in NoteEditActivity through the Parcel constructor.
         */
        public static final Parcelable.Creator<MergedMsgViewerParams> CREATOR
                = new Parcelable.Creator<MergedMsgViewerParams>() {
            @Override
            public MergedMsgViewerParams createFromParcel(Parcel parcel) {
                return new MergedMsgViewerParams(parcel);
            }

            @Override
            public MergedMsgViewerParams[] newArray(int size) {
                return new MergedMsgViewerParams[size];
            }
        };

        /**
         * Writes the five fields in the order readFromParcel expects; the EditorParams state is
         * not written.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeLong(rootMid);
            dest.writeLong(chatId);
            dest.writeInt(chatType);
            dest.writeInt(level);
        }
    }

    /**
     * 重置消息栈，只保留根参数
     */
    public void setRootParams(MergedMsgViewerParams params) {
        // Replaces all levels with this root but keeps entityStack as it is, unlike
        // resetRootParams.
        synchronized (paramsStack) {
            paramsStack.clear();
            paramsStack.add(params);
        }
    }

    /**
     * 删除消息栈
     */
    public void popParams(MergedMsgViewerParams params) {
        // Removes the given params wherever it sits in the stack, compared with equals, and not
        // only from the top.
        paramsStack.remove(params);
    }

    /**
     * Called from the HTTP callback in fetchMergedMessages, so it locks the stack before pushing.
     */
    void pushEntity(MergedMessageEntity entity) {
        synchronized (entityStack) {
            entityStack.push(entity);
        }
    }

    void finishActivities(Activity[] parentActivities) {
        // Finishes the picker activities from the last to the first.
        for (int i = parentActivities.length - 1; i >= 0; i--) {
            parentActivities[i].finish();
        }
    }

    /**
     * Posts one message to the single-forward endpoint. The source is the root chat, the message
     * is listed under both mid and msgIds, and the destination type is converted by
     * toDestChatType. The result is logged, not shown to the user.
     */
    void forwardSingle(int chatType, long chatId, long mid, String desc) {
        MergedMsgViewerParams viewerParams = paramsStack.get(0);
        // The JSON has the shape {mid, rootMid, sourceChat:{chatType, chatId, msgIds:[mid]},
        // destinationChat:{chatType, chatId}}.
        JSONObject message = new JSONObject();
        message.put("mid", mid);
        message.put("rootMid", viewerParams.getRootMid());
        JSONObject sourceChat = new JSONObject();
        sourceChat.put("chatType", viewerParams.getChatType());
        sourceChat.put("chatId", viewerParams.getChatId());
        JSONArray msgIds = new JSONArray();
        sourceChat.put("msgIds", msgIds);
        msgIds.add(mid);
        message.put("sourceChat", sourceChat);
        JSONObject destinationChat = new JSONObject();
        destinationChat.put("chatType", toDestChatType(chatType));
        destinationChat.put("chatId", chatId);
        message.put("destinationChat", destinationChat);
        // The request is asynchronous, so the caller's success toast appears before the server
        // answers.
        HttpClientMgr.getInstance().postAsync(Constant.NOTE_API_HOST + "/merged-message/single-forward",
                message, null, new MessageListener() {
                    @Override
                    public void receive(String response) {
                        JSONObject o = JSONObject.parseObject(response);
                        int code = o.getInteger("code");
                        if (code == 200) {
                            LogUtil.D(TAG, "transferMergedMsgs：" + response);
                        } else {
                            LogUtil.E(TAG, "transferMergedMsgs:" + message + ",response:" + response);
                        }
                    }

                    @Override
                    public void fail(int code, String error) {
                        LogUtil.E(TAG, "transferMergedMsgs:" + message + ",code:" + code);
                    }

                });
    }

    /**
     * 转发合并消息
     */
    void forwardMergedMessages(final Context context,
                               final List<ChatMessage2> chatMessageList,
                               final String chatTitle,
                               final Map<Integer, List<Long>> selectedChats,
                               final String remark) {
        // Dedup keys from the previous forward are cleared, so duplicates are detected only within
        // this batch.
        dedupKeys.clear();
        final MergedMessageEntity mergedEntity = new MergedMessageEntity();
        final ChatSourceEntity srcEntity = new ChatSourceEntity();
        //来源会话
        srcEntity.setChatId(chatMessageList.get(0).getChatId());
        // The source chat type is stored as the API code, which the upload branching below
        // compares against the MERGED_TYPE constants.
        srcEntity.setChatType(toDestChatType(chatMessageList.get(0).getChatType()));
        srcEntity.setName(chatTitle);
        mergedEntity.setSourceChat(srcEntity);
        final List<FileEntity> fileEntityList = new ArrayList<>();
        // All title building, uploads and the synchronous HTTP calls run on the TaskExecutor
        // thread; any early return below abandons the forward for every destination.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final UserAccount account = AccountManager.getInstance().getCurrentAccount();
                if (account != null) {
                    mergedEntity.setTitle(buildTitle(context, chatMessageList, account));
                    // Messages are sorted in place by message time, ascending, so the content and
                    // abstract read in chronological order; this reorders the caller's list.
                    Collections.sort(chatMessageList, new Comparator<ChatMessage2>() {
                        @Override
                        public int compare(ChatMessage2 o1, ChatMessage2 o2) {
                            return o1.getMsgTime().compareTo(o2.getMsgTime());
                        }
                    });
                    StringBuilder absBuilder = new StringBuilder();
                    List<FileEntity> fileEntities = new ArrayList<>();

                    for (ChatMessage2 chatMessage : chatMessageList) {
                        if (chatMessage != null) {
                            // The file entity is built before the duplicate check below, so a
                            // message skipped as a duplicate still has its file uploaded.
                            FileEntity fileEntity = buildFileEntity(chatMessage);
                            if (fileEntity != null) {
                                fileEntities.add(fileEntity);
                            }

                            //去重
                            String clientId = chatMessage.getClientMsgId();
                            // The key is the client id without its last three characters; for
                            // example "abc123001" and "abc123002" both give "abc123", and only the
                            // first is kept. A client id shorter than three characters would make
                            // substring throw.
                            String key = clientId.substring(0, clientId.length() - 3);
                            if (!dedupKeys.contains(key)) {
                                dedupKeys.add(key);
                                SubMessage subMessage = new SubMessage();
                                subMessage.setMsgId(chatMessage.getMsgId());
                                subMessage.setFrom(getSenderId(chatMessage));
                                subMessage.setFromName(getSenderName(chatMessage));
                                subMessage.setFromType(1);
                                // The timestamp is the message id shifted right 20 bits, then
                                // divided by 1000; for example, if msgId >> 20 is 1700000000123,
                                // the string is "1700000000".
                                subMessage.setTimestamp(String
                                        .valueOf((chatMessage.getMsgId() >> 20) / 1000));
                                srcEntity.getMsgIds().add(chatMessage.getMsgId());
                                // An article's own merged mid comes from the path of its click
                                // reference, as in parseViewerParams; a non-numeric or too-short
                                // path stops the whole forward.
                                if (chatMessage.isArticle()) {
                                    //转发文章前，先获取mid
                                    ArticleBlockV5 articleBlock = (ArticleBlockV5) chatMessage.getRichBlock();
                                    try {
                                        Uri uri = Uri.parse(articleBlock.getClickItem().getSelector().ref);
                                        if (uri.getPath() != null && uri.getPath().length() > 2) {
                                            String msgId = uri.getPath().substring(1);
                                            if (TextUtils.isDigitsOnly(msgId)) {
                                                mergedEntity.getMids().add(Long.parseLong(msgId));
                                            } else {
                                                ToastUtil.showToast(com.baidu.hi.email.R.string.merged_msg_forward_fail);
                                                LogUtil.e(TAG, "forwardMergedMessages: empty mid");
                                                return;
                                            }
                                        } else {
                                            LogUtil.e(TAG, "forwardMergedMessages: empty mid");
                                            return;
                                        }
                                    } catch (NumberFormatException exception) {
                                        LogUtil.e(TAG, "forwardMergedMessages:" + exception);
                                        ToastUtil.showToast(com.baidu.hi.email.R.string.merged_msg_forward_fail);
                                        return;
                                    }
                                }
                                // The digest is added only for messages that pass the dedup check,
                                // and a line break follows every message except the last in the
                                // sorted list.
                                appendDigest(context, absBuilder, chatMessage);
                                // Compared by reference, so this tests whether the message is the
                                // final element of the sorted list.
                                if (chatMessage != chatMessageList.get(chatMessageList.size() - 1)) {
                                    absBuilder.append("\r\n");
                                }
                                subMessage.setMsgBody(getMessageBody(chatMessage));
                                mergedEntity.getContent().add(subMessage);
                            }

                            //合并后上传文件
                            if (!fileEntities.isEmpty()) {
                                // oppositeId is the sender argument for uploadFiles. Files in
                                // group or topic chats use the chat id, and files in single chats
                                // use the other party when received or the account when sent.
                                // Videos follow the received-or-sent rule in any chat. Other types
                                // keep -1.
                                long oppositeId = -1;
                                if (chatMessage.isFile()) {
                                    if (srcEntity.getChatType() == MERGED_TYPE_TOPIC
                                            || srcEntity.getChatType() == MERGED_TYPE_GROUP) {
                                        oppositeId = srcEntity.getChatId();
                                    }
                                    if (srcEntity.getChatType() == MERGED_TYPE_SINGLE) {
                                        if (chatMessage.isReceivedFile() || chatMessage.isReceived()) {
                                            oppositeId = chatMessage.oppositeUid;
                                        } else {
                                            oppositeId = account.imid;
                                        }
                                    }
                                } else if (chatMessage.isVideo()) {
                                    if (chatMessage.isReceived()) {
                                        oppositeId = chatMessage.oppositeUid;
                                    } else {
                                        oppositeId = account.imid;
                                    }
                                }
                                // Uploads right after each message, so fileEntities holds at most
                                // that message's file; one failed transfer shows the fail toast
                                // and stops the forward.
                                if (uploadFiles(context, srcEntity.getChatType(),
                                        chatMessage.getChatId(), oppositeId,
                                        fileEntities) == -1) {
                                    ToastUtil.showToast(com.baidu.hi.email.R.string.merged_msg_forward_fail);
                                    return;
                                }
                                // Entities that uploaded now carry their server fids and join the
                                // list attached to the merged entity.
                                fileEntityList.addAll(fileEntities);
                                fileEntities.clear();
                            }
                        }
                    }
                    // The abstract and file list are set once and shared by every destination, so
                    // files are uploaded once however many chats are chosen.
                    mergedEntity.setAbstractInfo(absBuilder.toString());
                    mergedEntity.setFiles(fileEntityList);
                    int size = 0;
                    List messages = new ArrayList<>();
                    // Iterates every selected destination, counting them in size so the last one
                    // can be recognized.
                    for (Integer chatType : selectedChats.keySet()) {
                        for (final long chatId : selectedChats.get(chatType)) {
                            size++;

                            //有备注时为每个目标会话生成一条备注消息
                            if (!TextUtils.isEmpty(remark)) {
                                // One remark text message is built per destination, and the whole
                                // batch is sent only after the last destination.
                                messages.add(MessageManager.getInstance().buildTextMessage(chatId, chatType, remark));
                            }
                            //目标地址
                            ChatDestinationEntity destination = new ChatDestinationEntity();
                            destination.setChatId(chatId);
                            destination.setChatType(toDestChatType(chatType));
                            // The same entity is reused and only its destination changes;
                            // createMergedMessage serializes it at call time, so each request
                            // carries its own destination.
                            mergedEntity.setDestinationChat(destination);
                            if (createMergedMessage(mergedEntity)) {
                                // The success toast and the remark batch depend on the last
                                // destination succeeding; earlier failures show the fail toast but
                                // do not stop the loop.
                                if (size == countDestinations(selectedChats)) {
                                    ToastUtil.showToast(com.baidu.hi.email.R.string.sendok);
                                    if (!TextUtils.isEmpty(remark)) {
                                        try {
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                            LogUtil.d(TAG, "forwardMergedMessages waiting end");
                                        }
                                        MsgSenderManager.getInstance().sendMessageList(messages);
                                    }
                                }
                            } else {
                                // A failed post for a destination shows the fail toast; the loop
                                // goes on to the remaining destinations.
                                ToastUtil.showToast(com.baidu.hi.email.R.string.merged_msg_forward_fail);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Chooses the converter by message kind: video, file share or file, image or sticker, and
     * shared content by its content type. Returns null for kinds without an attachment, and these
     * add no file to the merged message.
     */
    FileEntity buildFileEntity(ChatMessage2 chatMessage) {
        if (chatMessage.isVideo()) {
            return videoFileEntity(chatMessage.getVideoEntity());
        } else if (chatMessage.isFileShare() || chatMessage.isFile()) {
            return fromShareFile(chatMessage.getShareFile());
        } else if (chatMessage.isImage() || chatMessage.isSticker()) {
            return textFileEntity(chatMessage);
        } else if (chatMessage.isShare()) {
            ShareMessage shareMessage = chatMessage.getShareMessage();
            if (shareMessage != null) {
                if (ContentType.IMAGE.equals(shareMessage.getContentType())
                        || ContentType.SYS_IMAGE.equals(shareMessage.getContentType())) {
                    return textFileEntity(chatMessage);
                } else if (ContentType.MUSIC.equals(shareMessage.getContentType())) {
                    return fromShareFile(chatMessage.getShareFile());
                } else if (ContentType.VIDEO.equals(shareMessage.getContentType())) {
                    return videoFileEntity(chatMessage.getVideoEntity());
                } else if (ContentType.SYS_FILE.equals(shareMessage.getContentType())) {
                    return fromShareFile(chatMessage.getShareFile());
                }
            }
        }
        return null;
    }

    /**
     * 上传文件
     *
     * @param chatType  合并消息会话类型
     * @param dstChatId 群或话题id
     * @param srcChatId 发送者id
     * @return 失败返回-1
     */
    int uploadFiles(Context context, int chatType, long dstChatId, long srcChatId, List<FileEntity> files) {
        // Transfers each file through FileProxyLogic and stores the returned fid on the entity.
        // The request JSON depends on the file type and, for plain files, on the chat type. For
        // videos, the thumbnail is transferred separately. Returns -1 at the first failure,
        // leaving earlier entities with their new fids, and 1 when all succeed.
        for (FileEntity entity : files) {
            JSONObject jsonObject = new JSONObject();
            switch (entity.getFileType()) {
                case FILE_TYPE_FILE:
                    switch (chatType) {
                        case MERGED_TYPE_SINGLE:
                            jsonObject.put("type", "user_file");
                            jsonObject.put("sender", srcChatId);
                            break;
                        case MERGED_TYPE_GROUP:
                            jsonObject.put("name", entity.getFileName());
                            jsonObject.put("type", "group_file");
                            jsonObject.put("gid", dstChatId);
                            jsonObject.put("size", entity.getSize());
                            jsonObject.put("md5", entity.getMd5());
                            break;
                        case MERGED_TYPE_GROUP_CHAT:
                            // Plain files cannot be transferred from group-chat sources, and
                            // neither from any chat type outside the three handled ones.
                            return -1;
                        case MERGED_TYPE_TOPIC:
                            jsonObject.put("name", entity.getFileName());
                            jsonObject.put("type", "topic_file");
                            jsonObject.put("tid", dstChatId);
                            jsonObject.put("size", entity.getSize());
                            jsonObject.put("md5", entity.getMd5());
                            break;
                        default:
                            return -1;
                    }
                    // Every plain-file request carries the original fid, whichever chat type
                    // branch built the rest.
                    jsonObject.put("fid", entity.getOriginalFid());
                    break;
                case FILE_TYPE_IMAGE:
                    jsonObject.put("md5", entity.getMd5());
                    jsonObject.put("name", entity.getFileName());
                    jsonObject.put("type", "image");
                    break;
                case FILE_TYPE_AUDIO:
                    jsonObject.put("name", entity.getFileName());
                    jsonObject.put("type", "audio");
                    jsonObject.put("fid", entity.getOriginalFid());
                    jsonObject.put("md5", entity.getMd5());
                    // Audio sends isBig 0 for group-chat sources and 1 for every other type.
                    if (chatType == MERGED_TYPE_GROUP_CHAT) {
                        jsonObject.put("isBig", 0);
                    } else {
                        jsonObject.put("isBig", 1);
                    }
                    break;
                case FILE_TYPE_VIDEO:
                    jsonObject.put("type", "video_file");
                    jsonObject.put("fid", entity.getOriginalFid());
                    jsonObject.put("sender", srcChatId);
                    // Video requests carry the group or topic id only for those chat types; single
                    // chats send just the fid and the sender.
                    if (chatType == MERGED_TYPE_GROUP || chatType == MERGED_TYPE_TOPIC) {
                        jsonObject.put("gid", dstChatId);
                    }
                    break;
                default:
                    break;
            }
            // An empty fid from the transfer counts as failure; file types outside the switch send
            // an empty object and depend on this same check.
            String fid = FileProxyLogic.getInstance().transferFile(context, 3, jsonObject);
            if (TextUtils.isEmpty(fid)) {
                return -1;
            }
            entity.setFid(fid);
            // The thumbnail is uploaded as an image from the MD5 and name in params, and its fid
            // is stored as the thumbnail id; a failed thumbnail fails the whole upload.
            if (entity.getFileType() == FILE_TYPE_VIDEO && entity.getParams() != null) {
                jsonObject = new JSONObject();
                jsonObject.put("md5", entity.getParams().getMd5());
                jsonObject.put("name", entity.getParams().getFileName());
                jsonObject.put("type", "image");
                String thumbFid = FileProxyLogic.getInstance().transferFile(context,
                        3, jsonObject);
                if (TextUtils.isEmpty(thumbFid)) {
                    return -1;
                }
                entity.getParams().setThumbnailId(thumbFid);
            }
        }
        return 1;
    }

    /**
     * Voice calls are always rewritten as voip XML. Own messages whose body does not already start
     * with "<msg>" are rebuilt with MsgBodyBuilder. All other bodies are sent unchanged.
     */
    String getMessageBody(final ChatMessage2 chatMessage) {
        String msgBody = chatMessage.getMsgBody();
        if (chatMessage.isSelf() || chatMessage.isVoiceCall()) {
            if (chatMessage.isVoiceCall()) {
                msgBody = buildVoipXml(chatMessage);
            } else if (!msgBody.trim().startsWith("<msg>")) {
                MsgBodyBuilder builder = new MsgBodyBuilder();
                builder.setChatInformation(chatMessage);
                msgBody = builder.build();
            }
        }
        return msgBody;
    }

    /**
     * Uses the same branch order as getChatTitle: group members by sender uid, public accounts by
     * opposite uid, own messages by account imid, everything else by opposite uid.
     */
    long getSenderId(final ChatMessage2 chatMessage) {
        if (chatMessage.isGroupMsg() && chatMessage.getGroupId() > 0) {
            return chatMessage.getSenderUid();
        } else if (chatMessage.isPublicMsg() && !chatMessage.isSelf()) {
            return chatMessage.oppositeUid;
        } else if (chatMessage.isSelf()) {
            return AccountManager.getInstance().getCurrentAccount().imid;
        } else {
            return chatMessage.oppositeUid;
        }
    }

    /**
     * Prefers the nickname and falls back to the Baidu id for contacts, or the account name for
     * the current user. A missing group member or contact triggers a contact request and returns
     * the message's display name; a missing public account returns "".
     */
    String getSenderName(final ChatMessage2 chatMessage) {
        if (chatMessage.isGroupMsg() && chatMessage.getGroupId() > 0) {
            Contact contact = ContactManager.getInstance().getGroupMemberContact(chatMessage.getSenderUid(),
                    chatMessage.getGroupId());
            if (contact != null) {
                return TextUtils.isEmpty(contact.nickName) ? contact.baiduId : contact.nickName;
            } else {
                if (!TextUtils.isEmpty(chatMessage.getDisplayName())) {
                    ContactManager.getInstance().requestContact(chatMessage.getSenderUid());
                    return chatMessage.getDisplayName();
                } else {
                    ContactManager.getInstance().requestContact(chatMessage.getSenderUid());
                    return "";
                }
            }
        } else if (chatMessage.isPublicMsg() && !chatMessage.isSelf()) {
            ContactBase contactBase = AgentInfoLogic.getInstance().getAgentInfo(chatMessage.oppositeUid);
            return contactBase != null ? contactBase.getShowName() : "";
        } else if (chatMessage.isSelf()) {
            UserAccount account = AccountManager.getInstance().getCurrentAccount();
            if (account != null) {
                return TextUtils.isEmpty(account.nickname) ? account.account : account.nickname;
            }
            return chatMessage.getDisplayName();
        } else {
            Contact contact = ContactManager.getInstance().findContact(chatMessage.oppositeUid);
            if (contact != null) {
                return TextUtils.isEmpty(contact.nickName) ? contact.baiduId : contact.nickName;
            } else {
                ContactManager.getInstance().requestContact(chatMessage.getSenderUid());
                return chatMessage.getDisplayName();
            }
        }
    }

    /**
     * 创建合并消息
     */
    boolean createMergedMessage(MergedMessageEntity entity) {
        LogUtil.D(TAG, "createMergedMessageSync:" + entity);
        // fastjson converts the entity to a JSON tree, so fields can be removed before sending.
        JSONObject jsonObject = (JSONObject) JSONObject.toJSON(entity);
        JSONArray files = jsonObject.getJSONArray("files");
        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                JSONObject file = files.getJSONObject(i);
                // These four keys are stripped from each file object before the request is sent.
                file.remove("pageId");
                file.remove("localNoteId");
                file.remove("size");
                file.remove("source");
            }
        }
        // A synchronous POST that blocks until the server answers; in this class it is called only
        // from the TaskExecutor thread in forwardMergedMessages.
        String response = HttpClientMgr.getInstance().
                postSyncResult(Constant.NOTE_API_HOST + "/merged-message/merged-forward", jsonObject.toString(), null).getResponse();

        // An empty response and any code other than 200 both count as failure.
        if (!TextUtils.isEmpty(response)) {
            JSONObject o = JSONObject.parseObject(response);
            int code = o.getInteger("code");
            if (code == 200) {
                LogUtil.D(TAG, "createMergedMessages：" + response);
                return true;
            } else {
                LogUtil.e(TAG, "createMergedMessages response:" + response);
                return false;
            }
        }
        return false;
    }
}
