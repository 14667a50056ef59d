/*
 * Shows tasks in a RecyclerView as one flat sequence: adapter positions first cover primaryTasks
 * and then continue into secondaryTasks, and getTask maps each position back to its list.
 * getItemViewType picks a holder type from each task's fields, and createViewHolderOfType inflates
 * the matching layout. bind then wires the row's clicks to the shared AdapterListener before the
 * subclass fills in its views. The static showFinished flag is shared by every adapter instance
 * and footer holder: the constructor clears it, the footer toggles it, onUpdateMoreButton resets
 * it and addSecondaryTask reads it. onDataOverride, updateTasks, setSecondaryTasks and the two add
 * methods change the lists without notifying, while removeTasks, onItemsInserted and
 * onUpdateMoreButton send their own notifications.
 */
package com.baidu.hi.task.views.v2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.mdc.interpreter.utils.StringUtils;
import com.baidu.hi.qr.R;
import com.baidu.hi.task.logics.TaskLogic;
import com.baidu.hi.task.models.OATask;
import com.baidu.hi.utils.ShareContentHelper;
import com.baidu.hi.widget.GifView;
import com.baidu.hi.widget.list.SwipeRevealLayout;
import com.baidu.hi.widget.list.recyler.BaseRecyclerAdapter;
import com.baidu.hi.widget.list.recyler.ExtendRecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Adapts from a list of {@link OATask}s to rows in {@link RecyclerView}.
 *
 */
public class TaskListAdapter extends BaseRecyclerAdapter<TaskListAdapter.TaskViewHolder>
        implements ExtendRecyclerView.FooterViewProvider {

    /**
     * A ViewHolder for a list of {@link OATask}s.
     */
    abstract static class TaskViewHolder extends RecyclerView.ViewHolder {

        TaskViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Installs a row click that reports the task, then delegates to bindContent. Listeners are
         * re-created on every bind, so each one captures the task and position of the latest bind,
         * and a row whose position shifts keeps the old value until it is bound again.
         */
        void bind(final OATask task, final AdapterListener listener, final int position) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTaskClick(task);
                }
            });
            bindContent(task, listener, position);
        }

        /**
         * 抽象方法，不同的viewholder实现不同的UI显示
         *
         * @param task task
         * @param listener AdapterListener
         * @param position  位置
         */
        abstract void bindContent(final OATask task, final AdapterListener listener, final int position);
    }

    /**
     * 当前任务
     */
    static class CurrentTaskViewHolder extends TaskViewHolder {
        final SwipeRevealLayout swipeLayout;
        final ImageView actionIcon;
        private final TextView mTitle;
        private final TextView remindText;
        private final TextView endText;
        private final TextView remindEndText;
        private final View moreButton;
        private final View deleteButton;

        /**
         * The layout root itself must be a SwipeRevealLayout, since itemView is cast to it and the
         * cast throws ClassCastException otherwise.
         */
        CurrentTaskViewHolder(View itemView) {
            super(itemView);
            swipeLayout = (SwipeRevealLayout) itemView;
            actionIcon = itemView.findViewById(R.id.task_icon);
            mTitle = itemView.findViewById(R.id.task_title);
            remindText = itemView.findViewById(R.id.task_alertTime);
            endText = itemView.findViewById(R.id.task_endTime);
            remindEndText = itemView.findViewById(R.id.task_remind_and_end_time);
            moreButton = itemView.findViewById(R.id.task_more_container);
            deleteButton = itemView.findViewById(R.id.delete_container);
        }

        @Override
        void bindContent(final OATask task, final AdapterListener listener, final int position) {
            // The icon is reset on every bind because a recycled holder may still show the restore
            // icon set by an earlier click.
            actionIcon.setImageResource(R.drawable.icon_task_current);
            actionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switches the icon at once as feedback; the row's data only changes when the
                    // listener's owner updates the lists and the row is bound again.
                    actionIcon.setImageResource(R.drawable.icon_task_restore);
                    listener.onCompleteTask(task);
                }
            });
            String title = formatTitle(task.title);
            mTitle.setText(title);

            // All three time views start hidden so a recycled row never keeps a label from its
            // previous task; the branches below reveal at most one of them.
            remindText.setVisibility(View.GONE);
            endText.setVisibility(View.GONE);
            remindEndText.setVisibility(View.GONE);

            // A time of 0 means unset. When both times are set, they share one combined text with
            // separately coloured halves; when only one is set, it uses its own view; when neither
            // is set, all three views stay hidden.
            if (task.remindTime != 0 && task.endTime != 0) {
                remindEndText.setVisibility(View.VISIBLE);
                String remindStr = HiApplication.context.getString(R.string.task_format_alert, getTimeString(task.remindTime));
                String endStr = HiApplication.context.getString(R.string.task_format_end, getTimeString(task.endTime));
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(remindStr).append(TWO_SPACE).append(endStr);

                // Each time already in the past is coloured as overdue (remind or endtime colour),
                // and each future one uses task_c_3; the clock is read again for each comparison.
                // For example, a remind time that has passed with an end time still ahead takes
                // the third branch: remind colour on the first half, task_c_3 on the second.
                if (task.endTime < System.currentTimeMillis() && task.remindTime < System.currentTimeMillis()) {
                    applyTwoColorSpans(ssb, remindStr.length(), TWO_SPACE.length(), R.color.remind, R.color.endtime);
                } else if (task.endTime < System.currentTimeMillis()) {
                    applyTwoColorSpans(ssb, remindStr.length(), TWO_SPACE.length(), R.color.task_c_3, R.color.endtime);
                } else if (task.remindTime < System.currentTimeMillis()) {
                    applyTwoColorSpans(ssb, remindStr.length(), TWO_SPACE.length(), R.color.remind, R.color.task_c_3);
                } else {
                    applyTwoColorSpans(ssb, remindStr.length(), TWO_SPACE.length(), R.color.task_c_3, R.color.task_c_3);
                }

                remindEndText.setText(ssb);
            } else if (task.remindTime != 0) {
                String remindStr = HiApplication.context.getString(R.string.task_format_alert, getTimeString(task.remindTime));
                remindText.setText(remindStr);
                remindText.setVisibility(View.VISIBLE);
                if (task.remindTime < System.currentTimeMillis()) {
                    remindText.setTextColor(HiApplication.getInstance().getResources().getColor(R.color.remind));
                } else {
                    remindText.setTextColor(HiApplication.getInstance().getResources().getColor(R.color.task_c_3));
                }
            } else if (task.endTime != 0) {
                String endStr = HiApplication.context.getString(R.string.task_format_end, getTimeString(task.endTime));
                endText.setText(endStr);
                endText.setVisibility(View.VISIBLE);

                if (task.endTime < System.currentTimeMillis()) {
                    endText.setTextColor(HiApplication.getInstance().getResources().getColor(R.color.endtime));
                } else {
                    endText.setTextColor(HiApplication.getInstance().getResources().getColor(R.color.task_c_3));
                }
            }

            // Opening or closing the swipe is handed back to the same layout with animation
            // enabled.
            swipeLayout.setOnAction(new SwipeRevealLayout.OnActionListener() {
                @Override
                public void onAction(boolean open) {
                    swipeLayout.setOpen(open, true);
                }
            });
            // The position passed here is the one captured at bind time, not one re-read when the
            // click happens.
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTaskMore(task,position);
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDeleteTask(task);
                }
            });
        }
    }

    /**
     * 已完成的任务
     */
    static class FinishedTaskViewHolder extends TaskViewHolder {
        private final TextView mTitle;
        private final TextView remindText;
        private final TextView endText;
        private final TextView remindEndText;
        final SwipeRevealLayout swipeLayout;
        private final View moreButton;
        private final View deleteButton;
        private final ImageView actionIcon;

        /**
         * Uses the same view lookups as CurrentTaskViewHolder, so the secondary layout must
         * contain the same ids and have a SwipeRevealLayout root.
         */
        FinishedTaskViewHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.task_title);
            remindText = itemView.findViewById(R.id.task_alertTime);
            endText = itemView.findViewById(R.id.task_endTime);
            remindEndText = itemView.findViewById(R.id.task_remind_and_end_time);
            swipeLayout = (SwipeRevealLayout) itemView;
            moreButton = itemView.findViewById(R.id.task_more_container);
            deleteButton = itemView.findViewById(R.id.delete_container);
            actionIcon = itemView.findViewById(R.id.task_icon);
        }

        @SuppressLint("SetTextI18n")
        @Override
        void bindContent(final OATask task, final AdapterListener listener, final int position) {
            String title = formatTitle(task.title);
            mTitle.setText(title);

            remindText.setVisibility(View.GONE);
            endText.setVisibility(View.GONE);
            remindEndText.setVisibility(View.GONE);

            // Only the creator gets a clickable restore icon; for anyone else the click listener
            // is cleared so a recycled holder cannot keep a restore handler bound to another task.
            if (!task.isCreator()) {
                actionIcon.setImageResource(R.drawable.icon_task_finished);
                actionIcon.setOnClickListener(null);
            } else {
                actionIcon.setImageResource(R.drawable.icon_task_restore);
                actionIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onRestoreTask(task);
                    }
                });
            }

            // Unlike the current-task row, no colouring is applied, so the text keeps the colour
            // the layout gives it whatever the times are.
            if (task.remindTime != 0 && task.endTime != 0) {
                remindEndText.setVisibility(View.VISIBLE);
                String remindStr = HiApplication.context.getString(R.string.task_format_alert, getTimeString(task.remindTime));
                String endStr = HiApplication.context.getString(R.string.task_format_end, getTimeString(task.endTime));
                remindEndText.setText(remindStr + TWO_SPACE + endStr);
            } else if (task.remindTime != 0) {
                remindText.setVisibility(View.VISIBLE);
                String remindStr = HiApplication.context.getString(R.string.task_format_alert, getTimeString(task.remindTime));
                remindText.setText(remindStr);
            } else if (task.endTime != 0) {
                endText.setVisibility(View.VISIBLE);
                String endStr = HiApplication.context.getString(R.string.task_format_end, getTimeString(task.endTime));
                endText.setText(endStr);
            }

            swipeLayout.setOnAction(new SwipeRevealLayout.OnActionListener() {
                @Override
                public void onAction(boolean open) {
                    swipeLayout.setOpen(open, true);
                }
            });
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTaskMore(task,position);
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDeleteTask(task);
                }
            });
        }
    }

    /**
     * 已完成按钮
     */
    static class FooterViewHolder extends TaskViewHolder {
        final TextView mView;

        FooterViewHolder(View itemView) {
            super(itemView);
            mView = itemView.findViewById(R.id.show_finished_task_text);
        }

        @Override
        void bindContent(final OATask task, final AdapterListener listener, final int position) {
            // The label reflects the static flag as it stands at bind time.
            if (showFinished) {
                mView.setText(R.string.task_list_close);
            } else {
                mView.setText(R.string.task_list_open);
            }
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the flag shared by all adapters and then tells the listener; the label
                    // text itself only changes when this holder is bound again.
                    showFinished = !showFinished;
                    listener.onShowFinishedChanged(showFinished);
                }
            });
        }
    }

    public interface AdapterListener {
        /**
         * 点击任务监听
         *
         * @param task task
         */
        void onTaskClick(OATask task);

        /**
         * 完成任务监听
         *
         * @param task task
         */
        void onCompleteTask(OATask task);

        /**
         * 点击更多
         *
         * @param task task
         */
        void onTaskMore(OATask task,int position);

        /**
         * 显示已完成任务监听
         * @param showFinished true: 显示
         */
        void onShowFinishedChanged(boolean showFinished);

        /**
         * 恢复任务
         * @param task
         */
        void onRestoreTask(OATask task);

        /**
         * 删除任务
         * @param task
         */
        void onDeleteTask(OATask task);
    }

    /**
     * View types returned by getItemViewType and consumed by createViewHolderOfType.
     */
    private static final int TYPE_PRIMARY_TODO = 0;
    private static final int TYPE_SECONDARY = 1;
    private static final int TYPE_FOOTER = 2;

    /**
     * Adapter positions 0 to primaryTasks.size()-1 map to this list, and the remaining positions
     * map to secondaryTasks in order.
     */
    private final List<OATask> primaryTasks = new ArrayList<>();
    private final List<OATask> secondaryTasks = new ArrayList<>();
    private final AdapterListener listener;
    /**
     * Static, so one value is shared by every adapter instance and is read by FooterViewHolder
     * without an adapter reference; creating any adapter resets it to false.
     */
    static boolean showFinished;

    /**
     * Separator between the remind and end texts; its length is also the uncoloured gap in
     * applyTwoColorSpans.
     */
    private static final String TWO_SPACE = "  ";

    // 负责列表中更多按钮的添加和移除
    private final TaskMoreHelper moreHelper;

    /**
     * Maps an adapter position onto the two lists. With 3 primary tasks, position 2 returns
     * primaryTasks[2] and position 4 returns secondaryTasks[1]; positions at or past the total
     * size throw IndexOutOfBoundsException from ArrayList.
     */
    private OATask getTask(int position) {
        if (position < primaryTasks.size()) {
            return primaryTasks.get(position);
        } else {
            return secondaryTasks.get(position - primaryTasks.size());
        }
    }

    /**
     * Colours characters [0, oneLength) with color1 and [oneLength + twoLength, end) with color2,
     * leaving the separator uncoloured. With a 10-character remind text and the two-space
     * separator, the spans cover 0 to 10 and 12 to the end. The colour arguments are resource ids,
     * resolved through the application resources.
     */
    static void applyTwoColorSpans(SpannableStringBuilder ssb, int oneLength, int twoLength, int color1, int color2) {
        ssb.setSpan(new ForegroundColorSpan(HiApplication.getInstance().getResources().getColor(color1)), 0, oneLength, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(HiApplication.getInstance().getResources().getColor(color2)), oneLength + twoLength, ssb.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    /**
     * Returns an empty string when the input is empty by StringUtils.isEmpty, or when it becomes
     * empty after HTML normalization and trimming; otherwise returns the normalized, trimmed text.
     */
    static String formatTitle(String title) {
        String htmlString;
        if (StringUtils.isEmpty(title)) {
            htmlString = "";
        } else {
            htmlString = ShareContentHelper.getInstance().normalizeHtml(title).trim();
            if (StringUtils.isEmpty(htmlString)) {
                return "";
            }

        }
        return htmlString;
    }

    /**
     * Delegates label formatting to TaskLogic with the application context; the binders here only
     * pass non-zero times.
     */
    static String getTimeString(long time) {
        return TaskLogic.getInstance().formatTaskTimeLabel(time, HiApplication.context);
    }

    /**
     * Binds the task found at this adapter position and passes the position along for the
     * more-button callback.
     */
    public void bindTaskHolder(@NonNull final TaskViewHolder holder, int position) {
        holder.bind(getTask(position), listener, position);
    }

    @Override
    public View createLoadingView() {
        // The loading, no-more and load-failed views share one layout and differ only in the
        // GifView status value and, for load failure, a retry click listener.
        View view = View.inflate(mContext, R.layout.item_progress_loading, null);
        view.setVisibility(View.VISIBLE);
        GifView gifView = view.findViewById(R.id.gifView);
        if (gifView != null) {
            gifView.showStatus(0);
        }
        return view;
    }

    @Override
    public View createNoMoreView() {
        View view = View.inflate(mContext, R.layout.item_progress_loading, null);
        view.setVisibility(View.VISIBLE);
        GifView gifView = view.findViewById(R.id.gifView);
        if (gifView != null) {
            gifView.showStatus(10);
        }
        return view;
    }

    /**
     * Replaces primary entries whose taskId matches while keeping their positions. Only the first
     * match for each incoming task is replaced, tasks without a match and all secondary entries
     * are left untouched, and no notification is sent.
     */
    public void updateTasks(List<OATask> newTasks) {
        for (OATask task : newTasks) {
            for (int i = 0; i < primaryTasks.size(); i++) {
                if (primaryTasks.get(i).taskId == task.taskId) {
                    primaryTasks.set(i, task);
                    break;
                }
            }
        }
    }

    /**
     * Replaces the secondary list wholesale without notifying.
     */
    public void setSecondaryTasks(List<OATask> tasks) {
        secondaryTasks.clear();
        if (tasks.size() > 0) {
            secondaryTasks.addAll(tasks);
        }
    }

    public TaskListAdapter(AdapterListener listener, Context context) {
        super(context);
        this.listener = listener;
        moreHelper = new TaskMoreHelper();
        // Resets the shared static flag, so a new adapter always starts with the footer showing
        // its open label.
        showFinished = false;
    }

    @Override
    public int getItemCount() {
        // A footer row has no separate count here; it is an entry inside the lists that
        // getItemViewType recognises by its fields.
        return primaryTasks.size() + secondaryTasks.size();
    }

    @Override
    public int getItemViewType(int position) {
        // startTime 0 is tested first, so such an entry becomes a footer even if finishTime is
        // set; otherwise a non-zero finishTime marks a finished task.
        OATask task = getTask(position);
        if (task.startTime == 0) {
            return TYPE_FOOTER;
        }

        if (task.finishTime != 0) {
            return TYPE_SECONDARY;
        }
        return TYPE_PRIMARY_TODO;
    }

    @Override
    public View createLoadFailedView(View.OnClickListener listener) {
        View view = View.inflate(mContext, R.layout.item_progress_loading, null);
        view.setVisibility(View.VISIBLE);
        GifView gifView = view.findViewById(R.id.gifView);
        if (gifView != null) {
            gifView.showStatus(1);
        }
        view.setOnClickListener(listener);
        return view;
    }

    public boolean isShowFinished() {
        return showFinished;
    }

    /**
     * Without more data, the whole list is refreshed. With more data, a negative position does
     * nothing; when the list holds a single row, a full refresh is used as for an empty list, and
     * otherwise only the inserted position is announced.
     */
    public void onItemsInserted(int position, boolean hasMore) {
        if (!hasMore) {
            notifyDataSetChanged();
        } else if (position > -1) {
            // 当待插入数据只有更多一条时采用空列表下的初始化方式
            if (getItemCount() == 1) {
                notifyDataSetChanged();
            } else {
                notifyItemInserted(position);
            }
        }
    }

    /**
     * Inflates against the parent with attachToRoot false, leaving attachment to RecyclerView; any
     * view type other than the three constants yields null.
     */
    @NonNull
    public TaskViewHolder createViewHolderOfType(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_PRIMARY_TODO:
                return new CurrentTaskViewHolder(
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.task_list_item_primary, parent, false));
            case TYPE_SECONDARY:
                return new FinishedTaskViewHolder(
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.task_list_item_secondary, parent, false));
            case TYPE_FOOTER:
                return new FooterViewHolder(
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.task_list_item_footer, parent, false));
            default:
                break;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder this adapter creates is a TaskViewHolder, so the cast holds for its own
        // view types.
        bindTaskHolder((TaskViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createViewHolderOfType(parent, viewType);
    }

    /**
     * Replaces the primary list and, when append is true, lets moreHelper add its entry to it; no
     * notification is sent.
     */
    public void onDataOverride(List<OATask> results, boolean append) {
        primaryTasks.clear();
        primaryTasks.addAll(results);
        if (append) {
            moreHelper.addMoreItem(primaryTasks);
        }
    }

    public void onUpdateMoreButton(boolean append) {
        if (append) {
            // 获取一个index值，index!=-1时，进行添加操作
            int index = moreHelper.addMoreItem(primaryTasks);
            // A result of -1 from moreHelper means nothing was added, so neither a notification
            // nor a flag change happens. When an entry was added, the flag is reset so the footer
            // starts with its open label, and index 0 falls back to a full refresh.
            if (index != -1) {
                showFinished = false;
                if (index != 0) {
                    notifyItemInserted(index);
                    notifyItemChanged(index);
                } else {
                    notifyDataSetChanged();
                }
            }
        } else {
            // 移除底部按钮，index!=-1时刷新列表
            int index = moreHelper.removeMoreItem(primaryTasks);
            // Mirrors the add path: -1 means nothing was removed, index 0 forces a full refresh,
            // and otherwise the removal and the row now at that index are announced.
            if (index != -1) {
                if (index != 0) {
                    notifyItemRemoved(index);
                    notifyItemRangeChanged(index, 1);
                } else {
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 从主从任务列表中移除指定的任务
     * @param taskIds 任务id
     * @param isAddPackage 是否局部刷新
     */
    public void removeTasks(List<Long> taskIds, boolean isAddPackage) {
        // 用于记录需要删除的任务在List集合中的位置
        int positionRemove = -1;
        // 记录被移除任务中最靠前的位置；-1 表示没有任务被移除
        int firstRemove = -1;
        // For each id, the first matching task in primaryTasks is removed, or else the first match
        // in secondaryTasks. positionRemove ends as the adapter position that task had just before
        // its removal.
        for (int i = 0; i < taskIds.size(); i++) {
            positionRemove = -1;
            boolean removedThis = false;
            // positionRemove restarts at -1 for each id and counts across both lists. If primary
            // holds 3 tasks and the id is at secondary index 1, the primary loop leaves the count
            // at 2 and the secondary loop brings it to 4, which is 3 + 1.
            Iterator<OATask> primaryTasksIterator = primaryTasks.iterator();
            // 循环移除无效的任务
            while (primaryTasksIterator.hasNext()) {
                OATask next = primaryTasksIterator.next();
                positionRemove++;
                if (next.taskId == taskIds.get(i)) {
                    primaryTasksIterator.remove();
                    removedThis = true;
                    break;
                }
            }
            if (!removedThis) {
                Iterator<OATask> secondaryTasksIterator = secondaryTasks.iterator();
                while (secondaryTasksIterator.hasNext()) {
                    OATask next = secondaryTasksIterator.next();
                    positionRemove++;
                    if (next.taskId == taskIds.get(i)) {
                        secondaryTasksIterator.remove();
                        removedThis = true;
                        break;
                    }
                }
            }
            // Earlier ids are already removed, so each position is computed against the list as it
            // stands after previous removals, matching the sequence of notifyItemRemoved calls.
            if (removedThis) {
                if (isAddPackage) {
                    notifyItemRemoved(positionRemove);
                }
                // Tracks the smallest position removed so the follow-up refresh starts there.
                firstRemove = (firstRemove == -1) ? positionRemove : Math.min(firstRemove, positionRemove);
            }
        }
        if (firstRemove != -1) {
            // Without partial refresh, or once the list is empty, one full refresh is sent;
            // otherwise rows from the first removed position are marked changed, with a count of
            // at least 1.
            if (!isAddPackage || (getItemCount() == 0)) {
                notifyDataSetChanged();
            } else {
                notifyItemRangeChanged(firstRemove, Math.max(1, getItemCount()));
            }
        }
    }


    /**
     * 主列表中进行添加任务操作
     * @param task 添加的任务
     * @return 任务添加的位置
     */
    public int addPrimaryTask(OATask task) {
        // Always inserts at the top and returns 0, without notifying.
        primaryTasks.add(0, task);
        return 0;
    }

    /**
     * 次列表中添加任务
     * @param task 需要添加的任务
     * @return 任务添加的位置，若为-1则是未显示已完成任务的情况
     */
    public int addSecondaryTask(OATask task) {
        // Finished tasks are only inserted while they are shown; a return of -1 signals that
        // nothing was inserted.
        if (showFinished) {
            secondaryTasks.add(0, task);
            return 0;
        }
        return -1;
    }
}
