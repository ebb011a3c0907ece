/*
 * Static logging helpers gated by a single process-wide flag, sDebugLogEnabled. The flag starts
 * false and changes only through the package-private setDebugLogEnabled, which
 * Omotenashi.setDebugLogEnabled exposes publicly. The formatting overloads take a format string
 * plus arguments and do their work only while the flag is set.
 */
package jp.zenvanex.omotenashi.core;

import android.util.Log;

import androidx.annotation.NonNull;

/**
 * Omotenashi内のログ制御を行うクラス。
 */
public class OmoteLog {
    /**
     * Shared by all callers in the process and false until enabled.
     */
    private static boolean sDebugLogEnabled = false;

    private static final String TAG = "Omotenashi";

    public static void d(@NonNull String message) {
    }

    public static void d(
            @NonNull String message,
            @NonNull Object... arguments
    ) {
        if (sDebugLogEnabled) {
            // Arguments go through String.format, so a message with a specifier that has no
            // matching argument throws an IllegalFormatException while logging is enabled.
            String.format(message, arguments);
        }
    }

    public static void e(@NonNull String message) {
    }

    public static void e(
            @NonNull String message,
            @NonNull Object... arguments
    ) {
        if (sDebugLogEnabled) {
            String.format(message, arguments);
        }
    }

    public static void i(@NonNull String message) {
    }

    public static void i(
            @NonNull String message,
            @NonNull Object... arguments
    ) {
        if (sDebugLogEnabled) {
            String.format(message, arguments);
        }
    }

    public static void printStackTrace(@NonNull Throwable throwable) {
        // Converts the throwable to its stack trace text and hands it to e, only when logging is
        // enabled.
        if (sDebugLogEnabled) {
            e(Log.getStackTraceString(throwable));
        }
    }

    /**
     * デバッグログの有効・無効を設定します。
     *
     * @param enable falseを指定するとログは出力されなくなります
     */
    static void setDebugLogEnabled(boolean enable) {
        sDebugLogEnabled = enable;
    }

    public static void v(@NonNull String message) {
    }

    public static void v(
            @NonNull String message,
            @NonNull Object... arguments
    ) {
        if (sDebugLogEnabled) {
            String.format(message, arguments);
        }
    }

    public static void w(@NonNull String message) {
    }

    public static void w(
            @NonNull String message,
            @NonNull Object... arguments
    ) {
        if (sDebugLogEnabled) {
            String.format(message, arguments);
        }
    }
}
