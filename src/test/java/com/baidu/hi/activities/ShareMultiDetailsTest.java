/*
 * Opens each detail activity of a multi-target share directly with an intent and checks the text
 * it shows. The text and location screens take everything from intent extras. The public account
 * screen gets the account as an extra after it has also been saved through PublicAccountLogic. The
 * friend screen gets only an imid, so it must look the person up on a worker thread, and those
 * tests poll until the nickname appears. Each test signs in first and signs out after.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.db.FriendsDBUtil;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.PublicAccount;
import com.baidu.hi.logic.PublicAccountLogic;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/**
 * The detail dialogs of a multi-target share show what is being shared or who it goes to: the
 * whole text, a shared place, a followed public account, a stored friend's card.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareMultiDetailsTest {

    @Before
    public void signIn() {
        PeopleScreens.signIn();
    }

    @After
    public void signOut() {
        PeopleScreens.signOut();
    }

    private static Intent intentFor(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /**
     * The cast fails with ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theTextDetailShowsTheWholeTextAndItsBackCloses() {
        String text = "A long shared text that the share list only shows cut short.";
        ShareMultiTextDetail screen = Robolectric.buildActivity(ShareMultiTextDetail.class,
                intentFor(ShareMultiTextDetail.class).putExtra("text", text)).setup().get();
        assertEquals(text, text(screen, R.id.text_detail));
        // A click on the back view must finish the activity.
        screen.findViewById(R.id.back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theLocationDetailShowsTheSharedPlace() {
        Intent intent = intentFor(ShareMultiLocationDetail.class).putExtra("name", "Head office")
                .putExtra("address", "1 Example Road").putExtra("latitude", 39.9).putExtra("longitude", 116.3);
        ShareMultiLocationDetail screen = Robolectric.buildActivity(ShareMultiLocationDetail.class, intent).setup().get();
        // The main looper is drained, so any posted work runs before the labels are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Head office", text(screen, R.id.lib_tv_detail_name));
        assertEquals("1 Example Road", text(screen, R.id.lib_tv_detail_addr));
    }

    @Test
    public void thePublicAccountDetailShowsAFollowedAccount() {
        PublicAccount account = new PublicAccount();
        account.setAccountId(701L);
        account.setName("Weather daily");
        account.setDescription("Forecasts every morning");
        account.setFollowed(true);
        // The account is saved as followed before launch, so a stored, followed account with id
        // 701 exists when the screen starts.
        PublicAccountLogic.getInstance().saveAccount(account);

        ShareMultiPublicAccountDetail screen = Robolectric.buildActivity(ShareMultiPublicAccountDetail.class,
                intentFor(ShareMultiPublicAccountDetail.class).putExtra("account", account)).setup().get();
        assertEquals("Weather daily", text(screen, R.id.public_account_name));
        assertEquals("Forecasts every morning", text(screen, R.id.public_account_function_describe));
    }

    @Test
    public void theFriendDataShowsAStoredFriendsCard() throws InterruptedException {
        Contact friend = new Contact();
        friend.imId = 2002L;
        friend.nickName = "Lily";
        friend.personalComment = "Back on Monday";
        friend.validated = 1;
        friend.setIdentity(1);
        // The friend is stored before launch; the screen receives only imid 2002 and must find the
        // nickname and signature in the store.
        FriendsDBUtil.getInstance().insertFriend(friend);

        ShareMultiFriendData screen = Robolectric.buildActivity(ShareMultiFriendData.class,
                intentFor(ShareMultiFriendData.class).putExtra(ShareMultiFriendData.IMID, 2002L)).setup().get();
        View sign = screen.findViewById(R.id.friend_data_sign);
        // The friend is read on a worker thread.
        for (int i = 0; i < 1000 && !"Lily".contentEquals(((TextView) screen.findViewById(R.id.friend_data_nickname)).getText()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertEquals("Lily", text(screen, R.id.friend_data_nickname));
        // The signature row must be visible for a stored friend who has a signature.
        assertEquals(View.VISIBLE, sign.getVisibility());
        assertEquals("Back on Monday", text(screen, R.id.friend_data_sign_text));
    }

    @Test
    public void theFriendDataShowsThePassedNameOfAnUnstoredPerson() throws InterruptedException {
        // Imid 3003 is never stored in this test, so only the name extra can supply the nickname.
        ShareMultiFriendData screen = Robolectric.buildActivity(ShareMultiFriendData.class,
                intentFor(ShareMultiFriendData.class).putExtra(ShareMultiFriendData.IMID, 3003L)
                        .putExtra("name", "Tom")).setup().get();
        // The person is looked up on a worker thread.
        for (int i = 0; i < 200 && !"Tom".contentEquals(((TextView) screen.findViewById(R.id.friend_data_nickname)).getText()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertEquals("Tom", text(screen, R.id.friend_data_nickname));
    }
}
