package jp.zenvanex.omotenashi.core;

/**
 * Told whether an event reached the server.
 */
public interface EventApiListener {
    /**
     * Gets only a yes or no, not the server's answer.
     */
    void onRequestResult(boolean success);
}
