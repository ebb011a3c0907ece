package jp.zenvanex.omotenashi.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.zenvanex.omotenashi.core.OmoteLog;

/**
 * Helper for parsing and formatting the dates of push data models.
 */
final class UtilDataModelHelper {
    /**
     * The Z pattern takes an RFC 822 offset, for example "2020-01-02T03:04:05+0900". A "Z" suffix
     * or "+09:00" fails to parse.
     */
    private final static String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    // No constructor needed for this class.
    private UtilDataModelHelper() {}

    @NonNull
    public static Calendar getCreatedAtFromString(@Nullable final String originalCreatedAt) {
        if (originalCreatedAt == null) {

            return getEpoch();
        }

        final Calendar calendar         = Calendar.getInstance();
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        // Locale.US keeps the digits and parsing the same on every device.
        final SimpleDateFormat formatterIso = new SimpleDateFormat(DATE_FORMAT, Locale.US);

        try {
            final Date date = formatterIso.parse(originalCreatedAt);
            calendar.setTime(date);
        } catch (final ParseException e) {
            OmoteLog.w("created_at: %s is not valid format.", originalCreatedAt);

            // Unparsable input returns the epoch and never null, and "" also lands here.
            return getEpoch();
        }

        return calendar;
    }


    @NonNull
    private static Calendar getEpoch() {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(0L);

        return calendar;
    }

    /**
     * Return formatted date string of the given date.
     *
     * @param date The target date.
     * @return formatted date string of the given date
     */
    @NonNull
    static String getFormattedDate(@NonNull final Calendar date) {
        // The output is in the device's default time zone and offset, so it does not necessarily
        // match the offset that was parsed in.
        final SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);

        return sdf.format(date.getTime());
    }
}
