package com.ixmefen.yuyinhongbaotools;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import center.VIPConfigCenter;

/**
 * The app's start here, with Robolectric as its host: the server replacement runs, Robolectric
 * creates the app from its manifest, and the activity named by -Dactivity (PayActivity when none
 * is named) opens; the texts it shows are printed.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "PayActivity");
        Class<? extends Activity> activityClass = Class.forName(name.contains(".") ? name
                : "com.ixmefen.yuyinhongbaotools.view.activity." + name).asSubclass(Activity.class);
        await(() -> VIPConfigCenter.getInstance().getConfig() != null);
        Activity activity = Robolectric.buildActivity(activityClass).setup().get();
        await(() -> true);
        System.out.println("== " + activityClass.getName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
