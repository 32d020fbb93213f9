package center;

import com.ixmefen.yuyinhongbaotools.api.dto.HongbaoConfigDTO;

import constant.AppKeys;

/**
 * The hongbao config the server gives, kept in the preferences.
 */
public class HongBaoConfigCenter {
    private static final HongBaoConfigCenter instance = new HongBaoConfigCenter();
    private final StoredJson<HongbaoConfigDTO> config = new StoredJson<>(AppKeys.hongbaoConfigKey(), HongbaoConfigDTO.class);

    public static HongBaoConfigCenter getInstance() {
        return instance;
    }

    /** The loaded config, an empty one until one is loaded. */
    public HongbaoConfigDTO getHongbaoConfigDTO() {
        return config.getOrEmpty();
    }

    public void setConfig(HongbaoConfigDTO hongbaoConfigDTO) {
        config.set(hongbaoConfigDTO);
    }
}
