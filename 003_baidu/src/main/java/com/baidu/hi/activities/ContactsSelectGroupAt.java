/*
 * Lets the user pick members of a group or topic chat to mention, plus an optional
 * mention-everyone row and a read-receipt switch, and returns the picks to the caller in a result
 * bundle. ContactsSelectGroupLogic builds the member rows, which then get sort letters, are sorted
 * with PinyinComparator and are merged with the current picks. This runs either on a SortDataTask
 * or directly on the UI thread in refreshOnUI. Tapping a row or a search hit adds an avatar to
 * contactsSelectHeaderContainer, and the container's callbacks into this activity keep
 * selectedIds, isAtAllSelected and the done button in step. Handler messages filtered by imid
 * trigger reloads, and the first finished sort starts one remote member fetch; imid, members,
 * membersRecent and startLoadRemote are static, so every instance shares them.
 */
package com.baidu.hi.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;
import com.baidu.hi.adapter.ContactsSelectAdapter2;
import com.baidu.hi.adapter.GlobalSearchAdapter;
import com.baidu.hi.db.GroupMemberDao;
import com.baidu.hi.db.TopicFriendDBUtil;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.entity.ContactsSelectSort;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.group.applogic.GroupCardManager;
import com.baidu.hi.group.applogic.GroupCardManager.CardCallback;
import com.baidu.hi.group.cache.GroupCard;
import com.baidu.hi.logic.GroupMemberLogic;
import com.baidu.hi.logic.GroupManager;
import com.baidu.hi.logic.ContactsSelectGroupLogic;
import com.baidu.hi.logic.MemberManager;
import com.baidu.hi.logic.ContactDataLogic;
import com.baidu.hi.logic.TopicManager;
import com.baidu.hi.search.SearchPanel;
import com.baidu.hi.utils.CharacterParser;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.PinyinComparator;
import com.baidu.hi.utils.StringUtil2;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.widget.ContactsSelectHeaderContainer;
import com.baidu.hi.widget.ContactsSelectHeaderWapper;
import com.baidu.hi.widget.EmptyView;
import com.baidu.hi.widget.HorizontalSmoothScrollView;
import com.baidu.hi.widget.LetterSearchBar;
import com.baidu.hi.widget.NaviBar;
import com.baidu.hi.widget.Switch;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 联系人列表选择<br/>
 */
public class ContactsSelectGroupAt extends BaseActivity implements
        CardCallback,
        ContactsSelectHeaderContainer.OnChildChangedListener {
    private static final String TAG = "ContactsSelectGroupAt";

    /**
     * 朋友ID列表扩展KEY
     */
    public static final String KEY_DEFAULT_SELECT_FRIENDS = "key_default_select_friends";
    /**
     * 群组IMID扩展KEY
     */
    public static final String KEY_IMID = "key_imid";

    /**
     * 群组类型扩展KEY
     */
    public static final String KEY_CHAT_TYPE = "key_chat_type";

    /**
     * 是否是已读回执扩展KEY
     */
    public static final String KEY_IS_RECEIPT = "isReceipt";
    /**
     * 是否从图标入口进入扩展KEY
     */
    public static final String KEY_IS_FROM_ICON = "isFromIcon";

    /**
     * 已读回执取消选项
     */
    public static final String KEY_IS_RECEIPT_CANCELED = "isReceiptCanceled";

    /**
     * At全体扩展KEY
     */
    public static final String KEY_IS_ATALL = "isAtAll";

    /**
     * 选择的id列表
     */
    public static final String KEY_SELECTIDS = "selectedIds";
    /**
     * selectedAtAllId 扩展key
     */
    public static final String KEY_ATALL_SELECTEDID = "selectedAtAllId";
    /**
     * 群组IMID
     */
    static long imid = 0;
    /**
     * 群组类型
     */
    int chatType;
    /**
     * 最近@成员列表
     */
    static List<Long> membersRecent = new ArrayList<Long>();
    /**
     * 群成员
     */
    static List<Contact> members;

    /**
     * Ids passed in under KEY_DEFAULT_SELECT_FRIENDS. Matching rows are marked fixed, always pass
     * isBeyond and count toward the 50-pick limit. initParam replaces null with an empty array, so
     * later loops over it need no null check.
     */
    private long[] friendsId;

    private FrameLayout contactsLayout;
    private NaviBar navibarLayout;
    LinearLayout contentLayout;
    RelativeLayout rootLayout;

    private View searchBox;

    SearchPanel searchListView;

    /**
     * 列表头部视图(含阅读回执开关与搜索框)
     */
    private View receiptSwitch;

    /**
     * 阅读回执开关
     */
    private Switch mSwitch;

    /**
     * 右侧字母搜索栏
     */
    LetterSearchBar letterSearchBar;
    /**
     * 右侧字母选择过程中显示的TextView
     */
    private TextView letterSearchDialog;
    /**
     * 横向ScrollView
     */
    private HorizontalSmoothScrollView contactsSelectScroll;
    /**
     * 已选择信息容器
     */
    ContactsSelectHeaderContainer contactsSelectHeaderContainer;
    /**
     * 汉字转化成拼音的类
     */
    private CharacterParser characterParser;

    /**
     * 排序数据
     */
    ArrayList<ContactsSelectSort> mContactsSelectSort;
    /**
     * 排序工具
     */
    PinyinComparator pinyinComparator;
    /**
     * 排序数据适配器
     */
    ContactsSelectAdapter2 mContactsSelectAdapter;
    /**
     * 最大可选联系人数
     */
    private static final int MAX_SELECT_SIZE = 50;

    /**
     * 是否是已读回执的状态,用于判断是否取消添加
     */
    boolean isReceiptOld;

    /**
     * 是否开启已读回执
     */
    boolean isReceipt;

    /**
     * 是否从图标入口进入
     */
    boolean isFromIcon;
    /**
     * 是不是选择了All 选项
     */
    boolean isAtAllSelected;

    /**
     * 空列表提示
     */
    private EmptyView noContacts;

    /**
     * 是否显示@全体成员列表
     */
    boolean isShowAtAll = true;

    /**
     * 完成按钮
     */
    private Button btnContactsSelect;

    /**
     * 选择的id列表
     */
    List<Long> selectedIds;

    /**
     * listview
     */
    ListView listContacts;

    /**
     * 被选中的@全体成员项ID
     */
    long selectedAtAllId;
    /**
     * 是否是第一次加载且是第一次返回，那么意味着kids还未同步回来
     */
    private boolean firstLoadAndFirstReturn;
    /**
     * 当前群联系人的变更时间
     */
    private long contactsTimestamp;

    /**
     * true - 已经同步过一次远端数据
     * false - 尚未同步数据，考虑起见，仅同步一次远端数据
     */
    static boolean startLoadRemote = false;

    /**
     * Handed to the base class through initHandler. It holds the activity only weakly and forwards
     * each message to handleMessage below.
     */
    private final Handler contactsSelectHandler = new WeakHandler(this);

    /**
     * 对排序后的list添加全体成员
     */
    private ContactsSelectSort fillAtAllItem() {
        // Builds the mention-everyone row. Its imid is the chat's own imid, which onChildAdded
        // stores as selectedAtAllId. Its sort letter "*" is set here because the row is inserted
        // after sorting, so filledDataByContacts never sees it. Group chats (chatType 2) get
        // contact type 2 with the group's head and name when the group is cached, topic chats
        // (chatType 6) get type 3, and any other chat keeps the default type; addSelectedFriend
        // picks the avatar loader from that type.
        ContactsSelectSort css = new ContactsSelectSort();
        if (chatType == 2) {
            Group group = GroupManager.getInstance().getGroup(imid);
            css.setContactType(2);
            if (group != null) {
                css.setGroupHead(group.head);
                css.setGroupName(group.getDisplayName());
            }
        } else if (chatType == 6) {
            css.setContactType(3);
        }
        css.setDisplayName(getString(R.string.group_at_all_member));
        css.setGroupImid(imid);
        css.setImid(imid);
        css.setSortLetters("*");
        css.setSelected(false);
        css.setSelectable(true);
        return css;
    }


    private void getGroupCards() {
        // Cards are requested only when the group is cached; the stored cardTimestamp is passed
        // with this activity as callback, and onSuccess reloads the list when cards arrive.
        Group group = GroupManager.getInstance().getGroup(imid);
        if (group != null) {
            GroupCardManager.getInstance().requestCards(imid, group.cardTimestamp, this);
        }
    }

    private void initGroupAtView() {
        // Starts from an empty list and a hidden letter bar until the first SortDataTask finishes.
        // It uses letterSearchBar and receiptSwitch, which initView assigns, so those must be set
        // before this runs.
        mContactsSelectSort = new ArrayList<ContactsSelectSort>();
        letterSearchBar.setVisibility(View.GONE);

        if (listContacts == null) {
            listContacts = (ListView) findViewById(R.id.list_contacts);
        }

        if (noContacts == null) {
            noContacts = (EmptyView) findViewById(R.id.no_contacts);
            noContacts.setText(getResources().getString(R.string.group_at_no_member));
        }

        // The empty view starts with the no-member text; initGroupAtDataFromRemote swaps it for a
        // no-network text when offline.
        listContacts.setEmptyView(noContacts);

        listContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View convertView,
                                    int dataPosition, long arg3) {

                // List positions are one ahead of mContactsSelectSort because receiptSwitch is
                // added below as a header, so list position 3 maps to data index 2.
                if (dataPosition != 0) { // 位置0为列表头部视图

                    // 当前联系人字符串
                    final String currentStr = mContactsSelectSort.get(
                            dataPosition - 1).getDisplayName();
                    // 前面的A-Z是不需要绑定item事件
                    if (StringUtil2.isSectionLetter(currentStr)) {
                        return;
                    }
                    // 当前联系人对象
                    ContactsSelectSort current = mContactsSelectSort.get(
                            dataPosition - 1);
                    // 如果已经被选
                    if (current.isSelected()) {
                        // 取消选中
                        current.setSelected(false);
                        // 复选框状态设置为未选中
                        convertView.findViewById(R.id.chk_is_select).setSelected(
                                false);
                        // 从头像容器中移除当前被选人头像
                        View contactsSelectHeaderWapper = getHeaderWapperByFriendId(
                                current.getImid());
                        // A null result means no avatar exists for this id, so the container is
                        // left alone. When an avatar is removed, onChildRemoved drops the id from
                        // selectedIds or clears the at-all pick.
                        if (contactsSelectHeaderWapper != null) {
                            contactsSelectHeaderContainer
                                    .removeView(contactsSelectHeaderWapper);
                        }
                    } else {
                        // 超出最大可选人数则不选中
                        if (isBeyond(current.getImid())) {
                            return;
                        }
                        // 复选框状态设置为选中
                        convertView.findViewById(R.id.chk_is_select).setSelected(
                                true);
                        // 被选成员状态设置为已选
                        current.setSelected(true);
                        // 向已选人容器中添加该成员
                        addSelectedFriend(current, dataPosition - 1);
                    }
                    // 刷新数据
                    mContactsSelectAdapter.notifyDataSetChanged();
                    // 更新最近联系人
                    updateRecentMember(chatType, imid, mContactsSelectSort.get(dataPosition - 1).getImid());
                }
            }
        });
        // The adapter is created only once, so the header is added once and the one-row offset
        // used in the click handler holds on later calls.
        if (mContactsSelectAdapter == null) {
            mContactsSelectAdapter = new ContactsSelectAdapter2(this,
                    mContactsSelectSort, true);
            initLetterSearchBar(mContactsSelectAdapter, mContactsSelectSort);
            listContacts.addHeaderView(receiptSwitch);

            listContacts.setAdapter(mContactsSelectAdapter);
        }
        // The list is filled by SortDataTask, which also starts the single remote fetch when it
        // finishes.
        updateGroupAtData();
        LogUtil.D(TAG, "updateGroupAtData - initGroupAtView");
    }

    /**
     * 刷新UI
     */
    private void refreshOnUI() {
        // Same pipeline as SortDataTask.loadAndSortData but run synchronously on the calling
        // thread; it is used for the first member-list reply and for message 12369 with arg1 1.
        // Recent ids are loaded first because filledDataByContacts reads membersRecent to give
        // recent members "@". Then come sort letters and sorting, and only after that the at-all
        // row at index 0 and the merge of current picks.
        membersRecent = MemberManager.getInstance().getRecentMemberIds(imid, chatType);

        mContactsSelectSort = ContactsSelectGroupLogic.getInstance().getMemberSortList(imid, chatType);
        filledDataByContacts(mContactsSelectSort);

        Collections.sort(mContactsSelectSort, pinyinComparator);

        // An empty member list gets neither the at-all row nor a merge, so it stays empty and the
        // empty view shows.
        if (mContactsSelectSort.size() > 0) {
            // 添加@全体成员项到第一条
            addAtAllItem(mContactsSelectSort);
            mergeSelectedContacts(mContactsSelectSort);
        }
        if (mContactsSelectSort.size() < 1) {
            letterSearchBar.setVisibility(View.GONE);
        } else {
            letterSearchBar.setVisibility(View.VISIBLE);
        }

        initLetterSearchBar(mContactsSelectAdapter, mContactsSelectSort);
        // mContactsSelectSort is reassigned above and handed to the adapter here; the click
        // handler reads mContactsSelectSort by index, so both must refer to the same list.
        mContactsSelectAdapter.setContacts(mContactsSelectSort);
    }

    /**
     * 设置idr索引的margin
     */
    private void setLetterSearchBarMargin() {
        // The header is measured with UNSPECIFIED specs, giving its natural height, and that
        // height becomes the bar's top margin so the letter bar starts below the header. Left,
        // right and bottom margins are copied from the current params, whose cast requires the bar
        // to sit in a FrameLayout, and the width is then fixed at 72 pixels.
        int topMargin = 0;
        if (receiptSwitch != null) {
            final int Measure_spec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            receiptSwitch.measure(Measure_spec, Measure_spec);
            topMargin = receiptSwitch.getMeasuredHeight();
        }
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        FrameLayout.LayoutParams oriLp = (FrameLayout.LayoutParams) letterSearchBar.getLayoutParams();
        params.setMargins(oriLp.leftMargin, topMargin, oriLp.rightMargin,
                oriLp.bottomMargin);
        params.gravity = Gravity.END;
        letterSearchBar.setLayoutParams(params);
        letterSearchBar.getLayoutParams().width = 72;
    }

    @Override
    @SuppressLint("InflateParams")
    protected void initView(Context context) {
        // 主页布局
        contactsLayout = (FrameLayout) findViewById(R.id.contacts_layout);
        // 标题栏
        navibarLayout = (NaviBar) findViewById(R.id.navibar_layout);
        // 最右侧搜索栏
        letterSearchBar = ((LetterSearchBar) findViewById(R.id.letter_search_bar));
        // 点击搜索栏时显示的字母
        letterSearchDialog = (TextView) findViewById(R.id.letter_search_dialog);
        // 已选人容器ScrollView
        contactsSelectScroll = (HorizontalSmoothScrollView) findViewById(R.id.contacts_select_scroll);
        // 已选人容器
        contactsSelectHeaderContainer = (ContactsSelectHeaderContainer) findViewById(R.id.contacts_select_header_container);
        // 完成按钮
        btnContactsSelect = (Button) findViewById(R.id.btn_contacts_select);


        // 阅读回执
        receiptSwitch = LayoutInflater.from(this).inflate(
                R.layout.receipt_switch, null);
        // The header inflated here holds the read-receipt switch and a search box. The edit field
        // is hidden and the static search text is shown, and the box's click listener opens
        // SearchPanel through startSearch.
        mSwitch = (Switch) receiptSwitch.findViewById(R.id.receipt_msg_switch);

        searchBox = receiptSwitch.findViewById(R.id.search_box2);
        receiptSwitch.findViewById(R.id.search_edit).setVisibility(View.GONE);
        receiptSwitch.findViewById(R.id.search_tv).setVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.contacts_groupat;
    }

    @Override
    protected void checkFling(int margin) {
    }

    @Override
    protected void initParam(Context context) {
        Bundle bundle = getIntent().getExtras();
        if(null != bundle) {
            // Without extras, friendsId becomes an empty array below and both flags stay false.
            friendsId = bundle.getLongArray(KEY_DEFAULT_SELECT_FRIENDS);
            imid = bundle.getLong(KEY_IMID, 0);
            chatType = bundle.getInt(KEY_CHAT_TYPE, 0);
            isReceipt = bundle.getBoolean(KEY_IS_RECEIPT);
            isFromIcon = bundle.getBoolean(KEY_IS_FROM_ICON);
            isReceiptOld = isReceipt;
        }

        // The done button starts enabled only when the screen is opened from the icon entry; after
        // that, onChildNumChanged and switchClick decide its state.
        btnContactsSelect.setEnabled(isFromIcon);

        //如果是初次创建icon可点
        isReceipt = isReceiptOld ? true : isFromIcon;
        mSwitch.setChecked(isReceipt);

        if (friendsId == null) {
            friendsId = new long[0];
        }

        navibarLayout.setBackVisibility(View.GONE);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        letterSearchBar.setTextView(letterSearchDialog);
        navibarLayout.setTitle(getResources()
                .getString(R.string.contacts_select_title));

        // 设置字母右侧搜索栏被按下或者抬起时的回调函数
        letterSearchBar
                .setOnTouchingLetterChangedListener(new LetterSearchBar.LetterChangedListener() {
                    @Override
                    public void onTouchingLetterChanged(String letter, int position) {
                        // Letter position 0 jumps to the header row. Position 1, when recent
                        // members exist, jumps past the header and the at-all row if shown: list
                        // position 2 with at-all, 1 without. Other letters use the adapter's
                        // section lookup, and a letter with no rows (-1) leaves the list where it
                        // is.
                        if (position == 0) {
                            listContacts.setSelection(0);
                        } else if (position == 1 && !isRecentMemberEmpty()) {
                            if (isShowAtAll) {
                                listContacts.setSelection(2);
                            } else {
                                listContacts.setSelection(1);
                            }
                        } else {
                            int sectionPosition = mContactsSelectAdapter
                                    .getPositionForSection(letter.charAt(0));
                            if (sectionPosition != -1) {
                                listContacts.setSelection(sectionPosition);
                            }
                        }
                    }
                });


        // Reset on each launch. startLoadRemote is static, so without this reset a later instance
        // would never start the remote fetch in onPostExecute. The first member-list reply then
        // goes through refreshOnUI, and contactsTimestamp stays 0 until a group fetch sets it.
        startLoadRemote = false;
        firstLoadAndFirstReturn = true;
        contactsTimestamp = 0;
    }

    @Override
    protected void initListener(Context context) {
        navibarLayout.setForwardListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Closes the screen without calling setResult here.
                finish();
            }
        });
        contactsSelectHeaderContainer.setOnChildChangedNotify(this);

        btnContactsSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The result bundle holds the picked ids as a long array, the at-all flag, both
                // receipt flags and the cancellation flag. Fixed ids are not included, since
                // onChildAdded skips fixed rows. KEY_ATALL_SELECTEDID is written only when the
                // at-all row is picked, so readers must check KEY_IS_ATALL first.
                Long[] ls = new Long[selectedIds.size()];
                Bundle bundle = new Bundle();
                bundle.putLongArray(KEY_SELECTIDS,
                        MiscUtils.toLongArray(selectedIds.toArray(ls)));
                bundle.putBoolean(KEY_IS_ATALL, isAtAllSelected);
                bundle.putBoolean(KEY_IS_RECEIPT, isReceipt);
                bundle.putBoolean(KEY_IS_FROM_ICON, isFromIcon);

                // True only when the caller passed receipts on and the user turned them off, e.g.
                // isReceiptOld true and isReceipt false; every other combination gives false.
                boolean isReceiptCanceled = (isReceiptOld && !isReceipt) ? true : false;
                bundle.putBoolean(KEY_IS_RECEIPT_CANCELED, isReceiptCanceled);
                if (isAtAllSelected) {
                    bundle.putLong(KEY_ATALL_SELECTEDID, selectedAtAllId);
                }

                LogUtil.I(TAG, "onClick:: selectedIds->" + selectedIds);
                LogUtil.I(TAG, "onClick:: isAtAllSelected->" + isAtAllSelected);

                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        View.OnClickListener searchListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch();
            }
        };

        searchBox.setOnClickListener(searchListener);

        mSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchClick();
            }
        });

    }

    @Override
    protected Handler initHandler() {
        return contactsSelectHandler;
    }

    /**
     * 开关点击事件
     */
    void switchClick() {
        // Flips the switch and isReceipt by hand with setCheckedFast. Then the done button is
        // enabled exactly when at least one avatar is present, so toggling the switch alone cannot
        // enable it.
        if (mSwitch.isChecked()) {
            mSwitch.setCheckedFast(false);
            isReceipt = false;
        } else {
            mSwitch.setCheckedFast(true);
            isReceipt = true;
        }
        if (contactsSelectHeaderContainer.getChildCount() == 0) {
            btnContactsSelect.setEnabled(false);
        } else {
            btnContactsSelect.setEnabled(true);
        }
    }


    /**
     * 显示字母搜索栏并开启字母分组线
     */
    void initLetterSearchBar(final ContactsSelectAdapter2 adapter, final ArrayList<ContactsSelectSort> contactsSelectSortList) {
        // Shows the letter bar and turns on section headers in the adapter; both reload paths call
        // this after building a new list.
        letterSearchBar.setVisibility(View.VISIBLE);
        adapter.setShowSectionHeader(true);
    }

    /**
     * 添加列表项
     */
    void addSelectedFriend(final ContactsSelectSort css, final int dataPosition) {
        // Creates a head-sized avatar with a left margin and loads its image by contact type. Type
        // 4 goes through ImageLoader with the head URL, 2 becomes a group head built from the
        // stored group head and name, 3 gets the topic default icon, and any other type becomes a
        // personal head keyed by imid. The avatar keeps the row's data index, the container and
        // the row object; selectedIds is updated in the onChildAdded callback, not here.
        final ContactsSelectHeaderWapper contactsSelectHeaderWapper = new ContactsSelectHeaderWapper(this, contactsSelectHeaderContainer, true);
        int size = getResources().getDimensionPixelSize(R.dimen.chat_head);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.leftMargin = getResources ().getDimensionPixelSize (R.dimen.px_15);
        contactsSelectHeaderWapper.setLayoutParams(lp);

        int type = css.getContactType();
        if (type == 4) {
            ImageLoader.getInstance().loadHead(css.getHeadImageUrl(), contactsSelectHeaderWapper);
        } else if (type == 2) {
            String head = Group.buildHeadUrl(css.getGroupHead());
            ImageLoader2.getInstance().displayGroupHead(head, css.getGroupName(), R.drawable.default_headicon_group,
                    contactsSelectHeaderWapper, css.getGroupImid(), true, "ContactsSelectGroupAt");
        } else if (type == 3) {
            ImageLoader2.getInstance().displayHeadIcon(null, R.drawable.default_headicon_group, R.drawable.ic_default_headicon_topic,
                    contactsSelectHeaderWapper, css.getGroupImid(), false, "ContactsSelectGroupAt");
        } else {
            ImageLoader2.getInstance().displayHead(css.getHeadImageUrl(), R.drawable.default_headicon_online,
                    contactsSelectHeaderWapper, css.getImid(), false, "ContactsSelectGroupAt");
        }

        contactsSelectHeaderWapper.setPosition(dataPosition);
        contactsSelectHeaderWapper.setContainer(contactsSelectHeaderContainer);
        contactsSelectHeaderWapper.setContactsSelectSort(css);
        contactsSelectHeaderContainer.addView(contactsSelectHeaderWapper);
        css.setSelected(true);
    }

    /**
     * 为ListView填充数据
     */
    void filledDataByContacts(ArrayList<ContactsSelectSort> contactsSelectSortList) {
        // Sets each row's sort letter in place. Null or blank names get "#" and recent members get
        // "@". Otherwise a row gets the upper-cased first character of getPinyin's result if it is
        // A-Z, and "#" for anything else, including an empty pinyin. The blank-name check comes
        // first, so a recent member with a blank name still gets "#". For example, a pinyin
        // starting with "w" gives "W", and one starting with "9" fails the [A-Z] match and gives
        // "#".
        int length = contactsSelectSortList.size();
        String pinyin;
        for (int i = 0; i < length; i++) {
            String displayName = contactsSelectSortList.get(i).getDisplayName();
            if (displayName == null || displayName.trim().length() == 0) {
                contactsSelectSortList.get(i).setSortLetters("#");
                continue;
            }
            pinyin = characterParser.getPinyin(displayName);
            String sortString = "";
            if (!TextUtils.isEmpty(pinyin)) {
                sortString = pinyin.substring(0, 1).toUpperCase();
            } else {
                LogUtil.e("ContactsSelelctGroupAt", "===---=== pinyin is null displayName = " + displayName);
                sortString = "#";
            }
            if (isContainsRecentMember(contactsSelectSortList.get(i).getImid())) {
                contactsSelectSortList.get(i).setSortLetters("@");
            } else if (sortString.matches("[A-Z]")) {
                contactsSelectSortList.get(i).setSortLetters(sortString);
            } else {
                contactsSelectSortList.get(i).setSortLetters("#");
            }
        }

    }

    /**
     * 根据好友IMID 检索视图层次中是否已存在当前个体
     *
     * @param id
     * @return
     */
    View getHeaderWapperByFriendId(long id) {
        // A linear scan over the avatars that returns the first one whose row imid equals id, or
        // null. Every child is cast to ContactsSelectHeaderWapper, so the container must hold only
        // those. The row's boxed imid is unboxed for the comparison.
        int childCount = contactsSelectHeaderContainer.getChildCount();
        View childAt;
        ContactsSelectHeaderWapper wapper;
        for (int i = 0; i < childCount; i++) {
            childAt = contactsSelectHeaderContainer.getChildAt(i);
            wapper = (ContactsSelectHeaderWapper) childAt;
            if (wapper.getContactsSelectSort().getImid() == id) {
                return childAt;
            }
        }
        return null;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        onFocusChangeForStatusBar(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * @description 头像容器事件回调方法
     */
    @Override
    public void onChildAdded() {
        // Scrolls the horizontal avatar strip by the container's full width so its far end comes
        // into view after an add.
        contactsSelectScroll.smoothScrollToOffset(contactsSelectHeaderContainer.getWidth(), 0);
    }

    @Override
    public void onChildAdded(View child) {
        // Fixed rows never enter selectedIds or the at-all state, so the returned ids hold only
        // picks made on this screen. The at-all row is recognised by isAtAll, and its imid, the
        // chat id, goes to selectedAtAllId instead of the list.
        if (child instanceof ContactsSelectHeaderWapper) {
            ContactsSelectHeaderWapper wapper = (ContactsSelectHeaderWapper) child;
            ContactsSelectSort contactsSelectSort = wapper
                    .getContactsSelectSort();
            if (!contactsSelectSort.isFixed()) {
                if (!contactsSelectSort.isAtAll()) {
                    selectedIds.add(contactsSelectSort.getImid());
                } else {
                    selectedAtAllId = contactsSelectSort.getImid();
                    isAtAllSelected = true;
                }
            }
        }
    }

    @Override
    public void onChildNumChanged() {
        int childCount = contactsSelectHeaderContainer.getChildCount();
        // The label is the completion string formatted with the avatar count, e.g. 3 avatars fill
        // in 3, and the button is enabled only for a count of one or more.
        btnContactsSelect.setText(String.format(getResources().getString(R.string.contacts_select_complete), childCount));
        if (childCount > 0) {
            btnContactsSelect.setEnabled(true);
        } else {
            btnContactsSelect.setEnabled(false);
        }
    }

    @Override
    public void onChildRemoved(View child) {
        if (child instanceof ContactsSelectHeaderWapper) {
            ContactsSelectHeaderWapper wapper = (ContactsSelectHeaderWapper) child;
            ContactsSelectSort contactsSelectSort = wapper
                    .getContactsSelectSort();
            // Removing the at-all avatar clears the flag and sets selectedAtAllId to -1. Any other
            // row drops its imid from selectedIds through remove(Object), since getImid returns a
            // boxed value. The row is then unselected and the list is redrawn so its checkbox
            // clears.
            if (contactsSelectSort.isAtAll()) {
                isAtAllSelected = false;
                selectedAtAllId = -1;
            } else {
                selectedIds.remove(contactsSelectSort.getImid());
            }
            contactsSelectSort.setSelected(false);
            mContactsSelectAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSwipeBackEnable(false);

        // initGroupAtView starts a SortDataTask before selectedIds is created, which is why
        // mergeSelectedContacts checks selectedIds for null. MAX_SELECT_SIZE is only the list's
        // initial capacity; isBeyond enforces the limit.
        initGroupAtView();

        setLetterSearchBarMargin();

        selectedIds = new ArrayList<Long>(MAX_SELECT_SIZE);

        listContacts.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void onScrollStateChanged(AbsListView arg0, int scrollState) {
                // Image loading is paused while the list moves and resumed when it stops. At rest,
                // the current list is handed to the adapter again.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        ImageLoader2.getInstance().pause();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        ImageLoader2.getInstance().resume();
                        mContactsSelectAdapter.setContacts(mContactsSelectSort);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        ImageLoader2.getInstance().pause();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    void handleMessage(Message msg) {
        // Only messages whose obj is a Long equal to this chat's imid are handled; anything else,
        // including a null obj, is dropped. 4115 shows the member-fetch failure toast, and 4113
        // and 12375 reload in the background. 4114 uses refreshOnUI for the first reply and the
        // background reload after that, and 12369 uses refreshOnUI only when arg1 is 1.
        if (!(msg.obj instanceof Long) || ((Long) msg.obj).longValue() != imid) {
            return;
        }
        switch (msg.what) {
            case 4115:
                MiscUtils.showToast(R.string.group_member_get_failed);
                break;
            case 4113:
                updateGroupAtData();
                break;
            case 4114:
                if (firstLoadAndFirstReturn) {
                    firstLoadAndFirstReturn = false;
                    refreshOnUI();
                } else {
                    updateGroupAtData();
                }
                break;
            case 4121:
                LogUtil.D(TAG, "GROUP_SUCCESS");
                if (msg.arg1 == 1) {
                    // With arg1 1, members are refreshed in full only when contactsTimestamp is at
                    // least a week old: 7 * 24 * 3600 * 1000 is 604,800,000 ms, which still fits
                    // in an int. While contactsTimestamp is 0 the difference is the whole current
                    // time, so the refresh runs. Any other arg1 just reloads the list, and in both
                    // cases cards are requested afterwards.
                    boolean isOverdue=System.currentTimeMillis() - contactsTimestamp >= 7 * 24 * 3600* 1000;
                    if (isOverdue) {
                        GroupMemberLogic.getInstance().updateAllGroupMemberInfo(imid);
                    }
                }else {
                    updateGroupAtData();
                }
                getGroupCards();
                break;
            case 12375:
                updateGroupAtData();
                break;
            case 12369:
                if(msg.arg1 == 1) {
                    refreshOnUI();
                } else {
                    updateGroupAtData();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onSuccess(List<GroupCard> arg0) {
        // updateGroupAtData is posted to the UI thread, so the AsyncTask is started there whatever
        // thread delivers the cards.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateGroupAtData();
            }
        });
    }

    void showAmEndProcessor() {
        // Called through SearchPanel. contentLayout is first assigned in startSearch, which builds
        // the panel, so this relies on startSearch having run. It pins the content to the top
        // above bottom_layout, sets the adapter again and shows the letter bar.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ABOVE, R.id.bottom_layout);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        contentLayout.setLayoutParams(params);

        listContacts.setAdapter(mContactsSelectAdapter);
        letterSearchBar.setVisibility(View.VISIBLE);
    }

    void hideAmEndProcessor() {
        // Counterpart of showAmEndProcessor: hides the letter bar and resets the content to full
        // width and wrapped height, without the above-bottom rule.
        letterSearchBar.setVisibility(View.GONE);
        // 内容布局宽度填满父布局，高度为包裹内容
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(layoutParams);
    }

    void startSearch() {
        //init
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);

        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        float blurY = contactsLayout.getTop();
        if (searchListView == null) {
            searchListView = new SearchPanel(this, rootLayout, contentLayout, blurY, new SearchPanel.SearchActionListener() {
                @Override
                public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                    // The hit's id comes from the row's view holder, and the limit is checked
                    // before any change. Every unselected row with that imid is selected and given
                    // an avatar with its data index; already selected rows are left as they are.
                    // The mention frequency is raised either way.
                    long selectedId = ((GlobalSearchAdapter.BaseHolder) view.getTag()).id;

                    if (isBeyond(selectedId)) {
                        return;
                    }

                    int i = 0;
                    int size = mContactsSelectSort.size();
                    for (; i < size; i++) {
                        ContactsSelectSort ontactsSelectSort = mContactsSelectSort.get(i);
                        if (selectedId == ontactsSelectSort.getImid() && !ontactsSelectSort.isSelected()) {
                            ontactsSelectSort.setSelected(true);
                            // 向已选人容器中添加该成员
                            addSelectedFriend(ontactsSelectSort, i);
                        }
                    }
                    // 更新最近联系人
                    updateRecentMember(chatType, imid, selectedId);
                }

                @Override
                public void onItemLongClicked(AdapterView<?> parent, View view, int position, long id) {
                }

                @Override
                public void onSearchTextChanged(String keyWord) {
                    // Searches within the static members list, which setMembers must fill before
                    // the search is used, and feeds the results to the panel's listener.
                    ContactDataLogic.getInstance().searchFriendsAsync(keyWord, imid, members, searchListView.getGlobalSearchListener(), false);
                }

                @Override
                public void showAmEndProcessor() {
                    ContactsSelectGroupAt.this.showAmEndProcessor();
                }

                @Override
                public void hideAmEndProcessor() {
                    ContactsSelectGroupAt.this.hideAmEndProcessor();
                }
            });
        }
        searchListView.showSearchWithHint(null);
    }

    /**
     * 已选择数目是否超出最大
     *
     * @param id
     * @return
     */
    boolean isBeyond(long id) {
        // Ids in friendsId always pass. Otherwise the pick is refused with a toast once fixed ids
        // plus current picks reach 50; with 3 fixed ids and 47 picks, 3 + 47 = 50 >= 50 returns
        // true. Deselecting never calls this, so the limit applies only to new picks.
        for (long friendId : friendsId) {
            if (id == friendId) {
                return false;
            }
        }
        if (selectedIds.size() + friendsId.length >= MAX_SELECT_SIZE) {
            //超出范围，显示toast提醒并返回true
            MiscUtils.showSimpleToastRes(R.string.max_at_num);
            return true;
        }
        return false;
    }

    /**
     * 是否包含最近联系人
     *
     * @param id
     * @return
     */
    private boolean isContainsRecentMember(long id) {
        // Locks the activity while walking membersRecent, which loadAndSortData replaces from
        // SortDataTask's worker thread. Each Long is unboxed to compare with id.
        synchronized (ContactsSelectGroupAt.this) {
            for (Long uid : membersRecent) {
                if (uid == id) {
                    return true;
                }
            }
            return false;
        }
    }

    boolean isRecentMemberEmpty() {
        // When no recent ids are loaded, the letter bar handles position 1 through the section
        // lookup like any other letter.
        return membersRecent.size() < 1;
    }

    /**
     * 在联系人列表中添加全体成员
     */
    void addAtAllItem(ArrayList<ContactsSelectSort> contactsSelectSortList) {
        // Group chats show the at-all row only when GroupMemberDao reports the current user as a
        // manager or owner of the group; topic and other chats always show it. Inserting at index
        // 0 after sorting keeps it first whatever its sort letter, and isShowAtAll stays set for
        // the letter bar's offset.
        isShowAtAll = true;
        if(chatType == 2) {
            long uid = AccountUtil.getInstance().getCurrentUserId();
            if(!GroupMemberDao.getInstance().isManagerOrOwner(imid, uid)) {
                isShowAtAll = false;
            }
        }
        if (isShowAtAll) {
            contactsSelectSortList.add(0, fillAtAllItem());
        }
    }

    /**
     * 更新群成员信息
     */
    void updateGroupAtData() {
        // Each call starts a new SortDataTask, and each finished task replaces the displayed list
        // with its own result.
        SortDataTask sortTask = new SortDataTask();
        sortTask.execute();
    }

    /**
     * 获取远端数据
     */
    void initGroupAtDataFromRemote() {
        // Offline, only the empty view's text changes and nothing is fetched. Group chats need the
        // cached group: its contactsTimestamp is saved for the week check on message 4121, and
        // members are requested from its memberTimestamp. Topic chats load members from 0 when the
        // topic is not cached or when its memberTimestamp is 0; other chat types fetch nothing.
        LogUtil.D(TAG, "initGroupAtDataFromRemote");
        if (!NetworkUtil.isConnected()) {
            noContacts.setText(getResources().getString(
                    R.string.alert_no_network));
            return;
        }
        if (chatType == 2) {
            Group group = GroupManager.getInstance().getGroup(imid);
            if (group == null) {
                return;
            }
            contactsTimestamp = group.contactsTimestamp;
            // A memberTimestamp below 1 means no member data is stored yet, so the next 4114 reply is
            // treated as the first one again.
            if (group.memberTimestamp < 1) {
                firstLoadAndFirstReturn = true;
            }
            GroupMemberLogic.getInstance().getGroupMember(group.gid, 0,group.memberTimestamp );
        } else if (chatType == 6) {
            Topic topic = TopicManager.getInstance().getTopic(imid);
            if (topic == null) {
                TopicManager.getInstance().loadTopicMembers(imid, 0);
                return;
            }
            // 数据库中没有kid可以用的话，那么需要重下
            if (topic.memberTimestamp == 0) {
                TopicManager.getInstance().loadTopicMembers(imid, topic.memberTimestamp);
            }
        }
    }

    /**
     * @description 排序数据异步消息
     */
    class SortDataTask extends AsyncTask<Void, Void, ArrayList<ContactsSelectSort>> {
        @Override
        protected ArrayList<ContactsSelectSort> doInBackground(Void... params) {
            // Builds the list off the UI thread; views are touched only in onPostExecute.
            return loadAndSortData(params);
        }

        @Override
        protected void onPostExecute(
                ArrayList<ContactsSelectSort> contactsSelectSortList) {
            // 将排序好的数据赋值给展示list
            mContactsSelectSort = contactsSelectSortList;
            if (mContactsSelectSort.size() < 1) {
                letterSearchBar.setVisibility(View.GONE);
            } else {
                letterSearchBar.setVisibility(View.VISIBLE);
            }
            initLetterSearchBar(mContactsSelectAdapter, mContactsSelectSort);

            mContactsSelectAdapter.setContacts(mContactsSelectSort);
            // The remote fetch starts at most once per launch, after the local list is shown;
            // startLoadRemote is static and reset in initParam.
            if (!startLoadRemote) {
                initGroupAtDataFromRemote();
                startLoadRemote = true;
            }
        }

        protected ArrayList<ContactsSelectSort> loadAndSortData(Void... params) {
            // Same steps as refreshOnUI, with recent ids loaded first because filledDataByContacts
            // reads them. mergeSelectedContacts reads selectedIds here from the worker thread.
            membersRecent = MemberManager.getInstance()
                    .getRecentMemberIds(imid, chatType);
            ArrayList<ContactsSelectSort> contactsSelectSortList = ContactsSelectGroupLogic.getInstance().getMemberSortList(
                    imid, chatType);

            filledDataByContacts(contactsSelectSortList);
            Collections.sort(contactsSelectSortList, pinyinComparator);
            if (contactsSelectSortList.size() > 0) {
                addAtAllItem(contactsSelectSortList);
                mergeSelectedContacts(contactsSelectSortList);
            }
            return contactsSelectSortList;
        }
    }

    /**
     * 融合传入的已选人员数据和本地联系人数据,将传入的已选成员固定选中,并标记本次已选成员
     *
     * @param contactsSelectSortList
     */
    void mergeSelectedContacts(ArrayList<ContactsSelectSort> contactsSelectSortList) {
        // Rows are rebuilt on every load, so picks are carried over by imid. A row whose imid is
        // in friendsId is marked fixed, and one found in selectedIds is marked selected. Null rows
        // are skipped, and each row costs a scan of friendsId and one of selectedIds.
        for (ContactsSelectSort contactsSelectSort : contactsSelectSortList) {
            if (contactsSelectSort != null) {
                // 通过IMID比对出本地成员列表中的已选成员，将相应数据赋值
                for (long friendId : friendsId) {
                    if (contactsSelectSort.getImid().equals(friendId)) {
                        contactsSelectSort.setFixed(true);
                        break;
                    }
                }
                if (selectedIds != null
                        && selectedIds.indexOf(contactsSelectSort.getImid()) >= 0) {
                    contactsSelectSort.setSelected(true);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Reports result code 0, Activity.RESULT_CANCELED, so the caller receives no picks.
        setResult(0);
        finish();
    }

    /**
     * 更新最近@成员
     * @param chatType
     * @param imid
     * @param uid
     */
    public static void updateRecentMember(final int chatType, final long imid, final long uid) {
        // The database write runs on TaskExecutor; the class lock covers only creating and
        // submitting the task, not the write itself. Chat type 2 raises the group member's
        // at-frequency, 6 the topic friend's, and other types do nothing.
        synchronized (ContactsSelectGroupAt.class) {
            Runnable mRunnable = new Runnable() {
                @Override
                public void run() {
                    if (chatType == 2) {
                        GroupMemberDao.getInstance().increaseAtFrequency(imid, uid);
                    } else if (chatType == 6) {
                        TopicFriendDBUtil.getInstance().incrementGroupFreq(imid, uid);
                    }
                }
            };
            TaskExecutor.getInstance().execute(mRunnable);
        }
    }

    /**
     * 设置群成员
     * @param members
     */
    public static void setMembers(final List<Contact> members) {
        // The static field keeps the passed reference, shared by every instance, and search reads
        // it.
        ContactsSelectGroupAt.members = members;
    }

    private static class WeakHandler extends Handler {
        /**
         * Holding the activity through a WeakReference lets it be collected while messages are
         * still queued; once it is cleared, messages are dropped.
         */
        private final WeakReference<ContactsSelectGroupAt> activityRef;

        WeakHandler(ContactsSelectGroupAt groupAt) {
            activityRef = new WeakReference<ContactsSelectGroupAt>(groupAt);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            ContactsSelectGroupAt activity = activityRef.get();
            if (activity == null) {
                return;
            }

            activity.handleMessage(msg);
        }
    }
}
