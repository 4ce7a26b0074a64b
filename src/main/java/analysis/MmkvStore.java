/*
 * Wraps the shared default MMKV instance with a string getter and a single put method that picks
 * an encode overload by the value's runtime type. Every read and write goes through the one static
 * store field, and each branch quietly does nothing when that store is null.
 */
package analysis;

import com.tencent.mmkv.MMKV;

public abstract class MmkvStore {

    /**
     * Created once when the class loads, so MMKV must already be initialized before this class is
     * first used.
     */
    public static final MMKV store = MMKV.defaultMMKV();

    public static String getString(String key) {
        MMKV mmkv = store;
        // A missing key yields the empty string, while a null store yields null, so callers can
        // get either empty result.
        return mmkv != null ? mmkv.decodeString(key, "") : null;
    }

    public static void putValue(String key, String value) {
        // A null value fails every instanceof check below, so nothing is written and no exception
        // is raised.
        if (value instanceof String) {
            MMKV mmkv = store;
            if (mmkv != null) {
                mmkv.encode(key, value);
                return;
            }
            return;
        }
        // Each typed branch calls the matching encode overload so the value is stored with its own
        // type and must be read back with the same type.
        if ((Object) value instanceof Float) {
            MMKV mmkv = store;
            if (mmkv != null) {
                mmkv.encode(key, ((Number) (Object) value).floatValue());
                return;
            }
            return;
        }
        if ((Object) value instanceof Boolean) {
            MMKV mmkv = store;
            if (mmkv != null) {
                mmkv.encode(key, ((Boolean) (Object) value).booleanValue());
                return;
            }
            return;
        }
        if ((Object) value instanceof Integer) {
            MMKV mmkv = store;
            if (mmkv != null) {
                mmkv.encode(key, ((Number) (Object) value).intValue());
                return;
            }
            return;
        }
        if ((Object) value instanceof Long) {
            MMKV mmkv = store;
            if (mmkv != null) {
                mmkv.encode(key, ((Number) (Object) value).longValue());
                return;
            }
            return;
        }
        if ((Object) value instanceof Double) {
            MMKV mmkv = store;
            if (mmkv != null) {
                mmkv.encode(key, ((Number) (Object) value).doubleValue());
                return;
            }
            return;
        }
        if ((Object) value instanceof byte[]) {
            MMKV mmkv = store;
            if (mmkv != null) {
                mmkv.encode(key, (byte[]) (Object) value);
                return;
            }
            return;
        }
        if (!((Object) value instanceof Void)) {
        }
    }
}
