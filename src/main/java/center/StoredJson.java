package center;

import com.ixmefen.yuyinhongbaotools.RpApplication;

import util.JsonUtils;

/**
 * An object kept as JSON in the app's preferences under one key.
 */
class StoredJson<T> {
    private final String key;
    private final Class<T> type;

    StoredJson(String key, Class<T> type) {
        this.key = key;
        this.type = type;
    }

    /** The stored object, null when there is none. */
    T get() {
        return JsonUtils.fromJson(RpApplication.getPreferences().getString(key, ""), type);
    }

    /** The stored object, an empty one when there is none. */
    T getOrEmpty() {
        T value = get();
        if (value != null) {
            return value;
        }
        try {
            return type.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    void set(T value) {
        RpApplication.getPreferences().edit().putString(key, JsonUtils.toJson(value)).apply();
    }
}
