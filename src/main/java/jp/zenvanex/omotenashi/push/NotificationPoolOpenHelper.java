/*
 * Defines the single-table SQLite schema for the notification pool, as column-name constants that
 * NotificationPool uses for every query, and creates the table the first time the file is opened.
 * The version is 1 and onUpgrade does nothing, so an existing file keeps the table it was created
 * with.
 */
package jp.zenvanex.omotenashi.push;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

class NotificationPoolOpenHelper extends SQLiteOpenHelper {

    /**
     * recreateDB deletes the file by this name through getDatabaseName.
     */
    static final String DB_NAME = "notification.db";
    private static final int DB_VERSION = 1;

    static String TABLE_NAME = "notification";

    /**
     * NotificationPool's delete clauses also write this name as the literal "id".
     */
    static String KEY_DB_ID = "id";
    static String KEY_SCHEDULED_AT = "schedule_at";
    static String KEY_SCHEDULED_ID = "schedule_id";
    static String KEY_TITLE = "message_title";
    static String KEY_MESSAGE = "message_text";
    static String KEY_WHEN = "time_in_millis";
    static String KEY_EXPIRE = "expires_at";

    // ID
    static String KEY_LABEL = "label_id";
    static String KEY_PRIORITY = "priority";
    static String KEY_NOTIFICATION_ID = "notification_id";
    static String KEY_IMAGE_PATH = "image_path";
    static String KEY_EXTRA = "extra_text";

    // すべてのデータを含んだJSONテキスト
    static String KEY_JSON = "json";

    NotificationPoolOpenHelper(@NonNull Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(@NonNull SQLiteDatabase sqLiteDatabase) {
        // Title and image path are the only nullable text columns, matching the nullable
        // parameters of NotificationPool.add. The numeric columns default to 0.
        String sql = "create table " + TABLE_NAME + " ( "
                + KEY_DB_ID
                + " integer not null primary key autoincrement, "
                + KEY_SCHEDULED_AT + " text not null, "
                + KEY_SCHEDULED_ID + " text not null, "
                + KEY_TITLE + " text, "
                + KEY_MESSAGE + " text not null, "
                + KEY_WHEN + " integer not null default 0, "
                + KEY_EXPIRE + " integer not null default 0, "
                + KEY_LABEL + " text not null, "
                + KEY_PRIORITY + " integer not null default 0, "
                + KEY_NOTIFICATION_ID + " integer not null default 0, "
                + KEY_IMAGE_PATH + " text, "
                + KEY_EXTRA + " text not null, "
                + KEY_JSON + " text not null"
                + ");";

        sqLiteDatabase.execSQL(sql);
    }

    @Override
    public void onUpgrade(@NonNull SQLiteDatabase sqLiteDatabase,
                          int oldVersion,
                          int newVersion) {
        // no-op
    }
}
