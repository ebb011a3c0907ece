/*
 * Abstracts where the reported Firebase Messaging version string comes from.
 */
package jp.zenvanex.omotenashi.core;

import android.content.Context;

import androidx.annotation.NonNull;

public interface PlatformInfoProvider {
    @NonNull
    String getFcmVersion(@NonNull Context context);
}
