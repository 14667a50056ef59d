/*
 * Shows the signed-in user's own profile and lets them edit gender, birthday, nickname and
 * signature. Every render reads the current UserInfo2 from AccountUtil and fills the rows through
 * setTextView. For corporate users it inflates the corp-info stub and fills company and employee
 * details through DataLoader's loadData/loadFinish callbacks. Gender and birthday edits send
 * updateUserInfo requests, keep the pending values in static fields and show a delayed loading
 * overlay; the handler then commits or rolls back those values. Nickname and signature edits open
 * PersonalDataEdit with a listener that sets change flags, which notifyDataChange reports when the
 * screen is left.
 */
package com.baidu.hi.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.bean.command.SyncProfileCommand;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.dataload.DataLoader;
import com.baidu.hi.eapp.entity.CorpEntity;
import com.baidu.hi.eapp.entity.DepartmentEntity;
import com.baidu.hi.eapp.entity.EmployeeAttrEntity;
import com.baidu.hi.eapp.entity.EmployeeEntity;
import com.baidu.hi.eapp.entity.json.MedalsEntity;
import com.baidu.hi.eapp.logic.EappContactLogic;
import com.baidu.hi.eapp.logic.EappManager;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.entity.UserInfo2;
import com.baidu.hi.listener.DisplayNameChangeListener;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.PersonalInfoLogic;
import com.baidu.hi.logic.FriendManager;
import com.baidu.hi.logic.ServerTimeManager;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.task.logics.DatePickerHelper;
import com.baidu.hi.task.logics.DatePickerHelper.DateSetListener;
import com.baidu.hi.utils.BitmapUtil;
import com.baidu.hi.utils.DataLoadCallback;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.StringUtil2;
import com.baidu.hi.utils.StringUtil3;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.widget.NaviBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * DatePickerHelper calls setDate on this class through DateSetListener. DataLoadCallback lets
 * DataLoader call loadData, which fills a field, and then loadFinish, which moves that field into
 * views; both receive the task ids declared below.
 */
public class SelfData extends BaseActivity implements DateSetListener, DataLoadCallback {
    private static final String TAG = "SelfData";

    private TextView userinfoSignatureTextView;
    private TextView userInfoIntroTextView;
    TextView userInfoAccountTextView;
    TextView userInfoGenderTextView;
    // 年龄
    TextView userinfoAgeinfTextView;

    private ImageView headerImageView;

    private RelativeLayout userInfoSignLayout;
    private RelativeLayout userInfoQrLayout;
    private RelativeLayout userInfoIntroLayout;
    private RelativeLayout userInfoAccountLayout;
    private RelativeLayout userInfoGenderLayout;
    private RelativeLayout userInfoAgeLayout;
    private RelativeLayout userInfoAvatarLayout;

    /**
     * Full-screen overlay that showLoadingProgress shows after a delay and that consumes touches
     * while a gender or birthday request is pending.
     */
    RelativeLayout mLoadingProgressView;

    private View personalInfoDivider;

    /**
     * The stub still has a parent until it is inflated, and refreshCorpInfo uses that test so the
     * corp views are inflated and bound only once.
     */
    private ViewStub corpInfoLayout;
    /**
     * Stays null until the stub is inflated, so setCorpInfoVisible(true) may only run after
     * refreshCorpInfo has inflated the stub.
     */
    private View corpInfoRoot;
    private ImageView corpLogo;
    private TextView corpName;
    private TextView nameText;
    private TextView deptText;
    private TextView entryText;
    private TextView seatText;
    private TextView phoneText;
    private TextView emailText;
    private View userInfoBorderLine;
    private TextView mobileText;
    private View medalsLayout;
    /**
     * Rebuilt on each showEmployeeEntityInfo call; the medal click listeners serialize this field
     * when clicked, so they use the list as it is at that moment.
     */
    List<MedalsEntity> medalsEntityList;
    private LinearLayout medalsContainer;
    private LinearLayout unknownAttrsLayout;

    private EmployeeEntity mEmployeeEntity;
    /**
     * Filled by loadData for UI_TASK_GET_CORPENTITY; the corp QR row does nothing until it is
     * non-null and has a non-empty QR code.
     */
    CorpEntity mCorpEntity;
    private NaviBar mNaviBar;


    // 设置性别任务中
    boolean isPendingGenderSettings = false;
    /**
     * Holds the dialog from the latest gender-row click, so the item listener can dismiss it and a
     * new click can close an old one.
     */
    Dialog mGenderDialog;

    /**
     * These ids are passed to DataLoader.load and selected on again in loadData and loadFinish;
     * the two switches must stay in step.
     */
    private static final int UI_TASK_GET_CORPENTITY = 100;
    private static final int UI_TASK_GET_EMPLOYEEENTITY = 101;
    public static final String IMID = "im_id";
    public static final String INFO_TYPE_KEY = "info_type";
    public static final String INFO_FROM = "info_from";
    public static final int USER_INFO = 0;//进入个人信息
    public static final int FROM_CONTACT = 1;//进入联系人
    private PopupWindow pop;
    /**
     * The three static fields hold the value of an edit in flight; -1 in mNewAge or mNewGender
     * means no request of that kind is pending, and the handler uses them to decide which edit a
     * message settles. Because they are static, every instance of this screen shares them.
     */
    static long mNewAge = -1L;
    static String mNewBirthDay = "0-0-0";
    static int mNewGender = -1;

    /**
     * Static and set from outside this class; when it is null, notifyDataChange falls back to
     * UIEvent broadcasts.
     */
    public static DisplayNameChangeListener displaynameChangeListener = null;
    /**
     * Handed to PersonalDataEdit before it opens, so edits made there set the three change flags
     * below on this instance.
     */
    private final DisplayNameChangeListener mDisplaynameChangeDisplay;
    String[] mGenderTextArray;
    static String md5Head = null;
    /**
     * Set only through mDisplaynameChangeDisplay and read by notifyDataChange when the screen is
     * left.
     */
    boolean isDisplaynameChanged = false;
    boolean isSignatureChanged = false;
    boolean isAvatarChanged = false;

    /**
     * Returns the current user's bduss. If it is empty, it asks the current user to refresh it and
     * reads it again from the same user object, so the result may still be empty. The log records
     * only whether it is empty, never the value.
     */
    static String getUserBduss() {
        String bduss = "";
        UserInfo2 user = AccountUtil.getInstance().getCurrentUser();
        if (user != null) {
            bduss = user.getBduss();
        }
        if (TextUtils.isEmpty(bduss)) {
            AccountUtil.getInstance().getCurrentUser().refreshBduss();
            bduss = user.getBduss();
        }
        LogUtil.i(TAG, "SelfInfo::bduss empty: " + TextUtils.isEmpty(bduss));
        return bduss;
    }

    /**
     * initHandler returns this handler. Each case checks the static pending values to learn
     * whether a gender edit, a birthday edit or neither is waiting on it.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Re-renders every row from the current user object.
                case 36885: {
                    LogUtil.d(TAG, "SelfInfo::PERSONAL_UPDATE");
                    showUserInfo();
                    break;
                }
                // Drops only a pending gender edit and unblocks the gender row, then hides the
                // overlay and shows the no-network toast.
                case 65: {
                    if (mNewGender != -1 ) {
                        LogUtil.d(TAG, "SelfInfo::PERSONAL_NET_NULL! ");
                        mNewGender = -1;
                        isPendingGenderSettings = false;
                    }
                    hideLoadingProgress();
                    MiscUtils.showToast(R.string.chat_net_null);
                    break;
                }
                // Age is checked first, so if both edits were pending, one message of this kind
                // rolls back only the birthday edit.
                case 33: {
                    if (mNewAge != -1) {
                        mNewAge = -1;
                        hideLoadingProgress();
                        MiscUtils.showToast(R.string.waiting_fail);
                        break;
                    }

                    // The gender text is reset from the stored user sex, which was never changed
                    // locally.
                    if (mNewGender != -1) {
                        LogUtil.d(TAG, "SelfInfo::person sex update fail! ");
                        UserInfo2 user = AccountUtil.getInstance().getCurrentUser();
                        setTextView(userInfoGenderTextView, user.getSexText());
                        mNewGender = -1;
                        isPendingGenderSettings = false;
                        hideLoadingProgress();
                        MiscUtils.showToast(R.string.waiting_fail);
                        break;
                    }

                    // Reached when neither edit is pending: only a generic failure toast is shown.
                    MiscUtils.showToast(R.string.personal_data_toast_fail);
                    break;
                }
                case 4102: {
                    MiscUtils.showToast(R.string.personal_data_contact_error);
                    break;
                }
                // Unlike the failure case, this case can settle a pending gender edit and a
                // pending birthday edit in the same message, because there is no break between the
                // two blocks.
                case 32: {
                    if (mNewGender != -1) {
                        LogUtil.d(TAG, "SelfInfo::person sex updated! ");
                        // The new sex is written into the cached user only here, so getSexText
                        // below shows the confirmed value.
                        AccountUtil.getInstance().getCurrentUser().sex = mNewGender;
                        if (userInfoGenderTextView != null) {
                            setTextView(userInfoGenderTextView, AccountUtil.getInstance().getCurrentUser().getSexText());
                        }
                        mNewGender = -1;
                        isPendingGenderSettings = false;
                        hideLoadingProgress();
                        MiscUtils.showToast(getString(R.string.personal_data_update_succes));
                    }

                    if (mNewAge != -1) {
                        // The age text is derived by getAge from the birthday just stored, not
                        // from the mNewAge value.
                        AccountUtil.getInstance().getCurrentUser().birthday = mNewBirthDay;
                        setTextView(userinfoAgeinfTextView, AccountUtil.getInstance().getCurrentUser().getAge());
                        mNewAge = -1;
                        hideLoadingProgress();
                        MiscUtils.showToast(R.string.personal_data_update_succes);
                    }
                    break;
                }
            }
        }
    };

    public SelfData() {
        mDisplaynameChangeDisplay = new DisplayNameChangeListener() {

            @Override
            public void onNameChanged() {
                isDisplaynameChanged = true;
            }

            @Override
            public void onSignatureChanged() {
                isSignatureChanged = true;
            }

            @Override
            public void onAvatarChanged() {
                isAvatarChanged = true;
            }
        };

    }


    /**
     * Maps the user's stored sex to a list position, the inverse of convertToServerValues: 1 gives
     * 0, 2 gives 1, and any other value (including 0) gives 2. A null user also gives 0.
     */
    int getCurGenderSelectIndex() {
        int index = 0;
        UserInfo2 user = AccountUtil.getInstance().getCurrentUser();
        if (null == user) {
            return index;
        }
        switch (user.sex) {
            case 1:
                // 男性
                index = 0;
                break;
            case 2:
                index = 1;
                break;
            default:
                index = 2;
                break;
        }
        return index;
    }

    /**
     * Single-choice list of the gender_array strings, with a check icon on
     * mCurGenderSelectedIndex. A new adapter is built on each dialog open, so the checked row
     * always follows the user's current sex.
     */
    private class GenderAdapter extends BaseAdapter {

        private final List<String> list = new ArrayList<>();
        private final LayoutInflater inflater;

        GenderAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            loadItems();
        }

        private void loadItems() {
            // The array is loaded once and then reused by later adapters.
            if (mGenderTextArray == null) {
                mGenderTextArray = getResources().getStringArray(R.array.gender_array);
            }
            Collections.addAll(list, mGenderTextArray);
            // Writes the outer field that getView compares against, so the check mark follows the
            // latest stored sex.
            mCurGenderSelectedIndex = getCurGenderSelectIndex();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Standard view recycling: a holder is created on first inflate and kept in the view
            // tag for reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.single_choice_list_item, null);
                holder = new ViewHolder();
                holder.contentText = (TextView) convertView.findViewById(R.id.content_txt);
                holder.selectedIcon = (ImageView) convertView.findViewById(R.id.select_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.contentText.setText(list.get(position));
            if (mCurGenderSelectedIndex == position) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectedIcon.setVisibility(View.GONE);
            }
            return convertView;
        }

    }

    int mCurGenderSelectedIndex;
    class ViewHolder {
        TextView contentText;
        ImageView selectedIcon;
    }

    /**
     * Converts the tapped position to a server sex value and sends an update only when it differs
     * from the cached sex; the dialog is dismissed either way. For example, tapping position 1
     * gives sex 2, and if the user is already 2, no request is sent and the dialog just closes.
     */
    final AdapterView.OnItemClickListener mListDialogItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int nSex = convertToServerValues(position);

            if (nSex != AccountUtil.getInstance().getCurrentUser().sex) {
                UserAccount userInfo = new UserAccount();
                userInfo.sex = nSex;
                // Recorded before the request so the handler's 32 and 33 cases know a gender edit
                // is pending.
                mNewGender = userInfo.sex;
                // 设置用户Bduss
                userInfo.setBduss(getUserBduss());

                LogUtil.d(TAG, "SelfInfo::onItemClick: " + position + " ---> sex: " + userInfo.sex + " bduss empty: " + TextUtils.isEmpty(userInfo.getBduss()));

                // The trailing integer 6 is passed through to PersonalInfoLogic as the update kind
                // for this request; setDate passes 8 instead.
                PersonalInfoLogic.getInstance()
                        .updateUserInfo(
                                AccountUtil.getInstance().getCurrentUserId(),
                                userInfo, 6);
                // Blocks the gender row from opening another dialog until a handler message clears
                // this flag.
                isPendingGenderSettings = true;
                showLoadingProgress();
            }

            if (mGenderDialog.isShowing()) {
                mGenderDialog.dismiss();
            }

        }
    };

    /**
     * Position 0 maps to 1 and position 1 to 2; position 2 and any other value map to 0.
     */
    int convertToServerValues(final int position) {
        switch (position) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
            default:
                return 0;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.self_data;
    }

    /**
     * Binds only the always-present rows; the corp-info views live inside the ViewStub and are
     * bound later in refreshCorpInfo.
     */
    @Override
    protected void initView(Context context) {
        mLoadingProgressView = (RelativeLayout)findViewById(R.id.progress_loading_frame);
        userinfoSignatureTextView = (TextView) findViewById(R.id.selfdata_userinfo_sign_text);
        userInfoIntroTextView = (TextView) findViewById(R.id.selfdata_userinfo_intro_text);
        userInfoAccountLayout = (RelativeLayout) findViewById(R.id.selfdata_userinfo_account_layout);
        userInfoAccountTextView = (TextView) findViewById(R.id.selfdata_userinfo_account_text);
        userInfoGenderLayout = (RelativeLayout) findViewById(R.id.selfdata_userinfo_gender_layout);
        userInfoGenderTextView = (TextView) findViewById(R.id.selfdata_userinfo_gender_text);
        userInfoAgeLayout = (RelativeLayout) findViewById(R.id.selfdata_userinfo_age_layout);
        userinfoAgeinfTextView = (TextView) findViewById(R.id.selfdata_userinfo_age_text);
        headerImageView = (ImageView) findViewById(R.id.selfdata_head_img);
        userInfoSignLayout = (RelativeLayout) findViewById(R.id.selfdata_userinfo_sign_layout);
        userInfoQrLayout = (RelativeLayout) findViewById(R.id.selfdata_userinfo_qr_layout);
        userInfoIntroLayout = (RelativeLayout) findViewById(R.id.selfdata_userinfo_intro_layout);
        userInfoAvatarLayout = (RelativeLayout) findViewById(R.id.selfdata_userinfo_avatar_layout);
        personalInfoDivider = findViewById(R.id.divider_personal_info);
        userInfoBorderLine = findViewById(R.id.self_data_border_line);
        mNaviBar = (NaviBar)findViewById(R.id.navibar_layout);
        corpInfoLayout = (ViewStub) findViewById(R.id.self_data_corp_info);
    }

    @Override
    protected void initParam(Context context) {
    }

    @Override
    protected void initListener(Context context) {
        userInfoSignLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPersonalDataEdit();
            }
        });

        userInfoQrLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoQrCodeGenActivity();
            }
        });

        userInfoIntroLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoIntroDataEdit();
            }
        });

        userInfoAvatarLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelfData.this, AvatarPreview.class);
                intent.putExtra("type", "me");
                startActivity(intent);
            }
        });

        // The navibar back button runs the same change notification as onBackPressed before
        // finishing.
        mNaviBar.setBackListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                notifyDataChange();
                finish();
            }
        });

        // A long press offers a copy list. Only item 0 copies the account text, and nothing
        // happens when that text is empty.
        userInfoAccountLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                DialogManager.getInstance().showListDialog(
                        SelfData.this,
                        getResources().getString(R.string.userinfo_account),
                        getResources().getStringArray(R.array.copy_strs),
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                CharSequence cs = null;
                                if (userInfoAccountTextView != null) {
                                    cs = userInfoAccountTextView.getText().toString();
                                }
                                if (!TextUtils.isEmpty(cs)) {
                                    switch (position) {
                                        case 0:
                                            // The text view is read again here; cs is only the
                                            // fallback if the view is gone.
                                            StringUtil3.copyToClipboard(
                                                    SelfData.this,
                                                    userInfoAccountTextView != null ? userInfoAccountTextView
                                                            .getText()
                                                            .toString() : (String) cs);
                                            Toast.makeText(SelfData.this, R.string.qr_diaplay_copy_success, Toast.LENGTH_LONG)
                                                    .show();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        });

                return true;
            }
        });
        userInfoGenderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any earlier dialog is closed first, even when the pending check below then
                // returns without opening a new one.
                if (mGenderDialog != null) {
                    mGenderDialog.dismiss();
                }
                if (isPendingGenderSettings) {
                    // 任务中..
                    LogUtil.d(TAG, "SelfInfo::waiting for sex settings. ");
                    return;
                }
                mGenderDialog = DialogManager.getInstance().showAdapterDialog(
                        SelfData.this, getString(R.string.userinfo_gender), new GenderAdapter(SelfData.this),
                        mListDialogItemClickListener, null);

            }
        });

        // Registers this instance on the shared DatePickerHelper before each show, so setDate goes
        // to the screen that opened the picker. The picker starts from the stored birthday and
        // age.
        userInfoAgeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerHelper.getInstance().setDateListener(SelfData.this);
                DatePickerHelper.getInstance().show(SelfData.this, AccountUtil.getInstance().getCurrentUser().birthday, AccountUtil.getInstance().getCurrentUser().getAge());

            }
        });
    }

    @Override
    protected Handler initHandler() {
        return handler;
    }

    /**
     * Re-renders on every resume so changes made in PersonalDataEdit or AvatarPreview show at
     * once. The profile sync command is sent afterwards, and handler case 36885 re-renders again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initViewShow();
        //同步个人信息
        NetManager.getInstance().sendCommand(new SyncProfileCommand());
    }

    private void initViewShow() {
        showUserInfo();
    }

    /**
     * Shows the default online head icon until the avatar image is loaded into callbackView.
     */
    private void setImageHeader(final long userId, final String avatar,
                                final ImageView callbackView) {
        ImageLoader2.getInstance().display(avatar,
                R.drawable.default_headicon_online, callbackView, userId, true, TAG);
    }


    /**
     * Does nothing when there is no current user, so the views keep their previous contents.
     */
    void showUserInfo() {
        UserInfo2 user = AccountUtil.getInstance().getCurrentUser();
        if (null == user) {
            return;
        }

        //test
        LogUtil.d("AccountUtil, sex", "" + user.sex);
        setTextView(userInfoIntroTextView, user.nickname);
        setTextView(userInfoAccountTextView, user.account);
        setTextView(userInfoGenderTextView, user.getSexText());
        setTextView(userinfoSignatureTextView, user.personalComment);
        setTextView(userinfoAgeinfTextView, user.getAge());
        setImageHeader(AccountUtil.getInstance().getCurrentUserId(), user.avatar, headerImageView);
        refreshCorpInfo(user);
    }

    /**
     * Hides the corp section for non-corp users. For corp users, the first call inflates the stub
     * and binds its views, while every call reloads the corp entity. Employee data comes from the
     * cached user when present, otherwise from the database through DataLoader.
     */
    private void refreshCorpInfo(final UserInfo2 user) {
        if (!user.isCorpUser()) {
            setCorpInfoVisible(false);
            return;
        }
        if (corpInfoLayout.getParent() != null) {
            corpInfoLayout.inflate();
            corpInfoRoot = findViewById(R.id.stub_corp_info);
            corpLogo = (ImageView) findViewById(R.id.selfdata_corp_logo_img);
            corpName = (TextView) findViewById(R.id.selfdata_userinfo_corp_logo);
            nameText = (TextView) findViewById(R.id.selfdata_userinfo_name_text);
            deptText = (TextView) findViewById(R.id.selfdata_userinfo_dept_text);
            entryText = (TextView) findViewById(R.id.selfdata_userinfo_period_text);
            medalsContainer = (LinearLayout) findViewById(R.id.selfdata_userinfo_medals_container);
            mobileText = (TextView) findViewById(R.id.selfdata_userinfo_mobile_text);
            phoneText = (TextView) findViewById(R.id.selfdata_userinfo_phone_text);
            emailText = (TextView) findViewById(R.id.selfdata_userinfo_email_text);
            seatText = (TextView) findViewById(R.id.selfdata_userinfo_seat_text);
            medalsLayout = findViewById(R.id.selfdata_userinfo_medals_layout);
            unknownAttrsLayout = (LinearLayout) findViewById(R.id.self_data_unknown_layout);
            // The company QR button opens QrCodeGen with type 644 and the corp QR content, unlike
            // the personal QR row, which uses type 1.
            findViewById(R.id.selfdata_userinfo_corp_qrcode_layout).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (mCorpEntity != null && StringUtil2.isNotEmpty(mCorpEntity.getQrcode())) {
                        Intent intent = new Intent(SelfData.this, QrCodeGen.class);
                        intent.putExtra("type", 644);
                        intent.putExtra("imid", AccountUtil.getInstance().getCurrentUser().imid);
                        intent.putExtra("content", mCorpEntity.getQrcode());
                        startActivity(intent);
                    }
                }
            });
        }
        DataLoader.getInstance().load(SelfData.this, UI_TASK_GET_CORPENTITY, SelfData.this);
        if (user.getEmployee() == null) {
            DataLoader.getInstance().load(this, UI_TASK_GET_EMPLOYEEENTITY, SelfData.this);
        } else {
            setTextView(nameText, user.getEmployee().getName());
            // Copies the user's medals onto the employee before rendering, because
            // showEmployeeEntityInfo draws medals only when getMedals is non-null.
            user.getEmployee().setMedals(user.getEmployeeMedals());
            showEmployeeEntityInfo(user.getEmployee());
        }
        setCorpInfoVisible(true);
    }

    /**
     * The false branch never touches corpInfoRoot, which may still be null at that point.
     */
    private void setCorpInfoVisible(final boolean isVisible) {
        if (isVisible) {
            personalInfoDivider.setVisibility(View.VISIBLE);
            corpInfoRoot.setVisibility(View.VISIBLE);
            userInfoBorderLine.setVisibility(View.GONE);
        } else {
            personalInfoDivider.setVisibility(View.GONE);
            userInfoBorderLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the corp entity from EappManager or the employee from the database by the current user
     * id. loadFinish then reads these fields to update the views.
     */
    @Override
    public void loadData(int id) {
        switch (id) {
            case UI_TASK_GET_CORPENTITY: {
                mCorpEntity = EappManager.getInstance().getCorpEntity();
            }
            break;
            case UI_TASK_GET_EMPLOYEEENTITY: {
                mEmployeeEntity = EappContactLogic.getInstance().findEmployeeFromDb(
                        AccountUtil.getInstance().getCurrentUserId());
            }
            break;
            default:
                break;
        }
    }

    /**
     * A null corp entity leaves the logo and name untouched. A null employee skips the name, and
     * showEmployeeEntityInfo then does nothing.
     */
    @Override
    public void loadFinish(int id) {
        switch (id) {
            case UI_TASK_GET_CORPENTITY: {
                if (mCorpEntity != null) {
                    ImageLoader.getInstance().displayLogo(mCorpEntity.getLogo(), corpLogo);
                    setTextView(corpName, mCorpEntity.getCorpName());

                }
            }
            break;
            case UI_TASK_GET_EMPLOYEEENTITY: {
                if (mEmployeeEntity != null) {
                    setTextView(nameText, mEmployeeEntity.getName());
                }
                showEmployeeEntityInfo(mEmployeeEntity);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Fills the corp section from one employee. Only the first department is shown. Three
     * attribute names are routed to the seat, entry and landline fields, and every other attribute
     * becomes an inflated row in unknownAttrsLayout.
     */
    private void showEmployeeEntityInfo(final EmployeeEntity entity) {
        if (entity != null) {
            // Only the first department's name is shown; an empty list or a null first entry
            // leaves deptText unchanged.
            List<DepartmentEntity> deptList = entity.parseAndGetDepartmentEntities();
            if (deptList != null && deptList.size() > 0 && deptList.get(0) != null) {
                DepartmentEntity deptEntity = deptList.get(0);
                if (deptEntity != null) {
                    setTextView(deptText, deptEntity.getDepartmentName());
                }
            }
            setTextView(mobileText, entity.getMobile());
            setTextView(emailText, entity.getEmail());

            List<EmployeeAttrEntity> attrList = entity.parseAndGetEntities();
            String seatValue = "";
            String phoneValue = "";

            // Cleared first so that a repeated call, such as one on each resume, does not pile up
            // duplicate attribute rows.
            unknownAttrsLayout.removeAllViews();
            for (EmployeeAttrEntity nextEntity:attrList) {
                // The seat value is only collected here and is written after the loop.
                if (TextUtils.equals(nextEntity.getName(), "工位")) {
                    seatValue = nextEntity.getValue();
                } else if (TextUtils.equals(nextEntity.getName(), "度龄")) {
                    // Formatted against the server clock rather than the device clock, then shown
                    // in entryText.
                    String ageTime = nextEntity.getValue();
                    if (!TextUtils.isEmpty(ageTime)) {
                        long idswp = ServerTimeManager.getInstance().getServerTime();
                        ageTime = FriendManager.formatAge(ageTime, this, idswp);
                        setTextView(entryText, ageTime);
                    }
                } else if (TextUtils.equals(nextEntity.getName(), "座机")) {
                    // The landline shows only the first entry of the attribute's value array.
                    if (nextEntity.getValues() != null && nextEntity.getValues().length > 0) {
                        phoneValue = nextEntity.getValues()[0];
                    }
                } else {
                    View attrView = View.inflate(this, R.layout.self_data_item, null);
                    TextView nameView = (TextView) attrView.findViewById(R.id.selfdata_userinfo_unknown);
                    TextView valueView = (TextView) attrView.findViewById(R.id.selfdata_userinfo_unknown_text);
                    nameView.setText(nextEntity.getName());
                    // The attribute's tp decides how its values are shown.
                    switch (nextEntity.getTp()) {
                        // Joins all values with " - ", so {"A","B"} becomes "A - B"; a null array
                        // leaves the value text empty.
                        case 2: {
                            String[] date = nextEntity.getValues();
                            if (date != null) {
                                StringBuilder sb = new StringBuilder();
                                for (int i = 0; i < date.length; i++) {
                                    sb.append(date[i])
                                            .append(i == date.length - 1 ? "" : " - ");
                                }
                                valueView.setText(sb.toString());
                            }
                        }
                        break;
                        // Needs at least two values. values[0] wins when non-empty, otherwise
                        // values[1], otherwise a fixed default string.
                        case 4: {
                            String[] values = nextEntity.getValues();
                            if (values != null && values.length > 1) {
                                String url = "http://www.baidu.com";
                                if (StringUtil2.isNotEmpty(values[1])) {
                                    url = values[1]; // values[1] 为网页链接
                                }
                                if (StringUtil2.isNotEmpty(values[0])) {
                                    url = values[0];
                                }
                                valueView.setText(url);
                            }
                        }
                        break;
                        default:
                            valueView.setText(nextEntity.getValue());
                            break;
                    }
                    unknownAttrsLayout.addView(attrView);
                }
            }

            // The medal strip is rebuilt only when the parsed list is non-empty; otherwise the
            // previous strip and its visibility stay as they were.
            if (entity.getMedals() != null) {
                medalsEntityList = entity.parseAndGetMedals();
                if (medalsEntityList != null && medalsEntityList.size() > 0) {
                    medalsContainer.removeAllViews();
                    medalsLayout.setVisibility(View.VISIBLE);
                    for (int i = 0; i < medalsEntityList.size(); i++) {
                        // A final copy of i is needed so each click listener opens MedalsData at
                        // its own medal.
                        final int itemIndex = i;
                        ImageView iv = new ImageView(this);
                        iv.setPadding(0, 15, 30, 15);
                        medalsContainer.addView(iv);
                        iv.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                String data = JSON.toJSONString(medalsEntityList);
                                if (null != data) {
                                    // 处理数据
                                    Intent intent = new Intent(HiApplication.context, MedalsData.class);
                                    intent.putExtra("medals", data);
                                    intent.putExtra("medals_current_item", itemIndex);
                                    Bundle bundle = new Bundle();
                                    // A screenshot of this screen is passed as bytes in the extras
                                    // along with the serialized medal list.
                                    byte[] screenshot = BitmapUtil.getScreenshot(SelfData.this);
                                    bundle.putByteArray("bitmap", screenshot);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            }
                        });
                        ImageLoader.getInstance().display(medalsEntityList.get(i).getIcon_small(), iv);
                    }
                    // Tapping the strip outside the icons opens the same medal view at index 0.
                    medalsLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            String data = JSON.toJSONString(medalsEntityList);
                            if (null != data) {
                                // 处理数据
                                Intent intent = new Intent(HiApplication.context, MedalsData.class);
                                intent.putExtra("medals", data);
                                intent.putExtra("medals_current_item", 0);
                                Bundle bundle = new Bundle();
                                byte[] screenshot = BitmapUtil.getScreenshot(SelfData.this);
                                bundle.putByteArray("bitmap", screenshot);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }
                    });
                }
            }

            // Written after the loop, so when several attributes match, the last match wins.
            setTextView(seatText, seatValue);

            setTextView(phoneText, phoneValue);
        }
    }

    /**
     * Shows "--" whenever StringUtil2.isNull reports the text as null; textView must not be null.
     */
    void setTextView(final TextView textView, final String text) {
        if (StringUtil2.isNull(text)) {
            textView.setText("--");
        } else {
            textView.setText(text);
        }
    }

    /**
     * Every touch goes through the base class's dispatchTouchProcess.
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        return dispatchTouchProcess(ev);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
            pop = null;
        }
    }

    /**
     * Sends the birthday update as kind 8, shows the overlay, and then records the pending age and
     * birthday. The handler's 32 and 33 cases use mNewAge != -1 to recognize this edit.
     */
    public void setDate(final String oBirthDay, final long oNewAge) {
        UserAccount userInfo = new UserAccount();
        userInfo.birthday = oBirthDay;
        // 设置用户Bduss
        userInfo.setBduss(getUserBduss());

        PersonalInfoLogic.getInstance()
                .updateUserInfo(
                        AccountUtil.getInstance().getCurrentUserId(),
                        userInfo, 8);

        showLoadingProgress();

        mNewAge = oNewAge;
        mNewBirthDay = oBirthDay;
    }

    /**
     * A right fling closes the screen directly.
     */
    @Override
    protected void checkFling(int direction) {
        switch (direction) {
            case GESTURE_FLING_RIGHT:
                finish();
                break;
        }
    }

    void gotoQrCodeGenActivity() {
        Intent intent = new Intent(SelfData.this, QrCodeGen.class);
        intent.putExtra("type", 1);
        intent.putExtra("imid", AccountUtil.getInstance().getCurrentUser().imid);
        startActivity(intent);
    }

    /**
     * Installs this screen's change listener on PersonalDataEdit, then opens it as type 11. Both a
     * null signature and the personal_data_none placeholder are sent as an empty string, and any
     * other value is trimmed.
     */
    void gotoPersonalDataEdit() {
        Intent intent = new Intent(SelfData.this, PersonalDataEdit.class);
        PersonalDataEdit.displaynameChangeListener = mDisplaynameChangeDisplay;
        intent.putExtra("type", 11);
        intent.putExtra("im_id", AccountUtil.getInstance().getCurrentUserId());
        String sign = AccountUtil.getInstance().getCurrentUser().personalComment;
        if (getString(R.string.personal_data_none).equals(sign)) {
            intent.putExtra("signature", "");
        } else {
            if (sign == null) {
                intent.putExtra("signature", "");
            } else {
                intent.putExtra("signature", AccountUtil.getInstance().getCurrentUser().personalComment.trim());
            }
        }
        startActivityForResult(intent, 0);
    }

    /**
     * Same flow as gotoPersonalDataEdit, but for the nickname as type 14.
     */
    void gotoIntroDataEdit() {
        Intent intent = new Intent(SelfData.this, PersonalDataEdit.class);
        PersonalDataEdit.displaynameChangeListener = mDisplaynameChangeDisplay;
        intent.putExtra("type", 14);
        intent.putExtra("im_id", AccountUtil.getInstance().getCurrentUserId());
        String nickname = AccountUtil.getInstance().getCurrentUser().nickname;
        if (getString(R.string.personal_data_none).equals(nickname)) {
            intent.putExtra("nickname", "");
        } else {
            if (nickname == null) {
                intent.putExtra("nickname", "");
            } else {
                intent.putExtra("nickname", AccountUtil.getInstance().getCurrentUser().nickname.trim());
            }
        }
        startActivityForResult(intent, 0);
    }

    /**
     * The switch uses resultCode, not requestCode. Results 11 and 14 refresh the signature or
     * nickname text from the cached user; results 11, 13 and 14 forward the matching change to the
     * static listener.
     */
    @Override
    protected void onActivityResult(final int requestCode,final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 13: {
                if (displaynameChangeListener != null) {
                    displaynameChangeListener.onNameChanged();
                }
                break;
            }
            case 11: {
                userinfoSignatureTextView.setText(AccountUtil.getInstance().getCurrentUser().personalComment);
                if (displaynameChangeListener != null) {
                    displaynameChangeListener.onSignatureChanged();
                }
                break;
            }
            case 14: {
                userInfoIntroTextView.setText(AccountUtil.getInstance().getCurrentUser().nickname);
                if (displaynameChangeListener != null) {
                    displaynameChangeListener.onNameChanged();
                }
                break;
            }
            default:
                break;
        }
    }


    /**
     * 关闭个人资料界面时，通知监听者更新显示（昵称、签名、头像有变化的情况下）
     **/
    void notifyDataChange() {
        if (isDisplaynameChanged) {
            if (displaynameChangeListener != null) {
                displaynameChangeListener.onNameChanged();
            } else {
                UIEvent.getInstance().send(12325);
            }
        }
        if (isSignatureChanged) {
            if (displaynameChangeListener != null) {
                displaynameChangeListener.onSignatureChanged();
            } else {
                UIEvent.getInstance().send(12326);
            }
        }
        if (isAvatarChanged) {
            if (displaynameChangeListener != null) {
                displaynameChangeListener.onAvatarChanged();
            } else {
                UIEvent.getInstance().send(12327);
            }
        }
    }

    /**
     * Notifies before the superclass handles back, while this activity's flags are still readable.
     */
    @Override
    public void onBackPressed() {
        notifyDataChange();
        super.onBackPressed();
    }

    @SuppressLint("ClickableViewAccessibility")
    void showLoadingProgress() {
        if (null != mLoadingProgressView) {
            LogUtil.d(TAG, "SelfInfo::showLoadingProgress ");
            //  延迟600ms 显示progress
            mLoadingProgressView.postDelayed(mLoadingRunnable, 600);

            mLoadingProgressView.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
        }
    }

    /**
     * Runs 600 ms after showLoadingProgress unless hideLoadingProgress removes it first.
     */
    private final Runnable mLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            if (null != mLoadingProgressView) {
                mLoadingProgressView.setVisibility(View.VISIBLE);
            }
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    void hideLoadingProgress() {
        if (null != mLoadingProgressView) {
            LogUtil.d(TAG, "SelfInfo::hideLoadingProgress ");
            mLoadingProgressView.removeCallbacks(mLoadingRunnable);
            mLoadingProgressView.setVisibility(View.GONE);
            // 打开 progress 的时候，setOnTouchListener  信息会为打开状态， 此时需要关闭
            mLoadingProgressView.setOnTouchListener(null);
        }
    }
}
