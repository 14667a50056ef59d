/*
 * Queries the phone-number rows of the device address book, sorted by the primary sort key, and
 * folds them into one PhoneContact per contact id. Rows are grouped by id in two insertion-ordered
 * maps, one for the contact and one for its numbers. The numbers are attached as an array only
 * after the cursor is closed.
 */
package com.baidu.hi.voice.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.baidu.hi.entity.PhoneContact;
import com.baidu.hi.utils.permission.PermissionHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地通讯录: reads the phone's own address book (the native ContentProvider) as phone contacts.
 */
public class LocalContactUtil {

    /** Type of a contact read from the phone's address book (1 is a contact reached by text message). */
    static final int TYPE_LOCAL = 2;

    private LocalContactUtil() {
    }

    /**
     * Every contact of the address book that has a number, once each, with all its numbers
     * (digits, '*' and '#' only) in the address book's order. Empty without contacts permission.
     */
    @NonNull
    @WorkerThread
    public static List<PhoneContact> readLocalContacts(Context context) {
        // Insertion order keeps contacts in the order of their first row, which is the sort-key
        // order of the query.
        Map<Long, PhoneContact> contacts = new LinkedHashMap<>();
        Map<Long, List<String>> numbers = new LinkedHashMap<>();
        if (context == null || !PermissionHelper.hasContactsPermission(context)) {
            return new ArrayList<>();
        }
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY},
                null, null, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
        if (cursor == null) {
            return new ArrayList<>();
        }
        try {
            while (cursor.moveToNext()) {
                // A number with nothing left after normalizing is skipped, so a contact with no
                // usable number never appears.
                String number = PhoneContactQuery.normalizePhoneNumber(cursor.getString(2));
                if (number.length() == 0) {
                    continue;
                }
                long id = cursor.getLong(0);
                PhoneContact contact = contacts.get(id);
                // Name and sort key come from the contact's first usable row; later rows only add
                // numbers.
                if (contact == null) {
                    contact = new PhoneContact();
                    contact.setType(TYPE_LOCAL);
                    contact.setName(cursor.getString(1));
                    contact.setSortKey(cursor.getString(3));
                    contacts.put(id, contact);
                    numbers.put(id, new ArrayList<String>());
                }
                List<String> own = numbers.get(id);
                // The same number listed twice for one contact is kept once. For example, "138
                // 0000" and "1380000" both normalize to "1380000".
                if (!own.contains(number)) {
                    own.add(number);
                }
            }
        } finally {
            // Closing in finally means a failing row read does not leave the cursor open.
            cursor.close();
        }
        for (Map.Entry<Long, PhoneContact> entry : contacts.entrySet()) {
            List<String> own = numbers.get(entry.getKey());
            entry.getValue().setCellphone(own.toArray(new String[own.size()]));
        }
        return new ArrayList<>(contacts.values());
    }
}
