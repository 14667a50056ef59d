/*
 * Shows the images of a chat as a swipeable, zoomable pager and offers a per-image action menu.
 * initParam reads the launch extras and hands GET_LIST_DATA to DataLoader; loadData then runs
 * initDateList off the main thread, which builds the message list from one of three sources, and
 * preparePathList turns it into photoList. loadFinish either closes the screen or installs
 * ViewPagerAdapter. Its setPrimaryItem asks ImageLoader2 for the visible image with this activity
 * as listener, and onImageResponse applies results only to the holder marked priority 2.
 * currentPosition, kept current by onPageSelected, is the shared index that the label, the
 * original-image button, the menu and setFullImage all read.
 */
package com.baidu.hi.activities.album;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.activities.PictureWallActivity;
import com.baidu.hi.imageload.request.ImageRequest;
import com.baidu.hi.imageload.listener.ImageResponseListener;
import com.baidu.hi.imageload.ImageResponse;
import com.baidu.hi.common.Constant;
import com.baidu.hi.dataload.DataLoader;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.logic.EappManager2;
import com.baidu.hi.entity.Photo;
import com.baidu.hi.entity.PictureWallEntity;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.db.TopicMessageDBUtil;
import com.baidu.hi.db.GroupMessageDBUtil;
import com.baidu.hi.db.MessageDao;
import com.baidu.hi.image.GifCache;
import com.baidu.hi.logic.HolyCardLogic;
import com.baidu.hi.logic.QrCodeLogic;
import com.baidu.hi.logic.ServerTimeManager;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.ExpressionLogic;
import com.baidu.hi.logic.ExpressionLogic.CustomFaceCallback;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.BitmapUtil;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.QrScanThread;
import com.baidu.hi.utils.DataLoadCallback;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.FileUtil;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.adapter.ChatListAdapter;
import com.baidu.hi.beep.BeepManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 针对本地文件->预览照片相关activity
 */

@SuppressLint("InflateParams")
public class PreviewImageDetails extends BasePreviewImageDetails implements ViewPagerGestureCompat.OnPageSelectedListener,ImageResponseListener,DataLoadCallback {

    private static final String TAG = "PreviewImageDetails";

    /**
     * Long-pressing any page opens the same menu as the bottom button and the hardware menu key.
     * Returning false tells Android the long click was not consumed.
     */
    class ImageLongClickListener implements  OnLongClickListener{

        @Override
        public boolean onLongClick(View v)
        {
            showMenu();
            return false;
        }

    }

    /**
     * Extra holding a serialized ArrayList of ChatMessage2, read only by the last branch of
     * initDateList.
     */
    private static final String KEY_IMAGES_ARRAY = "key_images_array";
    /**
     * Extra whose string is compared, ignoring case, with getTouchHolderKeyByMessageChat of each
     * loaded message to find the starting page.
     */
    public static final String KEY_IMAGES_CURRENT_THUMBNAIL = "key_images_current_thumbnail"; // 从聊天记录界面跳转过来
    /**
     * Despite the name, this extra is read as the int chat type that is compared with 2, 6 and 7
     * below.
     */
    public static final String KEY_IMAGES_ISGROUP = "key_images_is_group";
    /**
     * Boolean extra that opens the image editor once, for the first image of the current page
     * found locally.
     */
    public static final String EDIT_IMAGE_AFTER_DOWNLOAD = "EDIT_IMAGE_AFTER_DOWNLOAD";
    /**
     * Value of the "start_activity_from" extra that selects the picture-wall branch of
     * initDateList.
     */
    public static final String START_ACTIVITY_FROM_PICTURE_WALL = "start_activity_from_picture_wall"; // 从图锦界面跳转过来
    /**
     * Extra holding a Parcelable array whose elements are cast to PictureWallEntity.
     */
    public static final String KEY_PICTURE_WALL_DATA = "KEY_PICTURE_WALL_DATA"; //通过图锦预览
    /**
     * Value of the "start_activity_from" extra that sets isFromChat.
     */
    public static final String START_ACTIVITY_FROM_CHAT_HISTORY = "start_activity_from_chat_history"; // 从chat聊天界面跳转过来

    /**
     * A single handler instance is created with the activity and returned from initHandler, so
     * messages the base class routes to it reach PreviewHandler.
     */
    private final PreviewHandler handler = new PreviewHandler(this);

    /**
     * Action code passed to DataLoader and matched again in loadData and loadFinish.
     */
    private static final int GET_LIST_DATA = 100;

    /**
     * Null until preparePathList runs on the worker thread; afterwards there is one Photo per
     * message, in the same order as the message list, and the pager shows them by index.
     */
    Photo[] photoList;//所有图片资源
    /**
     * Index of the page on screen. It starts at the matched or passed-in position, and every later
     * change comes from onPageSelected.
     */
    int currentPosition = 0;// 当前播放位置

    private boolean isFromChat;
    int chatType;
    long chatId;

    /**
     * False until holders exist for the starting page and its neighbours; until then
     * instantiateItem assigns priorities relative to currentPosition, and afterwards it calls
     * changePriorityNext.
     */
    boolean hasInitTouchHolder = false;
    /**
     * Position of the last page instantiated after setup; -1 means no direction is known yet, so
     * nextRight is left unchanged.
     */
    int lastPosition = -1;
    /**
     * True when the last instantiated position was at or after lastPosition, that is, the user is
     * moving toward higher indexes.
     */
    boolean nextRight = true;

    /**
     * Holds the activity only through a WeakReference, so a queued message does not by itself keep
     * the activity reachable.
     */
    private static class PreviewHandler extends Handler {

        private final WeakReference<PreviewImageDetails> detailsRef;

        PreviewHandler(final PreviewImageDetails details){
            detailsRef = new WeakReference<>(details);
        }

        @Override
        public void handleMessage(final Message msg) {
            // Only what == 0 is handled; it retries the full image for the current page, which
            // refreshCurrentFullImage does only when that photo's hasThumbnail flag is set.
            switch (msg.what){
                case 0: // 登录成功
                    LogUtil.I("ImageEventHandler", "PreviewImage: LOGIN_SUCCESS");
                    detailsRef.get().refreshCurrentFullImage();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Picks the message source from the launch extras, fixes currentPosition, parses image sizes
     * and fills photoList. It must run before the adapter exists, because getCount reads
     * photoList.length directly.
     */
    @WorkerThread
    private void initDateList() {
        Bundle bundle = getIntent().getExtras();
        // Read here so that preparePathList and onImageResponse can open the editor as soon as a
        // local copy of the current image exists.
        shouldGoImageEdit = bundle.getBoolean(EDIT_IMAGE_AFTER_DOWNLOAD, false);
        List<MessageChat> messageChats;
        LogUtil.d(TAG, "PreviewDebug::initDateList isFromChat: " + isFromChat);
        if (isFromChat) {
            String currentMessage = bundle.getString(KEY_IMAGES_CURRENT_THUMBNAIL);
            // Type 2 reads group messages, type 6 reads topic messages, and every other type reads
            // the plain message table. All three use MessageManager's chat id, not the chatId
            // extra.
            switch (chatType) {
                case 2:
                    messageChats = GroupMessageDBUtil.getInstance().getMessagesWithPic(MessageManager.getInstance().getChatId(), chatType);
                    break;
                case 6:
                    messageChats = TopicMessageDBUtil.getInstance().getPicMessages(MessageManager.getInstance().getChatId());
                    break;
                default:
                    messageChats = MessageDao.getInstance().listPicMessages(MessageManager.getInstance().getChatId(), chatType);
            }
            int size = messageChats.size();
            // Scans from the newest index down and stops at the first match, so when two messages
            // share a key the higher index wins. With 5 messages and a match only at index 3,
            // currentPosition becomes 3; with no match it keeps its initial 0.
            for(int i = size; i > 0; i--){
                //通过touchHolderKey查找 图片当前位置
                MessageChat message = messageChats.get(i-1);
                String touchHolderKey = getTouchHolderKeyByMessageChat(message);
                if(touchHolderKey.equalsIgnoreCase(currentMessage)){
                    currentPosition = i - 1;
                    break;
                }
            }
            LogUtil.d(TAG, "PreviewDebug::initDateList messageChats: " + messageChats.size() + " currentPosition: " + currentPosition);

        } else if (START_ACTIVITY_FROM_PICTURE_WALL.equalsIgnoreCase(bundle.getString("start_activity_from"))) {
            currentPosition = bundle.getInt("key_image_position", 0);
            Parcelable[] pictureWallEntityParcelables = bundle.getParcelableArray(KEY_PICTURE_WALL_DATA);
            messageChats = new ArrayList<>();
            if (null != pictureWallEntityParcelables) {
                for (Parcelable parcelable : pictureWallEntityParcelables) {
                    MessageChat messageChat = ((PictureWallEntity) parcelable).toMessageChat();

                    if (messageChat != null) {
                        messageChats.add(messageChat);
                    } else {
                        LogUtil.d(TAG, parcelable + "");
                    }
                }
            }


        } else {
            // Default launch: the caller passes the position and the ChatMessage2 list directly,
            // and each item is converted with MessageDao.buildMessage.
            currentPosition = bundle.getInt("key_image_position", 0);
            ArrayList<ChatMessage2> chatInformations = (ArrayList<ChatMessage2>) bundle.getSerializable(KEY_IMAGES_ARRAY);
            messageChats = new ArrayList<>();
            for (int i = 0, size = chatInformations.size(); i < size; i++) {
                messageChats.add(MessageDao.buildMessage(chatInformations.get(i)));
            }
        }
        // Image sizes are parsed once for every message, whichever branch built the list, before
        // paths are resolved.
        for (MessageChat message : messageChats) {
            message.parseImageSize();
        }
        preparePathList(messageChats);

    }

    /**
     * 由聊天记录加载图片路径
     * 数据准备
     */
    private void preparePathList(List<MessageChat> list) {

        if (list == null) {
            //无图片消息，进行特殊处理
            LogUtil.e(TAG, "PreviewDebug::preparePathList not found image message.");
        } else {
            // The array is allocated only when none exists yet, sized to the message list.
            if (photoList == null) {
                photoList = new Photo[list.size()];
            }

            LogUtil.d(TAG, "PreviewDebug::preparePathList photoList length: " + photoList.length);

            for (int i = 0; i < list.size(); i++) {
                //依次在各本地目录中查找图片，都不存在时使用文件名
                MessageChat current = list.get(i);
                String path;
                if (current.getRemoteUrl() != null && current.getRemoteUrl().length() > 0) {
                    path = Constant.LOCAL_ORIGIN_DIR + current.getRemoteUrl();
                    if (!new File(path).exists()) {
                        path = Constant.LARGE_IMAGE_DIR + current.getLocalFileName();
                    }
                } else {
                    path = Constant.LARGE_IMAGE_DIR + current.getLocalFileName();
                }
                // For the starting page only, an existing original or large file is handed to
                // startImageEdit before the preview or cache fallbacks are tried; that call does
                // nothing unless the editor request is still pending.
                if (currentPosition == i) {//默认展示当前选择图片
                    File file = new File(path);
                    if (file.exists()) {
                        startImageEdit(path, false);
                    }
                }

                if (!new File(path).exists()) {
                    path = Constant.PREVIEW_IMAGE_DIR + current.getLocalFileName();
                }
                if (!new File(path).exists()) {
                    path = Constant.IMAGE_CACHE_DIR + current.getLocalFileName();
                }
                if (!new File(path).exists()) {
                    path = current.getLocalFileName();//url路径，从云端加载
                }

                // An empty string replaces null so that every photoPath is non-null;
                // setPrimaryItem, showMenu and onPageScrollStateChanged call string methods on it
                // without checking.
                if (path == null) {
                    LogUtil.w(TAG, "preparePathList path= null =>" + list.get(i));
                    path = "";
                }

                LogUtil.d(TAG, "PreviewDebug::preparePathList init path: " + path);

                Photo photo = new Photo(path, 0L, false, list.get(i));
                photoList[i] = photo;
            }
        }
    }

    /**
     * Resets the first-pages state so the new adapter assigns holder priorities from scratch, then
     * moves to currentPosition and refreshes the counter and the original-image button.
     */
    private void refreshPhotoAdapter() {
        lastPosition = -1;
        hasInitTouchHolder = false;
        ViewPagerAdapter adapter = new ViewPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentPosition);
        viewPager.setPageMarginDrawable(android.R.color.black);
        // Pages are separated by an 80-pixel black gap.
        viewPager.setPageMargin(80);
        LogUtil.d(TAG, "PreviewDebug::refreshPhotoAdapter: " + currentPosition + " photoList: " + (photoList == null ? 0 : photoList.length));

        updateImageCurrentPosition(currentPosition);

        updateImageCurrentXlargeListener();
    }

    /**
     * Shows a 1-based counter: position 0 of 5 photos reads "1/5".
     */
    @SuppressLint("SetTextI18n")
    private void updateImageCurrentPosition(int position){
        textView.setText((position + 1) + "/" +photoList.length);
    }

    /**
     * Passes null when photoList is missing or currentPosition is out of range, which hides the
     * original-image button.
     */
    private void updateImageCurrentXlargeListener() {
        Photo photo = null;
        if (null != photoList
            && photoList.length > currentPosition
            && currentPosition >= 0) {
            photo = photoList[currentPosition];
        }

        updateImageCurrentXlargeListener(photo);
    }

    // 本地有原图且未过期时显示查看原图按钮
    void updateImageCurrentXlargeListener(Photo photo) {
        if (photo != null && photo.messageChat != null && photo.photoPath != null
                && photo.photoPath.startsWith(Constant.LARGE_IMAGE_DIR)) {
            String localFileName = photo.messageChat.getRemoteUrl();
            long fileSize = photo.messageChat.getSequence();
            boolean expired = ServerTimeManager.getInstance().getServerTime()
                    - Long.valueOf(photo.messageChat.getFollowUidText()) > ChatListAdapter.picDueMillis;
            if (localFileName != null && localFileName.length() > 0 && !expired) {
                bottomOption.setText(getResources().getString(R.string.button_view_originalimage,
                        FileUtil.formatFileSize(fileSize)));
                bottomOption.setVisibility(View.VISIBLE);
                // The free-data tip accompanies the button only when HolyCardLogic reports the
                // free state.
                bottomFreeDataTips.setVisibility(HolyCardLogic.getInstance().isFree() ? View.VISIBLE : View.GONE);
                return;
            }
        }
        bottomOption.setVisibility(View.GONE);
        bottomFreeDataTips.setVisibility(View.GONE);
    }

    /**
     * Gives the base class the weak-reference handler, so messages with what == 0 reload the
     * current full image.
     */
    @Override
    protected Handler initHandler() {
        return handler;
    }

    /**
     * Connects page selection, the original-image button, the menu button and the picture-wall
     * entry. The entry's click reads photoList[currentPosition], so it does nothing until loading
     * has finished.
     */
    @Override
    protected void initListener(Context context) {
        viewPager.setOnPageSelectedListener(this);

        bottomOption.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Downloads and shows the original of the current page.
                setFullImage();
            }
        });

        //添加菜单栏
        bottomOptionBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
        //设置图库入口
        pictureWallEntry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before loadFinish, photoList is null and the picture-wall click is ignored.
                if (null != photoList) {
                    Photo photo = photoList[currentPosition];
                    if (photo != null) {
                        Intent intent = new Intent(PreviewImageDetails.this, PictureWallActivity.class);
                        intent.putExtra("chat_id", MessageManager.getInstance().getChatId());
                        if (photo.messageChat != null) {
                            intent.putExtra("CURRENT_PICTURE_ITEM", photo.messageChat.getBaseMessageId());
                        }
                        // The chat type forwarded to PictureWallActivity comes from the same extra
                        // as chatType.
                        intent.putExtra("chat_type", getIntent().getExtras().getInt("key_images_is_group"));
                        startActivity(intent);

                    }
                }

            }
        });
    }

    /**
     * Reads the launch extras first, because initDateList, which runs later on the worker, depends
     * on isFromChat and chatType.
     */
    @Override
    protected void initParam(Context context) {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isFromChat = START_ACTIVITY_FROM_CHAT_HISTORY.equalsIgnoreCase(bundle.getString("start_activity_from"));
            chatType = bundle.getInt(KEY_IMAGES_ISGROUP);
            chatId = bundle.getLong("chat_intent_chatId");
        }
        //满足条件，显示图库入口
        pictureWallEntry.setVisibility(isFromChat ? View.VISIBLE : View.GONE);
        if (chatType == 7) {
            pictureWallEntry.setVisibility(View.GONE);
        }

        // Starts the asynchronous load: DataLoader calls loadData with GET_LIST_DATA off the main
        // thread, then loadFinish with the same code.
        DataLoader.getInstance().load(this, GET_LIST_DATA, this);

        super.initParam(context);
    }

    /**
     * Worker-thread half of the DataLoader contract; any action code other than GET_LIST_DATA is
     * ignored.
     */
    @Override
    public void loadData(int action) {
        switch (action) {
            case GET_LIST_DATA:
                initDateList();
                break;
        }
    }

    /**
     * Main-thread half: with no photos the screen closes with RESULT_CANCELED; otherwise the pager
     * is built.
     */
    @Override
    public void loadFinish(int action) {
        switch (action) {
            case GET_LIST_DATA:
                if (photoList == null || photoList.length == 0) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    refreshPhotoAdapter();
                }
                break;
        }
    }

    /**
     * The loader may call back on any thread, so all view work is posted to the main thread.
     * Holders are looked up by the request-derived key, and only one with priority 2 (the page
     * made primary) is updated, so late results for pages that have scrolled away are dropped.
     */
    @Override
    public void onImageResponse(final ImageResponse resp) {
        HiApplication.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                String key = getTouchHolderKeyByImageRequest(resp.getRequest());
                int statusCode = resp.getResultCode();
                TouchHolder touchHolder = getTouchHolderByKey(key);

                LogUtil.d(TAG, "PreviewDebug::onImageResponse: " + key + " statusCode: " + statusCode);
                if (touchHolder != null && touchHolder.imageView != null && touchHolder.priority == 2) {

                    switch (statusCode) {
                        case 1: // 成功
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            if (bottomOptionBtn != null) {
                                bottomOptionBtn.setVisibility(View.VISIBLE);
                            }
                            // On success the photo is re-pointed at the file just fetched: type 8
                            // means the original in LOCAL_ORIGIN_DIR and clears hasThumbnail; any
                            // other type means the large image in LARGE_IMAGE_DIR. A pending edit
                            // request and the button state then follow the new path.
                            if (touchHolder.photo != null) {
                                if (resp.getRequest().imageType == 8) {
                                    touchHolder.photo.hasThumbnail = false;
                                    touchHolder.photo.photoPath = Constant.LOCAL_ORIGIN_DIR + touchHolder.photo.messageChat.getRemoteUrl();
                                } else {
                                    touchHolder.photo.photoPath = Constant.LARGE_IMAGE_DIR + touchHolder.photo.messageChat.getLocalFileName();
                                }
                                startImageEdit(touchHolder.photo.photoPath, false);
                                updateImageCurrentXlargeListener(touchHolder.photo);
                            }

                            // The bitmap is cached under the key of the type that was requested.
                            // A later lookup of that type for this message then finds it already
                            // in memory.
                            String localKey = ImageLoader2.buildKey(resp.getRequest().sourceType,
                                resp.getRequest().imageType,
                                resp.getRequest().targetId,
                                resp.getRequest().groupId,
                                resp.getRequest().msgId,
                                resp.getRequest().index,
                                resp.getRequest().cutCount);

                            touchHolder.imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                            // A usable bitmap goes into ImageLoader2's cache, and a usable
                            // drawable goes into GifCache, both under the key built above;
                            // recycled results are not shown.
                            if (resp.getBitmap() != null && !resp.getBitmap().isRecycled()) {
                                ImageLoader2.getLoader().putBitmap(localKey, resp.getBitmap());
                                touchHolder.imageView.setImageBitmap(resp.getBitmap());
                            } else if (resp.getDrawable() != null && !resp.getDrawable().isRecycled()) {
                                GifCache.getInstance().put(localKey, resp.getDrawable());
                                touchHolder.imageView.setImageDrawable(resp.getDrawable());
                            }

                            break;
                        // On failure the menu button is hidden, because showMenu only acts on
                        // local large or original files. A failed type-8 request clears
                        // hasThumbnail, so refreshCurrentFullImage will not retry it.
                        case -1: // 失败
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            if (bottomOptionBtn != null) {
                                bottomOptionBtn.setVisibility(View.GONE);
                            }
                            if (resp.getRequest().imageType == 8) {
                                touchHolder.photo.hasThumbnail = false;
                            }
                            break;
                        // Progress responses only move the progress bar; the image is left as it
                        // is.
                        case 2: // 加载进度
                            if (progressBar != null) {
                                progressBar.setVisibility(View.VISIBLE);
                                progressBar.setProgress(resp.getProgress());
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Builds the response-side holder key by joining targetId, groupId, msgId, index and cutCount
     * as text. The leading "" makes + concatenate instead of adding the longs; e.g. 12, 0, 345, 1,
     * 2 gives "12034512".
     */
    String getTouchHolderKeyByImageRequest(ImageRequest request) {
        long uid = request.targetId;
        long gid = request.groupId;
        long mid = request.msgId;
        int index = request.index;
        int cutCount = request.cutCount;
        return uid + "" + gid + mid + index + cutCount;
    }

    /**
     * Builds the key under which a page's holder is stored and which initDateList matches. The
     * first part is the group id for chat types 2 and 6 and the opposite uid otherwise, followed
     * by msgId, sMsgId2, subId and cutCount; e.g. 7, 100, 0, 0, 1 gives "7100001". A load result
     * reaches a page only when this string equals the one built from its request.
     */
    String getTouchHolderKeyByMessageChat(MessageChat message) {
        long gid;
        switch (message.getChatType()) {
            case 2:
            case 6:
                gid = message.getGroupId();
                break;
            default:
                gid = message.getOppositeUid();
        }
        long mid = message.getMsgId();
        long sMid = message.getsMsgId2();
        int index = message.getSubId();
        int cutCount = message.getCutCount();
        return gid + "" + mid + sMid + index + cutCount;
    }

    /**
     * Returns false to the base class; the "n/total" label is written by
     * updateImageCurrentPosition instead.
     */
    @Override
    protected boolean showPageNum() {
        return false;
    }

    /**
     * Called from the login-success handler; it reloads the original only for a current photo
     * still flagged hasThumbnail.
     */
    void refreshCurrentFullImage() {
        if(photoList != null && photoList.length > currentPosition
                && currentPosition >= 0
                && photoList[currentPosition] != null) {
            Photo currentPhoto = photoList[currentPosition];
            if(null != currentPhoto && currentPhoto.hasThumbnail) {
                setFullImage();
            }
        }
    }

    /**
     * Requests the original (type 8, by remote url, no thumbnail) into the current page's holder;
     * nothing happens if that page has no holder yet.
     */
    void setFullImage() {
        TouchHolder touchHolder = getTouchHolderByPosition(currentPosition);
        if (touchHolder != null && touchHolder.photo != null && touchHolder.imageView != null) {
            setPicToImageView(touchHolder.photo.messageChat, touchHolder.imageView,
                    touchHolder.photo.messageChat.getRemoteUrl(), 8,
                    null, 0, 0);
        }
    }

    /**
     * Derives the same target id as getTouchHolderKeyByMessageChat and passes the message's ids to
     * ImageLoader2 with this activity as listener, so every result, progress update or failure
     * comes back through onImageResponse. drawableDefault is the placeholder handed to the loader.
     */
    void setPicToImageView(MessageChat message, ImageViewTouch imageViewTouch, String url, int imageType,
                                   String thumbUrl, int thumbImageType, int thumbLoadType) {
        String touchHolderKey = getTouchHolderKeyByMessageChat(message);
        LogUtil.i(TAG, "PreviewDebug::setPicToImageView: start load img from local or server. "
            + "url:" + url + " imageType:" + imageType + " thumbUrl:" + thumbUrl
            + " thumbLoadType:" + thumbLoadType + " " + " thumbImageType:" + thumbImageType
            + " touchHolderKey:" + touchHolderKey);

        long targetId, groupId;
        switch (message.getChatType()) {
            case 2:
            case 6:
                groupId = message.getGroupId();
                break;
            default:
                groupId = message.getOppositeUid();
        }
        targetId = groupId;
        long msgId = message.getMsgId();
        long fileId = message.getsMsgId2();
        int subIndex = message.getSubId();
        int cutCount = message.getCutCount();
        int sourceType = message.getChatType();

        ImageLoader2.getLoader().loadImage(url, imageViewTouch, imageType, targetId, msgId, fileId,
            subIndex, cutCount, sourceType, 0, false,
            drawableDefault,
            thumbUrl, thumbImageType, thumbLoadType, this);
    }

    /*==========================图片编辑相关部分=================================== Begin */

    private boolean shouldGoImageEdit = false;

    /**
     * Opens the editor when the launch asked for it or when forced from the menu. Clearing the
     * flag means the automatic edit happens at most once, whichever of preparePathList or
     * onImageResponse reaches it first.
     */
    void startImageEdit(String path, boolean startForce) {
        if (shouldGoImageEdit || startForce) {
            MiscUtils.startImageEdit(this, path, null, new Object[]{1});
            shouldGoImageEdit = false;
        }
    }

    /*=========================== 图片编辑相关部分 =================================== End */

    class ViewPagerAdapter extends PagerAdapter {

        /**
         * Last position made primary; -1 until the first call, so the first setPrimaryItem always
         * loads.
         */
        int primaryPosition = -1;

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Records the scroll direction from the previous instantiation, which
            // changePriorityNext uses to reassign holders.
            if(lastPosition != -1) {
                nextRight = lastPosition <= position;
            }
            Photo photo = photoList[position];
            String key = getTouchHolderKeyByMessageChat(photo.messageChat);
            TouchHolder touchHolder;

            // While setting up, each new page gets a fresh holder whose priority is fixed by its
            // side of currentPosition.
            if(!hasInitTouchHolder) {
                if(currentPosition == position) {
                    // While the first pages are being built, the page at currentPosition gets
                    // priority 2, a page before it gets 1, and a page after it gets 3.
                    // onImageResponse only applies results to a holder with priority 2.
                    viewTouchContainer.put(key, (touchHolder = createTouchHolder(position, key, photo, 2)));
                } else if(position < currentPosition) {
                    viewTouchContainer.put(key, (touchHolder = createTouchHolder(position, key, photo, 1)));
                } else {
                    viewTouchContainer.put(key, (touchHolder = createTouchHolder(position, key, photo, 3)));
                }
                // Setup ends once the starting page and its neighbours have holders: page and next
                // at index 0, previous and page at the last index, otherwise all three. E.g. with
                // 5 photos starting at 2, pages 1, 2 and 3 must exist first.
                if((getTouchHolderByPriority(2) != null
                        && getTouchHolderByPriority(3) != null
                        && currentPosition == 0)
                        || (getTouchHolderByPriority(2) != null
                        && getTouchHolderByPriority(1) != null
                        && currentPosition == photoList.length - 1)
                        || (getTouchHolderByPriority(2) != null
                        && getTouchHolderByPriority(1) != null
                        && getTouchHolderByPriority(3) != null)) {
                    hasInitTouchHolder = true;
                    lastPosition = position;
                }

            } else {
                // After setup, holders are reassigned according to the direction of travel instead
                // of being created per page.
                changePriorityNext(nextRight, position, key, photo);
                lastPosition = position;
            }

            // Re-reads the holder by position, since changePriorityNext may have put a different
            // holder at this position.
            touchHolder = getTouchHolderByPosition(position);

            ImageViewTouch imageViewTouch = touchHolder.imageView;
            if (imageViewTouch != null) {
                imageViewTouch.setOnLongClickListener(new ImageLongClickListener());
                imageViewTouch.setSingleTapListener(PreviewImageDetails.this);
                imageViewTouch.setTag("image#" + position);
                imageViewTouch.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                // Each new page starts with the default bitmap and a zoom range of 1.0 to 4.0; the
                // real image is requested only in setPrimaryItem.
                imageViewTouch.setImageBitmap(bitmapDefault, null, 1.0F, 4.0F);
                container.addView(imageViewTouch);
                return touchHolder;
            } else {
                LogUtil.e(TAG, "PreviewDebug::ViewPagerAdapter::instantiateItem imageViewTouch is null.");
                return touchHolder;
            }
        }

        /**
         * Removes the page's view and recycles its holder, so a page that scrolls back in gets a
         * new image load.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            TouchHolder touchHolder = (TouchHolder)object;
            container.removeView(touchHolder.imageView);
            touchHolder.recycle();
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container,int position,@NonNull Object object) {

            // Android may call this repeatedly for the same page, so it returns early unless the
            // primary position changed.
            if (getCount() <= 0 || primaryPosition == position) {
                return;
            }

            primaryPosition = position;

            if (photoList == null) {
                return;
            }

            String key = getTouchHolderKeyByMessageChat(photoList[position].messageChat);
            TouchHolder touchHolder = viewTouchContainer.get(key);
            if(touchHolder != null) {
                // Marking the new page priority 2 lets onImageResponse accept results for it.
                touchHolder.priority = 2;
            }

            ((TouchHolder)object).imageView.setScaleEnabled(true);
            ((TouchHolder)object).imageView.setDoubleTapEnabled(true);
            ((TouchHolder)object).imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            Photo photo = photoList[position];


            // A message older than ChatListAdapter.picDueMillis shows bitmapInvalid with zoom
            // disabled, and no load is started.
            if((ServerTimeManager.getInstance().getServerTime() - Long.valueOf(photo.messageChat.getFollowUidText())) > ChatListAdapter.picDueMillis) {
                ((TouchHolder)object).imageView.setDisplayType(ImageViewTouchBase.DisplayType.NONE);
                ((TouchHolder)object).imageView.setImageBitmap(bitmapInvalid);
                ((TouchHolder)object).imageView.setScaleEnabled(false);
                ((TouchHolder)object).imageView.setDoubleTapEnabled(false);
                return;
            }

            LogUtil.d(TAG, "setPrimaryItem: pos=" + position + ", path" + photo.photoPath);
            // The request depends on where the path was resolved. With hasThumbnail set, the main
            // image is the original by remote url (type 8) with a local thumbnail; otherwise it is
            // fetched by local file name as type 3. A path under LOCAL_ORIGIN_DIR always loads the
            // original with no thumbnail.
            if (photo.photoPath.startsWith(Constant.LOCAL_ORIGIN_DIR)) {
                setPicToImageView(photo.messageChat, ((TouchHolder)object).imageView,
                        photo.messageChat.getRemoteUrl(), 8,
                        null, 0, 0);//本地大图加载
            } else if (photo.photoPath.startsWith(Constant.LARGE_IMAGE_DIR)) {
                if (photo.hasThumbnail) {
                    setPicToImageView(photo.messageChat, ((TouchHolder)object).imageView,
                            photo.messageChat.getRemoteUrl(), 8,
                            photo.messageChat.getLocalFileName(), 8, 3);//本地大图缩略图加载
                } else {
                    setPicToImageView(photo.messageChat, ((TouchHolder)object).imageView,
                            photo.messageChat.getLocalFileName(), 3, null, 0, 0);//从服务器加图
                }
            } else if (photo.photoPath.startsWith(Constant.PREVIEW_IMAGE_DIR)) {
                if (photo.hasThumbnail) {
                    setPicToImageView(photo.messageChat, ((TouchHolder)object).imageView,
                            photo.messageChat.getRemoteUrl(), 8,
                            photo.messageChat.getLocalFileName(), 4, 5);//原图缩略图加载

                } else {
                    setPicToImageView(photo.messageChat, ((TouchHolder)object).imageView,
                            photo.messageChat.getLocalFileName(), 3,
                            photo.messageChat.getLocalFileName(), 4, 5);//原图缩略图加载
                }
            } else {
                if (photo.hasThumbnail) {
                    setPicToImageView(photo.messageChat, ((TouchHolder)object).imageView,
                            photo.messageChat.getRemoteUrl(), 8,
                            photo.messageChat.getLocalFileName(), 3, 1);//默认缩略图加载
                } else {
                    setPicToImageView(photo.messageChat, ((TouchHolder)object).imageView,
                            photo.messageChat.getLocalFileName(), 3,
                            photo.messageChat.getLocalFileName(), 3, 1);//默认缩略图加载
                }
            }
        }

        /**
         * Safe to read without a null check only because the adapter is created after loadFinish
         * has confirmed photoList is non-empty.
         */
        @Override
        public int getCount() {
            return photoList.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == ((TouchHolder)object).imageView;
        }
    }

    /**
     * Resets zoom to 1.0 (with 300 as the second zoomTo argument) only for pages whose path
     * contains LARGE_IMAGE_DIR or LOCAL_ORIGIN_DIR.
     */
    @Override
    public void onPageScrollStateChanged(ImageViewTouch nowTouchImage, int position) {

        if (photoList != null) {
            if (photoList[position].photoPath.contains(Constant.LARGE_IMAGE_DIR) || photoList[position].photoPath.contains(Constant.LOCAL_ORIGIN_DIR)) {
                nowTouchImage.zoomTo(1.0F, 300.0F);
            }
        }
    }

    /**
     * Keeps currentPosition in step with the pager, then refreshes the counter and the
     * original-image button for the new page.
     */
    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        updateImageCurrentPosition(currentPosition);
        updateImageCurrentXlargeListener();
    }

    /*----------------------------菜单Begin-------------------------------*/

    void showMenu() {
        LogUtil.i(TAG, "showMenu");

        if(photoList == null || photoList.length <= currentPosition || photoList[currentPosition] == null){
            return;
        }

        if(!photoList[currentPosition].photoPath.startsWith(Constant.LARGE_IMAGE_DIR)
                && !photoList[currentPosition].photoPath.startsWith(Constant.LOCAL_ORIGIN_DIR)){
            MiscUtils.showToast(R.string.image_preview_error);
            return;
        }

        if (customDialog != null && customDialog.dialog.isShowing()) {
            return;
        }
        String path = null;
        if (photoList != null && photoList.length > currentPosition && currentPosition >= 0) {
            path = photoList[currentPosition].photoPath;
        }
        if (path != null && !path.isEmpty()) {
            qrScanThread = new QrScanThread(qRScanHandler, path);
            qrScanThread.start();
        }
        String title = getString(R.string.chat_image_menu_title);
        String forward = getString(R.string.chat_preview_image_menu_items_forward);
        String save = getString(R.string.chat_preview_image_menu_items_save);
        String edit = getString(R.string.chat_preview_image_menu_items_edit);
        String saveToFace = getString(R.string.chat_preview_image_menu_items_save_to_sticker);
        String scanQrCode = getString(R.string.chat_preview_image_menu_items_scan_qacode);
        String addPictureWall = getString(R.string.picture_wall_location_chat_message);
        // The fixed items are forward, save and edit, then any eapp entries, then sticker, locate
        // in chat and QR scan. The click handler maps positions 3 up to size-4 to
        // eappEntityList.get(position - 3): with two eapps, size 8 gives eapps at 3 and 4, sticker
        // 5, locate 6, QR 7.
        List<String> fastEntrance = new ArrayList<>();
        fastEntrance.add(forward);
        fastEntrance.add(save);
        fastEntrance.add(edit);
        List<EappEntity> eappEntityList = EappManager2.getInstance().getEappsByType(fastEntrance, 3);
        fastEntrance.add(saveToFace);
        fastEntrance.add(addPictureWall);
        fastEntrance.add(scanQrCode);

        customDialog = DialogManager.getInstance().showListDialog(this, title,
                fastEntrance.toArray(new String[0]), true, new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                        switch (position) {
                            // Forward copies the display fields and the message time into a new
                            // ChatMessage2 and forwards it as a one-item list.
                            case 0: {
                                // 转发
                                MessageChat messageChat = photoList[currentPosition].messageChat;
                                if (messageChat != null) {
                                    ChatMessage2 chatInfo =  new ChatMessage2();
                                    chatInfo.setMsgBody(messageChat.getMsgBody());
                                    chatInfo.setMsgCtime(messageChat.getFollowUidText());
                                    chatInfo.setDisplayName(messageChat.getDisplayName());
                                    chatInfo.setLocalPath(messageChat.getLocalFileName());
                                    chatInfo.setOriginalImagePath(messageChat.getRemoteUrl());
                                    chatInfo.fileSize = messageChat.getSequence();
                                    chatInfo.setImageWidth(messageChat.getImageWidth());
                                    chatInfo.setImageHeight(messageChat.getImageHeight());
                                    chatInfo.setTargetUid(messageChat.getOppositeUid());
                                    chatInfo.from = messageChat.getSenderId();

                                    List<ChatMessage2> forwardList = new ArrayList<>();
                                    forwardList.add(chatInfo);
                                    MessageManager.getInstance().forwardMessages(PreviewImageDetails.this, forwardList, false, true, true);
                                }
                                break;
                            }
                            case 1:
                                // Save and edit use getCurrentPath, which re-resolves the file
                                // from disk rather than trusting photoPath.
                                String path = getCurrentPath();
                                if (path != null) {
                                    BitmapUtil.saveImage(getApplicationContext(), path);
                                }
                                break;
                            case 2:
                                path = getCurrentPath();
                                if (path != null) {
                                    startImageEdit(path, true);
                                }
                                break;
                            default:
                                // The last item plays a beep and shows the QR result stored by the
                                // scan started when the menu opened.
                                if (position == fastEntrance.size() - 1) {
                                    BeepManager.getInstance().playBeep();
                                    QrCodeLogic.getInstance().showScanResult(PreviewImageDetails.this, qrResult);
                                } else if (position == fastEntrance.size() - 2){// 定位到聊天消息
                                    // Locating the message needs a network connection; without one
                                    // a toast is shown and nothing else happens.
                                    if (!NetworkUtil.checkNetworkWithToast()) {
                                        break;

                                    }
                                    MessageChat msg = photoList[currentPosition].messageChat;
                                    if (null != msg) {
                                        long tempChatId = MessageManager.getInstance().getChatId();
                                        int tempChatType = MessageManager.getInstance().getChatType();
                                        // MessageManager returns 0 when no chat is active. The id
                                        // and type from the intent are used as a fallback in that
                                        // case.
                                        if (tempChatId == 0) {
                                            tempChatId = chatId;
                                        }
                                        if (tempChatType == 0) {
                                            tempChatType = chatType;
                                        }
                                        MessageManager.getInstance()
                                                    .openChatAtMessage(PreviewImageDetails.this,
                                                                  tempChatId,
                                                                  tempChatType,
                                                                  msg.getsMsgId2(),
                                                                  msg.getBaseMessageId());
                                    }
                                } else if (position == fastEntrance.size() - 3) {//添加到表情的动作
                                    // The sticker file is always taken from LARGE_IMAGE_DIR, even
                                    // when the page shows the original. Returning here leaves
                                    // onItemClick without adding anything.
                                    MessageChat messageChat = photoList[currentPosition].messageChat;
                                    if (messageChat == null) {
                                        LogUtil.e(TAG, "CFACE::add custom from LOCAL fail beacuse MessageChat is null.");
                                        return;
                                    }
                                    List<MessageChat> messageChatList = new ArrayList<>();
                                    messageChatList.add(messageChat);

                                    List<ChatMessage2> chatInfos =
                                            MessageManager.getInstance().toChatMessages(messageChatList, false, false);
                                    ChatMessage2 chatInformation = chatInfos.get(0);
                                    if (chatInformation == null) {
                                        LogUtil.e(TAG, "CFACE::add custom from LOCAL fail beacuse chatInformation is null.");
                                        return;
                                    }

                                    String cFacePath = Constant.LARGE_IMAGE_DIR + messageChat.getLocalFileName();
                                    addCustomFace(cFacePath, "", "", "", chatInformation);
                                } else {
                                    // An eapp entry sends the same fields as forward, without the
                                    // message time, to the eapp matching this position.
                                    MessageChat messageChat = photoList[currentPosition].messageChat;
                                    if (messageChat != null) {
                                        ChatMessage2 chatInfo =  new ChatMessage2();
                                        chatInfo.setMsgBody(messageChat.getMsgBody());
                                        chatInfo.setDisplayName(messageChat.getDisplayName());
                                        chatInfo.setLocalPath(messageChat.getLocalFileName());
                                        chatInfo.setOriginalImagePath(messageChat.getRemoteUrl());
                                        chatInfo.fileSize = messageChat.getSequence();
                                        chatInfo.setImageWidth(messageChat.getImageWidth());
                                        chatInfo.setImageHeight(messageChat.getImageHeight());
                                        chatInfo.setTargetUid(messageChat.getOppositeUid());
                                        chatInfo.from = messageChat.getSenderId();

                                        List<ChatMessage2> forwardList = new ArrayList<>();
                                        forwardList.add(chatInfo);
                                        EappManager2.getInstance().sendToEapp(PreviewImageDetails.this, forwardList,
                                                eappEntityList.get(position - 3));
                                    }
                                }
                                break;
                        }
                    }
                });
    }


    /**
     * The callback may arrive off the UI thread, so both outcomes are posted with runOnUiThread.
     * Failure code 200 maps to the duplicate string, 201 to the limit string, 707 to the
     * network-error string, and any other code to the generic failure text.
     */
    void addCustomFace(@NonNull final String path, final String summary, final String skin,
                                      final String filecode, @NonNull final ChatMessage2 chatInformation) {
        ExpressionLogic.getInstance().addCustomFaceFromFile(path, chatInformation, summary, skin, filecode, new CustomFaceCallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PreviewImageDetails.this, R.string.cface_add_loading_suc, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailure(final int errorCode) {
                LogUtil.e(TAG, "CFACE::add custom from LOCAL fail because errorCode: " + errorCode);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String errorStr;
                        if (errorCode == 200) {
                            errorStr = getString(R.string.cface_add_duplicate);
                        } else if (errorCode == 201) {
                            errorStr = getString(R.string.cface_max_add_limit);
                        } else if (errorCode == 707) {
                            errorStr = getString(R.string.alert_network_error);
                        } else {
                            errorStr = getString(R.string.cface_add_loading_fail);
                        }
                        Toast.makeText(PreviewImageDetails.this, errorStr, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Same lookup order as preparePathList, minus the final remote fallback: the last candidate is
     * the IMAGE_CACHE_DIR path whether or not that file exists. Returns null only when the current
     * photo has no message.
     */
    @Nullable
    String getCurrentPath() {
        String path = null;
        MessageChat message = photoList[currentPosition].messageChat;
        if(message == null){
            return path;
        }

        if (message.getRemoteUrl() != null && message.getRemoteUrl().length() > 0) {
            path = Constant.LOCAL_ORIGIN_DIR + message.getRemoteUrl();
            if (!new File(path).exists()) {
                path = Constant.LARGE_IMAGE_DIR + message.getLocalFileName();
            }
        } else {
            path = Constant.LARGE_IMAGE_DIR + message.getLocalFileName();
        }
        if (!new File(path).exists()) {
            path = Constant.PREVIEW_IMAGE_DIR + message.getLocalFileName();
        }
        if (!new File(path).exists()) {
            path = Constant.IMAGE_CACHE_DIR + message.getLocalFileName();
        }
        return path;
    }

    /**
     * The hardware menu key opens the image menu and is consumed; other keys go to the base class.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showMenu();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
