package jp.zenvanex.omotenashi.push;

import android.os.Bundle;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * Builds the extras read back by AppLauncherActivity; the key strings here must match the literals
 * "action", "extra" and "envelop" used there.
 */
final class AppLaunchIntentFactory {
	private static final String EXTRA_KEY_ACTION = "action";
	private static final String EXTRA_KEY_ID = "id";
	private static final String EXTRA_KEY_MESSAGE = "message";
	private static final String EXTRA_KEY_EXTRA = "extra";
	private static final String EXTRA_KEY_ENVELOP = "envelop";

	private AppLaunchIntentFactory() {
	}

	private static Bundle createBundleExtra(@NonNull final String action,
											@NonNull final String id,
											@NonNull final String message,
											@NonNull final String extra,
											@NonNull final JSONObject envelop) {

		final Bundle bundle = new Bundle();
		bundle.putString(EXTRA_KEY_ACTION, action);
		bundle.putString(EXTRA_KEY_ID, id);
		bundle.putString(EXTRA_KEY_MESSAGE, message);
		bundle.putString(EXTRA_KEY_EXTRA, extra);
		// The envelope is stored as its JSON text because a Bundle string is what the launcher
		// copies forward for local notifications.
		bundle.putString(EXTRA_KEY_ENVELOP, envelop.toString());
		return bundle;
	}

	/**
	 * ともえ通知から起動したときに付加する EXTRA を作成します。
	 * Activity が起動時に受け取った intent の extra に本クラスで生成した Bundle を追加すると、
	 * Activity 側は通知を受け取ったときと同じ要領で EXTRA を取得できます。
	 *
	 * <code>
	 * Intent intent = AppLauncherActivity.IntentHolder.getInstance().popIntent();
	 * if (intent != null) {
	 * if (NotificationType.Type.Remote == NotificationType.getNotificationTypeFromAction(intent.getStringExtra("action"))) {
	 * if (intent.hasExtra("extra")) {
	 * return intent.getStringExtra("extra");
	 * }
	 * }
	 * else if (NotificationType.Type.Local == NotificationType.getNotificationTypeFromAction(intent.getStringExtra("action"))) {
	 * if (intent.hasExtra("envelop")) {
	 * return intent.getStringExtra("envelop");
	 * }
	 * }
	 * }
	 * return null;
	 * </code>
	 *
	 * @param action Intent に付加する Action
	 * @param model  PushLocalDataModel のデータ
	 *
	 * @return 起動用 EXTRA Bundle
	 */
	@NonNull
	public static Bundle createBundleExtra(@NonNull final String action, @NonNull final PushLocalDataModel model) {
		// For local notifications the "extra" key carries the model's extra string, while
		// "envelop" carries the whole JSON data.
		return AppLaunchIntentFactory.createBundleExtra(action,
				model.getId(),
				model.getMessage(),
				model.getExtraString(),
				model.getJsonData());
	}

	/**
	 * ともえ通知から起動したときに付加する EXTRA を作成します。
	 * Activity が起動時に受け取った intent の extra に本クラスで生成した Bundle を追加すると、
	 * Activity 側は通知を受け取ったときと同じ要領で EXTRA を取得できます。
	 *
	 * <code>
	 * Intent intent = AppLauncherActivity.IntentHolder.getInstance().popIntent();
	 * if (intent != null) {
	 * if (NotificationType.Type.Remote == NotificationType.getNotificationTypeFromAction(intent.getStringExtra("action"))) {
	 * if (intent.hasExtra("extra")) {
	 * return intent.getStringExtra("extra");
	 * }
	 * }
	 * else if (NotificationType.Type.Local == NotificationType.getNotificationTypeFromAction(intent.getStringExtra("action"))) {
	 * if (intent.hasExtra("envelop")) {
	 * return intent.getStringExtra("envelop");
	 * }
	 * }
	 * }
	 * return null;
	 * </code>
	 *
	 * @param model PushRemoteDataModel のデータ
	 *
	 * @return 起動用 EXTRA Bundle
	 */
	@NonNull
	public static Bundle createBundleExtra(@NonNull final PushRemoteDataModel model) {
		// For remote notifications "extra" and "envelop" both hold the same JSON text, so either
		// key works; the action is always the fixed remote action.
		return AppLaunchIntentFactory.createBundleExtra(NotificationAction.LAUNCH_FROM_REMOTE_NOTIFICATION,
				model.getMessageId(),
				model.getMessage(),
				model.getJsonData().toString(),
				model.getJsonData());
	}
}
