/*
 * A form screen that creates a new phone contact or edits an existing one. initParam reads the
 * launching intent's extras to pick the mode and fill the fields. The forward button builds a
 * PhoneContactEntity from the fields and hands it to ContactManager on a background task, after a
 * duplicate-number check and a no-change check. Results come back as messages through the weakly
 * referenced handler, and handleMessage shows a toast, may set a result and closes the screen.
 */
package com.baidu.hi.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;
import com.baidu.hi.entity.PhoneContact;
import com.baidu.hi.entity.json.PhoneContactEntity;
import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.utils.BusinessReport;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.IntentUtil;
import com.baidu.hi.utils.StringUtil2;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.voice.utils.NameAbbreviator;
import com.baidu.hi.widget.CircleImageView;
import com.baidu.hi.widget.NaviBar;
import com.baidu.hi.widget.PhoneContactClearEditText;

import java.lang.ref.WeakReference;

public class AddPhoneContactActivity extends BaseActivity {

    private static final String TAG = "AddPhoneContactActivity";

    NaviBar naviBar;
    CircleImageView header;
    PhoneContactClearEditText nameEdit;
    PhoneContactClearEditText cellPhoneEdit;
    PhoneContactClearEditText companyEdit;
    PhoneContactClearEditText deptEdit;
    PhoneContactClearEditText emailEdit;
    PhoneContact phoneContact;
    /**
     * Stays true unless the intent carries a contact under the edit key, so a screen opened with
     * no extras saves as an add.
     */
    boolean isAddPhoneContact = true;
    /**
     * Passed to BusinessReport when a contact handed in under the add key is saved, and read from
     * the intent only in that case.
     */
    int entry = 1;

    private final Handler handler = new ActivityHandler(this);

    /**
     * Holds the activity through a WeakReference so queued messages don't keep a finished activity
     * alive; a message that arrives after the activity has been collected is dropped.
     */
    private static class ActivityHandler extends Handler {

        private final WeakReference<AddPhoneContactActivity> activityRef;

        ActivityHandler(AddPhoneContactActivity activity){
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AddPhoneContactActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.handleMessage(msg);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        onFocusChangeForStatusBar(true);
        // Keeps the soft keyboard shown on entry so the user can type straight into the focused
        // name field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_phone_contact;
    }

    @Override
    protected void initView(Context ctx) {
        naviBar = (NaviBar) findViewById(R.id.navibar_layout);
        // Saving starts disabled; initParam or the cellphone watcher enables it once a number is
        // present.
        naviBar.setForwardEnable(false);
        header = (CircleImageView) findViewById(R.id.iv_acc_header);
        nameEdit = (PhoneContactClearEditText) findViewById(R.id.name_edit);
        cellPhoneEdit = (PhoneContactClearEditText) findViewById(R.id.cellphone_edit);
        companyEdit = (PhoneContactClearEditText) findViewById(R.id.company_edit);
        deptEdit = (PhoneContactClearEditText) findViewById(R.id.dept_edit);
        emailEdit = (PhoneContactClearEditText) findViewById(R.id.email_edit);
        nameEdit.setFocusable(true);
        nameEdit.setFocusableInTouchMode(true);
        nameEdit.requestFocus();
    }

    @Override
    protected void initParam(Context ctx) {
        Bundle bundle = getIntent().getExtras();
        header.setFillColorResource(R.color.call_stranger_head);
        if (bundle != null) {
            // The edit key is checked first, so if both keys are present the screen opens in edit
            // mode and no entry value is read.
            if (bundle.get("phone_contact_edit_key") != null) {
                phoneContact = (PhoneContact) bundle.get("phone_contact_edit_key");
                isAddPhoneContact = false;
            } else if (bundle.get("phone_contact_add_key") != null) {
                phoneContact = (PhoneContact) bundle.get("phone_contact_add_key");
                isAddPhoneContact = true;
                entry = IntentUtil.getIntExtra(this, "phone_contact_add_entry_key", 1);
            }
            // Everything below assumes the contact has at least one cellphone, because element 0
            // is read without a length check.
            if(phoneContact != null){
                if(!isAddPhoneContact){
                    naviBar.setTitle(getResources().getString(R.string.cface_manage_edit));
                }
                naviBar.setForwardEnable(true);
                header.setImageResource(R.color.record_call_2);
                // The avatar shows an abbreviation of the name, or of the first cellphone number
                // when the name is empty.
                header.setCenterText(
                        NameAbbreviator.abbreviateName(StringUtil2.isNotEmpty(phoneContact.getName()) ? phoneContact.getName()
                                : phoneContact.getCellphone()[0]));
                if (StringUtil2.isNotEmpty(phoneContact.getName())) {
                    nameEdit.setText(phoneContact.getName());
                    // The selection change is posted so it runs after the focus change is handled,
                    // leaving the cursor at the end of the prefilled name.
                    nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            nameEdit.post(new Runnable() {
                                @Override
                                public void run() {
                                    nameEdit.setSelection(nameEdit.length());
                                }
                            });
                        }
                    });
                }
                cellPhoneEdit.setText(phoneContact.getCellphone()[0]);
                if (StringUtil2.isNotEmpty(phoneContact.getCompany())) {
                    companyEdit.setText(phoneContact.getCompany());
                }
                if (StringUtil2.isNotEmpty(phoneContact.getDepartment())) {
                    deptEdit.setText(phoneContact.getDepartment());
                }
                // Only the first stored email is shown and later saved; any others are not carried
                // into the new entity.
                if(phoneContact.getEmail() != null && phoneContact.getEmail().length > 0
                        && StringUtil2.isNotEmpty(phoneContact.getEmail()[0])){
                    emailEdit.setText(String.valueOf(phoneContact.getEmail()[0]));
                }
            }
        }
    }

    @Override
    protected void initListener(Context ctx) {

        // All three callbacks apply the same rule, so the button is enabled exactly when the
        // cellphone text is non-empty. beforeTextChanged sees the old text, but afterTextChanged
        // runs last with the new text and sets the final state.
        cellPhoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (s.length() > 0) {
                    naviBar.setForwardEnable(true);
                } else {
                    naviBar.setForwardEnable(false);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    naviBar.setForwardEnable(true);
                } else {
                    naviBar.setForwardEnable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    naviBar.setForwardEnable(true);
                } else {
                    naviBar.setForwardEnable(false);
                }
            }
        });

        naviBar.setForwardListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no connection nothing is built or sent and the screen stays open.
                if(!NetworkUtil.isConnected()){
                    MiscUtils.showToast(R.string.chat_net_fail);
                    return;
                }

                final String name = nameEdit.getText().toString();
                // The entity always carries exactly one cellphone, while emails hold one entry or
                // none: an empty email field gives a zero-length array rather than an empty
                // string.
                final String[] cellPhones = new String[1];
                cellPhones[0] = cellPhoneEdit.getText().toString();
                final String company = companyEdit.getText().toString();
                final String dept = deptEdit.getText().toString();
                final String[] emails;
                if(StringUtil2.isNotEmpty(emailEdit.getText().toString())){
                    emails = new String[1];
                    emails[0] = emailEdit.getText().toString();
                }else{
                    emails = new String[0];
                }
                final PhoneContactEntity newEntity = new PhoneContactEntity();
                newEntity.setName(name);
                newEntity.setCellphone(cellPhones);
                newEntity.setCompany(company);
                newEntity.setDepartment(dept);
                newEntity.setEmail(emails);
                // The comment and telephone fields can't be edited here, so they are always sent
                // empty and the last-call time is reset to 0.
                newEntity.setComment("");
                newEntity.setTelphone(new String[0]);
                newEntity.setLastCallTime(0L);

                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // In add mode any existing contact with this number blocks the save. In
                        // edit mode it blocks only when the number differs from the contact's
                        // original, so the contact's own unchanged number does not count as a
                        // duplicate.
                        if (ContactManager.getInstance().getPhoneContactByCellphone(cellPhones[0]) != null) {
                            if (isAddPhoneContact) {
                                MiscUtils.showToast(R.string.phone_contact_repeat);
                                return;
                            } else {
                                if (!cellPhoneEdit.getText().toString().equals(phoneContact.getCellphone()[0])) {
                                    MiscUtils.showToast(R.string.phone_contact_repeat);
                                    return;
                                }
                            }
                        }
                        // A null contact means the screen was opened without either extra. It is
                        // then always an add and is reported with 2 instead of the entry value.
                        if(phoneContact != null){
                            // If the fields match the passed-in contact, the screen closes without
                            // calling ContactManager. For example, opening a contact with name
                            // "Li" and cellphone "138" and pressing forward without edits returns
                            // true here.
                            if(hasNoChange(phoneContact, newEntity)){
                                finish();
                                return;
                            }

                            if (isAddPhoneContact) {
                                BusinessReport.report(1, entry);
                                ContactManager.getInstance().addPhoneContact(newEntity);
                            } else {
                                ContactManager.getInstance().modifyPhoneContact(phoneContact.getUuid(), newEntity);
                            }
                        }else{
                            BusinessReport.report(1, 2);
                            ContactManager.getInstance().addPhoneContact(newEntity);
                        }
                    }
                });
            }
        });

    }

    /**
     * Name, company, department and comment must be equal strings. Cellphone, telephone and email
     * arrays are compared only by their first entries, so ["1","2"] and ["1"] count as unchanged.
     * The entity's strings come from toString on the edit fields and are never null, so the
     * contact's values may be null without a null pointer error.
     */
    boolean hasNoChange(PhoneContact a, PhoneContactEntity b){
        boolean hasNoChange = b.getName().equals(a.getName());
        hasNoChange = hasNoChange && b.getCompany().equals(a.getCompany());
        hasNoChange = hasNoChange && b.getDepartment().equals(a.getDepartment());
        hasNoChange = hasNoChange && b.getComment().equals(a.getComment());
        if(hasNoChange &&
                compareStringsHasChanged(a.getCellphone(), b.getCellphone()) &&
                compareStringsHasChanged(a.getTelphone(), b.getTelphone()) &&
                compareStringsHasChanged(a.getEmail(), b.getEmail())){
            return true;
        }
        return false;
    }

    // Returns true when both arrays are empty or their first entries are equal.
    private boolean compareStringsHasChanged(String[] as, String[] bs){
        // A null array and a zero-length array are treated alike. An empty email field sent as a
        // zero-length array therefore matches a contact whose emails are null.
        if((as == null || as.length == 0) && (bs == null || bs.length == 0)){
            // both empty: treated as equal
        }else if(as == null || bs == null || as.length == 0 || bs.length == 0){
            return false;
        }else if(as[0] == null || bs[0] == null || !as[0].equals(bs[0])){
            return false;
        }
        return true;
    }

    void handleMessage(Message msg) {
        switch (msg.what) {
            // Add results arrive here. -2 is reported as an overflow, any other negative value as
            // a failure, and both close the screen.
            case 131136:
                if (msg.arg1 == -2) {
                    LogUtil.e(TAG, "PHONE_CONTACT_DATA_CHANGE :: OVERFLOW ");
                    MiscUtils.showToast(R.string.phone_contact_overflow);
                    finish();
                } else if (msg.arg1 < 0) {
                    LogUtil.e(TAG, "PHONE_CONTACT_DATA_CHANGE :: FAILED " + msg.arg1);
                    MiscUtils.showToast(R.string.group_add_manager_failure);
                    finish();
                } else if (msg.obj instanceof PhoneContactEntity) {
                    PhoneContactEntity phoneContactEntity = (PhoneContactEntity) msg.obj;
                    // A success for a different number is ignored and the screen stays open. This
                    // matches on the number currently in the field, not on a uuid.
                    if (cellPhoneEdit.getText().toString().equals(phoneContactEntity.getCellphone()[0])) {
                        MiscUtils.showToast(R.string.voip_add_phone_contact_finish);
                        finish();
                    }
                }
                break;
            case 131138:
                // Edit results arrive here. Only a non-negative result whose contact has the same
                // uuid as the edited one sets result code 1, with the updated contact under
                // "phone_contact_key" for the caller.
                if (msg.arg1 < 0) {
                    LogUtil.e(TAG, "PHONE_CONTACT_DATA_MODIFY :: FAILED ");
                    MiscUtils.showToast(R.string.follow_setting_toast_failure);
                } else if (msg.obj instanceof PhoneContact) {

                    PhoneContact phoneContact = (PhoneContact) msg.obj;
                    if (this.phoneContact.getUuid().equals(phoneContact.getUuid())) {
                        MiscUtils.showToast(R.string.voip_modify_phone_contact_finish);
                        Intent intent = new Intent(getApplicationContext(), PhoneContactDetail.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("phone_contact_key", phoneContact);
                        intent.putExtras(bundle);
                        setResult(1, intent);
                    }
                }
                // Runs for every outcome of this message, failure or success, so the screen always
                // closes once an edit result arrives.
                finish();
                break;
        }
    }

    @Override
    protected Handler initHandler() {
        return handler;
    }
}
