/*
 * DefaultConfig whose set stores values in a static override map that get checks first. Keys with
 * no override fall back to the manifest and default lookup.
 */
package jp.zenvanex.omotenashi;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class DebugConfig extends DefaultConfig {
    private static final Map<String, String> debugValue = new ConcurrentHashMap<>();

    /**
     * Clears every override for all instances, because the map is static.
     */
    public static void resetAllValue() {
        debugValue.clear();
    }

    @Nullable
    @Override
    public String get(@NonNull String key) {
        String value = debugValue.get(key);
        return value != null ? value : super.get(key);
    }

    @Override
    public void set(@NonNull String key, @NonNull String value) {
        debugValue.put(key, value);
    }
}
