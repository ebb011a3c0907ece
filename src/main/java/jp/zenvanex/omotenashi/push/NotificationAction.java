/*
 * Builds and parses the intent action strings that mark launches from notifications, where a local
 * action carries a label as a suffix after an underscore.
 */
package jp.zenvanex.omotenashi.push;

import androidx.annotation.NonNull;

class NotificationAction {
	static final String LAUNCH_FROM_LOCAL_NOTIFICATION = "jp.co.zenvanex.sdk.launch_from_local_notification";
	static final String LAUNCH_FROM_REMOTE_NOTIFICATION = "jp.co.zenvanex.sdk.launch_from_remote_notification";

	private NotificationAction() {
	}

	public static String getLocalNotificationActionWithLabel(@NonNull final String label) {
		return String.format("%s_%s", LAUNCH_FROM_LOCAL_NOTIFICATION, label);
	}

	public static String getLocalNotificationLabelFromAction(@NonNull final String action) {
		if (!action.startsWith(LAUNCH_FROM_LOCAL_NOTIFICATION)) {
			throw new IllegalArgumentException();
		}
		// For example, label "sale" gives LAUNCH_FROM_LOCAL_NOTIFICATION + "_sale", and parsing
		// that returns "sale". The bare local action has no "_" suffix to remove, so it comes back
		// unchanged.
		return action.replace(LAUNCH_FROM_LOCAL_NOTIFICATION + "_", "");
	}

}
