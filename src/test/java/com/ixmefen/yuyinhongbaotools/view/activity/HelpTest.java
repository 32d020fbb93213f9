/*
 * Robolectric tests of the two help screens. Each screen is built only after the VIP config has
 * loaded, and its service line is checked. Each help entry is then clicked in turn, which must
 * start the matching guide screen showing the expected text. Both tests share one helper that
 * takes three parallel arrays (entry view ids, guide classes and guide string ids), so index i in
 * every array must describe the same entry. Each guide, and finally the help screen, must finish
 * when its back view is clicked.
 */
package com.ixmefen.yuyinhongbaotools.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ixmefen.yuyinhongbaotools.AppTestBase;
import com.ixmefen.yuyinhongbaotools.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import center.VIPConfigCenter;

public class HelpTest extends AppTestBase {

    /** Opens the help screen, checks its service text, and each entry's guide page. */
    private static void checkHelp(Class<? extends Activity> help, int[] entries, Class<?>[] guides, int[] texts) {
        // The service-line assertion depends on the VIP config, so the screen is built only once
        // the config center holds one.
        await(() -> VIPConfigCenter.getInstance().getConfig() != null);
        Activity activity = Robolectric.buildActivity(help).setup().get();
        assertTrue(((TextView) activity.findViewById(R.id.user_guide_desc)).getText().toString()
                .contains("客服微信：local_service"));
        for (int i = 0; i < entries.length; i++) {
            activity.findViewById(entries[i]).performClick();
            // Robolectric's getNextStartedActivity removes the intent it returns, so each loop
            // pass sees only the intent its own click started.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(guides[i].getName(), intent.getComponent().getClassName());
            // The guide is built from the recorded intent so it gets the same extras as on a
            // device; asSubclass throws if a guides entry is not an Activity.
            Activity guide = Robolectric.buildActivity(guides[i].asSubclass(Activity.class), intent).setup().get();
            assertEquals(guide.getString(texts[i]), ((TextView) guide.findViewById(R.id.guide_text)).getText().toString());
            guide.findViewById(R.id.back).performClick();
            assertTrue(guide.isFinishing());
        }
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void qqHelpOpensItsGuides() {
        checkHelp(HelpQQActivity.class,
                new int[] {R.id.qq_new_notify_setting, R.id.qq_new_msg_setting, R.id.qq_group_setting},
                new Class<?>[] {QQNotifySettingActivity.class, QQNewMsgSettingActivity.class, QQGroupSettingActivity.class},
                new int[] {R.string.guide_qq_notify, R.string.guide_qq_new_msg, R.string.guide_qq_group});
    }

    @Test
    public void wechatHelpOpensItsGuides() {
        checkHelp(HelpWeiChatActivity.class,
                new int[] {R.id.weichat_new_notify_setting, R.id.weichat_new_msg_setting, R.id.weichat_group_setting},
                new Class<?>[] {WeChatNotifySettingActivity.class, WeChatNewMsgSettingActivity.class, WeChatGroupSettingActivity.class},
                new int[] {R.string.guide_wechat_notify, R.string.guide_wechat_new_msg, R.string.guide_wechat_group});
    }
}
