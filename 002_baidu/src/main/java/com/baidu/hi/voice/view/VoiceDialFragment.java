/*
 * A dial pad screen that builds a phone number from key presses or pasted text, shows it spaced
 * out, searches matching contacts as it changes, and then either adds the number to a selection or
 * offers to call it. Digits collect in the phoneNumber builder, and phoneInput shows the copy made
 * by formatPhoneNumber. Each setText goes through the TextWatcher, which updates the buttons and
 * calls searchContacts. searchContacts fills phoneContacts and hiboxContacts on an IO task and
 * posts message 1 to DialHandler, which pushes them into the adapter. The "from" argument picks
 * the mode: 1 adds an entry to AddPhoneNumActivity, and 2 opens a call dialog. The handler is
 * registered with UIEvent in onCreateView and unregistered in onDestroyView.
 */
package com.baidu.hi.voice.view;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.baidu.hi.activities.AddPhoneContactActivity;
import com.baidu.hi.adapter.SearchResultAdapter;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.devicelinkage.logic.DeviceLinkageLogic;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.ContactsSelectSort;
import com.baidu.hi.logic.ContactLogic;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.qr.R;
import com.baidu.hi.utils.BusinessReport;
import com.baidu.hi.utils.Digest;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.utils.permission.PermissionCallback;
import com.baidu.hi.utils.permission.PermissionRequest;
import com.baidu.hi.voice.presenter.VoiceManager;
import com.baidu.hi.voice.utils.PhoneContactQuery;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 拨号Fragment
 */
public class VoiceDialFragment extends Fragment implements DialKeyboardLayout.KeyPressedListener {

    /**
     * Stays -1 unless the "from" argument is present. Only the values 1 and 2 change what confirm
     * and a list tap do, and 2 also swaps the confirm icon in bindViews.
     */
    int fromSource = -1;
    ListView resultList;
    View addContactView;
    ImageButton confirmButton;
    ImageButton deleteButton;
    EditText phoneInput;
    DialKeyboardLayout keyboardLayout;
    /**
     * Holds the bare number, with no spaces. Several handlers replace it with a new builder
     * instead of clearing it, so code must read the field each time rather than keep a reference.
     */
    StringBuilder phoneNumber;
    Animator.AnimatorListener keyboardAnimListener;
    /**
     * Only the hide animation sets this, because keyboardAnimListener is attached only when
     * hiding. The scroll listener checks it so that it does not start a second hide while one is
     * running.
     */
    boolean animating;
    LinearLayout bottomLayout;
    PopupWindow popupWindow;
    SearchResultAdapter resultAdapter;
    /**
     * Given to the adapter at first; searchContacts later replaces both lists, and DialHandler
     * passes the new ones to the adapter.
     */
    List<Contact> phoneContacts = new ArrayList<>();
    List<Contact> hiboxContacts = new ArrayList<>();

    /**
     * Created in onCreate so that it exists before onCreateView registers it with UIEvent and
     * before any search posts to it.
     */
    DialHandler handler;
    private LayoutInflater inflater;

    ImageButton keyboardToggleButton;

    /**
     * Written by the permission callback. When it is false, searchContacts skips the phone query
     * and DialHandler sends only the hibox list to the adapter.
     */
    boolean hasContactPermission = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new DialHandler(this);

        if (getArguments() != null) {
            fromSource = getArguments().getInt("from", -1);
        }
        // The answer arrives asynchronously, so searches that run before it see false and leave
        // out phone contacts.
        requestContactPermission();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The inflater is kept for initList and showPastePopup, which both build views after this
        // method returns.
        View view = inflater.inflate(R.layout.fragment_dial, container, false);
        this.inflater = inflater;

        // A new builder for each view creation, so a recreated view starts with an empty number.
        phoneNumber = new StringBuilder();
        // bindViews must run first because initAction and initList use the bound views. initList
        // also needs the inflater stored above.
        bindViews(view);
        initAction();
        initList();

        // Registered here and unregistered in onDestroyView, so UIEvent messages reach the handler
        // only while the view exists.
        UIEvent.getInstance().register(handler);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The keyboard is released before the handler is unregistered, while the view is still
        // attached.
        keyboardLayout.release();

        UIEvent.getInstance().unregister(handler);
        super.onDestroyView();
    }


    private void requestContactPermission() {
        PermissionRequest.with(getActivity())
                .addContacts()
                .setCallback(new PermissionCallback() {
                    @Override
                    public void onPermissionGranted(int requestCode, List<String> permissions, Object[] extra) {
                        hasContactPermission = true;
                    }

                    @Override
                    public void onPermissionDenied(int requestCode, List<String> permissions, Object[] extra, boolean[] grantResults) {
                        hasContactPermission = false;
                    }
                })
                .showDeniedTip(true)
                .request();
    }

    private void initAction() {
        addContactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity atv = getActivity();
                if (atv != null && phoneNumber != null) {
                    Intent intent = new Intent(atv, AddPhoneContactActivity.class);
                    Contact contact = new Contact();
                    // Strips any spaces so the contact form gets the bare number as its only
                    // cellphone entry.
                    contact.setCellphone(new String[]{phoneNumber.toString().replaceAll(" ", "")});
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("phone_contact_add_key", contact);
                    intent.putExtras(bundle);
                    intent.putExtra("phone_contact_add_entry_key", 3);
                    startActivity(intent);
                }
            }
        });

        keyboardLayout.setKeyPressedListener(this);
        keyboardToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the input is empty, the toggle button acts as a back button and closes the
                // whole activity instead of hiding the keyboard.
                if (phoneInput.getText().length() == 0 && getActivity() != null) {
                    // 输入框中无字试图隐藏键盘，则直接关闭该界面
                    getActivity().finish();
                    return;
                }

                if (keyboardLayout.getVisibility() != View.VISIBLE) {
                    keyboardToggleButton.setImageResource(R.drawable.voice_hide_keyboard);
                    keyboardLayout.setVisibility(View.VISIBLE);
                    // The listener is cleared so that keyboardAnimListener, left over from an
                    // earlier hide, cannot set the keyboard to GONE at the end of this show.
                    keyboardLayout.animate().translationY(0).setListener(null);
                    bottomLayout.animate().translationY(0);

                } else {
                    keyboardToggleButton.setImageResource(R.drawable.voice_show_keyboard);
                    // Slides the keyboard down by its own height so that it leaves the screen.
                    // bottomLayout moves by the same amount to stay on top of it, and the listener
                    // sets GONE when the slide ends.
                    float h = keyboardLayout.getHeight();
                    keyboardLayout.animate().translationY(h).setListener(keyboardAnimListener);
                    bottomLayout.animate().translationY(h);
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 1 checks hiboxContacts first and phoneContacts second, against each
                // contact's first cellphone. A hibox match uses type 6 and a phone match uses type
                // 7; the first match returns at once and keeps the input. Only an unmatched number
                // gets type 5 and clears the input.
                if (fromSource == 1) {
                    // 跳转hibox电话联系人
                    AddPhoneNumActivity atv = (AddPhoneNumActivity) getActivity();
                    if (atv != null) {
                        ContactsSelectSort sort;
                        for (Contact info : hiboxContacts) {
                            // This is an exact match on the raw digits, so the partial "138" does
                            // not match a contact stored as "13800001111".
                            if (info.getCellphone()[0].equals(phoneNumber.toString())) {
                                sort = createSelectSort(phoneNumber.toString(), 6);
                                sort.setDisplayName(info.getName());
                                atv.addSelectedFriend(sort, 1, false);
                                return;
                            }
                        }

                        for (Contact info : phoneContacts) {
                            if (info.getCellphone()[0].equals(phoneNumber.toString())) {
                                sort = createSelectSort(phoneNumber.toString(), 7);
                                sort.setDisplayName(info.getName());
                                atv.addSelectedFriend(sort, 1, false);
                                return;
                            }
                        }

                        // 手机中及hibox中均不存在
                        sort = createSelectSort(phoneNumber.toString(), 5);
                        atv.addSelectedFriend(sort, 1, false);

                        // Setting empty text sends the watcher into its empty branch, which clears
                        // the adapter and disables confirm.
                        phoneInput.setText("");
                        phoneNumber = new StringBuilder();
                        addContactView.setVisibility(View.GONE);
                    }

                } else if (fromSource == 2) {
                    // 快捷拨号
                    callNumber(phoneNumber.toString(), 10);
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteLastDigit();
            }
        });

        deleteButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press on delete clears everything at once. The empty text also passes
                // through the watcher's empty branch.
                phoneInput.setText("");
                phoneNumber = new StringBuilder();
                addContactView.setVisibility(View.GONE);
                return false;
            }
        });

        // Used only for hide animations. At the start it disables the toggle and the keys so taps
        // cannot land mid-slide; at the end it sets GONE and enables them again.
        keyboardAnimListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
                keyboardToggleButton.setEnabled(false);
                keyboardLayout.setKeyEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                keyboardLayout.setVisibility(View.GONE);
                keyboardToggleButton.setEnabled(true);
                keyboardLayout.setKeyEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The empty state uses the back icon, a 16 size text for the hint and a disabled
                // confirm button. The delete button is hidden only while the keyboard shows, and
                // the results are cleared.
                if (s.length() == 0) {
                    keyboardToggleButton.setImageResource(R.drawable.voice_keyboard_back);
                    phoneInput.setTextSize(16.0f);
                    if (keyboardLayout.getVisibility() == View.VISIBLE) {
                        deleteButton.setVisibility(View.GONE);
                    }
                    if (resultAdapter != null) {
                        resultAdapter.setContacts(new ArrayList<Contact>(), new ArrayList<Contact>());
                    }
                    confirmButton.setEnabled(false);
                } else {
                    if (keyboardLayout.getVisibility() == View.VISIBLE) {
                        keyboardToggleButton.setImageResource(R.drawable.voice_hide_keyboard);

                    } else {
                        keyboardToggleButton.setImageResource(R.drawable.voice_show_keyboard);
                    }
                    deleteButton.setVisibility(View.VISIBLE);
                    confirmButton.setEnabled(true);
                    // resultAdapter is null until initList has run. The search key is the raw
                    // phoneNumber, not the spaced text shown in the box.
                    if (resultAdapter != null) {
                        resultAdapter.setKeyWord(phoneNumber.toString());
                        searchContacts(phoneNumber.toString());
                    }
                }
            }
        };
        phoneInput.addTextChangedListener(watcher);

        // TYPE_NULL keeps the system soft keyboard away, so text enters only through
        // DialKeyboardLayout and the paste popup.
        phoneInput.setInputType(InputType.TYPE_NULL);
        phoneInput.setClickable(true);
        phoneInput.setLongClickable(true);
        phoneInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyboardLayout.getVisibility() != View.VISIBLE) {
                    // A tap on the box toggles the keyboard like the toggle button does. The icon
                    // becomes the back icon when the box is empty, because the toggle would then
                    // close the screen.
                    keyboardToggleButton.setImageResource(phoneInput.getText().length() > 0
                            ? R.drawable.voice_hide_keyboard
                            : R.drawable.voice_keyboard_back);
                    keyboardLayout.setVisibility(View.VISIBLE);
                    keyboardLayout.animate().translationY(0).setListener(null);
                    bottomLayout.animate().translationY(0);

                } else {
                    keyboardToggleButton.setImageResource(phoneInput.getText().length() > 0
                            ? R.drawable.voice_show_keyboard
                            : R.drawable.voice_keyboard_back);
                    float h = keyboardLayout.getHeight();
                    keyboardLayout.animate().translationY(h).setListener(keyboardAnimListener);
                    bottomLayout.animate().translationY(h);
                }
            }
        });

        phoneInput.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Copy is offered only when there is text; paste is always offered.
                boolean canCopy = phoneInput.getText().length() != 0;
                showPastePopup(canCopy);
                // Returning true consumes the long press, so the click listener does not also
                // toggle the keyboard.
                return true;
            }
        });
    }

    private void initList() {
        // The adapter starts with the same list objects as the fields. Later searches assign new
        // lists, which DialHandler passes in.
        resultAdapter = new SearchResultAdapter(inflater, phoneContacts, hiboxContacts);
        resultList.setAdapter(resultAdapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the adapter count are ignored, and so are items that are
                // not Contact objects.
                if (position < resultAdapter.getCount()) {
                    Object obj = resultAdapter.getItem(position);
                    if (obj instanceof Contact) {
                        Contact info = (Contact) resultAdapter.getItem(position);
                        String[] phones = info.getCellphone();
                        if (phones != null && phones.length > 0) {
                            if (fromSource == 1) {
                                // 跳转hibox电话联系人
                                AddPhoneNumActivity atv = (AddPhoneNumActivity) getActivity();
                                if (atv != null) {
                                    ContactsSelectSort sort = createSelectSort(phones[0],
                                            info.getType() == 1 ? 7 : 6);
                                    sort.setDisplayName(info.getName());
                                    atv.addSelectedFriend(sort, 1, false);

                                    phoneInput.setText("");
                                    addContactView.setVisibility(View.GONE);
                                    phoneNumber = new StringBuilder();
                                }
                            } else if (fromSource == 2) {
                                // 快捷拨号
                                phoneNumber = new StringBuilder(phones[0]);
                                phoneInput.setText(formatPhoneNumber(phoneNumber));
                                callNumber(phoneNumber.toString(), 0);
                            }
                        }
                    }
                }
            }
        });

        resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Starting to drag the list hides a visible keyboard. The animating check stops a
                // second hide from starting while one is already in progress.
                if (keyboardLayout.getVisibility() == View.VISIBLE &&
                        scrollState == SCROLL_STATE_TOUCH_SCROLL && !animating) {
                    float h = keyboardLayout.getHeight();
                    keyboardLayout.animate().translationY(h).setListener(keyboardAnimListener);
                    bottomLayout.animate().translationY(h);
                    keyboardToggleButton.setImageResource(phoneInput.getText().length() > 0
                            ? R.drawable.voice_show_keyboard
                            : R.drawable.voice_keyboard_back);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void bindViews(View view) {
        resultList = view.findViewById(R.id.lv_search_result);
        addContactView = view.findViewById(R.id.ll_add_phone_num);
        confirmButton = view.findViewById(R.id.ib_confirm);
        deleteButton = view.findViewById(R.id.ib_delete);
        phoneInput = view.findViewById(R.id.et_phone_num);
        keyboardLayout = view.findViewById(R.id.dkb_dial);
        bottomLayout = view.findViewById(R.id.ll_phone_input_box);
        keyboardToggleButton = view.findViewById(R.id.ib_keyboard_toggle);

        // Mode 2 uses the call button icon for confirm.
        if (fromSource == 2) {
            confirmButton.setImageResource(R.drawable.voice_call_phone_num_btn_selector);
        }
    }

    /**
     * Builds an entry that is already selected and cannot be unselected, with imid -1. The display
     * name defaults to the number, and callers overwrite it with the contact's name when there is
     * a match.
     */
    ContactsSelectSort createSelectSort(String phoneNumber, int avatarType) {
        final ContactsSelectSort sort = new ContactsSelectSort();
        sort.setDisplayName(phoneNumber);
        sort.setPhoneNum(phoneNumber);
        sort.setImid(-1L);
        sort.setContactType(avatarType);
        sort.setSelected(true);
        sort.setSelectable(false);
        return sort;
    }

    /**
     * The dialog rows come from voice_call_list. Row 0 calls createDoubleStrange with the number
     * and type and then finishes. Row 1 goes to transferToHibox, showing the guide first if
     * needed, and any other row does nothing. rr wraps the single number because the transfer
     * dialog takes a list.
     */
    void callNumber(final String phoneNumber, final int type) {
        final List<String> rr = new ArrayList<>();
        rr.add(phoneNumber);
        String[] items = getResources().getStringArray(R.array.voice_call_list);
        DialogManager.getInstance().showListDialog(getActivity(), getString(R.string.voice_call_list_title),
                items, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                VoiceManager.getInstance().createDoubleStrange(phoneNumber, type);
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                                break;
                            case 1:
                                // 首次转到hibox时先弹出引导
                                if (PreferenceUtil.getHiboxGuideState() == 0) {
                                    DialogManager.getInstance().showConfirmDialog(getString(R.string.transfer_to_hibox_guid_title),
                                            getString(R.string.transfer_to_hibox_guid_msg),
                                            getString(R.string.button_know2),
                                            new DialogManager.DialogCallback() {
                                                @Override
                                                public boolean leftLogic() {
                                                    PreferenceUtil.setHiboxGuideState(1);
                                                    transferToHibox(rr);
                                                    return true;
                                                }

                                                @Override
                                                public boolean rightLogic() {
                                                    if (getActivity() != null) {
                                                        getActivity().finish();
                                                    }
                                                    return true;
                                                }
                                            });
                                } else {
                                    // With the guide shown, the guide's callbacks finish instead.
                                    transferToHibox(rr);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Hands the numbers to hibox, reports the call and finishes after the transfer.
     */
    private void transferToHibox(List<String> rr) {
        // Sets the shared static transferState before the transfer dialog opens, and then finishes
        // the activity whether or not the dialog is still showing.
        DeviceLinkageLogic.transferState = 5;
        DeviceLinkageLogic.getInstance().showTransferDialogWithNames(getActivity(), null, rr);

        BusinessReport.reportHiboxCall(1);

        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    void searchContacts(final String keyword) {
        // Null or empty keywords return with no query. This guards the UIEvent path, which passes
        // the current number even when it is empty.
        if (keyword == null || keyword.length() == 0) {
            return;
        }

        // The queries run on the IO executor and store their results in the fields. The handler
        // was created on the thread that ran onCreate, so message 1 is handled there, where the
        // views can be changed.
        TaskExecutor.getInstance().addIoTask(new Runnable() {
            @Override
            public void run() {
                // Without permission, phoneContacts keeps its earlier value; DialHandler then
                // calls setHiboxContacts, which leaves it out.
                if (hasContactPermission) {
                    phoneContacts = PhoneContactQuery.searchContactsByPhone(getActivity(), keyword);
                    phoneContacts = ContactLogic.getInstance().filterContacts(phoneContacts);
                }

                hiboxContacts = ContactLogic.getInstance().searchByKeyword(keyword);
                hiboxContacts = ContactLogic.getInstance().filterContacts(hiboxContacts);

                Message msg = handler.obtainMessage(1);
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Removes one character. When the number is already empty, a press on delete shows the
     * keyboard again if it is hidden.
     */
    void deleteLastDigit() {
        if (phoneNumber.length() > 0) {
            phoneNumber.deleteCharAt(phoneNumber.length() - 1);

            if (phoneNumber.length() > 11) {
                // Up to 11 characters use size 29. Each extra character takes off 2, with 23 as
                // the floor: 12 gives 27, 13 gives 25, and 15 gives 21, which is raised to 23.
                int textSize = (29 - (phoneNumber.length() - 11) * 2);
                phoneInput.setTextSize(textSize > 23 ? textSize : 23.0f);
            } else {
                phoneInput.setTextSize(29.0f);
            }

            // setText goes through the watcher and starts a new search. Setting the selection
            // keeps the cursor at the end of the spaced text.
            phoneInput.setText(formatPhoneNumber(phoneNumber));
            phoneInput.setSelection(phoneInput.getText().length());

        } else {
            if (keyboardLayout.getVisibility() != View.VISIBLE) {
                // Hides delete and brings the keyboard back, clearing any hide listener as the
                // toggle button does.
                deleteButton.setVisibility(View.GONE);
                keyboardLayout.setVisibility(View.VISIBLE);
                keyboardLayout.animate().translationY(0).setListener(null);
                bottomLayout.animate().translationY(0);
            }
        }
    }

    /**
     * Returns a spaced copy and leaves the argument unchanged. A number starting with '1' with 4
     * to 7 characters gets a space after the 3rd ("1381234" becomes "138 1234"). With 8 to 11
     * characters it also gets one after the 7th ("13812345678" becomes "138 1234 5678"). Any other
     * number with 5 to 8 characters gets a space after the 4th ("01012345" becomes "0101 2345");
     * all other lengths stay unspaced.
     */
    StringBuilder formatPhoneNumber(StringBuilder phoneNum) {
        StringBuilder builder = new StringBuilder(phoneNum);
        if (phoneNum.length() > 0 && phoneNum.charAt(0) == '1'){
            // 手机号
            if (phoneNum.length() > 3 && phoneNum.length() <= 7) {
                builder.insert(3, ' ');
            } else if (phoneNum.length() > 7 && phoneNum.length() <= 11) {
                builder.insert(7, ' ');
                // The insert at 7 comes first; inserting at 3 first would move the original 7th
                // position to 8.
                builder.insert(3, ' ');
            }

        } else {
            // 座机
            if (phoneNum.length() > 0 && phoneNum.length() > 4 && phoneNum.length() <= 8) {
                builder.insert(4, ' ');
            }
        }
        return builder;
    }


    @SuppressLint("InflateParams")
    void showPastePopup(boolean canCopy) {
        View contentView = inflater.inflate(R.layout.layout_copy_paste_menu, null);
        // The last argument makes the popup focusable, so it takes input and a touch outside it
        // dismisses it.
        popupWindow = new PopupWindow(contentView,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                true);
        popupWindow.setContentView(contentView);

        Button copy = contentView.findViewById(R.id.tv_copy);
        Button paste = contentView.findViewById(R.id.tv_paste);
        View div = contentView.findViewById(R.id.div);

        // Without text, the copy button and the divider next to it are hidden and only paste
        // remains.
        if (!canCopy) {
            copy.setVisibility(View.GONE);
            div.setVisibility(View.GONE);
        }

        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the raw number, without the display spaces.
                Digest.copyToClipboard(getActivity(), phoneNumber.toString());
                popupWindow.dismiss();
            }
        });

        paste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() != null) {
                    ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    if (cm != null) {
                        ClipData data = cm.getPrimaryClip();
                        if (data != null && data.getItemCount() > 0 && data.getItemAt(0).getText() != null) {
                            CharSequence sequence = data.getItemAt(0).getText();

                            // Paste replaces the whole number with only the digits, '*' and '#'
                            // from the first clip item, so "138-1234 5678" becomes "13812345678".
                            // If no dial characters are found, the box is set to empty.
                            phoneNumber = new StringBuilder();
                            int len = sequence.length();
                            for (int i = 0; i < len; ++i) {
                                char c = sequence.charAt(i);
                                if (isDialChar(c)) {
                                    phoneNumber.append(c);
                                }
                            }

                            // Same sizing rule as in deleteLastDigit and onKeyPressed.
                            if (phoneNumber.length() > 11) {
                                int textSize = (29 - (phoneNumber.length() - 11) * 2);
                                phoneInput.setTextSize(textSize > 23 ? textSize : 23.0f);
                            } else {
                                phoneInput.setTextSize(29.0f);
                            }

                            phoneInput.setText(formatPhoneNumber(phoneNumber));
                            phoneInput.setSelection(phoneInput.getText().length());
                        }
                    }
                }

                popupWindow.dismiss();
            }
        });

        if (canCopy) {
            // With copy shown, the popup sits a third of the way across bottomLayout, and
            // otherwise halfway across. The y offset of minus 1.5 heights puts it above the bar; a
            // 100 px bar gives -150.
            popupWindow.showAsDropDown(bottomLayout,
                    bottomLayout.getWidth() / 3,
                    -bottomLayout.getHeight() * 3 / 2);
        } else {
            popupWindow.showAsDropDown(bottomLayout,
                    bottomLayout.getWidth() / 2,
                    -bottomLayout.getHeight() * 3 / 2);
        }
    }

    /**
     * Called by DialKeyboardLayout for each key. There is no length cap, and each key starts a
     * search through the watcher.
     */
    @Override
    public void onKeyPressed(char key) {
        phoneNumber.append(key);
        if (phoneNumber.length() > 11) {
            int textSize = (29 - (phoneNumber.length() - 11) * 2);
            phoneInput.setTextSize(textSize > 23 ? textSize : 23.0f);
        } else {
            phoneInput.setTextSize(29.0f);
        }

        phoneInput.setText(formatPhoneNumber(phoneNumber));
        phoneInput.setSelection(phoneInput.getText().length());
    }

    /**
     * Only these characters are kept when pasting: digits, '*' and '#'.
     */
    boolean isDialChar(char c) {
        return Character.isDigit(c) || c == '*' || c == '#';
    }

    /**
     * Static, and holding the fragment through a WeakReference, so queued messages do not keep the
     * fragment alive; messages that arrive after it is collected are dropped.
     */
    static class DialHandler extends Handler {
        private final WeakReference<VoiceDialFragment> fragmentRef;

        DialHandler(VoiceDialFragment fragment) {
            this.fragmentRef = new WeakReference<VoiceDialFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            VoiceDialFragment fragment = this.fragmentRef.get();
            if (fragment == null) {
                return;
            }

            switch (msg.what) {
                case 1:
                    // 搜索结果已就绪
                    if (fragment.hasContactPermission) {
                        fragment.resultAdapter.setContacts(fragment.phoneContacts, fragment.hiboxContacts);
                    } else {
                        fragment.resultAdapter.setHiboxContacts(fragment.hiboxContacts);
                    }

                    // The add-contact row shows only when a number has been typed and no contact
                    // matches it.
                    if (fragment.phoneNumber != null && fragment.phoneNumber.length() > 0) {
                        fragment.addContactView.setVisibility(fragment.resultAdapter.getCount() == 0
                                ? View.VISIBLE : View.GONE);
                    } else {
                        fragment.addContactView.setVisibility(View.GONE);
                    }

                    // An empty result list is hidden entirely.
                    fragment.resultList.setVisibility(fragment.resultAdapter.getCount() == 0
                            ? View.GONE : View.VISIBLE);
                    break;
                case 131136:
                case 131137:
                case 131138:
                    // These three UIEvent codes repeat the search for the current number, so the
                    // results show changes made elsewhere.
                    fragment.searchContacts(fragment.phoneNumber.toString());
                    break;
                default:
                    break;
            }
        }
    }
}
