/*
 * Renders a to-do item shared into chat. inflateView caches the avatar, the display name, five
 * text views, the footer and the container. bindData reads the OATask from chatInformation and
 * fills the creator line, title, optional description, deadline, and an attendee line that depends
 * on whether the current account is among the recipients. The container serves as both header and
 * background view, and there is no footer view. Text sizes come from a base table plus the shared
 * font scale.
 */
package com.baidu.hi.common.chat.listitem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.ContactsSelectSort;
import com.baidu.hi.task.logics.TaskLogic;
import com.baidu.hi.task.models.OATask;
import com.baidu.hi.widget.ChatListView;

/**
 * 显示待办项.
 */
public class TaskChatListItem extends ChatItemBase {

    private LinearLayout container;

    private TextView createTimeView;

    private TextView titleView;

    private TextView descriptionView;

    private TextView deadlineView;

    private TextView attendeesView;

    private TextView footerView;

    /**
     * Base dip sizes in the order create time, title, description, deadline, attendees, footer;
     * bindData adds getFontScale() to each.
     */
    private static final float[] TEXT_SIZES = {16f, 16f, 14f, 14f, 14f, 16f};

    public TaskChatListItem(Context context, int fragmentType, ChatListView parent) {
        super(context, fragmentType, parent);
        layoutResId = R.layout.item_chat_task;
        // Sent items keep type 0. The constructor reads chatInformation, so the superclass
        // constructor must already have set it.
        type = 0;

        if (chatInformation.isReceived()) {// 接收消息，即是左侧消息
            type = 4;
        }

    }

    @Override
    public View inflateView(View parent) {
        View view = LayoutInflater.from(context).inflate(layoutResId, null);
        iconView = (ImageView) view.findViewById(R.id.item_common_chat_head);
        createTimeView = (TextView) view.findViewById(R.id.create_time);
        titleView = (TextView) view.findViewById(R.id.file_name);
        descriptionView = (TextView) view.findViewById(R.id.description);
        deadlineView = (TextView) view.findViewById(R.id.deadline);
        attendeesView = (TextView) view.findViewById(R.id.attendees);

        displayName = (TextView) view.findViewById(R.id.tv_display_name_item_chat);
        container = (LinearLayout) view.findViewById(R.id.item_chat_task_layout);
        footerView = (TextView) view.findViewById(R.id.to_do_ll_tag);
        view.setTag(this);
        return view;
    }

    @Override
    public View getHeaderView() {
        return container;
    }

    @Override
    public View getBackgroundView() {
        return container;
    }

    @Override
    public View getFooterView() {
        return null;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void bindData() {
        // The avatar is updated before the task null check, so it refreshes even when there is no
        // task.
        super.updateAvatar(chatInformation);
        OATask taskObject = chatInformation.getTask();
        if (taskObject == null) {
            return;
        }
        String endTimeStr ;
        // An endTime of 0 shows the non_end text; any other value goes through
        // TaskLogic.formatDeadline.
        if (taskObject.endTime == 0) {
            endTimeStr = HiApplication.context.getResources().getString(R.string.non_end);
        } else {
            endTimeStr = TaskLogic.getInstance().formatDeadline(taskObject.endTime, HiApplication.context);
        }
        super.updateDisplayName(chatInformation);
        createTimeView.setText(OATask.getDisplayName(taskObject.creatorAccount)
                + HiApplication.context.getResources().getString(R.string.item_create_todo));

        titleView.setText(taskObject.title);
        // A null, empty or literal "null" description hides the row. Otherwise the row shows the
        // summary label, a colon and the text.
        if (taskObject.description == null || taskObject.description.length() == 0
                || taskObject.description.equals("null")) {
            descriptionView.setVisibility(View.GONE);
        } else {
            String description = HiApplication.context.getResources().getString(R.string.todo_summary) + ":";
            if (taskObject.description == null || taskObject.description.length() == 0
                    || taskObject.description.equals("null")) {
                description = description + HiApplication.context.getResources().getString(R.string.non_end);
            } else {
                description = description + taskObject.description;
            }
            descriptionView.setText(description);
        }
        deadlineView.setText(HiApplication.context.getResources().getString(R.string.dead_line) + ":" + endTimeStr);
        boolean isAttendees = false;
        // Recipients are matched by imid against the current account. The loop keeps going after a
        // match, so duplicate entries do not change the result.
        for (ContactsSelectSort user : taskObject.recipients) {
            if (user.getImid().equals(AccountManager.getInstance().getCurrentAccount().imid)) {
                isAttendees = true;
            }
        }
        if (isAttendees) {
            // Shows the current user's display name after "@", then the recipient count passed as
            // a string to the total_friends format.
            attendeesView.setText(HiApplication.context.getResources().getString(R.string.attendents)
                    + ":@" + AccountManager.getInstance().getCurrentAccount().getDisplayName()
                    + HiApplication.context.getResources()
                    .getString(R.string.total_friends, taskObject.recipients.size() + ""));
        } else {
            // When the user is not a recipient, only the label and the not_include text appear.
            attendeesView.setText(HiApplication.context.getResources().getString(R.string.attendents) + ":"
                    + HiApplication.context.getResources().getString(R.string.not_include));
        }
        createTimeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZES[0] + getFontScale());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZES[1] + getFontScale());
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZES[2] + getFontScale());
        deadlineView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZES[3] + getFontScale());
        attendeesView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZES[4] + getFontScale());
        footerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZES[5] + getFontScale());
    }
}
