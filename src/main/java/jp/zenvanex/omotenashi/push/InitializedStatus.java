package jp.zenvanex.omotenashi.push;

/**
 * How the push module's Firebase app was set up: not yet, with the options that the app gave, or
 * as the default app from the app's Firebase settings.
 */
public enum InitializedStatus {
    /**
     * The state before either kind of setup has run.
     */
    NOT_INITIALIZED,
    USER_INIT,
    AUTO_INIT
}
