/*
 * Hands out the fixed string keys shared by the preference stores and intent extras; writer and
 * reader must call the same method for their keys to match.
 */
package constant;

/**
 * The keys of the app's preferences and intent extras.
 */
public final class AppKeys {

    public static String moneyKey() {
        return "money";
    }

    public static String userInfoKey() {
        return "user_info";
    }

    public static String proxyInfoKey() {
        return "proxy_info";
    }

    public static String proxyConfigKey() {
        return "proxy_config";
    }

    public static String vipConfigKey() {
        return "vip_config";
    }

    public static String hongbaoConfigKey() {
        return "hongbao_config";
    }
}
