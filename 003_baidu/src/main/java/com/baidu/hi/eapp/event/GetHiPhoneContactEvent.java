/*
 * Event that holds one flag, fixed when it is built; subscribers read it through
 * isHasHiPhoneContacts to decide on the phone-contact entry.
 */
package com.baidu.hi.eapp.event;

import com.baidu.hi.BaseEvent;

/**
 * Whether the user keeps phone contacts in the cloud list, so the contact screen can show or
 * hide its phone-contact entry.
 */
public class GetHiPhoneContactEvent extends BaseEvent {

    private final boolean hasHiPhoneContacts;

    public GetHiPhoneContactEvent(boolean hasHiPhoneContacts) {
        this.hasHiPhoneContacts = hasHiPhoneContacts;
    }

    public boolean isHasHiPhoneContacts() {
        return hasHiPhoneContacts;
    }
}
