package com.baidu.hi.common.sender;

import android.text.TextUtils;

import com.baidu.hi.HiApplication;
import com.baidu.hi.bean.response.VerifyResponse;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.message.BaseMessage;
import com.baidu.hi.common.message.BosFileMessage;
import com.baidu.hi.common.message.ImageMessage;
import com.baidu.hi.common.message.ImagePreviewMessageBuilder;
import com.baidu.hi.common.message.LinkMessageBuilder;
import com.baidu.hi.common.message.LocationMessageBuilder;
import com.baidu.hi.common.message.NoteShareMessageBuilder;
import com.baidu.hi.common.message.ShareMessage;
import com.baidu.hi.common.message.ShareMessageBuilder;
import com.baidu.hi.common.message.TextMessageBuilder;
import com.baidu.hi.common.message.ThumbnailMessage;
import com.baidu.hi.common.message.TodoMessageBuilder;
import com.baidu.hi.common.message.TodoShareMessageBuilder;
import com.baidu.hi.common.message.VCardMessageBuilder;
import com.baidu.hi.common.message.VideoMessageBuilder;
import com.baidu.hi.common.transaction.TransactionChannel;
import com.baidu.hi.entity.VideoEntity;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.CustomEmotion;
import com.baidu.hi.entity.LocationEntity;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.entity.Photo;
import com.baidu.hi.entity.ShareNoteEntity;
import com.baidu.hi.entity.ShareTodoEntity;
import com.baidu.hi.location.MapLocationApi;
import com.baidu.hi.location.MapLocationHelper;
import com.baidu.hi.location.helper.MapLogic;
import com.baidu.hi.share.ContentType;
import com.baidu.hi.task.models.OATask;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MsgSenderPresenterImpl implements ImageUploadCallback,
        SendMediaCallback
{
    /**
     * View that receives inserted items, status updates and upload progress; its activity also
     * supplies the UI thread for those updates and the context for reply messages.
     */
    final MsgSenderView2 chatView;

    final MsgSender msgSender;

    /**
     * Sender id stamped on every message built here; it is read once from the account current at
     * construction, so a later account change is not seen by this instance.
     */
    final long userImid;

    /**
     * Receiver of every new message and the filter applied to sender callbacks; like chatType it
     * stays 0 until setChat is called.
     */
    long chatId = 0;

    int chatType = 0;

    public MsgSenderPresenterImpl(MsgSenderView2 view) {
        // Set the chat view.
        chatView = view;
        userImid = AccountManager.getInstance().getCurrentUser().imid;
        msgSender = MsgSenderManager.getInstance();
    }

    /**
     * 发送表情消息.
     *
     * @param shareTitle share message title, not null
     * @param thumbPath share message thumb path, not null
     */
    public void sendExpressionMessage(String shareTitle, String thumbPath) {
        // Both values are required: an empty title or thumb path is logged and nothing is sent.
        if (TextUtils.isEmpty(shareTitle) || TextUtils.isEmpty(thumbPath)) {
            LogUtil.e("MsgSenderPresenterImpl", "sendExpressionMessage arguments is null.");
            return;
        }
        LogUtil.d("MsgSenderPresenterImpl", "sendExpressionMessage: " + shareTitle + "|" + thumbPath);

        // An expression goes out as a ShareMessage that carries the title as its description and
        // the thumb path, not as an image upload.
        ShareMessage message = new ShareMessage();
        message.setDescription(shareTitle);
        message.setThumbPath(thumbPath);
        message.setSenderId(userImid);
        message.setReceiverId(chatId);
        message.setChatType(chatType);
        msgSender.sendMessage(message);
    }

    /**
     * 发送内置表情消息.
     *
     * @param description description, not null
     * @param pkgPath pkg path, not null
     */
    public void sendStickerMessage(String description, String pkgPath) {
        if (TextUtils.isEmpty(description) || TextUtils.isEmpty(pkgPath)) {
            LogUtil.e("MsgSenderPresenterImpl", "sendStickerMessage arguments is null.");
            return;
        }
        LogUtil.d("MsgSenderPresenterImpl", "sendStickerMessage: " + description + "|" + pkgPath);

        // A built-in sticker is sent as an image preview whose image path is the sticker package
        // path.
        ImagePreviewMessageBuilder builder = new ImagePreviewMessageBuilder();
        builder.setDescription(description);
        builder.setImagePath(pkgPath);
        builder.setSenderId(userImid);
        builder.setReceiverId(chatId);
        builder.setChatType(chatType);
        msgSender.sendMessage(builder);
    }

    @Override
    public void onPrepare(SendMediaData event) {
        // Single Image path.
        if (event == null || TextUtils.isEmpty(event.getText())) {
            LogUtil.e("MsgSenderPresenterImpl", "sendSingleImageMessage event is null.");
            return;
        }
        LogUtil.d("MsgSenderPresenterImpl", "sendSingleImageMessage");
        sendImage(event.getText(), event.getPriority(), event.getPhotoCount());
    }

    @Override
    public void onSend(SendMediaData event) {
        // Multiple Image path.
        if (event == null || event.getPhotos() == null || event.getPhotos().length == 0) {
            LogUtil.e("MsgSenderPresenterImpl", "sendMultiImageMessage event is null.");
            return;
        }

        List<BaseMessage> messageList = new ArrayList<BaseMessage>();

        Photo[] photos = event.getPhotos();
        int len = photos.length;
        for (int i = 0; i < len; i++) {
            Photo photo = photos[i];
            // Unchecked photos are skipped, so if no photo is checked an empty list is still
            // passed to sendMessageList.
            if (!photo.isChecked) {
                continue;
            }
            String imagePath = photo.photoPath;
            boolean isOriginal = photo.isFullImage;
            ImageMessage message = new ImageMessage();
            // Each picked photo waits for its file transfer and is compressed from its source
            // path; the photo's isFullImage value becomes the message's full-image flag.
            message.setNeedWaitingFileTransfer(true);
            message.setNeedCompress(true);
            message.setFullImage(isOriginal);
            message.setSrcPath(imagePath);
            message.setSenderId(userImid);
            message.setReceiverId(chatId);
            message.setChatType(chatType);
            messageList.add(message);
        }
        // The whole selection is handed over in one call rather than one sendMessage per photo.
        msgSender.sendMessageList(messageList);
    }

    @Override
    public void onSuccess(SendMediaData event) {
        // Multiple files.
        if (event == null || event.getPhotoPaths() == null || event.getPhotoPaths().size() <= 0) {
            LogUtil.e("MsgSenderPresenterImpl", "sendMultiFileMessage arguments is null.");
            return;
        }
        LogUtil.d("MsgSenderPresenterImpl", "sendMultiFileMessage size: " + event.getPhotoPaths().size());

        List<BaseMessage> messageList = new ArrayList<BaseMessage>();

        List<String> fileList = event.getPhotoPaths();
        for (String filePath : fileList) {
            BosFileMessage message = new BosFileMessage();
            message.setNeedWaitingFileTransfer(true);
            message.setFilePath(filePath);
            message.setSenderId(userImid);
            message.setReceiverId(chatId);
            message.setChatType(chatType);
            messageList.add(message);
        }
        msgSender.sendMessageList(messageList);
    }

    @Override
    public void onFailure(SendMediaData event) {
        // Todo task.
        if (event == null || event.getTask() == null) {
            LogUtil.e("MsgSenderPresenterImpl", "sendTodoMessage arguments is null.");
            return;
        }
        OATask task = event.getTask();
        LogUtil.d("MsgSenderPresenterImpl", "sendTodoMessage task: " + task.toString());

        TodoMessageBuilder builder = new TodoMessageBuilder();
        builder.setNeedWaitingFileTransfer(true);
        builder.setTask(task);
        builder.setSenderId(userImid);
        builder.setReceiverId(chatId);
        builder.setChatType(chatType);
        msgSender.sendMessage(builder);
    }

    @Override
    public void onCancel(SendMediaData event) {
        // Video.
        if (event == null || event.getVideoEntity() == null) {
            LogUtil.e("MsgSenderPresenterImpl", "sendVideoMessage arguments is null.");
            return;
        }

        VideoEntity cardInfo = event.getVideoEntity();
        LogUtil.d("MsgSenderPresenterImpl", "sendVideoMessage task: " + cardInfo.toString());

        VideoMessageBuilder builder = new VideoMessageBuilder();
        builder.setNeedWaitingFileTransfer(true);
        builder.setVideoEntity(cardInfo);
        builder.setSenderId(userImid);
        builder.setReceiverId(chatId);
        builder.setChatType(chatType);
        msgSender.sendMessage(builder);
    }

    @Override
    public void onError(int errClass, int errCode, String errMsg) {
        // ignored.
    }

    @Override
    public void onSendStart(final BaseMessage message) {
        // A message keeps the receiver and chat type it was built with, so one sent before the
        // user switched chats fails this check and is not drawn into the new chat.
        long chatId = message.getReceiverId();
        int chatType = message.getChatType();
        if (chatId != this.chatId || chatType != this.chatType) {
            LogUtil.d("MsgSenderPresenterImpl", "1. it is not current chat message. cur:" + this.chatId + "|"
                    + this.chatType + " msg:" + chatId + "|" + chatType);
            return;
        }
        // runOnUiThread runs the task at once when already on the UI thread and posts it
        // otherwise, so this hook can be called from any thread.
        chatView.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                chatView.insertItemIntoEnd(message.getChatInformation());

                // A reply is sent as a LinkMessageBuilder, so starting one closes the reply panel;
                // starting either a text or a reply message then clears the input box.
                if (message instanceof LinkMessageBuilder) {
                    chatView.dismissReplyMsgView();
                }
                if (message instanceof TextMessageBuilder || message instanceof LinkMessageBuilder) {
                    chatView.clearEditText();
                }
            }
        });
    }

    @Override
    public void onSendEnd(final BaseMessage message) {
        // Uses the same current-chat filter as onSendStart; the end of a send only refreshes the
        // status of the item that onSendStart inserted.
        long chatId = message.getReceiverId();
        int chatType = message.getChatType();
        if (chatId != this.chatId || chatType != this.chatType) {
            LogUtil.d("MsgSenderPresenterImpl", "2. it is not current chat message. cur:" + this.chatId + "|"
                    + this.chatType + " msg:" + chatId + "|" + chatType);
            return;
        }
        chatView.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                chatView.updateMessageStatus(message.getChatInformation());
            }
        });
    }

    @Override
    public long getChatId() {
        // Returns the chat set by setChat, which is 0 before the first call.
        return this.chatId;
    }

    @Override
    public int getChatType() {
        return this.chatType;
    }

    /**
     * initialization before chat start
     */
    public void setChat(long chatId, int chatType) {
        // Only the local fields change here: messages built afterwards use the new pair, but
        // MsgSender keeps the pair from the last attach until attach runs again.
        this.chatId = chatId;
        this.chatType = chatType;
    }

    /**
     * Registers the listeners of this chat.
     */
    public void attach() {
        /**
         * Register for event pushing.
         */
        TransactionChannel.getInstance().addEventListener(this);
        // Set primary info.
        msgSender.setChat(chatId, chatType);
        // The sender receives the chat pair before this presenter is set as its callback; if
        // attach runs before setChat, the sender is given the defaults, chatId 0 and chatType 0.
        msgSender.setCallback(this);
    }

    /**
     * Unregisters the listeners of this chat.
     */
    public void detach() {
        /**
         * Unregister for event pushing.
         */
        TransactionChannel.getInstance().removeEventListener(this);
        // Releases the sender after unregistering from TransactionChannel, the reverse of the
        // order in attach.
        msgSender.release();
    }

    /**
     * Resends a message that failed to send.
     *
     * @param message get information from message
     */
    public void sendFailMessage(ChatMessage2 message) {
        // A null record cannot be rebuilt and is only logged.
        if (message == null) {
            LogUtil.e("MsgSenderPresenterImpl", "sendFailMessage arguments is null.");
            return;
        }
        LogUtil.d("MsgSenderPresenterImpl", "sendFailMessage: " + message.toString());

        BaseMessage baseMessage;
        // The record's display type picks the message class to rebuild; each case restores only
        // the flags that class needs, and the failed record itself is attached below through
        // setChatInformation.
        int messageKind = message.getDisplayMsgType();
        switch (messageKind) {
            case 2:
                baseMessage = new TextMessageBuilder();
                break;

            case 3:
                String fullImgMd5 = message.getFullImageMd5();
                long fullImgSize = message.getFullImageSize();
                String thumbSrcPath = message.getThumbPath();
                String imagePath = message.getImagePath();
                ImageMessage imageMessage = new ImageMessage();
                // An image whose source path exists and differs from its thumbnail path (compared
                // case-insensitively) is recompressed from the source; for example imagePath a.jpg
                // with thumb a_t.jpg compresses, while an imagePath equal to the thumb path skips
                // compression.
                if (!TextUtils.isEmpty(imagePath) && !imagePath.equalsIgnoreCase(thumbSrcPath)) {
                    imageMessage.setNeedCompress(true);
                    imageMessage.setSrcPath(imagePath);
                    imageMessage.setThumbName(thumbSrcPath);
                } else {
                    imageMessage.setNeedCompress(false);
                }
                // The full-size copy is restored only when the md5 is non-empty and the size is
                // positive; a size of 0 leaves it a normal image.
                if (!TextUtils.isEmpty(fullImgMd5) && fullImgSize > 0) {
                    imageMessage.setFullImage(true);
                    imageMessage.setFullImageMd5(fullImgMd5);
                    imageMessage.setFullImageSize(fullImgSize);
                }
                imageMessage.setNeedWaitingFileTransfer(true);
                baseMessage = imageMessage;
                break;

            case 14:
                baseMessage = new ShareMessageBuilder();
                break;

            case 18:
                baseMessage = new ShareMessage();
                break;

            case 28:
                // A shared item whose content type is IMAGE or SYS_IMAGE resends as an
                // uncompressed image that waits for transfer; any other content type resends as a
                // VCard message.
                if (message.getShareMessage().getContentType() == ContentType.IMAGE
                        || message.getShareMessage().getContentType() == ContentType.SYS_IMAGE) {
                    ImageMessage image = new ImageMessage();
                    image.setNeedCompress(false);
                    image.setNeedWaitingFileTransfer(true);
                    baseMessage = image;
                } else {
                    VCardMessageBuilder builder = new VCardMessageBuilder();
                    baseMessage = builder;
                }
                break;

            case 30:
                // Media type 6 is the value sendCustomSticker gives official stickers; such
                // records resend as an image preview, and all others as a thumbnail message that
                // waits for transfer.
                if (message.getMediaType() == 6) {
                    baseMessage = new ImagePreviewMessageBuilder();
                } else {
                    ThumbnailMessage thumbnailMessage = new ThumbnailMessage();
                    thumbnailMessage.setNeedWaitingFileTransfer(true);
                    baseMessage = thumbnailMessage;
                }
                break;

            case 34:
                TodoMessageBuilder todoBuilder = new TodoMessageBuilder();
                todoBuilder.setNeedWaitingFileTransfer(true);
                baseMessage = todoBuilder;
                break;

            case 36:
                baseMessage = new LinkMessageBuilder();
                break;

            case 38:
                BosFileMessage bosFileMessage = new BosFileMessage();
                bosFileMessage.setNeedWaitingFileTransfer(true);
                baseMessage = bosFileMessage;
                break;

            case 46:
                VideoMessageBuilder videoBuilder = new VideoMessageBuilder();
                videoBuilder.setNeedWaitingFileTransfer(true);
                baseMessage = videoBuilder;
                break;

            case 55:
                TextMessageBuilder linkTextMessageBuilder = new TextMessageBuilder();
                // Unlike types 2 and 36, types 55 and 56 rebuild text and link messages with the
                // receipt flag set, as sendNormalMessage and sendReplyMessage do when isLianlian
                // is true.
                linkTextMessageBuilder.setReceipt(true);
                baseMessage = linkTextMessageBuilder;
                break;

            case 56:
                LinkMessageBuilder linkMessageBuilder = new LinkMessageBuilder();
                linkMessageBuilder.setReceipt(true);
                baseMessage = linkMessageBuilder;
                break;

            case 61:
                // 转发Todo
                if (message.getSubType() != 3L) {
                    return;
                }
                TodoShareMessageBuilder todoShareMsg = new TodoShareMessageBuilder();
                todoShareMsg.setTodo(ShareTodoEntity.parse(message.getShareContent()));
                baseMessage = todoShareMsg;
                break;

            case 70:
                if (message.getSubType() != 1L) {
                    return;
                }
                // 转发笔记
                NoteShareMessageBuilder noteShare = new NoteShareMessageBuilder();
                noteShare.setNote(ShareNoteEntity.parse(message.getShareContent()));
                baseMessage = noteShare;
                break;

            case 72:
                LocationMessageBuilder locationMessageBuilder = new LocationMessageBuilder();
                // Unlike sendLocation, no point conversion or share url request happens here; the
                // entity comes straight from parsing the stored share content.
                locationMessageBuilder.setLocation(LocationEntity.parse(message.getShareContent()));
                baseMessage = locationMessageBuilder;
                break;

            default:
                // Any display type not listed above is logged as unsupported and nothing is
                // resent.
                LogUtil.e("MsgSenderPresenterImpl", "sendFailMessage not support!" + messageKind);
                return;
        }
        // Every rebuilt message carries the failed record as its chat information, which
        // onSendStart and onSendEnd later hand to the view.
        baseMessage.setChatInformation(message);

        // Additional information.
        baseMessage.setSenderId(userImid);
        // Receiver and chat type come from the current chat, not from the failed record.
        baseMessage.setReceiverId(chatId);
        baseMessage.setChatType(chatType);
        msgSender.resendMessage(baseMessage);
    }

    @Override
    public void uploadImageProgress(final int progress, final String thumbPath) {
        // Progress is forwarded for any chat, with no current-chat check, and keyed only by the
        // thumb path.
        chatView.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                chatView.uploadImageProgress(progress, thumbPath);
            }
        });
    }

    @Override
    public void uploadImageThumbnail(BaseMessage message, String value) {
        long chatId = message.getReceiverId();
        int chatType = message.getChatType();
        // Same current-chat filter as the send hooks; a thumbnail for another chat is only logged.
        if (chatId != this.chatId || chatType != this.chatType) {
            LogUtil.d("MsgSenderPresenterImpl", "3. it is not current chat message. cur:" + this.chatId + "|"
                    + this.chatType + " msg:" + chatId + "|" + chatType);
            return;
        }
        ChatMessage2 information = message.getChatInformation();
        // The leading empty string makes this plain string concatenation of the four cut numbers
        // with no separator; offset 0, length 1024, index 1 and count 3 give the suffix 0102413,
        // which is appended to both the uploaded value and the record's local thumb path.
        String urlEnd = "" + information.getCutOffset() + information.getCutLength() + information.getCutIndex()
                + information.getCutCount();
        String thumbPath = value + urlEnd;
        String imagePath = information.getThumbPath() + urlEnd;

        chatView.uploadImageThumbnail(thumbPath, imagePath);
    }

    /**
     * Send message.
     * send Text or Lianlian message into the message channel
     */
    public void sendNormalMessage(String content, boolean isLianlian, boolean autoSend) {
        // Empty content is rejected; isLianlian becomes the receipt flag and autoSend is passed
        // through unchanged.
        if (StringUtils2.isEmpty(content)) {
            LogUtil.e("MsgSenderPresenterImpl", "sendNormalMessage message is null.");
            return;
        }
        LogUtil.d("MsgSenderPresenterImpl",
                "sendNormalMessage " + chatId + "|" + chatType + "|" + content + "|" + isLianlian + "|" + autoSend);

        TextMessageBuilder textBuilder = new TextMessageBuilder();
        textBuilder.setMessage(content);
        textBuilder.setAutoSend(autoSend);
        textBuilder.setReceipt(isLianlian);
        textBuilder.setSenderId(userImid);
        textBuilder.setReceiverId(chatId);
        textBuilder.setChatType(chatType);
        msgSender.sendMessage(textBuilder);
    }

    /**
     * sendMessageWithVerifyCode.
     */
    public void sendMessageWithVerifyCode(ChatMessage2 message, VerifyResponse response) {
        // Instead of being sent directly, the text message goes through insertMessage with its
        // VerifyResponse attached; MsgSenderQueue holds offline-supported messages until such a
        // response is present.
        if (message == null || response == null) {
            LogUtil.e("MsgSenderPresenterImpl", "sendMessageWithVerifyCode arguments is null.");
            return;
        }
        LogUtil.d("MsgSenderPresenterImpl", "sendMessageWithVerifyCode " + message.toString());

        TextMessageBuilder textBuilder = new TextMessageBuilder();
        textBuilder.setChatInformation(message);
        textBuilder.setVerifyResponse(response);
        textBuilder.setSenderId(userImid);
        textBuilder.setReceiverId(chatId);
        textBuilder.setChatType(chatType);
        msgSender.insertMessage(textBuilder);
    }

    /**
     * sendReplyMessage.
     */
    public void sendReplyMessage(ChatMessage2 replyMessage, String content, boolean isLianlian, boolean autoSend) {
        // Both the replied-to record and non-empty content are required.
        if (replyMessage == null || StringUtils2.isEmpty(content)) {
            LogUtil.e("MsgSenderPresenterImpl", "sendReplyMessage arguments is null.");
            return;
        }
        LogUtil.d("MsgSenderPresenterImpl",
                "ReplyMsg::sendReplyMessage msgType: " + replyMessage.getMsgType() + " displayName: "
                        + replyMessage.getDisplayName() + " displayMsgType: " + replyMessage.getDisplayMsgType()
                        + " displayMsg: " + replyMessage.getDisplayMsg());

        // The reply is a LinkMessageBuilder built with the activity: the typed content becomes the
        // link url and the replied-to record its chat info, and onSendStart relies on this type to
        // close the reply panel.
        LinkMessageBuilder linkMessageBuilder = new LinkMessageBuilder(chatView.getActivity());
        linkMessageBuilder.setLinkUrl(content);
        linkMessageBuilder.setChatInfo(replyMessage);
        linkMessageBuilder.setReceipt(isLianlian);
        linkMessageBuilder.setSenderId(userImid);
        linkMessageBuilder.setReceiverId(chatId);
        linkMessageBuilder.setChatType(chatType);
        linkMessageBuilder.setAutoSend(autoSend);
        msgSender.sendMessage(linkMessageBuilder);
    }

    /**
     * sendImageMessage.
     */
    public void sendImage(final String key, int width, int height) {
        // The image is named by its key, logged as its md5, instead of a file path, so compression
        // is turned off; width and height are stored as given, including 0.
        if (TextUtils.isEmpty(key)) {
            LogUtil.e("MsgSenderPresenterImpl", "sendImageMessage arguments is null.");
            return;
        }
        LogUtil.d("MsgSenderPresenterImpl", "sendImageMessage Img imageMd5: " + key);

        ImageMessage message = new ImageMessage();
        message.setNeedWaitingFileTransfer(true);
        message.setNeedCompress(false);
        message.setMd5(key);
        message.setImageHeight(height);
        message.setImageWidth(width);
        message.setSenderId(userImid);
        message.setReceiverId(chatId);
        message.setChatType(chatType);
        msgSender.sendMessage(message);
    }

    /**
     * 发送动态表情消息.
     *
     * @param emotion custom emotion object
     */
    public void sendCustomSticker(CustomEmotion emotion) {
        if (emotion == null) {
            LogUtil.e("MsgSenderPresenterImpl", "sendCustomStickerMessage obj is null.");
            return;
        }
        String showText = MessageChat.FACE_LABEL;
        // An emotion with no type gets the gif extension, so md5 abc with an empty type gives
        // abc.gif.
        String imageMd5 = emotion.getMd5() + "." + (TextUtils.isEmpty(emotion.getType()) ? "gif" : emotion.getType());
        // An official sticker (1) is sent as media type 6, any other as 9.
        int mediaType = (emotion.getOfficial() == 1) ? 6 : 9;
        if (TextUtils.isEmpty(showText) || TextUtils.isEmpty(imageMd5)) {
            LogUtil.e("MsgSenderPresenterImpl", "sendCustomStickerMessage arguments is null.");
            return;
        }
        LogUtil.d("MsgSenderPresenterImpl",
                "sendCustomStickerMessage: " + showText + "|" + mediaType + "|" + imageMd5);

        // The sticker is sent as a thumbnail message whose thumb path is that md5 file name and
        // whose description is the face label.
        ThumbnailMessage thumbnailMessage = new ThumbnailMessage();
        thumbnailMessage.setNeedWaitingFileTransfer(true);
        thumbnailMessage.setDescription(showText);
        thumbnailMessage.setThumbPath(imageMd5);
        thumbnailMessage.setMediaType(mediaType);
        thumbnailMessage.setSenderId(userImid);
        thumbnailMessage.setReceiverId(chatId);
        thumbnailMessage.setChatType(chatType);
        msgSender.sendMessage(thumbnailMessage);
    }

    /**
     * 发送位置消息.
     */
    public void sendLocation(final LocationEntity location) {
        // location must not be null; its point is converted through MapLogic and stored before the
        // share url is requested, so both callbacks send the converted point.
        location.setConvertedPoint(MapLogic.getInstance().convert(location.getLatitude(), location.getLongitude()));
        LogUtil.d("MsgSenderPresenterImpl", "sendLocationMessage " + chatId + "|" + chatType + "|" + location
                .toString());

        // The message is sent with or without a share url.
        MapLocationHelper apiHelper = new MapLocationHelper(HiApplication.context);
        // The request itself uses the unconverted latitude and longitude; the callbacks read
        // chatId and chatType when they run, so a setChat in between sends the location to the new
        // chat.
        apiHelper.requestLocationShareUrl(new LatLng(location.getLatitude(), location.getLongitude()),
                location.getName(), location.getAddress(),
                new MapLocationApi.ShareUrlCallback() {
                    @Override
                    public void onUrlReceived(String shareUrl) {
                        location.setLocationUrl(shareUrl);
                        LocationMessageBuilder builder = new LocationMessageBuilder();
                        builder.setLocation(location);
                        builder.setSenderId(userImid);
                        builder.setReceiverId(chatId);
                        builder.setChatType(chatType);
                        msgSender.sendMessage(builder);
                    }

                    @Override
                    public void onUrlError() {
                        // On error the url is set to an empty string and the location is still
                        // sent; the message is otherwise the same as on success.
                        location.setLocationUrl("");
                        LocationMessageBuilder builder = new LocationMessageBuilder();
                        builder.setLocation(location);
                        builder.setSenderId(userImid);
                        builder.setReceiverId(chatId);
                        builder.setChatType(chatType);
                        msgSender.sendMessage(builder);
                    }
                });
    }

    /**
     * sendShareMessage.
     *
     * @param message shareOptions.
     */
    public void shareMessage(com.baidu.hi.entity.ShareMessage message) {
        // The parameter is the entity ShareMessage, written fully qualified because the message
        // package's ShareMessage is imported under the same simple name; a null share is only
        // logged.
        if (message == null) {
            LogUtil.e("MsgSenderPresenterImpl", "shareMessage is null.");
            return;
        }
        LogUtil.d("MsgSenderPresenterImpl", message.toString());

        // It is wrapped in a ShareMessageBuilder, the same class sendFailMessage rebuilds for
        // display type 14.
        ShareMessageBuilder builder = new ShareMessageBuilder();
        builder.setShareMessage(message);
        builder.setSenderId(userImid);
        builder.setReceiverId(chatId);
        builder.setChatType(chatType);
        msgSender.sendMessage(builder);
    }
}
