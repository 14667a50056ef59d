/*
 * A group-settings screen for topics. It reloads the topic list through DataLoader with type 4098
 * when listeners are set up and whenever message 12380 or 12382 arrives, then fills the adapter
 * when the load finishes. A tap on a topic's scheme opens a single-choice list dialog that
 * converts the topic's scheme value to a row and a chosen row back to a value. A changed value is
 * written through TopicManager. Only one scheme dialog is open at a time, held in mSchmeDialog.
 */
package com.baidu.hi.activities;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.hi.R;
import com.baidu.hi.adapter.GroupSettingBaseAdapter;
import com.baidu.hi.adapter.SchemeOptionAdapter;
import com.baidu.hi.dataload.DataLoader;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.TopicManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TopicSettingFragment extends GroupSettingFragment {

    /**
     * Created once by getInstance and kept in this static field, so every getInstance caller gets
     * the same fragment object.
     */
    private static TopicSettingFragment instance;
    /**
     * Returned by getHandler; a message posted to it reaches handleMessage below only while this
     * fragment is still strongly reachable.
     */
    private final Handler handler = new SchemeHandler(this);
    /**
     * Null until the first loadData of type 4098.
     */
    private List<Topic> topicList;   //会话列表
    /**
     * The scheme dialog now open, if any; the click listener reads this field when tapped, not
     * when it was created.
     */
    Dialog mSchmeDialog;

    /**
     * Double-checked lazy creation of a single shared instance under the class lock.
     */
    public static TopicSettingFragment getInstance() {
        if (null == instance) {
            synchronized (TopicSettingFragment.class) {
                if (null == instance) {
                    instance = new TopicSettingFragment();
                }
            }
        }
        return instance;
    }

    @Override
    protected GroupSettingBaseAdapter createAdapter(Context context) {
        // The adapter starts with an empty list; rows are put in by loadFinish once a 4098 load
        // completes.
        return new GroupSettingBaseAdapter.TopicSettingAdapter(context, groupListView, new ArrayList<Topic>(), schemeListener);
    }

    @Override
    protected Handler getHandler() {
        return handler;
    }

    @Override
    void handleMessage(Message msg) {
        switch (msg.what) {
            // Both message codes trigger the same reload of the topic list through the 4098
            // loader, and only after the adapter exists.
            case 12380:
            case 12382:
                if (adapter != null) {
                    DataLoader.getInstance().load(getActivity(), 4098, this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void initListener(Context context) {
        // Starts the first 4098 load without the adapter check that handleMessage makes; if
        // adapter is still null then, loadFinish skips the replace step.
        DataLoader.getInstance().load(getActivity(), 4098, this);
    }

    @Override
    protected void showSchemeDialog(long tid) {
        // Looked up from TopicManager each time the dialog opens, and captured by the click
        // listener, which compares its scheme when a row is tapped.
        final Topic topic = TopicManager.getInstance().getTopic(tid);
        // Only one scheme dialog is kept; the previous one is closed before a new one replaces the
        // field.
        if (mSchmeDialog != null) {
            mSchmeDialog.dismiss();
        }

        // A topic with tid 0 or scheme 0 gets no dialog, but any dialog that was already open has
        // been dismissed above.
        if (topic.tid == 0 || topic.scheme == 0) {
            return;
        }


        // 会话方案值 -> 列表中的选中位置
        int defaultScheme = 0;
        // The topic's scheme value is mapped to a row of the option list: 1 -> row 0, 2 and 4 ->
        // row 1, 5 -> row 2, 3 -> row 3, anything else -> row 0. This must stay the inverse of the
        // mapping in onItemClick, except that 2 is shown as row 1 but saved back as 4.
        switch (topic.scheme) {
            case 1:
                defaultScheme = 0;
                break;
            case 2:
            case 4:
                defaultScheme = 1;
                break;
            case 3:
                defaultScheme = 3;
                break;
            case 5:
                defaultScheme = 2;
                break;
            default:
                defaultScheme = 0;
                break;
        }
        // The dialog returned is kept in mSchmeDialog, so both the next showSchemeDialog call and
        // the click listener can dismiss it; the last argument is null.
        mSchmeDialog = DialogManager.getInstance().showListDialog(getActivity(), getString(R.string.msg_scheme_setting_title_general),
                new SchemeOptionAdapter(getActivity(), R.array.group_scheme_strs, defaultScheme),
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
                        // 列表中的位置 -> 会话方案值
                        int newScheme = 1;
                        // Maps the tapped row back to a scheme value. An unknown row keeps 1, so a
                        // tap outside rows 0-3 writes scheme 1 unless the topic already has it.
                        switch (position) {
                            case 0:
                                newScheme = 1;
                                break;
                            case 1:
                                newScheme = 4;
                                break;
                            case 2:
                                newScheme = 5;
                                break;
                            case 3:
                                newScheme = 3;
                                break;
                            default:
                                break;
                        }

                        // Choosing the scheme the topic already has only closes the dialog and
                        // never calls setTopicScheme.
                        if (topic.scheme == newScheme) {
                            // This is the field's dialog at tap time; the isShowing check avoids
                            // dismissing a dialog that is already gone.
                            if (mSchmeDialog.isShowing()) {
                                mSchmeDialog.dismiss();
                            }
                            return;
                        }

                        // Example: a topic with scheme 2 opens with row 1 checked. Tapping row 1
                        // gives newScheme 4, which differs from 2, so setTopicScheme(tid, 4) is
                        // called. Tapping row 1 on a topic with scheme 4 only closes the dialog.
                        TopicManager.getInstance().setTopicScheme(topic.tid, newScheme);
                        if (mSchmeDialog.isShowing()) {
                            mSchmeDialog.dismiss();
                        }
                    }

                }, null);
    }


    @Override
    public void loadData(int type) {
        // loadData fills topicList for type 4098 only, and loadFinish hands that list to the
        // adapter. A null list or adapter leaves the view unchanged.
        if (type == 4098) {
            topicList = TopicManager.getInstance().getTopicList();
        }
    }

    @Override
    public void loadFinish(int type) {
        if (type == 4098) {
            if (topicList != null && adapter != null) {
                adapter.replaceItems(topicList);
            }
        }
    }

    /**
     * Holds the fragment weakly so that queued messages do not keep it alive; messages that arrive
     * after it is collected are dropped.
     */
    private static class SchemeHandler extends Handler {

        private final WeakReference<TopicSettingFragment> activityRef;

        SchemeHandler(TopicSettingFragment activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TopicSettingFragment activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // The fragment's handleMessage runs on the looper of the thread that built this
            // handler, which is the thread that created the fragment.
            activity.handleMessage(msg);
            super.handleMessage(msg);
        }
    }
}
