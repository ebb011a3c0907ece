/*
 * Keeps scheduled local notifications in one SQLite table, one row per model, and replaces rows by
 * their label id. add builds a PushLocalDataModel from a JSON object, removes earlier rows with
 * the same label, inserts the new row and then purges every row whose trigger time has passed.
 * Rows are read back through getPushLocalDataModelFromCursor, which serves the duplicate check,
 * the whole-table iterator and the debug dump. A missing column while reading is treated as a
 * broken database: recreateDB deletes the file and swaps in a new helper, so every stored row is
 * lost. Every method takes its database from the shared _helper field, so a swap applies to all
 * later calls.
 */
package jp.zenvanex.omotenashi.push;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Calendar;
import java.util.Iterator;
import java.util.UUID;

import jp.zenvanex.omotenashi.core.OmoteLog;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationPool {

    /**
     * Computed once in the constructor and written as the expire column of every row this pool
     * inserts.
     */
    private final long _defaultExpireDateMilliSecond;
    @NonNull
    private NotificationPoolOpenHelper _helper;

    @NonNull
    private Context _context;

    NotificationPool(@NonNull Context context) {
        _helper = new NotificationPoolOpenHelper(context);
        _context = context;
        _defaultExpireDateMilliSecond = getMaxCalendarMilliseconds();
    }

    /**
     * Copies each model getter into its column and inserts one row; the autoincrement id is left
     * to SQLite. No label check happens here, so callers must remove same-label rows first, as add
     * does.
     */
    private void addPushLocalDataModelToDB(@NonNull PushLocalDataModel pushLocalDataModel) {
        ContentValues content = new ContentValues();

        content.put(NotificationPoolOpenHelper.KEY_LABEL, pushLocalDataModel.getId());

        content.put(NotificationPoolOpenHelper.KEY_SCHEDULED_AT,
                UtilDataModelHelper.getFormattedDate(pushLocalDataModel.getScheduledAt()));

        content.put(
                NotificationPoolOpenHelper.KEY_SCHEDULED_ID, pushLocalDataModel.getScheduledId());

        content.put(NotificationPoolOpenHelper.KEY_TITLE, pushLocalDataModel.getTitle());

        content.put(NotificationPoolOpenHelper.KEY_MESSAGE, pushLocalDataModel.getMessage());

        content.put(
                NotificationPoolOpenHelper.KEY_NOTIFICATION_ID, pushLocalDataModel.getNotificationId());

        content.put(NotificationPoolOpenHelper.KEY_IMAGE_PATH, pushLocalDataModel.getImagePath());

        content.put(NotificationPoolOpenHelper.KEY_EXTRA, pushLocalDataModel.getExtraString());

        // The priority is stored as its int value and mapped back with PRIORITY_FROM_VALUE when
        // read.
        content.put(NotificationPoolOpenHelper.KEY_PRIORITY,
                pushLocalDataModel.getLocalNotificationPriority().getPriorityValue());

        content.put(NotificationPoolOpenHelper.KEY_WHEN, pushLocalDataModel.getTimeInMillis());

        content.put(NotificationPoolOpenHelper.KEY_EXPIRE, _defaultExpireDateMilliSecond);

        // The full JSON is stored next to the separate columns, but the reader rebuilds models
        // from the columns and never reads it.
        content.put(NotificationPoolOpenHelper.KEY_JSON, pushLocalDataModel.getJsonData().toString());

        SQLiteDatabase db = _helper.getWritableDatabase();
        db.insert(NotificationPoolOpenHelper.TABLE_NAME, null, content);
    }

    /**
     * @return 期限が無いデータは最大期限を返す。
     */
    private long getMaxCalendarMilliseconds() {
        // Starts from the current time in the default time zone, then resets month, day, 12-hour
        // hour and second before the maxima are read.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MONTH, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.SECOND, 0);

        // The order matters: the maxima are read while the month is still January, so maxDay is 31
        // and maxMonth is 11, and day 31 is still valid once the month becomes December. HOUR is
        // the 12-hour field, so its maximum is 11; minutes and milliseconds keep their current
        // values.
        // December 31 of the maximum year lies past the long millisecond range, so the year before
        // it is the last that fits.
        int maxYear = calendar.getMaximum(Calendar.YEAR) - 1;
        int maxMonth = calendar.getActualMaximum(Calendar.MONTH);
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int maxHour = calendar.getActualMaximum(Calendar.HOUR);
        int maxSecond = calendar.getActualMaximum(Calendar.SECOND);

        calendar.set(Calendar.YEAR, maxYear);
        calendar.set(Calendar.MONTH, maxMonth);
        calendar.set(Calendar.DAY_OF_MONTH, maxDay);
        calendar.set(Calendar.HOUR, maxHour);
        calendar.set(Calendar.SECOND, maxSecond);

        // Minutes and milliseconds come from the clock, so pools built at different moments get
        // slightly different values.
        return calendar.getTimeInMillis();
    }

    /**
     * Reads the row the cursor is on; the caller must position it first. getColumnIndexOrThrow
     * throws IllegalArgumentException for a missing column, and that becomes null, which callers
     * take as a sign of a broken database. The stored scheduled-at text is not read: the model's
     * date string is rebuilt from the when timestamp.
     */
    @Nullable
    private PushLocalDataModel getPushLocalDataModelFromCursor(@NonNull Cursor cursor) {

        try {

            // データの読み出し
            String title = cursor.getString(
                    cursor.getColumnIndexOrThrow(NotificationPoolOpenHelper.KEY_TITLE));
            String message = cursor.getString(
                    cursor.getColumnIndexOrThrow(NotificationPoolOpenHelper.KEY_MESSAGE));
            long timeInMillis = cursor.getLong(
                    cursor.getColumnIndexOrThrow(NotificationPoolOpenHelper.KEY_WHEN));
            // The stored milliseconds are turned back into a Calendar in the default time zone.
            Calendar when = Calendar.getInstance();
            when.setTimeInMillis(timeInMillis);

            long expire = cursor.getLong(
                    cursor.getColumnIndexOrThrow(NotificationPoolOpenHelper.KEY_EXPIRE));
            Calendar expiresAt = Calendar.getInstance();
            expiresAt.setTimeInMillis(expire);

            String id = cursor.getString(
                    cursor.getColumnIndexOrThrow(NotificationPoolOpenHelper.KEY_LABEL));
            int localNotificationPriorityValue = cursor.getInt(
                    cursor.getColumnIndexOrThrow(NotificationPoolOpenHelper.KEY_PRIORITY));
            LocalNotificationPriority priority = LocalNotificationPriority.PRIORITY_FROM_VALUE(
                    localNotificationPriorityValue);
            int notificationId = cursor.getInt(
                    cursor.getColumnIndexOrThrow(NotificationPoolOpenHelper.KEY_NOTIFICATION_ID));
            String imagePath = cursor.getString(
                    cursor.getColumnIndexOrThrow(NotificationPoolOpenHelper.KEY_IMAGE_PATH));
            String extra = cursor.getString(
                    cursor.getColumnIndexOrThrow(NotificationPoolOpenHelper.KEY_EXTRA));
            String scheduledId = cursor.getString(
                    cursor.getColumnIndexOrThrow(NotificationPoolOpenHelper.KEY_SCHEDULED_ID));

            return getPushLocalDataModelFromData(title, message, when, id, priority, notificationId,
                    imagePath, extra, scheduledId);
        } catch (IllegalArgumentException e) {
            OmoteLog.e("cursor may be broken");
            OmoteLog.printStackTrace(e);
            return null;
        }
    }

    /**
     * Builds the JSON with fixed keys and passes it to the PushLocalDataModel constructor. add and
     * the cursor reader both use it, so new and stored models have the same shape. Any
     * JSONException gives null.
     */
    @Nullable
    private PushLocalDataModel getPushLocalDataModelFromData(@Nullable String title,
                                                             @NonNull String message,
                                                             @NonNull Calendar when,
                                                             @NonNull String id,
                                                             @NonNull LocalNotificationPriority priority,
                                                             int notificationId,
                                                             @Nullable String imagePath,
                                                             @NonNull String extra,
                                                             @NonNull String scheduledId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("LOCAL_DATA_KEY_LABEL", id);
            // The scheduled-at string is derived from when, not passed in separately.
            jsonObject.put("LOCAL_DATA_KEY_SCHEDULED_AT",
                    UtilDataModelHelper.getFormattedDate(when));
            jsonObject.put("LOCAL_DATA_KEY_SCHEDULED_ID", scheduledId);
            // Android's JSONObject.put drops the key when the value is null, so a null title or
            // image path leaves that key out of the JSON.
            jsonObject.put("LOCAL_DATA_KEY_TITLE", title);
            jsonObject.put("LOCAL_DATA_KEY_MESSAGE", message);
            jsonObject.put("LOCAL_DATA_KEY_NOTIFICATION_ID", notificationId);
            jsonObject.put("LOCAL_DATA_KEY_IMAGE_PATH", imagePath);
            jsonObject.put("LOCAL_DATA_KEY_EXTRA", extra);
            jsonObject.put("LOCAL_DATA_KEY_PRIORITY", priority.getPriorityValue());
            jsonObject.put("LOCAL_DATA_KEY_WHEN", when.getTimeInMillis());
            return new PushLocalDataModel(jsonObject);
        } catch (JSONException e) {
            OmoteLog.e("Invalid Parameter");
            return null;
        }
    }

    /**
     * Looks only at the first row with this label. It returns true only when that row can be read.
     * If it can't, the database is recreated and false is returned, so add skips the delete
     * because no rows are left.
     */
    private boolean isExistSameLabelIdInDB(@NonNull String labelId) {
        boolean isExistDuplicateLabelId = false;
        // Try-with-resources closes both the cursor and the database when the block ends.
        try (SQLiteDatabase db = _helper.getReadableDatabase();
             Cursor cursor = db.query(NotificationPoolOpenHelper.TABLE_NAME, null,
                     NotificationPoolOpenHelper.KEY_LABEL + " = ?",
                     new String[]{labelId}, null, null, null)) {
            int size = cursor.getCount();
            if (size > 0) {
                if (cursor.moveToFirst()) {
                    PushLocalDataModel pushLocalDataModel =
                            getPushLocalDataModelFromCursor(cursor);

                    if (pushLocalDataModel == null) {
                        OmoteLog.e("db may be broken.");
                        recreateDB();
                    } else {
                        OmoteLog.d(pushLocalDataModel.getJsonData().toString());
                        isExistDuplicateLabelId = true;
                    }
                } else {
                    OmoteLog.e("failed cursor.moveToFirst().");
                }
            }
        }

        return isExistDuplicateLabelId;
    }

    /**
     * Deletes, one at a time by primary key, every row whose when value is earlier than now. For
     * example, with now at 2000 a row at 1000 goes and a row at 3000 stays.
     */
    private void removePassedNotificationFromDB() {

        Calendar now = Calendar.getInstance();
        long currentTimeMilliSeconds = now.getTimeInMillis();

        // The bound value is text, but the column's integer affinity makes SQLite compare it as a
        // number.
        try (SQLiteDatabase db = _helper.getWritableDatabase();
             Cursor cursor = db.query(NotificationPoolOpenHelper.TABLE_NAME,
                     new String[]{NotificationPoolOpenHelper.KEY_DB_ID,
                             NotificationPoolOpenHelper.KEY_WHEN,
                             NotificationPoolOpenHelper.KEY_MESSAGE},
                     NotificationPoolOpenHelper.KEY_WHEN + " < ?",
                     new String[]{Long.toString(currentTimeMilliSeconds)}, null, null, null)) {
            if (cursor.moveToFirst()) {
                do {
                    try {
                        long dbId = cursor.getLong(
                                cursor.getColumnIndexOrThrow(NotificationPoolOpenHelper.KEY_DB_ID));
                        long timeInMills = cursor.getLong(
                                cursor.getColumnIndexOrThrow(NotificationPoolOpenHelper.KEY_WHEN));
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(timeInMills);
                        String message = cursor.getString(cursor.getColumnIndexOrThrow(
                                NotificationPoolOpenHelper.KEY_MESSAGE));
                        String dateInfo = "remove passed push data : "
                                + "id : " + dbId + " : "
                                + UtilDataModelHelper.getFormattedDate(calendar)
                                + " : " + message;
                        OmoteLog.d(dateInfo);

                        // The literal "id" must stay equal to KEY_DB_ID, which is "id".
                        db.delete(NotificationPoolOpenHelper.TABLE_NAME,
                                "id = ?", new String[]{String.valueOf(dbId)});
                    } catch (IllegalArgumentException e) {
                        OmoteLog.e("fatal error in database");
                        recreateDB();
                        break;
                    }
                } while (cursor.moveToNext());
            }
        }
    }

    /**
     * push通知に使用したデータを一時的に保存するものです。
     *
     * @param title             通知のタイトルに利用する文字列
     * @param message           通知のメセージに利用する文字列
     * @param when              プッシュ通知が実行される時間
     * @param id                通知に使用するID
     * @param imagePath         通知のLargeIconに利用する画像データパス
     * @param localNotifierInfo 通知に付加する追加情報
     * @return 通知に使用したデータの保存に成功すれば、データを返却します。
     */
    public PushLocalDataModel add(@Nullable String title,
                                  @NonNull String message,
                                  @NonNull Calendar when,
                                  @NonNull String id,
                                  @NonNull LocalNotificationPriority priority,
                                  int notificationId,
                                  @Nullable String imagePath,
                                  @NonNull String localNotifierInfo) {
        // A new random UUID becomes the scheduled id, so every add gets a fresh one even when the
        // label repeats.
        String uniqueId = UUID.randomUUID().toString();
        PushLocalDataModel pushLocalDataModel = getPushLocalDataModelFromData(title, message, when,
                id, priority, notificationId, imagePath, localNotifierInfo, uniqueId);
        // The model is built before the database is touched, so invalid data returns null without
        // changing any row.
        if (pushLocalDataModel == null) {
            return null;
        }

        // Removing same-label rows before the insert leaves a single row for this label after the
        // add.
        if (isExistSameLabelIdInDB(id)) {
            removeNotificationFromDB(id);
        }

        addPushLocalDataModelToDB(pushLocalDataModel);
        OmoteLog.d(pushLocalDataModel.getJsonData().toString());

        // The purge runs after the insert, so a model whose when is already past is inserted,
        // removed at once and still returned.
        removePassedNotificationFromDB();

        return pushLocalDataModel;
    }

    /**
     * Pretty-prints each row's JSON with an indent of 2, one row per line. It stops at the first
     * row that can't be read, so the rows after it are left out.
     */
    @NonNull
    String getAllDBDescription() {
        StringBuilder resultString = new StringBuilder();
        for (
                Iterator<PushLocalDataModel> iter = getNotificationObjectListIterator(); iter.hasNext(); ) {
            PushLocalDataModel pushLocalDataModel = iter.next();
            if (pushLocalDataModel == null) break;
            try {
                JSONObject json = pushLocalDataModel.getJsonData();
                resultString.append(json.toString(2));
            } catch (JSONException e) {
                resultString.append("JSON ERROR");
            }
            // Uses the platform line separator between entries.
            resultString.append(System.getProperty("line.separator"));
        }
        return resultString.toString();
    }

    /**
     * Each call opens a new cursor over the whole table.
     */
    Iterator<PushLocalDataModel> getNotificationObjectListIterator() {
        return new NotificationPoolIterator();
    }

    void printAllDB() {
        OmoteLog.d("Print All Notification DB");
        OmoteLog.d(getAllDBDescription());
    }

    /**
     * Deletes the database file by the helper's name and builds a new helper. onCreate creates the
     * empty table again on the next open.
     */
    void recreateDB() {
        _context.deleteDatabase(_helper.getDatabaseName());
        _helper = new NotificationPoolOpenHelper(_context);
    }

    /**
     * Removes every row but keeps the table.
     */
    void removeAllNotification() {
        SQLiteDatabase db = _helper.getWritableDatabase();
        db.delete(NotificationPoolOpenHelper.TABLE_NAME, null, null);
    }

    /**
     * 登録済みの通知を意図的に削除します。
     *
     * @param id 削除する通知の種類を指すID
     */
    void removeNotificationFromDB(@NonNull String id) {
        // Deletes through the database from getReadableDatabase, which is normally the same
        // writable connection. Every row with the label is removed, not just the first.
        try (SQLiteDatabase db = _helper.getReadableDatabase();
             Cursor cursor = db.query(NotificationPoolOpenHelper.TABLE_NAME,
                     new String[]{NotificationPoolOpenHelper.KEY_DB_ID,
                             NotificationPoolOpenHelper.KEY_LABEL},
                     NotificationPoolOpenHelper.KEY_LABEL + " = ?",
                     new String[]{id}, null, null, null)) {
            if (cursor.moveToFirst()) {
                do {
                    try {
                        long dbId = cursor.getLong(
                                cursor.getColumnIndexOrThrow(NotificationPoolOpenHelper.KEY_DB_ID));

                        // The literal "id" has to match KEY_DB_ID.
                        db.delete(NotificationPoolOpenHelper.TABLE_NAME,
                                "id = ?", new String[]{String.valueOf(dbId)});
                    } catch (IllegalArgumentException e) {
                        OmoteLog.e("fatal error in database");
                        recreateDB();
                        break;
                    }
                } while (cursor.moveToNext());
            }
        }
    }

    /**
     * dbに保持した通知予定に関するデータを削除します。
     *
     * @param model 削除する対象を保持するデータ
     */
    void removePassedAndSameNotificationFromDB(@Nullable PushLocalDataModel model) {
        // Passed rows are purged even when model is null. Only a non-null model also removes the
        // rows with its label.
        removePassedNotificationFromDB();
        if (model != null) {
            String id = model.getId();
            removeNotificationFromDB(id);
        }
    }

    void removeSameNotification(@NonNull PushLocalDataModel model) {
        String id = model.getId();
        removeNotificationFromDB(id);
    }

    /**
     * Walks one cursor over the whole table, opened in the constructor. next reads the current row
     * and then advances. An unreadable row comes back as null instead of stopping the walk, so
     * callers must check for null.
     */
    private class NotificationPoolIterator implements Iterator<PushLocalDataModel> {
        @NonNull
        private Cursor _cursor;

        NotificationPoolIterator() {
            SQLiteDatabase db = _helper.getReadableDatabase();
            _cursor = db.query(NotificationPoolOpenHelper.TABLE_NAME,
                    null, null, null, null, null, null, null);
            _cursor.moveToFirst();
        }

        @Override
        public boolean hasNext() {
            // On an empty table moveToFirst fails and leaves the position at the count, so this
            // returns false at once. The cursor is closed once every row has been read.
            boolean hasNext = _cursor.getCount() > _cursor.getPosition();
            if (!hasNext) {
                _cursor.close();
            }
            return hasNext;
        }

        @Override
        public PushLocalDataModel next() {
            // next doesn't check the position itself, so callers must call hasNext first.
            PushLocalDataModel returnData = getPushLocalDataModelFromCursor(_cursor);
            _cursor.moveToNext();
            return returnData;
        }
    }
}
