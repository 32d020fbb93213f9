/*
 * Decodes the launcher drawable through the application context into a fresh Bitmap on every call.
 */
package util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixmefen.yuyinhongbaotools.R;
import com.ixmefen.yuyinhongbaotools.RpApplication;

public class ShareIcon {
    /** The share thumbnail: the app icon. */
    public static Bitmap get() {
        return BitmapFactory.decodeResource(RpApplication.getContext().getResources(), R.drawable.ic_launcher);
    }
}
