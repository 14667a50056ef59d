/*
 * Shows a contact's profile screen and the actions offered on it, keyed by the long id passed in
 * the intent. initParam reads the extras and starts a DataLoader load. loadData fills the shared
 * friend field, and loadFinish calls showFriendInfo, which picks one of four relationship modes,
 * fills the views and rebinds the listeners. Event-bus employee events, handler messages, the
 * add-friend callback and returning activities all start new loads, so the screen is redrawn by
 * repeating that same path. Follow requests are recorded in followCache, so only results this
 * screen asked for produce a toast.
 */
package com.baidu.hi.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.cloud.command.Command;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.dataload.DataLoader;
import com.baidu.hi.devicelinkage.logic.DeviceLinkageLogic;
import com.baidu.hi.eapp.entity.DepartmentEntity;
import com.baidu.hi.eapp.entity.EmployeeAttrEntity;
import com.baidu.hi.eapp.entity.json.MedalsEntity;
import com.baidu.hi.eapp.event.GetEmployeeEvent;
import com.baidu.hi.eapp.logic.EappContactLogic;
import com.baidu.hi.eapp.logic.EappManager;
import com.baidu.hi.entity.DefaultShareMessage;
import com.baidu.hi.entity.Friend;
import com.baidu.hi.listener.AddFriendListener;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.DialogManager.DialogCallback;
import com.baidu.hi.logic.FollowManager;
import com.baidu.hi.logic.PersonalInfoLogic;
import com.baidu.hi.logic.FriendManager;
import com.baidu.hi.logic.PopupMenuManager;
import com.baidu.hi.logic.ContactDataLogic;
import com.baidu.hi.logic.SelectCallbackManager;
import com.baidu.hi.logic.ServerTimeManager;
import com.baidu.hi.menu.VCardMenuBuilder;
import com.baidu.hi.share.ContentType;
import com.baidu.hi.utils.ActionLogUtil;
import com.baidu.hi.utils.HttpImageLoader;
import com.baidu.hi.utils.BitmapUtil;
import com.baidu.hi.utils.ClipboardUtil;
import com.baidu.hi.utils.DataLoadCallback;
import com.baidu.hi.utils.CallClickThrottle;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.IntentUtil;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.StringCheckUtil;
import com.baidu.hi.utils.SystemIntentUtil;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.voice.presenter.VoiceManager;
import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.webapp.core.webview.views.HiAppActivity_;
import com.baidu.hi.widget.NaviBar;
import com.baidu.hi.widget.PromptView;
import com.baidu.hi.widget.RoundImageView;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 好友资料页
 */
public class FriendData extends BaseActivity implements DataLoadCallback {
    /**
     * Used as the log tag and also as the tag argument passed to the avatar loader in
     * showBaseInfo.
     */
    private static final String TAG = "FriendData";

    /**
     * 是好友性质
     */
    private static final int CHARACTERSTATUS_FRIEND = 1;
    /**
     * 是企业员工，但是与当前用户不是好友
     */
    private static final int CHARACTERSTATUS_CORP_STRANGER = 3;
    /**
     * 既不是好友也不是企业员工
     */
    private static final int CHARACTERSTATUS_NORMAL_STRANGER = 4;
    /**
     * 尚无任何分库信息
     */
    private static final int CHARACTERSTATUS_NO_DB = 0;

    /**
     * Request code for the delete screen. onActivityResult closes this screen when that request
     * comes back with RESULT_OK.
     */
    private static final int REQUEST_DELETE = 101;

    /**
     * Value of the FROM extra that makes initParam record a global-search action log.
     */
    private static final String GLOBAL_SERACH = "global_search";

    /**
     * Intent extra keys. IMID carries the long id read in initParam, and editName reuses the same
     * key to pass the friend's id to the nickname editor.
     */
    public static final String IMID = "im_id";
    public static final String INFO_TYPE_KEY = "info_type";
    public static final int FRIEND_INFO = 1;

    /**
     * Thread ids handed to DataLoader and echoed back to loadData and loadFinish. The
     * contact-query id reads the friend, requests missing data and redraws the whole screen. The
     * local id reads through PersonalInfoLogic and only refreshes the nickname text.
     */
    private static final int LOAD_FRIEND_WITH_CONTACT_QUERY = 200;
    private static final int LOAD_FRIEND_FROM_LOACL = 201;

    /**
     * Extra key whose value is kept in from and copied into the share message's fromType.
     */
    public static final String FROM = "FriendData_from";

    private LinearLayout friendUnkownView;

    private ImageView friendFollowImageView;

    private LinearLayout callButton;

    /**
     * Receives share results. It holds the activity through a weak reference, so a queued message
     * does not keep a finished screen alive. handleShareSuccessMessage shows a toast only for what
     * == 200.
     */
    private final Handler shareSuccessHandler = new ShareHandler(this);

    /**
     * Medals parsed from a GetEmployeeEvent. While this is null, showEntryMedals falls back to the
     * friend's own list. Once it is set, it takes precedence on every later redraw.
     */
    private List<MedalsEntity> newMedals = null;

    /**
     * The list last chosen by showEntryMedals. onGetEmployeeEvent serializes it to JSON to compare
     * it with incoming medals, and each medal click sends it to the detail screen.
     */
    List<MedalsEntity> medalsEntityList;

    /**
     * Current profile, replaced on every loadData. Null means no record was found, which
     * getCharacterStatus maps to the no-record mode.
     */
    Friend friend;

    /**
     * Recomputed in initListener from getCharacterStatus. The forward-menu listeners read these
     * flags at click time to choose which entries to build.
     */
    boolean isFriend;
    boolean isStranger;

    /**
     * 会话ID，传值获得
     */
    long imid = 0;

    /**
     * 用户姓名，传值获得
     */
    private String name = "";

    /**
     * 分享来源
     */
    private String from = "";

    /**
     * Assigned in onCreate before super.onCreate. Used for the medal image views, the menu
     * builders, the URL dialog, the email intent in attribute rows and the call options.
     */
    Context context;
    /**
     * 是企业员工
     */
    boolean isEmployee = false;

    private View friendSignViewIn;
    private View friendSignView;
    private View friendNameViewIn;
    private View friendNameView;
    private View friendSeatView;
    private View friendSeatViewIn;

    private LinearLayout friendDeptView;
    private TextView friendGenderTextView;
    private ImageView friendSexImg;
    private TextView friendSignTextView;
    private View friendPhoneView;
    private View friendPhoneViewLay;
    private ImageView chatTitleStatus;
    private TextView friendPhoneTextView;
    private View friendEmailView;
    private View friendEmailViewLay;
    private TextView friendEmailTextView;
    private TextView friendSeatTextView;
    private NaviBar naviBar;
    private RoundImageView headerImageView;
    private TextView friendNickNameTextView;
    private TextView friendNameTextView;
    private LinearLayout chatButton;
    private LinearLayout addContactButton;
    private View duYearContainer;
    private LinearLayout duMedalsContainer;

    /**
     * Edit icon next to the nickname. initUIMode hides it for both stranger modes. The nickname
     * text's click handler opens the editor only while this icon is visible.
     */
    ImageView friendNickNameEditImageView;

    /**
     * 好友关注的缓存
     */
    final Set<Long> followCache = new HashSet<>();


    /**
     * The prompt shown after a successful follow. It is kept in a field so onDestroy can release
     * it.
     */
    private PromptView followPrompt;

    /**
     * Source of the friend for the local reload path in loadData.
     */
    private final PersonalInfoLogic logic = PersonalInfoLogic.getInstance();

    /**
     * Writes text into a view. Text for which StringCheckUtil.isNull holds becomes "--". The view
     * is left alone when it already shows the same string, so repeated redraws after each load do
     * not reset unchanged views. A null view is ignored. Example: a view showing "abc" given "abc"
     * is untouched; given null it shows "--".
     */
    private void setTextView(TextView textView, String text) {
        if (textView == null) {
            return;
        }
        if (StringCheckUtil.isNull(text)) {
            textView.setText("--");
            return;
        }
        String oldTextString = "";
        if (textView.getText() != null) {
            oldTextString = textView.getText().toString();
        }
        if (!oldTextString.equals(text)) {
            textView.setText(text);
        }
    }


    /**
     * Friend 显示
     */
    private void showFriendInfo() {
        // initUIMode must fill the views first. initListener then recomputes the relationship
        // flags and installs listeners that depend on whether the friend has a phone and an email.
        // Running both after every load keeps the listeners in step with the newest data.
        initUIMode(getCharacterStatus());
        showFriendIsOnline();
        initListener(this);
    }

    /**
     * Maps the loaded friend to a mode. A relationship value of 1 gives FRIEND. Any other value
     * gives CORP_STRANGER when EappManager reports the same corp, otherwise NORMAL_STRANGER. A
     * null friend gives NO_DB. As a side effect, same-corp contacts in either branch set
     * isEmployee to true; this method never sets it back to false. Example: relation 0 with a
     * matching corp id sets isEmployee and returns 3.
     */
    private int getCharacterStatus() {
        if (friend == null) {
            return CHARACTERSTATUS_NO_DB;
        }
        if (friend.getFriendeeRelation() != 1) {
            if (EappManager.getInstance().isSameCorp(friend.getCorpId())) {
                isEmployee = true;
                return CHARACTERSTATUS_CORP_STRANGER;
            } else {
                return CHARACTERSTATUS_NORMAL_STRANGER;
            }
        } else {
            if (EappManager.getInstance().isSameCorp(friend.getCorpId())) {
                isEmployee = true;
            }
            return CHARACTERSTATUS_FRIEND;
        }
    }

    /**
     * 根据身份初始化UI模式
     *
     * @param characterStatus 身份
     */
    private void initUIMode(final int characterStatus) {
        // Only the NO_DB mode may run without a friend, because every other branch reads friend
        // fields.
        if (friend == null && characterStatus != CHARACTERSTATUS_NO_DB) {
            return;
        }
        // Each mode sets the add button, the call/chat pair, the forward button and the follow
        // icon, then fills the fields. Friend: add hidden, follow icon offered. Corp stranger: add
        // shown, call and chat shown, nickname edit hidden, follow icon offered. Normal stranger:
        // call and chat hidden. The forward button is made visible only when the relation is
        // exactly 0; otherwise it is left as it was. Corp info is still filled for strangers.
        switch (characterStatus) {
            case CHARACTERSTATUS_FRIEND:
                addContactButton.setVisibility(View.GONE);
                showCallAndChatButton(true);
                naviBar.setForwardVisibility(View.VISIBLE);
                showBaseInfo();
                showCorpInfo();
                showFollow4Friends(true);
                break;

            case CHARACTERSTATUS_CORP_STRANGER:
                addContactButton.setVisibility(View.VISIBLE);
                addContactButton.setClickable(true);
                showCallAndChatButton(true);
                friendNickNameEditImageView.setVisibility(View.GONE);
                showBaseInfo();
                showCorpInfo();
                showFollow4Friends(true);
                break;

            case CHARACTERSTATUS_NORMAL_STRANGER:
            default:
                addContactButton.setVisibility(View.VISIBLE);
                addContactButton.setClickable(true);
                showCallAndChatButton(false);
                friendNickNameEditImageView.setVisibility(View.GONE);
                if (friend.getFriendeeRelation() == 0) {
                    naviBar.setForwardVisibility(View.VISIBLE);
                }
                showBaseInfo();
                showCorpInfo();
                showFollow4Friends(false);
                break;

            // The add button is made visible here, but showNoDbBaseInfo then hides it and shows
            // call and chat. The net result for a missing record is call and chat only, with
            // forward hidden.
            case CHARACTERSTATUS_NO_DB:
                addContactButton.setVisibility(View.VISIBLE);
                addContactButton.setClickable(true);
                showCallAndChatButton(false);
                showNoDbBaseInfo();
                naviBar.setForwardVisibility(View.GONE);
                showFollow4Friends(false);
                break;
        }
    }

    /**
     * Opens the SMS composer with an empty body. A missing handler activity and any other
     * exception both end in a log line and the same toast.
     */
    private void invokeSystemSms(String phone) {
        try {
            SystemIntentUtil.sendSms(this, phone, "");
        } catch (ActivityNotFoundException e) {
            LogUtil.e(TAG, "No Activity found to handle Intent for smsto.");
            MiscUtils.showToast(getString(R.string.send_intent_not_found_activity));
        } catch (Exception e) {
            LogUtil.e(TAG, "Send smsto request intent exceptions.");
            MiscUtils.showToast(getString(R.string.send_intent_not_found_activity));
        }
    }

    /**
     * Fills the employee sections from friend in this order: medals, phone, email, one row per
     * department, entry period, seat, then one row per remaining attribute. Each section hides its
     * views when its data is empty. The department and attribute containers are cleared before
     * rows are added, so a redraw replaces rows instead of appending to them.
     */
    private void showCorpInfo() {
        // 虚拟勋章
        showEntryMedals(friend);
        // 电话
        String phone = friend.getPhone();
        if (StringCheckUtil.isNotEmpty(phone)) {
            setTextView(friendPhoneTextView, phone);
            friendPhoneView.setVisibility(View.VISIBLE);
            friendPhoneViewLay.setVisibility(View.VISIBLE);
        } else {
            friendPhoneView.setVisibility(View.GONE);
            friendPhoneViewLay.setVisibility(View.GONE);
        }

        // 邮件
        String email = friend.getEmail();
        if (StringCheckUtil.isNotEmpty(email)) {
            setTextView(friendEmailTextView, email);
            friendEmailView.setVisibility(View.VISIBLE);
            friendEmailViewLay.setVisibility(View.VISIBLE);
        } else {
            friendEmailView.setVisibility(View.GONE);
            friendEmailViewLay.setVisibility(View.GONE);
        }
        // Null departments are skipped. A long press on a department row opens the copy dialog for
        // that name, and only when the name is non-empty.
        if (friend.getDepartments() != null && friend.getDepartments().size() > 0) {
            friendDeptView.setVisibility(View.VISIBLE);
            friendDeptView.removeAllViews();
            for (DepartmentEntity entity : friend.getDepartments()) {
                if (entity != null) {
                    View childView = View.inflate(this, R.layout.friend_data_item, null);
                    View friendDataItemRlay = childView.findViewById(R.id.friend_dataunkown_rlay);
                    TextView friendDataUnkownTip = (TextView) childView.findViewById(R.id.friend_data_unkown_tip);
                    TextView friendDataUnkownText = (TextView) childView.findViewById(R.id.friend_data_unkown_text);
                    friendDataUnkownTip.setText(R.string.dept_tip);
                    friendDataUnkownText.setText(entity.getDepartmentName());
                    final String deptName = entity.getDepartmentName();
                    friendDataItemRlay.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View arg0) {
                            if (!TextUtils.isEmpty(deptName)) {
                                showCopyDialog(FriendData.this, getResources().getString(R.string.dept_tip), deptName);
                            }
                            return false;
                        }
                    });
                    friendDeptView.addView(childView);
                }
            }
        } else {
            friendDeptView.setVisibility(View.GONE);
        }
        showEntryPeriod(friend);
        // 工位：取第一个有值的工位属性
        if (friend.getAttributes() != null && friend.getAttributes().size() > 0) {
            // The seat row is hidden first and shown only when a match is found, so a list without
            // a non-blank "工位" value leaves it hidden. The break stops at the first match, and
            // that match's value is what the long press copies. Example: the first seat attribute
            // is blank and the second holds "A3", so A3 is shown.
            friendSeatView.setVisibility(View.GONE);
            for (EmployeeAttrEntity employeeAttrEntity : friend.getAttributes()) {
                if (TextUtils.equals(employeeAttrEntity.getName(), "工位")
                        && StringCheckUtil.isNotBlank(employeeAttrEntity.getValue())) {
                    final String seat = employeeAttrEntity.getValue();
                    setTextView(friendSeatTextView, seat);
                    friendSeatView.setVisibility(View.VISIBLE);
                    friendSeatViewIn.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View arg0) {
                            showCopyDialog(FriendData.this, getResources().getString(R.string.seat_tip), seat);
                            return false;
                        }
                    });
                    break;
                }
            }
        } else {
            friendSeatView.setVisibility(View.GONE);
        }


        // Uses the same non-empty test as the seat block. The container is emptied before
        // matchUnkownAttrsInEmployeeInfo adds the rows again.
        if (friend.getAttributes() != null && friend.getAttributes().size() > 0) {
            friendUnkownView.setVisibility(View.VISIBLE);
            friendUnkownView.removeAllViews();
            matchUnkownAttrsInEmployeeInfo(friend);
        } else {
            friendUnkownView.setVisibility(View.GONE);
        }
    }

    /**
     * Clears and hides the medal strip, then prefers newMedals over the friend's list. It adds one
     * ImageView per icon URL from FriendManager.getMedalIconUrls. The strip becomes visible only
     * when the chosen list is non-empty. The padding is in pixels; the 30 on the right spaces the
     * icons apart.
     */
    private void showEntryMedals(Friend mFriend) {
        duMedalsContainer.removeAllViews();
        duMedalsContainer.setVisibility(View.GONE);
        if (newMedals == null) {
            medalsEntityList = mFriend.getMedals();
        } else {
            medalsEntityList = newMedals;
        }
        if (medalsEntityList != null && medalsEntityList.size() > 0) {
            List<String> urlNewMedalsList = FriendManager.getMedalIconUrls(medalsEntityList);
            for (int i = 0; i < urlNewMedalsList.size(); i++) {
                ImageView imageView = new ImageView(context);
                imageView.setPadding(0, 10, 30, 10);
                duMedalsContainer.addView(imageView);
                // Each listener captures its own index. A click serializes the whole current
                // medalsEntityList with fastjson and sends it to MedalsData, with the tapped index
                // and a screenshot byte array of this activity. The list field is read at click
                // time, so a later redraw's list is the one sent.
                final int currentItem = i;
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String fromObjectAsStr = JSON.toJSONString(medalsEntityList);
                        Intent intent = new Intent(FriendData.this, MedalsData.class);
                        intent.putExtra("medals", fromObjectAsStr);
                        intent.putExtra("medals_current_item", currentItem);
                        Bundle bundle = new Bundle();
                        bundle.putByteArray("bitmap", BitmapUtil.getScreenshotBytes(FriendData.this));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
                ImageLoader.getInstance().displayImage(urlNewMedalsList.get(i), imageView);
            }
            duMedalsContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示入职年限
     *
     * @param mFriend 好友
     */
    private void showEntryPeriod(Friend mFriend) {
        // Hidden first, so it stays hidden when there are no attributes or
        // FriendManager.getEntryPeriod returns an empty string. Otherwise the text goes into
        // friendGenderTextView, which initView binds to the du-year text view. The period is
        // computed from server time, not device time.
        duYearContainer.setVisibility(View.GONE);
        if (mFriend.getAttributes() != null && mFriend.getAttributes().size() > 0) {
            String entryPeriod = FriendManager.getEntryPeriod(mFriend.getAttributes(), this, ServerTimeManager.getInstance().getServerTime());
            if (!TextUtils.isEmpty(entryPeriod)) {
                setTextView(friendGenderTextView, entryPeriod);
                duYearContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Adds one row per attribute in list order. Null attributes are skipped, as are those named
     * "工位" (shown in the seat block) or "度龄". The row label is the attribute name, and getTp picks
     * the handler. Type 3 gets the email handler with the single value. Type 2 gets the phone
     * handler with the values array. Type 4 gets the link handler with the values array. Type 1
     * and any other type get plain text.
     */
    private void matchUnkownAttrsInEmployeeInfo(Friend friend) {
        for (EmployeeAttrEntity employeeAttr : friend.getAttributes()) {
            if (employeeAttr != null) {
                String itemType = employeeAttr.getName();
                if (!TextUtils.equals(itemType, "工位") && !TextUtils.equals(itemType, "度龄")) {
                    View childView = View.inflate(this, R.layout.friend_data_item, null);
                    View friendDataItemRlay = childView.findViewById(R.id.friend_dataunkown_rlay);
                    TextView friendDataUnkownTip = (TextView) childView.findViewById(R.id.friend_data_unkown_tip);
                    TextView friendDataUnkownText = (TextView) childView.findViewById(R.id.friend_data_unkown_text);
                    friendDataUnkownTip.setText(itemType);
                    int attrTp = employeeAttr.getTp();
                    // switch (“电话”、“邮件”、“链接”，“必填项”)
                    switch (attrTp) {
                        case 3:
                            handleEmailAttr(friendDataItemRlay, friendDataUnkownText, itemType, employeeAttr.getValue());
                            break;
                        case 2:
                            handlePhoneAttr(friendDataItemRlay, friendDataUnkownTip, friendDataUnkownText, itemType, employeeAttr.getValues());
                            break;
                        case 4:
                            handleUrlAttr(friendDataItemRlay, friendDataUnkownText, employeeAttr.getValues());
                            break;
                        case 1:
                        default:
                            handleTextOrDefaultAttr(friendDataItemRlay, friendDataUnkownText, itemType, employeeAttr.getValue());
                            break;
                    }
                    friendUnkownView.addView(childView);
                }
            }
        }
    }

    /**
     * show Email Attr
     */
    private void handleEmailAttr(View friendDataItemRlay, final TextView friendDataUnkownText, final String itemType, final String value) {
        // Always shows the value. When it is non-empty, a tap opens a list dialog whose first
        // entry starts the mail composer, and a long press opens the copy dialog. An empty value
        // leaves the row without listeners. Any other position in the email menu does nothing.
        friendDataUnkownText.setText(value);
        if (!TextUtils.isEmpty(value)) {
            friendDataItemRlay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogManager.getInstance().showListDialog(FriendData.this, value, getResources().getStringArray(R.array.friend_email_menu_strs), new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (value.length() > 0) {
                                switch (position) {
                                    case 0: // 发邮件
                                        try {
                                            SystemIntentUtil.sendEmail(context, value);
                                        } catch (ActivityNotFoundException e) {
                                            LogUtil.e(TAG, "No Activity found to handle Intent for mailto.");
                                            MiscUtils.showToast(getString(R.string.send_intent_not_found_activity));
                                        } catch (Exception e) {
                                            LogUtil.e(TAG, "Send mail intent exceptions.");
                                            MiscUtils.showToast(getString(R.string.send_intent_not_found_activity));
                                        }
                                }
                            }
                        }
                    });
                }
            });
            friendDataItemRlay.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View arg0) {
                    showCopyDialog(FriendData.this, itemType, value);
                    return false;
                }
            });
        }
    }

    /**
     * show URL Attr
     */
    private void handleUrlAttr(View friendDataItemRlay, TextView friendDataUnkownText, String[] attrValues) {
        // Needs at least two values: [0] is the title and [1] is the address. A blank address
        // falls back to a fixed default, and a blank title falls back to the address; for example
        // ["", "x"] shows "x" and opens "x". With fewer than two values the row gets no text,
        // colour or listener. A tap opens showUrlDialog with the address as both title and target.
        if (attrValues != null && attrValues.length > 1) {
            final String url = StringCheckUtil.isNotBlank(attrValues[1]) ? attrValues[1] : "http://www.portal.example";
            String title = StringCheckUtil.isNotBlank(attrValues[0]) ? attrValues[0] : url;
            friendDataUnkownText.setText(title);
            friendDataUnkownText.setTextColor(getResources().getColor(R.color.c_11));
            friendDataItemRlay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUrlDialog(FriendData.this.context, url, url);
                }
            });
        }
    }

    /**
     * show Phone Attr
     */
    private void handlePhoneAttr(View friendDataItemRlay, TextView friendDataUnkownTip, TextView friendDataUnkownText, String itemType, String[] attrValues) {
        // Joins the values, adding " - " only when a non-blank value follows. Example:
        // ["12","34","56"] gives "12 - 34 - 56", and ["12","34",""] gives "12 - 34" because the
        // last value is blank. dialNumber then strips every " - ", giving "123456". An attribute
        // named "座机" is relabelled from a string resource. A null array leaves the row's text and
        // listeners unset.
        StringBuilder phone = new StringBuilder();
        if (attrValues != null) {
            for (int i = 0; i < attrValues.length; ++i) {
                phone.append(attrValues[i]);
                String sliceString = i != attrValues.length - 1 && StringCheckUtil.isNotBlank(attrValues[i + 1]) ? " - " : "";
                phone.append(sliceString);
            }
            String newItemType = itemType;
            if (TextUtils.equals(itemType, "座机")) {
                newItemType = FriendData.this.getString(R.string.landline_phone_tip2);
            }
            friendDataUnkownTip.setText(newItemType);
            friendDataUnkownText.setText(phone.toString());
            friendDataUnkownText.setTextColor(getResources().getColor(R.color.c_11));
            final String dialNumber = phone.toString().replaceAll(" - ", "");
            friendDataItemRlay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap passes the joined number as both dialog title and number to call. Only
                    // the call entry in showPhoneDialog uses them, and nothing happens if friend
                    // is null at click time.
                    if (friend != null) {
                        showPhoneDialog(FriendData.this, dialNumber, friend.getDisplayName(), friend.getPhoneType(), friend.getEmail(), friend.getPhone(), dialNumber);
                    }
                }
            });
            final String tmpItmeType = newItemType;
            friendDataItemRlay.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View arg0) {
                    showCopyDialog(FriendData.this, tmpItmeType, dialNumber);
                    return false;
                }
            });
        }
    }

    /**
     * show Text Attr or Default
     */
    private void handleTextOrDefaultAttr(View friendDataItemRlay, TextView friendDataUnkownText, final String itemType, final String value) {
        // Plain text row. A long press opens the copy dialog only when the value is non-empty.
        friendDataUnkownText.setText(value);
        friendDataItemRlay.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                if (!TextUtils.isEmpty(value)) {
                    showCopyDialog(FriendData.this, itemType, value);
                }
                return false;
            }
        });
    }

    /**
     * Fills the header from friend: display name, gender icon, signature, user-name row and
     * avatar. Each row is hidden when its field is empty. Gender 1 shows the male icon and 2 the
     * female icon; any other value hides the icon. The avatar is loaded by HttpImageLoader with
     * the default head icon and keyed by friend.imId.
     */
    private void showBaseInfo() {
        if (StringCheckUtil.isNotEmpty(friend.getDisplayName())) {
            setTextView(friendNickNameTextView, friend.getDisplayName());
            friendNickNameTextView.setVisibility(View.VISIBLE);
        } else {
            friendNickNameTextView.setVisibility(View.GONE);
        }
        switch (friend.gender) {
            case 1:
                friendSexImg.setImageResource(R.drawable.friend_data_sex_male);
                friendSexImg.setVisibility(View.VISIBLE);
                break;
            case 2:
                friendSexImg.setImageResource(R.drawable.friend_data_sex_female);
                friendSexImg.setVisibility(View.VISIBLE);
                break;
            default:
                friendSexImg.setVisibility(View.GONE);
                break;
        }
        // 个性签名
        if (StringCheckUtil.isNotEmpty(friend.personalComment)) {
            setTextView(friendSignTextView, friend.personalComment);
            friendSignView.setVisibility(View.VISIBLE);
        } else {
            friendSignView.setVisibility(View.GONE);
        }

        // 用户名
        if (StringCheckUtil.isNotEmpty(friend.baiduId)) {
            setTextView(friendNameTextView, friend.baiduId);
            friendNameView.setVisibility(View.VISIBLE);
        } else {
            friendNameView.setVisibility(View.GONE);
        }
        LogUtil.i("NullP", ":" + headerImageView);
        HttpImageLoader.getInstance().loadAvatar(friend.avatar, R.drawable.default_headicon_online, headerImageView, friend.imId, true, TAG);
    }

    /**
     * 显示关注按钮
     *
     * @param isFriend 是否是好友
     */
    private void showFollow4Friends(boolean isFriend) {
        // Three outcomes. Already followed: the icon is shown with the followed drawable, whatever
        // the argument. Not followed and the argument is true: the icon is shown with the
        // unfollowed drawable so the user can follow. Otherwise: the icon is hidden. The check
        // uses this screen's imid field, not the friend's id, so it also works in no-record mode.
        if (FollowManager.getInstance().isFollowed(imid)) {
            friendFollowImageView.setVisibility(View.VISIBLE);
            friendFollowImageView.setImageDrawable(FollowManager.getInstance().getFollowedDrawable(this));
        } else if (isFriend) {
            friendFollowImageView.setImageDrawable(FollowManager.getInstance().isFollowed(imid) ? FollowManager.getInstance().getFollowedDrawable(this) : FollowManager.getInstance().getUnfollowedDrawable(this));
            friendFollowImageView.setVisibility(View.VISIBLE);
        } else {
            friendFollowImageView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示在线状态图标
     */
    private void showFriendIsOnline() {
        // Picks the status icon. When the app is offline, the offline icon is always used. Status
        // 1 shows the phone icon for terminal type 4 and the online icon otherwise. Statuses 2, 3,
        // 4 and 5 map to the busy, leave, invisible and offline icons. Status 6 shows the offline
        // icon only for a corp member while a current user exists and corp login is active, and
        // the invalid icon otherwise. Any other status shows offline.
        if (friend == null) {
            return;
        }
        if (HiApplication.isOnline()) {
            switch (friend.getStatus()) {
                case 1:
                    if (friend.getTerminalType() == 4) {
                        HttpImageLoader.getInstance().displayResource(R.drawable.iv_status_phone, chatTitleStatus);
                    } else {
                        HttpImageLoader.getInstance().displayResource(R.drawable.iv_status_online, chatTitleStatus);
                    }
                    break;
                case 2:
                    HttpImageLoader.getInstance().displayResource(R.drawable.iv_status_busy, chatTitleStatus);
                    break;
                case 3:
                    HttpImageLoader.getInstance().displayResource(R.drawable.iv_status_leave, chatTitleStatus);
                    break;
                case 4:
                    HttpImageLoader.getInstance().displayResource(R.drawable.iv_status_invisible, chatTitleStatus);
                    break;
                case 5:
                    HttpImageLoader.getInstance().displayResource(R.drawable.iv_status_offline, chatTitleStatus);
                    break;
                case 6:
                    if (friend != null && friend.status == 6 && friend.isCorpMember()
                            && AccountUtil.getInstance().getCurrentUser() != null
                            && EappManager.getInstance().isCorpLogin()) {
                        HttpImageLoader.getInstance().displayResource(R.drawable.iv_status_offline, chatTitleStatus);
                    } else {
                        HttpImageLoader.getInstance().displayResource(R.drawable.iv_status_invalid, chatTitleStatus);
                    }
                    break;
                default:
                    HttpImageLoader.getInstance().displayResource(R.drawable.iv_status_offline, chatTitleStatus);
                    break;
            }
        } else {
            HttpImageLoader.getInstance().displayResource(R.drawable.iv_status_offline, chatTitleStatus);
        }
    }

    /**
     * Maps a gender code to a label resource. 1 gives the man string, 2 the woman string, and any
     * other value the none string.
     */
    private int showGender(int gender) {
        switch (gender) {
            case 1:
                return R.string.personal_data_man;
            case 2:
                return R.string.personal_data_woman;
            default:
                return R.string.personal_data_none;
        }
    }

    /**
     * 显示底部的一级功能按钮区按钮
     *
     * @param visible 是否显示聊天和打电话
     */
    private void showCallAndChatButton(Boolean visible) {
        // Chat and call always share the same visibility.
        if (!visible) {
            chatButton.setVisibility(View.GONE);
            callButton.setVisibility(View.GONE);
        } else {
            chatButton.setVisibility(View.VISIBLE);
            callButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For a missing record, both name rows show the name extra from the intent, the status icon is
     * offline, and the other info rows are hidden. It ends by hiding the add button and showing
     * call and chat, which overrides what the no-record branch of initUIMode set just before.
     */
    private void showNoDbBaseInfo() {
        if (StringCheckUtil.isNotEmpty(name)) {
            setTextView(friendNameTextView, name);
            friendNameView.setVisibility(View.VISIBLE);
        } else {
            friendNameView.setVisibility(View.GONE);
        }

        if (StringCheckUtil.isNotEmpty(name)) {
            setTextView(friendNickNameTextView, name);
            friendNickNameTextView.setVisibility(View.VISIBLE);
        } else {
            friendNickNameTextView.setVisibility(View.GONE);
        }
        HttpImageLoader.getInstance().displayResource(R.drawable.iv_status_offline, chatTitleStatus);
        // 入职年限
        friendGenderTextView.setVisibility(View.GONE);
        // 个性签名
        friendSignView.setVisibility(View.GONE);
        // 手机号
        friendPhoneView.setVisibility(View.GONE);
        friendPhoneViewLay.setVisibility(View.GONE);
        // 邮箱
        friendEmailView.setVisibility(View.GONE);
        friendEmailViewLay.setVisibility(View.GONE);
        addContactButton.setVisibility(View.GONE);
        showCallAndChatButton(true);
    }

    /**
     * 关注或取消关注
     */
    @UiThread
    void addAndRemoveFollow(final long followImid) {
        // With no network it returns without any feedback. If the id is already followed, a
        // confirm dialog opens. Only its right button removes the follow and records the id in
        // followCache, and the return keeps the add path from running. Otherwise the first-follow
        // hint is shown when the follow list is empty and the stored preference is not 0; writing
        // 0 makes the hint one-time. Then addFollow runs, and its result arrives later as a
        // handler message.
        if (!NetworkUtil.isNetworkAvailable()) {
            return;
        }
        if (FollowManager.getInstance().isFollowed(followImid)) {
            DialogManager.getInstance().showConfirmDialog((String) null, getString(R.string.follow_remove_hint), getString(R.string.cancel), getString(R.string.ok), new DialogCallback() {
                @Override
                public boolean leftLogic() {
                    return true;
                }

                @Override
                public boolean rightLogic() {
                    FollowManager.getInstance().removeFollow(Command.ListType.FOLLOW_PERSON, followImid);
                    followCache.add(followImid);
                    return true;
                }
            });
            return;
        }
        // 首次关注时提示一次
        if (FollowManager.getInstance().getFollowList().isEmpty() && PreferenceUtil.getInt("key_notification_follow_first_hint") != 0) {
            PreferenceUtil.putInt("key_notification_follow_first_hint", 0);
            DialogManager.getInstance().showHintDialog(R.string.follow_user_first_hint_title, R.string.follow_user_first_hint, R.string.ok, null);
        }
        FollowManager.getInstance().addFollow(Command.ListType.FOLLOW_PERSON, followImid);
        followCache.add(followImid);
    }

    @Override
    protected void initView(Context context) {
        naviBar = (NaviBar) findViewById(R.id.navibar_layout);
        headerImageView = (RoundImageView) findViewById(R.id.friend_data_head_img);
        // 聊天按钮
        chatButton = (LinearLayout) findViewById(R.id.chat_btn);

        // editImg
        friendNickNameEditImageView = (ImageView) findViewById(R.id.friend_data_head_info_edit);

        // 关注按钮
        friendFollowImageView = (ImageView) findViewById(R.id.friend_data_head_follow);
        // 昵称
        friendNickNameTextView = (TextView) findViewById(R.id.friend_data_nickname);
        chatTitleStatus = (ImageView) findViewById(R.id.chat_title_status);
        // 用户名
        friendNameTextView = (TextView) findViewById(R.id.friend_data_name_text);

        // 签名
        friendSignTextView = (TextView) findViewById(R.id.friend_data_sign_text);

        friendGenderTextView = (TextView) findViewById(R.id.friend_data_du_year_text);

        friendSexImg = (ImageView) findViewById(R.id.friend_data_sex_img);

        // 手机号
        friendPhoneTextView = (TextView) findViewById(R.id.friend_data_phone_text);
        // 邮箱
        friendEmailTextView = (TextView) findViewById(R.id.friend_data_email_text);
        // 工位
        friendSeatTextView = (TextView) findViewById(R.id.friend_data_seat_text);

        // 加联系人
        addContactButton = (LinearLayout) findViewById(R.id.add_contact);

        // 电话
        callButton = (LinearLayout) findViewById(R.id.voice_btn);

        // 签名view
        friendSignView = findViewById(R.id.friend_data_sign);
        friendSignViewIn = findViewById(R.id.friend_data_sign_in);
        // 用户名
        friendNameView = findViewById(R.id.friend_data_name);
        friendNameViewIn = findViewById(R.id.friend_data_name_in);

        // 电话部分
        friendPhoneView = findViewById(R.id.friend_data_phone);
        friendPhoneViewLay = findViewById(R.id.friend_data_phone_lay);
        // 邮箱 部分
        friendEmailView = findViewById(R.id.friend_data_email);
        friendEmailViewLay = findViewById(R.id.friend_data_email_lay);
        // 部门 部分
        friendDeptView = (LinearLayout) findViewById(R.id.friend_data_dept);
        // 工位
        friendSeatView = findViewById(R.id.friend_data_seat);
        friendSeatViewIn = findViewById(R.id.friend_data_seat_in);

        duYearContainer = findViewById(R.id.du_year_container);
        duMedalsContainer = (LinearLayout) findViewById(R.id.du_medals_container);

        friendUnkownView = (LinearLayout) findViewById(R.id.friend_data_unkown);
    }

    @Override
    protected Handler initHandler() {
        // handler is created by a field initializer, so it already exists when this is called
        // after construction. Its messages are routed to doUIEventHandler.
        return handler;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.friend_data;
    }


    @Override
    protected void initParam(Context context) {
        // imid defaults to 0 when the extra is missing. getStringExtra returns null for a missing
        // key, so name and from may be null. Calling equals on the constant tolerates a null from.
        // The method ends by starting the first contact-query load.
        imid = getIntent().getLongExtra(IMID, 0);
        name = getIntent().getStringExtra("name");
        from = getIntent().getStringExtra(FROM);
        if (GLOBAL_SERACH.equals(from)) {
            ActionLogUtil.logGlobalSearch();
        }
        DataLoader.getInstance().load(this, LOAD_FRIEND_WITH_CONTACT_QUERY, this);
    }

    @Override
    protected void initListener(Context context) {
        // 签名
        friendSignViewIn.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                if (friend != null && !TextUtils.isEmpty(friend.personalComment)) {
                    showCopyDialog(FriendData.this, getResources().getString(R.string.sign_tip), friend.personalComment);
                }
                return false;
            }
        });
        // 用户名
        friendNameViewIn.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                if (friend != null && !TextUtils.isEmpty(friend.baiduId)) {
                    showCopyDialog(FriendData.this, getResources().getString(R.string.name_tip), friend.baiduId);
                }
                return false;
            }
        });

        // The avatar preview receives this screen's imid field and opens with a fade-in
        // transition.
        headerImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FriendData.this, AvatarPreview.class);
                intent.putExtra("type", "friend");
                intent.putExtra("imid", imid);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, 0);
            }
        });

        friendFollowImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addAndRemoveFollow(imid);
            }
        });

        // The flags are recomputed on every call. A stranger is the no-record or normal-stranger
        // mode; a friend is relation 1 only. A corp stranger is neither, so its menu takes the
        // non-stranger path: report, share and, with a phone, export, but no delete.
        final int characterStatus = getCharacterStatus();
        isStranger = characterStatus == CHARACTERSTATUS_NO_DB || characterStatus == CHARACTERSTATUS_NORMAL_STRANGER;
        isFriend = characterStatus == CHARACTERSTATUS_FRIEND;
        // There are two forward-menu variants. With a non-empty phone the menu includes export,
        // and the phone row gets tap and long-press handlers. Without a phone the phone handlers
        // are cleared and export is left out. The menu itself is built when the button is clicked.
        if (friend != null && friend.getPhone() != null && friend.getPhone().length() > 0) {
            // 更多按钮菜单
            naviBar.setForwardListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final VCardMenuBuilder menuBuilder = new VCardMenuBuilder(context);
                    if (isStranger) {
                        // 陌生人选择菜单
                        menuBuilder.addReport();
                        // 陌生人如果是员工可以分享
                        if (isEmployee) {
                            menuBuilder.addShare();
                        }
                        menuBuilder.addExport();
                    } else {
                        menuBuilder.addReport().addShare().addExport();
                        // 好友显示删除好友
                        if (isFriend) {
                            menuBuilder.addDelete();
                        }
                    }

                    // 获取菜单项类型映射数组
                    final Integer[] types = menuBuilder.getTypes();

                    // 弹出菜单
                    PopupMenuManager.getInstance().show(R.id.friend_data_root, v, FriendData.this
                            , menuBuilder.getTitles(), menuBuilder.getIcons()
                            , new OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    switch (types[position]) {
                                        case 0:
                                            // 分享
                                            share();
                                            break;
                                        case 3:
                                            if (friend != null) {
                                                // Deleting is refused while the friend is in the
                                                // current voice call. Otherwise DeleteFriend opens
                                                // with REQUEST_DELETE, so a successful delete closes
                                                // this screen in onActivityResult.
                                                if (operateForbbidenByCall(friend)) {
                                                    MiscUtils.showToast(HiApplication.context.getString(R.string.error_send_audio_msg));
                                                    return;
                                                }
                                                // 删除好友
                                                Intent intent = new Intent(FriendData.this, DeleteFriend.class);
                                                intent.putExtra("imId", friend.imId);
                                                orignalStartActivityForResult(intent, REQUEST_DELETE);
                                            }
                                            break;
                                        case 4:
                                            // 导出到通讯录
                                            if (friend != null && friend.getPhone() != null && friend.getPhone().length() > 0) {
                                                try {
                                                    MiscUtils.importContact(FriendData.this, friend.getDisplayName(), friend.getDisplayName(),
                                                            friend.getPhoneType(), friend.getEmail(), friend.getPhone(), friend.getOrganizationName());
                                                } catch (ActivityNotFoundException e) {
                                                    LogUtil.e(TAG, "No Activity found to handle Intent.");
                                                    MiscUtils.showToast(getString(R.string.send_intent_not_found_activity));
                                                } catch (Exception e) {
                                                    LogUtil.e(TAG, "Send save contacts request intent exceptions.");
                                                    MiscUtils.showToast(getString(R.string.send_intent_not_found_activity));
                                                }
                                            } else {
                                                Toast.makeText(FriendData.this, R.string.phone_is_null, Toast.LENGTH_LONG).show();
                                            }
                                            break;
                                        case 6:
                                            // 举报
                                            report();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                }
            });

            // 手机号

            friendPhoneView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (friend != null) {
                        // The phone value goes in as both the dialog title and the number to call
                        // or save.
                        showMobileDialog(FriendData.this, friend.getPhone(), friend.getDisplayName(), friend.getPhoneType(), friend.getEmail(), friend.getPhone(), friend.getOrganizationName());
                    }
                }
            });
            // Returns true so the long press is consumed, unlike the attribute rows, which return
            // false.
            friendPhoneView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View arg0) {
                    if (friend != null) {
                        showCopyDialog(FriendData.this, getResources().getString(R.string.phone_tip), friend.getPhone());
                    }
                    return true;
                }
            });
        } else {
            // Cleared explicitly because handlers from an earlier redraw that had a phone would
            // otherwise stay attached.
            friendPhoneView.setOnClickListener(null);
            friendPhoneView.setOnLongClickListener(null);
            // 更多按钮菜单
            naviBar.setForwardListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final VCardMenuBuilder menuBuilder = new VCardMenuBuilder(context);
                    if (isStranger) {
                        // 陌生人选择菜单
                        menuBuilder.addReport();
                        // 陌生人如果是员工可以分享
                        if (isEmployee) {
                            menuBuilder.addShare();
                        }
                    } else {
                        menuBuilder.addReport().addShare();
                        // 好友显示删除好友
                        if (isFriend) {
                            menuBuilder.addDelete();
                        }
                    }

                    // 获取菜单项类型映射数组
                    final Integer[] types = menuBuilder.getTypes();

                    // 弹出菜单
                    PopupMenuManager.getInstance().show(R.id.friend_data_root, v, FriendData.this
                            , menuBuilder.getTitles()
                            , menuBuilder.getIcons()
                            , new OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    switch (types[position]) {
                                        case 0:
                                            // 分享
                                            share();
                                            break;
                                        case 3:
                                            if (friend != null) {
                                                if (operateForbbidenByCall(friend)) {
                                                    MiscUtils.showToast(HiApplication.context.getString(R.string.error_send_audio_msg));
                                                    return;
                                                }
                                                // 删除好友
                                                Intent intent = new Intent(FriendData.this, DeleteFriend.class);
                                                intent.putExtra("imId", friend.imId);
                                                orignalStartActivityForResult(intent, REQUEST_DELETE);
                                            }
                                            break;
                                        case 6:
                                            // 举报
                                            report();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                    );
                }
            });
        }

        // The email row follows the same pattern as the phone row: handlers only when an email
        // exists, cleared otherwise. The inner checks read friend again at click time.
        if (friend != null && !TextUtils.isEmpty(friend.getEmail())) {
            // 邮箱
            friendEmailView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (friend != null && !TextUtils.isEmpty(friend.getEmail())) {
                        DialogManager.getInstance().showListDialog(FriendData.this, friend.getEmail(), getResources().getStringArray(R.array.friend_email_menu_strs), new OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if (friend != null && friend.getEmail() != null && friend.getEmail().length() > 0) {
                                    switch (position) {
                                        case 0: // 发邮件
                                            try {
                                                SystemIntentUtil.sendEmail(FriendData.this, friend.getEmail());
                                            } catch (ActivityNotFoundException e) {
                                                LogUtil.e(TAG, "NoActivityFound to handle Intent for mailto.");
                                                MiscUtils.showToast(getString(R.string.send_intent_not_found_activity));
                                            } catch (Exception e) {
                                                LogUtil.e(TAG, "Send mail intent exceptions.");
                                                MiscUtils.showToast(getString(R.string.send_intent_not_found_activity));
                                            }
                                    }
                                }
                            }
                        });
                    }
                }
            });
            friendEmailView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View arg0) {
                    if (friend != null && !TextUtils.isEmpty(friend.getEmail())) {
                        showCopyDialog(FriendData.this, getResources().getString(R.string.email_tip), friend.getEmail());
                    }
                    return true;
                }
            });
        } else {
            friendEmailView.setOnClickListener(null);
            friendEmailView.setOnLongClickListener(null);
        }

        // 聊天
        chatButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes every Chat in the inherited activities list before starting a new Chat
                // for this imid.
                for (Activity temp : activities) {
                    if (temp instanceof Chat) {
                        temp.finish();
                    }
                }
                IntentUtil.startActivity(FriendData.this, Chat.class, "chatUserImid", imid);
            }
        });

        friendNickNameEditImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editName();
            }
        });
        friendNickNameTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(friendNickNameEditImageView.getVisibility() == View.VISIBLE){
                    editName();
                }
            }
        });
        // 加联系人
        addContactButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the friend again from FriendManager instead of using the field. A null
                // result does nothing. An add-forbidden contact gets a toast. A blocked contact
                // gets a two-button confirm whose right button goes on to the validation screen.
                // Everyone else goes there directly.
                final Friend tmpFriend = FriendManager.getInstance().getFriend(imid);
                if (tmpFriend == null)
                    return;
                if (tmpFriend.isAddForbidden()) {
                    MiscUtils.showToast(R.string.not_add);
                    return;
                }
                if (ContactDataLogic.isBlocked(tmpFriend.imId)) {
                    final Context context = FriendData.this;
                    DialogManager.getInstance().showTwoButtonDialog(context, context.getString(R.string.add_friend), context.getString(R.string.add_black_friend_note), context.getString(R.string.add_black_friend_left_btn), context.getString(R.string.add_black_friend_right_btn),
                            new DialogCallback() {
                                @Override
                                public boolean leftLogic() {
                                    return true;
                                }

                                @Override
                                public boolean rightLogic() {
                                    sendValidateMsg(tmpFriend);
                                    return true;
                                }
                            });
                } else {
                    sendValidateMsg(tmpFriend);
                }
            }
        });

        // 电话按钮
        callButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The throttle is keyed by this class, so rapid repeated taps do not open the call
                // options more than once.
                if (CallClickThrottle.get(FriendData.class).isEnabled()) {
                    DeviceLinkageLogic.getInstance().showCallOptions(imid, context);
                }
            }
        });
    }

    /**
     * Holds this activity through a weak reference and forwards each message to doUIEventHandler.
     */
    private final UiEventHandler handler = new UiEventHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // context is set first so it is non-null for anything super.onCreate runs. Registering on
        // the bus makes onGetEmployeeEvent receive events; onDestroy unregisters. The corp query
        // uses the imid field as it stands after super.onCreate returns.
        context = this;
        super.onCreate(savedInstanceState);
        HiApplication.getInstance().registerBus(this);
        EappContactLogic.getInstance().queryOwnCorpAsync(imid);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returning activity triggers the local reload, which only refreshes the nickname
        // text; this is how an edit from editName (request 0) shows up. A delete with RESULT_OK
        // also hides the forward button and finishes.
        DataLoader.getInstance().load(this, LOAD_FRIEND_FROM_LOACL, this);
        switch (requestCode) {
            case REQUEST_DELETE:
                if (resultCode == RESULT_OK) {
                    naviBar.setForwardVisibility(View.GONE);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the bus first so no more employee events arrive. Then it releases any
        // follow prompt and dismisses the popup menu.
        HiApplication.getInstance().unregisterBus(this);
        if (followPrompt != null) {
            followPrompt.release();
        }
        super.onDestroy();
        PopupMenuManager.getInstance().dismiss();
    }

    /**
     * 获取的员工信息的回调
     *
     * @param event GetEmployeeEvent
     */
    @Subscribe
    public void onGetEmployeeEvent(GetEmployeeEvent event) {
        // Ignores events while the enterprise app is disabled or when the event is for another
        // uid. newMedals is replaced only when medalsEntityList exists and its JSON differs from
        // the event's medals string; the reload then redraws the strip through showEntryMedals.
        // Any matching event reloads, even when the medals are unchanged.
        if (event == null) {
            return;
        }
        if (EappManager.getInstance().isEappEnabled()) {

            if (event.getEmployee() == null || event.getEmployee().getUid() != imid) {
                return;
            }

            // 更新虚拟勋章（和新获取到的值进行比较）
            if (event.getEmployee().getMedals() != null && event.getEmployee().getMedals().length() > 0) {
                if (medalsEntityList != null) {
                    String employeeFriendMedals = JSON.toJSONString(medalsEntityList);
                    if (!employeeFriendMedals.equals(event.getEmployee().getMedals())) {
                        if (event.getEmployee().getUid() == imid) {
                            newMedals = JSON.parseArray(event.getEmployee().getMedals(), MedalsEntity.class);
                        }
                    }
                }
            }
            DataLoader.getInstance().load(this, LOAD_FRIEND_WITH_CONTACT_QUERY, this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes through the inherited dispatchTouchProcess instead of the default
        // dispatch.
        return dispatchTouchProcess(ev);
    }

    /**
     * Holds the activity through a weak reference. Messages that arrive after it is collected are
     * dropped.
     */
    private static class ShareHandler extends Handler {
        private final WeakReference<FriendData> ol;

        ShareHandler(final FriendData context) {
            ol = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            FriendData friendData = ol.get();
            if (friendData == null) {
                return;
            }
            friendData.handleShareSuccessMessage(msg);
        }
    }

    /**
     * Same weak-reference pattern as ShareHandler, for the UI events returned by initHandler.
     */
    private static class UiEventHandler extends Handler {
        final WeakReference<FriendData> ol;

        UiEventHandler(final FriendData context) {
            ol = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(final Message message) {
            FriendData friendData = ol.get();
            if (friendData == null) {
                return;
            }
            friendData.doUIEventHandler(message);
        }
    }

    /**
     * 主页面消息处理
     */
    void doUIEventHandler(Message message) {
        // Most codes simply reload through the contact-query path. 12306 reloads only when the
        // event's context id equals this screen's imid. 4102 only shows the contact-error toast.
        // 10496 carries a follow result, and 16386 refreshes the cached friend.
        switch (message.what) {
            case 100:
                initFriend();
                break;
            case 4101:
            case 4372:
            case 4377:
                initFriend();
                break;
            case 4374:
            case 4375:
            case 36886:
            case 69636:
                DataLoader.getInstance().load(this, LOAD_FRIEND_WITH_CONTACT_QUERY, this);
                break;
            case 4102:
                MiscUtils.showToast(R.string.personal_data_contact_error);
                break;
            case 10496:
                // obj holds a Long id, and only 0 or this screen's id is handled.
                // followCache.remove is true only once per id this screen requested, so each
                // request toasts once. An arg1 of -2 means the upper limit, any other negative
                // value is failure, and anything else is success. The follow icon is refreshed for
                // every handled message, whether or not the id was cached.
                long imid = (Long) message.obj;
                if (imid == 0 || imid == this.imid) {
                    if (followCache.remove(imid)) {
                        if (message.arg1 == -2) {
                            MiscUtils.showToast(R.string.follow_upper_limit);
                        } else if (message.arg1 < 0) {
                            MiscUtils.showToast(R.string.follow_setting_toast_failure);
                        } else {
                            MiscUtils.showToast(R.string.follow_setting_toast_success);
                            if (FollowManager.getInstance().isFollowed(imid)) {
                                final String stringOri = getString(R.string.follow_set_prompt);
                                SpannableStringBuilder str = new SpannableStringBuilder(stringOri);
                                // Colours the text after the first comma, up to the end. Example:
                                // "abc,def" has the comma at 3, so the span covers 4 to 7, which
                                // is "def". With no comma, or a comma as the last character, no
                                // colour is applied.
                                int index = stringOri.indexOf(",");
                                if (index >= 0 && index < stringOri.length() - 1) {
                                    str.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.s_3)), index + 1, stringOri.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                }
                                followPrompt = new PromptView(this).setMessage(str).setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(FriendData.this, FollowSettingActivity.class);
                                        intent.putExtra("KEY_USER_ID", FriendData.this.imid);
                                        startActivity(intent);
                                    }
                                }).dismissAfter(6000L);
                                // Anchored to the follow icon's top end with a 10 pixel offset,
                                // and dismissed after 6000 ms. Tapping it opens the follow
                                // settings for this screen's imid.
                                followPrompt.showAtAnchor(friendFollowImageView, Gravity.END | Gravity.TOP, 10, 0);
                            }
                        }
                    }
                    showFollow4Friends(isFriendOrEmployee());
                }
                break;
            case 12306:
                if (this.imid == UIEvent.getInstance().getContextId(message)) {
                    initFriend();
                }
                break;
            case 12307:
                initFriend();
                break;
            case 16386:
                // 好友列表加载数据
                friend = FriendManager.getInstance().getFriendFromCache(this.imid);
                if (friend != null) {
                    if (friend.getInfoVersion() == 0) {
                        ContactDataLogic.getInstance().fetchFriendById(this.imid);
                    }
                    if (friend.getExtInfoVersion() == 0) {
                        ContactDataLogic.getInstance().fetchSecondPageById(this.imid);
                    }
                }
                break;
        }
    }

    /**
     * Same load as the other reload paths, so loadFinish redraws the whole screen.
     */
    private void initFriend() {
        DataLoader.getInstance().load(this, LOAD_FRIEND_WITH_CONTACT_QUERY, this);
    }

    /**
     * 滑动手势结束当前页面
     */
    @Override
    protected void checkFling(int direction) {
        // A right fling closes the screen; other directions are ignored.
        switch (direction) {
            case GESTURE_FLING_RIGHT:
                finish();
                break;
        }
    }

    void editName() {
        // Opens the editor with type 12, the friend's id and the trimmed nickname, or an empty
        // string. Request code 0 falls through onActivityResult's switch, but the local reload
        // there still refreshes the nickname.
        if (friend == null) {
            return;
        }
        Intent intent = new Intent(FriendData.this, PersonalDataEdit.class);
        intent.putExtra("type", 12);
        intent.putExtra(IMID, friend.imId);
        if (StringCheckUtil.isNotEmpty(friend.nickName)) {
            intent.putExtra("nickname", friend.nickName.trim());
        } else {
            intent.putExtra("nickname", "");
        }
        startActivityForResult(intent, 0);
    }

    void sendValidateMsg(Friend tmpFriend) {
        // Sets the static listener on SendValidateMsg before starting it. A completed add calls
        // onAddFriendDone, which reloads this screen.
        SendValidateMsg.addFriendListener = mAddFriendListener;
        IntentUtil.startSendValidateMsg(FriendData.this, tmpFriend.baiduId, tmpFriend.imId);
    }

    void share() {//分享

        // Builds the share card. The title is empty when the friend has none. Description and
        // thumbnail come from getShareInfo elements 0 and 1 when it is non-null, so that array
        // must have at least two entries. The link is fixed. The param is the id as text unless it
        // is -1, and fromType is the FROM extra. The result comes back on shareSuccessHandler.
        if (friend != null) {
            final DefaultShareMessage contentMessage = new DefaultShareMessage();
            contentMessage.setSource("android");
            String shareTile = "";
            if (friend.shareTitle != null) {
                shareTile = friend.shareTitle;
                if (friend.shareTitle.length() == 0) {
                    shareTile = "";
                }
            }
            contentMessage.setTitle(shareTile);
            contentMessage.setUserName(friend.baiduId);
            String[] shareInfo = friend.getShareInfo();
            if (shareInfo != null) {
                contentMessage.setDescription(shareInfo[0]);
                contentMessage.setThumbUrl(shareInfo[1]);
            }
            contentMessage.setLink("www.portal.example");
            contentMessage.setContentType(ContentType.VCARDFRIEND);
            if (friend.imId != -1) {
                contentMessage.param = (friend.imId + "");
            }
            contentMessage.fromType = from;
            contentMessage.showName = friend.getShowName();
            SelectCallbackManager.getInstance().share(this, contentMessage, shareSuccessHandler, null, false);
        } else {
            return;
        }

    }

    void importToSystemContacts(String fullName, String phoneType, String email, String phoneNumber, String organizationName) {
        // An empty number shows a long toast instead of starting the import. Intent failures share
        // one toast.
        if (!TextUtils.isEmpty(phoneNumber)) {
            try {
                MiscUtils.importContact(FriendData.this, fullName, fullName, phoneType, email,
                        phoneNumber, organizationName);
            } catch (ActivityNotFoundException e) {
                LogUtil.e(TAG, "No Activity found to handle Intent.");
                MiscUtils.showToast(getString(R.string.send_intent_not_found_activity));
            } catch (Exception e) {
                LogUtil.e(TAG, "Send save contacts request intent exceptions.");
                MiscUtils.showToast(getString(R.string.send_intent_not_found_activity));
            }
        } else {
            Toast.makeText(FriendData.this, R.string.phone_is_null, Toast.LENGTH_LONG).show();
        }
    }

    void invokeSystemCall(String phone) {
        try {
            // Starts the system call intent for the number. Both exception branches show the same
            // not-found toast.
            SystemIntentUtil.call(FriendData.this, phone);
        } catch (ActivityNotFoundException e) {
            LogUtil.e(TAG, "No Activity found to handle Intent for tel.");
            MiscUtils.showToast(getString(R.string.send_intent_not_found_activity));
        } catch (Exception e) {
            LogUtil.e(TAG, "Send tel request intent exceptions.");
            MiscUtils.showToast(getString(R.string.send_intent_not_found_activity));
        }
    }

    /**
     * 判断是否是好友还是员工资格
     */
    private boolean isFriendOrEmployee() {
        // True for a friend or a same-corp stranger. doUIEventHandler uses it to decide whether an
        // unfollowed contact still shows the follow icon.
        final int characterStatus = getCharacterStatus();
        // 好友或者员工
        return characterStatus == CHARACTERSTATUS_FRIEND
                || characterStatus == CHARACTERSTATUS_CORP_STRANGER;
    }

    void report() {// 好友举报，用微应用展示

        // Builds the report page address from the reported id, type 1, the URL-encoded show name,
        // the current user id and canSetBlack=0. root_path is everything before the last "//" plus
        // "/", or the whole address plus "/" when there is no "//". The page opens as root in
        // HiAppActivity_ with type 0.
        if (friend == null) {
            LogUtil.e(TAG, "MessageChooser::report but friend is null.");
            return;
        }
        long reportedId = friend.getImid();
        String reportedName = friend.getShowName();
        long imid = AccountUtil.getInstance().getCurrentUserId();
        int reportType = 1;
        String urlString = "?reportedId=" + reportedId + "&type=" + reportType + "&name=" + Uri.encode(reportedName) + "" + "&imid=" + imid + "&canSetBlack=0";
        String url = "https://im.example/impeach/template/hiDenounce.html" + urlString;

        LogUtil.d(TAG, "MessageChooser::start report url: " + url);
        Intent intent = new Intent(FriendData.this, HiAppActivity_.class);
        intent.putExtra("hi_app_url", url);
        intent.putExtra("is_root", true);
        int pos = url.lastIndexOf("//");
        if (pos == -1) {
            pos = url.length();
        }
        String rootPath = url.substring(0, pos) + "/";
        intent.putExtra("root_path", rootPath);
        intent.putExtra("type", 0);
        startActivity(intent);
    }

    // 拷贝
    void showCopyDialog(Context context, String title, final String copyText) {
        // Position 0 copies the text and shows a long toast. Other positions, and empty text, do
        // nothing.
        DialogManager.getInstance().showListDialog(context, title, getResources().getStringArray(R.array.copy_strs), new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!TextUtils.isEmpty(copyText)) {
                    switch (position) {
                        case 0:// 复制
                            ClipboardUtil.copy(context, copyText);
                            Toast.makeText(FriendData.this, R.string.qr_diaplay_copy_success, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * 打开 url 列表
     */
    void showUrlDialog(Context context, final String title, final String url) {
        // Position 0 opens the address in HiAppActivity_ with the title, and position 1 copies it.
        // An empty address makes every entry do nothing.
        DialogManager.getInstance().showListDialog(context, title, getResources().getStringArray(R.array.url_strs), new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!TextUtils.isEmpty(url)) {
                    switch (position) {
                        case 0:// 是加载webView页
                            Intent intent = new Intent(FriendData.this, HiAppActivity_.class);
                            intent.putExtra("hi_app_url", url);
                            intent.putExtra("hiAppKey", "-1");
                            intent.putExtra("is_root", true);
                            intent.putExtra("title", title);
                            intent.putExtra("type", url);
                            startActivity(intent);
                            break;

                        case 1:// copy
                            ClipboardUtil.copy(context, url);
                            Toast.makeText(FriendData.this, R.string.qr_diaplay_copy_success, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * 手机号的列表
     */
    void showMobileDialog(Context context, final String phone, final String contactName, final String phoneType, final String email, final String phoneNumber, final String organizationName) {
        // Position 0 calls the number and position 1 saves the contact with the passed fields.
        // Both require a non-empty phone.
        String[] mobileStrArray = getResources().getStringArray(R.array.friend_mobile_menu_strs);
        DialogManager.getInstance().showListDialog(context, phone, mobileStrArray, new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (phone != null && phone.length() > 0) {
                    switch (position) {
                        case 0: // 打电话
                            invokeSystemCall(phone);
                            break;

                        case 1: // 保存到通讯录
                            importToSystemContacts(contactName, phoneType, email, phoneNumber, organizationName);
                            break;
                        default:
                            break;
                    }
                }
            }
        });

    }

    /**
     * 公司电话的列表
     */
    void showPhoneDialog(Context context, final String phone, final String contactName, final String phoneType, final String s, final String phoneNumber, final String organizationName) {
        // Offers only the call action. Every other position is ignored.
        String[] phoneStrArray = getResources().getStringArray(R.array.friend_phone_menu_strs);
        DialogManager.getInstance().showListDialog(context, phone, phoneStrArray, new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (phone != null && phone.length() > 0) {
                    switch (position) {
                        case 0: // 打电话
                            invokeSystemCall(phone);
                            break;
                        default:
                            break;
                    }
                }
            }
        });

    }

    /**
     * 分享成功提示
     */
    void handleShareSuccessMessage(Message msg) {
        // Only what == 200 shows the sent-ok toast.
        switch (msg.what) {
            case 200:
                Toast.makeText(FriendData.this, getString(R.string.sendok), Toast.LENGTH_LONG).show();
                break;
        }
    }

    // 通话中的成员不可操作
    boolean operateForbbidenByCall(Friend friend) {
        // With no current call the result is false. In a call that is not a two-party call, every
        // member is compared with the friend's id. In a two-party call, only the peer is compared.
        // The members list is cast unchecked to Participant.
        final VoiceCall info = VoiceManager.getInstance().getCurrentCall();
        if (info != null) {
            if (info != null && !info.isDoubleCall()) {
                final List<Participant> list = (List<Participant>) (List) info.getMembers();
                for (Participant member : list) {
                    long imid = member.imid;
                    if (imid == friend.imId) {
                        return true;
                    }
                }
            } else if (info.getPeer().imid == friend.imId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handed to SendValidateMsg through its static field. When an add completes, it reloads
     * through the contact-query path so the mode and buttons update.
     */
    private final AddFriendListener mAddFriendListener = new AddFriendListener() {

        @Override
        public void onAddFriendDone() {
            DataLoader.getInstance().load(FriendData.this, LOAD_FRIEND_WITH_CONTACT_QUERY, FriendData.this);
        }
    };

@Override
    public void loadData(final int threadID) {
        // The contact query reads the friend. If it is missing, requestFriend asks for it, and the
        // answer arrives later through messages. Otherwise pages whose version is 0 are requested,
        // and the friend is read again so whatever the cache holds now is used. The local path
        // reads through PersonalInfoLogic.
        switch (threadID) {
            case LOAD_FRIEND_WITH_CONTACT_QUERY:
                friend = FriendManager.getInstance().getFriend(imid);
                if (friend == null) {
                    FriendManager.getInstance().requestFriend(imid);
                }
                if (friend != null) {
                    if (friend.getInfoVersion() == 0) {
                        ContactDataLogic.getInstance().fetchFriendById(imid);
                    }
                    if (friend.getExtInfoVersion() == 0) {
                        ContactDataLogic.getInstance().fetchSecondPageById(imid);
                    }

                    // 重新读取好友数据
                    friend = FriendManager.getInstance().getFriend(imid);
                }
                break;
            case LOAD_FRIEND_FROM_LOACL:
                friend = logic.getFriendInfo(imid);
                break;
        }

		// For a same-corp friend without departments, the employee record is requested. Its
		// GetEmployeeEvent then starts another contact-query load.
		if (friend != null) {
			// 只有是员工的情况下才去请求数据
			if (EappManager.getInstance().isSameCorp(friend.getCorpId())) {
				if (friend.getDepartments() == null || friend.getDepartments().size() == 0) {
					EappContactLogic.getInstance().queryEmployeeOfUid(imid, 0);
				}
			}
		}
	}

	@Override
	public void loadFinish(final int threadID) {
		// The local path only refreshes the nickname text. The contact-query path redraws the
		// whole screen and rebinds the listeners through showFriendInfo.
		switch (threadID) {
		case LOAD_FRIEND_FROM_LOACL:
			if (friend != null) {
				friendNickNameTextView.setText(friend.getDisplayName());
			}
			break;
		case LOAD_FRIEND_WITH_CONTACT_QUERY:
			showFriendInfo();
			break;
		default:
			break;
		}
	}
}
