/*
 * Shows a task notification card. The constructor fixes the layout and picks type 4 or 0 by
 * whether the message carries a task. inflateView caches the card's views. bindData reads the
 * editor, creator, edit time, member count and operation type from the JSON body and maps the
 * operation to a status code: 3 expired, 6 deleted, 4 done. It then fills the texts from the
 * attached OATask, scales the fonts, and calls updateStatus to paint a coloured badge with the
 * edit date. The status and editTime fields carry bindData's results into updateStatus.
 */
package com.baidu.hi.common.chat.listitem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.db.OATaskAttendeeDb;
import com.baidu.hi.push.R;
import com.baidu.hi.task.logics.TaskLogic;
import com.baidu.hi.task.models.OATask;
import com.baidu.hi.task.models.OperationType;
import com.baidu.hi.utils.TimeUtil;
import com.baidu.hi.widget.ChatListView;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskListItem extends ChatListItem {

    private LinearLayout contentLayout;

    private TextView titleText;
    private TextView fromText;
    private TextView descriptionText;
    private TextView attendeesText;
    private TextView detailText;
    private TextView endTimeText;
    private TextView creatorLabel;

    private LinearLayout statusLayout;
    private TextView tvStatus;
    private TextView dateText;

    /**
     * Written only by the matching branches in bindData. An operation type matching none of them
     * leaves the previous value in place.
     */
    private int status;
    /**
     * Multiplied by 1000 before formatting, so it is held in seconds.
     */
    private long editTime;

    /**
     * Base sizes in dip, in order: creator label, title, from, attendees, description, end time,
     * detail, status, and date (12).
     */
    private static final float[] textSizes = {16.0f, 16.0f, 16.0f, 16.0f, 16.0f, 16.0f, 16.0f, 16.0f, 12.0f};

    public TaskListItem(Context context, int resId, ChatListView chatListView) {
        super(context, resId, chatListView);
        this.layoutResId = 2131361995;
        // Type 4 marks a message that carries a task and type 0 one that does not.
        if (chatInformation.hasTask()) {
            this.type = 4;
        } else {
            this.type = 0;
        }
    }

    /**
     * Status 4 paints a green done badge, 6 a grey deleted badge and 3 a red expired badge. Any
     * other code leaves the badge as inflated. taskId is not read here.
     */
    private void updateStatus(long taskId, int status) {
        if (status == 4) {
            statusLayout.setVisibility(View.VISIBLE);
            statusLayout.setBackgroundResource(R.drawable.circle_green);
            ColorStateList colorState = context.getResources().getColorStateList(R.color.s_12);
            tvStatus.setTextColor(colorState);
            dateText.setTextColor(colorState);
            tvStatus.setText(context.getResources().getString(com.baidu.hi.email.R.string.todo_done));
            // substring(2) drops the first two digits of the year, turning the yyyy-MM-dd output
            // into yy-MM-dd.
            dateText.setText(TimeUtil.formatTime(editTime * 1000, "yyyy-MM-dd").substring(2));
        } else if (status == 6) {
            statusLayout.setVisibility(View.VISIBLE);
            statusLayout.setBackgroundResource(R.drawable.circle_grey);
            ColorStateList colorState = context.getResources().getColorStateList(R.color.c_6);
            tvStatus.setTextColor(colorState);
            dateText.setTextColor(colorState);
            tvStatus.setText(context.getResources().getString(com.baidu.hi.email.R.string.todo_deleted));
            dateText.setText(TimeUtil.formatTime(editTime * 1000, "yyyy-MM-dd").substring(2));
        } else if (status == 3) {
            statusLayout.setVisibility(View.VISIBLE);
            statusLayout.setBackgroundResource(R.drawable.circle_red);
            ColorStateList colorState = context.getResources().getColorStateList(R.color.s_5);
            tvStatus.setTextColor(colorState);
            dateText.setTextColor(colorState);
            tvStatus.setText(context.getResources().getString(com.baidu.hi.email.R.string.todo_expired));
            dateText.setText(TimeUtil.formatTime(editTime * 1000, "yyyy-MM-dd").substring(2));
        }
    }


    @Override
    public View inflateView(View convertView) {
        View contentView = LayoutInflater.from(context).inflate(layoutResId, null);

        titleText = (TextView) contentView.findViewById(R.id.title);
        descriptionText = (TextView) contentView.findViewById(R.id.todo_content);
        endTimeText = (TextView) contentView.findViewById(R.id.end_time);
        creatorLabel = (TextView) contentView.findViewById(R.id.todo_change);
        attendeesText = (TextView) contentView.findViewById(R.id.from_name2);
        detailText = (TextView) contentView.findViewById(R.id.detail2);

        contentLayout = (LinearLayout) contentView.findViewById(2131233064);
        statusLayout = (LinearLayout) contentView.findViewById(R.id.status_layout);
        tvStatus = (TextView) contentView.findViewById(R.id.tv_status);
        dateText = (TextView) contentView.findViewById(R.id.date);
        fromText = (TextView) contentView.findViewById(R.id.from_name);
        contentView.setTag(this);
        return contentView;
    }

    @Override
    public View getHeaderView() {
        return contentLayout;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void bindData() {
        try {
            JSONObject messageJson = new JSONObject(chatInformation.getMsgBody());
            OATask task = chatInformation.getTask();
            // The editor id is compared with the current account's imid below to decide whether a
            // FINISH counts as done.
            long imid = messageJson.optLong("editor");
            String creatorName = messageJson.optString("editor_name");
            String creatorId = messageJson.optString("creator");
            editTime = messageJson.optLong("edit_time");

            // The creator's name comes from the attendee database first. If it is empty,
            // "creator_name" from the JSON is used and also copied into task.creatorName.
            String fromName = OATaskAttendeeDb.getInstance().getSortById(Long.parseLong(creatorId)).getDisplayName();
            if (fromName == null || fromName.length() == 0) {
                fromName = messageJson.optString("creator_name");
                if (task != null) {
                    task.creatorName = fromName;
                }
            }

            int memebrs = messageJson.optInt("members");

            int operationType = messageJson.optInt("type");

            // DEADLINE maps to 3 and DELETE to 6. FINISH maps to 4 only when the current user is
            // the editor, and AllFINISHED always maps to 4.
            if (operationType == OperationType.DEADLINE.getValue()) {
                status = 3;
            } else if (operationType == OperationType.DELETE.getValue()) {
                status = 6;
            } else if (operationType == OperationType.FINISH.getValue() && imid == AccountManager.getInstance().getCurrentAccount().imid) {
                status = 4;
            } else if (operationType == OperationType.AllFINISHED.getValue()) {
                status = 4;
            }
            String endTime;
            if (task != null) {
                // An endTime of 0 shows the no-end string. Any other value is formatted by
                // TaskLogic.
                if (task.endTime == 0) {
                    endTime = HiApplication.context.getResources().getString(com.baidu.hi.email.R.string.non_end);
                } else {
                    endTime = TaskLogic.getInstance().formatEndTime(task.endTime, HiApplication.context);
                }
                // Deadline, remind and all-finished show only the operation name with a colon.
                // Other operations prefix the editor's display name, giving "<name> <operation>:".
                if (operationType == OperationType.DEADLINE.getValue() || operationType == OperationType.REMIND.getValue() ||
                        operationType == OperationType.AllFINISHED.getValue()) {
                    creatorLabel.setText(OperationType.getStringValue(operationType) + ":");
                } else {
                    creatorLabel.setText(OATask.getDisplayName(creatorName) + " " + OperationType.getStringValue(operationType) + ":");
                }
                titleText.setText(task.title);
                // DELETED, unlike the DELETE value used for status, shows the attendees as not
                // included. Otherwise the line shows "@" plus the current user's name and the
                // member count.
                if (operationType == OperationType.DELETED.getValue()) {
                    attendeesText.setText(HiApplication.context.getResources().getString(com.baidu.hi.email.R.string.attendents) + ":" + HiApplication.context.getResources().getString(com.baidu.hi.email.R.string.not_include));
                } else {
                    attendeesText.setText(HiApplication.context.getResources().getString(com.baidu.hi.email.R.string.attendents) + ":@" + AccountManager.getInstance().getCurrentAccount().getDisplayName() + " " + HiApplication.context.getResources().getString(com.baidu.hi.email.R.string.total_friends, Integer.toString(memebrs)));
                }
                // An empty description hides its row. A non-empty one is prefixed with the summary
                // label.
                if (task.description == null || task.description.length() == 0) {
                    descriptionText.setVisibility(View.GONE);
                } else {
                    descriptionText.setText(HiApplication.context.getResources().getString(com.baidu.hi.email.R.string.todo_summary) + ":" + ((task.description != null && task.description.length() > 0) ? task.description : HiApplication.context.getResources().getString(com.baidu.hi.email.R.string.non_end)));
                }
                endTimeText.setText(HiApplication.context.getResources().getString(com.baidu.hi.email.R.string.end_time) + ":" + endTime);
                fromText.setText(HiApplication.context.getResources().getString(com.baidu.hi.email.R.string.from) + ":" + fromName);
            }

            // Font sizes are applied even when there is no task, before the early return below.
            creatorLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizes[0] + getFontScale());
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizes[1] + getFontScale());
            fromText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizes[2] + getFontScale());
            attendeesText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizes[3] + getFontScale());
            descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizes[4] + getFontScale());
            endTimeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizes[5] + getFontScale());
            detailText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizes[6] + getFontScale());
            tvStatus.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizes[7] + getFontScale());
            dateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizes[8] + getFontScale());
            // Without a task, the texts and the status badge stay as inflated.
            if (task == null) {
                return;
            }

            // Runs last, so it sees the status and editTime computed above.
            updateStatus(task.taskId, status);

        } catch (JSONException e) {
            // Invalid JSON stops binding here, and views keep whatever was set before the failure.
            e.printStackTrace();
        }
    }
}
