package http;

/**
 * The answer of WeChat's OAuth token call.
 */
public class WeChatTokenResponse {
    public String access_token;
    public String openid;
    public String unionid;
    public String errmsg;
}
