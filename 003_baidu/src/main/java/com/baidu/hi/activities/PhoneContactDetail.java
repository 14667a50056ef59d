/*
 * Shows one contact found by phone number and lets the user call it, mail it, export it to the
 * system address book, edit it or delete it. initParam reads the detail type and number from the
 * intent, then looks up the PhoneContact on a background thread and posts PHONE_CONTACT_INIT to
 * the handler. On the UI thread initPhoneContactDetail fills the views from phoneContact and
 * detailType and then calls initAction, so no click listener exists until that first load has
 * finished. An edit comes back through onActivityResult, which replaces phoneContact and redraws.
 * Two other message codes either hide the add button or close the screen.
 */
package com.baidu.hi.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;
import com.baidu.hi.entity.ContactEntity;
import com.baidu.hi.entity.PhoneContact;
import com.baidu.hi.entity.json.PhoneContactEntity;
import com.baidu.hi.logic.PhoneContactLogic;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.DialogManager.DialogCallback;
import com.baidu.hi.logic.PopupMenuManager;
import com.baidu.hi.menu.VCardMenuBuilder;
import com.baidu.hi.utils.IntentUtil;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.StringUtil2;
import com.baidu.hi.utils.SystemIntentUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.CallClickThrottle;
import com.baidu.hi.eapp.logic.EappManager;
import com.baidu.hi.voice.presenter.VoiceManager;
import com.baidu.hi.voice.utils.NameAbbreviator;
import com.baidu.hi.widget.CircleImageView;
import com.baidu.hi.widget.NaviBar;

import java.lang.ref.WeakReference;

public class PhoneContactDetail extends BaseActivity {

    /**
     * Holds the activity only through a weak reference, so a message that arrives after the
     * activity is gone is dropped. initHandler hands this same instance to the base class.
     */
    final Handler handler = new PhoneContactHandler(this);

    private static final String TAG = "PhoneContactDetail";

    /**
     * Values that detailType can hold. The value -1 is set only by the loader, when no stored
     * contact matches the number. The values 1 and 2 come from the intent or from the found
     * contact's getType.
     */
    public static final int HI_STRANGE_CONTACT_DETAIL = -1;

    public static final int HI_LOCAL_CONTACT_DETAIL = 1;

    public static final int HI_PHONE_CONTACT_DETAIL = 2;

    /**
     * Request code for the edit screen, which is started from the menu branch for type 8.
     * onActivityResult checks this code before it reads a returned contact.
     */
    public static final int PHONE_CONTACT_EDIT = 1;

    /**
     * Message the loader thread posts once phoneContact is set; it triggers the first draw.
     */
    private static final int PHONE_CONTACT_INIT = 2;

    /**
     * Starts at 2 until initParam or the loader overwrites it. It chooses which fields are filled,
     * the header colour, the menu entries and which bottom buttons show.
     */
    int detailType = HI_PHONE_CONTACT_DETAIL;

    /**
     * Number taken from the intent. It is used for the lookup and is shown as the name of an
     * unknown contact.
     */
    String phone;

    /**
     * Row positions in the two-number call chooser: the cellphone is row 0 and the landline is row
     * 1.
     */
    private static final int CELL_PHONE = 0;

    private static final int TEL_PHONE = 1;

    NaviBar naviBar;

    CircleImageView header;

    TextView nameText;

    TextView cellphoneText;

    TextView companyText;

    TextView deptText;

    TextView emailText;

    LinearLayout layoutBottomCall;

    LinearLayout layoutBottomAddPhoneContact;

    /**
     * Set by the loader thread and replaced by onActivityResult. Click handlers read this field
     * when they fire, not when they are created, so they act on the latest contact.
     */
    PhoneContact phoneContact;

    LinearLayout phoneContactDetailLayout;

    /**
     * 处理handler
     */
    void handleMessage(final Message msg) {
        switch (msg.what) {
            case PHONE_CONTACT_INIT:
                initPhoneContactDetail();
                break;
            // Message 131136 carries a PhoneContactEntity. A non-zero arg1 ends the branch without
            // any change. On success the add button is hidden only when the entity's first
            // cellphone equals the shown number exactly, for example "12345" against "12345". The
            // shown text has had its spaces removed, so "123 45" would not match.
            case 131136:
                if (null != msg.obj && msg.obj instanceof PhoneContactEntity) {
                    PhoneContactEntity mContactEntity = (PhoneContactEntity) msg.obj;
                    //获取失败
                    if (msg.arg1 != 0) {
                        break;
                    }
                    //操作成功
                    if (cellphoneText.getText().toString()
                            .equals(mContactEntity.getCellphone()[0])) {
                        layoutBottomAddPhoneContact.setVisibility(View.GONE);
                    }
                }
                break;
            // Message 131137 reports a removal. A negative arg1 shows the failure toast. Otherwise
            // the "deleted" toast appears only when msg.obj equals the current contact's uuid. In
            // both cases the screen then closes.
            case 131137:
                {
                    if (msg.arg1 < 0) {
                        LogUtil.e(TAG, "PHONE_CONTACT_DATA_DEL :: FAILED ");
                        MiscUtils.showToast(R.string.delete_friend_failed);
                    } else {
                        if (phoneContact.getUuid().equals(msg.obj)) {
                            MiscUtils.showToast(R.string.deleted);
                        }
                    }
                    finish();
                    break;
                }
            default:
                break;
        }
    }

    @Override
    protected Handler initHandler() {
        return handler;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.phone_contact_detail;
    }

    @Override
    protected void initView(Context context) {
        naviBar = (NaviBar) findViewById(R.id.navibar_layout);
        header = (CircleImageView) findViewById(R.id.iv_acc_header);
        nameText = (TextView) findViewById(R.id.phone_contact_name_text);
        cellphoneText = (TextView) findViewById(R.id.phone_contact_cellphone_text);
        companyText = (TextView) findViewById(R.id.phone_contact_company_text);
        deptText = (TextView) findViewById(R.id.phone_contact_dept_text);
        emailText = (TextView) findViewById(R.id.phone_contact_email_text);
        layoutBottomCall = (LinearLayout) findViewById(R.id.layout_bottom_call);
        layoutBottomAddPhoneContact = (LinearLayout) findViewById(
                R.id.layout_bottom_add_phone_contact);
        phoneContactDetailLayout = (LinearLayout) findViewById(R.id.phone_contact_detail_layout);
    }

    @Override
    protected void initListener(Context context) {
    }

    @Override
    protected void initParam(Context context) {
        // The intent value, which defaults to 2, only lasts until the loader sets detailType from
        // the lookup result.
        detailType = IntentUtil.getIntExtra(this,
                "phone_contact_detail_type_key", HI_PHONE_CONTACT_DETAIL);
        phone = IntentUtil.getStringExtra(this,
                "phone_contact_detail_phone_key");

        //data模块 通过手机号获取PhoneContact
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // Runs off the UI thread. When nothing matches, a new PhoneContact is built that
                // holds just this number and an empty email array, and the type becomes -1 so
                // drawing takes the unknown-contact branch. Either way the message is posted
                // afterwards, so drawing always sees the final phoneContact.
                phoneContact = PhoneContactLogic.getInstance().findContactByPhone(phone);
                if (null == phoneContact) {
                    detailType = HI_STRANGE_CONTACT_DETAIL;
                    phoneContact = new PhoneContact();
                    phoneContact.setCellphone(new String[]{phone});
                    phoneContact.setEmail(new String[]{});
                } else {
                    detailType = phoneContact.getType();
                }
                handler.sendEmptyMessage(PHONE_CONTACT_INIT);
            }
        });
    }

    /**
     * 初始化联系人
     */
    private void initPhoneContactDetail() {

        // The name falls back to the first cellphone when getName is not a valid string. For
        // example, an empty name with cellphone "12345" shows "12345" and its abbreviation in the
        // header.
        String name = "";
        if ((detailType == HI_PHONE_CONTACT_DETAIL
                || detailType == HI_LOCAL_CONTACT_DETAIL) && null != phoneContact) {
            if (StringUtil2.isValidString(phoneContact.getName())) {
                name = phoneContact.getName();
            } else {
                name = phoneContact.getCellphone()[0];
            }
            header.setCenterText(NameAbbreviator.abbreviateName(name));
            nameText.setText(name);
            // Spaces are removed for display, so "123 456" shows as "123456". The 131136 branch
            // compares against this stripped text.
            cellphoneText.setText(phoneContact.getCellphone()[0]
                    .replaceAll(" ", ""));
            if (StringUtil2.isValidString(phoneContact.getCompany())) {
                companyText.setText(phoneContact.getCompany());
            }
            if (StringUtil2.isValidString(phoneContact.getDepartment())) {
                deptText.setText(phoneContact.getDepartment());
            }
            // The email is shown only when the array is non-null and non-empty and its first entry
            // is valid. Otherwise only the text colour changes, to c_2.
            if (phoneContact.getEmail() != null &&
                    phoneContact.getEmail().length > 0
                    &&
                    StringUtil2.isValidString(
                                                  phoneContact.getEmail()[0])) {
                emailText.setText(String.valueOf(phoneContact.getEmail()[0]));
                emailText.setTextColor(getResources().getColor(
                        R.color.c_11));
            } else {
                emailText.setTextColor(getResources().getColor(R.color.c_2));
            }
        } else if (detailType
                == HI_STRANGE_CONTACT_DETAIL) {
            // An unknown contact has no name, so the raw number fills both the header abbreviation
            // and the name line.
            header.setCenterText(NameAbbreviator.abbreviateName(phone));
            nameText.setText(phone);
        }
        // The block holding company, department and email is visible only for type 2.
        phoneContactDetailLayout.setVisibility(
                detailType
                        == HI_PHONE_CONTACT_DETAIL ? View.VISIBLE
                        : View.GONE);
        switch (detailType) {
            case HI_PHONE_CONTACT_DETAIL:
                header.setImageResource(R.color.record_call_2);
                break;
            case HI_LOCAL_CONTACT_DETAIL:
                header.setImageResource(R.color.record_call_9);
                break;
            case HI_STRANGE_CONTACT_DETAIL:
                header.setImageResource(R.color.call_stranger_head);
                // In the unknown-contact branch the number text is the unstripped first cellphone.
                if (null != phoneContact) {
                    cellphoneText.setText(phoneContact.getCellphone()[0]);
                }
                break;
            default:
                header.setImageResource(R.color.call_stranger_head);
                break;
        }

        //头像显示右键
        naviBar.setForwardVisibility(
                detailType == HI_LOCAL_CONTACT_DETAIL ? View.GONE
                        : (EappManager.getInstance().isEappEnabled() ? View.VISIBLE
                                : View.GONE));

        //底部显示添加通讯录
        layoutBottomAddPhoneContact.setVisibility(
                detailType == HI_PHONE_CONTACT_DETAIL ? View.GONE
                        : (EappManager.getInstance().isEappEnabled() ? View.VISIBLE
                                : View.GONE));

        // Runs on every redraw, including the redraw after an edit, so the listeners are set again
        // with the current state.
        initAction();
    }

    /**
     * 初始化action
     */
    private void initAction() {
        //右键操作
        naviBar.setForwardListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The menu is rebuilt on each tap. Export is always added; edit and delete are
                // added only for type 2. The types array lines up with the rows, so a row index
                // maps to its action.
                VCardMenuBuilder replyMenuBuilder = new VCardMenuBuilder(PhoneContactDetail.this);
                replyMenuBuilder.addExport();
                if (detailType == HI_PHONE_CONTACT_DETAIL) {
                    replyMenuBuilder.addEdit();
                    replyMenuBuilder.addButtonDelete();
                }

                final Integer[] types = replyMenuBuilder.getTypes();
                PopupMenuManager.getInstance().showPopupMenu(R.id.phone_contact_data_root, v,
                        PhoneContactDetail.this,
                        replyMenuBuilder.getTitles(),
                        replyMenuBuilder.getIcons(),
                        new OnItemClickListener() {

                            @Override
                            public void onItemClick(final AdapterView<?> arg0, final View arg1,
                                                    final int index, final long arg3) {
                                // Type 8 opens AddPhoneContactActivity with the contact serialized
                                // under "phone_contact_edit_key" and waits for a result. Type 3
                                // deletes after a network check and a confirmation. Type 4
                                // exports. Any other type does nothing.
                                switch (types[index]) {
                                    case 8: {
                                        Intent intent = new Intent(
                                                getApplicationContext(),
                                                AddPhoneContactActivity.class);
                                        String phone_contact_edit_key = "phone_contact_edit_key";
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable(phone_contact_edit_key,
                                                phoneContact);
                                        intent.putExtras(bundle);
                                        startActivityForResult(intent,
                                                PHONE_CONTACT_EDIT);
                                    }
                                    break;
                                    case 3: {
                                        // When offline, the toast shows and the confirmation
                                        // dialog never opens.
                                        if (!NetworkUtil.isConnected()) {
                                            MiscUtils.showToast(R.string.chat_net_fail);
                                            return;
                                        }

                                        DialogManager.getInstance().showConfirmDialog("", getString(
                                                R.string.cface_deleted_confirm),
                                                                                      PhoneContactDetail.this
                                                                                              .getString(
                                                                                                      R.string.download_button_cancel),
                                                                                      PhoneContactDetail.this
                                                                                              .getString(
                                                                                                      R.string.download_button_continue),
                                                                                      new DialogCallback() {
                                                                                          @Override
                                                                                          public boolean leftLogic() {
                                                                                              return true;
                                                                                          }

                                                                                          @Override
                                                                                          public boolean rightLogic() {
                                                                                              // The right button only asks for removal by uuid.
                                                                                              // The callback itself does not close the screen or
                                                                                              // show a toast.
                                                                                              PhoneContactLogic
                                                                                                      .getInstance()
                                                                                                      .removeContact(phoneContact.getUuid());
                                                                                              return true;
                                                                                          }
                                                                                      });
                                    }
                                    break;
                                    case 4: {
                                        // Export sends the first email or "" and the first
                                        // cellphone; a null email array counts as empty.
                                        importToSystemContacts(phoneContact.getName(),
                                                               phoneContact.getDepartment(),
                                                               phoneContact.getEmail() != null
                                                                       && phoneContact.getEmail().length != 0 ?
                                                                       phoneContact.getEmail()[0] :
                                                                       "",
                                                               phoneContact.getCellphone()[0]);
                                    }
                                    break;
                                }
                            }
                        });
            }
        });
        //底部打电话操作
        layoutBottomCall.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Taps made while the throttle reports disabled are ignored.
                if (CallClickThrottle.forClass(PhoneContactDetail.class).isEnabled()) {
                    if (!EappManager.getInstance().isRecallAllowed()) {
                        MiscUtils.showToast(R.string.no_baiduer_recall_all_number);
                        return;
                    }

                    // With no cellphone at all, the tap does nothing.
                    if (phoneContact.getCellphone().length <= 0) {
                        return;
                    }

                    //多手机号
                    if (phoneContact.getTelphone() != null && phoneContact.getTelphone().length > 0
                        && phoneContact.getTelphone()[0] != null && StringUtil2.isValidString(
                            phoneContact.getTelphone()[0])) {

                        final String cellNumber = phoneContact.getCellphone()[0];
                        final String telNumber = phoneContact.getTelphone()[0];
                        DialogManager.getInstance()
                                .showListDialog(PhoneContactDetail.this,
                                                getString(R.string.voice_call_list_title),
                                                new String[]{cellNumber, telNumber},
                                                 new OnItemClickListener() {

                                                     @Override
                                                     public void onItemClick(
                                                             final AdapterView<?> adapterView,
                                                             final View view,
                                                             final int i,
                                                             final long l) {
                                                         // The number starts as the cellphone, so a row
                                                         // outside 0 and 1 still calls the cellphone. This
                                                         // chooser path records the last call time before the
                                                         // call starts.
                                                         String number = phoneContact.getCellphone()[0];
                                                         switch (i) {
                                                             case CELL_PHONE:
                                                                 number = phoneContact.getCellphone()[0];
                                                                 break;
                                                             case TEL_PHONE:
                                                                 number = phoneContact.getTelphone()[0];
                                                                 break;
                                                         }
                                                         // The cast to ContactEntity is needed because
                                                         // updateLastCallTime takes that type.
                                                         PhoneContactLogic.getInstance().updateLastCallTime((ContactEntity) phoneContact);
                                                         VoiceManager.getInstance()
                                                                 .createDoubleStrange(number, 0);
                                                     }
                                                 });

                    } else {
                        // In the single-number path the first cellphone is called directly, and no
                        // last-call time is recorded.
                        String number = String.valueOf(phoneContact.getCellphone()[0]);
                        VoiceManager.getInstance()
                                .createDoubleStrange(number, 0);
                    }
                }
            }
        });
        //底部添加到手机通讯录操作
        layoutBottomAddPhoneContact.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                startAddPhoneContact();
            }
        });
        //手机号Item操作
        cellphoneText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                // A null or empty email array becomes "", so the menu always receives a string.
                String[] email = phoneContact.getEmail() == null ||
                                         phoneContact.getEmail().length == 0 ? null :
                        phoneContact.getEmail();
                showMobileDialog(PhoneContactDetail.this,
                                 phoneContact.getCellphone()[0],
                                 phoneContact.getName(),
                                 phoneContact.getDepartment(),
                                 email == null ? "" : email[0]);
            }

        });
        //邮箱Item操作
        if (phoneContact.getEmail() != null
                && phoneContact.getEmail().length != 0) {
            emailText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(final View v) {
                    final String email = phoneContact.getEmail()[0];
                    DialogManager.getInstance().showListDialog(PhoneContactDetail.this,
                                                               email,
                                                               PhoneContactDetail.this
                                                                       .getResources()
                                                                       .getStringArray(R.array
                                                                                               .friend_email_menu_strs),
                                                               new OnItemClickListener() {

                                                                   @Override
                                                                   public void onItemClick(final
                                                                                           AdapterView<?> adapterView,
                                                                                           final View view,
                                                                                           final int i,
                                                                                           final long l) {
                                                                       // Nothing happens unless the email is valid. Only
                                                                       // row 0 sends mail; the other rows are ignored.
                                                                       if (StringUtil2
                                                                               .isValidString(email)) {
                                                                           switch (i) {
                                                                               case 0:
                                                                                   // A missing mail app and any other exception are
                                                                                   // both logged and shown with the same toast.
                                                                                   try {
                                                                                       SystemIntentUtil
                                                                                               .sendMail(
                                                                                                       PhoneContactDetail.this,
                                                                                                       email);
                                                                                   } catch (ActivityNotFoundException e) {
                                                                                       LogUtil.e(
                                                                                               TAG,
                                                                                               "NoActivityFound to handle Intent for mailto.");
                                                                                       MiscUtils
                                                                                               .showToast(
                                                                                                       getString(
                                                                                                               R
                                                                                                                       .string
                                                                                                                       .send_intent_not_found_activity));
                                                                                   } catch (Exception e) {
                                                                                       LogUtil.e(
                                                                                               TAG,
                                                                                               "Send mail intent exceptions.");
                                                                                       MiscUtils
                                                                                               .showToast(
                                                                                                       getString(
                                                                                                               R
                                                                                                                       .string
                                                                                                                       .send_intent_not_found_activity));
                                                                                   }
                                                                                   break;
                                                                               default:
                                                                                   break;
                                                                           }
                                                                       }
                                                                   }
                                                               });
                }
            });
        }
    }

    /**
     * 导出到系统通讯录
     */
    void importToSystemContacts(final String name, final String org, final String mail,
                                final String phone) {
        // TextUtils.isEmpty covers both null and "". Without a number the export stops with a long
        // toast.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, R.string.phone_is_null, Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // The name is passed in two argument positions, and the last argument is "".
            MiscUtils.showPhoneContactMenu(this, name, name, org, mail,
                                           phone, "");
        } catch (ActivityNotFoundException e) {
            LogUtil.e(TAG, "No Activity found to handle Intent.");
            MiscUtils.showToast(getString(R.string.send_intent_not_found_activity));
        } catch (Exception e) {
            LogUtil.e(TAG, "Send save contacts request intent exceptions.");
            MiscUtils.showToast(getString(R.string.send_intent_not_found_activity));
        }
    }

    /**
     * 手机号点击菜单
     */
    void showMobileDialog(final Context context,
                          final String phone,
                          final String name,
                          final String department,
                          final String email) {
        // The rows come from the friend_mobile_menu_strs resource. Row 0 dials, row 1 exports and
        // other rows are ignored. A null or empty number makes every row do nothing.
        String[] items = getResources().getStringArray(
                R.array.friend_mobile_menu_strs);
        DialogManager.getInstance().showListDialog(context, phone, items,
                                                   new OnItemClickListener() {

                                                       @Override
                                                       public void onItemClick(final AdapterView<?> adapterView,
                                                                               final View view,
                                                                               final int i,
                                                                               final long l) {
                                                           if (null == phone
                                                                   || phone.length() <= 0) {
                                                               return;
                                                           }
                                                           switch (i) {
                                                               case 0:
                                                                   invokeSystemCall(phone);
                                                                   break;
                                                               case 1:
                                                                   importToSystemContacts(name,
                                                                                          department,
                                                                                          email,
                                                                                          phone);
                                                                   break;
                                                               default:
                                                                   break;
                                                           }
                                                       }
                                                   });
    }

    /**
     * 发起系统打电话
     */
    void invokeSystemCall(final String phone) {
        try {
            // If no app can take the dial request, or any other exception is thrown, the failure
            // is logged and a toast is shown instead.
            SystemIntentUtil.dialPhone(PhoneContactDetail.this, phone);
        } catch (ActivityNotFoundException e) {
            LogUtil.e(TAG, "No Activity found to handle Intent for tel.");
            MiscUtils.showToast(getString(R.string.send_intent_not_found_activity));
        } catch (Exception e) {
            LogUtil.e(TAG, "Send tel request intent exceptions.");
            MiscUtils.showToast(getString(R.string.send_intent_not_found_activity));
        }
    }

    /**
     * 进入添加联系人页面
     */
    void startAddPhoneContact() {
        // Unlike edit, this passes the contact under "phone_contact_add_key", does not wait for a
        // result, and closes this screen right away.
        Intent intent = new Intent(this, AddPhoneContactActivity.class);
        String phone_contact_add_key = "phone_contact_add_key";
        Bundle bundle = new Bundle();
        bundle.putSerializable(phone_contact_add_key, phoneContact);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The contact is replaced only for the edit request code, with non-null extras that hold a
        // "phone_contact_key" value. Any other result leaves the screen unchanged.
        if (requestCode == PHONE_CONTACT_EDIT
                && data != null) {
            Bundle extras = data.getExtras();
            if (extras == null) {
                return;
            }
            if (extras.get("phone_contact_key") == null) {
                return;
            }
            phoneContact = (PhoneContact) extras
                    .get("phone_contact_key");
            if (null != phoneContact) {
                // The type is forced to 2, so the edited contact gets the detail block and the
                // edit and delete entries, and the redraw sets up the listeners again.
                detailType = HI_PHONE_CONTACT_DETAIL;
                initPhoneContactDetail();
            }
        }
    }

    /**
     * 定义Handler的内部类
     */
    private static class PhoneContactHandler extends Handler {
        private final WeakReference<PhoneContactDetail> activityRef;

        /**
         * 设置弱引用
         */
        PhoneContactHandler(final PhoneContactDetail activity) {
            activityRef = new WeakReference<PhoneContactDetail>(activity);
        }

        /**
         * 处理handler消息
         */
        @Override
        public void handleMessage(final Message msg) {
            // The message is passed on only while the activity is still reachable; otherwise it is
            // dropped.
            super.handleMessage(msg);
            final PhoneContactDetail activity = activityRef.get();
            if (null == activity) {
                return;
            }
            activity.handleMessage(msg);
        }
    }
}
