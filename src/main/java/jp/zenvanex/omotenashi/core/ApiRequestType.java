package jp.zenvanex.omotenashi.core;

/**
 * What a request to the SDK server reports.
 */
enum ApiRequestType {
    /**
     * Each response carries the type of the request that produced it.
     */
    SESSION,
    REGISTER_TOKEN,
    LAUNCH_FROM_NOTIFICATION,
    SEND_ENABLE_PUSH,
    UNREGISTER
}
