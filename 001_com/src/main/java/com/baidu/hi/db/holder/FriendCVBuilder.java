/*
 * Builds the ContentValues for one contact row from a wrapped Contact, with a relation code in
 * buildValues choosing the column set, and can then copy the chosen fields onto another Contact.
 * buildValues chains private and public with* steps that each put one field under its column key.
 * copyValuesTo walks the keys already in values, so it copies nothing until buildValues or with*
 * calls have run. The second and third uflag steps also set the wrapped Contact's own field to 1.
 */
package com.baidu.hi.db.holder;

import android.content.ContentValues;

import com.baidu.hi.eapp.logic.CorpLogic;
import com.baidu.hi.entity.Contact;
import com.baidu.kx.util.UtilPinyin;

import java.util.Set;

/**
 * Description : ContentValues 构建者
 *
 */
public class FriendCVBuilder extends BaseCVBuilder<Contact> {

    public FriendCVBuilder(Contact contact) {
        super(contact);
    }

    public FriendCVBuilder() {

    }

    private FriendCVBuilder withBaiduId() {
        values.put("baiduid", value.baiduId);
        return this;
    }

    private FriendCVBuilder withFirstUflag() {
        values.put("first_uflag", value.getFirstUflag());
        return this;
    }

    /**
     * Writes the constant 1 rather than reading the Contact, and sets the Contact's second uflag
     * to 1 as well, so the object and the row agree.
     */
    private FriendCVBuilder withSecondUflag() {
        value.setSecondUflag(1L);
        values.put("second_uflag", 1);
        return this;
    }

    /**
     * Same pattern as withSecondUflag, for the third uflag.
     */
    private FriendCVBuilder withThirdUflag() {
        value.setThirdUflag(1L);
        values.put("third_uflag", 1);
        return this;
    }

    private FriendCVBuilder withFriendeeRelation() {
        values.put("friendee_relation", value.getFriendeeRelation());
        return this;
    }

    private FriendCVBuilder withCorpRelation() {
        values.put("corp_relation", value.getCorpRelation());
        return this;
    }

    /**
     * Stores the name after UtilPinyin.formatDisplayName rather than the raw getDisplayName value.
     * copyValuesTo has no case for display_name, so this key is never copied back.
     */
    private FriendCVBuilder withDisplayName() {
        values.put("display_name", UtilPinyin.formatDisplayName(value.getDisplayName()));
        return this;
    }

    /**
     * Picks the columns by relation code, and any code without a case, such as 4 or 6, falls to
     * default. Whatever the branch, timestamp is put last, replacing any earlier timestamp entry
     * with the same field value. Example: code 10 yields baiduid, name and timestamp, while code 2
     * yields personal_comment, terminal_type, timestamp and second_uflag=1. Returns the builder's
     * own map, so a later call adds to it.
     */
    public ContentValues buildValues(int friendeeRelation) {
        switch (friendeeRelation) {
            case 1:
                // Code 1 is the only branch that writes display_name and first_uflag.
                withBaiduId()
                        .withStatus()
                        .withName()
                        .withNickname()
                        .withHeadMd5()
                        .withIsBaiduer()
                        .withFirstUflag()
                        .withPersonalComment()
                        .withTerminalType()
                        .passThrough()
                        .withFriendeeRelation()
                        .withTimestamp()
                        .withDisplayName().withCorpRelation();
                break;
            case 2:
                withPersonalComment()
                        .withTerminalType()
                        .passThrough()
                        .withTimestamp()
                        .withSecondUflag();
                break;
            // Only nickname, personal comment and head md5, plus the trailing timestamp.
            case 5:
                withNickname()
                        .withPersonalComment()
                        .withHeadMd5();
                break;
            // Writes the profile fields and marks third_uflag as 1 on both the row and the
            // Contact.
            case 3:
                withBirthday()
                        .withPersonalDescription()
                        .withGender()
                        .withHeadMd5()
                        .withTimestamp()
                        .withThirdUflag();
                break;
            case 10:
                withBaiduId()
                        .withName();
                break;
            case 7:
                withBaiduId()
                        .withFriendeeRelation()
                        .withStatus()
                        .passThrough()
                        .withTerminalType()
                        .withCorpRelation();
                break;
            // Codes 8, 9 and 11 share one column list. With a current corp they add is_baiduer,
            // otherwise friendee_relation. The default branch differs only in also adding
            // corp_relation in the corp case.
            case 8:
            case 9:
            case 11:
                withBaiduId()
                        .withStatus()
                        .withPersonalComment()
                        .withNickname()
                        .withHeadMd5()
                        .withName()
                        .withBirthday()
                        .withPersonalDescription()
                        .withGender()
                        .withTerminalType()
                        .passThrough();
                if (CorpLogic.getInstance().hasCurrentCorp()) {
                    withIsBaiduer();
                } else {
                    withFriendeeRelation();
                }
                break;
            default:
                withBaiduId()
                        .withStatus()
                        .withPersonalComment()
                        .withNickname()
                        .withHeadMd5()
                        .withName()
                        .withBirthday()
                        .withPersonalDescription()
                        .withGender()
                        .withTerminalType()
                        .passThrough();
                if (CorpLogic.getInstance().hasCurrentCorp()) {
                    withIsBaiduer().withCorpRelation();
                } else {
                    withFriendeeRelation();
                }
                break;
        }
        withTimestamp();
        return values;
    }

    /**
     * Copies fields from the wrapped Contact, not from the stored values, but only for keys
     * present in values. A key is first mapped to an index, and the index then picks the field.
     * baiduid, display_name, the uflags and both relation keys match no case and stay at -1, so
     * they are skipped. Example: after buildValues(10), only name and timestamp are copied.
     */
    public void copyValuesTo(Contact contact) {
        Set<String> strings = values.keySet();
        for (String columnName : strings) {
            int columnNameIndex = -1;
            switch (columnName) {
                case "status":
                    columnNameIndex = 0;
                    break;
                case "personal_comment":
                    columnNameIndex = 1;
                    break;
                case "nickname":
                    columnNameIndex = 2;
                    break;
                case "head_md5":
                    columnNameIndex = 3;
                    break;
                case "name":
                    columnNameIndex = 4;
                    break;
                case "birthday":
                    columnNameIndex = 5;
                    break;
                case "personal_description":
                    columnNameIndex = 6;
                    break;
                case "gender":
                    columnNameIndex = 7;
                    break;
                case "terminal_type":
                    columnNameIndex = 8;
                    break;
                case "timestamp":
                    columnNameIndex = 9;
                    break;
                case "is_baiduer":
                    columnNameIndex = 10;
                    break;
            }
            switch (columnNameIndex) {
                case 0:
                    contact.status = value.status;
                    break;
                case 1:
                    contact.personalComment = value.personalComment;
                    break;
                case 2:
                    contact.nickName = value.nickName;
                    break;
                case 3:
                    contact.headMd5 = value.headMd5;
                    break;
                case 4:
                    contact.name = value.name;
                    break;
                case 5:
                    contact.birthday = value.birthday;
                    break;
                case 6:
                    contact.personalDescription = value.personalDescription;
                    break;
                case 7:
                    contact.gender = value.gender;
                    break;
                case 8:
                    contact.terminalType = value.terminalType;
                    break;
                case 9:
                    contact.timestamp = value.timestamp;
                    break;
                case 10:
                    contact.isBaiduer = value.isBaiduer;
                    break;

            }
        }
    }

    @Override
    public String toString() {
        return "FriendCVBuilder{} " + values.toString();
    }

    public FriendCVBuilder withStatus() {
        values.put("status", value.status);
        return this;
    }

    public FriendCVBuilder withName() {
        values.put("name", value.name);
        return this;
    }

    public FriendCVBuilder withNickname() {
        values.put("nickname", value.nickName);
        return this;
    }

    public FriendCVBuilder withHeadMd5() {
        values.put("head_md5", value.headMd5);
        return this;
    }

    public FriendCVBuilder withIsBaiduer() {
        // Stores the boolean as 1 or 0.
        values.put("is_baiduer", value.isBaiduer ? 1 : 0);
        return this;
    }

    public FriendCVBuilder withTimestamp() {
        values.put("timestamp", value.timestamp);
        return this;
    }

    public FriendCVBuilder withPersonalComment() {
        values.put("personal_comment", value.personalComment);
        return this;
    }

    @Override
    public ContentValues getContentValues() {
        return values;
    }

    public FriendCVBuilder withTerminalType() {
        values.put("terminal_type", value.terminalType);
        return this;
    }

    public FriendCVBuilder passThrough() {
        return this;
    }

    public FriendCVBuilder withBirthday() {
        values.put("birthday", value.birthday);
        return this;
    }

    public FriendCVBuilder withPersonalDescription() {
        values.put("personal_description", value.personalDescription);
        return this;
    }

    public FriendCVBuilder withGender() {
        values.put("gender", value.gender);
        return this;
    }
}
