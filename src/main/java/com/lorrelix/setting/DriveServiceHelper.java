/*
 * Backs up keyboard data to the Drive app-data folder and restores it from there. Each public
 * method wraps a private worker in a Task on one single-thread executor, so queued sync, download,
 * upload and clear jobs run one at a time in call order. The Drive ID of each uploaded file is
 * kept in preferences under a fixed key. An upload updates the file behind a stored ID, or creates
 * a new file and stores its ID, and a clear blanks those keys. A restore downloads every listed
 * file, routes it by name, and applies settings, paste and quick lists, dictionaries or custom
 * emoji.
 */
package com.lorrelix.setting;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.lantarex.ime.ConvertDictUtils;
import com.lantarex.ime.EngineFlags;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.api.model.PasteInfo;
import com.lorrelix.api.model.QuickInfo;
import com.lorrelix.api.model.RefreshCustomEmojiEvent;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.FileCopyUtils;
import com.lorrelix.baselibrary.utils.IoUtil;
import com.lorrelix.baselibrary.utils.JsonUtil;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.ime.correct.AutoCorrectHelper;
import com.lorrelix.ime.cursor.InputCursorHelper;
import com.lorrelix.ime.enfr.EnFrLayoutConfig;
import com.lorrelix.ime.enfr.EnFrManager;
import com.lorrelix.ime.lang.GlobalLangHelper;
import com.lorrelix.ime.setting.InputHelpSettings;
import com.lorrelix.keyboard.config.KeyboardApp;
import com.lorrelix.keyboard.slide.SlideManager;
import com.lorrelix.pic.util.ExpressionFileUtil;
import com.lorrelix.puick.lock.LockHelper;
import com.lorrelix.puick.paste.PasteUtilKt;
import com.lorrelix.puick.quick.QuickUtilKt;
import com.lorrelix.softkeyboard.view.ArabicNumSettings;
import com.lorrelix.sound.SoundManager;
import com.lorrelix.util.DictPathUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import event.KeyboardChangeEvent;

import theme.ThemeHelper;

import okio.BufferedSink;
import okio.Okio;

import org.greenrobot.eventbus.EventBus;

import settings.ImeConfigBackup;
import settings.SettingsStore;

public class DriveServiceHelper {
    /**
     * Every Task this class creates runs on this one thread, in submission order, so two jobs
     * never touch the cached files or the ID preferences at the same time.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    private final Drive drive;
    /**
     * Starting value for syncDriveFileIds. The result equals it only when no file supplies a
     * different modified time, so an empty folder returns -1 while this is unset. It is public, so
     * callers can change it between syncs.
     */
    public long lastModified = -1;
    private static final String quickTextKey = "quickText";
    private static final String pasteTextKey = "pasteText";

    public DriveServiceHelper(Drive drive) {
        this.drive = drive;
    }

    /**
     * Maps a dictionary type name to the preference key that holds its Drive file ID. Several
     * names share one key (arabic, persianios and kzlatin2 all use ARABIC_DRIVE_FILE), so those
     * names share one stored ID. An unknown name gives an empty string, which callers treat as
     * having no slot and skip.
     */
    private String getLanguageDriveKey(String type) {
        if ("arabic".equals(type) || "persianios".equals(type) || "kzlatin2".equals(type)) {
            return "ARABIC_DRIVE_FILE";
        } else if ("english".equals(type)) {
            return "ENGLISH_DRIVE_FILE";
        } else if ("french".equals(type) || "russian".equals(type)) {
            return "FRENCH_DRIVE_FILE";
        } else if ("latin".equals(type)) {
            return "LATIN_DRIVE_FILE";
        } else if ("arabicNodot".equals(type)) {
            return "ARABIC_NODOT_DRIVE_FILE";
        }
        return "";
    }


    private static final String imeConfigKey = "imeConfig";
    private static final String typeKey = "type";

    /**
     * Gives the preference key for the dictionary at this index of DictPathUtils.getDictFiles.
     * Only indexes 0 to 7 have a slot; any other index returns null, including the -1 from a
     * failed lookup.
     */
    private String getForbiddenDriveFileKey(int index) {
        if (index == 0) {
            return "FORBIDDEN_DRIVE_FILE0";
        } else if (index == 1) {
            return "FORBIDDEN_DRIVE_FILE1";
        } else if (index == 2) {
            return "FORBIDDEN_DRIVE_FILE2";
        } else if (index == 3) {
            return "FORBIDDEN_DRIVE_FILE3";
        } else if (index == 4) {
            return "FORBIDDEN_DRIVE_FILE4";
        } else if (index == 5) {
            return "FORBIDDEN_DRIVE_FILE5";
        } else if (index == 6) {
            return "FORBIDDEN_DRIVE_FILE6";
        } else if (index == 7) {
            return "FORBIDDEN_DRIVE_FILE7";
        }
        return null;
    }

    /**
     * Returns the position of the exact name in the dictionary list for the given flag. It returns
     * -1 when the list is null or lacks the name, and the position picks the slot in
     * getForbiddenDriveFileKey.
     */
    private int indexOfLanguage(String language, boolean convert) {
        String[] languageArr = DictPathUtils.getDictFiles(convert);
        if (languageArr == null) {
            return -1;
        }
        return Arrays.asList(languageArr).indexOf(language);
    }

    /**
     * Rebuilds the local name-to-ID map from what is on Drive, so later uploads update existing
     * files instead of creating duplicates. Returns a modified time in epoch milliseconds.
     */
    private Long syncDriveFileIds() throws Exception {
        long latestModifyTime = lastModified;
        for (File file : listAppDataFiles()) {
            // A file's time is taken only while the result still equals lastModified. Normally the
            // first listed file's time is kept and later files don't change it. The listing order
            // is whatever the service returns.
            if (latestModifyTime == lastModified) {
                latestModifyTime = file.getModifiedTime().getValue();
            }
            String name = file.getName();
            // Strips the extension to get the bare name, so english.2bin becomes english and maps
            // to ENGLISH_DRIVE_FILE. ".bin" is removed first and does not match inside ".2bin",
            // because there the dot is followed by 2. Json names keep their suffix, which is why
            // the imeConfig check uses contains.
            name = name.replace(".bin", "").replace(".2bin", "");
            String id = file.getId();
            String key;
            // Names containing type are dictionary files. The slot index from the converted list
            // wins, and the index from the plain list is used only when the converted lookup
            // yields no key.
            if (name.contains(imeConfigKey)) {
                key = "IME_CONFIG_DRIVE_FILE";
            } else if (name.contains(typeKey)) {
                int index = indexOfLanguage(name, false);
                String forbiddenKey = getForbiddenDriveFileKey(index);
                index = indexOfLanguage(name, true);
                key = getForbiddenDriveFileKey(index);
                if (TextUtils.isEmpty(key)) {
                    key = forbiddenKey;
                }
            } else {
                key = getLanguageDriveKey(name);
            }
            // Files with no matching slot, such as pasteText.json, quickText.json or the emoji
            // zip, are ignored here, so this pass does not restore their IDs.
            if (!TextUtils.isEmpty(key)) {
                PrefsUtils.putString(BaseApp.context, key, id);
            }
        }
        return latestModifyTime;
    }

    /**
     * Downloads every file in the app-data space. Each file is placed by its name:
     * JSON in the cache, dictionary files in the dictionary dir, the emoji zip in the cache, and
     * all others in the files dir. The matching restore or conversion step then runs on it.
     */
    private Boolean downloadAndApplyFiles() throws Exception {
        // Lists the files once, so the loop works on a fixed snapshot. The return value below
        // reports whether anything was found.
        List<File> files = listAppDataFiles();

        for (File file : files) {
            String fileName = file.getName();
            String fileId = file.getId();
            // The routing tests run in the order json, type, emoji, so a name that matches several
            // goes to the first branch. imeConfig.json, pasteText.json and quickText.json all land
            // in the cache.
            boolean isJson = fileName.endsWith("json");
            boolean type = fileName.contains(typeKey);
            boolean emoji = fileName.contains("emoji_maker_bak");

            String path;
            boolean doConvert = false;
            if (isJson) {
                path = BaseApp.context.getCacheDir().getAbsolutePath() + "/";
            } else if (type) {
                path = DictPathUtils.getDictDir() + "/";
                // Dictionary files without .2bin in the name are marked for conversion after
                // download. Files with .2bin are not passed to conversion.
                if (!fileName.contains(".2bin")) {
                    doConvert = true;
                }
            } else if (emoji) {
                path = BaseApp.context.getCacheDir().getAbsolutePath() + "/";
            } else {
                path = BaseApp.context.getFilesDir().getAbsolutePath() + "/";
                if (!fileName.contains(".2bin")) {
                    doConvert = true;
                }
            }
            java.io.File dir = new java.io.File(path);
            // Only the dictionary dir is created here; the cache and files dirs are not created by
            // this method.
            if (type) {
                dir.mkdirs();
            }

            // An existing file is deleted and then created again by the FileOutputStream below. A
            // missing file is created first. Either way the download starts from an empty file.
            java.io.File cacheFile = new java.io.File(path + fileName);
            if (cacheFile.exists()) {
                cacheFile.delete();
            } else {
                cacheFile.createNewFile();
            }

            // On a failed download the partial file is removed and the exception is rethrown. That
            // ends the loop and fails the Task, so files later in the list are neither downloaded
            // nor applied.
            OutputStream out = new FileOutputStream(cacheFile);
            try {
                drive.files().get(fileId).executeMediaAndDownloadTo(out);
                out.flush();
            } catch (Exception e) {
                IoUtil.closeQuietly(out);
                cacheFile.delete();
                throw e;
            }
            out.close();

            // Files are applied only after the stream is closed, so readers see the full file. The
            // name picks the handler, and a json name that matches none of the three keys is
            // downloaded but not used.
            if (isJson) {
                if (fileName.contains(imeConfigKey)) {
                    applyImeConfig(cacheFile.getAbsolutePath());
                } else if (fileName.contains(pasteTextKey)) {
                    applyPasteFile(cacheFile.getAbsolutePath());
                } else if (fileName.contains(quickTextKey)) {
                    applyQuickFile(cacheFile.getAbsolutePath());
                }
            }
            // Conversion gets the bare name, so arabic.bin passes arabic. The type flag tells it
            // whether the file came from the dictionary branch.
            if (doConvert) {
                ConvertDictUtils.getInstance().convert(fileName.replace(".bin", "").replace(".2bin", ""), type);
            }
            if (emoji) {
                // The emoji zip is only staged in the cache. It is unpacked into the emoji dir, and
                // the cached copy is deleted before listeners are told to refresh.
                String emoticonDir = ExpressionFileUtil.getExpressionDir(BaseApp.context) + "/emoji_maker/";
                FileCopyUtils.unzip(new java.io.FileInputStream(cacheFile), emoticonDir, true);
                cacheFile.delete();
                EventBus.getDefault().post(new RefreshCustomEmojiEvent());
            }
        }
        // True when the folder held at least one file, even if some of those files were not
        // applied.
        return files.size() > 0;
    }

    /**
     * Pages through the app-data space ten files at a time until the service returns no next-page
     * token. Only id, name and modifiedTime are requested, so the other fields of the returned
     * File objects are not filled in.
     */
    private List<File> listAppDataFiles() throws IOException {
        List<File> files = new ArrayList<>();
        String pageToken = null;
        do {
            FileList result = drive.files().list()
                    .setSpaces("appDataFolder")
                    .setFields("nextPageToken, files(id, name, modifiedTime)")
                    .setPageSize(10)
                    .setPageToken(pageToken)
                    .execute();
            files.addAll(result.getFiles());
            pageToken = result.getNextPageToken();
        } while (pageToken != null);
        return files;
    }

    /**
     * Reads an ImeConfigBackup from the json file and pushes each value into its runtime holder
     * and, where one exists, its preference key. A read or parse failure returns before anything
     * changes, so a bad file leaves all settings as they were.
     */
    @SuppressLint("WrongConstant")
    private void applyImeConfig(String jsonPath) throws FileNotFoundException {
        FileReader reader = null;
        ImeConfigBackup backup;
        try {
            reader = new FileReader(jsonPath);
            backup = JsonUtil.getGson().fromJson(reader, ImeConfigBackup.class);
        } catch (Exception e) {
            return;
        } finally {
            IoUtil.closeQuietly(reader);
        }
        // The engine flags are set before their preference writes, so the stored values and the
        // live values match.
        EngineFlags.arPredict = backup.isArPredictOpen();
        EngineFlags.enPredict = backup.isEnPredictOpen();
        PrefsUtils.putBoolean(BaseApp.context, "IS_AR_PREDICT_OPEN", EngineFlags.arPredict);
        PrefsUtils.putBoolean(BaseApp.context, "IS_EN_PREDICT_OPEN", EngineFlags.enPredict);
        PrefsUtils.putBoolean(BaseApp.context, "IS_AUTO_CORRECT_COMMIT_OPEN_AR", backup.isArAutoCorrectCommitOpen());
        PrefsUtils.putBoolean(BaseApp.context, "IS_AUTO_CORRECT_COMMIT_OPEN_EN", backup.isEnAutoCorrectCommitOpen());
        ArabicNumSettings.getInstance().setArabicNum(backup.isArabicNum());
        EnFrManager.getInstance().setFrench(backup.getEnFrMode() == 1);
        EnFrLayoutConfig.getInstance().setLayout(backup.getEnFrLayout());

        // The layout-change event is posted after the number, language-mode and layout settings
        // above are applied, so listeners rebuild with the new values.
        KeyboardChangeEvent event = new KeyboardChangeEvent();
        event.layoutChanged = true;
        EventBus.getDefault().post(event);

        EngineFlags.globalPredict = backup.isGlobalPredictOpen();
        PrefsUtils.putBoolean(BaseApp.context, "IS_GLOBAL_PREDICT_OPEN", EngineFlags.globalPredict);
        PrefsUtils.putBoolean(BaseApp.context, "IS_AUTO_CORRECT_COMMIT_OPEN_GLOBAL", backup.isGlobalAutoCorrectOpen());
        GlobalLangHelper.INSTANCE.selectKeyboardById(backup.getCurrentKeyboardId());
        InputCursorHelper.getInstance().setCursorMode(backup.getCursorMode());
        EmojiRecSettings.getInstance().setEmojiRecEnabled(backup.isEmojiRecEnabled());
        InputHelpSettings.getInstance().setEmojiEnabled(backup.isEmojiEnabled());
        InputHelpSettings.getInstance().setInsEnabled(backup.isInsEnabled());
        InputHelpSettings.getInstance().setUrlEnabled(backup.isUrlEnabled());
        InputHelpSettings.getInstance().setPswEnabled(backup.isPswEnabled());
        InputHelpSettings.getInstance().setEmailEnabled(backup.isEmailEnabled());
        ThemeHelper.setTheme(backup.getTheme());
        InputCursorHelper.getInstance().setCursorOption(backup.getCursorOption());

        SlideManager.getInstance().setSlideFirst(backup.getSlideFirst());
        SlideManager.getInstance().setSlideSecond(backup.getSlideSecond());
        SlideManager.getInstance().setSlideThird(backup.getSlideThird());
        SlideManager.getInstance().setSlideFourth(backup.getSlideFourth());

        // Click sound and volume go both to the settings store and to SoundManager, so they take
        // effect at once and also persist.
        SettingsStore.getInstance(BaseApp.context).setKeyClickSound(backup.getKeyClickSound());
        SoundManager.getInstance().selectSound(BaseApp.context, backup.getKeyClickSound());
        SettingsStore.getInstance(BaseApp.context).setKeyVolume(backup.getKeyVolume());
        // Volume is stored as a percentage and scaled for the sound player, so 50 becomes 0.5f.
        SoundManager.getInstance().setVolume(backup.getKeyVolume() / 100f);
        SettingsStore.getInstance(BaseApp.context).setKeyPreview(backup.getKeyPreview());
        PrefsUtils.putInt(BaseApp.context, "vibrate_time", backup.getVibrateTime());
        SoundManager.getInstance().setVibrateDuration(backup.getVibrateTime());
        KeyboardApp.settings.setKeyboardStyle(backup.getKeyboardStyle());

        PrefsUtils.putString(BaseApp.context, "DEFAULT_FONT", backup.getDefaultFont());
        PrefsUtils.putString(BaseApp.context, "DEFAULT_EN_FONT", backup.getDefaultEnFont());
        PrefsUtils.putString(BaseApp.context, "DEFAULT_FONT_2", backup.getDefaultFrFont());

        InputCursorHelper.getInstance().setKzAutoCaps(backup.isKzAutoCaps());
        PrefsUtils.putBoolean(BaseApp.context, "IS_KZ_AUTO_CAPS_V1", backup.isKzAutoCaps());
        PrefsUtils.putInt(BaseApp.context, "CURRENT_KZ_KEYBOARD_ROW", backup.getKzKeyboardRow());
        PrefsUtils.putInt(BaseApp.context, "CURRENT_KEYBOARD_TYPE", backup.getKeyboardType());
        // Lock patterns are restored last and in their own try block, so a failure there is
        // swallowed and the settings above stay applied.
        try {
            LockHelper.INSTANCE.setPatternOne(backup.getPatternOne());
            LockHelper.INSTANCE.setPatternTwo(backup.getPatternTwo());
            LockHelper.INSTANCE.setPatternThree(backup.getPatternThree());
            LockHelper.INSTANCE.setPatternFour(backup.getPatternFour());
            backup.setPatternOne(LockHelper.INSTANCE.getPatternOne());
            backup.setPatternFour(LockHelper.INSTANCE.getPatternFour());
            backup.setPatternTwo(LockHelper.INSTANCE.getPatternTwo());
            backup.setPatternThree(LockHelper.INSTANCE.getPatternThree());
        } catch (Exception e) {

        }
    }

    /**
     * Restores the paste list from json. A read or parse failure, a null result or an empty list
     * leaves the existing list untouched.
     */
    private void applyPasteFile(String jsonPath) {
        FileReader reader = null;

        List<PasteInfo> list;
        try {
            reader = new FileReader(jsonPath);
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // PasteInfo objects rather than generic maps.
            Type type = new TypeToken<List<PasteInfo>>() {
            }.getType();
            list = JsonUtil.getGson().fromJson(reader, type);
        } catch (Exception e) {
            return;
        } finally {
            IoUtil.closeQuietly(reader);
        }
        if (list != null && list.size() > 0) {
            PasteUtilKt.restorePasteList(list);
        }
    }

    /**
     * Works like applyPasteFile, but for the quick-text list.
     */
    private void applyQuickFile(String jsonPath) {
        FileReader reader = null;
        List<QuickInfo> list;
        try {
            reader = new FileReader(jsonPath);
            Type type = new TypeToken<List<QuickInfo>>() {
            }.getType();
            list = JsonUtil.getGson().fromJson(reader, type);
        } catch (Exception e) {
            return;
        } finally {
            IoUtil.closeQuietly(reader);
        }
        if (list != null && list.size() > 0) {
            QuickUtilKt.restoreQuickList(list);
        }
    }

    /**
     * Deletes every file in the app-data space, then blanks all stored IDs, so the next upload
     * creates fresh files instead of updating deleted ones. A failed delete throws before any
     * preference is cleared.
     */
    private String clearDriveFiles() throws Exception {
        for (File file : listAppDataFiles()) {
            drive.files().delete(file.getId()).execute();
        }
        PrefsUtils.putString(BaseApp.context, "ENGLISH_DRIVE_FILE", "");
        PrefsUtils.putString(BaseApp.context, "ARABIC_DRIVE_FILE", "");
        PrefsUtils.putString(BaseApp.context, "FRENCH_DRIVE_FILE", "");
        PrefsUtils.putString(BaseApp.context, "IME_CONFIG_DRIVE_FILE", "");
        PrefsUtils.putString(BaseApp.context, "LATIN_DRIVE_FILE", "");
        PrefsUtils.putString(BaseApp.context, "ARABIC_NODOT_DRIVE_FILE", "");
        PrefsUtils.putString(BaseApp.context, "QUICK_TEXT_FILE", "");
        PrefsUtils.putString(BaseApp.context, "PASTE_FILE", "");
        PrefsUtils.putString(BaseApp.context, "CUSTOM_EMOJI_FILE", "");

        // Dictionary slots are cleared only when the dictionary list is available. The method
        // always returns null, so the Task's String result carries no value.
        String[] languageArr = DictPathUtils.getDictFiles(true);
        if (languageArr == null) {
            return null;
        }
        for (int i = 0; i < languageArr.length; i++) {
            PrefsUtils.putString(BaseApp.context, getForbiddenDriveFileKey(i), "");
        }

        return null;
    }

    /**
     * Zips the custom emoji images and uploads them as emoji_maker_bak.zip. It returns quietly
     * when the emoji dir is missing or unreadable, when no file qualifies, or when zipping fails.
     */
    private void uploadCustomEmojiFiles() throws IOException {
        String emoticonDir = ExpressionFileUtil.getExpressionDir(BaseApp.context) + "/emoji_maker/";
        java.io.File custom = new java.io.File(emoticonDir);
        if (!custom.exists()) {
            return;
        }
        java.io.File[] files = custom.listFiles();
        if (files == null) {
            return;
        }
        List<java.io.File> needZipFiles = new ArrayList<>();
        for (java.io.File file : files) {
            String fileName = file.getName();
            // A name not starting with emoji_maker keeps stamp 0 and fails the filter below. For
            // example, emoji_maker_123456.webp yields 123456 and is kept. A name that starts with
            // emoji_maker but has a non-numeric rest makes parseLong throw, which ends the upload.
            long stamp = 0;
            if (fileName.startsWith("emoji_maker")) {
                String date = fileName.replaceAll("emoji_maker_", "").replaceAll(".webp", "").replaceAll(".png", "");
                stamp = Long.parseLong(date);
            }
            // keep only files whose numeric suffix is above 100000, except the excluded one
            if (!"emoji_maker_28988323688888.png".equals(fileName) && stamp > 100000) {
                needZipFiles.add(file);
            }
        }
        if (needZipFiles.size() <= 0) {
            return;
        }
        // The zip is staged in the cache under the name the download step looks for. It is deleted
        // only after the upload succeeds.
        String path = BaseApp.context.getCacheDir().getAbsoluteFile() + "/emoji_maker_bak.zip";
        java.io.File output = new java.io.File(path);
        boolean result = FileCopyUtils.zipFiles(needZipFiles, output);
        if (!result) {
            return;
        }
        String fileId = PrefsUtils.getString(BaseApp.context, "CUSTOM_EMOJI_FILE", "");
        boolean update = !TextUtils.isEmpty(fileId);
        File updated;
        File metadata = new File();
        metadata.setName("emoji_maker_bak.zip");
        FileContent mediaContent = new FileContent("application/zip", output);
        // With a stored ID, the file's content and name are replaced in place. Otherwise a new
        // file is created under appDataFolder, the only case that sets parents, and its ID is
        // stored for next time.
        if (update) {
            updated = drive.files().update(fileId, metadata, mediaContent).execute();
        } else {
            metadata.setParents(Collections.singletonList("appDataFolder"));
            updated = drive.files().create(metadata, mediaContent).execute();
        }
        PrefsUtils.putString(BaseApp.context, "CUSTOM_EMOJI_FILE", updated.getId());
        output.delete();
    }

    /**
     * Uploads each dictionary file that exists locally. Its index in the converted list picks the
     * ID slot, the same mapping syncDriveFileIds uses to restore the IDs.
     */
    private void uploadForbiddenFilesToDrive() throws IOException {
        File updated;
        String dirPath = DictPathUtils.getDictDir();
        if (TextUtils.isEmpty(dirPath)) {
            return;
        }
        String[] fileNameArr = DictPathUtils.getDictFiles(true);
        if (fileNameArr == null) {
            return;
        }
        for (int i = 0; i < fileNameArr.length; i++) {
            String fileName = fileNameArr[i];
            java.io.File file = new java.io.File(dirPath + "/" + fileName);
            // Missing files are skipped, and so are indexes beyond the eight slots, with no
            // upload.
            if (!file.exists()) {
                continue;
            }
            String key = getForbiddenDriveFileKey(i);
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            String fileId = PrefsUtils.getString(BaseApp.context, key, "");
            boolean update = !TextUtils.isEmpty(fileId);

            File metadata = new File();
            metadata.setName(fileName);
            FileContent mediaContent = new FileContent("application/octet-stream", file);
            if (update) {
                updated = drive.files().update(fileId, metadata, mediaContent).execute();
            } else {
                metadata.setParents(Collections.singletonList("appDataFolder"));
                updated = drive.files().create(metadata, mediaContent).execute();
            }
            PrefsUtils.putString(BaseApp.context, key, updated.getId());
        }
    }


    /**
     * Hands uploadPasteList to the paste store as a callback, so the upload runs when the list is
     * delivered. Errors in that upload are swallowed there and do not reach the Task.
     */
    private void uploadPasteText() throws IOException {
        PasteUtilKt.fetchPasteList(this::uploadPasteList);
    }

    /**
     * Follows the same callback pattern as uploadPasteText, for the quick-text list.
     */
    private void uploadQuickText() throws Exception {
        QuickUtilKt.fetchQuickList(this::uploadQuickList);
    }

    /**
     * Writes the current settings to imeConfig.json in the cache and uploads it. It updates the
     * stored file, or creates one and saves the new ID.
     */
    private void uploadImeConfig() throws Exception {
        String fileId = PrefsUtils.getString(BaseApp.context, "IME_CONFIG_DRIVE_FILE", "");
        boolean update = !TextUtils.isEmpty(fileId);
        String path = writeImeConfigToCache();
        File updated;
        File metadata = new File();
        metadata.setName(imeConfigKey + ".json");
        if (update) {
            java.io.File file = new java.io.File(path);
            FileContent mediaContent = new FileContent("application/json", file);
            updated = drive.files().update(fileId, metadata, mediaContent).execute();
        } else {
            metadata.setParents(Collections.singletonList("appDataFolder"));
            java.io.File file = new java.io.File(path);
            FileContent mediaContent = new FileContent("application/json", file);
            updated = drive.files().create(metadata, mediaContent).execute();
        }
        PrefsUtils.putString(BaseApp.context, "IME_CONFIG_DRIVE_FILE", updated.getId());
    }

    /**
     * Snapshots the live settings into an ImeConfigBackup, the mirror of applyImeConfig, and
     * writes it as UTF-8 json. Values backed by preferences fall back to defaults when never set,
     * such as vibrate_time 15 and the default font names.
     */
    private String writeImeConfigToCache() throws Exception {
        ImeConfigBackup backup = new ImeConfigBackup();
        backup.setArPredictOpen(EngineFlags.arPredict);
        backup.setEnPredictOpen(EngineFlags.enPredict);
        // Each auto-correct value goes into the backup field that applyImeConfig later writes to
        // the matching AR, EN or GLOBAL preference key.
        backup.setArAutoCorrectCommitOpen(AutoCorrectHelper.isAutoCorrectCommitOpen(13));
        backup.setEnAutoCorrectCommitOpen(AutoCorrectHelper.isAutoCorrectCommitOpen(2));
        backup.setArabicNum(ArabicNumSettings.getInstance().isArabicNum());
        backup.setEnFrMode(EnFrManager.getInstance().getCurrentMode());
        backup.setEnFrLayout(EnFrLayoutConfig.getInstance().getLayout());
        backup.setGlobalAutoCorrectOpen(AutoCorrectHelper.isAutoCorrectCommitOpen(39));
        backup.setGlobalPredictOpen(EngineFlags.globalPredict);
        backup.setCurrentKeyboardId(GlobalLangHelper.INSTANCE.getCurrentKeyboard().getId());
        backup.setCursorMode(InputCursorHelper.getInstance().getCursorMode());
        backup.setEmojiRecEnabled(EmojiRecSettings.getInstance().isEmojiRecEnabled());
        backup.setEmojiEnabled(InputHelpSettings.getInstance().isEmojiEnabled());
        backup.setInsEnabled(InputHelpSettings.getInstance().isInsEnabled());
        backup.setUrlEnabled(InputHelpSettings.getInstance().isUrlEnabled());
        backup.setPswEnabled(InputHelpSettings.getInstance().isPswEnabled());
        backup.setEmailEnabled(InputHelpSettings.getInstance().isEmailEnabled());
        backup.setTheme(ThemeHelper.getTheme());
        backup.setCursorOption(InputCursorHelper.getInstance().getCursorOption());
        backup.setSlideFirst(SlideManager.getInstance().getSlideFirst());
        backup.setSlideSecond(SlideManager.getInstance().getSlideSecond());
        backup.setSlideThird(SlideManager.getInstance().getSlideThird());
        backup.setSlideFourth(SlideManager.getInstance().getSlideFourth());
        backup.setKeyClickSound(SettingsStore.getInstance(BaseApp.context).getKeyClickSound());
        backup.setVibrateTime(PrefsUtils.getInt(BaseApp.context, "vibrate_time", 15));
        backup.setKeyVolume(SettingsStore.getInstance(BaseApp.context).getKeyVolume());
        backup.setKeyPreview(SettingsStore.getInstance(BaseApp.context).getKeyPreview());
        backup.setKeyboardStyle(KeyboardApp.settings.getKeyboardStyle());
        backup.setDefaultFont(PrefsUtils.getString(BaseApp.context, "DEFAULT_FONT", "default"));
        backup.setDefaultEnFont(PrefsUtils.getString(BaseApp.context, "DEFAULT_EN_FONT", "defaultEn"));
        backup.setDefaultFrFont(PrefsUtils.getString(BaseApp.context, "DEFAULT_FONT_2", "defaultFr"));
        backup.setKzAutoCaps(InputCursorHelper.getInstance().isKzAutoCaps());
        backup.setKzKeyboardRow(PrefsUtils.getInt(BaseApp.context, "CURRENT_KZ_KEYBOARD_ROW", 0));
        backup.setKeyboardType(PrefsUtils.getInt(BaseApp.context, "CURRENT_KEYBOARD_TYPE", 0));
        // The lock pattern reads are wrapped, so a failure there still lets the rest of the backup
        // be written, with the pattern fields left at their defaults.
        try {
            backup.setPatternOne(LockHelper.INSTANCE.getPatternOne());
            backup.setPatternFour(LockHelper.INSTANCE.getPatternFour());
            backup.setPatternTwo(LockHelper.INSTANCE.getPatternTwo());
            backup.setPatternThree(LockHelper.INSTANCE.getPatternThree());
        } catch (Exception e) {
        }
        String path = BaseApp.context.getCacheDir().getAbsolutePath() + "/" + imeConfigKey + ".json";
        java.io.File file = new java.io.File(path);
        // The old file is removed and created again, so the new json never mixes with leftover
        // bytes.
        if (file.exists()) {
            file.delete();
        }
        file.createNewFile();
        String json = JsonUtil.getGson().toJson(backup);
        BufferedSink sink = null;
        try {
            sink = Okio.buffer(Okio.sink(file));
            sink.writeString(json, Charset.forName("utf-8"));
            sink.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtil.closeQuietly(sink);
        }
        return path;
    }

    /**
     * Serializes any list to type.json in the cache, replacing an earlier copy, and returns the
     * path. As in the config writer, a write error is printed and the path is returned anyway.
     */
    private <T> String writeJsonToCache(String type, List<T> list) throws IOException {
        String path = BaseApp.context.getCacheDir().getAbsolutePath() + "/" + type + ".json";
        java.io.File file = new java.io.File(path);
        if (file.exists()) {
            file.delete();
        }

        file.createNewFile();
        String json = JsonUtil.getGson().toJson(list);

        BufferedSink sink = null;
        try {
            sink = Okio.buffer(Okio.sink(file));
            sink.writeString(json, Charset.forName("utf-8"));
            sink.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtil.closeQuietly(sink);
        }
        return path;
    }

    /**
     * Queued on the shared executor. The Task fails with any exception thrown while listing.
     */
    public Task<Long> syncDriveFileIdsAsync() {
        return Tasks.call(executor, this::syncDriveFileIds);
    }

    /**
     * Queued behind any earlier job on the same thread, so a sync started first finishes before
     * the download begins.
     */
    public Task<Boolean> downloadAndApplyFilesAsync() {
        return Tasks.call(executor, this::downloadAndApplyFiles);
    }

    /**
     * Uploads the named language files from the files dir as name.2bin. Then it uploads the
     * dictionary files, settings, quick text, paste text and custom emoji, in that order. An
     * exception in any step fails the Task and skips the later steps, but errors inside
     * uploadQuickList and uploadPasteList are caught there.
     */
    public Task<Boolean> uploadLocalFiles(String[] fileNames) {
        return Tasks.call(executor, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String dirPath = BaseApp.context.getFilesDir().getAbsolutePath() + "/";
                for (String fileName : fileNames) {
                    // Names that are empty, or that map to no slot, are skipped without an upload.
                    if (TextUtils.isEmpty(fileName)) {
                        continue;
                    }
                    String key = getLanguageDriveKey(fileName);
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }

                    String fileId = PrefsUtils.getString(BaseApp.context, key, "");
                    boolean update = !TextUtils.isEmpty(fileId);
                    File updated;
                    // An update replaces the content behind the stored ID, and a create places a
                    // new file in appDataFolder. Either way the returned ID is stored.
                    if (update) {
                        File metadata = new File();
                        metadata.setName(fileName + ".2bin");
                        java.io.File file = new java.io.File(dirPath + fileName + ".2bin");
                        FileContent mediaContent = new FileContent("application/octet-stream", file);
                        updated = drive.files().update(fileId, metadata, mediaContent).execute();
                        PrefsUtils.putString(BaseApp.context, key, updated.getId());
                    } else {
                        File metadata = new File();
                        metadata.setName(fileName + ".2bin");
                        metadata.setParents(Collections.singletonList("appDataFolder"));
                        java.io.File file = new java.io.File(dirPath + fileName + ".2bin");
                        FileContent mediaContent = new FileContent("application/octet-stream", file);
                        updated = drive.files().create(metadata, mediaContent).execute();
                        PrefsUtils.putString(BaseApp.context, key, updated.getId());
                    }
                }
                uploadForbiddenFilesToDrive();
                uploadImeConfig();
                uploadQuickText();
                uploadPasteText();
                uploadCustomEmojiFiles();
                return true;
            }
        });
    }

    /**
     * Queued like the other jobs; the returned String is always null.
     */
    public Task<String> clearDriveFilesAsync() {
        return Tasks.call(executor, this::clearDriveFiles);
    }


    /**
     * An empty list is skipped, so an empty store never overwrites the backup on Drive. Any
     * failure while writing or uploading is swallowed, and the stored ID then stays as it was.
     */
    private void uploadQuickList(List<QuickInfo> quickInfoList) {
        if (quickInfoList.size() == 0) {
            return;
        }
        String fileId = PrefsUtils.getString(BaseApp.context, "QUICK_TEXT_FILE", "");
        boolean update = !TextUtils.isEmpty(fileId);
        try {
            String path = writeJsonToCache(quickTextKey, quickInfoList);
            File updated;
            File metadata = new File();
            metadata.setName(quickTextKey + ".json");
            if (update) {
                java.io.File file = new java.io.File(path);
                FileContent mediaContent = new FileContent("application/json", file);
                updated = drive.files().update(fileId, metadata, mediaContent).execute();
            } else {
                metadata.setParents(Collections.singletonList("appDataFolder"));
                java.io.File file = new java.io.File(path);
                FileContent mediaContent = new FileContent("application/json", file);
                updated = drive.files().create(metadata, mediaContent).execute();
            }
            PrefsUtils.putString(BaseApp.context, "QUICK_TEXT_FILE", updated.getId());
        } catch (Exception e) {
        }
    }

    /**
     * Follows the same flow as uploadQuickList, for the paste list, stored under PASTE_FILE.
     */
    private void uploadPasteList(List<PasteInfo> pasteInfoList) {
        if (pasteInfoList.size() == 0) {
            return;
        }
        String fileId = PrefsUtils.getString(BaseApp.context, "PASTE_FILE", "");
        boolean update = !TextUtils.isEmpty(fileId);
        try {
            String path = writeJsonToCache("pasteText", pasteInfoList);
            File updated;
            File metadata = new File();
            metadata.setName("pasteText.json");
            if (update) {
                java.io.File file = new java.io.File(path);
                FileContent mediaContent = new FileContent("application/json", file);
                updated = drive.files().update(fileId, metadata, mediaContent).execute();
            } else {
                metadata.setParents(Collections.singletonList("appDataFolder"));
                java.io.File file = new java.io.File(path);
                FileContent mediaContent = new FileContent("application/json", file);
                updated = drive.files().create(metadata, mediaContent).execute();
            }
            PrefsUtils.putString(BaseApp.context, "PASTE_FILE", updated.getId());
        } catch (Exception e) {
        }
    }

    /**
     * Callback type that receives a quick-text list.
     */
    public interface DriveBackupQuick {
        void onQuickResult(List<QuickInfo> list);
    }


    /**
     * Callback type that receives a paste list.
     */
    public interface DriveBackupPaste {
        void onPasteResult(List<PasteInfo> list);
    }
}
