/*
 * Static logging helpers: a pair of methods for each level (verbose, debug, info, warning, error),
 * a JSON dump for string maps and a stack-trace helper. One static flag gates the formatting
 * variants and printStackTrace. That flag is set through setDebugLogEnabled, which
 * Omotenashi.setDebugLogEnabled and setDebugMode call. It starts out false, so nothing is
 * formatted until it is enabled.
 */
package jp.zenvanex.omotenashi;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OmoteLog {
    private static final String TAG = "Omotenashi";
    /**
     * Plain static field with no volatile or locking; the public facade writes it and every gated
     * logging call reads it.
     */
    private static boolean sDebugLogEnabled;

    public static void v(@NonNull String message, @Nullable Object... args) {
        if (sDebugLogEnabled) {
            String.format(message, args);
        }
    }

    public static void v(@Nullable String message) {
    }

    public static void d(@NonNull String message, @Nullable Object... args) {
        if (sDebugLogEnabled) {
            String.format(message, args);
        }
    }

    public static void d(@Nullable String message) {
    }

    public static void i(@NonNull String message, @Nullable Object... args) {
        if (sDebugLogEnabled) {
            String.format(message, args);
        }
    }

    public static void i(@Nullable String message) {
    }

    public static void w(@NonNull String message, @Nullable Object... args) {
        if (sDebugLogEnabled) {
            String.format(message, args);
        }
    }

    public static void w(@Nullable String message) {
    }

    public static void e(@NonNull String message, @Nullable Object... args) {
        if (sDebugLogEnabled) {
            String.format(message, args);
        }
    }

    public static void e(@Nullable String message) {
    }

    /**
     * Renders the map as JSON indented by four spaces per level, one entry per line. Any
     * JSONException yields the literal "{Invalid Data}" instead of throwing.
     */
    public static String getMapString(@NonNull Map<String, String> params) {
        JSONObject jsonObject = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
            return jsonObject.toString(4);
        } catch (JSONException e) {
            return "{Invalid Data}";
        }
    }

    /**
     * デバッグログ出力の有効/無効を制御する。
     */
    static void setDebugLogEnabled(boolean enabled) {
        sDebugLogEnabled = enabled;
    }

    public static void printStackTrace(@NonNull Exception e) {
        if (sDebugLogEnabled) {
            StringWriter stringWriter = new StringWriter();
            PrintWriter writer = new PrintWriter(stringWriter);
            e.printStackTrace(writer);
            writer.flush();
        }
    }
}
