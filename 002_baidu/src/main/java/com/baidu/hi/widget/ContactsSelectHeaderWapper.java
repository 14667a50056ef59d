/*
 * An avatar that holds whichever picked item it stands for and removes itself from its row when
 * tapped. Removal goes through container.removeView, which makes the row tell the select screen,
 * so the screen's selection follows the row. setFriends and setContactsSelectAll both build a
 * ContactsSelectSort from their input, so getContactsSelectSort gives the same form whichever way
 * the contact was picked.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.baidu.hi.entity.ChatSession;
import com.baidu.hi.entity.ContactsSelectAll;
import com.baidu.hi.entity.ContactsSelectSort;
import com.baidu.hi.entity.Friend;
import com.baidu.hi.entity.SelectableContact;

/**
 * A picked contact's avatar in the row at the top of a select screen. It carries what was
 * picked (a contact, a share target, a conversation or "all"), and a tap on it takes it out of the
 * row, which deselects it.
 */
public class ContactsSelectHeaderWapper extends ImageView implements View.OnClickListener {

    /**
     * The row this avatar removes itself from; when it is null, taps do nothing.
     */
    private ContactsSelectHeaderContainer container;
    private ContactsSelectSort contactsSelectSort;
    private SelectableContact shareContactsSelectSort;
    private ChatSession conversation;
    private ContactsSelectAll contactsSelectAll;
    private int position;
    private long groupId;

    public ContactsSelectHeaderWapper(Context context, ContactsSelectHeaderContainer container) {
        // Avatars made through this constructor are removable.
        this(context, container, true);
    }

    /**
     * @param removable whether a tap takes the avatar out of the row
     */
    public ContactsSelectHeaderWapper(Context context, ContactsSelectHeaderContainer container, boolean removable) {
        super(context);
        this.container = container;
        setScaleType(ScaleType.CENTER_CROP);
        // A non-removable avatar gets no click listener, so taps on it do nothing.
        if (removable) {
            setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Checking isClickable lets a caller block removal with setClickable(false) while the
        // listener stays in place.
        if (container != null && isClickable()) {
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

    /** A friend picked on a share screen: a target of chat type 1 under its imid. */
    public void setShareFriends(Friend friend) {
        // Only the share target is set; contactsSelectSort is left as it was.
        this.shareContactsSelectSort = new SelectableContact(friend.imId, 1, friend.getHeadUrl());
    }

    /** A friend picked from the contact tree; it stands in the row under its imid. */
    public void setFriends(Friend friend) {
        // A new sort replaces any earlier one; only these five fields are copied from the friend.
        ContactsSelectSort sort = new ContactsSelectSort();
        sort.setImid(friend.imId);
        sort.setBaiduId(friend.baiduId);
        sort.setDisplayName(friend.getDisplayName());
        sort.setHeadMd5(friend.headMd5);
        sort.setHeadImageUrl(friend.getHeadUrl());
        this.contactsSelectSort = sort;
    }

    public SelectableContact getShareContactsSelectSort() {
        return shareContactsSelectSort;
    }

    public void setShareContactsSelectSort(SelectableContact shareContactsSelectSort) {
        this.shareContactsSelectSort = shareContactsSelectSort;
    }

    public ChatSession getConversation() {
        return conversation;
    }

    public void setConversation(ChatSession conversation) {
        this.conversation = conversation;
    }

    public ContactsSelectAll getContactsSelectAll() {
        return contactsSelectAll;
    }

    /** A contact picked on a picker's first page; it stands in the row as a sort under its imid too. */
    public void setContactsSelectAll(ContactsSelectAll contactsSelectAll) {
        this.contactsSelectAll = contactsSelectAll;
        // The sort is rebuilt from the picked contact; unlike setFriends, no head md5 is copied.
        ContactsSelectSort sort = new ContactsSelectSort();
        sort.setImid(contactsSelectAll.getImid());
        sort.setBaiduId(contactsSelectAll.getBaiduId());
        sort.setDisplayName(contactsSelectAll.getDisplayName());
        sort.setHeadImageUrl(contactsSelectAll.getHeadImageUrl());
        this.contactsSelectSort = sort;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }
}
