/*
 * Builds the card-sharing confirmation on a started activity, with a callback that logs which side
 * was pressed. The dialog is filled from a phone-contact ShareInfo and a target name, shown, and
 * then read view by view through its ids. Showing it creates its content, so findViewById can
 * reach the title, subtitle, message and head views.
 */
package com.baidu.hi.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.baidu.hi.entity.ShareInfo;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.qr.R;
import com.baidu.hi.share.ContentType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Before a phone contact's card is sent, the confirmation names the receiver, shows the number
 * with its last four digits in the head, and hands the send button to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class VcardShareDialogBuilderTest {

    @Test
    public void phoneContactCardShowsTheNumberAndHandsTheChoiceOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> pressed = new ArrayList<>();
        // Both callbacks log their side and return true; the test presses only the right button,
        // so exactly one "right" entry is expected.
        VcardShareDialogBuilder builder = new VcardShareDialogBuilder(activity, new DialogManager.DialogCallback() {
            @Override
            public boolean leftLogic() {
                pressed.add("left");
                return true;
            }

            @Override
            public boolean rightLogic() {
                pressed.add("right");
                return true;
            }
        });
        ShareInfo card = new ShareInfo();
        // For the phone-contact type the title holds the number: the message line shows it in
        // full, and the head draws its last four digits as centre text.
        card.setContentType(ContentType.PHONE_CONTACT);
        card.setTitle("13800001234");
        builder.setShareInfo(card);
        builder.setTargetName("Bob");
        Dialog dialog = builder.buildDialog();
        dialog.show();

        // Expected strings come from the same resources with the target name formatted in, so the
        // checks hold in any locale.
        assertEquals(activity.getString(R.string.vcard_share_dialog_send_to, "Bob"),
                ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals(activity.getString(R.string.vcard_phone_contact),
                ((TextView) dialog.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("13800001234", ((TextView) dialog.findViewById(R.id.msg_content_tv)).getText().toString());
        // getCenterText returns the final four characters of the title set above.
        assertEquals("1234", ((CircleImageView) dialog.findViewById(R.id.head_iv)).getCenterText());

        // The right button is the one wired to rightLogic; leftLogic is never reached.
        dialog.findViewById(R.id.dialog_right_bt).performClick();
        assertEquals(1, pressed.size());
        assertEquals("right", pressed.get(0));
    }
}
