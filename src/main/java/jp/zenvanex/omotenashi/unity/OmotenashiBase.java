/*
 * Holds the single Omotenashi core used by the Unity plugin and forwards Unity calls to it.
 * initialize creates the core on the main looper, so the core is still null for a moment after
 * initialize returns, and isInitialized and getCore reflect that. Methods that post to the main
 * thread check for the core when the posted code runs. The others check at once and only log a
 * warning when the core is missing. tearDown only drops the reference, after which every check
 * fails until initialize runs again.
 */
package jp.zenvanex.omotenashi.unity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.unity3d.player.UnityPlayer;

import jp.zenvanex.omotenashi.core.OmoteLog;
import jp.zenvanex.omotenashi.core.Omotenashi;
import jp.zenvanex.omotenashi.core.PlatformDefaultInfoProvider;

public class OmotenashiBase {
    private static final String SEND_GAME_OBJECT = "OmotePlugin";

    @Nullable
    private Omotenashi omotenashi;

    @Nullable
    Omotenashi getCore() {
        return omotenashi;
    }

    public synchronized void initialize() {
        // The context is read before the already-initialized check, so UnityPlayer.currentActivity
        // must be set even on a repeated call.
        final Context context = UnityPlayer.currentActivity.getApplicationContext();

        if (omotenashi != null) {
            return; // already initialized!
        }

        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Construction and setCallbackBlock run together on the main thread, and the field is
        // assigned before setCallbackBlock runs.
        mainHandler.post(() -> {
            omotenashi = new Omotenashi(context, new PlatformDefaultInfoProvider());
            omotenashi.setCallbackBlock(new OmotenashiCallback());
        });
    }

    boolean isInitialized() {
        return (omotenashi != null);
    }

    @SuppressWarnings("unused")
    public boolean isRequestEnabled() {
        if (omotenashi == null) {
            OmoteLog.w("OmotenashiCore is not initialized.");
            return false;
        }

        return omotenashi.isRequestEnabled();
    }

    @SuppressWarnings("unused")
    public void sendConversion(@Nullable final String identifier) {
        // A null identifier is dropped without a warning, unlike a missing core.
        if (identifier == null) {
            return;
        }

        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            if (omotenashi == null) {
                OmoteLog.w("OmotenashiCore is not initialized.");
                return;
            }

            omotenashi.sendConversion(identifier);
        });
    }

    @SuppressWarnings("unused")
    public void sendSession(@Nullable String sessionId, @NonNull final String callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            if (omotenashi == null) {
                OmoteLog.w("OmotenashiCore is not initialized.");
                return;
            }

            omotenashi.sendSession(sessionId, callback);
        });
    }

    @SuppressWarnings("unused")
    public void setDebugLogEnabled(boolean enabled) {
        if (omotenashi == null) {
            OmoteLog.w("OmotenashiCore is not initialized.");
            return;
        }

        // The debug flag is set through a static call, yet it is applied only when a core exists.
        Omotenashi.setDebugLogEnabled(enabled);
    }

    @SuppressWarnings("unused")
    public void setRequestEnabled(boolean enable) {
        if (omotenashi == null) {
            OmoteLog.w("OmotenashiCore is not initialized.");
            return;
        }

        omotenashi.setRequestEnabled(enable);
    }

    @SuppressWarnings("unused")
    public void setSandbox(final boolean on) {
        // runOnUiThread runs the block immediately when already on the UI thread and posts it
        // otherwise.
        UnityPlayer.currentActivity.runOnUiThread(() -> {
                    if (omotenashi == null) {
                        OmoteLog.w("OmotenashiCore is not initialized.");
                        return;
                    }

                    omotenashi.setSandbox(on);
                }
        );
    }

    @SuppressWarnings("unused")
    public void tearDown() {
        omotenashi = null;
    }

    @SuppressWarnings("unused")
    public void unregister(boolean withData) {
        if (omotenashi == null) {
            OmoteLog.w("OmotenashiCore is not initialized.");
            // Unity always gets a CallbackUnregister message: "Fail" here, and the core's success
            // flag mapped to "Success" or "Fail" otherwise.
            UnityPlayer.UnitySendMessage(SEND_GAME_OBJECT, "CallbackUnregister", "Fail");
            return;
        }

        omotenashi.unregister(withData, (success) ->
                UnityPlayer.UnitySendMessage(SEND_GAME_OBJECT, "CallbackUnregister", (success) ? "Success" : "Fail")
        );
    }
}
