/*
 * Holds the shared per-instance state for the SDK facade: the Context, a Config and a Preference
 * (both built from that Context in the constructor), the supplied PlatformInfoProvider, and an
 * optional CallbackBlock set later. Everything except the callback is fixed at construction.
 * getPersistentId derives a device-scoped id from the platform's ANDROID_ID afresh on each call.
 */
package jp.zenvanex.omotenashi.core;

import android.content.Context;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class Component {

    @NonNull
    private final Config mConfig;
    @NonNull
    private final Context mContext;
    @Nullable
    private CallbackBlock mCallbackBlock;
    @NonNull
    private final Preference mPreference;
    @NonNull
    private final PlatformInfoProvider mPlatformInfoProvider;

    public Component(@NonNull Context context, @NonNull PlatformInfoProvider platformInfoProvider) {
        mContext = context;
        mConfig = new Config(mContext);
        mPreference = new Preference(mContext);
        mPlatformInfoProvider = platformInfoProvider;
    }

    @Nullable
    public CallbackBlock getCallbackBlock() {
        return mCallbackBlock;
    }

    @NonNull
    public Config getConfig() {
        return mConfig;
    }

    @NonNull
    public Context getContext() {
        return mContext;
    }

    /**
     * 端末固有のID(を暗号化したID)
     *
     * @return string MD5(Settings.Secure.ANDROID_ID)
     */
    @NonNull
    public String getPersistentId() {
        // Hashes ANDROID_ID with MD5 and hex-encodes the 16 digest bytes as 32 lowercase
        // characters. If the id is null, getBytes throws, and the catch-all turns that into an
        // empty string like any other failure.
        String id = Settings.Secure.getString(mContext.getContentResolver()
                , Settings.Secure.ANDROID_ID
        );
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(id.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // Masking widens the signed byte to 0..255, so byte -1 prints as ff rather than
                // ffffffff.
                builder.append(String.format("%02x", b & (0xff)));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException ex) {
            OmoteLog.printStackTrace(ex);
        } catch (UnsupportedEncodingException ex) {
            OmoteLog.printStackTrace(ex);
        } catch (Exception ex) {
            OmoteLog.printStackTrace(ex);
        }
        return "";
    }

    @NonNull
    public PlatformInfoProvider getPlatformInfoProvider() {
        return mPlatformInfoProvider;
    }

    @NonNull
    public Preference getPreference() {
        return mPreference;
    }

    public void setCallbackBlock(@NonNull CallbackBlock callbackBlock) {
        mCallbackBlock = callbackBlock;
    }
}
