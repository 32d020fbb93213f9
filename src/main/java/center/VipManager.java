package center;

import android.text.TextUtils;

import com.ixmefen.yuyinhongbaotools.api.dto.HongbaoUserDTO;

import constant.AppKeys;

/**
 * The signed-in user as the server gave it, and its VIP state.
 */
public class VipManager {
    private static final VipManager instance = new VipManager();
    private final StoredJson<HongbaoUserDTO> user = new StoredJson<>(AppKeys.userInfoKey(), HongbaoUserDTO.class);

    public static VipManager getInstance() {
        return instance;
    }

    /** The stored user, an empty one when nobody is signed in. */
    public HongbaoUserDTO getUserInfo() {
        return user.getOrEmpty();
    }

    public void setUser(HongbaoUserDTO userInfo) {
        user.set(userInfo);
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(getUserInfo().getOpenId());
    }

    /** Only the server's answer for the stored user makes a VIP. */
    public boolean isVip() {
        return getUserInfo().isVip();
    }
}
