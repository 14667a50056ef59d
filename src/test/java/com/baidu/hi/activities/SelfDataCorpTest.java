package com.baidu.hi.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A company user's own profile, opened as the Me tab's card opens it, shows its company part.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfDataCorpTest {

    @After
    public void tearDown() {
        PeopleScreens.signOut();
        HiApplication.setAppStatus(HiApplication.AppStatus.OFFLINE);
    }

    @Test
    public void aCompanyUsersProfileShowsTheCompanyPart() throws Exception {
        MainActivity main = PeopleScreens.signInThroughLogin();
        AccountUtil.getInstance().getCurrentUser().setCorpId(77L);
        Intent card = new Intent(RuntimeEnvironment.getApplication(), SelfData.class)
                .putExtra("info_type", 0).putExtra("info_from", 1);
        SelfData profile = Robolectric.buildActivity(SelfData.class, card).setup().get();
        PeopleScreens.idle();

        assertTrue(profile.findViewById(R.id.stub_corp_info).isShown());
        assertTrue(profile.findViewById(R.id.selfdata_userinfo_name_text).isShown());
        assertFalse(profile.isFinishing());
        assertFalse(main.isFinishing());
    }
}
