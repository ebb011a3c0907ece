/*
 * Holds a form-encoded request body as one string and offers it as UTF-8 bytes, as the raw string,
 * or decoded back into a JSONObject. The nested Builder gathers key-value pairs, always starting
 * with an ID entry. It then joins the pairs, URL-encoded, into the string the body wraps.
 */
package jp.zenvanex.omotenashi.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * URLエンコード形式のリクエストボディ
 */
class UrlEncodedApiRequestBody {
    private static final String CHARSET = "UTF-8";

    /**
     * ボディ文字列
     */
    @NonNull
    private final String mBodyString;

    /**
     * コンストラクタ
     *
     * @param bodyString ボディ文字列
     */
    public UrlEncodedApiRequestBody(@NonNull final String bodyString) {
        super();
        // The string is stored as given and treated as already encoded, since getEncodedString
        // returns it unchanged.
        mBodyString = bodyString;
    }

    @NonNull
    public byte[] getBytes() {
        try {
            return mBodyString.getBytes(CHARSET);

        } catch (UnsupportedEncodingException e) {
            OmoteLog.e("Unsupported Encoding: " + CHARSET);
        }

        // Reached only if UTF-8 is unsupported, which every Java platform must support, so in
        // practice callers receive the encoded bytes rather than this empty array.
        return new byte[0];
    }

    @NonNull
    public String getEncodedString() {
        return mBodyString;
    }

    @NonNull
    public JSONObject getJSONObject() {
        JSONObject json = new JSONObject();
        // Splitting on & and then on = turns "A=1&B=x+y" into {"A":"1","B":"x y"}; a pair without
        // =, such as "C", gets an empty value, and a repeated key keeps its last value.
        String[] paramArray = mBodyString.split("&");

        for (String param : paramArray) {
            String[] pairs = param.split("=");

            try {
                String paramName = URLDecoder.decode(pairs[0], CHARSET);
                String paramValue = pairs.length > 1 ? URLDecoder.decode(pairs[1], CHARSET) : "";
                json.put(paramName, paramValue);

            } catch (UnsupportedEncodingException e) {
                OmoteLog.e("Invalid Encoding: %s", CHARSET);

            } catch (IndexOutOfBoundsException e) {
                // A segment that is only "=" splits into an empty array, so pairs[0] throws here
                // and that segment is skipped.
                OmoteLog.e("Invalid Body Format: %s", param);

            } catch (JSONException e) {
                OmoteLog.e("Cannot convert to JSONObject.");
            }
        }

        return json;
    }

    /**
     * ボディビルダー
     */
    static class Builder {
        /**
         * 認証用パラメータ
         */
        private static final String AUTH_KEY = "ID";
        private static final String AUTH_VALUE = "AUTH_ID_PLACEHOLDER";

        /* ボディのパラメータ */
        @NonNull
        private final Map<String, String> mParams = new HashMap<>();

        /**
         * コンストラクタ
         */
        public Builder() {
            super();
            // Every builder starts with the ID entry; calling addParam with the key ID replaces
            // it.
            setCommonParams();
        }

        /**
         * 全てのリクエストに共通のデータを設定する。
         */
        private void setCommonParams() {
            mParams.put(AUTH_KEY, AUTH_VALUE);
        }

        /**
         * ボディにパラメータを追加する。
         *
         * @param key   キー
         * @param value 値
         */
        public void addParam(@NonNull String key, @NonNull String value) {
            mParams.put(key, value);
        }

        /**
         * ボディにパラメータを追加する。
         *
         * @param key          キー
         * @param value        値
         * @param defaultValue valueがnullのときに使用するデフォルトの値。
         */
        public void addParam(@NonNull String key, @Nullable String value, @NonNull String defaultValue) {
            // Passing null as value stores defaultValue, so this overload never puts null into the
            // map.
            mParams.put(key, value != null ? value : defaultValue);
        }

        /**
         * リクエストボディを返す。
         * <p>
         * 必須項目のチェックは行わない。
         *
         * @return リクエストボディ
         */
        @NonNull
        public UrlEncodedApiRequestBody build() {
            StringBuilder builder = new StringBuilder();
            // mParams is a HashMap, so the order of pairs in the string is not the order in which
            // they were added.
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                try {
                    String encodedKey = URLEncoder.encode(entry.getKey(), CHARSET);
                    // URLEncoder uses form encoding: a space becomes + and & or = become %26 and
                    // %3D, so splitting in getJSONObject stays unambiguous.
                    String encodedValue = URLEncoder.encode(entry.getValue(), CHARSET);

                    // The & goes only between pairs, so the string has no leading or trailing
                    // separator.
                    if (builder.length() > 0) {
                        builder.append("&");
                    }
                    builder.append(encodedKey).append("=").append(encodedValue);

                } catch (UnsupportedEncodingException e) {
                    // A pair that fails to encode is logged and left out; the others are still
                    // joined.
                    OmoteLog.e("Unsupported Encoding: %s", CHARSET);
                }
            }
            return new UrlEncodedApiRequestBody(builder.toString());
        }
    }
}
