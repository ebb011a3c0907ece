/*
 * Declares a deferred action that runs once an Omotenashi instance is available.
 */
package jp.zenvanex.omotenashi.push;

import androidx.annotation.NonNull;

import jp.zenvanex.omotenashi.core.Omotenashi;

interface PendingPushApi {
    void call(@NonNull Omotenashi omotenashi);
}
