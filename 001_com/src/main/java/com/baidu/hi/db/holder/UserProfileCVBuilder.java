/*
 * Collects a UserAccount's profile fields into the inherited values map under their column keys
 * through chained with* calls. copyValuesTo then copies exactly those fields onto another
 * UserAccount. Column keys and field names differ in two places: gender holds sex and head_md5
 * holds head.
 */
package com.baidu.hi.db.holder;

import com.baidu.hi.entity.UserAccount;

import java.util.Set;

/**
 * Description : 个人资料相关
 *
 */
public class UserProfileCVBuilder extends BaseCVBuilder<UserAccount> {

    public UserProfileCVBuilder(UserAccount account) {
        super(account);
    }


    /**
     * Only keys already put by with* calls are copied, and the data comes from the wrapped
     * account's fields, not from values. Each key maps to an index and the index picks the field;
     * any other key stays at -1 and is skipped. Example: after withEmail().withPhone(), only email
     * and phone change on account.
     */
    public void copyValuesTo(UserAccount account) {
        Set<String> strings = values.keySet();
        for (String columnName : strings) {
            int columnNameIndex = -1;
            switch (columnName) {
                case "gender":
                    columnNameIndex = 0;
                    break;
                case "personal_comment":
                    columnNameIndex = 1;
                    break;
                case "birthday":
                    columnNameIndex = 2;
                    break;
                case "email":
                    columnNameIndex = 3;
                    break;
                case "head_md5":
                    columnNameIndex = 4;
                    break;
                case "name":
                    columnNameIndex = 5;
                    break;
                case "nickname":
                    columnNameIndex = 6;
                    break;
                case "phone":
                    columnNameIndex = 7;
                    break;
            }
            switch (columnNameIndex) {
                case 0:
                    account.sex = value.sex;
                    break;
                case 1:
                    account.personalComment = value.personalComment;
                    break;
                case 2:
                    account.birthday = value.birthday;
                    break;
                case 3:
                    account.email = value.email;
                    break;
                case 4:
                    account.head = value.head;
                    break;
                case 5:
                    account.name = value.name;
                    break;
                case 6:
                    account.nickname = value.nickname;
                    break;
                case 7:
                    account.phone = value.phone;
                    break;
            }
        }
    }

    /**
     * Stored under gender although the field is sex, and copyValuesTo maps it back the same way.
     */
    public UserProfileCVBuilder withGender() {
        values.put("gender", value.sex);
        return this;
    }

    public UserProfileCVBuilder withPersonalComment() {
        values.put("personal_comment", value.personalComment);
        return this;
    }

    public UserProfileCVBuilder withBirthday() {
        values.put("birthday", value.birthday);
        return this;
    }

    public UserProfileCVBuilder withEmail() {
        values.put("email", value.email);
        return this;
    }

    /**
     * Stored under head_md5, taken from the head field.
     */
    public UserProfileCVBuilder withHeadMd5() {
        values.put("head_md5", value.head);
        return this;
    }

    public UserProfileCVBuilder withName() {
        values.put("name", value.name);
        return this;
    }

    public UserProfileCVBuilder withNickname() {
        values.put("nickname", value.nickname);
        return this;
    }

    /**
     * Every with* here returns this, so calls chain in any order, and repeating one replaces its
     * key.
     */
    public UserProfileCVBuilder withPhone() {
        values.put("phone", value.phone);
        return this;
    }
}
