package jp.zenvanex.omotenashi.push;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * Callback for {@link Push} module.
 */
public interface PushCallback {
    /**
     * Callback which is invoked when to receive a registration token.
     *
     * @param token Registration token. This token can be used to send push messages to this application instance.
     */
    void onRegistrationTokenReceived(@NonNull String token);

    /**
     * Callback which is invoked when to receive remote notification in foreground.
     *
     * @param remoteDataModel Data model build from received FCM.
     */
    void onRemoteNotificationReceivedInForeground(@NonNull PushRemoteDataModel remoteDataModel);

    /**
     * Callback which is invoked when to receive remote notification in background.
     *
     * @param remoteDataModel Data model build from received FCM.
     */
    void onRemoteNotificationReceivedInBackground(@NonNull PushRemoteDataModel remoteDataModel);

    /**
     * Callback which is invoked when to receive local notification in foreground.
     *
     * @param localDataModel Data model build from local notification.
     */
    void onLocalNotificationReceivedInForeground(@NonNull PushLocalDataModel localDataModel);

    /**
     * Callback which is invoked when to receive local notification in background.
     *
     * @param localDataModel Data model build from local notification.
     */
    void onLocalNotificationReceivedInBackground(@NonNull PushLocalDataModel localDataModel);

    /**
     * Callback which is invoked when to launch the application from remote notification.
     *
     * @param remoteDataModel Data model build from received FCM.
     * @param extra           Full extra data of Firebase Message.
     */
    void onLaunchFromRemotePushNotification(@NonNull PushRemoteDataModel remoteDataModel, @NonNull JSONObject extra);

    /**
     * Callback which is invoked when to launch the application from local notification.
     *
     * @param localDataModel Local notification data usually passed from {@link Push#scheduleLocalNotification}.
     */
    void onLaunchFromLocalNotification(@NonNull PushLocalDataModel localDataModel);

    /**
     * Callback which is invoked when to change the notification enabled setting.
     *
     * @param status Result of the setting changing.
     */
    void onNotificationEnableChanged(@NonNull Result status);

    /**
     * Callback which is invoked when to change the notification country.
     *
     * @param status Result of the country changing.
     */
    void onNotificationCountryChanged(@NonNull Result status);

    /**
     * Result values for {@link #onNotificationCountryChanged} / {@link #onNotificationEnableChanged}.
     */
    enum Result {
        /**
         * Result value indicating the setting changing is finished successfully.
         */
        RESULT_SUCCESS(1),
        /**
         * Result value indicating the setting changing is failed.
         */
        RESULT_FAILURE(0);

        /**
         * Stored value is restricted to 0 or 1, matching the two constants.
         */
        @IntRange(from = 0, to = 1)
        private final int mResult;

        /**
         * Enum constructor.
         */
        @SuppressWarnings("SameParameterValue")
        Result(@IntRange(from = 0, to = 1) int result) {
            mResult = result;
        }

        /**
         * Return an equivalent enum value of the given boolean.
         *
         * @param result boolean value indicates whether to succeed some processing.
         */
        public static Result getResult(boolean result) {
            // Maps true to RESULT_SUCCESS (1) and false to RESULT_FAILURE (0).
            return result ? RESULT_SUCCESS : RESULT_FAILURE;
        }

        /**
         * Return the integer value represents the result.
         *
         * @return the integer value, 1: success, 0: failure.
         */
        @IntRange(from = 0, to = 1)
        public int getResultValue() {
            // Numeric form of the result, for callers that need an integer rather than the enum.
            return mResult;
        }
    }
}
