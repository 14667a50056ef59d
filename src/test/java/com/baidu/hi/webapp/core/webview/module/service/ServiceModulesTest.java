/*
 * Sends service.hi and service.task calls through a bridge page. It reads the screen the module
 * started from the shadow activity and the callback script the module ran back in the page.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.baidu.hi.activities.FriendData;
import com.baidu.hi.webapp.core.webview.views.BridgePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A web app page opens a colleague's details through the service.hi module: the person's data
 * screen starts for the im id given, and the page hears "1".
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceModulesTest {

    @Test
    public void pageOpensAPersonsDetails() {
        BridgePage page = new BridgePage();

        // id 5005 is passed to the started screen as im_id and type 1 as info_type.
        page.call("service.hi", "detail",
                "[{\"data\":{\"id\":5005,\"type\":1},\"success\":{\"__jbcb\":\"cb1\"}}]");
        // getNextStartedActivity takes the oldest recorded start off the shadow's queue.
        Intent started = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(FriendData.class.getName(), started.getComponent().getClassName());
        assertEquals(5005L, started.getLongExtra("im_id", 0));
        assertEquals(1, started.getIntExtra("info_type", 0));
        // The success function receives the string 1, not a number, as its only argument.
        assertEquals("BdHiJs.__callback(\"cb1\",[\"1\"]);", page.lastScript());

        // A kind of entity the program doesn't know opens no screen: the page hears "0".
        page.call("service.hi", "detail",
                "[{\"data\":{\"id\":5005,\"type\":9},\"success\":{\"__jbcb\":\"cb2\"}}]");
        assertEquals("BdHiJs.__callback(\"cb2\",[\"0\"]);", page.lastScript());
    }

    @Test
    public void pageHearsItsTaskAdded() {
        BridgePage page = new BridgePage();

        page.call("service.task", "add",
                "[{\"data\":{\"taskid\":\"t1\",\"title\":\"Review\"},\"success\":{\"__jbcb\":\"cb1\"}}]");
        // add answers through the success function with no arguments.
        assertEquals("BdHiJs.__callback(\"cb1\",[]);", page.lastScript());
    }
}
