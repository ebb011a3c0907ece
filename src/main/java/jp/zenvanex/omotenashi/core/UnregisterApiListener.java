package jp.zenvanex.omotenashi.core;

/**
 * Told whether unregistering succeeded.
 */
public interface UnregisterApiListener {
    /**
     * Gets only whether unregistering succeeded, not the server's answer.
     */
    void onUnregistered(boolean success);
}
