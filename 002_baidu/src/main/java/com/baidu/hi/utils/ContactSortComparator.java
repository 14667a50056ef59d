/*
 * Orders ContactsSelectSort entries so that null entries and null sort letters come first and "@"
 * entries come next, ranked by descending weight. Ordinary letters follow by String.compareTo, and
 * "#" entries go last. compare is the raw Comparator entry point: it casts both arguments and
 * delegates to compareContacts.
 */
package com.baidu.hi.utils;

import com.baidu.hi.entity.ContactsSelectSort;

import java.util.Comparator;

public class ContactSortComparator implements Comparator {
    
    public int compareContacts(ContactsSelectSort contactsSort1, ContactsSelectSort contactsSort2) {
        if (contactsSort1 == null && contactsSort2 != null){
            return -1;
        }else if (contactsSort1 != null && contactsSort2 == null){
            return 1;
        }else if (contactsSort1 == null && contactsSort2 == null){
            return 0;
        }
        
        if (contactsSort1.getSortLetters() == null && contactsSort2.getSortLetters() != null){
            return -1;
        }else if (contactsSort1.getSortLetters() != null && contactsSort2.getSortLetters() == null){
            return 1;
        }else if (contactsSort1.getSortLetters() == null && contactsSort2.getSortLetters() == null){
            return 0;
        }else{
            // The branch order matters. "@" against "#" hits the first test and returns -1, and
            // "#" against "@" hits the second and returns 1, so the two special letters stay at
            // opposite ends. Two "#" entries fall through to compareTo and compare equal.
            if(contactsSort1.getSortLetters().equals("@") && !contactsSort2.getSortLetters().equals("@")){
                return -1;
            } else if(contactsSort1.getSortLetters().equals("#") && !contactsSort2.getSortLetters().equals("#")){
                return 1;
            } else if(!contactsSort1.getSortLetters().equals("@") && contactsSort2.getSortLetters().equals("@")){
                return 1;
            } else if(!contactsSort1.getSortLetters().equals("#") && contactsSort2.getSortLetters().equals("#")){
                return -1;
            } else if(contactsSort1.getSortLetters().equals("@") && contactsSort2.getSortLetters().equals("@")){
                // Among "@" entries a higher weight comes first; equal weights compare as equal.
                if(contactsSort1.getSortWeight()<contactsSort2.getSortWeight()){
                    return 1;
                }
                if(contactsSort1.getSortWeight()>contactsSort2.getSortWeight()){
                    return -1;
                }
                return 0;
            }
            return contactsSort1.getSortLetters().compareTo(contactsSort2.getSortLetters());
        }
    }

    @Override
    public int compare(Object o1, Object o2) {
        // An argument that is not a ContactsSelectSort throws ClassCastException here; null passes
        // the cast and is handled by compareContacts.
        return compareContacts((ContactsSelectSort)o1, (ContactsSelectSort)o2);
    }
}
