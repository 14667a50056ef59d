/*
 * Registers a fake contacts provider under ContactsContract.AUTHORITY and reads it through
 * LocalContactUtil.readLocalContacts. The first test checks that rows sharing a contact id
 * collapse into one PhoneContact, in row order, with every number reduced to digits. The second
 * test denies READ_CONTACTS and expects an empty list. In both tests the permission is set and the
 * provider registered before the read.
 */
package com.baidu.hi.voice.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.baidu.hi.entity.PhoneContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * the phone's own address book, as the
 * phone contact screen lists it.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalContactUtilTest {

    /** The phone's address book: three phone rows, two of them of one person. */
    public static class AddressBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Columns are named from whatever projection the reader passes; the four values per
            // row are matched to it by position, and addRow throws if the projection length
            // differs. Uri, selection and sort are ignored, so every query returns the same three
            // rows.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Two rows share id 7, so the reader is expected to merge them into one contact
            // holding both numbers.
            cursor.addRow(new Object[]{7L, "Wang Wu", "+86 138-0000-0001", "wang wu"});
            cursor.addRow(new Object[]{7L, "Wang Wu", "010 6000 0002", "wang wu"});
            // Parentheses and spaces are dropped from this number, leaving 13900000003.
            cursor.addRow(new Object[]{9L, "Zhao Liu", "(139) 0000 0003", "zhao liu"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void eachPersonComesOnceWithAllNumbersAsDigits() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the read; the second test denies the same permission in the same way.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Binds the fake provider to the contacts authority, so resolver queries on contacts URIs
        // reach it.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);

        List<PhoneContact> contacts = LocalContactUtil.readLocalContacts(app);

        // Three rows but two people, so two contacts.
        assertEquals(2, contacts.size());
        assertEquals("Wang Wu", contacts.get(0).getName());
        // The merged contact comes back with type 2.
        assertEquals(2, contacts.get(0).getType());
        // Numbers keep row order; the first loses its plus sign, spaces and dashes and becomes
        // 8613800000001.
        assertArrayEquals(new String[]{"8613800000001", "01060000002"}, contacts.get(0).getCellphone());
        assertEquals("Zhao Liu", contacts.get(1).getName());
        assertArrayEquals(new String[]{"13900000003"}, contacts.get(1).getCellphone());
    }

    @Test
    public void withoutContactsPermissionNothingIsRead() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);

        // The provider still holds its rows, so the empty result comes from the denied permission
        // alone.
        assertTrue(LocalContactUtil.readLocalContacts(app).isEmpty());
    }
}
