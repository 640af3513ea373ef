/*
 * Keeps a local SQLite table of expression albums, one row per album name and type, and maps rows
 * to and from GifAlbum objects. The static helpers create their own helper and database for each
 * call and close both before returning. The instance methods take a database handle and close it
 * in their finally block, so a caller must pass a freshly opened handle to every call. Inserts are
 * wrapped in an RxJava Observable that runs on the io scheduler. Reads filter by type and keep
 * only the highest numeric version of each name.
 */
package com.lorrelix.pic.expression;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.lorrelix.baselibrary.utils.IoUtil;
import com.lorrelix.pic.model.GifAlbum;
import com.lorrelix.util.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ExpressionDbHelper extends SQLiteOpenHelper {
    /**
     * Used by every log call here and handed to the anonymous insert callable through getLogTag.
     */
    private static final String logTag = "com.lorrelix.pic.expression.i";

    public static final String TABLE_NAME = "ziipinexpression";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_VERSION = "version";
    public static final String COLUMN_POSITION = "position";
    public static final String COLUMN_INSERT_TIME = "inserttime";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_IS_DELETED = "isdeleted";
    public static final String COLUMN_TITLE="title";
    public static final String COLUMN_DESC="desc";

    /**
     * Values stored in the type column. insertAlbumCallable picks one from isCustom, and
     * queryAlbums and queryAlbum filter on it. replaceAlbums always writes 1, the default type.
     */
    public static final int TYPE_DEFAULT = 1;
    public static final int TYPE_CUSTOM = 2;

    /**
     * With version 1 and an empty onUpgrade, the schema is only ever built by onCreate on first
     * open.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "expression";


    public ExpressionDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * 按列表顺序为各表情写入倒序的位置
     */
    public static void updatePositions(Context context, List<GifAlbum> albums) {
        // A null or empty list returns before any database is opened.
        if (albums == null || albums.isEmpty()) {
            return;
        }
        ExpressionDbHelper ExpressionDbHelper = new ExpressionDbHelper(context);
        SQLiteDatabase db = ExpressionDbHelper.getWritableDatabase();
        try {
            // All updates share one transaction, so endTransaction commits them together only
            // after setTransactionSuccessful; an exception skips that call and rolls every row
            // back.
            db.beginTransaction();
            int size = albums.size();
            for (int i = 0; i<size; i++) {
                ContentValues values = new ContentValues();
                // Positions count down from the end of the list. For albums A, B and C (size 3), A
                // gets 2, B gets 1 and C gets 0, so the first album gets the highest value.
                values.put(COLUMN_POSITION, size-1-i);
                // Rows are matched by name, so a name with no row changes nothing and every row
                // sharing a name gets the same position.
                db.update(TABLE_NAME, values, COLUMN_NAME + "=?", new String[]{albums.get(i).getName()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
            ExpressionDbHelper.close();
        }
    }

    static String getLogTag() {
        return logTag;
    }

    /**
     * Returns the position of the first row with this name, or -1 when no row matches.
     */
    public static int getPositionByName(Context context, String name) {
        ExpressionDbHelper ExpressionDbHelper = new ExpressionDbHelper(context);
        SQLiteDatabase db = ExpressionDbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, new String[]{COLUMN_POSITION}, COLUMN_NAME + "=?", new String[]{name}, null, null, null);
            if (cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndex(COLUMN_POSITION));
            }
        } finally {
            IoUtil.close(cursor);
            db.close();
            ExpressionDbHelper.close();
        }

        return -1;
    }

    /**
     * Defers the callable until subscription and turns its single result into one onNext followed
     * by onComplete.
     */
    private static <T> Observable<T> createObservable(final Callable<T> func) {
        return Observable.create(emitter -> emitCallResult(func, emitter));
    }

    /**
     * A thrown exception is logged and passed to onError instead of a value, so subscribers see
     * either one value or an error.
     */
    private static void emitCallResult(Callable func, ObservableEmitter emitter) throws Exception{
        try{
            emitter.onNext(func.call());
            emitter.onComplete();
        }catch (Exception exception) {
            Logger.errorWithException(logTag, "Error reading from the database", exception);
            emitter.onError(exception);
        }
    }

    /**
     * The id argument is matched against the name column, not _id. The handle is closed afterwards
     * whatever happens.
     */
    public void updatePosition(SQLiteDatabase db, int position, String id) {
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_POSITION, position);
            db.update(TABLE_NAME, values, COLUMN_NAME + " = ?", new String[]{id});
        } catch (Exception e) {

        } finally {
            db.close();
        }
    }

    /**
     * Sets the deleted flag on every row with this name, of either type, and logs a failure
     * instead of throwing.
     */
    public void updateDeleted(SQLiteDatabase db, String id, int isDeleted) {
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_IS_DELETED, isDeleted);
            db.update(TABLE_NAME, values, COLUMN_NAME + " = ?", new String[]{id});
        } catch (Exception e) {
            Logger.debug(logTag, e.getMessage());
        } finally {
            db.close();
        }
    }


    /**
     * For each album, every row with its name is deleted and a fresh default-type row is inserted,
     * so a name ends with exactly one row. The whole loop is one transaction. Any exception,
     * including a null list, is caught before setTransactionSuccessful, so nothing is committed.
     */
    public void replaceAlbums(SQLiteDatabase db, List<GifAlbum> albums) {

        try {
            db.beginTransaction();
            for (int i = 0; i < albums.size(); i++) {
                db.delete(TABLE_NAME, COLUMN_NAME + " = ?", new String[]{albums.get(i).getName()});
                ContentValues values = new ContentValues();
                values.put(COLUMN_NAME, albums.get(i).getName());
                values.put(COLUMN_VERSION, albums.get(i).getVersion());
                values.put(COLUMN_IS_DELETED, albums.get(i).getDeleted());
                values.put(COLUMN_POSITION, albums.get(i).getExpressPosition());
                values.put(COLUMN_TYPE, 1);
                db.insert(TABLE_NAME, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.debug(logTag, "deleteAndInsert " + e.getMessage());
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Removes every row whose name matches the album's name, across both types.
     */
    public void deleteAlbum(SQLiteDatabase db, GifAlbum album) {

        try {
            db.delete(TABLE_NAME, COLUMN_NAME + " = ?", new String[]{album.getName()});
        } catch (Exception e) {
            Logger.debug(logTag, e.getMessage());
        } finally {
            db.close();
        }
    }

    /**
     * Same as deleteAlbum, but takes the name directly.
     */
    public void deleteAlbumByName(SQLiteDatabase db, String name) {

        try {
            db.delete(TABLE_NAME, COLUMN_NAME + " = ?", new String[]{name});
        } catch (Exception e) {
            Logger.debug(logTag, e.getMessage());
        } finally {
            db.close();
        }
    }


    /**
     * Building the callable touches nothing. The row is written only when call() runs. It returns
     * true after the insert and false on any Throwable. The handle is closed in finally, so each
     * callable works only once.
     */
    Callable<Boolean> insertAlbumCallable(final SQLiteDatabase db, final GifAlbum album, boolean isCustom) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                try {
                    ContentValues values = new ContentValues();

                    values.put(ExpressionDbHelper.COLUMN_NAME, album.getName());
                    values.put(ExpressionDbHelper.COLUMN_VERSION, album.getVersion());
                    values.put(ExpressionDbHelper.COLUMN_IS_DELETED, 0);
                    values.put(ExpressionDbHelper.COLUMN_DESC, album.getDescription());
                    values.put(ExpressionDbHelper.COLUMN_TITLE, album.getTitle());
                    values.put(ExpressionDbHelper.COLUMN_POSITION, album.getExpressPosition());
                    values.put(ExpressionDbHelper.COLUMN_IS_DELETED, album.getDeleted());
                    if (isCustom) {
                        values.put(ExpressionDbHelper.COLUMN_TYPE, TYPE_CUSTOM);
                    } else {
                        values.put(ExpressionDbHelper.COLUMN_TYPE, TYPE_DEFAULT);
                    }

                    db.insert(ExpressionDbHelper.TABLE_NAME, null, values);
                    return true;
                } catch (Exception e) {
                    Logger.debug(ExpressionDbHelper.getLogTag(), "insertAlbumData " + e.getMessage());
                    return false;
                } catch (Throwable e) {
                    return false;
                } finally {
                    db.close();
                }
            }
        };
    }

    /**
     * getWritableDatabase runs at once on the calling thread; only call() is deferred to the io
     * scheduler on subscription. If opening fails, the fallback emits false and has no
     * subscribeOn, so it emits on the subscriber's thread.
     */
    public Observable<Boolean> insertAlbum(GifAlbum album, boolean isCustom) {
        try {
            return createObservable(insertAlbumCallable(getWritableDatabase(), album, isCustom))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            return createObservable(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return false;
                }
            });
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table " + TABLE_NAME + "(" +
                COLUMN_ID + " integer primary key autoincrement," +
                COLUMN_NAME + " string," +
                COLUMN_VERSION + " string," +
                COLUMN_POSITION + " integer," +
                COLUMN_INSERT_TIME + " integer," +
                COLUMN_IS_DELETED + " integer," +
                COLUMN_TITLE + " string," +
                COLUMN_DESC + " string," +
                COLUMN_TYPE + " integer)";
        db.execSQL(sql);
    }

    /**
     * Returns the albums of one type in _id order. Any failure is logged and the albums gathered
     * so far are returned. The database is closed in every case.
     */
    public List<GifAlbum> queryAlbums(SQLiteDatabase db, boolean isCustom) {
        List<GifAlbum> albums = new ArrayList<>();
        int type = isCustom ? TYPE_CUSTOM : TYPE_DEFAULT;
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, null, COLUMN_TYPE + " = ?", new String[]{type+""},
                    null, null, COLUMN_ID + " asc");
            if (cursor.moveToFirst()) {
                int idIndex = cursor.getColumnIndex(COLUMN_ID);
                int nameIndex = cursor.getColumnIndex(COLUMN_NAME);
                int versionIndex = cursor.getColumnIndex(COLUMN_VERSION);
                int positionIndex = cursor.getColumnIndex(COLUMN_POSITION);
                int insertTimeIndex = cursor.getColumnIndex(COLUMN_INSERT_TIME);
                int typeIndex = cursor.getColumnIndex(COLUMN_TYPE);
                int titleIndex = cursor.getColumnIndex(COLUMN_TITLE);
                int descIndex = cursor.getColumnIndex(COLUMN_DESC);
                int isDeletedIndex = cursor.getColumnIndex(COLUMN_IS_DELETED);

                do {

                    // Rows with a null or empty name are skipped before any field is read.
                    if (!TextUtils.isEmpty(cursor.getString(nameIndex))) {//添加判断以避免空指针
                        int isDeleted = cursor.getInt(isDeletedIndex);
                        String fileName = cursor.getString(nameIndex);
                        String version = cursor.getString(versionIndex);

                        // Albums whose name contains "gif_imageEditor" are never returned here.
                        if(!fileName.contains("gif_imageEditor")){
                            GifAlbum album = new GifAlbum(fileName, version, 2);
                            album.setDescription(cursor.getString(descIndex));
                            album.setTitle(cursor.getString(titleIndex));
                            album.setDeleted(isDeleted);
                            album.setExpressPosition(cursor.getInt(positionIndex));
                            // 同名表情只保留版本号最高的一条
                            boolean isExist = false;
                            // Only the highest version of a name is kept. For rows ("a","1") then
                            // ("a","3"), 3 > 1 replaces the entry in its first slot, so list order
                            // follows first appearance. An equal or lower version keeps the
                            // earlier entry. A version that is not an integer throws
                            // NumberFormatException, which ends the scan through the catch below.
                            for (int i = 0; i < albums.size(); i++) {
                                String fileNamePath = albums.get(i).getName();
                                String fileVersion = albums.get(i).getVersion();
                                if (fileNamePath.equals(fileName)) {
                                    isExist = true;
                                    if (Integer.parseInt(version) > Integer.parseInt(fileVersion)) {
                                        albums.set(i, album);
                                    }
                                    break;
                                }
                            }
                            if (!isExist){
                                albums.add(album);

                            }
                        }

                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.debug(logTag, "queryLocalAlbum " + e.getMessage());
        } catch (Throwable e) {
        } finally {
            // Closes the handle passed in, so the caller can't reuse it.
            IoUtil.close(db);
            IoUtil.close(cursor);
        }
        return albums;
    }

    /**
     * Builds the album from the earliest row (by _id) with this type and name. It returns null
     * when none matches or on error, and always closes the database.
     */
    public GifAlbum queryAlbum(SQLiteDatabase db, String name, boolean isCustom){

        int type = isCustom ? TYPE_CUSTOM : TYPE_DEFAULT;
        Cursor cursor = null;
        GifAlbum album = null;
        try {
            cursor = db.query(TABLE_NAME, null, COLUMN_TYPE + " = ? and " + COLUMN_NAME + " = ?", new String[]{type+"",name},
                    null, null, COLUMN_ID + " asc");
            if (cursor.moveToFirst()) {
                int idIndex = cursor.getColumnIndex(COLUMN_ID);
                int versionIndex = cursor.getColumnIndex(COLUMN_VERSION);
                int positionIndex = cursor.getColumnIndex(COLUMN_POSITION);
                int insertTimeIndex = cursor.getColumnIndex(COLUMN_INSERT_TIME);
                int typeIndex = cursor.getColumnIndex(COLUMN_TYPE);
                int titleIndex = cursor.getColumnIndex(COLUMN_TITLE);
                int descIndex = cursor.getColumnIndex(COLUMN_DESC);
                int isDeleted = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_DELETED));
                String version = cursor.getString(versionIndex);
                album = new GifAlbum(name, version, 2);
                album.setDescription(cursor.getString(descIndex));
                album.setTitle(cursor.getString(titleIndex));
                album.setDeleted(isDeleted);
                album.setExpressPosition(cursor.getInt(positionIndex));
            }
        } catch (Exception e) {
            Logger.debug(logTag, "queryLocalAlbum " + e.getMessage());
        } finally {
            IoUtil.close(cursor);
            db.close();
            return album;
        }
    }

    /**
     * Writes the album's version to every row sharing its name, across both types.
     */
    public void updateVersion(SQLiteDatabase db, GifAlbum album) {

        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_VERSION, album.getVersion());
            db.update(TABLE_NAME, values, COLUMN_NAME + " = ?", new String[]{album.getName()});
        } catch (Exception e) {
            Logger.debug(logTag, e.getMessage());
        } finally {
            db.close();
        }
    }

    /**
     * No upgrade steps; DATABASE_VERSION is still 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
