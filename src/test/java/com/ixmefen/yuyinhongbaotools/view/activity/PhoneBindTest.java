/*
 * Robolectric tests of the phone-binding screen. Empty input and a ten-digit number are refused
 * with a toast and no dialog. A padded eleven-digit number is confirmed in a dialog, stored on the
 * signed-in user's info and ends the screen. A second test shows the service line is taken from
 * the VIP config when the screen is built, by comparing screens built before and after the config
 * loads.
 */
package com.ixmefen.yuyinhongbaotools.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.ixmefen.yuyinhongbaotools.AppTestBase;
import com.ixmefen.yuyinhongbaotools.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import center.VIPConfigCenter;
import center.VipManager;

public class PhoneBindTest extends AppTestBase {

    @Test
    public void elevenDigitsAreBoundAfterConfirming() {
        signIn(1, "openid_user", false);
        UserPhoneBindActivity activity = Robolectric.buildActivity(UserPhoneBindActivity.class).setup().get();
        EditText mobile = activity.findViewById(R.id.bind_mobile);
        for (String wrong : new String[] {"", "1380000000"}) {
            mobile.setText(wrong);
            activity.findViewById(R.id.but_help_feedback).performClick();
            assertEquals("请输入您的手机号~", ShadowToast.getTextOfLatestToast());
            assertNull(ShadowDialog.getLatestDialog());
        }

        // The padded input is accepted and saved without its spaces, so the screen trims it before
        // checking and storing it.
        mobile.setText(" 13800000001 ");
        activity.findViewById(R.id.but_help_feedback).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        await(activity::isFinishing);
        assertEquals("13800000001", VipManager.getInstance().getUserInfo().mobile);
    }

    @Test
    public void serviceTextFollowsTheLoadedConfig() {
        UserPhoneBindActivity before = Robolectric.buildActivity(UserPhoneBindActivity.class).setup().get();
        // Captured from a screen built at once, while the config is still missing; the final
        // assertFalse relies on that.
        String layoutDefault = ((TextView) before.findViewById(R.id.feed_back_service)).getText().toString();
        await(() -> VIPConfigCenter.getInstance().getConfig() != null);
        UserPhoneBindActivity after = Robolectric.buildActivity(UserPhoneBindActivity.class).setup().get();
        String text = ((TextView) after.findViewById(R.id.feed_back_service)).getText().toString();
        assertTrue(text.contains("local_service"));
        assertFalse(layoutDefault.contains("local_service"));
    }
}
