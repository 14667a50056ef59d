/*
 * Drives the user's own profile activity as a company user and checks what it shows. Both tests
 * sign in through PeopleScreens, give the in-memory current user a corp id, and start SelfData
 * with the same two intent extras. The second test also stores one employee record for the current
 * uid before the screen is built, then polls until the screen has read it. tearDown signs out and
 * sets the app status back to OFFLINE, so each test starts from the same signed-out, offline
 * state.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.eapp.database.EmployeeDBUtil;
import com.baidu.hi.eapp.entity.EmployeeEntity;
import com.baidu.hi.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * A company user's own profile, opened as the Me tab's card opens it, shows its company part,
 * named as the user's stored employee record names it.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfDataCorpTest {

    @After
    public void tearDown() {
        // Signing out comes before the status reset, so the status the next test finds is always
        // OFFLINE.
        PeopleScreens.signOut();
        HiApplication.setAppStatus(HiApplication.AppStatus.OFFLINE);
    }

    @Test
    public void aCompanyUsersProfileShowsTheCompanyPart() throws Exception {
        MainActivity main = PeopleScreens.signInThroughLogin();
        // The corp id goes on the user object after login, so it is the value the screen sees when
        // it is built below.
        AccountUtil.getInstance().getCurrentUser().setCorpId(77L);
        Intent card = new Intent(RuntimeEnvironment.getApplication(), SelfData.class)
                .putExtra("info_type", 0).putExtra("info_from", 1);
        SelfData profile = Robolectric.buildActivity(SelfData.class, card).setup().get();
        PeopleScreens.idle();

        // isShown is true only when the view and all its parents are visible, so the corp stub
        // must really be on screen, not just present in the layout.
        assertTrue(profile.findViewById(R.id.stub_corp_info).isShown());
        assertTrue(profile.findViewById(R.id.selfdata_userinfo_name_text).isShown());
        assertFalse(profile.isFinishing());
        // Opening the profile must finish neither the profile itself nor the main screen that the
        // login produced.
        assertFalse(main.isFinishing());
    }

    @Test
    public void aCompanyUsersStoredEmployeeNameFillsTheNameRow() throws Exception {
        PeopleScreens.signInThroughLogin();
        AccountUtil.getInstance().getCurrentUser().setCorpId(77L);
        EmployeeEntity me = new EmployeeEntity();
        // The record's uid is the current user's id, so the profile's lookup of its own employee
        // finds this row.
        me.setUid(AccountUtil.getInstance().getCurrentUserId());
        // The record carries the same corp id 77 as the user, which is set a few lines above.
        me.setCorpId(77L);
        me.setName("Zhang Wei");
        me.setEmail("zhangwei@example.com");
        // The record is stored before the activity is built, so it is already there when the
        // screen starts its lookup.
        EmployeeDBUtil.getInstance().replaceAll(Collections.singletonList(me));
        Intent card = new Intent(RuntimeEnvironment.getApplication(), SelfData.class)
                .putExtra("info_type", 0).putExtra("info_from", 1);
        SelfData profile = Robolectric.buildActivity(SelfData.class, card).setup().get();
        final TextView name = profile.findViewById(R.id.selfdata_userinfo_name_text);
        final TextView email = profile.findViewById(R.id.selfdata_userinfo_email_text);
        // The employee is read from the database off the main thread.
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                // The email text is the readiness signal; the name row is asserted after it
                // without a wait of its own.
                return "zhangwei@example.com".equals(email.getText().toString());
            }
        });
        // The name comes from the stored record, not from the account, since nothing in this test
        // puts this name on the user.
        assertEquals("Zhang Wei", name.getText().toString());
    }
}
