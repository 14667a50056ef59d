/*
 * Keeps the selection in two places that must agree: the list handed back to the caller and the
 * header views shown across the top. Phone entries enter the list only when a header view is
 * reported added and leave when it is reported removed. Non-phone entries passed in are copied
 * straight into the list. Every change in header count relabels the confirm button and resets the
 * result, so the caller always receives the current list.
 */
package com.baidu.hi.voice.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.hi.R;
import com.baidu.hi.entity.ContactsSelectSort;
import com.baidu.hi.utils.StringUtil2;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.voice.presenter.VoiceManager;
import com.baidu.hi.voice.utils.NameAbbreviator;
import com.baidu.hi.widget.CircleImageView;
import com.baidu.hi.widget.ContactsSelectHeaderContainer;
import com.baidu.hi.widget.ContactsSelectPhoneNumHeaderWrapper;
import com.baidu.hi.widget.HorizontalSmoothScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks phone numbers for a call from the dial pad. ContactsSelect starts it with request code 1
 * and the extras "select_contact", "start_from" and "member_num"; it hosts a
 * {@link VoiceDialFragment} with argument "from" = 1, which hands each chosen number to
 * {@link #addSelectedFriend}.
 * <p>
 * Result codes follow PhoneContactActivity: {@link #RESULT_SELECTION} (1) carries the whole
 * selection back in "select_contact" and is set again on every change, {@link #RESULT_FINISH} (2)
 * asks the caller to close as well. The call button returns 1 and finishes.
 */
public class AddPhoneNumActivity extends FragmentActivity
        implements ContactsSelectHeaderContainer.OnChildChangedListener {

    public static final int RESULT_SELECTION = 1;
    public static final int RESULT_FINISH = 2;

    /** Phone sort types: 5 dialled number, 6 hibox contact, 7 phone contact. */
    static boolean isPhoneType(int type) {
        // Decides which given entries get a header, and limits the duplicate check to phone
        // entries.
        return type == 5 || type == 6 || type == 7;
    }

    /**
     * Put by reference into every result Intent. It holds phone entries from header callbacks plus
     * the caller's other entries.
     */
    ArrayList<ContactsSelectSort> selected = new ArrayList<>();
    String startFrom;
    /**
     * Members already in the chat, read from "member_num" with a default of 0. It counts against
     * the limit only for chat starts.
     */
    int memberNum;

    private HorizontalSmoothScrollView scroll;
    ContactsSelectHeaderContainer header;
    private Button confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_phone_num);
        scroll = (HorizontalSmoothScrollView) findViewById(R.id.contacts_select_scroll);
        header = (ContactsSelectHeaderContainer) findViewById(R.id.contacts_select_header_container);
        confirm = (Button) findViewById(R.id.btn_contacts_select);
        // Registered before the given entries are replayed below, so adding their headers is
        // reported to this activity like any later pick.
        header.setOnChildChangedNotify(this);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_SELECTION, resultIntent());
                finish();
            }
        });

        Intent intent = getIntent();
        startFrom = intent.getStringExtra("start_from");
        memberNum = intent.getIntExtra("member_num", 0);
        ArrayList<ContactsSelectSort> given = intent.getParcelableArrayListExtra("select_contact");
        if (given != null) {
            // Entries the caller already accepted are replayed without the duplicate and limit
            // checks. Only phone entries get a header here; the others are kept as they are so
            // they go back to the caller unchanged.
            for (int i = 0; i < given.size(); i++) {
                ContactsSelectSort sort = given.get(i);
                if (isPhoneType(sort.getContactType())) {
                    addSelectedFriend(sort, i, true);
                } else {
                    selected.add(sort);
                }
            }
        }
        // Called once directly, so the button label, its enabled state and the result match the
        // replayed entries, even when none were given.
        onChildNumChanged();

        // On recreation the fragment manager restores the dial fragment, so adding another would
        // stack two dial pads.
        if (savedInstanceState == null) {
            VoiceDialFragment fragment = new VoiceDialFragment();
            Bundle args = new Bundle();
            args.putInt("from", 1);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.add_phone_num_dial_container, fragment).commit();
        }
    }

    Intent resultIntent() {
        Intent data = new Intent();
        data.putParcelableArrayListExtra("select_contact", selected);
        return data;
    }

    /**
     * Adds a chosen number. Unless {@code replay} is set, a number already selected, a number
     * already in the current call, or one past the member limit is refused with a toast.
     */
    public void addSelectedFriend(ContactsSelectSort sort, int position, boolean replay) {
        String num = sort.getPhoneNum();
        if (!replay) {
            for (ContactsSelectSort s : selected) {
                // Only phone entries are compared, and a null number never matches, so an entry
                // without a number is not refused here.
                if (isPhoneType(s.getContactType()) && num != null && num.equals(s.getPhoneNum())) {
                    toast(R.string.select_existed_phone_num);
                    return;
                }
            }
            // A number that already belongs to a participant of the ongoing call is refused. With
            // no current call or no members, this check passes.
            VoiceCall call = VoiceManager.getInstance().getCurrentCall();
            List<Participant> members = call == null ? null : call.getMembers();
            if (members != null && num != null) {
                for (Participant p : members) {
                    if (num.equals(p.phoneNumber)) {
                        toast(R.string.select_incall_phone_num);
                        return;
                    }
                }
            }
            // Checked last, so a duplicate is reported as a duplicate even when the list is also
            // full.
            if (overLimit()) {
                toast(R.string.multi_conf_max_memebers_tips);
                return;
            }
        }

        int size = getResources().getDimensionPixelSize(R.dimen.chat_head);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.px_15);
        ContactsSelectPhoneNumHeaderWrapper wrapper = (ContactsSelectPhoneNumHeaderWrapper)
                LayoutInflater.from(this).inflate(R.layout.contacts_phone_num_head, null);
        wrapper.setContainer(header);
        TextView label = (TextView) wrapper.findViewById(R.id.contact_header_phone_num);
        int type = sort.getContactType();
        // Contacts (6 and 7) get a coloured circle and an abbreviated name, falling back to the
        // number when the name is empty.
        if (type == 6 || type == 7) {
            CircleImageView icon = (CircleImageView) wrapper.findViewById(R.id.contact_header_phone_contact_icon);
            icon.setImageResource(type == 6 ? R.color.record_call_2 : R.color.record_call_9);
            label.setText(NameAbbreviator.abbreviateName(StringUtil2.isNotEmpty(sort.getDisplayName())
                    ? sort.getDisplayName() : num));
        } else if (num != null && num.length() >= 4) {
            // A dialled number shows its last four digits.
            label.setText(num.substring(num.length() - 4));
        } else {
            // A number shorter than four digits, or a null one, is shown as it is. For example,
            // "110" shows "110", while "13812345678" shows "5678" above.
            label.setText(num);
        }
        wrapper.setLayoutParams(params);
        wrapper.setContactsSelectSort(sort);
        // Marked selected before the view is added; onChildRemoved clears the flag again.
        sort.setSelected(true);
        header.addView(wrapper);
    }

    /** Same limits as PhoneContactActivity: 9 from the voice menu, 10 with the chat's members. */
    boolean overLimit() {
        // Without a start source there is no limit.
        if (startFrom == null) {
            return false;
        }
        if (startFrom.equalsIgnoreCase("start_from_value_menu_voice")) {
            // For example, from the voice menu with 9 already chosen, the 10th number is refused.
            return selected.size() >= 9;
        }
        if (startFrom.equalsIgnoreCase("start_from_value_chat_voice_double")
                || startFrom.equalsIgnoreCase("start_from_value_chat_voice_multi")) {
            // For example, a chat with memberNum 3 and 7 selected gives 10, so the next number is
            // refused. The list counted here also includes the given non-phone entries.
            return selected.size() + memberNum >= 10;
        }
        return false;
    }

    private void toast(int res) {
        Toast.makeText(getApplicationContext(), res, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onChildAdded() {
        // Scrolls to the end of the header strip so the newest header is in view.
        scroll.smoothScrollToOffset(header.getWidth(), 0);
    }

    @Override
    public void onChildAdded(View child) {
        if (child instanceof ContactsSelectPhoneNumHeaderWrapper) {
            selected.add(((ContactsSelectPhoneNumHeaderWrapper) child).getContactsSelectSort());
        }
    }

    @Override
    public void onChildRemoved(View child) {
        if (child instanceof ContactsSelectPhoneNumHeaderWrapper) {
            ContactsSelectSort sort = ((ContactsSelectPhoneNumHeaderWrapper) child).getContactsSelectSort();
            sort.setSelected(false);
            // The entry leaves the result list and is unmarked, so the caller sees it as
            // deselected.
            selected.remove(sort);
        }
    }

    @Override
    public void onChildNumChanged() {
        // Only header views are counted, so given non-phone entries, which have no header, neither
        // show in the label nor enable the button.
        int count = header.getChildCount();
        confirm.setText(getString(R.string.capture_call_complete, count));
        confirm.setEnabled(count > 0);
        // The selection goes back on every change, so leaving with back keeps it too.
        setResult(RESULT_SELECTION, resultIntent());
    }
}
