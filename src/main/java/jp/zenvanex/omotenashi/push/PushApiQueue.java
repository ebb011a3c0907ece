/*
 * Holds push actions until an Omotenashi instance arrives. Before dequeAll, append queues each
 * action; dequeAll stores the instance and runs the queued actions in insertion order. After that,
 * append runs each action at once.
 */
package jp.zenvanex.omotenashi.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayDeque;
import java.util.Queue;

import jp.zenvanex.omotenashi.core.Omotenashi;

class PushApiQueue {
    @NonNull
    private final Queue<PendingPushApi> pendingApis = new ArrayDeque<>();
    @Nullable
    private Omotenashi omotenashi;

    void append(@NonNull PendingPushApi pendingApi) {
        // A non-null instance means dequeAll has already run.
        if (omotenashi != null) {
            pendingApi.call(omotenashi);
        } else {
            pendingApis.add(pendingApi);
        }
    }

    void dequeAll(@NonNull Omotenashi omotenashi) {
        this.omotenashi = omotenashi;

        for (PendingPushApi api : pendingApis) {
            api.call(omotenashi);
        }
    }
}
