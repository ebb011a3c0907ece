/*
 * Models a local notification's priority as a value object wrapping an int. It provides two shared
 * constants and a factory for building instances from a raw value. Equality and hashCode use only
 * the int, so PRIORITY_FROM_VALUE(1) equals PRIORITY_HIGH even though it is a different instance.
 */
package jp.zenvanex.omotenashi.push;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * ローカル通知の重要度の定義
 */
public class LocalNotificationPriority {

	@IntDef({PRIORITY_VALUE_HIGH, PRIORITY_VALUE_NORMAL})
	@Retention(RetentionPolicy.SOURCE)
	public @interface Priority {}

	/** 通知を高い重要度で表示 */
	public static final int PRIORITY_VALUE_HIGH = 1;
	/** 通知を通常の重要度で表示 */
	public static final int PRIORITY_VALUE_NORMAL = 2;

	/** 高い重要度の値を保持する定数 */
	public static final LocalNotificationPriority PRIORITY_HIGH = new LocalNotificationPriority(
			PRIORITY_VALUE_HIGH);
	/** 通常の重要度の値を保持する定数 */
	public static final LocalNotificationPriority PRIORITY_NORMAL = new LocalNotificationPriority(
			PRIORITY_VALUE_NORMAL);

	// Priority
	private final int mPriority;

	private LocalNotificationPriority(final int priority) {
		mPriority = priority;
	}

	public static LocalNotificationPriority PRIORITY_FROM_VALUE(@Priority final int priority) {
		return new LocalNotificationPriority(priority);
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}

		LocalNotificationPriority o = (LocalNotificationPriority) obj;
		if (this == o) {
			return true;
		}

		// o has the static type LocalNotificationPriority, so this call binds to the typed
		// overload below rather than recursing into this method.
		return equals(o);
	}

	public boolean equals(@Nullable LocalNotificationPriority obj) {
		if (obj == null) {
			return false;
		}

		return getPriorityValue() == obj.getPriorityValue();
	}

	public int getPriorityValue() {
		return mPriority;
	}

	@Override
	public int hashCode() {
		return mPriority;
	}

}
