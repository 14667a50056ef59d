/*
 * Shows paged results of a roaming message search and lets the user open either the matching chat
 * or a list of related messages. startSearch schedules a DelayedTask that asks the RoamMsgSearch
 * singleton for page 1 or for the next page, and results come back through the SearchCallback
 * built in the constructor. Every callback posts its view changes to handler, which is also given
 * to the base class through initHandler. That handler receives friend, group and topic update
 * messages too. Updates the adapter cannot apply yet are kept in the unExist lists and replayed
 * after each batch of results. Load-more requests from the list footer re-enter startSearch with
 * isFirst false.
 */
package com.baidu.hi.activities;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.hi.R;
import com.baidu.hi.adapter.RoamMsgSearchAdapter;
import com.baidu.hi.entity.Friend;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.logic.RoamMsgSearch;
import com.baidu.hi.utils.DelayedTask;
import com.baidu.hi.utils.IntentUtil;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.widget.PullRefreshListViewFooter.PullRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreRoamMsgSearchResult extends GlobalSearchMoreResultActivity {
    private static final String TAG = "MoreRoamMsgSearchResult";
    /**
     * Pending delayed search. startSearch calls cancelSearch before replacing it.
     */
    private DelayedTask searchTaskDelegation;

    /**
     * Assigned in the constructor and passed to every RoamMsgSearch request made by startSearch.
     */
    final RoamMsgSearch.SearchCallback callback;
    /**
     * Created from the first results and appended to afterwards, so it holds every loaded page for
     * the current keyword.
     */
    RoamMsgSearchAdapter adapter;
    /**
     * These three lists hold updates that arrived for rows the adapter did not have. This class
     * only appends to them and passes them to adapter.updateAll after each result batch.
     */
    List<Friend> unExistFriends;
    List<Group> unExistGroups;
    List<Topic> unExistTopics;
    /**
     * Created during instance initialization on the thread that builds the activity, which for an
     * Android activity is the main thread, so posted runnables run there.
     */
    final Handler handler = new MessageHandler(this);

    @Override
    protected void adapterClearAll() {
        if (adapter != null) {
            adapter.clearAll();
        }
    }

    @Override
    protected void cancelSearch() {
        if (searchTaskDelegation != null) {
            LogUtil.i(TAG, "cancelSearch::queryKeyWord->" + queryKeyWord);
            searchTaskDelegation.cancel();
        }
    }

    public MoreRoamMsgSearchResult() {
        callback = new RoamMsgSearch.SearchCallback() {
            @Override
            public void onResult(final String key, final SparseArray<HashMap<String, String>> matchResult) {
                LogUtil.i(TAG, "returnRearchResults::key->" + key);
                LogUtil.i(TAG, "returnRearchResults::matchResult->" + matchResult);
                // This first post runs for any key, even a stale one. Both runnables go to the
                // same handler, so they run in the order posted.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        gifview.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        resetListViewFooter();
                    }
                });
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        dismissMsgSearchLoading();
                        noMsgRecord.setVisibility(View.GONE);
                        // A result for a keyword other than the current queryKeyWord hides the
                        // list instead of showing stale rows.
                        if (key.equals(queryKeyWord)) {
                            showResultView();
                            listView.stopRefresh();
                            LogUtil.i(TAG, "returnRearchResults::返回搜索结果");
                            int position = 0;
                            // The first batch creates the adapter with position left at 0. Later
                            // batches record the first visible row before appending, so the view
                            // can return to it.
                            if (adapter == null) {
                                adapter = new RoamMsgSearchAdapter(MoreRoamMsgSearchResult.this, matchResult, true);
                                listView.setAdapter(adapter);
                            } else {
                                position = listView.getFirstVisiblePosition();
                                adapter.appendItems(matchResult);

                            }
                            // Replays the stored updates over the whole list, including the rows
                            // just appended.
                            adapter.updateAll(unExistFriends, unExistGroups, unExistTopics);
                            // 状态为 2 时不恢复滚动位置
                            boolean restorePosition = RoamMsgSearch.getInstance().getGlobalPage() != 2;
                            // Load more stays enabled while the current page is at most the page
                            // count. For example, current page 3 of 3 keeps it on, and 4 of 3
                            // turns it off.
                            if (RoamMsgSearch.getInstance().getCurrentPage() <= RoamMsgSearch.getInstance().getGlobalPageCount()) {
                                listViewRefreshAble(true);
                            } else {
                                listViewRefreshAble(false);
                            }
                            final int firstVisible = position;
                            if (restorePosition) {
                                final int offsetPx = getApplication().getResources().getDimensionPixelSize(R.dimen.px_89);
                                // A 0 delay queues the scroll to run after the current runnable
                                // ends. The negative offset places the remembered row offsetPx
                                // above the list's top edge.
                                listView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        listView.setSelectionFromTop(firstVisible, -offsetPx);
                                    }
                                }, 0);
                            }
                        } else {
                            listView.setVisibility(View.GONE);
                        }

                    }
                });
            }

            @Override
            public void onEmpty(String key) {
                LogUtil.i(TAG, "noResult");
                // An empty result for an older keyword is ignored, so it cannot overwrite the
                // current screen.
                if (key.equals(queryKeyWord)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            gifview.setVisibility(View.GONE);
                            String msgstr = String.format(
                                    getString(R.string.roam_msg_search_no_related_msg), queryKeyWord);
                            dismissMsgSearchLoading();
                            resetListViewFooter();
                            hideResultView();
                            noMsgRecord.setVisibility(View.VISIBLE);
                            noMsgRecord.setText(msgstr);
                            listViewRefreshAble(false);
                        }
                    });
                }
            }

            @Override
            public void onSearchError() {
                LogUtil.i(TAG, "searchError::");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissMsgSearchLoading();
                        resetListViewFooter();
                        // Rows already on screen are kept and only a toast appears. With no rows,
                        // the list is replaced by the error view with type 6.
                        if (adapter != null && adapter.getCount() != 0) {
                            MiscUtils.showSimpleToastRes(R.string.roam_msg_search_server_error);
                        } else {
                            listView.setVisibility(View.GONE);
                            gifview.setErrorType(6);
                            gifview.setVisibility(View.VISIBLE);
                        }
                    }
                });

            }

            @Override
            public void onNetworkError() {
                LogUtil.i(TAG, "networkError");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissMsgSearchLoading();
                        resetListViewFooter();
                        // Same rule as onSearchError, but with the network message and error type
                        // 1.
                        if (adapter != null && adapter.getCount() != 0) {
                            MiscUtils.showSimpleToastRes(R.string.network_not_available);
                        } else {
                            listView.setVisibility(View.GONE);
                            gifview.setErrorType(1);
                            gifview.setVisibility(View.VISIBLE);
                        }
                    }
                });

            }

            @Override
            public void onQueryMissing(final String key) {
                LogUtil.i(TAG, "noMore");
                // Stops the loading state and turns off load more, leaving the rows already shown
                // in place.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        gifview.setVisibility(View.GONE);
                        dismissMsgSearchLoading();
                        resetListViewFooter();
                        listViewRefreshAble(false);
                    }
                });
            }

        };
    }

    /**
     * Only onLoadMore does anything here; state changes and pull-down refresh are ignored.
     */
    private final  PullRefreshListener pullRefreshListViewListener = new PullRefreshListener() {
        @Override
        public void onStateChanged(int state) {
        }

        @Override
       public void onRefresh() {
        }

        @Override
        public void onLoadMore() {
            // Re-runs the current queryKeyWord with isFirst false, so the delayed task calls
            // loadMoreGlobal instead of asking for page 1.
            startSearch(queryKeyWord, false);
        }
    };

    @Override
    protected Handler initHandler() {
        // Gives the base class the same handler that the search callbacks post to.
        return handler;
    }

    /**
     * Static, with only a weak reference, so queued messages do not keep a finished activity
     * reachable. If the activity has been collected, the message is dropped.
     */
    private static class MessageHandler extends Handler {

        private final WeakReference<MoreRoamMsgSearchResult> resultRef;

        MessageHandler(MoreRoamMsgSearchResult result) {
            resultRef = new WeakReference<>(result);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MoreRoamMsgSearchResult result = resultRef.get();
            if (result == null) {
                return;
            }
            result.handleMessage(msg);
        }
    }

    /**
     * Each update case follows one pattern. If the adapter changed a matching row, the list is
     * refreshed. Otherwise the object is stored for the next updateAll.
     */
    void handleMessage(Message msg) {
        switch (msg.what) {
            case 131080: { // 刷新好友消息
                Friend friends = (Friend) msg.obj;
                LogUtil.i(TAG, "handleMessage::收到UIEvent 刷新好友信息");
                boolean shouldUpResult = false;
                // shouldUpResult stays false when there is no adapter yet, so updates that arrive
                // before the first results are stored.
                if (adapter != null) {
                    shouldUpResult = adapter.updateContact(friends);
                }
                if (!shouldUpResult) {
                    if (unExistFriends == null) {
                        unExistFriends = new ArrayList<Friend>();
                    }
                    unExistFriends.add(friends);
                } else {
                    // adapter cannot be null here, because shouldUpResult only becomes true
                    // through the adapter.
                    adapter.notifyDataSetChanged();
                }
                LogUtil.i(TAG, "handleMessage::friends->" + friends);
                break;
            }
            case 131078: {
                Group group = (Group) msg.obj;
                boolean shouldUpResult = false;
                if (adapter != null) {
                    shouldUpResult = adapter.updateGroup(group);
                }
                if (!shouldUpResult) {
                    if (unExistGroups == null) {
                        unExistGroups = new ArrayList<Group>();
                    }
                    unExistGroups.add(group);
                } else {
                    adapter.notifyDataSetChanged();
                }
                LogUtil.i(TAG, "handleMessage::group->" + group);
                break;
            }
            case 131079: {
                Topic topic = (Topic) msg.obj;
                boolean shouldUpResult = false;
                if (adapter != null) {
                    shouldUpResult = adapter.updateTopic(topic);
                }
                if (!shouldUpResult) {
                    if (unExistTopics == null) {
                        unExistTopics = new ArrayList<Topic>();
                    }
                    unExistTopics.add(topic);
                } else {
                    adapter.notifyDataSetChanged();
                }
                LogUtil.i(TAG, "handleMessage::topic->" + topic);
                break;
            }
            // Handled like onNetworkError: existing rows get a toast, and an empty list gives way
            // to the error view with type 1.
            case 131072: {
                dismissMsgSearchLoading();
                if (adapter != null && adapter.getCount() != 0) {
                    MiscUtils.showSimpleToastRes(R.string.roam_net_error);
                } else {
                    listView.setVisibility(View.GONE);
                    gifview.setErrorType(1);
                    gifview.setVisibility(View.VISIBLE);
                }
                break;
            }

        }
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's tag holds its view holder. A row without one does nothing on click.
        RoamMsgSearchAdapter.RoamMsgViewHolder holder = (RoamMsgSearchAdapter.RoamMsgViewHolder) view.getTag();
        // Sized for the five values put below.
        Map<String, String> params = new HashMap<String, String>(5);
        if (holder != null) {
            // A count other than "1", including null, opens the related-messages list. For
            // example, count "3" opens MultiRelatedRoamMsgs, while "1" jumps straight into the
            // chat at that message.
            if (!"1".equals(holder.count)) {
                params.put("chatid", holder.chatId);
                params.put("name", holder.name);
                params.put("count", holder.count);
                params.put("query", holder.query);
                params.put("type", String.valueOf(holder.chatType));
                IntentUtil.startActivity(MoreRoamMsgSearchResult.this, MultiRelatedRoamMsgs.class, params);
                return;
            }
            // The chat type stored in the row is converted by RoamMsgSearch before it is passed
            // to startChat.
            int chatType = RoamMsgSearch.getInstance().switchType(holder.chatType);
            MessageManager.getInstance().openChatAtMessage(MoreRoamMsgSearchResult.this, holder.imid,
                    chatType, holder.msgId2, holder.baseMsgId);
            return;
        }
    }

    @Override
    protected void resetState() {
        // Clears RoamMsgSearch's global page state, which drives the paging and scroll decisions
        // in onResult.
        RoamMsgSearch.getInstance().resetGlobalPage();
    }

    @Override
    protected void startSearch(final String keyword, final boolean isFirst) {
        LogUtil.i(TAG, "searchRoamMsg::searchkeywords->" + keyword);
        LogUtil.i(TAG, "searchRoamMsg::flag->" + isFirst);
        // Any earlier pending search is cancelled first, including when the new keyword is empty.
        cancelSearch();
        // An empty keyword hides every view and sends no request.
        if (TextUtils.isEmpty(keyword)) {
            dismissMsgSearchLoading();
            hideAllView();
        } else {
            // The Runnable is handed to DelayedTask together with a delay of 300.
            searchTaskDelegation = new DelayedTask(
                    new Runnable() {
                        @Override
                        public void run() {
                            // A first search starts over at page 1. Load-more continues from
                            // RoamMsgSearch's own paging state.
                            if (isFirst) {
                                RoamMsgSearch
                                        .getInstance()
                                        .searchInChat(keyword,
                                                1, callback);
                            } else {
                                RoamMsgSearch.getInstance().loadMoreGlobal(keyword, callback);
                            }
                        }
                    }, 300);
        }
    }

    @Override
    protected boolean showRecordTitle() {
        return true;
    }

    @Override
    protected void initListener(Context context) {
        super.initListener(context);
        // Attached after the base listeners are set, so load-more calls come into this class.
        listView.setPullRefreshListViewListener(pullRefreshListViewListener);
    }

    @Override
    protected boolean pullDownRefreshEnable() {
        return true;
    }
}
