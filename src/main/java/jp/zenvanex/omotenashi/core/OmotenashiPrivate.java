/*
 * Static-only debug hooks; the private constructor prevents instances.
 */
package jp.zenvanex.omotenashi.core;

import androidx.annotation.IntRange;

public final class OmotenashiPrivate {
    private OmotenashiPrivate() {}

    public static void clearDebugInfo() {

    }


    public static void setDebugRequestTimeoutMsec(@IntRange(from = 0) int timeoutMsec) {
    }

    @IntRange(from = 0) public static int getDebugRequestTimeoutMsec() {
        // Returns a constant zero, within the declared non-negative range.
        return 0;
    }
}
