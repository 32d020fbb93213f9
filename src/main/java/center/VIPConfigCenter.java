package center;

import com.ixmefen.yuyinhongbaotools.api.dto.VIPConfigDTO;

import constant.AppKeys;

/**
 * The VIP config the server gives, kept in the preferences.
 */
public class VIPConfigCenter {
    private static final VIPConfigCenter instance = new VIPConfigCenter();
    private final StoredJson<VIPConfigDTO> config = new StoredJson<>(AppKeys.vipConfigKey(), VIPConfigDTO.class);

    public static VIPConfigCenter getInstance() {
        return instance;
    }

    /** The loaded config, null until one is loaded. */
    public VIPConfigDTO getConfig() {
        return config.get();
    }

    /** The loaded config, an empty one until one is loaded. */
    public VIPConfigDTO getVipConfigInfo() {
        return config.getOrEmpty();
    }

    public void setConfig(VIPConfigDTO vipConfigDTO) {
        config.set(vipConfigDTO);
    }
}
