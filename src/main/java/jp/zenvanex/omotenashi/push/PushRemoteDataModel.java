/*
 * Holds a remote push payload as immutable fields, read once in the constructor from a JSONObject
 * with optional "message", "v2" and "extra" sub-objects. Missing or wrongly typed parts fall back
 * to an empty string, "0", null or the epoch instead of throwing, so callers must handle those
 * defaults. The nested PriorityType and CategoryType enums map the v2 "priority" and "category"
 * strings onto fixed values and return null for anything unknown.
 */
package jp.zenvanex.omotenashi.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Calendar;

import org.json.JSONObject;

public class PushRemoteDataModel {

    /**
     * Priority levels named by their exact wire strings; PushRemoteNotifier turns them into
     * Android notification priorities.
     */
    public enum PriorityType {
        LOW("low"),

        DEFAULT("default"),

        HIGH("high");

        @NonNull
        private final String mName;

        PriorityType(@NonNull final String name) {
            mName = name;
        }

        /**
         * Matching is exact and case-sensitive, so "high" gives HIGH, while "High", "" or null
         * give null.
         */
        @Nullable
        public static PriorityType parse(@Nullable final String name) {
            if (name == null) {
                return null;
            }

            for (final PriorityType item : PriorityType.values()) {
                if (item.mName.equals(name)) {

                    return item;
                }
            }

            return null;
        }
    }

    public enum CategoryType {
        PROMO("promo"),

        SOCIAL("social");

        @NonNull
        private final String mName;

        CategoryType(@NonNull final String name) {
            mName = name;
        }

        /**
         * Same exact-match rule as PriorityType.parse: "promo" gives PROMO, while "Promo" or an
         * empty string gives null.
         */
        @Nullable
        public static CategoryType parse(@Nullable final String name) {
            if (name == null) {
                return null;
            }

            for (final CategoryType item : CategoryType.values()) {
                if (item.mName.equals(name)) {

                    return item;
                }
            }

            return null;
        }
    }

    // Key for JSONObject
    private final static String PRIORITY_KEY_LOW = "low";
    private final static String PRIORITY_KEY_DEFAULT = "default";
    private final static String PRIORITY_KEY_HIGH = "high";
    private final static String CATEGORY_KEY_PROMO = "promo";
    private final static String CATEGORY_KEY_SOCIAL = "social";

    // Extra data
    public final static String EXTRA_KEY = "extra";
    /**
     * Top-level keys plus the fields inside the "message" and "v2" objects. The key "message"
     * names both the top-level object and the text field inside it.
     */
    private static final String REMOTE_DATA_KEY_MESSAGE = "message";
    private static final String REMOTE_DATA_KEY_MESSAGE_ID = "id";
    private static final String REMOTE_DATA_KEY_MESSAGE_NOTIFICATION_ID = "notification_id";
    private static final String REMOTE_DATA_KEY_MESSAGE_MESSAGE = "message";
    private static final String REMOTE_DATA_KEY_MESSAGE_CREATED_AT = "created_at";
    private static final String REMOTE_DATA_KEY_V2 = "v2";
    private static final String REMOTE_DATA_KEY_V2_PRIORITY = "priority";
    private static final String REMOTE_DATA_KEY_V2_CATEGORY = "category";
    private static final String REMOTE_DATA_KEY_V2_LARGE_IMAGE_URL = "large_image_url";
    private static final String REMOTE_DATA_KEY_EXTRA = "extra";
    @NonNull
    private final String _messageId;
    @NonNull
    private final String _notificationId;
    /**
     * Null only when the "message" object is absent; otherwise it holds the parsed created_at or
     * the epoch.
     */
    @Nullable
    private final Calendar _createdAt;
    @NonNull
    private final String _message;
    @Nullable
    private final PriorityType _priority;
    @Nullable
    private final CategoryType _category;
    /**
     * Null when "v2" is absent. When "v2" is present but lacks large_image_url, optString yields
     * an empty string instead.
     */
    @Nullable
    private final String _largeImageUrl;
    @Nullable
    private final JSONObject _extra;
    @NonNull
    private final JSONObject _jsonData;

    public PushRemoteDataModel(@NonNull final JSONObject jsonData) {
        _jsonData = jsonData;

        // REMOTE_DATA_KEY_MESSAGE
        final JSONObject jsonObjectMessage = jsonData.optJSONObject(REMOTE_DATA_KEY_MESSAGE);

        // optJSONObject returns null both when the key is absent and when its value is not a JSON
        // object, such as a plain string, so both cases get these defaults.
        if (jsonObjectMessage == null) {
            _messageId = "";
            _notificationId = "";
            _message = "";
            _createdAt = null;
        } else {
            _messageId = jsonObjectMessage.optString(REMOTE_DATA_KEY_MESSAGE_ID, "");
            // A present message without notification_id gets "0", which still parses as an int in
            // the notifiers; the no-message branch above leaves the ID empty instead.
            _notificationId = jsonObjectMessage.optString(REMOTE_DATA_KEY_MESSAGE_NOTIFICATION_ID, "0");
            _message = jsonObjectMessage.optString(REMOTE_DATA_KEY_MESSAGE_MESSAGE, "");
            // A missing created_at arrives as an empty string, which fails the ISO pattern in
            // UtilDataModelHelper and becomes the epoch rather than null.
            _createdAt = UtilDataModelHelper.getCreatedAtFromString(jsonObjectMessage.optString(REMOTE_DATA_KEY_MESSAGE_CREATED_AT));
        }

        // REMOTE_DATA_KEY_V2
        final JSONObject jsonObjectV2 = jsonData.optJSONObject(REMOTE_DATA_KEY_V2);

        if (jsonObjectV2 == null) {
            _priority = null;
            _category = null;
            _largeImageUrl = null;
        } else {
            // A missing priority reaches parse as an empty string and therefore yields null, the
            // same as an unknown value.
            _priority = PriorityType.parse(jsonObjectV2.optString(REMOTE_DATA_KEY_V2_PRIORITY));
            _category = CategoryType.parse(jsonObjectV2.optString(REMOTE_DATA_KEY_V2_CATEGORY));
            _largeImageUrl = jsonObjectV2.optString(REMOTE_DATA_KEY_V2_LARGE_IMAGE_URL);
        }

        // REMOTE_DATA_KEY_EXTRA
        _extra = jsonData.optJSONObject(REMOTE_DATA_KEY_EXTRA);
    }

    @Nullable
    public CategoryType getCategory() {
        return _category;
    }

    /**
     * Obtain notification created created-at.
     *
     * @return the real created datetime of the notification. {@code null} if there is no message; the epoch datetime if the original created-at was not in the timestamp format.
     */
    @Nullable
    public Calendar getCreatedAt() {
        return _createdAt;
    }

    /**
     * Obtain the extra field.
     *
     * @return the extra field
     */
    @Nullable
    public JSONObject getExtra() {
        return _extra;
    }

    /**
     * Obtain the original JSON data.
     *
     * @return the original JSON
     */
    @NonNull
    public JSONObject getJsonData() {

        return _jsonData;
    }

    /**
     * Obtain large image url.
     *
     * @return large image url
     */
    @Nullable
    public String getLargeImageUrl() {
        return _largeImageUrl;
    }

    /**
     * Obtain notification message.
     *
     * @return notification message
     */
    @NonNull
    public String getMessage() {
        return _message;
    }

    /**
     * Obtain notification message ID.
     *
     * @return notification message ID
     */
    @NonNull
    public String getMessageId() {
        return _messageId;
    }

    /**
     * Obtain notification ID.
     *
     * @return notification ID
     */
    @NonNull
    public String getNotificationId() {
        return _notificationId;
    }

    /**
     * Obtain priority.
     *
     * @return priority
     */
    @Nullable
    public PriorityType getPriority() {
        return _priority;
    }
}
