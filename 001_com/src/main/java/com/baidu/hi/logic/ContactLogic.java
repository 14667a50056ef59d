/*
 * Looks up contacts for the call screens: by imid through ContactManager, and by exact number or
 * number fragment through PhoneContactLogic, whose ContactEntity results toContact turns into
 * Contact objects. filterContacts then narrows a list to callable contacts, one per number, using
 * firstNumber as the key. The class is a lazily created singleton and keeps no other state.
 */
package com.baidu.hi.logic;

import android.text.TextUtils;

import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.ContactEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Contacts as the call screens look them up by phone number: the user's phone book kept by the
 * program (PhoneContactLogic, type 2) first, then the device's own contacts (type 1); and a chat
 * peer by its imid.
 */
public class ContactLogic {

    /**
     * Volatile so that the double-checked locking in getInstance never hands a half-built instance
     * to another thread.
     */
    private static volatile ContactLogic instance;

    public static ContactLogic getInstance() {
        if (instance == null) {
            synchronized (ContactLogic.class) {
                if (instance == null) {
                    instance = new ContactLogic();
                }
            }
        }
        return instance;
    }

    private ContactLogic() {
    }

    public Contact getContact(long imid) {
        return ContactManager.getInstance().getContact(imid);
    }

    /**
     * @return the contact that has exactly this number, from the phone book or else from the
     * device; null when neither has it
     */
    public Contact findByPhone(String phone) {
        // An empty or null number returns null without querying the phone book.
        if (TextUtils.isEmpty(phone)) {
            return null;
        }
        return toContact(PhoneContactLogic.getInstance().findContact(phone));
    }

    public Contact getContactByPhone(String phone) {
        return findByPhone(phone);
    }

    /**
     * @return the phone book's contacts with a number that contains keyword (digits typed on the
     * dial pad)
     */
    public List<Contact> searchByKeyword(String keyword) {
        List<Contact> contacts = new ArrayList<>();
        // An empty keyword returns the empty list instead of matching every contact.
        if (TextUtils.isEmpty(keyword)) {
            return contacts;
        }
        for (ContactEntity entity : PhoneContactLogic.getInstance().searchContactsByPhone(keyword)) {
            contacts.add(toContact(entity));
        }
        return contacts;
    }

    /**
     * Keeps the contacts that can be called: those with a number, each number once (the first
     * contact that has it wins). The order stays.
     */
    public List<Contact> filterContacts(List<Contact> contacts) {
        List<Contact> result = new ArrayList<>();
        if (contacts == null) {
            return result;
        }
        // Only each contact's first non-empty number is the key, so a contact with 123 and 456
        // followed by one with only 456 are both kept. For A with no number, B with 123, C with
        // 123, and D with an empty entry and then 456, the result is B, D.
        Set<String> numbers = new HashSet<>();
        for (Contact contact : contacts) {
            String number = firstNumber(contact);
            if (number != null && numbers.add(number)) {
                result.add(contact);
            }
        }
        return result;
    }

    /**
     * Returns the first entry of the cellphone list that is neither null nor empty; null when the
     * contact, its list or every entry is missing.
     */
    private static String firstNumber(Contact contact) {
        if (contact == null || contact.getCellphone() == null) {
            return null;
        }
        for (String number : contact.getCellphone()) {
            if (!TextUtils.isEmpty(number)) {
                return number;
            }
        }
        return null;
    }

    static Contact toContact(ContactEntity entity) {
        if (entity == null) {
            return null;
        }
        // Only type, name and cellphone are carried over; the imid and every other field stay at
        // their defaults.
        Contact contact = new Contact();
        contact.setType(entity.getType());
        contact.setName(entity.getName());
        contact.setCellphone(entity.getCellphone());
        return contact;
    }
}
