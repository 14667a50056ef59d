/*
 * Reports a contacts-tab click to StatService under the caller's event name, labelled "contact"
 * and sent with the application context.
 */
package com.baidu.hi.utils;

import com.baidu.hi.HiApplication;
import com.baidu.mobstat.StatService;

/**
 * Click statistics of the contacts tab: each entry reports its own event name.
 */
public class ContactClickStatistics {

    /**
     * Private, so this holder of a static method can't be made from outside.
     */
    private ContactClickStatistics() {
    }

    /**
     * 通讯录点击事件
     */
    public static void helpClickContactEvent(String event) {
        StatService.onEvent(HiApplication.context, event, "contact");
    }
}
