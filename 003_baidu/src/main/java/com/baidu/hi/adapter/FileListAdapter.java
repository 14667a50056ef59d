/*
 * Backs a list of downloaded network files, where each row shows an icon chosen by extension, the
 * file name, its formatted size and a finish time shown relative to today. Tapping a row opens the
 * file through the download logic. A long press opens a menu with two actions. Delete asks for
 * confirmation, then removes the file from the shared list and refreshes. Forward opens a
 * selection screen, builds a display string of the chosen recipients' names, confirms, forwards
 * the local file path and then finishes the selection activities.
 */
package com.baidu.hi.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.activities.SelectActivity;
import com.baidu.hi.entity.ChatSession;
import com.baidu.hi.entity.Friend;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.HttpDownloadFile;
import com.baidu.hi.entity.SelectParameters;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.logic.AssistantLogic;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.DialogManager.DialogCallback;
import com.baidu.hi.logic.FriendManager;
import com.baidu.hi.logic.GroupManager;
import com.baidu.hi.logic.HttpFileDownloadLogic;
import com.baidu.hi.logic.TopicManager;
import com.baidu.hi.menu.LongClickMenuBuilder;
import com.baidu.hi.share.SelectCallback;
import com.baidu.hi.utils.DateUtil;
import com.baidu.hi.utils.FileUtil;
import com.baidu.hi.utils.IntentUtil;
import com.baidu.hi.widget.IconRoundImageView;

import java.util.List;
import java.util.Map;

/**
 * 已下载网络文件列表适配器
 */
public class FileListAdapter extends BaseAdapter {

    final Context context;

    // 输出器
    private final LayoutInflater inflater;

    /**
     * Public and shared with the download logic: deleteFile receives this same list, and every row
     * binding reads from it by position, so positions must stay valid for the current contents.
     */
    public List<HttpDownloadFile> fileList;

    /**
     * Captured once at construction, so rows are compared against the day the adapter was created
     * rather than the day they are bound.
     */
    final String today;
    final String yesterday;
    final String dayBeforeYesterday;

    public FileListAdapter(Context context, List<HttpDownloadFile> list) {
        this.context = context;
        fileList = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        today = DateUtil.getToday();
        yesterday = DateUtil.getYesterday();
        dayBeforeYesterday = DateUtil.getDayBeforeYesterday();
    }

    /**
     * 删除二次确认对话框
     */
    void confirmDelete(final HttpDownloadFile file) {

        // The right button runs the delete; the left button only closes the dialog.
        DialogCallback callback = new DialogCallback() {

            @Override
            public boolean rightLogic() {
                // The deletion works on the adapter's own list by primary key, so a successful
                // delete needs notifyDataSetChanged to make the visible rows match the list.
                boolean bDeleteSuccess = HttpFileDownloadLogic.getInstance().deleteFile(fileList, file.getPrimaryKey());
                if (bDeleteSuccess) {
                    Toast.makeText(context, R.string.file_delete_success, Toast.LENGTH_SHORT).show();
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(context, R.string.file_delete_fail, Toast.LENGTH_SHORT).show();
                }
                // Returns true after both success and failure, as leftLogic does.
                return true;
            }

            @Override
            public boolean leftLogic() {
                return true;
            }
        };

        // The title is null, and the cancel and confirm labels are passed in that order; the
        // strings come from the application context rather than the adapter's context.
        DialogManager.getInstance().showDialog((String) null, HiApplication.context.getString(R.string.delete_content),
                HiApplication.context.getString(R.string.fshare_button_cancel),
                HiApplication.context.getString(R.string.delete_confirm), callback);
    }

    /**
     * 确认信息对话框
     */
    void showForwardConfirm(final Activity[] selectActivitys, String friendName, final HttpDownloadFile file,
                            final long desId, final int desType) {
        // With a null or empty array nothing happens: no dialog is shown and no activity is
        // finished, because the dialog is attached to the first activity.
        if (selectActivitys != null && selectActivitys.length > 0) {
            final String title = context.getString(R.string.forward_dialog_title);
            final String contentStr = friendName;
            String leftBtnStr = context.getString(R.string.forward_dialog_leftbtn);
            String rightBtnStr = context.getString(R.string.forward_dialog_rightbtn);
            DialogCallback callback = new DialogCallback() {

                @Override
                public boolean rightLogic() {
                    // Only a file with a non-empty local path is forwarded and closes the
                    // selection activities; a null file or an empty path shows a failure toast and
                    // leaves them open.
                    if (file != null) {
                        String filePath = file.getFileLocalPath();
                        if (TextUtils.isEmpty(filePath)) {
                            Toast.makeText(context, R.string.forward_file_fail, Toast.LENGTH_SHORT).show();
                        } else {
                            MessageManager.getInstance().forwardFile(filePath, desId, desType);
                            Toast.makeText(context, R.string.forward_success, Toast.LENGTH_SHORT).show();
                            finishActivities(selectActivitys);
                        }
                    } else {
                        Toast.makeText(context, R.string.forward_file_fail, Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }

                @Override
                public boolean leftLogic() {
                    return true;
                }
            };
            DialogManager.getInstance().showConfirmDialog(selectActivitys[0], title, contentStr, leftBtnStr, rightBtnStr, callback);
        }
    }

    /**
     * 转发逻辑
     */
    void forwardToSelected(HttpDownloadFile file, Activity[] selectActivitys, Map<Integer, List<Long>> map) {
        // A null or empty selection forwards nothing and just closes the selection activities.
        if (map != null && map.size() > 0) {
            // Both values are overwritten for every id visited, so the forward target is the last
            // id iterated. For example, {2: [10, 11]} forwards to id 11 with type 2, while both
            // names go into the display string.
            long desId = 0;
            int desType = 0;
            StringBuilder friendsBuilder = new StringBuilder();
            List<Long> temp;
            for (Map.Entry<Integer, List<Long>> entry : map.entrySet()) {
                if (entry.getValue() != null) {
                    temp = entry.getValue();
                    for (Long id : temp) {
                        desId = id;
                        desType = entry.getKey();
                        Group g;
                        ChatSession session;
                        Friend friend;
                        // Key 2 is looked up as a group and key 6 as a topic; any other key is
                        // looked up as a friend. A name is appended only when the lookup succeeds,
                        // and a separator string is placed before every name after the first.
                        switch (entry.getKey()) {
                            case 2:
                                g = GroupManager.getInstance().getGroup(id);
                                if (g != null) {
                                    if (friendsBuilder.length() > 0) {
                                        friendsBuilder.append(context.getString(R.string.forward_name_comma));
                                    }
                                    friendsBuilder.append(g.getDisplayName());
                                } else {
                                    // Used when the group is not found locally: the group name
                                    // comes from the first session found for this id with type 2,
                                    // and the name is skipped if no session is found.
                                    List<ChatSession> sessionList = AssistantLogic.getInstance()
                                            .findSessions(id, 2);
                                    if (sessionList.size() > 0) {
                                        session = sessionList.get(0);
                                        if (friendsBuilder.length() > 0) {
                                            friendsBuilder.append(context.getString(R.string.forward_name_comma));
                                        }
                                        friendsBuilder.append(session.getGroupName());
                                    }
                                }
                                break;
                            case 6:
                                Topic t = TopicManager.getInstance().getTopic(id);
                                if (t != null) {
                                    if (friendsBuilder.length() > 0) {
                                        friendsBuilder.append(context.getString(R.string.forward_name_comma));
                                    }
                                    friendsBuilder.append(t.getTopicName());
                                }
                                break;
                            default:
                                friend = FriendManager.getInstance().getFriend(id);
                                if (friend != null) {
                                    if (friendsBuilder.length() > 0) {
                                        friendsBuilder.append(context.getString(R.string.forward_name_comma));
                                    }
                                    friendsBuilder.append(friend.getSummary());
                                }
                                break;
                        }
                    }
                }
            }
            // The display string can be empty if no lookup succeeded, but the confirm dialog is
            // still shown.
            showForwardConfirm(selectActivitys, friendsBuilder.toString(), file, desId, desType);
        } else {
            finishActivities(selectActivitys);
        }
    }

    /**
     * Finishes each activity from the last array element back to the first; a null array is
     * ignored.
     */
    void finishActivities(Activity[] activities) {
        if (activities != null) {
            for (int i = activities.length - 1; i >= 0; i--) {
                activities[i].finish();
            }
        }
    }

    @Override
    public int getCount() {
        return (fileList != null) ? fileList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A negative position or a null list gives null. A position past the end returns the last
        // item, so size 3 with position 5 gives index 2, and an empty list gives null.
        HttpDownloadFile file = null;
        if (position >= 0 && fileList != null) {
            int size = fileList.size();
            if (size > position) {
                file = fileList.get(position);
            } else if (size != 0) {
                file = fileList.get(size - 1);
            }
        }
        return file;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids change when rows are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        FileItemViewHolder viewHolder;
        // Views are inflated only when none is passed in for reuse. The holder is stored in the
        // view's tag so a reused view can skip the findViewById lookups.
        if (convertView == null) {
            view = inflater.inflate(R.layout.file_list_item, parent, false);
            viewHolder = new FileItemViewHolder();
            viewHolder.itemLayout = (RelativeLayout) view.findViewById(R.id.item_layout);
            viewHolder.iconImg = (IconRoundImageView) view.findViewById(R.id.item_icon);
            viewHolder.nameTxt = (TextView) view.findViewById(R.id.item_name);
            viewHolder.infoTxt = (TextView) view.findViewById(R.id.item_info);
            viewHolder.timeTxt = (TextView) view.findViewById(R.id.item_time);
            viewHolder.itemLayout.setTag(fileList.get(position).getFid());
            view.setTag(viewHolder);
        } else {
            viewHolder = (FileItemViewHolder) convertView.getTag();
        }

        // Data and listeners are rebound on every call, because a reused view still carries the
        // previous row's text and click handlers.
        viewHolder.bindView(position);
        viewHolder.bindListeners(position);
        return view;
    }

    /**
     * 已下载网络文件列表item视图元素封装类
     */
    class FileItemViewHolder {

        RelativeLayout itemLayout;

        IconRoundImageView iconImg;

        TextView nameTxt;

        TextView infoTxt;

        TextView timeTxt;

        @SuppressLint("SetTextI18n")
        void bindView(int position) {
            // Reads fileList directly, so the position must be within its bounds; unlike getItem,
            // there is no clamping here.
            HttpDownloadFile file = fileList.get(position);
            iconImg.setImageResource(FileUtil.getFileIconResByPath(file.getExtension()));
            iconImg.setFileType(file.getFileType(), file.getExtension(), false);
            // The name text is set only when the fid is non-empty; otherwise the view keeps
            // whatever text it already had.
            if (!TextUtils.isEmpty(file.getFid())) {
                nameTxt.setText(file.getName() + "." + file.getExtension());
            }
            infoTxt.setText(Formatter.formatFileSize(context, file.getFile_size()));
            try {
                // The finish day is formatted as yyyy-MM-dd and compared with the cached day
                // strings. A match with today shows HH:mm, a match with the two previous days
                // shows a label, and any other day shows the date.
                String finishDay = DateUtil.formatDate(file.getFinishTime(), "yyyy-MM-dd");
                if (finishDay.equals(today)) {
                    timeTxt.setText(DateUtil.formatTime(file.getFinishTime(), "HH:mm"));
                } else if (finishDay.equals(yesterday)) {
                    timeTxt.setText(R.string.yestoday);
                } else if (finishDay.equals(dayBeforeYesterday)) {
                    timeTxt.setText(R.string.day_before_yestoday);
                } else {
                    // Dropping the first two characters of yyyy-MM-dd leaves yy-MM-dd.
                    timeTxt.setText(finishDay.substring(2));
                }
            } catch (Exception e) {
                // If formatting or comparing fails, the current time is shown as HH:mm in place of
                // the finish time.
                timeTxt.setText(DateUtil.formatTime(System.currentTimeMillis(), "HH:mm"));
            }
        }

        void bindListeners(final int position) {

            // The file is captured at bind time, so both listeners act on the row that was bound
            // here, even after the view is later reused.
            final HttpDownloadFile file = fileList.get(position);
            itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    HttpFileDownloadLogic.getInstance().openDownloadedFile(context, file.getPrimaryKey());
                }
            });

            itemLayout.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    LongClickMenuBuilder builder = new LongClickMenuBuilder(context);
                    builder.addDelete();
                    builder.addForwardRecord();
                    // Titles and types are parallel arrays, so index i of the clicked menu entry
                    // selects menuTypes[i].
                    final String[] menuTitles = builder.getTitles();
                    final Integer[] menuTypes = builder.getTypes();
                    DialogManager.getInstance().showListDialog(
                            position,
                            context,
                            file.getName(),
                            menuTitles,
                            new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    switch (menuTypes[i]) {
                                        // 删除
                                        case 21:
                                            confirmDelete(file);
                                            break;
                                        // 转发
                                        case 29:

                                            // The selection screen is opened with mode 0, select
                                            // type 15 and a limit of one selection.
                                            SelectParameters params = new SelectParameters();
                                            params.setMode(0);
                                            params.setSelectType(15);
                                            params.setMaxCount(1);

                                            // The callback is attached after the selection screen
                                            // is started; its onSelectFinish passes the chosen
                                            // activities and recipients to forwardToSelected with
                                            // the captured file.
                                            IntentUtil.startSelectActivity(context, params, null);

                                            ((SelectActivity) context).setSelectCallback(new SelectCallback() {

                                                // The callback implements Parcel methods only as
                                                // stubs: describeContents reports 0 and
                                                // writeToParcel writes nothing.
                                                @Override
                                                public int describeContents() {
                                                    return 0;
                                                }

                                                @Override
                                                public void onSelectFinish(Activity[] activities,
                                                                           Map<Integer, List<Long>> map) {
                                                    forwardToSelected(file, activities, map);
                                                }

                                                @Override
                                                public void writeToParcel(Parcel dest, int flags) {
                                                }
                                            });
                                            break;

                                        default:
                                            break;
                                    }
                                }
                            });
                    // Returning true consumes the long press, so no plain click is delivered after
                    // it.
                    return true;
                }
            });
        }
    }

}
