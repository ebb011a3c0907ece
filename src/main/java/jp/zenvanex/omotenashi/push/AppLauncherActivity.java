/*
 * Acts as a trampoline started from a notification. onCreate stores the incoming intent in the
 * process-wide IntentHolder singleton. onResume then starts the configured launch activity in a
 * new task, copying only the payload extra that matches the notification type, and finishes
 * itself. The launched activity can later read the original intent from IntentHolder, where
 * popIntent hands it out once.
 */
package jp.zenvanex.omotenashi.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.zenvanex.omotenashi.core.OmoteLog;

/**
 * ともえpush から起動した場合に、アプリをトップアクティビティから起動する
 * <p>
 * 起動アクティビティ名をManifestから取得し、受信情報をトップアクティビティに渡す
 * トップアクティビティから {@link IntentHolder} 経由で intent を受け取ることで、
 * local notification あるいは remote notification の内容を取得できる
 */
public class AppLauncherActivity extends Activity {

	/**
	 * The singleton is created by the JVM when the nested Holder class is first used by
	 * getInstance. It holds at most one intent, and each setIntent replaces the previous one.
	 */
	static class IntentHolder {

		private static class Holder {
			private static final IntentHolder sInstance = new IntentHolder();
		}

		@NonNull
		public static IntentHolder getInstance() {
			return Holder.sInstance;
		}

		@Nullable
		private Intent mIntent;

		@Nullable
		public Intent getIntent() {
			return mIntent;
		}

		@Nullable
		public Intent popIntent() {
			// Returns a copy and clears the slot, so a second call returns null until setIntent
			// runs again. getIntent, by contrast, leaves the stored intent in place.
			final Intent ret = mIntent == null ? null : (Intent) mIntent.clone();
			mIntent = null;
			return ret;
		}

		public void setIntent(@NonNull final Intent intent) {
			mIntent = intent;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentHolder.getInstance().setIntent(getIntent());
		OmoteLog.v("AppLauncherActivity onCreate (Intent = %s)", getIntent().toString());
	}

	@Override
	protected void onResume() {
		super.onResume();

		final Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		final String activityName = new ConfigModel(getApplicationContext()).getLaunchActivityName();
		intent.setClassName(getApplicationContext().getPackageName(), activityName);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// 起動アクティビティに対して extra 情報を伝える
		final Intent launchIntent = IntentHolder.getInstance().getIntent();
		if (launchIntent != null) {
			final String typeStr = launchIntent.getStringExtra("action");
			final NotificationType.Type type = NotificationType.getNotificationTypeFromAction(typeStr);
			// Remote notifications carry their payload under "extra" and local ones under
			// "envelop". Any other or unrecognised action forwards no payload, and the launch
			// activity is still started.
			if (type == NotificationType.Type.Remote) {
				final String key = "extra";
				if (launchIntent.hasExtra(key)) {
					intent.putExtra(key, launchIntent.getStringExtra(key));
				}
			} else if (type == NotificationType.Type.Local) {
				final String key = "envelop";
				if (launchIntent.hasExtra(key)) {
					intent.putExtra(key, launchIntent.getStringExtra(key));
				}
			}
		}

		startActivity(intent);
		finish();
	}

}
