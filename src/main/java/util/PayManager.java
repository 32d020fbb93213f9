/*
 * Holds one lazily created WeChat API client, registered with the app id on first use, and builds
 * the share and sign-in requests that go out through it. getApi is synchronized, so concurrent
 * first calls create and register the client only once. Every request method goes through getApi
 * rather than the field, and each returns the boolean that sendReq gives back.
 */
package util;

import android.graphics.Bitmap;

import com.ixmefen.yuyinhongbaotools.RpApplication;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The app's WeChat API: payments, shares and sign-in.
 */
public class PayManager {
    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String WX_APP_SECRET = "YOUR_WECHAT_APP_SECRET";
    private static final PayManager instance = new PayManager();
    private IWXAPI api;

    public static PayManager getInstance() {
        return instance;
    }

    /**
     * A null field is rebuilt here, so setting it back to null makes the next call create and
     * register a fresh client.
     */
    public synchronized IWXAPI getApi() {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(RpApplication.getContext(), WX_APP_ID, true);
            api.registerApp(WX_APP_ID);
        }
        return api;
    }

    /** Shares the web page at url with its thumbnail, description and title. */
    public boolean share(String url, Bitmap thumb, String description, String title, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = description;
        if (thumb != null) {
            message.setThumbImage(thumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Tags the request with a fixed prefix plus the current epoch milliseconds.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        return getApi().sendReq(req);
    }

    /** Asks WeChat to sign the user in; its answer reaches wxapi.WXEntryActivity. */
    public boolean login() {
        SendAuth.Req req = new SendAuth.Req();
        // Asks for user-info scope; the state value comes back with the answer.
        req.scope = "snsapi_userinfo";
        req.state = "login";
        return getApi().sendReq(req);
    }
}
