/*
 * Builds a two-page contacts screen that a navigation bar's left and right buttons switch between.
 * The left page is an expandable team and friend list with a pinned group header. The right page
 * is a contacts list with a follow-list header fragment and a letter index bar. Adapters report
 * load results through notifyAdapterDataSetChanged, which hides the loading spinner and toggles
 * each page's empty view. Handler messages, passed through a weakly held handler, trigger partial
 * or full friend-list reloads. The open page is saved in onDestroy and restored shortly after
 * onStart.
 */
package com.baidu.hi.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.adapter.TeamFriendListAdapter;
import com.baidu.hi.adapter.ContactsSelectAdapter;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.entity.ContactsSelectSort;
import com.baidu.hi.logic.FollowManager;
import com.baidu.hi.logic.MemberManager;
import com.baidu.hi.logic.ContactDataLogic;
import com.baidu.hi.ui.AdapterDataListener;
import com.baidu.hi.utils.CharacterParser;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.IntentUtil;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.PinyinComparator;
import com.baidu.hi.utils.StringUtil2;
import com.baidu.hi.widget.LetterSearchBar;
import com.baidu.hi.widget.NaviBar;
import com.baidu.hi.widget.PageContainer;
import com.baidu.hi.widget.PinnedExpandableListView;

import com.baidu.hi.common.AccountUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class FriendActivity extends BaseActivity implements AdapterDataListener, PageContainer.OnPageListener, Finishable {

    private static final String TAG = "FriendActivity";
    /**
     * Indexes of the two pages inside scrollViews; also the values saved and read through
     * PreferenceUtil.setFriendPage and getFriendPage.
     */
    private static final int PAGE_SUB_LEFT = 0;
    private static final int PAGE_SUB_RIGHT = 1;
    /**
     * The letter index bar is shown only when the contacts adapter holds more than this many
     * items, so 16 or more.
     */
    private static final int NEED_SHOW_LETTERBAR_NUM = 15;

    /**
     * Returned from initHandler; messages sent to it end up in handleMessage below.
     */
    private final Handler friendHandler = new ActivityHandler(this);

    PageContainer scrollViews;
    NaviBar naviBar;
    PinnedExpandableListView teamAndFriendList;
    LinearLayout mContactsContainer;
    FrameLayout mContactsIndexContainer;
    private LetterSearchBar letterSearchBar;
    private LinearLayout leftEmptyView;
    private View rightEmptyView;
    ListView mContactList;
    ContactsSelectAdapter mContactsSelectAdapter;
    TeamFriendListAdapter friendAdapter;

    private CharacterParser characterParser;

    private TextView letterSearchDialog;

    private RelativeLayout mContentLoading;

    private PinyinComparator pinyinComparator;

    @Override
    protected void initParam(final Context context) {
        // Uses letterSearchBar and letterSearchDialog, which initView assigns, so initView must
        // have run first.
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        letterSearchBar.setTextView(letterSearchDialog);
    }

    @SuppressLint("InflateParams")
    @Override
    protected void initView(final Context context) {
        naviBar = (NaviBar) findViewById(R.id.navibar_layout);
        scrollViews = (PageContainer) findViewById(R.id.scrollviews);

        // about friends view
        LayoutInflater factory = getLayoutInflater();
        // Inflated with no parent because scrollViews.addView attaches it as page 0 just below.
        mContactsContainer = (LinearLayout) factory.inflate(R.layout.contact_friend_group_container, null);
        leftEmptyView = (LinearLayout) mContactsContainer.findViewById(R.id.no_contact);
        mContentLoading = (RelativeLayout) mContactsContainer.findViewById(R.id.content_loading);
        scrollViews.addView(mContactsContainer, PAGE_SUB_LEFT);

        // about contacts view
        mContactsIndexContainer = (FrameLayout) factory.inflate(R.layout.contacts_container_no_search, null);
        mContactList = (ListView) mContactsIndexContainer.findViewById(R.id.list_contacts);
        rightEmptyView = mContactsIndexContainer.findViewById(R.id.no_contacts);
        letterSearchBar = (LetterSearchBar) mContactsIndexContainer.findViewById(R.id.letter_search_bar);
        letterSearchDialog = (TextView) mContactsIndexContainer.findViewById(R.id.letter_search_dialog);
        scrollViews.addView(mContactsIndexContainer, PAGE_SUB_RIGHT);

        scrollViews.setPageListener(this);
    }

    @Override
    public void notifyAdapterDataSetChanged(int adpterType, int adpterCount) {
        // Type 1 is the callback the friend-page branch handles and type 3 the one the contacts
        // branch handles. A count of zero or less shows that page's empty view, and either branch
        // hides the loading spinner.
        if (1 == adpterType) {
            if (adpterCount <= 0) {
                leftEmptyView.setVisibility(View.VISIBLE);
                teamAndFriendList.setEmptyView(leftEmptyView);
            } else {
                leftEmptyView.setVisibility(View.GONE);
                // A single group is expanded on its own, so a one-group list doesn't open
                // collapsed.
                if (friendAdapter.getGroupCount() == 1) {
                    teamAndFriendList.expandGroup(0);
                }
            }
            showOrHideLoading(false);
        }

        if (3 == adpterType) {
            if (adpterCount <= 0) {
                rightEmptyView.setVisibility(View.VISIBLE);
                mContactList.setEmptyView(rightEmptyView);
            } else {
                rightEmptyView.setVisibility(View.GONE);
            }
            // Recomputed on every contacts load, because the bar's visibility depends on the item
            // count.
            initLetterSearchBar(mContactsSelectAdapter);
            showOrHideLoading(false);
        }
    }

    @Override
    protected void initListener(final Context context) {
        naviBar.setCenterMenuVisibility(View.VISIBLE);
        naviBar.setCenterLeftBtnText(HiApplication.context.getString(R.string.topic_create_navibar_centerleft));
        naviBar.setCenterRightBtnText(HiApplication.context.getString(R.string.topic_create_navibar_centerright));

        naviBar.setBackVisibility(View.VISIBLE);
        naviBar.setBackListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                FriendActivity.this.finish();
            }
        });

        // The forward button opens a menu anchored to the navigation bar.
        naviBar.setForwardListener(new MenuClickListener(FriendActivity.this, 1, R.id.navibar_layout));

        naviBar.setCenterBtnsCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The left button re-inserts the friend container at index 0 and snaps to the left
                // page. The right button creates the contacts adapter if none exists, or restarts
                // its load, then re-inserts the contacts container at index 1 and snaps to the
                // right page.
                if (checkedId == R.id.title_radio_left_btn_id) {
                    if (mContactsContainer != null) {
                        scrollViews.removeViewAt(0);
                        scrollViews.addView(mContactsContainer, 0);
                    }
                    scrollViews.snapToScreen(PAGE_SUB_LEFT);
                    naviBar.setCenterMenuChecked(true);
                } else {
                    if (mContactsSelectAdapter == null) {
                        mContactsSelectAdapter = new ContactsSelectAdapter(
                                FriendActivity.this,
                                mContactList,
                                true,
                                98L, 2);
                        mContactsSelectAdapter.startLoad();
                        initLetterSearchBar(mContactsSelectAdapter);
                        mContactList.setAdapter(mContactsSelectAdapter);
                    } else {
                        mContactsSelectAdapter.startLoad();
                        initLetterSearchBar(mContactsSelectAdapter);
                    }
                    if (mContactsIndexContainer != null) {
                        scrollViews.removeViewAt(1);
                        scrollViews.addView(mContactsIndexContainer, 1);
                    }
                    scrollViews.snapToScreen(PAGE_SUB_RIGHT);
                    // Run right after startLoad, so it sees the adapter's count at that moment;
                    // notifyAdapterDataSetChanged updates the same empty view again when loading
                    // reports back.
                    hideEmptyView();
                }
            }
        });

        mContactList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                // Image loading is paused during touch scrolling and flinging and resumed when the
                // list goes idle; idle also clears the adapter's busy flag.
                switch (scrollState) {
					case OnScrollListener.SCROLL_STATE_IDLE:
						ImageLoader2.getInstance().resume();
						if (mContactsSelectAdapter != null) {
							mContactsSelectAdapter.setBusy(false);
						}
						break;
					case OnScrollListener.SCROLL_STATE_FLING:
					case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						ImageLoader2.getInstance().pause();
						break;
					default:
						break;
				}
            }

			@Override
			public void onScroll(AbsListView paramAbsListView,
					int paramInt1, int paramInt2, int paramInt3) {
			}
        });

        letterSearchBar.setOnTouchingLetterChangedListener(new LetterSearchBar.LetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(final String s, final int touchType) {
                // Touch type 0 jumps to the top of the list. Any other type jumps to the first row
                // of the touched letter's section, and a position of -1 means the section has no
                // rows, so the list stays put.
                if (touchType == 0) {
                    mContactList.setSelection(0);
                } else {
                    // 该字母首次出现的位置
                    int position = mContactsSelectAdapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        mContactList.setSelection(position);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // The current page is saved before the adapters are flushed and cancelled, so onStart can
        // reopen the same page later.
        HiApplication.getInstance().unregisterBus(this);
        PreferenceUtil.setFriendPage(scrollViews.getCurrentScreen());
        if (friendAdapter != null) {
            friendAdapter.flushData();
        }
        if (mContactsSelectAdapter != null) {
            mContactsSelectAdapter.cancelLoad();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // initFriendView and initContactsSortView read mContactsContainer and mContactList, which
        // initView assigns, so they must run after super.onCreate.
        super.onCreate(savedInstanceState);

        initFriendView();
        initContactsSortView();

        HiApplication.getInstance().registerBus(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // After 300 ms, a saved page of 1 unchecks the center menu and jumps straight to the right
        // page; any other saved value leaves the view as it is.
        scrollViews.postDelayed(new Runnable() {
            @Override
            public void run() {
                int currentpage = PreferenceUtil.getFriendPage();
                if (currentpage == 1) {
                    naviBar.setCenterMenuChecked(false);
                    scrollViews.setToScreen(PAGE_SUB_RIGHT);
                }
            }
        }, 300);
    }

    void handleMessage(final Message msg) {
        // Most listed codes trigger an incremental refresh. Codes 769 and 12306 force a full
        // reload through initData. Code 10496 reloads the friend adapter and rechecks the contacts
        // empty view, and other codes are ignored.
        switch (msg.what) {
            case 0:
            case 17:
            case 26:
            case 4100:
            case 4372:
            case 4377:
            case 36887:
            case 36889:
                refreshFriendList(false);
                break;
            case 769:
            case 12306:
                refreshFriendList(true);
                break;
            case 10496:
                if (null != friendAdapter) {
                    friendAdapter.initData();
                }
                hideEmptyView();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the contacts empty view only when there are neither contacts nor follows.
     */
    void hideEmptyView() {
        // Returns without a change until initView has created both views.
        if (rightEmptyView == null || mContactList == null) {
            return;
        }
        // A non-empty follow list keeps the empty view hidden even when the contacts adapter has
        // no rows, since follows are shown in the list header.
        if ((mContactsSelectAdapter != null && mContactsSelectAdapter.getCount() > 0) || !FollowManager.getInstance().getFollowList().isEmpty()) {
            rightEmptyView.setVisibility(View.GONE);
        } else {
            rightEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the activity only weakly, so queued messages don't keep a finished activity in memory;
     * once it is collected, incoming messages are dropped.
     */
    private static class ActivityHandler extends Handler {

        private final WeakReference<FriendActivity> activityRef;

        ActivityHandler(final FriendActivity activity) {
            activityRef = new WeakReference<FriendActivity>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            final FriendActivity activity = activityRef.get();
            if (null == activity) {
                return;
            }
            activity.handleMessage(msg);
        }
    }

    /**
     * init friend view
     */
    private void initFriendView() {
        // Runs the setup only once; later calls leave the existing list and adapter in place.
        if (teamAndFriendList == null) {
            teamAndFriendList = (PinnedExpandableListView) mContactsContainer.findViewById(R.id.contact_list);
            final View teamItem = this.getLayoutInflater().inflate(R.layout.team_item, teamAndFriendList, false);
            // An inflated team row serves as the pinned header that onScroll keeps in step with
            // the top visible group.
            teamAndFriendList.setPinnerHeaderView(teamItem);
            friendAdapter = new TeamFriendListAdapter(this);
            teamAndFriendList.setAdapter(friendAdapter);
            friendAdapter.initData();
            friendAdapter.setActivity(this);
            // The spinner stays visible until notifyAdapterDataSetChanged reports a load result.
            showOrHideLoading(true);

            teamAndFriendList.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                    // While the friend list is moving, this also pauses ContactDataLogic's block
                    // requests and marks the adapter busy; idle reverses all three.
                    switch (scrollState) {
                        case OnScrollListener.SCROLL_STATE_IDLE:
                            ImageLoader2.getInstance().resume();
                            ContactDataLogic.getInstance().resumeBlockRequests();
                            if (friendAdapter != null) {
                                friendAdapter.setBusy(false);
                            }
                            break;
                        case OnScrollListener.SCROLL_STATE_FLING:
                        case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                            ImageLoader2.getInstance().pause();
                            ContactDataLogic.getInstance().pauseBlockRequests();
                            if (friendAdapter != null) {
                                friendAdapter.setBusy(true);
                            }
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onScroll(final AbsListView view,
                                     final int firstVisibleItem, int visibleItemCount, final int totalItemCount) {
                    // Converts the flat first-visible row into a packed position, then unpacks the
                    // group and child so the pinned header can show the right group.
                    final long index = teamAndFriendList.getExpandableListPosition(firstVisibleItem);
                    final int group = ExpandableListView.getPackedPositionGroup(index);
                    final int child = ExpandableListView.getPackedPositionChild(index);
                    teamAndFriendList.configurePinnedHeader(group, child);
                }
            });

            teamAndFriendList.setOnPinnedHeaderClickLisenter(new OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // Toggles the group of the first visible row, which is the group shown in the
                    // pinned header.
                    final int position = teamAndFriendList.getFirstVisiblePosition();
                    final long index = teamAndFriendList.getExpandableListPosition(position);
                    final int group = ExpandableListView.getPackedPositionGroup(index);
                    if (teamAndFriendList.isGroupExpanded(group)) {
                        friendAdapter.notifyDataSetChanged();
                        teamAndFriendList.collapseGroup(group);
                    } else {
                        friendAdapter.notifyDataSetChanged();
                        teamAndFriendList.expandGroup(group);
                    }
                }

            });

            teamAndFriendList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(final ExpandableListView parent, final View v,
                                            final int groupPosition, final int childPosition, final long id) {
                    View headView = v.findViewById(R.id.friend_head);
                    // The chat target's id is read from a tag stored on the row's head image;
                    // returning false leaves the click open to default handling.
                    final long userImId = (Long) headView.getTag(R.id.tag_imageview_id);
                    IntentUtil.startActivity(FriendActivity.this, Chat.class, "chatUserImid", userImId);
                    return false;
                }
            });
        }
    }

    /**
     * 请求刷新好友列表
     * @param forceRefresh forceRefresh
     */
    private void refreshFriendList(final boolean forceRefresh) {
        // With forceRefresh set, the adapter reloads everything through initData; without it,
        // refreshData runs instead.
        if (forceRefresh) {
            LogUtil.i(TAG, "friend list is visible and need refresh");
            if (null != friendAdapter) {
                friendAdapter.initData();
            }
        } else {
            LogUtil.i(TAG, "friend list is not visible or do not need to refresh");
            if (null != friendAdapter) {
                friendAdapter.refreshData();
            }
        }
    }

    /**
     * init contacts sortlist list view
     */
    private void initContactsSortView() {
        // The first call builds the adapter with checkboxes and its own search bar hidden and
        // registers this activity as its data listener. Later calls only restart the load and
        // recheck the letter bar.
        if (mContactsSelectAdapter == null) {
            mContactsSelectAdapter = new ContactsSelectAdapter(
                    this,
                    mContactList,
                    false,
                    98L, 2);
            mContactsSelectAdapter.startLoad();
            mContactsSelectAdapter.setDataChangeListener(this);
            mContactsSelectAdapter.setHideCheckboxes(true);
            mContactsSelectAdapter.hideSearchBar();
            initLetterSearchBar(mContactsSelectAdapter);
            // An empty FrameLayout with a fixed id is added as a non-selectable list header and
            // then replaced by the follow-list fragment. It is added before setAdapter, which
            // older Android versions require for header views.
            final FrameLayout headerView = new FrameLayout(this);
            headerView.setId(R.id.addgroup_by_id);
            mContactList.addHeaderView(headerView, null, false);
            mContactList.setAdapter(mContactsSelectAdapter);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(headerView.getId(),
                            FollowUserListFragment.newInstance(
                                    R.layout.fragment_follow_user_list2, R.layout.contact_recent_item2)).commit();
        } else {
            mContactsSelectAdapter.startLoad();
            initLetterSearchBar(mContactsSelectAdapter);
        }
        showOrHideLoading(true);

        // 点击某一个item后 跳转到聊天界面
        mContactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view,
                                    final int position, final long id) {
                // Item positions include header rows, so the header count is subtracted before
                // looking up the adapter item. With one header, position 3 reads adapter item 2.
                final int headerCount = mContactList.getHeaderViewsCount();
                final int realPosition = position - headerCount;

                ContactsSelectSort contacts = (ContactsSelectSort) mContactsSelectAdapter.getItem(realPosition);
                // Rows with no item or no display name don't open a chat.
                if (contacts == null || StringUtil2.isNull(contacts.getDisplayName())) {
                    return;
                }
                final long userImId = contacts.getImid();

                IntentUtil.startActivity(FriendActivity.this, Chat.class, "chatUserImid", userImId, "chat_intent_type", 1);
            }
        });

        hideEmptyView();
    }

    /**
     * set letter search bar visible and invisible
     * @param mContactsSelectAdapter mContactsSelectAdapter
     */
    void initLetterSearchBar(final ContactsSelectAdapter mContactsSelectAdapter) {
        // Only the bar's visibility changes with the count; section letters are turned on in both
        // branches.
        if (mContactsSelectAdapter.getCount() > NEED_SHOW_LETTERBAR_NUM) {
            letterSearchBar.setVisibility(View.VISIBLE);
            mContactsSelectAdapter.setShowSectionLetter(true);
        } else {
            letterSearchBar.setVisibility(View.GONE);
            mContactsSelectAdapter.setShowSectionLetter(true);
        }
    }

    /**
     * according to name to filter character and ready for the following sort.
     * @param set set
     */
    private void filledDataByContacts(final ArrayList<ContactsSelectSort> set) {
        // Gives each contact a section letter from the first pinyin letter of its display name,
        // upper-cased. For example, a pinyin of "li" becomes "L". An empty name, empty pinyin or a
        // first character outside A–Z gets "#".
        final int arraySize = set.size();
        for (int i = 0; i < arraySize; i++) {
            final ContactsSelectSort contacts = set.get(i);
            final String name = contacts.getDisplayName();
            if (StringUtil2.isNotNull(name)) {
                String pinyin = characterParser.getPinyin(name);
                if (TextUtils.isEmpty(pinyin)) {
                    set.get(i).setSortLetters("#");
                    continue;
                }
                String sortString = pinyin.substring(0, 1).toUpperCase(Locale.getDefault());
                // 正则表达式，判断首字母是否是英文字母
                if (sortString.matches("[A-Z]")) {
                    set.get(i).setSortLetters(sortString);
                } else {
                    set.get(i).setSortLetters("#");
                }
            } else {
                set.get(i).setSortLetters("#");
            }
        }
    }

    /**
     * get objects according to group id , return sequence accodring to group.
     * @param groupId groupId
     * @param permission permission
     * @return ArrayList
     */
    public ArrayList<ContactsSelectSort> getContactsSelectSortListById(
            final long groupId,
            final int permission) {
        // Permission 2 queries contacts through queryContacts; any other value uses
        // queryAllContacts. Sort letters are filled in before sorting, because the comparator
        // orders by them.
        final long myuserId = AccountUtil.getInstance().getCurrentUserId();
        final ArrayList<ContactsSelectSort> contactsData;
        if (permission == 2) {
            contactsData = MemberManager.getInstance().queryContacts(groupId, myuserId);
        } else {
            contactsData = MemberManager.getInstance().queryAllContacts(groupId, myuserId);
        }
        filledDataByContacts(contactsData);
        // Group id 99 keeps the order the query returned; every other group is sorted with the
        // pinyin comparator.
        if (groupId != 99L) {
            Collections.sort(contactsData, pinyinComparator);
        }
        return contactsData;
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        return dispatchTouchProcess(ev);
    }

    private void showOrHideLoading(final boolean showLoading) {
        // Does nothing when the spinner view was not found.
        if (mContentLoading != null) {
            if (!showLoading) {
                mContentLoading.setVisibility(View.GONE);
            } else {
                mContentLoading.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void page(final int page, final boolean isDrag) {
        LogUtil.d(TAG, "PageListener ---> page: " + page + " | " + isDrag);
    }

    @Override
    protected Handler initHandler() {
        return friendHandler;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_friend;
    }

    @Override
    protected void checkFling(final int flingDir) {
        // A right fling closes the screen; other directions are ignored.
        switch (flingDir) {
            case GESTURE_FLING_RIGHT:
                finish();
                break;
            default:
                break;
        }
    }
}
