/*
 * Looks up device contacts by phone number through the Android Contacts provider and returns
 * Contact objects or ContactEntity copies. Each query reads the name and number of all phone rows
 * and does the matching in Java, on numbers reduced to digits, '*' and '#'. findContactByPhone
 * matches exactly and stores results in a shared cache, searchContactsByPhone matches substrings
 * without the cache, and loadAllContacts returns every row. With a null context or no contacts
 * permission, each method returns null or an empty list.
 */
package com.baidu.hi.voice.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.baidu.hi.cache.TieredLruCache;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.ContactEntity;
import com.baidu.hi.utils.permission.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地通道 根据手机号查找联系人(使用原生ContentProvider)
 */
public class PhoneContactQuery {

    /**
     * Keyed by the normalized number, so "+1 (555) 010-2345" and "15550102345" share one entry.
     */
    private static final TieredLruCache<String, Contact> phoneCache = new TieredLruCache<>(1500);

    /**
     * 根据电话号码查找联系人
     *
     * @param context     上下文
     * @param phoneNumber 电话号码
     * @return 联系人
     */
    @Nullable
    @WorkerThread
    public static Contact findContactByPhone(@Nullable Context context, String phoneNumber) {
        if (context == null || !PermissionHelper.hasContactsPermission(context)) {
            return null;
        }
        // Normalizing happens after this check, so input with no digits, '*' or '#' becomes "" and
        // matches only a row whose number also normalizes to empty.
        if (phoneNumber == null || phoneNumber.length() <= 0) {
            return null;
        }
        phoneNumber = normalizePhoneNumber(phoneNumber);
        // A cached result returns without querying the provider.
        if (phoneCache.containsKey(phoneNumber)) {
            return phoneCache.get(phoneNumber);
        }

        Contact contact = null;
        ContentResolver cr = context.getContentResolver();
        // No selection is passed, so every phone row is read and compared. Column 0 is the display
        // name and column 1 the number, following the projection order.
        Cursor pCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER},
                null,
                null, null);
        if (pCursor != null) {
            if (pCursor.moveToFirst()) {
                while (true) {
                    String cNum = normalizePhoneNumber(pCursor.getString(1));
                    // The first row whose normalized number equals the input wins; later rows with
                    // the same number are ignored.
                    if (cNum.equals(phoneNumber)) {
                        String cName = pCursor.getString(0);
                        contact = new Contact();
                        contact.setType(1);
                        contact.setName(cName);
                        contact.setCellphone(new String[]{cNum});
                        break;
                    }

                    if (!pCursor.moveToNext()) {
                        break;
                    }
                }
            }
            pCursor.close();
        }

        // Stored even when contact is null, so a number with no match is cached as well.
        phoneCache.put(phoneNumber, contact);
        return contact;
    }

    @NonNull
    @WorkerThread
    public static List<Contact> searchContactsByPhone(@Nullable Context context, String phoneNumber) {
        List<Contact> contacts = new ArrayList<>();

        if (context == null || !PermissionHelper.hasContactsPermission(context)) {
            return contacts;
        }

        // There is no empty check here. A null or empty number normalizes to "", which every row
        // contains, so the whole phone list comes back.
        phoneNumber = normalizePhoneNumber(phoneNumber);

        ContentResolver cr = context.getContentResolver();
        Cursor pCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER},
                null,
                null, null);
        if (pCursor != null) {
            if (pCursor.moveToFirst()) {
                while (true) {
                    String cNum = normalizePhoneNumber(pCursor.getString(1));
                    // Substring match: "0102" matches a row normalized to "15550102345". A person
                    // with several matching numbers yields one entry per row.
                    if (cNum.contains(phoneNumber)) {
                        String cName = pCursor.getString(0);
                        Contact contact = new Contact();
                        contact.setType(1);
                        contact.setName(cName);
                        contact.setCellphone(new String[]{cNum});
                        contacts.add(contact);
                    }

                    if (!pCursor.moveToNext()) {
                        break;
                    }
                }
            }
            pCursor.close();
        }

        return contacts;
    }

    @NonNull
    @WorkerThread
    public static List<Contact> loadAllContacts(@Nullable Context context) {
        List<Contact> contacts = new ArrayList<>();

        if (context == null || !PermissionHelper.hasContactsPermission(context)) {
            return contacts;
        }

        ContentResolver cr = context.getContentResolver();
        Cursor pCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER},
                null,
                null, null);
        if (pCursor != null) {
            if (pCursor.moveToFirst()) {
                while (true) {
                    Contact contact = new Contact();
                    contact.setType(1);
                    contact.setName(pCursor.getString(0));
                    // Each phone row becomes its own Contact, so a person with two numbers appears
                    // twice.
                    contact.setCellphone(new String[]{normalizePhoneNumber(pCursor.getString(1))});
                    contacts.add(contact);

                    if (!pCursor.moveToNext()) {
                        break;
                    }
                }
            }
            pCursor.close();
        }

        return contacts;
    }

    /**
     * findContactByPhone for the contact-list screens, which hold device contacts as ContactEntity.
     */
    @Nullable
    @WorkerThread
    public static ContactEntity getContactByPhone(@Nullable Context context, String phoneNumber) {
        Contact contact = findContactByPhone(context, phoneNumber);
        return contact == null ? null : toEntity(contact);
    }

    /**
     * loadAllContacts as ContactEntity, for the contact-list screens.
     */
    @NonNull
    @WorkerThread
    public static List<ContactEntity> loadContacts(@Nullable Context context) {
        List<ContactEntity> contacts = new ArrayList<>();
        for (Contact contact : loadAllContacts(context)) {
            contacts.add(toEntity(contact));
        }
        return contacts;
    }

    /**
     * Carries over only the type, the name and the cellphone array.
     */
    private static ContactEntity toEntity(Contact contact) {
        ContactEntity entity = new ContactEntity();
        entity.setType(contact.getType());
        entity.setName(contact.name);
        entity.setCellphone(contact.getCellphone());
        return entity;
    }

    @NonNull
    static String normalizePhoneNumber(String number) {
        if (number == null || number.length() == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        int count = number.length();
        for (int i = 0; i < count; i++) {
            char ch = number.charAt(i);
            // Keeps Character.isDigit characters, which include non-ASCII digits, plus '*' and
            // '#'. Spaces, '+', dashes and brackets are dropped: "+1 (555) 010-2345" becomes
            // "15550102345", and "*21#" stays "*21#".
            if (Character.isDigit(ch) || ch == '*' || ch == '#') {
                sb.append(ch);
            }
        }
        return sb.toString();
    }
}
