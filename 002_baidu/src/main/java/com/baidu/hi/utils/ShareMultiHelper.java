/*
 * Builds and shows the confirmation dialog that appears before content is shared or forwarded to
 * one or more chats. Each public share method takes a map from target type to a list of ids. An
 * empty map finishes the given activities. When the map has a type 10 key, a plain dialog lists
 * those employees' names. Otherwise the method checks the total id count. One id gives a header
 * with that chat's avatar and name, more than one gives an avatar grid, and a preview cell and a
 * leave-message field go below it. The buttons pass control to the caller's ShareDialogCallback,
 * and the indicator opens a detail screen through the static openShareDetail or openHeadersDetail.
 */
package com.baidu.hi.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.activities.SelectActivity;
import com.baidu.hi.activities.ShareMultiFriendData;
import com.baidu.hi.activities.ShareMultiGroupMembers;
import com.baidu.hi.activities.ShareMultiHeadersDetail;
import com.baidu.hi.activities.ShareMultiPublicAccountDetail;
import com.baidu.hi.activities.ShareMultiTopicDetail;
import com.baidu.hi.adapter.ShareMultiDialogAdapter;
import com.baidu.hi.audio.AudioObject;
import com.baidu.hi.common.AccountManager2;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.eapp.entity.EmployeeEntity;
import com.baidu.hi.eapp.logic.EappContactLogic;
import com.baidu.hi.entity.CallLogEntity;
import com.baidu.hi.entity.ChatGroup;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.FriendInfo;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.MultiSelectParam;
import com.baidu.hi.entity.PublicAccount;
import com.baidu.hi.entity.ShareMessage;
import com.baidu.hi.entity.ShareTodoEntity;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.face.EmojiManager;
import com.baidu.hi.logic.CallLogLogic;
import com.baidu.hi.logic.ContactLogic2;
import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.GroupManager;
import com.baidu.hi.logic.PublicAccountLogic;
import com.baidu.hi.logic.TopicManager;
import com.baidu.hi.notes.bean.NoteDetailsEntity;
import com.baidu.hi.notes.bean.NotesFilesEntity;
import com.baidu.hi.qr.R;
import com.baidu.hi.share.ContentType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One shared instance serves every dialog; the only state it holds is picDueMillis, and each share
 * call builds its views and dialog afresh.
 */
public class ShareMultiHelper {
    /**
     * Declared volatile so that the double-checked locking in getInstance never lets another
     * thread see a reference to an object whose constructor has not finished.
     */
    private static volatile ShareMultiHelper instance;
    /**
     * Reads a day count from preferences, default 90, and converts it to milliseconds: 90 * 24 *
     * 3600 = 7,776,000 is computed in int, and only the final multiplication by the long 1000L
     * widens it, giving 7,776,000,000.
     */
    private final long picDueMillis = PreferenceUtil.getInt("pic_due_days", 90) * 24 * 3600 * 1000L;

    /**
     * 获取实例
     *
     * @return Instance
     */
    public static ShareMultiHelper getInstance() {
        // The first check skips locking once the instance exists; the second check inside the lock
        // stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (ShareMultiHelper.class) {
                if (instance == null) {
                    instance = new ShareMultiHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 待办来源view.
     * 
     * @param imId
     * @param ctx
     * @param entity
     * @return
     */
    private View createTodoShareView(SelectActivity ctx, int targetType, long imId, final ShareTodoEntity entity) {
        // The source header goes in at index 0 and the preview at index 1, so both sit above the
        // rest of share_multi_layout's container, which includes the leave-message field that the
        // share methods look up later.
        View sourceView = createSourceView(ctx, targetType, imId);
        View view = View.inflate(ctx, R.layout.share_multi_layout, null);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.ll_share_main_container);
        linearLayout.addView(sourceView, 0);
        String todoName = HiApplication.context.getResources().getString(R.string.msg_reply_todo) + entity.getTitle();
        View previewView = createPreviewView(ctx, null, todoName, false);
        linearLayout.addView(previewView, 1);

        return view;
    }
    
    /**
     * 转发笔记
     * 
     * @param imId
     * @param ctx
     * @param entity
     * @return
     */
    private View createNoteShareView(SelectActivity ctx, int targetType, long imId, final NoteDetailsEntity entity) {
        View sourceView = createSourceView(ctx, targetType, imId);
        View view = View.inflate(ctx, R.layout.share_multi_layout, null);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.ll_share_main_container);
        linearLayout.addView(sourceView, 0);
        // The note text is the note display label joined to getNoteSummary's result, which may be
        // an empty string when the note has no title, remark or recognized attachment.
        String noteName = HiApplication.context.getResources().getString(R.string.note_display_msg)
                + getNoteSummary(ctx, entity);
        View previewView = createPreviewView(ctx, null, noteName, false);
        linearLayout.addView(previewView, 1);

        return view;
    }

    /**
     * 转发文件弹窗内容.
     *
     * @param ctx      activity.
     * @param targetType  会话类型
     * @param imId    会话id
     * @param records  聊天记录
     * @param text     文本
     * @param isHistory 是否历史类型
     * @return  createView
     */
    private View createSharePreview(SelectActivity ctx, int targetType, long imId, List<ChatMessage2> records, String text,
                                    boolean isHistory, ShareMessage message) {
        // 构造文件转发view.
        View view = View.inflate(ctx, R.layout.share_multi_layout, null);
        // The source header for the single target is always inserted at position 0, ahead of
        // whichever preview is chosen below.
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.ll_share_main_container);
        View sourceView = createSourceView(ctx, targetType, imId);
        linearLayout.addView(sourceView, 0);
        View previewView = null;
        // A ShareMessage takes precedence: when it is given, records, text and isHistory are
        // ignored and the preview comes from the message's content type.
        if (message != null) {
            previewView = createShareItemView(ctx, message);
        } else {
            previewView = createPreviewView(ctx, records, text, isHistory);
        }
        linearLayout.addView(previewView, 1);
        return view;
    }

    /**
     * 获取item简述.
     * @param ctx
     * @param message
     * @return
     */
    private View createShareItemView(SelectActivity ctx, ShareMessage message) {
        // Builds one text cell whose content depends on the message's content type; any type not
        // listed below leaves the cell with an empty string.
        View forwardView = View.inflate(ctx, R.layout.forward_multi_merged_msg_cell, null);
        TextView textView = (TextView) forwardView.findViewById(R.id.forward_multi_merged_text);
        String content = "";
        // Both image content types share one label; the summary is appended only when there is
        // more than one image name, so a single image shows the bare label.
        if (message.getContentType().equals(ContentType.IMAGE) || message.getContentType().equals(ContentType.SYS_IMAGE)) {
            content = HiApplication.context.getResources().getString(R.string.share_image_display);
            if (message.imageNames.size() > 1) {
                content += message.getSummary();
            }
        } else if (message.getContentType().equals(ContentType.SYS_TEXT)) {
            // SYS_TEXT shows the message summary, while plain TEXT shows inputText, the text
            // supplied with the message.
            content = message.getSummary();
        } else if (message.getContentType().equals(ContentType.TEXT)) {
            content = message.inputText;
        } else if (message.getContentType().equals(ContentType.WEB)) {
            content = HiApplication.context.getResources().getString(R.string.link_display) + message.getTitle();
        } else if (message.getContentType().equals(ContentType.SYS_FILE)) {
            // For files, more than one path appends the summary, exactly one path appends that
            // file's name from FileHelper, and zero paths leave only the label. For example, one
            // path ending in "a.pdf" shows the file label followed by that file name.
            content = HiApplication.context.getResources().getString(R.string.share_file_display);
            if (message.filePaths.size() > 1) {
                content += message.getSummary();
            }
            if (message.filePaths.size() == 1) {
                content += FileHelper.getFileName(message.filePaths.get(0));
            }
        }
        textView.setText(content);
        return forwardView;
    }
    
    private View createPreviewView(Context ctx, List<ChatMessage2> records,
                                   String text, boolean isHistory) {
        // Null records means there is no chat message to summarize, so the caller's text is shown
        // as-is in a plain cell.
        if (records == null) {
            return createTextView(ctx, text);
        } else {
            // Two or more records always go to the summary view, which shows a count rather than
            // one message's content.
            if (records.size() > 1) {
                return createForwardSummaryView(ctx, records, isHistory);
            } else {
                ChatMessage2 message = records.get(0);
                // Every case, including default, returns createForwardSummaryView, so a single
                // record goes down the same path as several. The type-specific wording is chosen
                // inside createForwardSummaryView.
                switch (message.getMsgType()) {
                case 0:
                case 2:
                case 4:
                case 13:
                case 14:
                case 15:
                case 27:
                case 28:
                case 29:
                case 36:
                case 37:
                case 38:
                case 54:
                case 55:
                case 56:
                case 72:
                case 73:
                    return createForwardSummaryView(ctx, records, isHistory);
                case 1:
                case 3:
                case 5:
                case 18:
                case 19:
                case 20:
                case 30:
                case 31:
                case 32:
                case 44:
                case 45:
                case 46: {
                    return createForwardSummaryView(ctx, records, isHistory);
                }
                default:
                    return createForwardSummaryView(ctx, records, isHistory);
                }
            }
        }
    }

    /**
     * This is the multi-target version of createSharePreview: an avatar grid of all targets
     * replaces the single-chat header at index 0.
     */
    private View createMixedPreview(SelectActivity ctx, List<ChatMessage2> records, Map<Integer,
                                    List<Long>> targets, String text, boolean isHistory, ShareMessage message) {
        View view = View.inflate(ctx, R.layout.share_multi_layout, null);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.ll_share_main_container);
        View avatarView = createAvatarGrid(ctx, targets);
        linearLayout.addView(avatarView, 0);

        View previewView = null;
        // As in createSharePreview, a non-null ShareMessage overrides records and text for the
        // preview.
        if (message != null) {
            previewView = createShareItemView(ctx, message);
        } else {
            previewView = createPreviewView(ctx, records, text, isHistory);
        }
        linearLayout.addView(previewView, 1);
        return view;
    }

    /**
     * 待办来源view.
     * 
     * @param ctx
     *            - 当前activity
     * @param targets
     *            - 目标ID
     * @param entity
     *            - 待办entity
     * @return
     */
    private View createMapTodoView(SelectActivity ctx, Map<Integer, List<Long>> targets, ShareTodoEntity entity) {
        View view = View.inflate(ctx, R.layout.share_multi_layout, null);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.ll_share_main_container);
        View avatarView = createAvatarGrid(ctx, targets);
        linearLayout.addView(avatarView, 0);
        String todoName = HiApplication.context.getResources().getString(R.string.msg_reply_todo) + entity.getTitle();
        View previewView = createPreviewView(ctx, null, todoName, false);
        linearLayout.addView(previewView, 1);
        return view;
    }

    /**
     * 转发笔记
     * 
     * @param ctx
     *            - 当前activity
     * @param targets
     *            - 目标ID
     * @param entity
     *            - 笔记entity
     * @return
     */
    private View createMapNoteView(SelectActivity ctx, Map<Integer, List<Long>> targets, NoteDetailsEntity entity) {
        // This is the multi-target note layout: an avatar grid, then the note label plus the
        // summary from getNoteSummary.
        View view = View.inflate(ctx, R.layout.share_multi_layout, null);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.ll_share_main_container);
        View avatarView = createAvatarGrid(ctx, targets);
        linearLayout.addView(avatarView, 0);
        String noteName = HiApplication.context.getResources().getString(R.string.note_display_msg)
                + getNoteSummary(ctx, entity);
        View previewView = createPreviewView(ctx, null, noteName, false);
        linearLayout.addView(previewView, 1);
        return view;
    }

    // 文本
    private View createTextView(Context ctx, String text) {
        // Uses the same cell layout as the forward summaries, so plain text previews look like
        // one-line message summaries.
        View forwardView = View.inflate(ctx, R.layout.forward_multi_merged_msg_cell, null);
        TextView textView = (TextView) forwardView.findViewById(R.id.forward_multi_merged_text);
        textView.setText(text);
        return forwardView;
    }

    // 转发消息的简述
    private View createForwardSummaryView(Context ctx, List<ChatMessage2> records, boolean isHistory) {
        // Chooses a single line of text in priority order: the history label when isHistory is
        // set, a count for several records, per-type text for one record, and an empty string for
        // an empty list.
        View forwardView = View.inflate(ctx, R.layout.forward_multi_merged_msg_cell, null);
        TextView textView = (TextView) forwardView.findViewById(R.id.forward_multi_merged_text);
        String content = "";
        if (isHistory) {
            // A history share shows only the bracketed history title, whatever the number or kind
            // of records.
            content = "[" + ctx.getResources().getString(R.string.title_history) + "]";
        } else if (records.size() > 1) {
            // Call-log entries are left out of the count. For example, 5 records of which
            // CallLogLogic counts 2 as call logs give num = 3, which is formatted into the
            // unmerged-message string.
            int num = records.size() - CallLogLogic.getInstance().countCallLogs(records);
            content = String.format(ctx.getResources().getString(R.string.forward_unmerged_msg_num), num);
        } else if (records.size() == 1){
            ChatMessage2 message = records.get(0);
            switch (message.getMsgType()) {
                case 0:
                case 2:
                case 4:
                case 36:
                case 54:
                case 55:
                case 56:
                    // getTextDetail returns null only for a null message; that null is turned into
                    // an empty string so setText always receives text.
                    String msg = getTextDetail(message);
                    content = msg == null ? "" : msg;
                    break;
                case 1:
                case 3:
                case 5:
                    content = ctx.getString(R.string.voip_record_class_voip);
                    break;
                case 7:
                case 8:
                case 9:
                    // Audio messages show their recognized text only when hasAudioText reports
                    // some; otherwise they fall back to the unknown-type label.
                    AudioObject audioObject = message.getAudioObject();
                    if (audioObject != null && audioObject.hasAudioText()) {
                        content = message.getAudioObject().audioText;
                    } else {
                        content = ctx.getResources().getString(R.string.forward_unknown_msg_type);
                    }
                    break;
                case 13:
                case 14:
                case 15:
                    content = message.getDisplayMsg();
                    break;
                case 18:
                case 19:
                case 20:
                case 30:
                case 31:
                case 32:
                    content = ctx.getString(R.string.voip_record_class_video);
                    break;
                case 27:
                case 28:
                case 29:
                    // Outbound messages of these types format their display message into the
                    // share-out template. Inbound ones use the display message, or the voip record
                    // label when it is null or empty.
                    if (!message.isInbound()) {
                        content = String.format(HiApplication.
                                context.getResources().getString(R.string.vcard_share_out), message.getDisplayMsg());
                    } else {
                        if (message.getDisplayMsg() == null || message.getDisplayMsg().isEmpty()) {
                            content = ctx.getString(R.string.voip_record_class_voip);
                        } else {
                            content = message.getDisplayMsg();
                        }
                    }
                    break;
                case 37:
                case 38:
                    // The shown text is the file's conversation share name joined directly to its
                    // fileName.
                    FShareFile file = message.getShareFile();
                    content = file.getConvFshareName() + file.fileName;
                    break;
                case 44:
                case 45:
                case 46:
                    content = ctx.getString(R.string.voip_record_class_voip);
                    break;
                case 72:
                case 73:
                    // These types assume the message body parses to the original message's rich
                    // content. The forwarder's display text comes first, followed by its content.
                    String originPeople = message.getRichContent().getContent();
                    String forwarder = message.getDisplayMsg();
                    content = forwarder + originPeople;
                break;
                default:
                    content = ctx.getResources().getString(R.string.forward_unknown_msg_type);
            }
        }
        textView.setText(content);
        return forwardView;
    }

    /**
     * 来源Source头像/名字.
     *
     * @param ctx      activity.
     * @param targetType  会话类型
     * @param imId    会话id
     * @return 来源Source view.
     */
    private View createSourceView(Context ctx, int targetType, long imId) {
        // Builds the single-target header from an avatar loaded by type and id, and a name from
        // getChatName; groups and topics may also get a trailing enterprise icon.
        View sourceView = View.inflate(ctx, R.layout.forward_multi_share_head, null);
        TextView nameView = (TextView) sourceView.findViewById(R.id.forward_multi_share_name);
        ImageView imageView = (ImageView) sourceView.findViewById(R.id.forward_multi_share_image);
        // setCompoundDrawables draws a drawable only within its own bounds, so the bounds are set
        // to the intrinsic size first; otherwise the icon would have zero size.
        final Drawable qiyeDrawable = ctx.getResources().getDrawable(R.drawable.icon_qiye);
        qiyeDrawable.setBounds(0, 0, qiyeDrawable.getIntrinsicWidth(), qiyeDrawable.getIntrinsicHeight());
        loadHeadIcon(targetType, imId, imageView);
        String name = getChatName(targetType, imId);
        // getChatName returns null when no record is found, so the header then shows an empty
        // name.
        if (name == null) {
            name = "";
        }
        switch (targetType) {
            case 2: {
                // For groups, the enterprise icon appears on the right when corpId > 0 and is
                // cleared otherwise; when the group is unknown the name view's drawables are left
                // untouched.
                Group group = GroupManager.getInstance().getGroup(imId);
                if (group != null) {
                    if (group.corpId > 0) {
                        nameView.setCompoundDrawables(null, null, qiyeDrawable, null);
                    } else {
                        nameView.setCompoundDrawables(null, null, null, null);
                    }
                }
                break;
            }
            case 6: {
                Topic topic = TopicManager.getInstance().findTopic(imId);
                if (topic != null) {
                    StringBuilder nameBuilder = new StringBuilder();
                    // Topic names longer than 9 characters are cut to their first 9 and followed
                    // by the ellipsis string. For example, a 12-character name keeps characters 0
                    // to 8 and then the ellipsis.
                    if (StringUtils2.isNotEmpty(name) && name.length() > 9) {
                        String eplise = ctx.getResources().getString(R.string.topic_sys_message_ellipsis);
                        nameBuilder.append(name, 0, 9).append(eplise);
                    } else {
                        nameBuilder.append(name);
                    }
                    // The member-count string, formatted with topic.memberCount, is appended after
                    // the possibly shortened name, so the count stays visible for long names.
                    nameBuilder.append(ctx.getResources().getString(R.string.topic_member_num, topic.memberCount));
                    name = nameBuilder.toString();
                    if (topic.corpId > 0) {
                        nameView.setCompoundDrawables(null, null, qiyeDrawable, null);
                    } else {
                        nameView.setCompoundDrawables(null, null, null, null);
                    }
                }
                break;
            }
            default:
                break;
        }
        nameView.setText(name);
        return sourceView;
    }

    /**
     * 头像gridview.
     * 
     * @param ctx
     *            - 当前activity
     * @param targets
     *            - 目标id
     */
    private View createAvatarGrid(Context ctx, Map<Integer, List<Long>> targets) {
        // The ids are flattened only to count them; the adapter receives the full map and decides
        // how the cells are drawn.
        List<Long> imIds = flattenIds(targets);
        View avatarGridView = View.inflate(ctx, R.layout.forward_multi_share_avatar_container, null);
        RecyclerView recyclerView = (RecyclerView) avatarGridView.findViewById(R.id.share_recycler_view);
        // The grid has five columns per row, which is why the threshold below is five.
        GridLayoutManager layoutManager = new GridLayoutManager(ctx, 5);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new ShareMultiDialogAdapter(targets));

        // More than five ids run past one row of five columns. For example, 7 ids fill one full
        // row and two cells of a second, and the indicator's height is doubled.
        if (imIds.size() > 5) {
            ImageView indicator = (ImageView) avatarGridView.findViewById(R.id.share_more_indicator);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
            params.height *= 2;
            indicator.setLayoutParams(params);
        }
        return avatarGridView;
    }

    /**
     * Concatenates every list in the map in the map's key-iteration order, so the resulting order
     * follows the map type rather than the order of insertion.
     */
    private List<Long> flattenIds(Map<Integer, List<Long>> targets) {
        List<Long> imIds = new ArrayList<>();
        for (int type : targets.keySet()) {
            // Each key is expected to map to a non-null list, because addAll is handed the list
            // directly.
            imIds.addAll(targets.get(type));
        }
        return imIds;
    }

    private void finishActivities(Activity[] activities) {
        // Finishes the activities from the last array entry back to the first; the share methods
        // call this when there is no target at all.
        for (int i = activities.length - 1; i >= 0; i--) {
            activities[i].finish();
        }
    }
    
    /**
     * 弹窗确认回调.
     */
    public interface ShareDialogCallback {
        /**
         * Called when the left dialog button is pressed; the boolean it returns is not read by any
         * caller shown here.
         */
        boolean onLeftClick();

        /**
         * Receives the dialog's leave-message field so the caller can read the typed note. The
         * enterprise-contact dialogs pass null instead.
         */
        boolean onRightClick(EditText editText);
    }

    /**
     * 转发待办.
     *
     * @param ctx       activity.
     * @param entity    待办entity.
     * @param activities activity集合.
     * @param targets    目标ID集合.
     * @param callback   回调.
     */
    public void shareTodo(final SelectActivity ctx, final ShareTodoEntity entity, final Activity[] activities,
                          final Map<Integer, List<Long>> targets, final ShareDialogCallback callback) {
        // A null or empty target map means there is nothing to confirm, so the activities are
        // finished and no dialog is shown.
        if (targets == null || targets.size() <= 0) {
            finishActivities(activities);
            return ;
        }
        // The dialog layout is chosen by the total number of ids across all types, not by the
        // number of type keys.
        final List<Long> imIds = flattenIds(targets);
        if (imIds.size() == 1) {
            final long imId = imIds.get(0);
            // The default of 1 is always overwritten, because the map is known to be non-empty
            // here. The loop keeps the last key it iterates, which is the type of the single id
            // when the map has one key.
            int targetType = 1;
            for (Integer type : targets.keySet()) {
                targetType = type;
            }
            View shareView = createTodoShareView(ctx, targetType, imId, entity);
            final EditText leaveMsgETxt = (EditText) shareView.findViewById(R.id.share_leave_message);
            leaveMsgETxt.setHint(ctx.getResources().getString(R.string.merged_msg_leave_message_hint));
            // The dialog is attached to activities[0], so the array must hold at least one
            // activity. Both button handlers forward to the callback and return true.
            Dialog ad = DialogManager.getInstance().createCustomDialog(activities[0],
                    ctx.getResources().getString(R.string.merged_msg_sent_to),
                    shareView,
                    ctx.getString(R.string.forward_dialog_leftbtn), ctx.getString(R.string.forward_dialog_rightbtn),
                    new DialogManager.DialogCallback() {

                        @Override
                        public boolean leftLogic() {
                            callback.onLeftClick();
                            return true;
                        }

                        @Override
                        public boolean rightLogic() {
                            callback.onRightClick(leaveMsgETxt);
                            return true;
                        }
                    });
            // The indicator is looked up through the dialog's window after show(), and tapping it
            // opens the detail screen for this one chat type and id.
            ad.show();
            if (ad.getWindow() != null) {
                final int finalType = targetType;
                ad.getWindow().findViewById(R.id.share_more_indicator).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openShareDetail(finalType, imId, activities[0]);
                    }
                });
            }
        } else {
            // With several targets, the avatar grid replaces the single header and the dialog uses
            // the multi-target title.
            View shareView = createMapTodoView(ctx, targets, entity);
            final EditText leaveMsgETxt = (EditText) shareView.findViewById(R.id.share_leave_message);
            leaveMsgETxt.setHint(ctx.getResources().getString(R.string.merged_msg_leave_message_hint));
            // The right button label carries the total id count. For example, 3 ids give the send
            // label followed by "(3)".
            String rightBtn = ctx.getString(R.string.forward_dialog_rightbtn) + "(" + imIds.size() + ")";
            Dialog ad = DialogManager.getInstance().createCustomDialog(activities[0],
                    ctx.getResources().getString(R.string.share_multi_to),
                    shareView,
                    ctx.getString(R.string.forward_dialog_leftbtn), rightBtn,
                    new DialogManager.DialogCallback() {

                        @Override
                        public boolean leftLogic() {
                            callback.onLeftClick();
                            return true;
                        }

                        @Override
                        public boolean rightLogic() {
                            callback.onRightClick(leaveMsgETxt);
                            return true;
                        }
                    });

            ad.show();
            if (ad.getWindow() != null) {
                // In the multi-target dialog, the indicator opens a screen listing all the
                // selected targets instead of one chat's details.
                ad.getWindow().findViewById(R.id.share_more_indicator).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openHeadersDetail(activities[0], targets);
                    }
                });
            }
        }
    }

    /**
     * 投递文本
     *
     * @param ctx       当前activity.
     * @param text      文本内容.
     * @param activities activity集合.
     * @param targets    目标ID集合.
     * @param callback   回调.
     */
    public void shareText(final SelectActivity ctx, final String text, final Activity[] activities,
                          final Map<Integer, List<Long>> targets, final ShareDialogCallback callback) {
        // Text sharing goes through shareMessages with null records and history off, so the
        // preview is a plain text cell, and targets of type 10 get the employee-name dialog.
        shareMessages(ctx, null, text, activities, targets, false, callback);
    }

    /**
     * 转发笔记
     * 
     * @param ctx
     * @param entity
     * @param activities
     * @param targets
     * @param callback
     */
    public void shareNote(final SelectActivity ctx, final NoteDetailsEntity entity, final Activity[] activities,
            final Map<Integer, List<Long>> targets, final ShareDialogCallback callback) {
        // Follows the same steps as shareTodo, with the note summary as the preview text; it has
        // no check for type 10 targets.
        if (targets == null || targets.size() <= 0) {
            finishActivities(activities);
            return;
        }
        final List<Long> imIds = flattenIds(targets);
        if (imIds.size() == 1) {
            final long imId = imIds.get(0);
            int targetType = 1;
            for (Integer type : targets.keySet()) {
                targetType = type;
            }
            View shareView = createNoteShareView(ctx, targetType, imId, entity);
            final EditText leaveMsgETxt = (EditText) shareView.findViewById(R.id.share_leave_message);
            leaveMsgETxt.setHint(ctx.getResources().getString(R.string.merged_msg_leave_message_hint));
            Dialog ad = DialogManager.getInstance().createCustomDialog(activities[0],
                    ctx.getResources().getString(R.string.merged_msg_sent_to),
                    shareView,
                    ctx.getString(R.string.forward_dialog_leftbtn), ctx.getString(R.string.forward_dialog_rightbtn),
                    new DialogManager.DialogCallback() {

                        @Override
                        public boolean leftLogic() {
                            callback.onLeftClick();
                            return true;
                        }

                        @Override
                        public boolean rightLogic() {
                            callback.onRightClick(leaveMsgETxt);
                            return true;
                        }
                    });
            ad.show();
            if (ad.getWindow() != null) {
                final int finalType = targetType;
                ad.getWindow().findViewById(R.id.share_more_indicator).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openShareDetail(finalType, imId, activities[0]);
                    }
                });
            }
        } else {
            View shareView = createMapNoteView(ctx, targets, entity);
            final EditText leaveMsgETxt = (EditText) shareView.findViewById(R.id.share_leave_message);
            leaveMsgETxt.setHint(ctx.getResources().getString(R.string.merged_msg_leave_message_hint));
            String rightBtn = ctx.getString(R.string.forward_dialog_rightbtn) + "(" + imIds.size() + ")";
            Dialog ad = DialogManager.getInstance().createCustomDialog(activities[0],
                    ctx.getResources().getString(R.string.share_multi_to),
                    shareView,
                    ctx.getString(R.string.forward_dialog_leftbtn), rightBtn,
                    new DialogManager.DialogCallback() {

                        @Override
                        public boolean leftLogic() {
                            callback.onLeftClick();
                            return true;
                        }

                        @Override
                        public boolean rightLogic() {
                            callback.onRightClick(leaveMsgETxt);
                            return true;
                        }
                    });

            ad.show();
            if (ad.getWindow() != null) {
                ad.getWindow().findViewById(R.id.share_more_indicator).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openHeadersDetail(activities[0], targets);
                    }
                });
            }
        }
    }
    
    /**
     * 转发文件，逐条消息转发,历史转发
     *
     * @param ctx         当前activity.
     * @param records     消息内容.
     * @param text        文本内容.
     * @param activities  activity集合.
     * @param targets     目标集合.
     * @param history     是否历史.
     * @param callback    回调.
     */
    public void shareMessages(final SelectActivity ctx, final List<ChatMessage2> records, final String text,
                              final Activity[] activities, final Map<Integer, List<Long>> targets, final boolean history,
            final ShareDialogCallback callback) {
        // Same empty-target rule as the other share methods: finish the activities and show
        // nothing.
        if (targets == null || targets.size() <= 0) {
            finishActivities(activities);
            return ;
        }
        // 判断目标是否含有企业联系人
        if (hasEnterpriseTarget(targets)) {
            StringBuilder names = new StringBuilder();
            for (Map.Entry<Integer, List<Long>> target : targets.entrySet()) {
                if (target.getValue() != null) {
                    for (Long id : target.getValue()) {
                        switch (target.getKey()) {
                            // Only type 10 entries contribute names; ids that findEmployeeFromDb
                            // cannot resolve are skipped without leaving a gap in the list.
                            case 10: {
                                long corpId = AccountManager2.getInstance().getCorpId();
                                EmployeeEntity contact = EappContactLogic.getInstance().findEmployeeFromDb(id);
                                if (contact != null) {
                                    // The separator string goes before every name but the first.
                                    // For example, three resolved employees X, Y and Z give "X",
                                    // separator, "Y", separator, "Z".
                                    if (names.length() > 0) {
                                        names.append(ctx.getString(R.string.forward_name_comma));
                                    }
                                    names.append(contact.getName());
                                }
                                break;
                            }
                        }
                    }
                }
            }
            String noteText = names.toString();
            DialogManager.getInstance().showMessageDialog(activities[0], ctx.getString(R.string.forward_dialog_title),
                    noteText, ctx.getString(R.string.forward_dialog_leftbtn),
                    ctx.getString(R.string.forward_dialog_rightbtn), new DialogManager.DialogCallback() {
                // The left button does nothing but return true; onLeftClick is not called on this
                // path.
                @Override
                public boolean leftLogic() {
                    return true;
                }

                @Override
                public boolean rightLogic() {
                    // The right button confirms with a null EditText, because this dialog has no
                    // leave-message field; the callback must accept null here.
                    callback.onRightClick(null);
                    return true;
                }
            });
            // Returning here keeps the preview dialog below from also being shown for type 10
            // targets.
            return ;
        }
        final List<Long> imIds = flattenIds(targets);
        if (imIds.size() == 1) {
            final long imId = imIds.get(0);
            int targetType = 1;
            for (Integer type : targets.keySet()) {
                targetType = type;
            }
            // Passing a null ShareMessage makes the preview come from records and text, with
            // history marking merged history forwards.
            View shareView = createSharePreview(ctx, targetType, imId, records, text, history, null);
            final EditText leaveMsgETxt = (EditText) shareView.findViewById(R.id.share_leave_message);
            leaveMsgETxt.setHint(ctx.getResources().getString(R.string.merged_msg_leave_message_hint));
            Dialog ad = DialogManager.getInstance().createCustomDialog(activities[0],
                    ctx.getResources().getString(R.string.merged_msg_sent_to),
                    shareView,
                    ctx.getString(R.string.forward_dialog_leftbtn), ctx.getString(R.string.forward_dialog_rightbtn),
                    new DialogManager.DialogCallback() {

                        @Override
                        public boolean leftLogic() {
                            callback.onLeftClick();
                            return true;
                        }

                        @Override
                        public boolean rightLogic() {
                            callback.onRightClick(leaveMsgETxt);
                            return true;
                        }
                    });
            ad.show();
            if (ad.getWindow() != null) {
                final int finalType = targetType;
                ad.getWindow().findViewById(R.id.share_more_indicator).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openShareDetail(finalType, imId, activities[0]);
                    }
                });
            }
        } else {
            // The multi-target preview receives the same records, text and history flag as the
            // single-target branch, plus the whole map for the avatar grid.
            View shareView = createMixedPreview(ctx, records, targets, text, history, null);
            final EditText leaveMsgETxt = (EditText) shareView.findViewById(R.id.share_leave_message);
            leaveMsgETxt.setHint(ctx.getResources().getString(R.string.merged_msg_leave_message_hint));
            // As in shareTodo, the right button's label shows how many ids the share will go to.
            String rightBtn = ctx.getString(R.string.forward_dialog_rightbtn) + "(" + imIds.size() + ")";
            Dialog ad = DialogManager.getInstance().createCustomDialog(activities[0],
                    ctx.getResources().getString(R.string.share_multi_to),
                    shareView,
                    ctx.getString(R.string.forward_dialog_leftbtn), rightBtn,
                    new DialogManager.DialogCallback() {

                        @Override
                        public boolean leftLogic() {
                            callback.onLeftClick();
                            return true;
                        }

                        @Override
                        public boolean rightLogic() {
                            callback.onRightClick(leaveMsgETxt);
                            return true;
                        }
                    });

            ad.show();
            if (ad.getWindow() != null) {
                ad.getWindow().findViewById(R.id.share_more_indicator).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openHeadersDetail(activities[0], targets);
                    }
                });
            }
        }
    }

    /**
     * 判断目标是否含有企业联系人.
     *
     * @param targets     目标集合.
     */
    private boolean hasEnterpriseTarget(final Map<Integer, List<Long>> targets) {
        // Scans only the map's keys and returns on the first type 10 key; the lists are not
        // inspected.
        for (final int type : targets.keySet()) {
            if (type == 10) {
                return true;
            }
        }
        return false;
    }

    /**
     * 逐条转发，合并转发.
     *
     * @param ctx         当前activity.
     * @param records     消息内容.
     * @param activities  activity集合.
     * @param targets     目标集合.
     * @param callback    回调.
     */
    public void shareMessageList(final SelectActivity ctx, final List<ChatMessage2> records, final Activity[] activities,
                                 final Map<Integer, List<Long>> targets, final ShareDialogCallback callback) {
        // Forwards a message list with empty text and history off. For one record, the preview is
        // that message's per-type summary; for more, it is the count of non-call-log records.
        shareMessages(ctx, records, "", activities, targets, false, callback);
    }

    /**
     * 转发具体消息弹窗预览.
     *
     * @param ctx         当前activity.
     * @param targets     目标集合.
     * @param message     分享消息.
     * @param activities  activity集合.
     */
    public void shareMessage(final SelectActivity ctx, final ShareMessage message, final Activity[] activities,
                             final Map<Integer, List<Long>> targets, final ShareDialogCallback callback) {
        // Shares one ShareMessage. The empty-map rule and the type 10 name dialog match
        // shareMessages; only the preview source differs.
        if (targets == null || targets.size() <= 0) {
            finishActivities(activities);
            return ;
        }
        // 判断目标是否含有企业联系人
        if (hasEnterpriseTarget(targets)) {
            StringBuilder names = new StringBuilder();
            for (Map.Entry<Integer, List<Long>> target : targets.entrySet()) {
                if (target.getValue() != null) {
                    for (Long id : target.getValue()) {
                        switch (target.getKey()) {
                            case 10: {
                                long corpId = AccountManager2.getInstance().getCorpId();
                                EmployeeEntity contact = EappContactLogic.getInstance().findEmployeeFromDb(id);
                                if (contact != null) {
                                    if (names.length() > 0) {
                                        names.append(ctx.getString(R.string.forward_name_comma));
                                    }
                                    names.append(contact.getName());
                                }
                                break;
                            }
                        }
                    }
                }
            }
            String noteText = names.toString();
            DialogManager.getInstance().showMessageDialog(activities[0], ctx.getString(R.string.forward_dialog_title),
                    noteText, ctx.getString(R.string.forward_dialog_leftbtn),
                    ctx.getString(R.string.forward_dialog_rightbtn), new DialogManager.DialogCallback() {
                        @Override
                        public boolean leftLogic() {
                            return true;
                        }

                        @Override
                        public boolean rightLogic() {
                            callback.onRightClick(null);
                            return true;
                        }
                    });
            return ;
        }
        final List<Long> imIds = flattenIds(targets);
        if (imIds.size() == 1) {
            final long imId = imIds.get(0);
            int targetType = 1;
            for (Integer type : targets.keySet()) {
                targetType = type;
            }
            // Null records and text with a non-null message make createSharePreview build the
            // preview from the ShareMessage's content type.
            View shareView = createSharePreview(ctx, targetType, imId, null, null, false, message);
            final EditText leaveMsgETxt  = (EditText) shareView.findViewById(R.id.share_leave_message);
            leaveMsgETxt.setHint(ctx.getResources().getString(R.string.merged_msg_leave_message_hint));
            Dialog ad = DialogManager.getInstance().createCustomDialog(activities[0],
                    ctx.getResources().getString(R.string.merged_msg_sent_to),
                    shareView,
                    ctx.getString(R.string.forward_dialog_leftbtn), ctx.getString(R.string.forward_dialog_rightbtn),
                    new DialogManager.DialogCallback() {

                        @Override
                        public boolean leftLogic() {
                            callback.onLeftClick();
                            return true;
                        }

                        @Override
                        public boolean rightLogic() {
                            callback.onRightClick(leaveMsgETxt);
                            return true;
                        }
                    });
            ad.show();
            if (ad.getWindow() != null) {
                final int finalType = targetType;
                ad.getWindow().findViewById(R.id.share_more_indicator).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openShareDetail(finalType, imId, activities[0]);
                    }
                });
            }
        } else {
            // The empty text and false history are ignored, because the non-null message takes
            // precedence inside createMixedPreview.
            View shareView = createMixedPreview(ctx, null, targets, "", false, message);
            final EditText leaveMsgETxt = (EditText) shareView.findViewById(R.id.share_leave_message);
            leaveMsgETxt.setHint(ctx.getResources().getString(R.string.merged_msg_leave_message_hint));
            String rightBtn = ctx.getString(R.string.forward_dialog_rightbtn) + "(" + imIds.size() + ")";
            Dialog ad = DialogManager.getInstance().createCustomDialog(activities[0],
                    ctx.getResources().getString(R.string.share_multi_to),
                    shareView,
                    ctx.getString(R.string.forward_dialog_leftbtn), rightBtn,
                    new DialogManager.DialogCallback() {

                        @Override
                        public boolean leftLogic() {
                            callback.onLeftClick();
                            return true;
                        }

                        @Override
                        public boolean rightLogic() {
                            callback.onRightClick(leaveMsgETxt);
                            return true;
                        }
                    });

            ad.show();
            if (ad.getWindow() != null) {
                ad.getWindow().findViewById(R.id.share_more_indicator).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openHeadersDetail(activities[0], targets);
                    }
                });
            }
        }
    }

    /**
     * 好友来源或头像列表加文本预览.
     *
     * @param ctx   上下文
     * @param imIds 好友id集合
     * @param text  文本
     * @return 预览view.
     */
    public View createTextShareView(Context ctx, List<Long> imIds, String text) {
        // Public builder for a text preview where every id is treated as type 1, whose header and
        // avatar come from the default friend lookups.
        View view = View.inflate(ctx, R.layout.share_multi_layout, null);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.ll_share_main_container);
        // Exactly one id gets the single-chat header; zero or several ids go to the avatar grid,
        // built from a one-key map under type 1.
        if (imIds.size() == 1) {
            linearLayout.addView(createSourceView(ctx, 1, imIds.get(0)), 0);
        } else {
            Map<Integer, List<Long>> targets = new HashMap<>();
            targets.put(1, imIds);
            linearLayout.addView(createAvatarGrid(ctx, targets), 0);
        }
        // The text cell always goes to index 1, below the header or grid.
        linearLayout.addView(createPreviewView(ctx, null, text, false), 1);
        return view;
    }
    
    /**
     * Static so it can be called without the singleton; it starts the headers-detail screen with
     * the selected targets.
     */
    public static void openHeadersDetail(final Context ctx, Map<Integer, List<Long>> targets) {
        Intent intent = new Intent();
        intent.setClass(ctx, ShareMultiHeadersDetail.class);
        
        Bundle bundle = new Bundle();
        // An empty map starts the screen with no multi_select_id_key extra. Otherwise the whole
        // map is wrapped in a MultiSelectParam and put in the bundle as a Serializable.
        if (!targets.isEmpty()) {
            MultiSelectParam multiSelectHolder = new MultiSelectParam(targets);
            bundle.putSerializable("multi_select_id_key", multiSelectHolder);
        }
        intent.putExtras(bundle);
        ctx.startActivity(intent);
    }
    
    /**
     * 跳转详情.
     *   @param imId     会话id
     *   @param ctx      activity上下文
     */
    public static void openShareDetail(final int type, final long imId, final Context ctx) {
        // Opens a per-type detail screen and, for types 1, 2 and 6, increments a click counter on
        // ShareMultiActionReporter; any other type does nothing.
        if (type == 1) {
            Intent intent = new Intent();
            intent.setClass(ctx, ShareMultiFriendData.class);
            intent.putExtra("info_type", 1);
            intent.putExtra("im_id", imId);
            ctx.startActivity(intent);
            // Type 1 counts as a user-head click, while types 2 and 6 below both count as
            // group-head clicks; type 7 counts nothing.
            ShareMultiActionReporter.clickUserHeadImgCount++;
        } else if (type == 2) {
            ActivityLauncher.launch(ctx, ShareMultiGroupMembers.class, "group_id", imId);
            ShareMultiActionReporter.clickGroupHeadImgCount ++;
        } else if (type == 6) { // 话题
            Intent intent = new Intent(ctx, ShareMultiTopicDetail.class);
            intent.putExtra("im_id", imId);
            ctx.startActivity(intent);
            ShareMultiActionReporter.clickGroupHeadImgCount++;
        } else if (type == 7) {
            // A public account found locally is passed whole to the detail screen.
            PublicAccount publicAccount = PublicAccountLogic.getInstance().getPublicAccount(imId);
            if (publicAccount != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("account", publicAccount);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(ctx, ShareMultiPublicAccountDetail.class);
                ctx.startActivity(intent);
            } else {
                // When no local record exists, a PublicAccount carrying only the imId is sent, so
                // the detail screen still opens for that id.
                PublicAccount pa = new PublicAccount();
                pa.setImId(imId);
                Bundle bundle = new Bundle();
                bundle.putSerializable("account", pa);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(ctx, ShareMultiPublicAccountDetail.class);
                ctx.startActivity(intent);
            }
        }
    }

    /**
     * 加载头像
     *   @param type 联系人类型
     *   @param imid 联系人id
     */
    public static void loadHeadIcon(final int type, final long imid, final ImageView imageView) {
        // Sets the avatar by chat type; branches whose lookups fail leave the ImageView as it was
        // or use a default drawable.
        switch (type) {
            case 2: {
                Group group = GroupManager.getInstance().getGroup(imid);
                if (group != null) {
                    // A group that is not found gets no image call at all, so the view keeps
                    // whatever drawable it had.
                    ImageLoader.getInstance().displayHead(group.getHeadUrl(), group.head,
                            R.drawable.default_headicon_group, imageView, imid, true, "Group");
                }
                break;
            }
            case 6: {
                Topic topic = TopicManager.getInstance().getTopic(imid);
                ImageLoader.getInstance().displayHead(topic.getHeadUrl(), R.drawable.default_headicon_group,
                        R.drawable.ic_default_headicon_topic, imageView,
                        imid, false, "Topic");
                break;
            }
            case 7: {
                PublicAccount pa = PublicAccountLogic.getInstance().getPublicAccount(imid);
                // The avatar URL is loaded only when the account exists and the URL is not the
                // literal four-letter text "null"; otherwise the default public-account icon is
                // set.
                if(pa != null && ! "null".equals(pa.getAvatarUrl())) {
                    HttpImageLoader.getInstance().displayImage(pa.getAvatarUrl(), imageView);
                } else {
                    imageView.setImageResource(R.drawable.default_headicon_public);
                }
                break;
            }
            default: {
                // Every other type is treated as a user: getUserRemark finds the avatar name,
                // which may be null, in which case the default online head resource is passed.
                String headImgName = getUserRemark(imid);
                ImageLoader.getInstance().displayUserHead(headImgName, R.drawable.default_headicon_online, imageView,
                        imid, true, "chat_head");
                break;
            }
        }
    }

    /**
     * 获取聊天名称
     *
     * @param type 会话类型
     * @param imId id
     * @return 名称.
     */
    public static String getChatName(final int type, final long imId) {
        // Resolves a display name by chat type and returns null when nothing is found; callers
        // such as createSourceView replace null with "".
        String name = null;
        // Id 0 is checked before the type switch and always yields the current user's display
        // name, whatever the type.
        if (imId == 0) {
            UserAccount user = AccountManager2.getInstance().getCurrentUser();
            if (user != null) {
                name = user.getDisplayName();
            }
        } else {
            switch (type) {
                case 2: {
                    Group group = GroupManager.getInstance().getGroup(imId);
                    if (group != null) {
                        name = group.getDisplayName();
                    } else {
                        // A group missing from GroupManager falls back to queryChatGroups and
                        // takes the first result's group name; an empty result leaves name null.
                        List<ChatGroup> chatGroups = ContactLogic2.getInstance().queryChatGroups(imId, type);
                        if (chatGroups.size() > 0) {
                            name = chatGroups.get(0).getGroupName();
                        }
                    }
                    break;
                }
                case 6: {
                    Topic topic = TopicManager.getInstance().findTopic(imId);
                    if (topic != null) {
                        name = topic.getTopicName();
                    }
                    break;
                }
                case 7: {
                    PublicAccount pa = PublicAccountLogic.getInstance().getPublicAccount(imId);
                    if (pa != null) {
                        name = pa.getShowName();
                    }
                    break;
                }
                default: {
                    FriendInfo friendInfo = ContactManager.getInstance().getFriend(imId);
                    if (friendInfo != null) {
                        name = friendInfo.getShowName();
                    }
                    break;
                }
            }
        }
        return name;
    }

    /**
     * 获取头像名称
     *
     * @param imId id
     * @return 头像名称.
     */
    private static String getUserRemark(final long imId) {
        // Finds the avatar name for a user id and returns null when it cannot be found.
        String name = null;
        // The signed-in user's own id reads the avatar straight from the current account, with no
        // contact lookup.
        if (imId == AccountManager2.getInstance().getImId()) {
            name = AccountManager2.getInstance().getCurrentUser().avatar;
        } else {
            // Only the cache is consulted first; a friend that is not cached gives null here, and
            // loadFriend is never tried.
            FriendInfo friendInfo = ContactManager.getInstance().getCachedFriend(imId);
            if (friendInfo != null) {
                name = friendInfo.avatar;
                // A cached friend whose avatar is null is reloaded through loadFriend, and that
                // reload's avatar is used if it returns a record.
                if (name == null) {
                    FriendInfo temp = ContactManager.getInstance().loadFriend(imId);
                    if (temp != null) {
                        name = temp.avatar;
                    }
                }
            }
        }
        return name;
    }

    /**
     * 获取文本
     *
     * @param message 消息.
     * @return 文本.
     */
    private String getTextDetail(final ChatMessage2 message) {
        // A null message is logged and returns null, which createForwardSummaryView maps to an
        // empty string.
        if (message == null) {
            LogUtil.e("ShareMultiDialogLogic", "getTextDetail chatInformation null.");
            return null;
        }
        // Formatted text, when present, wins outright and skips the emoji translation below.
        String formattedText = message.getFormattedText();
        if (!StringUtils2.isNull(formattedText)) {
            return formattedText;
        }
        // Picks the raw text as follows. Display-type messages use getDisplayMsg. A null message
        // body or a rich-content message also uses getDisplayMsg. Any other message uses its body.
        String msgs = message.isDisplayMsg() ? message.getDisplayMsg()
                : (StringUtils2.isNull(message.getMsgBody())
                || message.isRichContentType() ? message.getDisplayMsg() : message.getMsgBody());
        // The text is passed through the emoji translation, and toString keeps only the plain
        // characters of the resulting CharSequence, dropping any spans.
        CharSequence span = message.translate(EmojiManager.getInstance(), msgs);
        return span.toString();
    }
    /**
     * 获取笔记简述.
     *
     * @param noteDetailsEntity NoteDetailsEntity.
     * @return 简述.
     */
    private String getNoteSummary(Context ctx, NoteDetailsEntity noteDetailsEntity) {
        // Returns the first non-empty value among title, remark and a tag for the first
        // attachment, or the empty text when none applies.
        String text = "";
        // 标题
        if (!TextUtils.isEmpty(noteDetailsEntity.getTitle())) {
            return noteDetailsEntity.getTitle();
        }

        // 摘要
        if (!TextUtils.isEmpty(noteDetailsEntity.getRemark())) {
            return noteDetailsEntity.getRemark();
        }

        // 附件
        if (noteDetailsEntity.getFiles().isEmpty()) {
            return text;
        }

        // Only the first attachment is described; any other files are ignored.
        NotesFilesEntity noteFilesEntity = noteDetailsEntity.getFiles().get(0);
        int tag = 0;

        switch (noteFilesEntity.getFileType()) {
            case 1:
                tag  = R.string.merged_msg_photo;
                break;
            case 2:
                tag  = R.string.merged_msg_audio;
                break;
            case 3:
                tag  = R.string.merged_msg_video;
                break;
            case 4:
                tag  = R.string.merged_msg_file;
                // The file type returns early with its name appended. For example, an attachment
                // named "plan.doc" gives "[", the file label, "]" and then "plan.doc"; the other
                // types show only the bracketed label.
                return "[" + ctx.getString(tag) + "]" + noteFilesEntity.getFileName();
            default:
                tag = 0;
                break;
        }

        // Unknown file types leave tag at 0 and return the empty string rather than a bracketed
        // label.
        if (tag == 0) {
            return text;
        }

        return "[" + ctx.getString(tag) + "]";
    }
}
