/*
 * Enumerates the kinds of operations on a to-do, each with a fixed int code, and maps raw codes to
 * display text, hiding and notification rules.
 */
package com.baidu.hi.task.models;

import com.baidu.hi.HiApplication;
import com.baidu.hi.qr.R;

public enum OperationType {
    UNKNOWN(0),
    CREATE(1),
    MODIFY(2),
    FINISH(3),
    DELETE(4),
    ARCHIVE(5),
    DEADLINE(6),
    REMIND(7),
    DELETED(8),
    //全部完成
    AllFINISHED(9);

    private final int value;

    OperationType(int val) {
        this.value = val;
    }

    public int getValue() {
        return value;
    }

    /**
     * Takes the raw code, not the enum. Codes 1 to 9 map to resource strings; anything else,
     * including 0 for UNKNOWN, yields "unkown:" followed by the code, e.g. "unkown:0".
     */
    public static String getStringValue(int value) {
        switch (value) {
            case 1:
                return HiApplication.context.getResources().getString(R.string.item_create_todo);
            case 2:
                return HiApplication.context.getResources().getString(R.string.item_modify_todo);
            case 3:
                return HiApplication.context.getResources().getString(R.string.item_finish_todo);
            case 4:
                return HiApplication.context.getResources().getString(R.string.item_delete_todo);
            case 5:
                return HiApplication.context.getResources().getString(R.string.item_archive_todo);
            case 6:
                return HiApplication.context.getResources().getString(R.string.item_deadline_todo);
            case 7:
                return HiApplication.context.getResources().getString(R.string.item_remind_todo);
            case 8:
                return HiApplication.context.getResources().getString(R.string.item_delete_att);
            case 9:
                return HiApplication.context.getResources().getString(R.string.item_all_finish);
        }
        return "unkown:" + value;
    }

    // types whose messages are hidden
    public static boolean isHideType(int type) {
        // True for codes 1, 2, 3, 4, 6 and 7; ARCHIVE, DELETED, AllFINISHED and UNKNOWN are not
        // hidden.
        return type == CREATE.getValue() || type == REMIND.getValue() || type == DELETE.getValue()
                || type == MODIFY.getValue() || type == FINISH.getValue() || type == DEADLINE.getValue();
    }

    public static boolean isNotificationShow(int type) {
        // Only REMIND, code 7, shows a notification, even though isHideType also counts it as
        // hidden.
        if (type == REMIND.getValue()) {
            return true;
        }
        return false;
    }
}
