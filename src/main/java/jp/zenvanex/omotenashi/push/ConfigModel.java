/*
 * Reads the push settings from the app's manifest meta-data once, in the constructor, and exposes
 * them through package-level getters. Every value is resolved eagerly, so a missing small-icon key
 * or an unresolvable launch activity fails at construction rather than when a notification is
 * built. Optional keys have fallbacks: sound, vibration and lights default on, the large icon
 * falls back to the app icon, the launch activity to this package's launcher entry, and the
 * channel name to "Default". getDefaultNotificationOptions turns the three switches into
 * Notification default flags.
 */
package jp.zenvanex.omotenashi.push;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import java.util.List;

import jp.zenvanex.omotenashi.core.InvalidSettingException;
import jp.zenvanex.omotenashi.core.OmoteLog;

/**
 * AndroidManifest の meta-data から読み込む Omotenashi push の設定を表す。
 *
 * <ul>
 *     <li>アプリケーションのラベルを通知のタイトルに使用する。</li>
 *
 *     <li>通知チャンネル名には {@code meta-data} の
 *     {@code OMOTENASHI_PUSH_NOTIFICATION_CHANNEL_NAME} の値（文字列リソース ID または文字列）を使用する。
 *     定義がない場合は {@code "Default"} を使用する。</li>
 * </ul>
 */
class ConfigModel {
	private static final String KEY_LAUNCH_ACTIVITY = "OMOTENASHI_PUSH_LAUNCH_ACTIVITY";
	private static final String KEY_NOTIFICATION_SMALL_ICON = "OMOTENASHI_PUSH_NOTIFICATION_SMALLICON";
	private static final String KEY_NOTIFICATION_LARGE_ICON = "OMOTENASHI_PUSH_NOTIFICATION_LARGEICON";
	private static final String KEY_NOTIFICATION_ENABLE_SOUND = "OMOTENASHI_PUSH_NOTIFICATION_ENABLE_SOUND";
	private static final String KEY_NOTIFICATION_ENABLE_VIBRATE = "OMOTENASHI_PUSH_NOTIFICATION_ENABLE_VIBRATE";
	private static final String KEY_NOTIFICATION_ENABLE_LIGHTS = "OMOTENASHI_PUSH_NOTIFICATION_ENABLE_LIGHTS";
	private static final String KEY_NOTIFICATION_CHANNEL_NAME = "OMOTENASHI_PUSH_NOTIFICATION_CHANNEL_NAME";
	private static final String NOTIFICATION_CHANNEL_DEFAULT_NAME = "Default";

	/**
	 * Holds a class name that AppLauncherActivity passes to setClassName together with this
	 * package's name.
	 */
	@NonNull
	private final String mLaunchActivity;
	@DrawableRes
	private final int mNotificationSmallIcon;
	@DrawableRes
	private final int mNotificationLargeIcon;
	private final boolean mNotificationEnableSound;
	private final boolean mNotificationEnableVibrate;
	private final boolean mNotificationEnableLights;
	@NonNull
	private final String mNotificationChannelName;

	@NonNull
	private final String mNotificationTitle;


	/* package */ ConfigModel(@NonNull final Context context) {
		// Meta-data is only populated when requested with GET_META_DATA, and every reader below
		// dereferences appInfo.metaData.
		final PackageManager pm = context.getPackageManager();
		final ApplicationInfo appInfo = getApplicationInfo(context, pm);

		// The notification title is the application label as resolved by the PackageManager.
		mNotificationTitle = pm.getApplicationLabel(appInfo).toString();
		mLaunchActivity = getLaunchActivityName(appInfo, pm, context.getPackageName());
		mNotificationSmallIcon = getNotificationSmallIcon(appInfo);
		mNotificationLargeIcon = getNotificationLargeIcon(appInfo);
		mNotificationEnableSound = getNotificationEnableSound(appInfo);
		mNotificationEnableVibrate = getNotificationEnableVibrate(appInfo);
		mNotificationEnableLights = getNotificationEnableLights(appInfo);
		mNotificationChannelName = getNotificationChannelNameFromManifest(context, appInfo);
	}

	@NonNull
	private ApplicationInfo getApplicationInfo(@NonNull final Context context, @NonNull final PackageManager pm) {
		final ApplicationInfo appInfo;
		// Any failure becomes IllegalStateException. A missing package is reported by name; any
		// other exception is logged first and then reported as a dead PackageManager.
		try {
			appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException ex) {
			throw new IllegalStateException(String.format("Package (%s) not found.", context.getPackageName()));
		} catch (Exception ex) {
			OmoteLog.printStackTrace(ex);
			throw new IllegalStateException("PackageManager is dead");
		}
		return appInfo;
	}

	@NonNull
	private String getLaunchActivityName(@NonNull final ApplicationInfo appInfo, @NonNull final PackageManager pm, @NonNull final String packageName) {
		// An explicit OMOTENASHI_PUSH_LAUNCH_ACTIVITY entry wins. Otherwise the first
		// MAIN/LAUNCHER activity whose package matches this app is used, and finding none is an
		// error.
		String launchActivity = appInfo.metaData.getString(KEY_LAUNCH_ACTIVITY);
		if (launchActivity != null) {
			return launchActivity;
		}
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
		for (ResolveInfo resolveInfo : activities) {
			ActivityInfo activityInfo = resolveInfo.activityInfo;
			if (packageName.equals(activityInfo.packageName)) {
				return activityInfo.name;
			}
		}

		throw new IllegalStateException("Launch activity is not defined.");
	}

	/**
	 * 通知 Channel Name を Meta-data から取得する。
	 *
	 * @param context 文字列リソースの取得に使う {@code Context}
	 * @return 通知 Channel Name
	 */
	@NonNull
	private static String getNotificationChannelNameFromManifest(@NonNull final Context context,
															   @NonNull final ApplicationInfo appInfo) {
		// An Integer value is treated as a string resource ID and resolved through the context. A
		// String value is used as-is. Anything else, including an absent key, logs an error and
		// falls back to "Default".
		final Object channelNameValue = appInfo.metaData.get(KEY_NOTIFICATION_CHANNEL_NAME);

		{
			if (channelNameValue instanceof Integer) {
				return context.getResources().getString((int) channelNameValue);

			} else if (channelNameValue instanceof String) {
				String channelName = (String) channelNameValue;
				OmoteLog.i("set Notification channel : %s", channelName);
				return channelName;
			}

			OmoteLog.e("Notification channel name does not defined in resources. Using '" + NOTIFICATION_CHANNEL_DEFAULT_NAME + "'");
		}

		return NOTIFICATION_CHANNEL_DEFAULT_NAME;
	}

	private boolean getNotificationEnableLights(@NonNull final ApplicationInfo appInfo) {
		// Each of the three switches defaults to true when its key is absent, so sound, vibration
		// and lights stay on unless the manifest sets them to false.
		return appInfo.metaData.getBoolean(KEY_NOTIFICATION_ENABLE_LIGHTS, true);
	}

	private boolean getNotificationEnableSound(@NonNull final ApplicationInfo appInfo) {
		return appInfo.metaData.getBoolean(KEY_NOTIFICATION_ENABLE_SOUND, true);
	}

	private boolean getNotificationEnableVibrate(@NonNull final ApplicationInfo appInfo) {
		return appInfo.metaData.getBoolean(KEY_NOTIFICATION_ENABLE_VIBRATE, true);
	}

	@DrawableRes
	private int getNotificationLargeIcon(@NonNull final ApplicationInfo appInfo) {
		// Zero means the key is absent or unset, so a manifest without
		// OMOTENASHI_PUSH_NOTIFICATION_LARGEICON yields appInfo.icon instead.
		int icon = appInfo.metaData.getInt(KEY_NOTIFICATION_LARGE_ICON, 0);
		if (icon == 0) {
			icon = appInfo.icon;
		}
		return icon;
	}

	@DrawableRes
	private int getNotificationSmallIcon(@NonNull final ApplicationInfo appInfo) {
		// Unlike the large icon, the small icon has no fallback: the key must be present or
		// InvalidSettingException is thrown from the constructor.
		if (!appInfo.metaData.containsKey(KEY_NOTIFICATION_SMALL_ICON)) {
			throw new InvalidSettingException(KEY_NOTIFICATION_SMALL_ICON, "is not properly defined in AndroidManifest.xml");
		}

		return appInfo.metaData.getInt(KEY_NOTIFICATION_SMALL_ICON);
	}

	int getDefaultNotificationOptions() {
		// Builds a bitmask from the three switches. For example, sound on, vibrate off and lights
		// on gives DEFAULT_SOUND | DEFAULT_LIGHTS, and all three off gives 0.
		int defaults = 0;
		if (mNotificationEnableSound) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		if (mNotificationEnableVibrate) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		if (mNotificationEnableLights) {
			defaults |= Notification.DEFAULT_LIGHTS;
		}

		return defaults;
	}

	@NonNull
	String getLaunchActivityName() {
		return mLaunchActivity;
	}

	@NonNull
	String getNotificationChannelName() {
		return mNotificationChannelName;
	}

	@DrawableRes
	int getNotificationLargeIcon() {
		return mNotificationLargeIcon;
	}

	@DrawableRes
	int getNotificationSmallIcon() {
		return mNotificationSmallIcon;
	}

	@NonNull
	String getNotificationTitle() {
		return mNotificationTitle;
	}

}
