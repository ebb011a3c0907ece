/*
 * Keeps requests awaiting resend as rows of an SQLite table, opened through RetryQueueOpenHelper,
 * and exposes them as a first-in, first-out queue. enqueue inserts a row, dequeue reads the row
 * with the lowest id and deletes it, and count and toString only read the table. A lazily created
 * holder supplies one instance shared by the whole process. enqueue and dequeue lock on that
 * instance, so a row is handed out once even when several retry passes run.
 */
package jp.zenvanex.omotenashi;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * リクエスト履歴(再送用)
 */
class RetryQueue {

    public static final int MAX_RETRY_COUNT = 5;

    /**
     * Table and column names used by every query here; they have to match the schema the open
     * helper creates.
     */
    private static final String TABLE_NAME = "requests";
    private static final String COLUMN_NAME_ID = "id";
    private static final String COLUMN_NAME_URL = "url";
    private static final String COLUMN_NAME_EVENT_DATE = "event_date";
    private static final String COLUMN_NAME_BODY = "body";
    private static final String COLUMN_NAME_COUNT = "count";

    /**
     * DBアクセスを補助するオブジェクト
     */
    @NonNull
    private final RetryQueueOpenHelper mHelper;

    /**
     * コンストラクタ。
     */
    private RetryQueue() {
        // The helper is created together with the single instance and serves every database call
        // below.
        mHelper = new RetryQueueOpenHelper();
    }

    /**
     * インスタンス取得メソッドに来るまで初期化処理を遅らせるためのホルダー
     */
    static class Holder {
        /**
         * The JVM initializes Holder on the first getInstance call, so the instance and its helper
         * are created lazily and only once, without explicit locking.
         */
        private static final RetryQueue sInstance = new RetryQueue();

        private Holder() {
        }
    }

    /**
     * インスタンス取得
     *
     * @return インスタンス
     */
    @NonNull
    public static RetryQueue getInstance() {
        return RetryQueue.Holder.sInstance;
    }

    /**
     * Queueの内容がJSON形式で取得できる。
     *
     * @return キューの内容
     */
    @Override
    public String toString() {
        // Builds a JSON array with one object per row, indented by four spaces; enqueue logs it
        // after each insert, so the whole table is dumped every time.
        JSONArray jsonArray = new JSONArray();

        Cursor cursor = null;
        try {
            SQLiteDatabase db = mHelper.getReadableDatabase();
            cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                JSONObject json = new JSONObject();
                json.put(COLUMN_NAME_ID, cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_ID)));
                json.put(COLUMN_NAME_URL, cursor.getString(cursor.getColumnIndex(COLUMN_NAME_URL)));
                json.put(COLUMN_NAME_EVENT_DATE, cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_EVENT_DATE)));
                json.put(COLUMN_NAME_BODY, cursor.getString(cursor.getColumnIndex(COLUMN_NAME_BODY)));
                json.put(COLUMN_NAME_COUNT, cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_COUNT)));
                jsonArray.put(json);
            }
            return jsonArray.toString(4);

        } catch (JSONException e) {
            // A JSON error yields a fixed marker string instead of a partial dump.
            return "Invalid Value";

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Queueに要素を追加する。
     *
     * @param data 追加要素
     */
    public synchronized void enqueue(@NonNull RetryData data) {
        // No id is put here; fetchOldest relies on the id the database stores to find the oldest
        // row.
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_URL, data.getUrl());
        values.put(COLUMN_NAME_EVENT_DATE, data.getEventDate());
        values.put(COLUMN_NAME_BODY, data.getBody());
        values.put(COLUMN_NAME_COUNT, data.getCount());

        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.insert(TABLE_NAME, null, values);

        OmoteLog.d("Retry Queue enqueued. %s", toString());
    }

    /**
     * IDが古いデータを1つ取り出す。
     *
     * @return 先頭要素
     */
    @Nullable
    public synchronized RetryData dequeue() {
        /* DB開く */
        SQLiteDatabase db = mHelper.getWritableDatabase();

        /* DBが空なら即座に復帰 */
        if (count() <= 0) {
            // count is not synchronized itself, but here it runs under dequeue's lock.
            return null;
        }

        /* DBからデータを取得 */
        RetryData data = fetchOldest(db);
        // Fetch and delete happen under one lock, so two callers can never receive the same row;
        // the row is gone from the table before the caller tries to resend it.
        if (data != null) {
            delete(db, data.getId());
        }

        return data;
    }

    /**
     * 要素数を取得する。
     *
     * @return 要素数
     */
    public long count() {
        String sql = String.format("select count(*) from %s", TABLE_NAME);

        Cursor cursor = null;
        try {
            SQLiteDatabase db = mHelper.getReadableDatabase();
            cursor = db.rawQuery(sql, null);
            // count(*) yields a single row, so moving to the last row places the cursor on it.
            cursor.moveToLast();

            return cursor.getLong(0);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * DBからIDが古いデータを1つ取り出す。
     * <p>
     * DBのエントリが空の場合はnullを返す。
     *
     * @param db DB
     * @return 先頭要素
     */
    @Nullable
    private RetryData fetchOldest(@NonNull SQLiteDatabase db) {
        Cursor cursor = null;

        try {
            // Sorting by id in ascending order with a limit of 1 selects the row with the smallest
            // id.
            cursor = db.query(TABLE_NAME, null, null, null, null, null, COLUMN_NAME_ID + " asc", "1");
            // An empty table gives no first row, and null is returned.
            if (!cursor.moveToFirst()) {
                return null;
            }

            long id = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_ID));
            String url = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_URL));
            // event_date is read as a string here while toString reads it as a long; the cursor
            // converts the stored value either way.
            String eventDate = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_EVENT_DATE));
            String body = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_BODY));
            int retryCount = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_COUNT));

            return new RetryData(id, url, eventDate, body, retryCount);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * DBから指定IDのエントリを削除する。
     *
     * @param db DB
     * @param id エントリID
     */
    private void delete(@NonNull SQLiteDatabase db, long id) {
        // The id is passed as a bound argument rather than spliced into the where clause.
        db.delete(TABLE_NAME, COLUMN_NAME_ID + " = ?", new String[]{String.valueOf(id)});
    }
}
