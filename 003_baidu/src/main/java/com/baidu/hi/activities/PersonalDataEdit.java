/*
 * Hosts a one-field text editor whose mode comes from an integer extra: own name, nickname,
 * signature or phone, a friend's remark, a topic name, a group announcement, introduction or card,
 * or a custom field described by a caller. initParam reads the intent, fills the field, and uses
 * showDifferentView to set the length limit and counter. The forward button's listener normalizes
 * the text and hands it to a logic singleton or to the static custom callback, then disables the
 * button. Results come back as messages to logicHandler, which updates the cached account, shows
 * toasts, sets the result, and finishes or re-enables the button. A bus timeout event is turned
 * into the same timeout messages, and custom editors are configured through a parcelled
 * PersonEditEntity.
 */
package com.baidu.hi.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.bean.event.PersonalDataEditTimeoutEvent;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.listener.DisplayNameChangeListener;
import com.baidu.hi.logic.PersonalInfoLogic;
import com.baidu.hi.logic.GroupMemberLogic;
import com.baidu.hi.logic.GroupManager;
import com.baidu.hi.logic.TopicManager;
import com.baidu.hi.ui.MainActivity;
import com.baidu.hi.utils.IntentUtil;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.StringUtil2;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.widget.MainPageState;
import com.baidu.hi.widget.NaviBar;
import com.squareup.otto.Subscribe;

public class PersonalDataEdit extends BaseActivity {
    private static final String TAG = "PersonalDataEdit";
    /**
     * Intent extra holding the editor mode. When it is absent or 0, initParam configures nothing;
     * the values 11 to 20 select the branches of every switch in this class.
     */
    public static final String KEY_EDIT_TYPE = "type";
    /**
     * Defaults to the current user's id in initParam. It is the target of user updates, the id of
     * the remark contact and the topic id, and it is compared against removal and topic messages.
     */
    public static final String KEY_EDIT_IM_ID = "im_id";
    /**
     * Defaults to 0 in initParam; the group branches send an update only when it is above 0.
     */
    public static final String KEY_EDIT_GROUP_ID = "group_id";

    private static final String KEY_NAME = "name";
    /**
     * Also read as the remark text in mode 12, not only for the nickname in mode 14.
     */
    public static final String KEY_NICKNAME = "nickname";
    private static final String KEY_PHONE_NUMBER = "phone_number";
    public static final String KEY_SIGNATURE = "signature";
    /**
     * Read as the initial text for all three group modes: 17, 18 and 19.
     */
    public static final String KEY_GROUP_ANNOUNCE = "group_announce";

    /**
     * Read once to fill the field and again on submit to tell whether the name changed.
     */
    public static final String KEY_TOPIC_NAME = "topic_name";

    /**
     * Written only by startInfoEditor, together with mode 20.
     */
    private static final String KEY_EDIT_CUSTOM_ENTITY = "custom_entity";

    /**
     * Static, so it is shared by every instance. It is told about a name or nickname change or a
     * signature change after a successful update; when it is null, nothing is notified.
     */
    public static DisplayNameChangeListener displaynameChangeListener = null;

    long imid;
    long groupId;
    /**
     * Set once in initParam and used by every switch below, including the bus timeout handler.
     */
    int activityType=0;
    /**
     * Created in initParam only for modes 11, 13, 14 and 16. It holds just the one field being
     * edited, and only those modes read it later.
     */
    UserAccount personalInfo;
    PersonEditEntity personEditEntity;
    Context context;
    /**
     * The current limit, written by showDifferentView and read by the text watcher and by
     * checkLengthAvail.
     */
    int countCharacter;
    EditText editText;
    TextView countTextView;
    /**
     * Built only in remark mode 12; the submit branch overwrites its remark before sending it.
     */
    Contact friends;
    final PersonalInfoLogic personalInfoLogic = PersonalInfoLogic.getInstance();
    @SuppressLint("HandlerLeak")
    private final Handler logicHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 32: // personal data updated
                    // Copies only the field this mode edited into the cached current user, so the
                    // account matches what was sent.
                    switch (activityType) {
                        case 13:
                            AccountUtil.getInstance().getCurrentUser().name = personalInfo.
                                    name;
                            if (displaynameChangeListener != null) {
                                displaynameChangeListener.onNameChanged();
                            }
                            break;
                        case 14:
                            AccountUtil.getInstance().getCurrentUser().nickname =
                                    personalInfo.nickname;
                            if (displaynameChangeListener != null) {
                                displaynameChangeListener.onNameChanged();
                            }
                            break;
                        case 11:
                            AccountUtil.getInstance().getCurrentUser().personalComment = personalInfo.personalComment;
                            if (displaynameChangeListener != null) {
                                displaynameChangeListener.onSignatureChanged();
                            }
                            break;
                        case 16:
                            LogUtil.d(TAG, "SelfInfo::PERSONAL_UPDATE_SUCCESS");
                            AccountUtil.getInstance().getCurrentUser().phone = personalInfo.
                                    phone;
                            break;
                        default:
                            break;
                    }
                    // Saved for every mode that reaches this message, including the default
                    // branch.
                    PreferenceUtil.saveUserInfo(AccountUtil.getInstance().getCurrentUser());
                    // The result code is the mode itself, for example 13 after a name edit, so the
                    // caller can tell which field changed.
                    setResult(activityType);
                    MiscUtils.showToast(R.string.personal_data_update_succes);
                    finish();
                    break;
                case 33: // personal data update failed
                    MiscUtils.showToast(R.string.personal_data_toast_fail);
                    break;
                case 34: // remark updated
                    // A remark success returns 12, which is the same as the remark mode number.
                    setResult(12);
                    MiscUtils.showToast(R.string.personal_data_update_success_note);
                    finish();
                    break;
                case 35: // remark update failed
                    MiscUtils.showToast(R.string.personal_data_toast_fail);
                    break;
                case 38:
                    MiscUtils.showToast(R.string.chat_net_fail);
                    break;
                case 65:
                    MiscUtils.showToast(R.string.chat_net_null);
                    break;
                case 100:
                case 12306:
                    // arg1 is an int widened to long for the comparison, so only a message about
                    // this editor's contact closes it.
                    if (msg.arg1 == imid) {
                        MiscUtils.showToast(R.string.chat_friend_removed);
                        // Sends the user back to the main activity with tab 1 selected before this
                        // editor closes.
                        IntentUtil.startActivity(context,MainActivity.class);
                        MainPageState.currentTab = 1;
                        finish();
                    }
                    break;
                case 12366: { // topic name edited
                    // The null check guards the unboxing of obj to long. Only the editor showing
                    // that topic closes.
                    if (msg.obj != null && ((long) msg.obj) == imid) {
                        finish();
                    }
                    break;
                }

                case 12367:
                    MiscUtils.showToast(R.string.topic_edit_name_fail);
                    break;

                case 12370:
                    MiscUtils.showToast(R.string.topic_edit_name_timeout);
                    break;

                // group and custom edits report their result in arg1
                case 4127:
                case 66034:
                case 66035:
                case 66046:
                    // By the helpers below, arg1 -1 means timeout, 0 means failure and 1 means
                    // success. The bus timeout handler also sends -1, and any other value just
                    // re-enables the button.
                    switch (msg.arg1) {
                        case -1:
                            waitTimeout();
                            return;
                        case 0:
                            waitFail();
                            return;
                        case 1:
                            waitSuccess();
                            return;
                        default:
                            naviBar.setForwardEnable(true);
                            return;
                    }
                default:
                    break;
            }
            // Reached by every case that breaks, so the user can retry after a failure or a
            // message that does not apply here.
            naviBar.setForwardEnable(true);
        }

        private void waitTimeout() {
            MiscUtils.showToast(R.string.waiting_timeout);
            naviBar.setForwardEnable(true);
            naviBar.setForwardEnable(true);
        }

        private void waitFail() {
            MiscUtils.showToast(R.string.waiting_fail);
            naviBar.setForwardEnable(true);
            naviBar.setForwardEnable(true);
        }

        // Clears the static callback before closing, so a later custom editor that sets none
        // cannot reuse this one.
        private void waitSuccess() {
            MiscUtils.showToast(R.string.waiting_success);
            onEditFinishListener = null;
            finish();
            naviBar.setForwardEnable(true);
        }
    };

    NaviBar naviBar;

    @SuppressLint("SetTextI18n")
    private void showDifferentView(int activity, int count) {
        switch (activity) {
            case 13: // name
                countCharacter = 30;
                editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(30)});
                countTextView.setText((countCharacter - count) + "");
                break;
            case 14: // nickname
                countCharacter = 30;
                editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(30)});
                countTextView.setText((countCharacter - count) + "");
                break;
            case 11: // signature
                countCharacter = 100;
                editText.setFilters(new InputFilter[] {
                        new InputFilter.LengthFilter(100) });
                countTextView.setText((countCharacter - count) + "");
                break;
            case 16: // phone number
                countCharacter = 20;
                editText.setFilters(new InputFilter[] {
                        new InputFilter.LengthFilter(20) });
                countTextView.setText((countCharacter - count) + "");
                break;
            case 12: // remark
                countCharacter = 20;
                editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
                // Clamps at 0, so a 25-character remark shows 0 instead of -5.
                int temp=countCharacter - count <= 0 ? 0 : countCharacter - count;
                countTextView.setText(temp+ "");
                break;

            case 15: // topic name
                countCharacter = 30;
                editText.setFilters(new InputFilter[] {
                        new InputFilter.LengthFilter(30) });
                countTextView.setText((countCharacter - count) + "");
                break;
            case 17: // group announcement
                countCharacter = 80;
                editText.setFilters(new InputFilter[] {
                        new LengthLimitFilter(80) });
                countTextView.setText((countCharacter - count) + "");
                break;
            case 18: // group introduction
                countCharacter = 100;
                editText.setFilters(new InputFilter[] {
                        new LengthLimitFilter(100) });
                countTextView.setText((countCharacter - count) + "");
                break;
            case 19: // group card
                countCharacter = 20;
                editText.setFilters(new InputFilter[] {
                        new LengthLimitFilter(20) });
                countTextView.setText((countCharacter - count) + "");
                break;
            case 20: // custom entity
                // When the entity is null, nothing is set and countCharacter keeps its previous
                // value.
                if (personEditEntity != null) {
                    countCharacter = personEditEntity.getMaxLength();
                    // getHint returns "" for null, so an empty hint leaves the layout's hint in
                    // place.
                    if (!TextUtils.isEmpty(personEditEntity.getHint())) {
                        editText.setHint(personEditEntity.getHint());
                    }
                    editText.setFilters(new InputFilter[] {
                            new LengthLimitFilter(personEditEntity.getMaxLength()) });
                    countTextView.setText((countCharacter - count) + "");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void initParam(Context context) {
        Intent intent = getIntent();
        activityType = intent.getIntExtra(KEY_EDIT_TYPE, 0);
        if (0 != activityType) {
            // When no id is passed, the edit targets the signed-in user.
            imid = intent.getLongExtra(KEY_EDIT_IM_ID, AccountUtil.getInstance().getCurrentUserId());
            groupId = intent.getLongExtra(KEY_EDIT_GROUP_ID, 0);
            switch (activityType) {
                case 12://编辑备注
                    // The remark arrives under the nickname key.
                    String remarksName = intent.getStringExtra(KEY_NICKNAME);
                    editText.setText(remarksName);
                    editText.setSelection(editText.getText().length());
                    showDifferentView(activityType, remarksName.length());
                    // The title depends on whether a remark already exists: it says add when none
                    // exists and edit when one does.
                    if (StringUtil2.isNull(remarksName)) {
                        naviBar.setTitle(getString(R.string.personal_title_add_remarks));
                    } else {
                        naviBar.setTitle(getString(R.string.personal_title_edit_remarks));
                    }
                    // The remark is sent by way of a fresh Contact that carries only imId and
                    // remark.
                    friends = new Contact();
                    friends.imId = imid;
                    friends.moniker = remarksName;
                    break;
                case 11:
                    naviBar.setTitle(getString(R.string.userinfo_signature_title));
                    String signature = intent.getStringExtra(KEY_SIGNATURE);
                    editText.setText(signature);
                    editText.setSelection(editText.getText().length());
                    showDifferentView(activityType, signature.length());
                    // A fresh account object carrying only the signature; the submit branch
                    // overwrites it and sends it.
                    personalInfo = new UserAccount();
                    personalInfo.personalComment = signature;
                    break;
                case 13:
                    naviBar.setTitle(getString(R.string.personal_title_edit_name));
                    String name = intent.getStringExtra(KEY_NAME);
                    editText.setText(name);
                    editText.setSelection(editText.getText().length());
                    showDifferentView(activityType, name.length());
                    personalInfo = new UserAccount();
                    personalInfo.name = name;
                    // Keeps the name field to a single line in height.
                    editText.setMinLines(1);
                    break;
                case 14:
                    naviBar.setTitle(getString(R.string.personal_title_edit_nickname));
                    String nickname = intent.getStringExtra(KEY_NICKNAME);
                    editText.setText(nickname);
                    editText.setSelection(editText.getText().length());
                    showDifferentView(activityType, nickname.length());
                    personalInfo = new UserAccount();
                    personalInfo.nickname = nickname;
                    editText.setMinLines(1);
                    break;
                case 15: {
                    naviBar.setTitle(getString(R.string.topic_edit_name));
                    // No account object is built for a topic; the submit branch compares the new
                    // text with this extra instead.
                    String topicName = intent.getStringExtra(KEY_TOPIC_NAME);
                    editText.setText(topicName);
                    editText.setSelection(editText.getText().length());
                    showDifferentView(activityType, topicName.length());
                    editText.setMinLines(1);
                    break;
                }
                case 16:
                    naviBar.setTitle(getString(R.string.personal_title_edit_phone_number));
                    String phoneNumber = intent.getStringExtra(KEY_PHONE_NUMBER);
                    editText.setText(phoneNumber);
                    editText.setSelection(editText.getText().length());
                    showDifferentView(activityType, phoneNumber.length());
                    personalInfo = new UserAccount();
                    personalInfo.phone = phoneNumber;
                    break;

                //设置群公告
                case 17: {
                    naviBar.setTitle(getString(R.string.group_announcement));
                    String announce = intent.getStringExtra(KEY_GROUP_ANNOUNCE);
                    editText.setText(announce);
                    editText.setSelection(editText.getText().length());
                    showDifferentView(activityType, announce.length());
                    break;
                }
                //设置群介绍
                case 18: {
                    naviBar.setTitle(getString(R.string.group_introduction));
                    String introduction = intent.getStringExtra(KEY_GROUP_ANNOUNCE);
                    editText.setText(introduction);
                    editText.setSelection(editText.getText().length());
                    showDifferentView(activityType, introduction.length());
                    break;
                }
                //设置群名片
                case 19: {
                    naviBar.setTitle(getString(R.string.my_group_card));
                    String cardName = intent.getStringExtra(KEY_GROUP_ANNOUNCE);
                    editText.setText(cardName);
                    editText.setSelection(editText.getText().length());
                    showDifferentView(activityType, cardName.length());
                    break;
                }
                case 20: {
                    // Only the entity's data travels in the intent; its callback lives in the
                    // static onEditFinishListener.
                    personEditEntity = getIntent().getParcelableExtra(KEY_EDIT_CUSTOM_ENTITY);
                    if (personEditEntity != null) {
                        naviBar.setTitle(personEditEntity.getTitle());
                        String defaultVal = personEditEntity.getDefaultValue();
                        editText.setText(defaultVal);
                        editText.setSelection(editText.getText().length());
                        // getDefaultValue never returns null, so length() is always callable here.
                        showDifferentView(activityType, defaultVal.length());
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Recomputes the counter and filters by calling showDifferentView with the field's current
     * length. It returns true when that length is within countCharacter. On false it re-enables
     * the forward button. For example, 85 characters in an announcement with a limit of 80 returns
     * false. It measures the raw field, not the trimmed text.
     */
    boolean checkLengthAvail() {
        showDifferentView(activityType, editText.getText().length());
        if (editText.getText().length() <= countCharacter) {
            return true;
        } else {
            this.naviBar.setForwardEnable(true);
            return false;
        }
    }

    @Override
    protected void initListener(Context context) {

        // Paired with unregisterBus in onDestroy; this registration is what lets
        // onGetPersonalEditTimeoutEvent receive events.
        HiApplication.getInstance().registerBus(this);

        naviBar.setForwardListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String increment = "";
                // When the network check fails, nothing is sent and the button stays enabled.
                if (NetworkUtil.checkNetworkWithToast()) {
                    // Disabled until logicHandler or a validation branch turns it back on, which
                    // blocks repeat submissions.
                    naviBar.setForwardEnable(false);
                    increment = editText.getText().toString();
                    switch (activityType) {
                        case 13:
                            // Newlines are removed outright, so "Ann\nLee" becomes "AnnLee". The
                            // signature branch keeps its newlines.
                            personalInfo.name = increment.replaceAll("\n", "");
                            personalInfoLogic.updateUserInfo(imid, personalInfo,
                                    2);
                            break;
                        case 14:
                            personalInfo.nickname = increment.replaceAll("\n", "");
                            personalInfoLogic.updateUserInfo(imid, personalInfo,
                                    3);
                            break;
                        case 11:
                            personalInfo.personalComment = increment;
                            personalInfoLogic.updateUserInfo(imid, personalInfo,
                                    1);
                            break;
                        case 16:
                            String phone = increment.replaceAll("\n", "");
                            personalInfo.phone = phone;
                            LogUtil.d(TAG, "SelfInfo::setForwardListenerItemClick: "
                                    + personalInfo + " ---> comment: " + phone + " imid: " + imid);
                            personalInfoLogic.updateUserInfo(imid, personalInfo,
                                    7);
                            break;
                        case 12:
                            friends.moniker = increment.replaceAll("\n", "");
                            // The remark is sent on behalf of the signed-in user, with the contact
                            // built in initParam.
                            personalInfoLogic.updateFriendInfo(AccountUtil.getInstance()
                                    .getCurrentUserId(), friends);
                            break;
                        case 15:
                            // Strips newlines and trims. A name that becomes empty shows a toast
                            // and re-enables the button without sending anything.
                            increment = increment.replaceAll("\n", "");
                            increment = increment.trim();
                            if (StringUtil2.isNull(increment)) {
                                MiscUtils.showToast(R.string.topic_edit_name_null);
                                naviBar.setForwardEnable(true);
                                return;
                            }

                            // The comparison ignores case, so changing "Team" to "team" counts as
                            // unchanged and closes with RESULT_CANCELED without sending a request.
                            if (!getIntent().getStringExtra(KEY_TOPIC_NAME).equalsIgnoreCase(
                                         increment)){
                                TopicManager.getInstance().updateTopicName(imid, increment);
                            } else {
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                            break;
                        case 17: {
                            // Trims, then collapses runs of newlines to one, so "a\n\n\nb" is sent
                            // as "a\nb".
                            increment = increment.trim();
                            increment = replaceBreakLine(increment);
                            if (!checkLengthAvail()) {
                                MiscUtils.showToast(R.string.number_reached_limit);
                                return;
                            }
                            if (groupId > 0) {
                                GroupManager.getInstance().sendGroupAnnounceUpdate(groupId, increment);
                            }
                            break;
                        }
                        case 18: {
                            increment = increment.trim();
                            increment = replaceBreakLine(increment);
                            if (!checkLengthAvail()) {
                                MiscUtils.showToast(R.string.number_reached_limit);
                                return;
                            }
                            if (groupId > 0) {
                                GroupManager.getInstance().sendGroupDescUpdate(groupId, increment);
                            }
                            break;
                        }
                        case 19: {
                            increment = increment.trim();
                            // A group card keeps no line breaks: each newline becomes a space.
                            increment = increment.replace("\n", " ");
                            if (!checkLengthAvail()) {
                                MiscUtils.showToast(R.string.number_reached_limit);
                                return;
                            }
                            if (groupId > 0) {
                                GroupMemberLogic.getInstance().updateMonicker(groupId, increment);
                            }
                            break;
                        }
                        case 20: {
                            // The text is trimmed and newlines become spaces before the empty
                            // check. So "   " counts as empty and, when the entity forbids empty
                            // text, shows its message and re-enables the button.
                            increment = increment.trim();
                            increment = increment.replace("\n", " ");
                            if (!checkLengthAvail()) {
                                MiscUtils.showToast(R.string.number_reached_limit);
                                naviBar.setForwardEnable(true);
                                return;
                            }
                            if (personEditEntity != null
                                    && !personEditEntity.isAllowEmpty() && TextUtils.isEmpty(increment)) {
                                MiscUtils.showToast(personEditEntity.getEmptyMessage());
                                naviBar.setForwardEnable(true);
                                return;
                            }
                            // The outcome of the custom edit is left to the callback; logicHandler
                            // reacts to code 66046 with a result in arg1.
                            if (personEditEntity != null && onEditFinishListener != null) {
                                onEditFinishListener.onFinish(PersonalDataEdit.this, increment);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {

            @SuppressLint("SetTextI18n")
            @Override
            public void afterTextChanged(Editable s) {
                int temp=countCharacter - s.length();
                int count=temp<=0?0:temp;
                countTextView.setText(count + "");

                if(count==0){
                    countTextView.setTextColor(getResources().getColor(R.color.color_red_normal));
                }else{
                    countTextView.setTextColor(getResources().getColor(R.color.sys_msg_content_bg));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /**
     * 自定义的InputFilter，用来对输入的长度做限制
     *
     *
     */
    class LengthLimitFilter implements InputFilter {

        /**
         * The limit in chars, so each half of a surrogate pair counts separately.
         */
        private final int maxLength;

        LengthLimitFilter(int max) {
            maxLength = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // keep is the room left once the replaced span dend minus dstart is removed from dest.
            // For example, with a max of 20, 18 existing characters and nothing selected, keep is
            // 2. With an existing length of 20, keep is 0, so the method shows a toast and rejects
            // the input.
            int keep = maxLength - (dest.length() - (dend - dstart));

            if (keep <= 0) {
                MiscUtils.showToast(R.string.number_reached_limit);
                return "";

            } else if (keep >= end - start) {
                // Returning null tells the framework to accept the source unchanged.
                return null; // keep original
            } else {
                // Turns the room left into an end index within source. Pasting "abcde" with 2 free
                // places gives keep 2, and "ab" is inserted without a toast.
                keep += start;

                int last = keep - 1;
                // do not cut a surrogate pair in half
                if(Character.isHighSurrogate(source.charAt(last))){
                    // When the last kept char is the first half of a pair, it is dropped so an
                    // emoji is not split. If that leaves nothing, the input is rejected.
                    keep--;

                    if (keep == start) {
                        return "";
                    }
                }

                return source.subSequence(start, keep);
            }
        }

    }

    /**
     * Collapses consecutive newlines into one, only when StringUtil2.isNotNull accepts the text;
     * otherwise it returns the text unchanged.
     */
    String replaceBreakLine(String text) {
        if (StringUtil2.isNotNull(text)) {
            text = text.replaceAll("\n+", "\n");
        }
        return text;
    }

    @Override
    protected void checkFling(int direction) {
        // A right fling closes the editor without sending anything.
        if (direction == GESTURE_FLING_RIGHT) {
            finish();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Routes every touch through the base class's dispatchTouchProcess instead of the default
        // dispatch.
        return dispatchTouchProcess(event);
    }

    @Override
    protected void initView(Context context) {

        naviBar = (NaviBar) findViewById(R.id.navibar_layout);
        editText = (EditText) findViewById(
                R.id.personal_data_edit_body_edit);
        countTextView = (TextView) findViewById(
                R.id.personal_data_edit_body_count);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.personal_data_edit;
    }

    @Override
    protected Handler initHandler() {
        return logicHandler;
    }

    /**
     * The View parameter matches the form used for a layout onClick. Clearing the field triggers
     * the text watcher, which resets the counter to the full limit.
     */
    public void clearText(View view) {
        if (editText != null) {
            editText.setText("");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the field is ready for anything the base setup triggers;
        // the removal case uses it to start MainActivity.
        context=this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Drops the static callback so it does not outlive this editor, then stops bus delivery.
        onEditFinishListener = null;
        HiApplication.getInstance().unregisterBus(this);
        super.onDestroy();
    }

    /**
     * Describes a custom mode-20 editor: title, hint, initial text, limit, empty rule, empty
     * message and timeout. Most setters return this so calls can be chained. All of its fields
     * cross the intent as a Parcelable, in writeToParcel's order.
     */
    public static class PersonEditEntity implements android.os.Parcelable {
        private String title;
        private String hint;
        private String defaultValue;
        private int maxLength;
        //允许的内容是否可以为空
        private boolean allowEmpty = true;
        //内容为空时候的文案提示
        private String emptyMessage = HiApplication.context.getString(R.string.input_content_null);
        //超时时间，默认10秒
        private long timeout = 10000L;

        public PersonEditEntity setTitle(int resid) {
            this.title = HiApplication.context.getResources().getString(resid);
            return this;
        }

        public PersonEditEntity setHint(int resid) {
            this.hint = HiApplication.context.getResources().getString(resid);
            return this;
        }

        public PersonEditEntity setMaxLength(int maxLength) {
            this.maxLength = maxLength;
            return this;
        }

        /**
         * Writes the activity's static field, not this entity. The callback is therefore not
         * parcelled, and the most recent call wins across all entities.
         */
        public void setOnEditFinishListener(OnEditFinishListener onEditFinishListener) {
            PersonalDataEdit.onEditFinishListener = onEditFinishListener;
        }

        public PersonEditEntity setDefaultValue(String defaultValue) {
            this.defaultValue = defaultValue;
            return this;
        }

        PersonEditEntity setAllowEmpty(boolean allowEmpty, String emptyMessage) {
            this.allowEmpty = allowEmpty;
            this.emptyMessage = emptyMessage;
            return this;
        }

        /**
         * Resolves the message from a string resource, then delegates to setAllowEmpty.
         */
        public PersonEditEntity setAllowEmptyMessageRes(boolean allowEmpty, int resid) {
            setAllowEmpty(allowEmpty, HiApplication.context.getString(resid));
            return this;
        }

        public PersonEditEntity() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /*package*/
        String getDefaultValue() {
            // These getters return "" for null, so the activity can call setText and length()
            // without checks.
            return defaultValue == null ? "" : defaultValue;
        }

        /*package*/
        String getHint() {
            return hint == null ? "" : hint;
        }

        /*package*/
        String getTitle() {
            return title == null ? "" : title;
        }

        /*package*/
        int getMaxLength() {
            return maxLength;
        }

        /*package*/
        boolean isAllowEmpty() {
            return allowEmpty;
        }

        /*package*/
        String getEmptyMessage() {
            return emptyMessage;
        }

        /**
         * 设置编辑的超时时间
         * @param time 时间
         */
        public PersonEditEntity setTimeout(long time) {
            timeout = time;
            return this;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the Parcel constructor exactly. allowEmpty travels as the
            // byte 1 or 0.
            dest.writeString(this.title);
            dest.writeString(this.hint);
            dest.writeString(this.defaultValue);
            dest.writeInt(this.maxLength);
            dest.writeByte(this.allowEmpty ? (byte) 1 : (byte) 0);
            dest.writeString(this.emptyMessage);
            dest.writeLong(this.timeout);
        }

        PersonEditEntity(Parcel in) {
            this.title = in.readString();
            this.hint = in.readString();
            this.defaultValue = in.readString();
            this.maxLength = in.readInt();
            this.allowEmpty = in.readByte() != 0;
            this.emptyMessage = in.readString();
            this.timeout = in.readLong();
        }

        /**
         * Required by Parcelable; getParcelableExtra uses it to rebuild the entity from the
         * intent.
         */
        public static final Parcelable.Creator<PersonEditEntity> CREATOR
                = new Parcelable.Creator<PersonEditEntity>() {
            public PersonEditEntity[] newEntityArray(int size) {
                return new PersonEditEntity[size];
            }

            @Override
            public PersonEditEntity createFromParcel(Parcel source) {
                return createEntity(source);
            }

            @Override
            public PersonEditEntity[] newArray(int size) {
                return newEntityArray(size);
            }

           public PersonEditEntity createEntity(Parcel source) {
                return new PersonEditEntity(source);
            }
        };
    }

    /**
     * The single callback for custom edits, shared by all instances. It is set through
     * PersonEditEntity.setOnEditFinishListener, called on a mode-20 submit, and cleared in
     * waitSuccess and onDestroy.
     */
    static OnEditFinishListener onEditFinishListener;

    /**
     * Callers subclass this and override onFinish to receive the activity and the trimmed text.
     * The parcel methods write and read nothing, so a parcelled copy is a new base instance whose
     * onFinish does nothing.
     */
    public static class OnEditFinishListener implements Parcelable {
        public OnEditFinishListener() {

        }

        public void onFinish(PersonalDataEdit personalDataEdit, String message) {

        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
        }

        OnEditFinishListener(Parcel source) {
        }

        public static final Creator<OnEditFinishListener> CREATOR
                = new Creator<OnEditFinishListener>() {
            @Override
            public OnEditFinishListener createFromParcel(Parcel in) {
                return createListener(in);
            }

            @Override
            public OnEditFinishListener[] newArray(int size) {
                return newListenerArray(size);
            }

            public OnEditFinishListener createListener(Parcel parcel) {
                return new OnEditFinishListener(parcel);
            }

            public OnEditFinishListener[] newListenerArray(int size) {
                return new OnEditFinishListener[size];
            }
        };

    }

    @Subscribe
    public void onGetPersonalEditTimeoutEvent(PersonalDataEditTimeoutEvent event) {
        LogUtil.e("PersonalDataEdit", "PersonalDataEdit edit activityType " + activityType + " timeout");
        switch (activityType) {
            case 17: {
                UIEvent.getInstance().sendWithArg(4127, -1);
                break;
            }
            case 18: {
                UIEvent.getInstance().sendWithArg(66034, -1);
                break;
            }
            case 19: {
                UIEvent.getInstance().sendWithArg(66035, -1);
                break;
            }
            case 20: {
                UIEvent.getInstance().sendWithArg(66046, -1);
                break;
            }
            case 15: {
                UIEvent.getInstance().send(12370);
                break;
            }
            default: {

            }
        }
    }

    /**
     * Opens mode 20 with the entity attached, and does nothing when either argument is null. A
     * callback has to be set through the entity before the user submits.
     */
    public static void startInfoEditor(Context context, PersonEditEntity entity) {
        if (context != null && entity != null) {
            Intent i = new Intent(context, PersonalDataEdit.class);
            i.putExtra(KEY_EDIT_TYPE, 20);
            i.putExtra(KEY_EDIT_CUSTOM_ENTITY, entity);
            context.startActivity(i);
        }
    }
}
