package jp.zenvanex.omotenashi.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * Model object for data of local notification.
 */
public class PushLocalDataModel {

    /**
     * Each LOCAL_DATA_KEY_* string is a field name inside the JSON carried under LOCAL_DATA_KEY,
     * so renaming one makes notifications that are already scheduled lose that field.
     */
    public final static String LOCAL_DATA_KEY                    = "LOCAL_DATA_KEY";
    public final static String LOCAL_DATA_KEY_LABEL              = "LOCAL_DATA_KEY_LABEL";
    public final static String LOCAL_DATA_KEY_NOTIFICATION_ID    = "LOCAL_DATA_KEY_NOTIFICATION_ID";
    public final static String LOCAL_DATA_KEY_SCHEDULED_ID       = "LOCAL_DATA_KEY_SCHEDULED_ID";
    public final static String LOCAL_DATA_KEY_TITLE              = "LOCAL_DATA_KEY_TITLE";
    public final static String LOCAL_DATA_KEY_MESSAGE            = "LOCAL_DATA_KEY_MESSAGE";
    public final static String LOCAL_DATA_KEY_IMAGE_PATH         = "LOCAL_DATA_KEY_IMAGE_PATH";
    public final static String LOCAL_DATA_KEY_EXTRA              = "LOCAL_DATA_KEY_EXTRA";
    public final static String LOCAL_DATA_KEY_PRIORITY           = "LOCAL_DATA_KEY_PRIORITY";
    public final static String LOCAL_DATA_KEY_WHEN               = "LOCAL_DATA_KEY_WHEN";
    public final static String LOCAL_DATA_KEY_SCHEDULED_AT       = "LOCAL_DATA_KEY_SCHEDULED_AT";
    // Extra data
    public final static String EXTRA_KEY = "envelop";

    /**
     * Every String field is set from optString with a default, so none of them is null after
     * construction. A missing key gives "", and scheduledAt falls back to the epoch.
     */
    @NonNull private final JSONObject   _jsonData;
    @NonNull private final String       _labelId;
    @NonNull private final String       _notificationId;
    @NonNull private final Calendar     _scheduledAt;
    @NonNull private final String       _scheduledId;
    @Nullable private final String _messageTitle;
    @NonNull private final String       _messageText;
    @Nullable private final String _imagePath;
    @NonNull private final String       _extra;
    private final LocalNotificationPriority _localNotificationPriority;
    private final long _timeInMillis;

    /**
     * The constructor never throws on missing or mistyped keys. optString turns a non-string value
     * into its string form, and optInt or optLong fall back to the defaults.
     */
    public PushLocalDataModel(@NonNull final JSONObject jsonData) {
        _jsonData   = jsonData;
        /** Fetch JSONObject and persist values. */
        _labelId    = jsonData.optString(PushLocalDataModel.LOCAL_DATA_KEY_LABEL, "");
        _notificationId = jsonData.optString(PushLocalDataModel.LOCAL_DATA_KEY_NOTIFICATION_ID, "");
        _scheduledId = jsonData.optString(PushLocalDataModel.LOCAL_DATA_KEY_SCHEDULED_ID, "");
        // optString with no default yields "" when the key is absent. The helper cannot parse
        // that, so _scheduledAt becomes the epoch rather than null.
        _scheduledAt = UtilDataModelHelper.getCreatedAtFromString(jsonData.optString(PushLocalDataModel.LOCAL_DATA_KEY_SCHEDULED_AT));
        // A missing title becomes "" and not null, even though the field is marked @Nullable.
        _messageTitle = jsonData.optString(PushLocalDataModel.LOCAL_DATA_KEY_TITLE, "");
        _messageText = jsonData.optString(PushLocalDataModel.LOCAL_DATA_KEY_MESSAGE, "");
        _imagePath = jsonData.optString(PushLocalDataModel.LOCAL_DATA_KEY_IMAGE_PATH, "");
        _extra = jsonData.optString(PushLocalDataModel.LOCAL_DATA_KEY_EXTRA, "");

        // When the key is absent or not numeric, the priority value passed in is
        // PRIORITY_VALUE_HIGH.
        _localNotificationPriority = LocalNotificationPriority
                .PRIORITY_FROM_VALUE(jsonData.optInt(PushLocalDataModel.LOCAL_DATA_KEY_PRIORITY, LocalNotificationPriority.PRIORITY_VALUE_HIGH));

        // A missing or non-numeric value gives 0L, which reads as the epoch if it is treated as a
        // timestamp.
        _timeInMillis = jsonData.optLong(PushLocalDataModel.LOCAL_DATA_KEY_WHEN, 0L);
    }

    /**
     * Obtain extra information.
     *
     * @return extra information
     */
    @NonNull
    public String getExtraString() {

        return _extra;
    }

    /**
     * Obtain Local notification label id.
     *
     * @return Local notification label id
     */
    @NonNull
    public String getId() {

        return _labelId;
    }

    /**
     * Obtain Local notification image path.
     *
     * @return Local notification image path
     */
    @NonNull
    public String getImagePath() {

        return _imagePath;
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

    @NonNull
    public LocalNotificationPriority getLocalNotificationPriority() {

        return _localNotificationPriority;
    }

    /**
     * Obtain Local notification message text.
     *
     * @return Local notification message text
     */
    @NonNull
    public String getMessage() {

        return _messageText;
    }

    /**
     * Obtain notification id which app client set when scheduling local notification.
     *
     * @return notification id
     */
    @NonNull
    public String getNotificationId() {

        return _notificationId;
    }

    /**
     * Obtain Schedule created date.
     *
     * @return Scheduled created date. If error occured, return the epoch
     */
    @NonNull
    public Calendar getScheduledAt() {

        return _scheduledAt;
    }

    /**
     * Obtain Scheduled ID
     *
     * @return Scheduled ID
     */
    @NonNull
    public String getScheduledId() {

        return _scheduledId;
    }

    /**
     * Returns the raw LOCAL_DATA_KEY_WHEN value, or 0 when it was absent.
     */
    public long getTimeInMillis() {
        return _timeInMillis;
    }

    /**
     * Obtain Local notification message title.
     *
     * @return Local notification message title
     */
    @NonNull
    public String getTitle() {

        return _messageTitle;
    }
}
