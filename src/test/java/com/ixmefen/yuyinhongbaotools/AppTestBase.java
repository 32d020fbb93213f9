package com.ixmefen.yuyinhongbaotools;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixmefen.yuyinhongbaotools.api.dto.HongbaoUserDTO;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import appserver.AppServer;
import center.VipManager;
import util.JsonUtils;
import util.PayManager;

/**
 * Runs the app under Robolectric against the server replacement of stubs/server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startServer() {
        AppServer.start();
    }

    @Before
    public void resetServer() {
        AppServer.reset();
    }

    @After
    public void forgetWeChat() throws ReflectiveOperationException {
        setWeChat(null);
    }

    private static void setWeChat(Object api) throws ReflectiveOperationException {
        Field field = PayManager.class.getDeclaredField("api");
        field.setAccessible(true);
        field.set(PayManager.getInstance(), api);
    }

    /** Runs the main looper, where the server's answers arrive, until the condition holds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Signs in the server's user of that openId, as WeChat sign-in stores it. */
    public static void signIn(long id, String openId, boolean vip) {
        VipManager.getInstance().setUser(JsonUtils.fromJson(
                "{\"id\":" + id + ",\"openId\":\"" + openId + "\",\"vip\":" + vip + "}", HongbaoUserDTO.class));
    }

    /** Puts a WeChat in place of the one not installed here: the requests the app sends it. */
    public static List<Object> fakeWeChat() throws ReflectiveOperationException {
        List<Object> sent = new ArrayList<>();
        Object api = Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] {IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sent.add(args[0]);
                    }
                    return method.getReturnType() == boolean.class ? Boolean.TRUE
                            : method.getReturnType() == int.class ? 0 : null;
                });
        setWeChat(api);
        return sent;
    }
}
