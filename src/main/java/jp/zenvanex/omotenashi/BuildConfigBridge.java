/*
 * Fixed build constants for this edition: a non-debug release build of the "push" flavor, its
 * version code and name, and the base addresses of the production and staging servers.
 */
package jp.zenvanex.omotenashi;

public final class BuildConfigBridge {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "jp.zenvanex.omotenashi.unity";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "push";
    public static final int VERSION_CODE = 42100;
    public static final String VERSION_NAME = "4.21.0";
    public static final String SERVER_URL_PROD = "https://prod.sdk-server.example/api/v1";
    public static final String SERVER_URL_STG = "https://staging.sdk-server.example/api/v1";
    public static final String EDITION_NAME = "P";
}
