/*
 * Shows one contact's profile inside a dialog-style activity. The user id and a fallback name come
 * from the launching intent. The Friend record is loaded through the DataLoadCallback pair
 * loadData and loadFinish, then drawn either as base info plus corporate fields or, when no record
 * exists, as the passed name only. FriendDataHandler forwards bus messages to doUIEventHandler,
 * which starts the same load again whenever contact data changes. The fields imid, name and friend
 * are shared state: loadData writes friend and every show method reads it, so rendering is correct
 * only after a load has stored its result.
 */
package com.baidu.hi.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.dataload.DataLoader;
import com.baidu.hi.eapp.entity.DepartmentEntity;
import com.baidu.hi.eapp.entity.EmployeeAttrEntity;
import com.baidu.hi.eapp.logic.EappContactLogic;
import com.baidu.hi.eapp.logic.EappManager;
import com.baidu.hi.entity.Friend;
import com.baidu.hi.logic.PersonalInfoLogic;
import com.baidu.hi.logic.FriendManager;
import com.baidu.hi.logic.PopupMenuManager;
import com.baidu.hi.logic.ContactDataLogic;
import com.baidu.hi.utils.DataLoadCallback;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.StringUtil2;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.widget.ChangeScrollView;
import com.baidu.hi.widget.RoundImageView;

import java.lang.ref.WeakReference;

/**
 * 好友资料
 *
 */
public class ShareMultiFriendData extends DialogActivity implements DataLoadCallback {
    private static final String TAG = "ShareMultiFriendData";
    private LinearLayout back;
    private RoundImageView headerImageView;//头像
    private TextView friendNickNameTextView;//昵称
    private TextView friendNameTextView;//百度id
    private TextView friendPhoneTextView;
    private TextView friendEmailTextView;
    private TextView friendSeatTextView;
    private View friendSignView;
    private TextView friendSignTextView;
    private ImageView friendSexImg;
    private ChangeScrollView scroller;
    private View friendNameView;
    private View friendPhoneViewLay;
    private View friendEmailViewLay;
    private LinearLayout friendDeptView;//部门集合
    private View friendSeatView;//工位
    private LinearLayout friendUnkownView;//未知的EmployeeAttr
    TextView friendTitleNameTextView;//姓名，顶部显示

    /**
     * Id of the contact being shown. initParam reads it from the intent and it is 0 when the extra
     * is absent. It is the key for every lookup and fetch in this class.
     */
    private long imid = 0;
    /**
     * Latest loaded record. Null selects the name-only mode in getCharacterStatus, so the show
     * methods that dereference it run only when it is set.
     */
    private Friend friend;
    /**
     * Fallback name from the caller, shown only when friend is null. It can become null when the
     * intent has no such extra; setTextView and the isNotNull checks handle that.
     */
    private String name = "";

    /**
     * Load type codes handed to DataLoader and passed back into loadData and loadFinish to choose
     * the branch; both methods switch on the same values.
     */
    private static final int LOAD_FRIEND_WITH_CONTACT_QUERY = 200;
    private static final int LOAD_FRIEND_FROM_LOACL = 201;

    private final PersonalInfoLogic logic = PersonalInfoLogic.getInstance();

    /**
     * Modes returned by getCharacterStatus. Only NO_DB changes what initUIMode draws; the other
     * three render the same way.
     */
    private static final int CHARACTERSTATUS_NO_DB = 0;
    private static final int CHARACTERSTATUS_FRIEND = 1;//正常好友
    private static final int CHARACTERSTATUS_CORP_STRANGER = 3;//企业陌生人
    private static final int CHARACTERSTATUS_NORMAL_STRANGER = 4;//普通陌生人

    public static final int FRIEND_INFO = 1;
    public static final String INFO_TYPE_KEY = "info_type";
    /**
     * Its value equals the literal key that initParam reads the id from.
     */
    public static final String IMID = "im_id";

    /**
     * Returned from initHandler. It reaches the activity only through a weak reference, so pending
     * messages do not keep a closed screen reachable.
     */
    private final FriendDataHandler handler;

    public ShareMultiFriendData() {
        imid = 0;
        name = "";
        handler = new FriendDataHandler(this);
    }

    /**
     * Messages that arrive after the activity has been collected find a null reference and are
     * dropped without work.
     */
    private static class FriendDataHandler extends Handler {
        final WeakReference<ShareMultiFriendData> activityRef;

        FriendDataHandler(final ShareMultiFriendData activity) {
            activityRef = new WeakReference<ShareMultiFriendData>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            final ShareMultiFriendData friendData = activityRef.get();
            if (friendData == null) {
                return;
            }
            friendData.doUIEventHandler(msg);
        }
    }

    /**
     * Routes bus events by message code. Most codes simply reload the record. Code 4102 only shows
     * a contact error toast, 16386 re-reads the cached friend and asks for missing pages, and
     * 12306 reloads only for this contact's id. Unknown codes fall to default and do nothing.
     */
    void doUIEventHandler(final Message msg) {
        switch (msg.what) {
            case 4101:
            case 4372:
            case 4377:
                initFriend();
                break;
            case 100:
                initFriend();
                break;
            case 4374:
            case 4375:
            case 36886:
            case 69636: {
                DataLoader.getInstance().load(ShareMultiFriendData.this, LOAD_FRIEND_WITH_CONTACT_QUERY, this);
                break;
            }
            case 4102:
                MiscUtils.showToast(R.string.personal_data_contact_error);
                break;
            // Re-reads the friend without redrawing. An info or extended-info version of 0 means
            // that page has not been fetched, so it is requested by id; nothing is requested when
            // no cached friend exists.
            case 16386:
                friend = FriendManager.getInstance().getFriend(imid);
                if(friend != null) {
                    if(friend.getInfoVersion() == 0) {
                        ContactDataLogic.getInstance().fetchFriendById(imid);
                    }
                    if (friend.getExtInfoVersion() == 0) {
                        ContactDataLogic.getInstance().fetchSecondPageById(imid);
                    }
                    return;
                }
                break;
            case 12306: {
                // The event carries the friend it concerns; updates for any other id are skipped
                // so unrelated changes cause no reload.
                final long friendId = UIEvent.getInstance().getFriendIdFromMessage(msg);
                if (imid == friendId) {
                    initFriend();
                }
                break;
            }
            case 12307: {
                initFriend();
                break;
            }
            default:
                return;
        }
    }

    /**
     * Also called from showFriendInfo after each render. For the back button a new click listener
     * replaces the earlier one, so repeated calls do not stack handlers there.
     */
    @Override
    protected void initListener(Context context) {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        scroller.setOnScrollListener(new ChangeScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                // The top title shows only once the content has scrolled; back at the top (scrollY
                // 0) it is gone again.
                if (scrollY > 0) {
                    friendTitleNameTextView.setVisibility(View.VISIBLE);
                } else {
                    friendTitleNameTextView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void initParam(Context context) {
        // Missing extras leave imid at 0 and name null. The first contact-query load is started
        // here, so the screen fills in once loadFinish runs.
        imid = getIntent().getLongExtra("im_id", 0);
        name = getIntent().getStringExtra("name");
        DataLoader.getInstance().load(ShareMultiFriendData.this, LOAD_FRIEND_WITH_CONTACT_QUERY, this);
    }

    @Override
    protected void initView(Context context) {
        back = (LinearLayout) findViewById(R.id.back);
        headerImageView = (RoundImageView) findViewById(R.id.friend_data_head_img);
        friendNickNameTextView = (TextView) findViewById(R.id.friend_data_nickname);
        friendSexImg = (ImageView) findViewById(R.id.friend_data_sex_img);
        friendNameTextView = (TextView) findViewById(R.id.friend_data_name_text);
        friendSignTextView = (TextView) findViewById(R.id.friend_data_sign_text);
        friendPhoneTextView = (TextView) findViewById(R.id.friend_data_phone_text);
        friendEmailTextView = (TextView) findViewById(R.id.friend_data_email_text);
        friendSeatTextView = (TextView) findViewById(R.id.friend_data_seat_text);
        friendSignView = findViewById(R.id.friend_data_sign);
        friendNameView = findViewById(R.id.friend_data_name);
        friendPhoneViewLay = findViewById(R.id.friend_data_phone_lay);
        friendEmailViewLay = findViewById(R.id.friend_data_email_lay);
        friendDeptView = (LinearLayout) findViewById(R.id.friend_data_dept);
        friendSeatView = findViewById(R.id.friend_data_seat);
        friendUnkownView = (LinearLayout) findViewById(R.id.friend_data_unkown);
        friendTitleNameTextView = (TextView) findViewById(R.id.share_dialog_name);
        scroller = (ChangeScrollView) findViewById(R.id.scroll);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.share_multi_dialog_friend_detail;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        // Registration is paired with unregisterBus in onDestroy.
        HiApplication.getInstance().registerBus(this);
        EappContactLogic.getInstance().queryOwnCorpAsync(imid);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 获取好友信息
     */
    private void initFriend() {
        // Each refresh re-runs the full contact-query load instead of patching fields, so
        // loadFinish redraws the whole view from the new record.
        DataLoader.getInstance().load(ShareMultiFriendData.this, LOAD_FRIEND_WITH_CONTACT_QUERY, this);
    }

    private void showFriendInfo() {
        // The status is computed first because it decides between the name-only and the full
        // layout.
        initUIMode(getCharacterStatus());
        initListener(this);
    }

    /**
     * 初始化界面
     *
     * @param mode 界面显示模式
     */
    private void initUIMode(final int mode) {
        // Keeps the full layout from running on a null friend; with friend null only the NO_DB
        // branch can proceed.
        if (friend == null && mode != CHARACTERSTATUS_NO_DB) {
            return;
        }
        switch (mode) {
        case CHARACTERSTATUS_NO_DB:
            showNoDbBaseInfo();
            break;
        // Friend, corporate-stranger and normal-stranger modes all show base and corporate info
        // the same way.
        default:
            showBaseInfo();
            showCorpInfo();
            break;
        }
    }

    /**
     * 校验好友关系
     * @return int
     */
    private int getCharacterStatus() {
        if(friend == null) {
            return CHARACTERSTATUS_NO_DB;
        }
        // Relation 1 means a friend. Otherwise the corp id decides: a contact in the viewer's own
        // corp gives 3, any other gives 4.
        if(friend.getFriendeeRelation() == 1) {
            return CHARACTERSTATUS_FRIEND;
        } else {
            //基于EAPP的陌生人
            if(EappManager.getInstance().isSameCorp(friend.getCorpId())) {
                return CHARACTERSTATUS_CORP_STRANGER;
            } else {
                return CHARACTERSTATUS_NORMAL_STRANGER;
            }
        }
    }

    /**
     * 显示基础信息。昵称、性别、百度id、签名信息。以及头像
     */
    private void showBaseInfo() {
        // The display name fills both the nickname line and the top title that the scroll listener
        // reveals.
        if(StringUtil2.isNotNull(friend.getDisplayName())){
            setTextView(friendNickNameTextView, friend.getDisplayName());
            friendNickNameTextView.setVisibility(View.VISIBLE);
            setTextView(friendTitleNameTextView, friend.getDisplayName());
        } else {
            friendTitleNameTextView.setVisibility(View.GONE);
        }

        // Gender code 1 shows the male icon and 2 the female icon; any other value, including 0,
        // hides the icon.
        if(1 == friend.gender) {
            friendSexImg.setImageResource(R.drawable.friend_data_sex_male);
            friendSexImg.setVisibility(View.VISIBLE);
        } else if(2 == friend.gender) {
            friendSexImg.setImageResource(R.drawable.friend_data_sex_female);
            friendSexImg.setVisibility(View.VISIBLE);
        } else {
            friendSexImg.setVisibility(View.GONE);
        }

        // The signature and id rows hide entirely when empty, so a row left over from an earlier
        // render does not stay visible.
        if(StringUtil2.isNotNull(friend.personalComment)) {
            setTextView(friendSignTextView, friend.personalComment);
            friendSignView.setVisibility(View.VISIBLE);
        } else {
            friendSignView.setVisibility(View.GONE);
        }

        if(StringUtil2.isNotNull(friend.baiduId)) {
            setTextView(friendNameTextView, friend.baiduId);
            friendNameView.setVisibility(View.VISIBLE);
        } else {
            friendNameView.setVisibility(View.GONE);
        }
        LogUtil.i("NullP", ":" + headerImageView);
        ImageLoader2.getInstance().displayHeadImage(friend.avatar, R.drawable.default_headicon_online, headerImageView, friend.imId, true, TAG);
    }

    /**
     * 显示手机、邮箱、部门、工位、个人属性值
     */
    private void showCorpInfo(){
        // Each optional field shows its row only when it has text, and hides it otherwise. Because
        // renders repeat, hiding is needed to clear stale values.
        String tmpString = friend.getPhone();
        if(StringUtil2.isNotNull(tmpString)) {
            setTextView(friendPhoneTextView, tmpString);
            friendPhoneViewLay.setVisibility(View.VISIBLE);
        } else {
            friendPhoneViewLay.setVisibility(View.GONE);
        }
        tmpString = friend.getEmail();
        if(StringUtil2.isNotNull(tmpString)) {
            setTextView(friendEmailTextView, tmpString);
            friendEmailViewLay.setVisibility(View.VISIBLE);
        } else {
            friendEmailViewLay.setVisibility(View.GONE);
        }
        // The container is emptied before rows are added, so repeated renders do not duplicate
        // departments. Null entries are skipped, and each row reuses the generic item layout with
        // the department label.
        if(friend.getDepartments() != null && friend.getDepartments().size() > 0) {
            friendDeptView.setVisibility(View.VISIBLE);
            friendDeptView.removeAllViews();
            for(DepartmentEntity entity : friend.getDepartments()) {
                if(entity != null) {
                    View view = View.inflate(this, R.layout.dialog_multi_share_friend_data_item, null);
                    TextView unkownNameTV = (TextView) view.findViewById(R.id.friend_data_unkown_tip);
                    TextView unkownValueTV = (TextView) view.findViewById(R.id.friend_data_unkown_text);
                    unkownNameTV.setText(R.string.dept_tip);
                    unkownValueTV.setText(entity.getDepartmentName());
                    friendDeptView.addView(view);
                }
            }
        } else {
            friendDeptView.setVisibility(View.GONE);
        }
        // The seat row starts hidden and shows the first attribute with the seat name and a
        // non-empty value; the break ignores later matches.
        if(friend.getAttributes() != null && friend.getAttributes().size() > 0) {
            friendSeatView.setVisibility(View.GONE);
            for(EmployeeAttrEntity entity : friend.getAttributes()) {
                if(TextUtils.equals(entity.getName(), "工位") && StringUtil2.isNotEmpty(entity.getValue())) {
                    tmpString = entity.getValue();
                    setTextView(friendSeatTextView, tmpString);
                    friendSeatView.setVisibility(View.VISIBLE);
                    break;
                }
            }
        } else {
            friendSeatView.setVisibility(View.GONE);
        }
        //如果存在其他未匹配的EmployeeAttr
        if(friend.getAttributes() != null && friend.getAttributes().size() > 0) {
            friendUnkownView.setVisibility(View.VISIBLE);
            friendUnkownView.removeAllViews();
            matchUnkownAttrsInEmployeeInfo(friend);
        } else {
            friendUnkownView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示工位、度龄以外的个人属性
     */
    private void matchUnkownAttrsInEmployeeInfo(Friend friend) {
        // Skips null entries and the two excluded names, then inflates one row per remaining
        // attribute. The tp code picks the formatting: 2 joins multiple phone parts, 3 and the
        // default set the single value, and 4 picks one of two URL entries. Phone and URL read
        // getValues, the others read getValue.
        for(EmployeeAttrEntity entity : friend.getAttributes()) {
            if(entity != null) {
                String name = entity.getName();
                if(TextUtils.equals(name, "工位") || TextUtils.equals(name, "度龄")) {
                    continue;
                }
                View view = View.inflate(this, R.layout.dialog_multi_share_friend_data_item, null);
                TextView unkownNameTV = (TextView) view.findViewById(R.id.friend_data_unkown_tip);
                TextView unkownValueTV = (TextView) view.findViewById(R.id.friend_data_unkown_text);
                unkownNameTV.setText(name);
                switch (entity.getTp()) {
                case 2://电话属性
                    handlePhoneAttr(unkownNameTV, unkownValueTV, name, entity.getValues());
                    break;
                case 3://邮箱属性
                    handleEmailAttr(unkownValueTV, entity.getValue());
                    break;
                case 4://URL属性
                    handleUrlAttr(unkownValueTV, entity.getValues());
                    break;
                default://无特殊处理
                    handleTextOrDefaultAttr(unkownValueTV, entity.getValue());
                    break;
                }
                friendUnkownView.addView(view);
            }
        }
    }

    /**
     * Joins the parts with " - ", adding a separator only when the next part exists and is
     * non-empty. For example {"010","","9"}: step 0 appends "010" with no separator because the
     * next is empty, step 1 appends "" then " - ", step 2 appends "9", giving "010 - 9". When
     * values is null neither view is changed.
     */
    private void handlePhoneAttr(TextView nameTextView, TextView valueTextView, String nameValue, String[] values) {
        StringBuilder sb = new StringBuilder();
        if(values != null) {
            for(int i = 0; i < values.length; i++) {
                sb.append(values[i]).append(i == values.length - 1 || !StringUtil2.isNotEmpty(values[i+1]) ? "" : " - ");
            }
            // The landline attribute name is replaced by a localized label; other names stay as
            // given.
            if(TextUtils.equals(nameValue, "座机")) {
                nameValue = getString(R.string.landline_phone_tip2);
            }
            nameTextView.setText(nameValue);
            valueTextView.setText(sb.toString());
        }
    }

    private void handleEmailAttr(TextView valueTextView, String value) {
        valueTextView.setText(value);
    }

    /**
     * Needs at least two entries, and with fewer the value view is left unset. values[0] wins when
     * non-empty, else values[1], else a fixed fallback address. For example {"", "b"} shows "b".
     */
    private void handleUrlAttr(TextView valueTextView, String[] values) {
        if(values != null && values.length > 1) {
            String value;
            if(StringUtil2.isNotEmpty(values[1])) {
                value = values[1];
            } else {
                value = "http://www.baidu.com";
            }
            if (StringUtil2.isNotEmpty(values[0])) {
                value = values[0];
            }
            valueTextView.setText(value);
        }
    }

    private void handleTextOrDefaultAttr(TextView valueTextView, String value) {
        valueTextView.setText(value);
    }

    /**
     * 数据库查询没有获取到该用户的数据时，只显示传入的名字
     */
    private void showNoDbBaseInfo() {
        // Without a record, the passed name fills the id line, the nickname and the title.
        // Signature, phone and email rows are hidden because there is no data for them.
        if(StringUtil2.isNotNull(name)) {
            setTextView(friendNameTextView, name);
            friendNameView.setVisibility(View.VISIBLE);
        } else {
            friendNameView.setVisibility(View.GONE);
        }
        if(StringUtil2.isNotNull(name)) {
            setTextView(friendNickNameTextView, name);
            setTextView(friendTitleNameTextView, name);
            friendNickNameTextView.setVisibility(View.VISIBLE);
        } else {
            friendNickNameTextView.setVisibility(View.GONE);
            friendTitleNameTextView.setVisibility(View.GONE);
        }
        friendSignView.setVisibility(View.GONE);
        friendPhoneViewLay.setVisibility(View.GONE);
        friendEmailViewLay.setVisibility(View.GONE);
    }

    /**
     * 设置text内容，如果内容为NULL，则显示‘--’，替换传入的文字内容
     *
     */
    private void setTextView(final TextView textView, final String text) {
        // Null views are ignored, and null or empty-like text shows "--". Otherwise setText is
        // skipped when the view already holds the same string, so unchanged values are not set
        // again on each reload.
        if (textView != null) {
            if (StringUtil2.isNull(text)) {
                textView.setText("--");
            } else {
                String showText = "";
                if (textView.getText() == null) {
                    showText = "";
                } else {
                    showText = textView.getText().toString();
                }

                if (!showText.equals(text)) {
                    textView.setText(text);
                }
            }
        }
    }

    @Override
    protected Handler initHandler() {
        return handler;
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerBus in onCreate.
        HiApplication.getInstance().unregisterBus(this);
        super.onDestroy();
        PopupMenuManager.getInstance().release();
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        return dispatchTouchProcess(ev);
    }

    @Override
    public void loadData(int type) {
        switch (type) {
            case LOAD_FRIEND_WITH_CONTACT_QUERY: {
                this.friend = FriendManager.getInstance().queryFriend(imid);
                if (friend == null) {
                    FriendManager.getInstance().requestFriendInfo(imid);
                }
                if (friend != null) {
                    if (friend.getInfoVersion() == 0) {
                        ContactDataLogic.getInstance().fetchFriendById(imid);
                    }
                    if (friend.getExtInfoVersion() == 0) {
                        ContactDataLogic.getInstance().fetchSecondPageById(imid);
                    }
                    this.friend = FriendManager.getInstance().queryFriend(imid);
                }
                break;
            }
            case LOAD_FRIEND_FROM_LOACL: {
                this.friend = logic.getFriendInfo(imid);
                break;
            }
            default:
                break;
        }
        // A same-corp contact with no departments yet triggers an employee query for imid, so
        // department rows can appear on a later reload.
        if(friend != null
                && EappManager.getInstance().isSameCorp(friend.getCorpId())
                && (friend.getDepartments() == null || friend.getDepartments().size() == 0)) {
            EappContactLogic.getInstance().queryEmployeeOfUid(imid, 0L);
        }
    }

    @Override
    public void loadFinish(int type) {
        // The contact-query load redraws everything. The local load only refreshes the nickname
        // and title text, leaving the other rows as they were.
        switch (type) {
            case LOAD_FRIEND_WITH_CONTACT_QUERY: {
                showFriendInfo();
                break;
            }
            case LOAD_FRIEND_FROM_LOACL: {
                if (friend != null) {
                    friendNickNameTextView.setText(friend.getDisplayName());
                    friendTitleNameTextView.setText(friend.getDisplayName());
                }
                break;
            }
            default: {
                break;
            }
        }
    }
}
