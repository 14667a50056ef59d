/*
 * A tap on this view asks its container to drop it from the row of picked numbers. The picked
 * entry it shows stays attached to the view, so whoever handles the removal can read it back.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.hi.entity.ContactsSelectSort;

/**
 * A picked phone number in the row at the top of a select screen: a round icon with the number's
 * initials over it (laid out by contacts_phone_num_head). A tap takes it out of the row.
 */
public class ContactsSelectPhoneNumHeaderWrapper extends FrameLayout implements View.OnClickListener {

    /**
     * Set by whoever adds this view to the row; while it is null a tap does nothing.
     */
    private ContactsSelectHeaderContainer container;
    private ContactsSelectSort contactsSelectSort;

    public ContactsSelectPhoneNumHeaderWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view listens to its own taps, so removal needs no outside listener.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (container != null) {
            container.removeView(this);
        }
    }

    public void setContainer(ContactsSelectHeaderContainer container) {
        this.container = container;
    }

    public ContactsSelectSort getContactsSelectSort() {
        return contactsSelectSort;
    }

    public void setContactsSelectSort(ContactsSelectSort contactsSelectSort) {
        this.contactsSelectSort = contactsSelectSort;
    }
}
