/*
 * Decides whether this app is currently shown to the user. The checks run cheapest first: a locked
 * keyguard or a non-interactive screen each return false before the running-process list is read.
 * An app whose process is foreground behind the lock screen therefore still counts as not
 * foreground.
 */
package jp.zenvanex.omotenashi.push;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

import androidx.annotation.NonNull;

import java.util.List;

final class AppForegroundDetector {
	private AppForegroundDetector() {
	}

	/**
	 * 指定したコンテキストに紐つく App が前面アプリとして稼働しているかを判定します。
	 *
	 * @param context コンテキスト
	 *
	 * @return {@code true} : 前面アプリと判断、{@code false} : 前面アプリでないと判断
	 */
	static boolean isAppForeground(@NonNull final Context context) {
		// ロック画面が表示されていた場合はフォアグラウンドとはみなさない
		if (context.getSystemService(KeyguardManager.class).inKeyguardRestrictedInputMode()) {
			return false;
		}

		// 画面のスリープ中はフォアグラウンドとみなさない
		if (isScreenOff(context)) {
			return false;
		}

		return isAppForegroundByProcess(context);
	}


	private static boolean isAppForegroundByProcess(@NonNull final Context context) {
		List<ActivityManager.RunningAppProcessInfo> processInfoList = context.getSystemService(ActivityManager.class).getRunningAppProcesses();

		for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
			// Only processes at IMPORTANCE_FOREGROUND are inspected. One process can host several
			// packages, so each entry of pkgList is compared with this app's package name.
			if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				for (String packageName : processInfo.pkgList) {
					if (packageName.equals(context.getPackageName())) {
						return true;
					}
				}
			}
		}

		return false;
	}

	private static boolean isScreenOff(@NonNull final Context context) {
		return !context.getSystemService(PowerManager.class).isInteractive();
	}
}
