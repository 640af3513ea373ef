/*
 * Tracks the expression albums: the built-in GIF albums, the album folders under the expression
 * directory, and the album rows in the database. The static initializer picks the built-in names
 * and album objects. getInstance builds the built-in list once through initAlbums, and the
 * instance methods read or change the database through ExpressionDbHelper. The observe methods
 * wrap disk scans, database reads and position saves in Observables that emit one value and then
 * complete, or report an error. The static lastIconPath and iconBitmap cache the decoded panel
 * icon, which setIconPath sets and getIconBitmap reads.
 */
package com.lorrelix.pic.expression;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.base.BaseObserver;
import com.lorrelix.baselibrary.utils.FileCopyUtils;
import com.lorrelix.baselibrary.utils.IoUtil;
import com.lorrelix.baselibrary.utils.JsonUtil;
import com.lorrelix.customskin.ai.AiSkinConfig;
import com.lorrelix.pic.model.GifAlbum;
import com.lorrelix.pic.util.ExpressionFileUtil;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.util.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ExpressionAlbumManager {

    public static GifAlbum albumSlotA;
    public static GifAlbum albumSlotB;
    public static GifAlbum albumSlotC;
    public static GifAlbum albumSlotD;
    public static GifAlbum albumSlotE;
    public static GifAlbum albumSlotF;
    public static GifAlbum albumSlotG;
    public static GifAlbum albumSlotH;
    public static GifAlbum albumSlotQ;
    public static GifAlbum albumSlotR;
    public static GifAlbum albumSlotS;
    public static GifAlbum albumSlotT;
    public static GifAlbum albumSlotU;
    /**
     * Assigned in the static block below; only the albums of the branch that runs get a value, so
     * salahAlbum stays null while isNewVersion returns true, and happyManAlbum and bts2020Album
     * stay null otherwise.
     */
    public static GifAlbum helloHiByeAlbum;
    public static GifAlbum animEmojiAlbum;
    public static GifAlbum funnyCatsAlbum;
    public static GifAlbum ramadan2020Album;
    public static GifAlbum delicateGirlAlbum;
    public static GifAlbum bts2020Album;
    public static GifAlbum happyManAlbum;
    public static GifAlbum salahAlbum;

    /**
     * Tag passed to Logger.debug throughout this class.
     */
    public static final String TAG = "com.lorrelix.pic.expression.d0";

    /**
     * Static initializers run in textual order, so the static block below replaces this array, in
     * both of its branches, before any method can read it.
     */
    static String[] albumNames = new String[]{
            "gif_milktea", "gif_masha", "gif_HappyNewYear2020",
    };
    /**
     * Built-in album objects in display order; null until getInstance first runs initAlbums.
     */
    private static List<GifAlbum> albumList;
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private static volatile ExpressionAlbumManager instance;
    /**
     * Path of the icon currently held in iconBitmap; setIconPath compares against it to skip
     * decoding the same file twice.
     */
    private static String lastIconPath;
    private static Bitmap iconBitmap;

    static {
        // isNewVersion always returns true, so this branch is the one that runs; the last
        // constructor argument descends in list order, from 10 for the first album down to 4.
        if (isNewVersion()) {
            albumNames = new String[]{
                    "gif_HelloHiBye", "gif_animEmoji", "gif_funnycats", "gif_happyman",//新版本能看到的表情包
                    "gif_delicategirl", "gif_BTS2020", "gif_Ramadan2020"
            };
            helloHiByeAlbum = new GifAlbum("gif_HelloHiBye", "1", 2, 10);
            animEmojiAlbum = new GifAlbum("gif_animEmoji", "1", 2, 9);
            funnyCatsAlbum = new GifAlbum("gif_funnycats", "1", 2, 8);
            happyManAlbum = new GifAlbum("gif_happyman", "3", 2, 7);
            delicateGirlAlbum = new GifAlbum("gif_delicategirl", "1", 2, 6);
            bts2020Album = new GifAlbum("gif_BTS2020", "1", 2, 5);
            ramadan2020Album = new GifAlbum("gif_Ramadan2020", "1", 2, 4);
        } else {
            albumNames = new String[]{
                    "gif_HelloHiBye", "gif_animEmoji", "gif_funnycats", "gif_Ramadan2020",//旧版本能看到的表情包
                    "gif_delicategirl", "gif_salah"
            };
            helloHiByeAlbum = new GifAlbum("gif_HelloHiBye", "1", 2, 9);
            animEmojiAlbum = new GifAlbum("gif_animEmoji", "1", 2, 8);
            funnyCatsAlbum = new GifAlbum("gif_funnycats", "1", 2, 7);
            ramadan2020Album = new GifAlbum("gif_Ramadan2020", "1", 2, 6);
            delicateGirlAlbum = new GifAlbum("gif_delicategirl", "1", 2, 5);
            salahAlbum = new GifAlbum("gif_salah", "2", 2, 3);
        }
    }

    /**
     * Returns the given albums in the order queryAlbums(db, false) returns their rows. A row with
     * no matching name is dropped, and so is an album with no row. A name that appears in two rows
     * adds the first matching album twice.
     */
    private List<GifAlbum> getAlbumsInDbOrder(Context context, List<GifAlbum> originalAlbums) {
        List<GifAlbum> result = new ArrayList<>();

        ExpressionDbHelper expressionDbHelper = new ExpressionDbHelper(context);
        SQLiteDatabase db = expressionDbHelper.getReadableDatabase();
        List<GifAlbum> albumListInDb = expressionDbHelper.queryAlbums(db, false);

        List<String> names = new ArrayList<>();
        for (int i = 0; i < originalAlbums.size(); i++) {
            names.add(originalAlbums.get(i).getName());
        }
        for (int j = 0; j < albumListInDb.size(); j++) {
            int index = names.indexOf(albumListInDb.get(j).getName());
            if (index != -1) {
                result.add(originalAlbums.get(index));
            }
        }

        return result;
    }

    /**
     * Like getAlbumsInDbOrder, but the rows are first sorted by expressPosition, highest first,
     * and rows whose deleted flag is 1 are skipped. For example, rows at positions 4, 10 and 7
     * yield the albums in the order 10, 7, 4. An album on disk with no row is left out.
     */
    private List<GifAlbum> getVisibleSortedAlbums(Context context, List<GifAlbum> originalAlbums) {
        List<GifAlbum> result = new ArrayList<>();

        ExpressionDbHelper expressionDbHelper = new ExpressionDbHelper(context);
        SQLiteDatabase db = expressionDbHelper.getReadableDatabase();
        List<GifAlbum> albumListInDb = expressionDbHelper.queryAlbums(db, false);

        Collections.sort(albumListInDb, new Comparator<GifAlbum>() {
            @Override
            public int compare(GifAlbum o1, GifAlbum o2) {
                return o2.getExpressPosition() - o1.getExpressPosition();
            }
        });

        List<String> names = new ArrayList<>();
        for (int i = 0; i < originalAlbums.size(); i++) {
            names.add(originalAlbums.get(i).getName());
        }
        for (int j = 0; j < albumListInDb.size(); j++) {
            GifAlbum album = albumListInDb.get(j);
            int index = names.indexOf(album.getName());
            if (index != -1 && album.getDeleted() != 1) {
                result.add(originalAlbums.get(index));
            }
        }

        return result;
    }

    /**
     * Deletes every entry in the expression directory except "custom"; if the directory is
     * missing, listFiles returns null and nothing happens.
     */
    public static void clearAlbumCache(Context context) {
        File file = new File(ExpressionFileUtil.getExpressionDir(context));
        File[] dirs = file.listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                String name = dir.getName();
                if (!name.equals("custom")) {
                    deleteAlbumDir(context, name);
                }
            }
        }
    }

    /**
     * Any failure is logged and swallowed, so callers carry on even if the folder remains.
     */
    public static void deleteAlbumDir(Context context, String name) {
        try {
            File downloadDir = new File(ExpressionFileUtil.getExpressionDir(context)
                    + "/" + name);
            ExpressionFileUtil.deleteFile(downloadDir);
        } catch (Exception e) {
            Logger.debug(TAG, e.getMessage());
        }
    }

    public static Bitmap getIconBitmap() {
        return iconBitmap;
    }

    /**
     * The second null check under the lock stops two threads from both building the list.
     * initAlbums assigns instance only after albumList is filled, so a thread that sees a non-null
     * instance also sees the list.
     */
    public static ExpressionAlbumManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ExpressionAlbumManager.class) {
                if (instance == null) {
                    initAlbums(context);
                }
            }
        }
        return instance;
    }

    /**
     * Fills albumList from the static album fields in a fixed order that matches albumNames for
     * the same branch.
     */
    private static void initAlbums(Context context) {
        albumList = new ArrayList<>();

        if (isNewVersion()) {
            albumList.add(helloHiByeAlbum);
            albumList.add(animEmojiAlbum);
            albumList.add(funnyCatsAlbum);
            albumList.add(happyManAlbum);
            albumList.add(delicateGirlAlbum);
            albumList.add(bts2020Album);
            albumList.add(ramadan2020Album);
        } else {
            albumList.add(helloHiByeAlbum);
            albumList.add(animEmojiAlbum);
            albumList.add(funnyCatsAlbum);
            albumList.add(ramadan2020Album);
            albumList.add(delicateGirlAlbum);
            albumList.add(salahAlbum);
        }

        instance = new ExpressionAlbumManager();
    }

    /**
     * Decides whether a file or pack name belongs to a built-in or reserved album. replace strips
     * image extensions anywhere in the name, not only at the end. If that fails to match, the text
     * after the last underscore is cut off and the checks run again. For example,
     * "gif_funnycats_3.gif" becomes "gif_funnycats_3", misses, is cut to "gif_funnycats" and
     * returns true. Any exception, such as a null packName, also returns true.
     */
    public static boolean isDefaultAlbumName(String packName) {
        try {
            List<String> nameList = Arrays.asList(albumNames);
            String packName_tmp = packName.replace(".webp", "").replace(".png", "").replace(".jpg", "").replace(".jpeg", "").replace(".gif", "");
            if (nameList.contains(packName_tmp)) {
                return true;
            }
            if ("emoji".equals(packName)) {
                return true;
            }
            if (AiSkinConfig.ALBUM_NAME.equals(packName)) {
                return true;
            }
            if ("gif_imageEditor".equals(packName)) {
                return true;
            }
            int index = packName_tmp.lastIndexOf("_");
            if (index != -1) {
                packName_tmp = packName_tmp.substring(0, index);
            }
            if (nameList.contains(packName_tmp)) {
                return true;
            }
            if ("gif_imageEditor".equals(packName_tmp)) {
                return true;
            }
            if (AiSkinConfig.ALBUM_NAME.equals(packName_tmp)) {
                return true;
            }
            if ("emoji_maker".equals(packName_tmp)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    private static boolean isNewVersion() {
        return true;
    }

    /**
     * Emits one two-element array: index 0 holds the folder albums from getDiskAlbums, index 1 the
     * deduplicated rows from getDistinctDbAlbums. Any exception goes to onError instead of
     * escaping the subscription.
     */
    private void emitAlbumLists(Context context, boolean isEmoj, ObservableEmitter<Object[]> e) throws Exception {
        try {
            Object[] result = new Object[2];
            result[0] = getDiskAlbums(context, isEmoj);
            result[1] = getDistinctDbAlbums(context, isEmoj);
            e.onNext(result);
            e.onComplete();
        } catch (Exception exception) {
            e.onError(exception);
        }
    }

    /**
     * Removes the "tmp" folder, then reads info.json for each built-in name. Unless isEmoj is set,
     * it also reads every other folder except the built-in ones, "gif_good" and "custom". A file
     * that fails to parse is skipped, not fatal.
     */
    private void emitAlbumsFromDisk(Context context, boolean isEmoj, ObservableEmitter<List<GifAlbum>> e) throws Exception {
        try {
            List<GifAlbum> albumList = new ArrayList<>();
            try {
                // Calling getInstance here also makes sure the built-in list exists before it is
                // used.
                String[] defaultNames = getInstance(context).getAlbumNames();
                deleteAlbumDir(context, "tmp");
                for (String name : defaultNames) {
                    final String infoNow = ExpressionFileUtil.getExpressionDir(context)
                            + "/" + name + "/info.json";
                    File infoNowFile = new File(infoNow);
                    if (infoNowFile.exists()) {
                        FileReader fileReader = null;
                        try {
                            fileReader = new FileReader(infoNow);
                            GifAlbum temp = JsonUtil.getInstance().fromJson(fileReader, GifAlbum.class);
                            if (temp != null) {
                                temp.initStatus(context);
                                albumList.add(temp);
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        } finally {
                            IoUtil.close(fileReader);
                        }
                    }
                }

                //如果加载的是自定义表情包，就可以直接返回。
                if (!isEmoj) {

                    //如果加载的不是自定义表情包，就要扫描目录，找到本身就存在的表情包用户自己添加的。
                    File[] fileAlbumDirs = new File(ExpressionFileUtil.getExpressionDir(context)).listFiles();

                    if (fileAlbumDirs != null) {
                        for (File dir : fileAlbumDirs) {
                            String folderName = dir.getName();

                            boolean find = false;
                            for (String albumName : getInstance(context).getAlbumNames()) {
                                if (albumName.equals(folderName)) {
                                    find = true;
                                    break;
                                }
                            }
                            if (find || folderName.equals("gif_good") || folderName.equals("custom"))
                                continue;  //如果是默认列表中的，跳过

                            final String tmpInfo = ExpressionFileUtil.getExpressionDir(context)
                                    + "/" + folderName + "/info.json";
                            File infoFile = new File(tmpInfo);
                            if (infoFile.exists()) {
                                FileReader fileReader = null;
                                try {
                                    fileReader = new FileReader(tmpInfo);
                                    GifAlbum temp = JsonUtil.getInstance().fromJson(fileReader, GifAlbum.class);

                                    if (temp != null) {
                                        temp.initStatus(context);
                                        albumList.add(temp);
                                    }
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                } finally {
                                    IoUtil.close(fileReader);
                                }
                            }
                        }
                    }
                }
                // For non-emoji loads, getVisibleSortedAlbums keeps only albums with a non-deleted
                // database row, ordered by position. The emoji list is emitted unfiltered, in
                // built-in name order.
                e.onNext(isEmoj ? albumList : getVisibleSortedAlbums(context, albumList));
                e.onComplete();
            } catch (Exception exception) {
                e.onError(exception);
            }
        } catch (Throwable throwable) {
            throw throwable;
        }
    }

    /**
     * Writes the new positions, then emits a placeholder Object only to signal success before
     * completing.
     */
    private static void emitSaveAlbums(Context context, List rowData, ObservableEmitter<Object> e) throws Exception {
        try {
            ExpressionDbHelper.updatePositions(context, rowData);
            e.onNext(new Object());
            e.onComplete();
        } catch (Exception exception) {
            e.onError(exception);
        }
    }

    /**
     * Decodes as if the image were authored at 320 dpi, scaling it to the device density; on a 480
     * dpi device a 100 px wide icon comes out 150 px wide. A null path falls back to the bundled
     * to_gif drawable. Any Throwable, including running out of memory, yields null.
     */
    private static Bitmap loadIconBitmap(Context context, String path) {
        try {
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inTargetDensity = context.getApplicationContext()
                    .getResources().getDisplayMetrics().densityDpi;
            op.inScreenDensity = context.getApplicationContext()
                    .getResources().getDisplayMetrics().densityDpi;
            op.inDensity = 320;
            if (path != null) {
                return BitmapFactory.decodeFile(path, op);
            } else {
                return BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.to_gif, op);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    /**
     * A null path is never treated as cached, so repeated null calls decode the fallback drawable
     * each time. BaseApp.appContext is used because callers pass no context.
     */
    public static void setIconPath(String path) {
        if (lastIconPath != null && lastIconPath.equals(path)) {
            return;
        }
        lastIconPath = path;
        iconBitmap = loadIconBitmap(BaseApp.appContext, lastIconPath);
    }

    /**
     * Hands the album to ExpressionDbHelper.updateVersion on a writable database; errors propagate
     * to the caller.
     */
    public void saveAlbum(final Context context, GifAlbum album) {
        ExpressionDbHelper expressionDbHelper = new ExpressionDbHelper(context);
        SQLiteDatabase db = expressionDbHelper.getWritableDatabase();

        expressionDbHelper.updateVersion(db, album);
    }

    public void setAlbumPosition(final Context context, String name, int position) {
        ExpressionDbHelper expressionDbHelper = new ExpressionDbHelper(context);
        SQLiteDatabase db = expressionDbHelper.getWritableDatabase();

        expressionDbHelper.updatePosition(db, position, name);
    }

    /**
     * Needs getInstance to have run first, because albumList is null until then. A built-in album,
     * matched by name, gets its deleted flag set to 1, the value getVisibleSortedAlbums hides, and
     * any error is ignored. Any other album is passed to deleteAlbum.
     */
    public void addOrRestoreAlbum(Context context, GifAlbum album) {
        ExpressionDbHelper expressionDbHelper = new ExpressionDbHelper(context);
        for (GifAlbum localAlbum : albumList) {
            if (localAlbum.getName().equals(album.getName())) {
                try {
                    SQLiteDatabase db = expressionDbHelper.getWritableDatabase();

                    expressionDbHelper.updateDeleted(db, album.getName(), 1);
                } catch (Exception e) {
                }

                return;
            }
        }
        try {
            SQLiteDatabase db = expressionDbHelper.getWritableDatabase();

            expressionDbHelper.deleteAlbum(db, album);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeAlbum(Context context, String name) {
        ExpressionDbHelper expressionDbHelper = new ExpressionDbHelper(context);
        SQLiteDatabase db = expressionDbHelper.getWritableDatabase();

        expressionDbHelper.deleteAlbumByName(db, name);
    }

    /**
     * Removes "tmp", then reads info.json in each folder. Folders whose absolute path contains the
     * editor, AI skin, emoji maker or recent names are skipped. With customed set, only "gif_good"
     * and "custom" are returned; otherwise every other folder is. A failure in one folder,
     * including a null parse result, is logged and that folder skipped.
     */
    public List<GifAlbum> getDiskAlbums(Context context, boolean customed) {
        List<GifAlbum> datalist = new ArrayList<>();

        deleteAlbumDir(context, "tmp");
        File[] files = new File(ExpressionFileUtil.getExpressionDir(context)).listFiles();

        if (files != null) {
            for (File now : files) {
                String path = now.getAbsolutePath();
                if (path != null && (path.contains("emoji_maker")
                        || path.contains("gif_imageEditor")
                        || path.contains(AiSkinConfig.ALBUM_NAME)
                        || path.contains("gif_recent"))
                ) {
                    continue;
                }
                InputStream is = null;
                FileReader fileReader = null;
                try {
                    String name = now.getName();
                    final String infoNow = ExpressionFileUtil.getExpressionDir(context) + File.separator + name + File.separator + "info.json";
                    if (new File(infoNow).exists()) {
                        fileReader = new FileReader(infoNow);
                        GifAlbum temp = JsonUtil.getInstance().fromJson(fileReader, GifAlbum.class);
                        temp.initStatus(context);
                        // Closed now because fileReader may be reassigned below; the finally block
                        // closes whichever reader it holds last.
                        IoUtil.close(fileReader);
                        if (name.equals("gif_good") || name.equals("custom")) {
                            if (customed) {
                                if (name.equals("custom")) {
                                    String version = temp.getVersion();
                                    // A custom album at version "1" is re-extracted from the
                                    // bundled custom.zip over the expression directory, and its
                                    // info.json is read again so the returned album reflects the
                                    // extracted copy.
                                    if ("1".equals(version)) {
                                        is = context.getAssets().open("custom.zip");
                                        FileCopyUtils.unzip(is,
                                                ExpressionFileUtil.getExpressionDir(context), true);
                                        fileReader = new FileReader(infoNow);
                                        temp = JsonUtil.getInstance().fromJson(fileReader, GifAlbum.class);
                                        temp.initStatus(context);
                                    }
                                }
                                datalist.add(temp);
                            }
                        } else {
                            if (!customed)
                                datalist.add(temp);
                        }
                    }
                } catch (Exception e) {
                    Logger.debug(TAG, e.getMessage());
                } finally {
                    IoUtil.close(is);
                    IoUtil.close(fileReader);
                }
            }
        }
        return datalist;
    }

    /**
     * Keeps the first row for each name, in query order; rows A, B, A give A, B. If the name
     * comparison throws, find is reset to false and that row is kept.
     */
    public List<GifAlbum> getDistinctDbAlbums(Context context, boolean customed) {

        ExpressionDbHelper expressionDbHelper = new ExpressionDbHelper(context);
        SQLiteDatabase db = expressionDbHelper.getReadableDatabase();
        List<GifAlbum> dataList = expressionDbHelper.queryAlbums(db, customed);
        List<GifAlbum> datalist = new ArrayList<>();

        //根据名称进行去重
        for (GifAlbum gifAlbum : dataList) {
            boolean find = false;
            for (GifAlbum gifAlbum1 : datalist) {
                try {
                    if (gifAlbum1.getName().equals(gifAlbum.getName())) {
                        find = true;
                    }
                } catch (Exception e) {
                    find = false;
                }
            }
            if (!find) {
                datalist.add(gifAlbum);
            }
        }

        return datalist;
    }

    /**
     * Returns the shared list itself, or null before getInstance has run.
     */
    public List<GifAlbum> getAlbumList() {
        return albumList;
    }

    /**
     * Returns the shared static array, so changes made by a caller are seen by every other user.
     */
    public String[] getAlbumNames() {
        return albumNames;
    }

    /**
     * Nothing runs until subscription; with no scheduler given, the disk and database work runs on
     * whatever thread subscribes.
     */
    public Observable<Object[]> observeAlbumLists(final Context context, final boolean isEmoj) {
        return Observable.create(e -> emitAlbumLists(context, isEmoj, e));
    }

    /**
     * Fire-and-forget: the insert result is delivered on the main thread and only logged, so the
     * caller never learns whether it succeeded.
     */
    public void insertAlbumToDb(Context context, GifAlbum albumToAdd, boolean customed) {
        ExpressionDbHelper expressionDbHelper = new ExpressionDbHelper(context);
        expressionDbHelper.insertAlbum(albumToAdd, customed)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        Logger.debug(TAG, " insertToDb " + " onNext");
                    }

                    @Override
                    public void onError(Throwable t) {
                        Logger.debug(TAG, " insertToDb " + t.getMessage());
                    }
                });
    }

    /**
     * Deferred like observeAlbumLists; each subscription rescans the disk.
     */
    public Observable<List<GifAlbum>> observeDiskAlbums(final Context context, final boolean isEmoj) {
        return Observable.create(e -> {
            emitAlbumsFromDisk(context, isEmoj, e);
        });
    }

    /**
     * Each subscription rewrites the positions of rowData through
     * ExpressionDbHelper.updatePositions.
     */
    public Observable<Object> observeSaveAlbums(final Context context, final List<GifAlbum> rowData) {
        return Observable.create(e -> emitSaveAlbums(context, rowData, e));
    }

    /**
     * Passes the album to ExpressionDbHelper.deleteAlbum on a writable database, the same call
     * used for non-built-in albums in addOrRestoreAlbum; failures are printed and swallowed.
     */
    public void saveAlbumToDb(Context context, GifAlbum album) {
        ExpressionDbHelper expressionDbHelper = new ExpressionDbHelper(context);

        try {
            SQLiteDatabase db = expressionDbHelper.getWritableDatabase();

            expressionDbHelper.deleteAlbum(db, album);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
