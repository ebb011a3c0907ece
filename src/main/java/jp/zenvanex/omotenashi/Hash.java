/*
 * Computes MD5 digests of a UTF-8 string or of a byte array and renders them as lowercase
 * hexadecimal. Both public methods return an empty string instead of throwing when MD5 or UTF-8 is
 * unavailable.
 */
package jp.zenvanex.omotenashi;

import android.support.annotation.NonNull;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Hash {
    /**
     * MD5 ハッシュ値の16進数表現を返す
     *
     * @return MD5 ハッシュ値の16進数表現
     */
    @NonNull
    public static String string2MD5(@NonNull final String input) {
        byte digest[];
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input.getBytes("UTF-8"));
            digest = md.digest();
        } catch (UnsupportedEncodingException e) {
            OmoteLog.e("Unsupported Encoding.");
            return "";
        } catch (NoSuchAlgorithmException e) {
            OmoteLog.e("Failed to convert '%s' to MD5.", input);
            return "";
        }
        return getStringFromByteArray(digest);
    }

    @NonNull
    public static String getMD5StringFromByteArray(@NonNull final byte[] byteArray) {
        byte digest[];
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(byteArray);
            digest = md.digest();
        } catch (NoSuchAlgorithmException e) {
            OmoteLog.e("Failed to convert to MD5.");
            return "";
        }
        return getStringFromByteArray(digest);
    }

    /**
     * Each byte is masked to 0–255 and padded to two digits, so a 16-byte digest always yields 32
     * characters. For example, byte -1 becomes 255 and "ff", and byte 10 becomes "0a" rather than
     * "a".
     */
    @NonNull
    private static String getStringFromByteArray(@NonNull final byte[] digest) {
        StringBuilder hex = new StringBuilder();
        for (byte aDigest : digest) {
            int c = aDigest & 0xff;
            if (c < 16) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(c));
        }
        return hex.toString();
    }
}
