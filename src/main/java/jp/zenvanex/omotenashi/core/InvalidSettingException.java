package jp.zenvanex.omotenashi.core;

import androidx.annotation.NonNull;

/**
 * A setting that the app must give is missing or wrong.
 */
public class InvalidSettingException extends RuntimeException {
    public InvalidSettingException(@NonNull String key, @NonNull String message) {
        // The message is the key, a space, then the text; "appId" and "is empty" give "appId is
        // empty".
        super(key + " " + message);
    }
}
