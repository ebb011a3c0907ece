package jp.zenvanex.omotenashi.push;

import androidx.annotation.Nullable;

/**
 * Tells from a launch intent's action whether a remote or a local notification started the app.
 */
public class NotificationType {
	public enum Type {
		Remote,
		Local
	}

	/**
	 * Only holds a static helper, so it is never instantiated.
	 */
	private NotificationType() {
	}

	/**
	 * Remote for the remote action; Local for the local action, which ends with "_" and a label;
	 * null for any other action.
	 */
	@Nullable
	public static Type getNotificationTypeFromAction(@Nullable final String action) {
		if (action == null) {
			return null;
		}
		if (action.equals(NotificationAction.LAUNCH_FROM_REMOTE_NOTIFICATION)) {
			return Type.Remote;
		}
		// A prefix test, since the local action carries "_" and a label after it; the remote
		// action must match exactly.
		if (action.startsWith(NotificationAction.LAUNCH_FROM_LOCAL_NOTIFICATION)) {
			return Type.Local;
		}
		return null;
	}
}
