/*
 * Shows a topic's name, member count and a five-column grid of member heads. initParam reads the
 * topic id, takes the cached topic if there is one, builds the title and asks TopicManager to
 * refresh the topic and its members. Replies arrive as messages on topicDataHandler, and those for
 * this topic start MemberLoadTask again. initView builds the grid, fills it with placeholders
 * sized from the cached member count and starts the first load; MemberLoadTask loads the entries
 * off the main thread and hands them to the adapter on the main thread.
 */
package com.baidu.hi.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.adapter.ShareMultiTopicDetailAdapter;
import com.baidu.hi.entity.ContactsSelectSort;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.logic.ContactsSelectGroupLogic;
import com.baidu.hi.logic.TopicManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtil2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ShareMultiTopicDetail extends DialogActivity {

    public static final String TAG = "ShareMultiTopicDetail";

    /**
     * Column count of the member grid.
     */
    private static final int CHILD_SIZE = 5;

    /**
     * Intent extra key for the topic id; when the extra is missing, imid is 0.
     */
    public static final String IMID = "im_id";

    private LinearLayout back;
    private TextView dialogName;

    long imid;
    /**
     * Null when the topic is not cached locally, which sends initParam down the remote-fetch
     * branch.
     */
    Topic topic;
    ShareMultiTopicDetailAdapter shareMultiTopicDetailAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.share_multi_dialog_topic_detail;
    }

    @SuppressLint("StaticFieldLeak")
    class MemberLoadTask extends AsyncTask<Void, Void, ArrayList<ContactsSelectSort>> {
        protected ArrayList<ContactsSelectSort> loadMembers(final Void... params) {
            ArrayList<ContactsSelectSort> result = ContactsSelectGroupLogic.getInstance().getTopicMemberSorts(imid);
            // The loaded count is written into memberCount from the background thread, and
            // onPostExecute reads it: a known topic that loads 0 members gets memberCount 0, so
            // its current items are kept.
            if (topic != null) {
                topic.memberCount = result.size();
            }
            return result;
        }

        @Override
        protected ArrayList<ContactsSelectSort> doInBackground(final Void... params) {
            return loadMembers(params);
        }

        @Override
        protected void onPostExecute(final ArrayList<ContactsSelectSort> infos) {
            // With a known topic of zero members, the adapter keeps its current items.
            if (topic == null || topic.memberCount > 0 ) {
                shareMultiTopicDetailAdapter.setItems(infos);
            }
        }
    }

    private void initEmptyTopicMemberView() {
        // Placeholders are added only for a known topic with a nonzero count; a count of 3 gives
        // three empty entries. The real load starts in every case.
        if (topic != null && topic.memberCount != 0) {
            // Show placeholders until the member list has been loaded
            ArrayList<ContactsSelectSort> list = new ArrayList<>();
            int memCount = topic.memberCount;
            LogUtil.I(TAG, "Init topic data member num " + memCount);
            for (int i = 0; i < memCount; i++) {
                list.add(new ContactsSelectSort());
            }
            shareMultiTopicDetailAdapter.setItems(list);
        }
        updateTopicMember();
    }

    /**
     * Each call starts a new task; the lock covers only its creation, so loads can overlap, and
     * each finished load replaces the adapter's items unless the count check blocks it.
     */
    private void updateTopicMember() {
        synchronized (this) {
            MemberLoadTask memberLoadTask = new MemberLoadTask();
            memberLoadTask.execute();
        }
    }

    private final Handler topicDataHandler = new TopicDataHandler(this);

    /**
     * Holds the activity through a WeakReference, so messages that arrive after the activity has
     * been collected are dropped.
     */
    private static class TopicDataHandler extends Handler {
        private final WeakReference<ShareMultiTopicDetail> activityRef;

        TopicDataHandler(ShareMultiTopicDetail activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);

            ShareMultiTopicDetail shareMultiTopicDetail = activityRef.get();
            if (shareMultiTopicDetail == null) {
                return;
            }

            shareMultiTopicDetail.handleMessage(msg);
        }
    }

    /**
     * Both handled codes, logged as member ids or member infos being refreshed, reload the members
     * only when msg.obj is this topic's id; msg.obj is unboxed as a long, and all other codes are
     * ignored.
     */
    void handleMessage(final Message msg) {
        switch (msg.what) {
            case 12369:
                if (msg.obj == null || (long) msg.obj != imid) {
                    return;
                }
                updateTopicMember();
                LogUtil.I(TAG, "[Member Ids Refreshed]");
                break;
            case 12375:
                if (msg.obj == null || (long) msg.obj != imid) {
                    return;
                }
                updateTopicMember();
                LogUtil.I(TAG, "[Member Infos Refreshed]");
                break;
            default:
                break;
        }
    }

    @Override
    protected Handler initHandler() {
        return topicDataHandler;
    }

    @Override
    protected void initListener(final Context context) {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initParam(final Context context) {
        Intent intent = getIntent();
        imid = intent.getLongExtra(IMID, 0);
        topic = TopicManager.getInstance().getTopic(imid);

        if (null != topic) {
            String name = topic.getTopicName();
            StringBuilder strName1 = new StringBuilder();
            // Names longer than 9 characters are cut to their first 9 plus the ellipsis string, so
            // a 12-character name shows 9 characters and the ellipsis; the member-count text is
            // appended after the name.
            if (StringUtil2.isNotEmpty(name) && name.length() > 9) {
                strName1.append(name, 0, 9);
                strName1.append(context.getResources().getString(R.string.topic_sys_message_ellipsis));
            } else {
                strName1.append(name);
            }

            strName1.append(context.getResources().getString(R.string.topic_member_num, topic.memberCount));
            String result = strName1.toString();
            dialogName.setText(result);

            LogUtil.I(TAG, "[Local Topic][Validated][Refresh Topic Info]");
            // Asks for a topic-info refresh using the cached timestamp.
            TopicManager.getInstance().refreshTopicInfo(imid, topic.timestamp, 0);
            // needRefreshMembers 0 refreshes only member infos, 1 refreshes member ids from
            // memberTimestamp, and other values request nothing.
            if (topic.needRefreshMembers == 0) {
                LogUtil.I(TAG, "[Local Topic][Validated][Refresh Member Infos]");
                TopicManager.getInstance().refreshMemberInfos(imid);
            } else if (topic.needRefreshMembers == 1) {
                TopicManager.getInstance().refreshMemberIds(imid, topic.memberTimestamp);
                LogUtil.I(TAG, "[Local Topic][Validated][Refresh Member Ids][Refresh Member Infos]");
            }
        } else {
            // Without a cached topic, both the topic info and the member ids are requested with
            // zero timestamps.
            LogUtil.I(TAG, "[Remote Topic][Get Topic Info]");
            TopicManager.getInstance().fetchTopicInfo(imid, 0, 0);
            LogUtil.I(TAG, "[Remote Topic][Get Member Ids][Get Member Infos]");
            TopicManager.getInstance().refreshMemberIds(imid, 0);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initView(final Context context) {
        setSwipeBackEnable(false);

        back = (LinearLayout) findViewById(R.id.back);
        dialogName = (TextView) findViewById(R.id.share_dialog_name);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list_topic_member_header);
        ArrayList<ContactsSelectSort> list = new ArrayList<>();
        // The adapter is created only once, so running initView again keeps its existing items.
        if (shareMultiTopicDetailAdapter == null) {
            shareMultiTopicDetailAdapter = new ShareMultiTopicDetailAdapter(list);
        }
        recyclerView.setLayoutManager(new GridLayoutManager(this, CHILD_SIZE));
        recyclerView.setAdapter(shareMultiTopicDetailAdapter);
        initEmptyTopicMemberView();
    }

    @Override
    public void onBackPressed() {
        // Finishes directly without calling the superclass's back handling.
        finish();
    }
}
