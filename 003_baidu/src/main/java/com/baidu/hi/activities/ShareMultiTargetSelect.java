/*
 * Lets the user pick up to nine share targets (conversations, friends, groups, topics and public
 * accounts) from a conversation list or a search panel, shows each pick as an avatar in a
 * horizontal strip, and hands the result to a SelectActivity. The strip drives the selection:
 * avatars are added by addSelectedFriend and removed from the strip, and the strip's child
 * callbacks keep selectedIds, a map from target type to id list, and the list check marks in step.
 * Some row types open a further picker screen instead; its callback appends this activity and
 * forwards that screen's result. Ids picked on an earlier picker screen arrive in the intent and
 * are replayed into the strip once the adapter calls its finish callback. Back, cancel and the
 * confirm button each end the selection through selectActivity.onSelectFinish, with either null or
 * selectedIds.
 */
package com.baidu.hi.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.BaseBridgeActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.adapter.GlobalSearchAdapter;
import com.baidu.hi.adapter.ShareTargetAdapter;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.dao.ConversationDao;
import com.baidu.hi.eapp.event.AuthedChangeEvent;
import com.baidu.hi.eapp.logic.EappContactLogic;
import com.baidu.hi.eapp.logic.EappLogic;
import com.baidu.hi.eapp.logic.EappManager;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.SelectParameters;
import com.baidu.hi.entity.PublicAccount;
import com.baidu.hi.entity.MultiSelectParam;
import com.baidu.hi.entity.SelectableContact;
import com.baidu.hi.entity.ChatSession;
import com.baidu.hi.entity.Friend;
import com.baidu.hi.logic.SelectCallbackManager;
import com.baidu.hi.logic.TopicManager;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.FriendManager;
import com.baidu.hi.logic.GroupManager;
import com.baidu.hi.logic.ContactDataLogic;
import com.baidu.hi.share.SelectCallback;
import com.baidu.hi.search.SearchPanel;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.StringUtil2;
import com.baidu.hi.utils.TextUtil;
import com.baidu.hi.utils.ShareMultiActionReporter;
import com.baidu.hi.utils.ActionLogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.widget.ContactsSelectHeaderContainer;
import com.baidu.hi.widget.ContactsSelectHeaderWapper;
import com.baidu.hi.widget.HorizontalSmoothScrollView;
import com.baidu.hi.widget.NaviBar;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressLint("InflateParams")
public class ShareMultiTargetSelect extends BaseActivity implements ContactsSelectHeaderContainer.OnChildChangedListener{

    private static final String TAG = "ShareMultiTargetSelect";
    private RelativeLayout searchBox;
    private TextView tvContactSearch;
    private LinearLayout linearLayout;
    private RelativeLayout relativeLayout;
    private HorizontalSmoothScrollView contacts_select_scroll;
    /**
     * Strip of selected avatars; its child count is the selection count used by the nine-item
     * limit and by the confirm button label.
     */
    ContactsSelectHeaderContainer contacts_select_header_container;
    private Button btn_contacts_select;
    /**
     * Checked with >= against the strip's child count before adding, so a tenth pick is refused
     * while nine avatars are shown.
     */
    public static final int MEMBER_MAX_NUM = 9;

    ShareTargetAdapter conversationListAdapter;

    /**
     * Target type to ids picked on this screen; changed only by select and removeSelect. The
     * confirm button passes it to onSelectFinish, and the next picker screen receives it as
     * multi_select_id_key.
     */
    final Map<Integer, List<Long>> selectedIds = new ConcurrentHashMap<>();
    /**
     * Ids carried in from a previous picker screen; the adapter's finish callback replays them
     * into the strip once and then clears this map.
     */
    Map<Integer, List<Long>> bottomSelectedIds = new ConcurrentHashMap<>();
    /**
     * Created by the first startSearch and reused afterwards; null until then.
     */
    SearchPanel searchListView;
    private NaviBar navibarLayout;
    private final Handler handler = new SelectHandler(this);

    /**
     * Holds the activity weakly so queued messages don't keep it alive; once the activity has been
     * collected, incoming messages are dropped.
     */
    private static class SelectHandler extends Handler {
        private final WeakReference<ShareMultiTargetSelect> selectRef;

        SelectHandler(ShareMultiTargetSelect body) {
            selectRef = new WeakReference<>(body);
        }

        @Override
        public void handleMessage(Message msg) {
            final ShareMultiTargetSelect body = selectRef.get();
            if (body == null) {
                return;
            }
            body.handleMessage(msg);
        }
    };

    /**
     * Bridge activity that receives the result. It is taken from getSecondActivity in initParam
     * and looked up again before confirming; when it is null, the finish paths skip the callback.
     */
    SelectActivity selectActivity;

    public SelectActivity getSelectActivity() {
        return selectActivity;
    }

    void handleMessage(final Message msg) {
        switch (msg.what) {
            case 4122:
            case 4373:
            case 4376:
            case 4377:
            case 36886:
                if (conversationListAdapter != null) {
                    return;
                }
            default:
                break;
        }
    }

    /**
     * SelectParameters
     */
    SelectParameters mSelectParameters;

    public SelectParameters getSelectParameters() {
        return mSelectParameters;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.share_target_select;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "ShareMultiTargetSelect :: onDestroy" + selectedIds.size());
        // Pairs with registerBus in onCreate, so onAuthedChangeEvent stops arriving after the
        // screen is destroyed.
        HiApplication.getInstance().unregisterBus(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtil.d(TAG, "ShareMultiTargetSelect :: onSaveInstanceState" + selectedIds.size());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LogUtil.d(TAG, "ShareMultiTargetSelect :: onRestoreInstanceState" + selectedIds.size());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        onFocusChangeForStatusBar(true);
    }

    @Override
    protected Handler initHandler() {
        return handler;
    }

    @Override
    protected void checkFling(final int disY) {

    }

    @Override
    protected void initParam(final Context context) {
        // btn_contacts_select must already be bound by initView here. For any language tag other
        // than zh, the confirm button is widened to 105 dp.
        if (!PreferenceUtil.getLanguageTag().equals("zh")) {
            ViewGroup.LayoutParams layoutParams = btn_contacts_select.getLayoutParams();
            layoutParams.width = MiscUtils.dip2px(this, 105);
            btn_contacts_select.setLayoutParams(layoutParams);
        }

        // The launching intent must carry a parameters extra, because onCreate, initListView and
        // the click handlers read mSelectParameters without a null check. Preselected ids are read
        // only when that extra is present.
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.getParcelable("parameters") != null) {
                mSelectParameters = bundle.getParcelable("parameters");
                if (bundle.get("multi_select_id_key") != null) {
                    bottomSelectedIds = ((MultiSelectParam) bundle.get("multi_select_id_key")).getSelectedIds();
                }
            }
        }
        // Captured once here; the confirm button fetches the second activity again before using
        // it.
        BaseBridgeActivity secondActivity = getSecondActivity();
        if (secondActivity instanceof SelectActivity) {
            selectActivity = (SelectActivity) secondActivity;
        }
    }

    @Override
    protected void initView(final Context context) {
        navibarLayout = (NaviBar) findViewById(R.id.navibar_layout);
        // The editable search field is hidden and a plain text view is shown in its place; tapping
        // that view opens the SearchPanel overlay through startSearch.
        findViewById(R.id.search_edit).setVisibility(View.GONE);
        tvContactSearch = (TextView) findViewById(R.id.search_tv);
        tvContactSearch.setVisibility(View.VISIBLE);
        searchBox = (RelativeLayout) findViewById(R.id.search_box);

        // The navigation bar's forward button acts as Cancel and ends the selection through
        // cancelListener.
        navibarLayout.setForwardTitle(getResources().getString(R.string.forward_cancel));
        navibarLayout.setForwardVisibility(View.VISIBLE);
        navibarLayout.setForwardListener(cancelListener);

        // This local shadows the linearLayout field, so the field stays null until startSearch
        // assigns it.
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        linearLayout.setVisibility(View.VISIBLE);
        contacts_select_scroll = (HorizontalSmoothScrollView) findViewById(R.id.contacts_select_scroll);
        contacts_select_header_container = (ContactsSelectHeaderContainer) findViewById(R.id.contacts_select_header_container);
        btn_contacts_select = (Button) findViewById(R.id.btn_contacts_select);
    }

    @Override
    protected void initListener(final Context context) {
        tvContactSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch();
            }
        });

        navibarLayout.setBackListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Registers this activity for the strip's child callbacks, which keep selectedIds and the
        // list check marks in step with the avatars.
        contacts_select_header_container.setOnChildChangedNotify(this);
        btn_contacts_select.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm acts only for select type 1; for other types the tap does nothing. The
                // second activity is looked up again because the one captured in initParam may be
                // stale. When it has no callback, a default one is bound so that onSelectFinish
                // has somewhere to deliver selectedIds.
                if (mSelectParameters.getSelectType() == 1) {
                    BaseBridgeActivity secondActivity = BaseBridgeActivity.getSecondActivity();
                    if (secondActivity instanceof SelectActivity) {
                        selectActivity = (SelectActivity) secondActivity;
                    }
                    if (selectActivity != null) {
                        if (selectActivity.getSelectCallback() == null) {
                            SelectCallbackManager.getInstance().bindDefaultCallback(selectActivity);
                        }
                        selectActivity.onSelectFinish(new SelectActivity[]{ShareMultiTargetSelect.this}, selectedIds);
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        // Registers on the event bus so onAuthedChangeEvent receives AuthedChangeEvent; onDestroy
        // undoes this.
        HiApplication.getInstance().registerBus(this);
        // initListView reads mSelectParameters and bottomSelectedIds, so initParam must have run
        // before this point.
        initListView();
        if (mSelectParameters.getTitle() != null) {
            navibarLayout.setTitle(mSelectParameters.getTitle());
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Only the first back key event is handled here; auto-repeats fall through to the default
        // handling. Returning true consumes the key, so onBackPressed alone decides what back
        // does.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Cancel reports a null result when selectActivity exists, logs the cancel and then always
     * closes this screen. Back differs: for select type 1 it leaves closing to the result handler.
     */
    private final OnClickListener cancelListener = new OnClickListener() {
        public void onClick(View v) {
            if (selectActivity != null) {
                selectActivity.onSelectFinish(new SelectActivity[] { ShareMultiTargetSelect.this }, null);
            }
            ActionLogUtil.logShareCancel();
            ShareMultiTargetSelect.this.finish();
        }
    };

    @Override
    public void onBackPressed() {
        // The search overlay is present only while R.id.layout_root is in the root layout. Without
        // it, back ends the selection with a null result, or closes the screen when there is no
        // selection to end. With it, back only closes the search.
        if (relativeLayout == null || relativeLayout.findViewById(R.id.layout_root) == null) {
            // For select type 1 with a selectActivity, the actions on selectedIds are reported
            // first and a null result is delivered. The method then returns without finishing,
            // which leaves this screen to the result handler. In every other case the screen
            // simply closes.
            if (mSelectParameters.getSelectType() == 1) {
                if (selectActivity != null) {
                    ShareMultiActionReporter.reportActions(selectedIds, true);
                    if (selectActivity.getSelectCallback() == null) {
                        SelectCallbackManager.getInstance().bindDefaultCallback(selectActivity);
                    }
                    selectActivity.onSelectFinish(new SelectActivity[]{ShareMultiTargetSelect.this}, null);
                    return;
                }
            }
            finish();
        } else {
            if (searchListView != null) {
                searchListView.dismissSearch();
            }
        }
    }

    /**
     * 初始化列表
     */
    private void initListView() {
        // Builds the conversation adapter with the select parameters and wires up the row clicks.
        // The row view type decides the action: types 1 and 4 are ignored, 0 opens the
        // new-conversation picker, 3 and 6 open the new-select picker, and every other type
        // toggles a conversation in the strip.
        ListView listView = (ListView) findViewById(R.id.lv_conversation);
        conversationListAdapter = new ShareTargetAdapter(this, listView, mSelectParameters);
        if (mSelectParameters.getMode() == 1) {
            conversationListAdapter.setCheckable(true);
        }else {
        	conversationListAdapter.setCheckable(true);
        }
        // When a previous screen passed ids, the adapter holds them as pending and calls back when
        // it is done. The callback adds them to the strip and clears the map, so they are replayed
        // only once.
        if (!bottomSelectedIds.isEmpty()) {
            if (bottomSelectedIds.size() > 0) {
                conversationListAdapter.setPendingIds(bottomSelectedIds);
                conversationListAdapter.setFinishCallback(new Finishable() {
                    @Override
                    public void finish() {
                        updateBottomContainer(bottomSelectedIds);
                        bottomSelectedIds.clear();
                    }
                });
            }
        }
        listView.setAdapter(conversationListAdapter);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                LogUtil.i(TAG, "ShareMultiTargetSelect::initListView::onItemClick position->" + position);
                if (conversationListAdapter.getItemViewType(position) == 1
                        || conversationListAdapter.getItemViewType(position) == 4) {
                    return;
                } else if (conversationListAdapter.getItemViewType(position) == 0) {
                    // The current picks travel to the next screen as multi_select_id_key so it can
                    // show them; an empty selection sends no key.
                    final Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    if (!selectedIds.isEmpty()) {
                        bundle.putSerializable("multi_select_id_key", new MultiSelectParam(selectedIds));
                    }
                    intent.putExtras(bundle);
                    intent.setClass(ShareMultiTargetSelect.this, ShareMultiTargetNewConversationForEmployee.class);
                    intent.putExtra("parameters", mSelectParameters);
                    // The callback registered before the next screen starts forwards that screen's
                    // result to selectActivity with this activity appended. Example: when two
                    // activities come in, allActivity has length three, the two are copied to
                    // slots 0 and 1, and this activity goes to slot 2. A null array yields a
                    // one-element array holding only this activity.
                    setSelectCallback(new SelectCallback() {
                        @Override
                        public void writeToParcel(Parcel dest, int flags) {
                        }

                        @Override
                        public int describeContents() {
                            return 0;
                        }

                        @Override
                        public void onSelectFinish(Activity[] activities, Map<Integer, List<Long>> param) {
                            activities = (null == activities) ? new Activity[0] : activities;
                            final Activity[] allActivity = new Activity[activities.length + 1];
                            System.arraycopy(activities, 0, allActivity, 0, allActivity.length - 1);
                            allActivity[allActivity.length - 1] = ShareMultiTargetSelect.this;
                            if (null != selectActivity) {
                                if (selectActivity.getSelectCallback() == null) {
                                    SelectCallbackManager.getInstance().bindDefaultCallback(selectActivity);
                                }
                                selectActivity.onSelectFinish(allActivity, param);
                            }
                        }
                    });
                    startActivity(intent);
                    // For view type 0 this screen finishes at once; the next picker now carries
                    // the selection.
                    finish();
                } else if (conversationListAdapter.getItemViewType(position) == 3
                        || conversationListAdapter.getItemViewType(position) == 6) {
                    Intent intent = new Intent(ShareMultiTargetSelect.this, ShareMultiTargetNewSelectActivity.class);
                    intent.putExtra("parameters", mSelectParameters);
                    Bundle bundle = new Bundle();
                    if (!selectedIds.isEmpty()) {
                        bundle.putSerializable("multi_select_id_key", new MultiSelectParam(selectedIds));
                    }
                    intent.putExtras(bundle);
                    // For view type 3, forward_to_app_from is 2 when any entry in the inherited
                    // activities collection is a Share screen, otherwise 3.
                    if (conversationListAdapter.getItemViewType(position) == 3) {
                        int type = 3;
                        for (BaseBridgeActivity activity : activities) {
                            if (activity instanceof Share) {
                                type = 2;
                                break;
                            }
                        }
                        intent.putExtra("forward_to_app_from", type);
                    }
                    // Same forwarding as the view type 0 callback: the child's activities plus
                    // this one go to selectActivity, and a default callback is bound first if none
                    // is set.
                    setSelectCallback(new SelectCallback() {
                        @Override
                        public void writeToParcel(Parcel dest, int flags) {
                        }

                        @Override
                        public int describeContents() {
                            return 0;
                        }

                        @Override
                        public void onSelectFinish(Activity[] activities, Map<Integer, List<Long>> param) {
                            activities = (null == activities) ? new Activity[0] : activities;
                            final Activity[] allActivity = new Activity[activities.length + 1];
                            System.arraycopy(activities, 0, allActivity, 0, allActivity.length - 1);
                            allActivity[allActivity.length - 1] = ShareMultiTargetSelect.this;
                            if (null != selectActivity) {
                                if (selectActivity.getSelectCallback() == null) {
                                    SelectCallbackManager.getInstance().bindDefaultCallback(selectActivity);
                                }
                                selectActivity.onSelectFinish(allActivity, param);
                            }
                        }
                    });
                    startActivity(intent);
                    // Only view type 6 closes this screen; after view type 3 it stays open beneath
                    // the new picker.
                    if (conversationListAdapter.getItemViewType(position) == 6) {
                        finish();
                    }
                } else {
                    // A row without a ClickTag is ignored.
                    ShareTargetAdapter.ClickTag clickTag = (ShareTargetAdapter.ClickTag) view.getTag();
                    if (null == clickTag) {
                        return;
                    }
                    long oppositeUid;
                    // Groups (2) and topics (6) are keyed by gid and other target types by
                    // targetId. For example, a tag with targetType 2 and gid 500 looks up the
                    // strip avatar for 500 with type 2.
                    int type = clickTag.targetType;
                    if (type == 7) {
                        oppositeUid = clickTag.targetId;
                    } else if (type == 2) {
                        oppositeUid = clickTag.gid;
                    } else if (type == 6) {
                        oppositeUid = clickTag.gid;
                    } else {
                        oppositeUid = clickTag.targetId;
                    }
                    ChatSession chatSession = (ChatSession) conversationListAdapter.getItem(position);
                    // The limit only blocks adding. With nine avatars shown, tapping an unselected
                    // row shows the alert and increments numAlarmCount, while tapping a selected
                    // row still deselects it.
                    if ((contacts_select_header_container.getChildCount() >= MEMBER_MAX_NUM) && !chatSession.isSelected()) {
                        DialogManager.getInstance().showAlertDialog(
                                null, getString(R.string.share_multi_conf_max_members_tips), getString(R.string.button_iknow),
                                null, false);
                        ShareMultiActionReporter.numAlarmCount++;
                        return;
                    }

                    // Deselecting removes the matching avatar, and the row's selected flag is
                    // cleared only when such an avatar is found. selectedIds is not touched here;
                    // it changes in the strip's child callbacks.
                    if (chatSession.isSelected()) {
                        View headerWapper = getHeaderWapperByOppositeUid(oppositeUid, type);
                        if (null != headerWapper) {
                            contacts_select_header_container.removeView(headerWapper);
                            chatSession.setSelected(false);
                        }
                    } else {
                        chatSession.setSelected(true);
                        addSelectedFriend(chatSession, position);
                    }
                    // 通知列表
                    conversationListAdapter.updateCheckState(position);
                }
            }
        });

    }


    /**
     * Replays preselected ids into the strip. For each type and id it resolves an avatar URL: a
     * public account for 7, a friend for 1, a group for 2, a topic for 6, and empty otherwise. It
     * then marks the adapter row and adds an avatar. A stored conversation for the id and type is
     * preferred; otherwise a SelectableContact carrying the resolved URL is used. Position -1
     * marks avatars that are not tied to a list row.
     */
    void updateBottomContainer(Map<Integer, List<Long>> bottomSelectedIds) {
        for (Integer type : bottomSelectedIds.keySet()) {
            for (long targetId : bottomSelectedIds.get(type)) {
                String headUrl = "";
                if (type == 7) {
                    final PublicAccount publicAccount = EappManager.getInstance().getPublicAccount(targetId);
                    if (publicAccount != null) {
                        headUrl = publicAccount.getAvatarUrl();
                    }
                } else if (type == 1) {
                    Friend friend = FriendManager.getInstance().queryFriend(targetId);
                    if (friend != null) {
                        headUrl = friend.getHeadUrl();
                    }
                } else if (type == 2) {
                    Group group = GroupManager.getInstance().getGroup(targetId);
                    headUrl = Group.buildHeadUrl(group.head);
                } else if (type == 6) {
                    headUrl = TopicManager.getInstance().getTopic(targetId).getHeadImageName();
                }
                // The list is refreshed once per id, so n preselected ids cause n refreshes.
                conversationListAdapter.selectById(targetId, true);
                conversationListAdapter.notifyDataSetChanged();

                ChatSession conversation = ConversationDao.getInstance().getConversation(targetId, type);
                if (conversation != null) {
                    conversation.setSelected(true);
                    addSelectedFriend(conversation, -1);
                } else {
                    SelectableContact selectableContact = new SelectableContact(targetId, type, headUrl);
                    selectableContact.setSelected(true);
                    addSelectedFriend(selectableContact, -1);
                }

            }
        }
    }

    /**
     * Overload for picks that did not come from a staff search result; the staff flag is passed as
     * false.
     */
    private void addSelectedFriend(SelectableContact selectableContact, int position) {
        addSelectedFriend(selectableContact, position, false);
    }

    /**
     * 添加已选联系人头像
     *
     * @param isFromBaiduStaff 是否从员工搜索界面点击
     */
    void addSelectedFriend(SelectableContact selectSort, int position, boolean isFromBaiduStaff) {
        // Builds a square avatar of chat_head size with a px_15 left margin and picks the image
        // loader by type. Public accounts (7) load their avatar, or an empty URL when the account
        // is unknown. Groups (2) load by group head and name, and topics (6) use the contact's
        // URL. For any other type, the staff flag chooses the staff loader over the plain avatar
        // loader.
        final ContactsSelectHeaderWapper headerWapper = new ContactsSelectHeaderWapper(ShareMultiTargetSelect.this, contacts_select_header_container, true);

        final int chat_head_wh = getResources().getDimensionPixelSize(R.dimen.chat_head);
        final LayoutParams params = new LayoutParams(chat_head_wh, chat_head_wh);
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.px_15);
        headerWapper.setLayoutParams(params);

        int type = selectSort.getType();
        long oppositeId = selectSort.getTargetId();

        final String headUrl = selectSort.getHeadUrl();

        if (type == 7) {
            final PublicAccount publicAccount = EappManager.getInstance().getPublicAccount(oppositeId);
            if (publicAccount != null) {
                ImageLoader.getInstance().displayPublicAvatar(publicAccount.getAvatarUrl(), headerWapper);
            } else {
                ImageLoader.getInstance().displayPublicAvatar("", headerWapper);
            }
        } else if (type == 2) {
            final Group group = GroupManager.getInstance().getGroup(oppositeId);
            ImageLoader2.getInstance().loadGroupAvatar(Group.buildHeadUrl(group.head),
                    group.getDisplayName(),
                    R.drawable.default_headicon_group, headerWapper, oppositeId, true, TAG);
        } else if (type == 6) {
            ImageLoader2.getInstance().displayTopicAvatar(headUrl,
                    R.drawable.default_headicon_group,
                    R.drawable.ic_default_headicon_topic, headerWapper, oppositeId, false, TAG);
        } else if (isFromBaiduStaff) {
            ImageLoader.getInstance().displayStaffAvatar(headUrl, headerWapper);
        } else {
            ImageLoader2.getInstance().displayAvatar(headUrl, R.drawable.default_headicon_online, headerWapper, oppositeId, true, TAG);
        }
        // The wrapper keeps its list position, container and contact. The contact is attached
        // before addView, so the wrapper already carries it when the strip callbacks read
        // getShareContactsSelectSort.
        headerWapper.setPosition(position);
        headerWapper.setContainer(contacts_select_header_container);
        headerWapper.setShareContactsSelectSort(selectSort);
        contacts_select_header_container.addView(headerWapper);
        selectSort.setSelected(true);
    }

    /**
     * 添加已选会话头像
     */
    void addSelectedFriend(ChatSession conversation, int position) {
        // Same avatar layout as the contact overload, but the image comes from the conversation.
        // Public accounts (7) are looked up by opposite uid and groups (2) and topics (6) by gid.
        // A friend conversation (1) without a head URL falls back to the friend's avatar, and no
        // image is requested when that friend is not found. Everything else uses the
        // conversation's own head URL.
        final ContactsSelectHeaderWapper headerWapper = new ContactsSelectHeaderWapper(ShareMultiTargetSelect.this, contacts_select_header_container, true);

        final int chat_head_wh = getResources().getDimensionPixelSize(R.dimen.chat_head);
        final LayoutParams params = new LayoutParams(chat_head_wh, chat_head_wh);
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.px_15);
        headerWapper.setLayoutParams(params);

        if (conversation.getType() == 7) {
            final PublicAccount publicAccount = EappManager.getInstance().getPublicAccount(conversation.getOppositeUid());
            if (publicAccount != null) {
                ImageLoader.getInstance().displayPublicAvatar(publicAccount.getAvatarUrl(), headerWapper);
            } else {
                ImageLoader.getInstance().displayPublicAvatar("", headerWapper);
            }
        } else if (conversation.getType() == 2) {
            final long gid = conversation.getGid();
            final Group group = GroupManager.getInstance().getGroup(gid);
            ImageLoader2.getInstance().loadGroupAvatar(Group.buildHeadUrl(group.head),
                    group.getDisplayName(),
                    R.drawable.default_headicon_group, headerWapper, conversation.getGid(), true, TAG);
        } else if (conversation.getType() == 6) {
            ImageLoader2.getInstance().displayTopicAvatar(conversation.getHeadUrl(),
                    R.drawable.default_headicon_group,
                    R.drawable.ic_default_headicon_topic, headerWapper, conversation.getGid(), false, TAG);
        } else if (StringUtil2.isNull(conversation.getHeadUrl()) && conversation.getType() == 1) {
            // 会话没有头像时使用好友头像
            final Friend friend = FriendManager.getInstance().getFriend(conversation.getOppositeUid());
            if (friend != null && StringUtil2.isNull(conversation.getHeadUrl())) {
                ImageLoader2.getInstance().displayAvatar(friend.getHeadUrl(), R.drawable.default_headicon_online, headerWapper,
                        conversation.getOppositeUid(), false, TAG);
            }
        } else {
            ImageLoader2.getInstance().displayAvatar(conversation.getHeadUrl(), R.drawable.default_headicon_online, headerWapper,
                    conversation.getOppositeUid(), false, TAG);
        }
        // The conversation is attached before addView, for the same reason as in the contact
        // overload.
        headerWapper.setPosition(position);
        headerWapper.setContainer(contacts_select_header_container);
        headerWapper.setConversation(conversation);
        contacts_select_header_container.addView(headerWapper);
        conversation.setSelected(true);
    }

    /**
     * Scrolls the strip toward its end, using the container width as the offset, so the newest
     * avatar comes into view.
     */
    public void onChildAdded() {
        contacts_select_scroll.smoothScrollToOffset(contacts_select_header_container.getWidth(), 0);
    }

    /**
     * Strip callback for a new avatar; it adds the avatar's target to selectedIds. A contact-only
     * wrapper is first marked selected and, when a stored conversation exists for its id and type,
     * linked to it.
     */
    public void onChildAdded(final View view) {
        if (view instanceof ContactsSelectHeaderWapper) {
            final ContactsSelectHeaderWapper headerWapper = (ContactsSelectHeaderWapper) view;
            ChatSession conversation = headerWapper.getConversation();
            if (conversation == null) {
                final SelectableContact selectSort = headerWapper.getShareContactsSelectSort();
                if (selectSort != null) {
                    selectSort.setSelected(true);
                    conversation = ConversationDao.getInstance().getConversation(selectSort.getTargetId(), selectSort.getType());
                    if (conversation != null) {
                        headerWapper.setConversation(conversation);
                    }
                    // For a corp user picking a friend (type 1) with a positive id that is not a
                    // contact of the current corp, the corp is queried asynchronously; the result
                    // is not awaited here.
                    if (EappManager.getInstance().isCorpUser() && selectSort.getType() == 1
                            && selectSort.getTargetId() > 0 && !isInOwnCorp(selectSort.getTargetId())) {
                        EappContactLogic.getInstance().queryOwnCorpAsync(selectSort.getTargetId());
                    }
                }
            }
            if (conversation != null) {
                // Groups (2) and topics (6) are recorded by gid and all other types by opposite
                // uid, the same keys the list click handler uses.
                long targetId;
                if (conversation.getType() == 7) {
                    targetId = conversation.getOppositeUid();
                } else if (conversation.getType() == 2) {
                    targetId = conversation.getGid();
                } else if (conversation.getType() == 6) {
                    targetId = conversation.getGid();
                } else {
                    targetId = conversation.getOppositeUid();
                }
                select(targetId, conversation.getType());

                conversation.setSelected(true);
                conversationListAdapter.selectById(targetId, true);
                // Clears the adapter's pending ids and refreshes the list so the new check mark
                // shows.
                conversationListAdapter.setPendingIds(null);
                conversationListAdapter.notifyDataSetChanged();
            } else {
                // Without a conversation, the contact's own id and type are recorded.
                final SelectableContact selectSort = headerWapper.getShareContactsSelectSort();
                if (selectSort != null) {
                    conversation = ConversationDao.getInstance().getConversation(selectSort.getTargetId(), selectSort.getType());
                    if (conversation != null) {
                        headerWapper.setConversation(conversation);
                    }
                    select(selectSort.getTargetId(), selectSort.getType());
                }
            }
        }
    }

    /**
     * Counterpart of onChildAdded for a removed avatar: its target is taken out of selectedIds and
     * its row is unchecked.
     */
    public void onChildRemoved(final View view) {
        if (view instanceof ContactsSelectHeaderWapper) {
            final ContactsSelectHeaderWapper headerWapper = (ContactsSelectHeaderWapper) view;
            ChatSession conversation = headerWapper.getConversation();
            if (conversation == null) {
                final SelectableContact selectSort = headerWapper.getShareContactsSelectSort();
                if (selectSort != null) {
                    selectSort.setSelected(false);
                    // selectById receives the contact's flag, which was just set to false. Its
                    // return value, when not null, links the wrapper to the row's conversation.
                    conversation = conversationListAdapter.selectById(selectSort.getTargetId(), selectSort.isSelected());
                    if (conversation != null) {
                        headerWapper.setConversation(conversation);
                    }
                }
            }
            if (conversation != null) {
                long targetId;
                if (conversation.getType() == 7) {
                    targetId = conversation.getOppositeUid();
                } else if (conversation.getType() == 2) {
                    targetId = conversation.getGid();
                } else if (conversation.getType() == 6) {
                    targetId = conversation.getGid();
                } else {
                    targetId = conversation.getOppositeUid();
                }
                // Uses the same gid-or-uid choice as onChildAdded, so the id removed here is the
                // one that was recorded.
                removeSelect(targetId, conversation.getType());
                
                conversation.setSelected(false);
                conversationListAdapter.selectById(targetId, false);
                conversationListAdapter.setPendingIds(null);
                conversationListAdapter.notifyDataSetChanged();
            } else {
                final SelectableContact selectSort = headerWapper.getShareContactsSelectSort();
                if (selectSort != null) {
                    removeSelect(selectSort.getTargetId(), selectSort.getType());
                }
            }
        }
    }

    /**
     * Example: with three avatars, the confirm label is contacts_select_complete formatted with 3
     * and the button is enabled; with none, the button is disabled.
     */
    public void onChildNumChanged() {
        int selectNum = contacts_select_header_container.getChildCount();
        btn_contacts_select.setText(String.format(getResources().getString(R.string.contacts_select_complete),
                selectNum));
        if (selectNum > 0) {
            btn_contacts_select.setEnabled(true);
        } else {
            btn_contacts_select.setEnabled(false);
        }
    }

    void startSearch() {
        // Both layouts are looked up on every call. Assigning relativeLayout here is what later
        // lets onBackPressed find the search overlay, and linearLayout is the content view that
        // showAmEndProcessor and hideAmEndProcessor resize.
        relativeLayout = (RelativeLayout) findViewById(R.id.root_layout);
        linearLayout = (LinearLayout) findViewById(R.id.content_layout);
        final float top = searchBox.getTop();
        // The panel is built only once and placed from the search box's top at that moment; later
        // calls just show it again with the header and hint.
        if (null == searchListView) {
            searchListView = new SearchPanel(this, relativeLayout, linearLayout, top, new SearchPanel.SearchActionListener() {
                public void onSearchTextChanged(String keyWord) {
                    // Each text change runs a contact search with the same select parameters;
                    // results go to the panel's own listener.
                    ContactDataLogic.getInstance().searchWithParameters(mSelectParameters, keyWord, searchListView.getGlobalSearchListener(), false);
                }

                public void onItemLongClicked(AdapterView<?> parent, View view, int position, long id) {

                }

                public void showAmEndProcessor() {
                    ShareMultiTargetSelect.this.showAmEndProcessor();
                }

                public void hideAmEndProcessor() {
                    ShareMultiTargetSelect.this.hideAmEndProcessor();
                }

                @Override
                public void onItemClicked(AdapterView<?> arg0, View view, int position,
                                        long arg3) {
                    // An id of -1 means no section was recognised; such clicks add nothing.
                    long textStrID = -1;
                    int type = -1;
                    String textStrURL = "";
                    final GlobalSearchAdapter.BaseHolder phoneHolder = (GlobalSearchAdapter.BaseHolder) view.getTag();
                    if (phoneHolder == null) {
                        return;
                    }
                    if (phoneHolder.headUrl != null) {
                        textStrURL = phoneHolder.headUrl;
                    }
                    // Result sections map to target types: friends and staffs to 1, groups to 2,
                    // topics to 6, and public to 7.
                    if (TextUtil.equals(phoneHolder.type,  "friends")) {
                        textStrID = phoneHolder.id;
                        type = 1;
                    } else if (TextUtil.equals(phoneHolder.type, "groups")) {
                        textStrID = phoneHolder.id;
                        type = 2;
                    } else if (TextUtil.equals(phoneHolder.type,  "topics")) {
                        textStrID = phoneHolder.id;
                        type = 6;
                    } else if (phoneHolder.type.equals("staffs")) {
                        textStrID = phoneHolder.id;
                        type = 1;
                    } else if (TextUtil.equals(phoneHolder.type, "public")) {
                        textStrID = phoneHolder.id;
                        type = 7;
                    }
                    // The user's own id is refused before any other check. An id of 0 shows a
                    // toast and adds nothing.
                    if (textStrID == AccountUtil.getInstance().getCurrentUserId()) {
                        Toast.makeText(ShareMultiTargetSelect.this, R.string.self_selected, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (0 == textStrID) {
                        Toast.makeText(ShareMultiTargetSelect.this, R.string.bdstaff_search_nobind, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (-1 != textStrID) {
                        boolean isFromBaiduStaff = false; // 是否从员工界面点击add
                        String baiduId = null;
                        String displayName = null;
                        if (phoneHolder instanceof GlobalSearchAdapter.StaffHolder) {
                            isFromBaiduStaff = true;
                            final GlobalSearchAdapter.StaffHolder baiduStaffHolder = (GlobalSearchAdapter.StaffHolder) phoneHolder;
                            baiduId = baiduStaffHolder.baiduId;
                            displayName = baiduStaffHolder.staffName;
                        }
                        // Staff details are saved before the limit and duplicate checks, so they
                        // are stored even when the pick is then refused.
                        FriendManager.getInstance().saveStaffInfo(textStrID, baiduId, textStrURL, displayName);
                        final SelectableContact selectSort = new SelectableContact(textStrID, type,
                                textStrURL);

                        if ((contacts_select_header_container.getChildCount() >= MEMBER_MAX_NUM)) {
                            DialogManager.getInstance().showAlertDialog(
                                    null, getString(R.string.share_multi_conf_max_members_tips), getString(R.string.button_iknow),
                                    null, false);
                            ShareMultiActionReporter.numAlarmCount++;
                            return;
                        }
                        // A target already in the strip is refused with a toast.
                        final View headerWapper = getHeaderWapperByOppositeUid(textStrID, type);
                        if (null != headerWapper) {
                            final String string = String.format(getResources().getString(R.string.contacts_select_contain_current_friend), "");
                            Toast.makeText(getApplication(), string, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // When the target also has a row in the conversation list, that row's
                        // ChatSession is selected and added, so the list and the strip share one
                        // object. Otherwise the search contact is added with the returned
                        // position, which is -1 when no row matched.
                        final int pos = getPositionByFriendId(textStrID, type);
                        if (pos > 0) {
                            final ChatSession chatSession = (ChatSession) conversationListAdapter.getItem(pos);
                            chatSession.setSelected(true);
                            // 已选联系人布局添加该联系人
                            addSelectedFriend(chatSession, pos);
                        } else {
                            addSelectedFriend(selectSort, pos, isFromBaiduStaff);
                        }
                    }
                }
            });
        }
        searchListView.setHeaderEnabled(true);
        searchListView.showSearchWithHint(getString(R.string.hint_search_btn));
    }

    /**
     * Scans adapter rows from index 1 upward, treating each row as a ChatSession. Groups and
     * topics (2, 6) match on gid alone, other types on opposite uid and type. Returns -1 when
     * nothing matches.
     */
    int getPositionByFriendId(long imid, int type) {
        int len = conversationListAdapter.getCount();
        int index = 1;
        while (index < len) {
            if (type == 6 || type == 2) {
                if (((ChatSession) conversationListAdapter.getItem(index)).getGid() == imid) {
                    return index;
                }
            } else {
                if (((ChatSession) conversationListAdapter.getItem(index)).getOppositeUid() == imid && ((ChatSession) conversationListAdapter.getItem(index)).getType() == type) {
                    return index;
                }
            }
            index++;
        }
        return -1;
    }

    /**
     * Finds the strip avatar for a target. A wrapper with a conversation matches when the types
     * agree and either its opposite uid or its gid equals the id. A contact-only wrapper matches
     * on target id alone, without comparing type. Returns null when nothing matches.
     */
    View getHeaderWapperByOppositeUid(long oppositeUid, int type) {
        final int count = contacts_select_header_container.getChildCount();
        for (int i = 0; i < count; ++i) {
            final View view = contacts_select_header_container.getChildAt(i);
            if ((((ContactsSelectHeaderWapper) view).getConversation() != null)) {
                if ((((ContactsSelectHeaderWapper) view).getConversation().getType() == type)
                        && ((((ContactsSelectHeaderWapper) view).getConversation().getOppositeUid() == oppositeUid)||
                        ((((ContactsSelectHeaderWapper) view).getConversation().getGid() == oppositeUid)))) {
                    return view;
                }
            } else {
                if ((((ContactsSelectHeaderWapper) view).getShareContactsSelectSort() != null)
                        && ((((ContactsSelectHeaderWapper) view).getShareContactsSelectSort().getTargetId() == oppositeUid)) ) {
                    return view;
                }
            }
        }
        return null;
    }

    /**
     * Pins the content view above bottom_layout and to the parent top; hideAmEndProcessor resets
     * it to match-parent by wrap-content params with no rules. Both use the linearLayout field
     * that startSearch sets.
     */
    void showAmEndProcessor() {
        RelativeLayout.LayoutParams loadingViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        loadingViewParams.addRule(RelativeLayout.ABOVE, R.id.bottom_layout);
        loadingViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        linearLayout.setLayoutParams(loadingViewParams);
    }

    @SuppressLint("ClickableViewAccessibility")
    void hideAmEndProcessor() {
        RelativeLayout.LayoutParams loadingViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(loadingViewParams);
    }

    /**
     * Removes the id by value: the long is boxed, so List.remove(Object) is chosen rather than the
     * index overload. A list left empty drops its type key, so selectedIds never holds an empty
     * list; for example {1:[100]} becomes {} after removeSelect(100, 1).
     */
    private void removeSelect(long id, int type) {
        LogUtil.i(TAG, "ShareMultiTargetSelect::select removeSelect->" + id + "type->" + type);
        List<Long> list = selectedIds.get(type);
        if (list == null) {
            list = new CopyOnWriteArrayList<Long>();
        }
        list.remove(id);
        if (list.size() != 0) {
            selectedIds.put(type, list);
        } else {
            selectedIds.remove(type);
        }
    }

    /**
     * Adds the id under its type only once, so a repeated call leaves the list unchanged:
     * {2:[500]} stays {2:[500]} after select(500, 2).
     */
    private void select(long id, int type) {
        LogUtil.i(TAG, "ShareMultiTargetSelect::select imid->" + id + "type->" + type);
        List<Long> list = selectedIds.get(type);
        if (list == null) {
            list = new CopyOnWriteArrayList<Long>();
        }
        //防止重复添加
        if (!list.contains(id)) {
            list.add(id);
        }
        if (list.size() != 0) {
            selectedIds.put(type, list);
        } else {
            selectedIds.remove(type);
        }
    }

    /**
     * Otto subscriber, active between registerBus in onCreate and unregisterBus in onDestroy. When
     * the event arrives and the search panel exists, the staff search runs again.
     */
    @Subscribe
    public void onAuthedChangeEvent(AuthedChangeEvent event) {
        if(event != null && this.searchListView != null) {
            searchListView.searchStaff();
        }
    }


    /** Whether the friend is a known contact of the user's own authenticated corp. */
    private static boolean isInOwnCorp(long imid) {
        // Returns false when no contact is known for the id.
        com.baidu.hi.entity.Contact contact = com.baidu.hi.logic.ContactManager.getInstance().findContact(imid);
        return contact != null && com.baidu.hi.eapp.logic.CorpLogic.getInstance().isCurrentCorp(contact.getCorpId());
    }
}
