/*
 * Keeps a local conversation of user feedback messages and replies in one SQLite table, where the
 * type column tells the two apart. Callers pass a database handle into each method, and each
 * method closes that handle once it has run, except insertReplies when its list is empty.
 * queryFeedbacks reads every row in _id order into FeedListItems carrying id, content and type,
 * and deleteFeedbacks removes rows by those same ids. A user message is a single insert, while a
 * batch of replies is written inside one transaction.
 */
package com.lorrelix.setting;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorrelix.api.model.FeedListItem;
import com.lorrelix.api.model.FeedResponse;
import com.lorrelix.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class FeedbackDbHelper extends SQLiteOpenHelper {

    private static final String TAG = "com.lorrelix.setting.m0";

    /**
     * 数据库名
     */
    private static final String DATABASE_NAME = "feedback";
    /**
     * 表名
     */
    public static final String TABLE_NAME = "ziipinfeedback";
    /**
     * 数据库版本，从1开始
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * 表主键,int
     */
    public static final String COLUMN_ID = "_id";
    /**
     * 类型（1:用户反馈;2:用户回复）
     */
    public static final String COLUMN_TYPE = "type";
    /**
     * 反馈或回复内容，string
     */
    public static final String COLUMN_CONTENT = "content";
    /**
     * 回复时间戳
     */
    public static final String COLUMN_TIME = "time";
    /**
     * 插入数据的时间（本地）
     */
    public static final String COLUMN_INSERT_TIME = "inserttime";
    /**
     * 备用字段
     */
    public static final String COLUMN_VALUE1 = "value1";
    /**
     * Spare string columns like value1; no method here reads or writes them.
     */
    public static final String COLUMN_VALUE2 = "value2";
    public static final String COLUMN_VALUE3 = "value3";

    /**
     * Stored in the type column by insertUserFeedback; TYPE_REPLY is stored by insertReplies.
     */
    public static final int TYPE_USER = 1;

    public static final int TYPE_REPLY = 2;

    public FeedbackDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite gives the declared type "string" NUMERIC affinity, so content that reads as a
        // number is stored as a number, and getString returns it as text again.
        String createTable = "create table " + TABLE_NAME + "(" +
                COLUMN_ID + " integer primary key autoincrement," +
                COLUMN_CONTENT + " string," +
                COLUMN_TYPE + " integer," +
                COLUMN_INSERT_TIME + " integer," +
                COLUMN_TIME + " integer," +
                COLUMN_VALUE1 + " string," +
                COLUMN_VALUE2 + " string," +
                COLUMN_VALUE3 + " string)";


        db.execSQL(createTable);

    }

    /**
     * Empty body: with DATABASE_VERSION at 1 no upgrade runs, and raising the version would leave
     * the existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * 删除列表中的反馈
     */
    public void deleteFeedbacks(SQLiteDatabase db, List<FeedListItem> all) {
        // One delete per item, matched on _id and run outside a transaction; an id with no
        // matching row deletes nothing.
        for (FeedListItem item : all) {
            String where = COLUMN_ID + "=?";
            String[] whereArgs = new String[]{"" + item.getId()};
            db.delete(TABLE_NAME, where, whereArgs);
        }
        // Runs even for an empty list, so the handle is closed in every case.
        db.close();
    }

    public void insertUserFeedback(SQLiteDatabase db, String text) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_TYPE, FeedbackDbHelper.TYPE_USER);
            contentValues.put(COLUMN_CONTENT, text);
            // inserttime is taken from the local clock; the time column stays null for user rows.
            contentValues.put(COLUMN_INSERT_TIME, System.currentTimeMillis());
            // insert reports a failed row by returning -1 rather than throwing, so the catch only
            // sees other exceptions.
            db.insert(TABLE_NAME, null, contentValues);

        } catch (Exception e) {
            Logger.debug(TAG, e.getMessage());
        } finally {
            db.close();

        }
    }


    public boolean insertReplies(SQLiteDatabase db, List<FeedResponse.FeedDetail> data) {
        boolean result;

        // An empty list returns false before any transaction starts, and the handle is left open.
        if (data.isEmpty()) {
            return false;
        }
        try {
            // A single transaction, so the batch is either kept whole or not at all.
            db.beginTransaction();
            for (int i = 0; i < data.size(); i++) {
                FeedResponse.FeedDetail reply = data.get(i);
                ContentValues contentValues = new ContentValues();
                contentValues.put(COLUMN_TYPE, TYPE_REPLY);
                contentValues.put(COLUMN_CONTENT, reply.getReply());
                // time holds the reply time sent with the reply, while inserttime below is local.
                contentValues.put(COLUMN_TIME, reply.getReply_time());
                contentValues.put(COLUMN_INSERT_TIME, System.currentTimeMillis());
                db.insert(TABLE_NAME, null, contentValues);
            }
            result = true;
            // Only marked successful after every row is inserted; if an exception leaves the loop,
            // endTransaction in finally rolls back the rows already inserted and the method
            // returns false.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.debug(TAG, e.getMessage());
            result = false;
        } finally {
            db.endTransaction();
            db.close();
        }
        return result;

    }


    public List<FeedListItem> queryFeedbacks(SQLiteDatabase db) {
        List<FeedListItem> items = new ArrayList<>();
        String table = TABLE_NAME;
        // Ascending _id returns rows in insertion order, oldest first.
        String orderBy = COLUMN_ID + " asc";
        Cursor cursor = db.query(table, null, null, null, null, null, orderBy);
        // On an empty table moveToFirst is false, and an empty list is returned after the cursor
        // and database are closed.
        if (cursor.moveToFirst()) {
            // Column indexes are looked up once, before the loop.
            int indexContent = cursor.getColumnIndex(COLUMN_CONTENT);
            int indexType = cursor.getColumnIndex(COLUMN_TYPE);
            int indexId = cursor.getColumnIndex(COLUMN_ID);
            do {
                String text = cursor.getString(indexContent);
                int type = cursor.getInt(indexType);
                // The time columns are not copied into the items.
                int id = cursor.getInt(indexId);
                FeedListItem item = new FeedListItem();
                item.setContent(text);
                item.setType(type);
                item.setId(id);
                items.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();

        db.close();
        return items;
    }

}
