/*
 * Sends a once-a-day batch of "Daily" analytics events and runs other daily maintenance on the
 * same trigger. reportDailyIfDue reads the stored LAST_DAILY_REPORT time. When more than 24 hours
 * have passed, it runs sendDailyReport on an io thread through reportDailyInternal.
 * sendDailyReport first clears temporary images, polls for feedback replies, refreshes the splash
 * config, push state and global language downloads, then sends many EventTracker events about
 * skins, settings, fonts, layouts and the device, and finally stores the new time. Feedback
 * replies are saved to a local database, and a successful save leads to showFeedbackNotification.
 * loadSplash stores splash preferences and downloads a new image only when the server's version
 * number is higher than the local one.
 */
package com.lorrelix.ime.statistics;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;

import com.lantarex.ime.EngineFlags;
import com.lorrelix.api.ApiClient;
import com.lorrelix.api.model.FeedResponse;
import com.lorrelix.api.model.QuickInfo;
import com.lorrelix.api.model.SplashItem;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.base.BaseObserver;
import com.lorrelix.baselibrary.utils.EventTracker;
import com.lorrelix.baselibrary.utils.FileUtils;
import com.lorrelix.baselibrary.utils.AppUtils2;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.baselibrary.utils.TimeStats;
import com.lorrelix.baselibrary.utils.ViewHelper;
import com.lorrelix.common.util.info.DeviceInfo;
import com.lorrelix.common.util.info.DeviceSampler;
import com.lorrelix.data.AppDatabase;
import com.lorrelix.ime.cursor.CursorTimeoutHelper;
import com.lorrelix.ime.cursor.InputCursorHelper;
import com.lorrelix.ime.enfr.EnFrLayoutConfig;
import com.lorrelix.ime.enfr.EnFrManager;
import com.lorrelix.ime.lang.GlobalLangDownload;
import com.lorrelix.ime.lang.GlobalLangHelper;
import com.lorrelix.ime.setting.InputHelpSettings;
import com.lorrelix.ime.util.ImageSendKt;
import com.lorrelix.keyboard.TypingConfig;
import com.lorrelix.keyboard.config.KeyboardApp;
import com.lorrelix.keyboard.config.KeyboardConfig;
import com.lorrelix.keyboard.config.KeyboardConfig2;
import com.lorrelix.keyboard.config.OneHandConfig;
import com.lorrelix.keyboard.floating.FloatingKeyboardHelper;
import com.lorrelix.keyboard.slide.SlideManager;
import com.lorrelix.pic.expression.ExpressionAlbumManager;
import com.lorrelix.pic.expression.GifRecent;
import com.lorrelix.puick.paste.PasteUtilKt;
import com.lorrelix.push.PushManager;
import com.lorrelix.setting.EmojiRecSettings;
import com.lorrelix.setting.FeedListActivity;
import com.lorrelix.setting.FeedbackDbHelper;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.skin.Skin;
import com.lorrelix.softkeyboard.skin.SkinManager;
import com.lorrelix.softkeyboard.view.ArabicNumSettings;
import com.lorrelix.util.Logger;
import com.lorrelix.util.ReportUtils;
import com.lorrelix.util.ads.ImeAdHelper;
import com.lorrelix.util.DictPathUtils;

import constant.ApiUrls;
import constant.LanguageCodes;

import events.FeedbackEvent;

import input.DoubleSpaceSettings;

import app.keyboard.language.ArabicKeyboardHelper;
import app.keyboard.language.LanguageToggles;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import okhttp3.ResponseBody;

import settings.SettingsStore;

import org.greenrobot.eventbus.EventBus;

import com.facebook.device.yearclass.YearClass;

public class ReportHelper {
    /**
     * Event name shared by every tracker this class builds, so all daily fields are reported under
     * the same event.
     */
    private static final String dailyEventName = "Daily";
    /**
     * Tag that the feedback-reply observer passes to Logger.debug through getLogTag.
     */
    private static final String logTag = "com.lorrelix.ime.statistics.f";

    static String getLogTag() {
        return logTag;
    }


    /**
     * Forwards to showFeedbackNotification. fetchFeedbackReplies calls it on the main thread after
     * saveFeedbackReplies returns true.
     */
    static void notifyFeedbackReply(Context context, ReportCallback callback) {
        showFeedbackNotification(context, callback);
    }




    /**
     * Fetches the splash configuration, stores its fields in preferences, and downloads the splash
     * image only when the server's version is newer than the stored one. When
     * ImeAdHelper.isIraqRegion() is true, it returns before making any request.
     */
    private static void loadSplash(Context context) {
        if (ImeAdHelper.isIraqRegion()) {
            return;
        }
        // Requests at most five items of the splash topic. The where parameter is a JSON object
        // built below from the client region; for example, if getRegion returns XX, the URL ends
        // with where={"area": "XX"}.
        String url = ApiUrls.BASE_URL+"/api/list/get/?topic=asia_ime_splash&offset=0&limit=5&where=";
        String area = "{\"area\": \"" + ApiClient.getRegion() + "\"}";
        Observable<SplashItem> getObservable = ApiClient.getApiService()
                .getSplash
                (url + area);
        // The request runs on an io thread and onNext runs on the main thread, where only
        // preferences are written; the image download switches back to io itself.
        getObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<SplashItem>() {
                    @Override
                    public void onNext(SplashItem splashItem) {
                        // Only the first item is used. A null response or an empty item list
                        // leaves every splash preference unchanged.
                        if (splashItem != null && splashItem.getData().getItems().size() > 0) {
                            SplashItem.DataBean.ItemsBean itemsBean = splashItem.getData().getItems().get(0);
                            boolean isOpen = itemsBean.isIsOpen();
                            // The open flag is stored even when it is false, so the splash can be
                            // turned off without clearing the other keys.
                            PrefsUtils.putBoolean(context, "IME_SPLASH_OPEN", isOpen);
                            if (isOpen) {
                                // With the default of 1, a fresh install downloads only when the
                                // remote version is 2 or higher.
                                int localCode = PrefsUtils.getInt(context, "IME_SPLASH_CODE", 1);
                                int remoteCode = itemsBean.get_ver();
                                String imgUrl = itemsBean.getImgUrl();
                                // The APK and URL keys are overwritten every time the splash is
                                // open, even with empty values.
                                PrefsUtils.putString(context, "SPLASH_TOP_APK", itemsBean.getTopApk());
                                PrefsUtils.putString(context, "SPLASH_BOTTOM_APK", itemsBean.getBottomApk());
                                PrefsUtils.putString(context, "SPLASH_TOP_URL", itemsBean.getTopUrl());
                                PrefsUtils.putString(context, "SPLASH_BOTTOM_URL", itemsBean.getBottomUrl());
                                // The package keys are written only when the value is non-empty,
                                // so a blank value keeps the package stored earlier.
                                if (!TextUtils.isEmpty(itemsBean.getTopP())) {
                                    PrefsUtils.putString(context, "SPLASH_TOP_PACKAGE", itemsBean.getTopP());
                                }
                                if (!TextUtils.isEmpty(itemsBean.getBottomP())) {
                                    PrefsUtils.putString(context, "SPLASH_BOTTOM_PACKAGE", itemsBean.getBottomP());
                                }
                                // For example, local 3 and remote 4 with a non-empty URL starts a
                                // download. Remote 3, or an empty URL, skips it and keeps the old
                                // image.
                                if (localCode < remoteCode && !TextUtils.isEmpty(imgUrl)) {
                                    ApiClient.getApiService()
                                            .downloadFile(imgUrl)
                                            .subscribeOn(Schedulers.io())
                                            .map(new Function<ResponseBody, Boolean>() {
                                                @Override
                                                public Boolean apply(ResponseBody responseBody) {
                                                    try {
                                                        // The image always goes to files/splash/splash.png
                                                        // in internal storage. Any existing file is deleted
                                                        // first, so the copy starts from an empty file.
                                                        String dir = context.getFilesDir().getAbsolutePath() + "/splash";
                                                        File dirFile = new File(dir);
                                                        if (!dirFile.exists()) {
                                                            dirFile.mkdirs();
                                                        }
                                                        String path = dir + File.separator + "splash.png";
                                                        File localFile = new File(path);
                                                        if (localFile.exists()) {
                                                            localFile.delete();
                                                        }
                                                        InputStream is = responseBody.byteStream();
                                                        FileOutputStream fos = new FileOutputStream(localFile);
                                                        BufferedInputStream bis = new BufferedInputStream(is);
                                                        // Copies the response body in 4 KB chunks until read
                                                        // returns -1 at the end of the stream.
                                                        byte[] bytes = new byte[1024 * 4];
                                                        int n;
                                                        while ((n = bis.read(bytes)) != -1) {
                                                            fos.write(bytes, 0, n);
                                                        }
                                                        fos.flush();
                                                        fos.close();
                                                        bis.close();
                                                        is.close();
                                                        return true;
                                                    } catch (Exception e) {
                                                        return false;
                                                    }
                                                }
                                            })
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new BaseObserver<Boolean>() {
                                                @Override
                                                public void onNext(Boolean aBoolean) {
                                                    // The version is stored only after the whole file
                                                    // was written and closed, so IME_SPLASH_CODE matches
                                                    // the image on disk.
                                                    if (aBoolean) {
                                                        PrefsUtils.putInt(context, "IME_SPLASH_CODE", remoteCode);
                                                    }
                                                }
                                            });

                                }
                            }
                        }
                    }
                });
    }

    /**
     * Asks the feedback server for replies since the last successful fetch. It returns at once
     * unless IS_COMMIT_FEEDBACK is set, so devices that never sent feedback make no request.
     */
    public static void fetchFeedbackReplies(final Context context, ReportCallback callback) {
        final boolean isFlag = PrefsUtils.getBoolean(context, "IS_COMMIT_FEEDBACK", false);
        if (!isFlag) {
            return;
        }
        // 0 on the first poll. saveFeedbackReplies advances this value after every successful
        // response.
        final long time = PrefsUtils.getLong(context, "LAST_SUCCESS_REPLY_V1", 0L);
        ApiClient.getApiService()
                .getFeedReply("http://feedback.example/api/get_reply", DeviceInfo.getDeviceId(context), DeviceInfo.getAppVersion(context), time)
                .subscribeOn
                        (Schedulers.io())
                .map(feedResponse -> saveFeedbackReplies(context, feedResponse))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        Logger.debug(getLogTag(), "feed result = " + aBoolean);
                        // The notification is shown only when the response succeeded and
                        // insertReplies returned true.
                        if (aBoolean) {
                            notifyFeedbackReply(context, callback);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.debug(getLogTag(), e.getMessage());
                    }
                });
    }

    /**
     * Returns false for a null or unsuccessful response, without touching preferences or the
     * database.
     */
    private static Boolean saveFeedbackReplies(Context context, FeedResponse feedResponse) throws Exception {
        boolean result = false;
        if (feedResponse != null && feedResponse.isSuccess()) {
            // Stores the server value plus one as the next request parameter. For example, t =
            // 5000 makes the next poll send 5001.
            PrefsUtils.putLong(context, "LAST_SUCCESS_REPLY_V1", feedResponse.getT() + 1L);
            FeedbackDbHelper dbHelper = new FeedbackDbHelper(context);
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            result = dbHelper.insertReplies(database, feedResponse.getData());
        }
        return result;
    }

    /**
     * Adapter for the Rx map step in reportDailyIfDue. It runs the report and returns true so the
     * stream has a value to emit. The last parameter receives the emitted context and is not read.
     */
    private static Object reportDailyInternal(Context context, boolean isOpenFontHelper, boolean isTransliterate, ReportCallback callback, long lastTime, long now, Context ignore) throws Exception {
        sendDailyReport(context, isOpenFontHelper, isTransliterate, callback, lastTime, now);
        return true;
    }

    /**
     * Runs the daily report only when more than 24 hours of wall-clock time have passed since
     * LAST_DAILY_REPORT. The returned subscription is not kept, which is why the CheckResult
     * warning is suppressed.
     */
    @SuppressLint("CheckResult")
    public static void reportDailyIfDue(Context context, boolean isOpenFontHelper, boolean isTransliterate, ReportCallback callback) {
        // Samples the device with argument 10 on every call, whether or not a report is due.
        DeviceSampler.getInstance(context).sample(10);
        // -1 means no report has been sent yet. now - (-1) is always more than a day, so the first
        // call always reports.
        long lastTime = PrefsUtils.getLong(context, "LAST_DAILY_REPORT", -1);
        long now = System.currentTimeMillis();
        // 24 * 60 * 60 * 1000 is 86,400,000 ms, and the gap must be strictly larger.
        // LAST_DAILY_REPORT is written only near the end of sendDailyReport, so calls made while a
        // report is running still see the old value.
        if (now - lastTime > 24 * 60 * 60 * 1000L) {
            // Moves the whole report to an io thread. The plain BaseObserver only receives the
            // result.
            Observable.just(context)
                    .subscribeOn(Schedulers.io())
                    .map((context_) -> reportDailyInternal(context, isOpenFontHelper, isTransliterate, callback, lastTime, now, context_))
                    .subscribe(new BaseObserver<>());
        }
    }

    /**
     * Builds and posts the notification that opens FeedListActivity, then sets four red-point
     * preference flags, calls the callback and posts a FeedbackEvent on the default EventBus.
     */
    private static void showFeedbackNotification(Context context, ReportCallback callback) {
        Intent intent = new Intent(BaseApp.appContext, FeedListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0.
        // FLAG_IMMUTABLE is required on recent Android versions.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from Android O onward. Creating a channel whose id already
        // exists does not create a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "feedback_id";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(id, "feedback", importance);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }
        //O 及以上用带渠道 id 的 Builder
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id must match the one created above, or Android O and later will not
            // show the notification.
            builder = new Notification.Builder(context, "feedback_id").setSmallIcon(R.drawable.icon_48)
                    .setContentTitle(context.getResources().getString(R.string.my_feedback))
                    .setAutoCancel(true).setContentIntent(pendingIntent)
                    .setContentText(context.getResources().getString(R.string.receive_feedback));
        } else {
            builder = new Notification.Builder(BaseApp.appContext).setSmallIcon(R.drawable.icon_48)
                    .setContentTitle(context.getResources().getString(R.string.my_feedback))
                    .setAutoCancel(true).setContentIntent(pendingIntent)
                    .setContentText(context.getResources().getString(R.string.receive_feedback));
        }
        Notification notification = builder.build();
        if (notificationManager != null) {
            // The fixed id 1110 means each new reply notification replaces the previous one
            // instead of adding another.
            notificationManager.notify(1110, notification);
        }
        // Sets four red-point flags named for different settings screens. This class only sets
        // them and never clears them.
        PrefsUtils.putBoolean(context, "SETTING_RED_POINT_V1", true);
        PrefsUtils.putBoolean(context, "FEED_MINISETTING_RED", true);
        PrefsUtils.putBoolean(context, "FEED_MORE_RED", true);
        PrefsUtils.putBoolean(context, "FEED_SETTING_FRAG_RED", true);
        // The callback may be null. Both callers pass through whatever reportDailyIfDue or
        // fetchFeedbackReplies received.
        if (callback != null) {
            callback.onComplete();
        }
        // The event is posted after the preferences are written, so subscribers reading the
        // red-point flags see them as true.
        EventBus.getDefault().post(new FeedbackEvent());
    }

    public static void ignoreResource(@DrawableRes int resId) {

    }

    /**
     * The daily job. Maintenance comes first, then the reports. The large block that needs an
     * earlier report (lastTime > 0) is skipped on the very first run. The auto-suggest, RAM/ROM,
     * year-class, resize, input-help and slide events after that block are sent on every run.
     */
    private static void sendDailyReport(Context context, boolean isOpenFontHelper, boolean isTransliterate, ReportCallback callback, long lastTime, long now) {
        ImageSendKt.clearTempImages();
        // Starts its own Rx chain and returns at once, so the feedback poll does not delay the
        // reports below.
        fetchFeedbackReplies(context, callback);
        loadSplash(context);
        PushManager.getInstance(context).sync();
        GlobalLangDownload.INSTANCE.refresh();
        // lastTime is -1 before any report, so the first run skips this block. LAST_DAILY_REPORT
        // is still written further down, so the next due run includes it.
        if (lastTime > 0) {
            // "default" is reported when there is no current skin.
            String startedSkin = "default";
            try {
                Skin skin = SkinManager.getCurrentSkin();
                if (skin != null) {
                    startedSkin = skin.getReportName();
                }
                // 上报当前皮肤
                EventTracker tracker = new EventTracker(context)
                        .withEvent(dailyEventName);
                tracker.put("NewUsingSkin", startedSkin);
                // For new users, AI skins with a style id are reported as "AI_" plus the id, so id
                // 42 gives "AI_42". Any other skin reports the same name as NewUsingSkin.
                if (AppUtils2.isNewUser()) {
                    // 新用户用的皮肤
                    if (skin != null && skin.isAiSkin() && !TextUtils.isEmpty(skin.getStyleId())) {
                        tracker.put("NewUserUsingSkin", "AI_" + skin.getStyleId());
                    } else {
                        tracker.put("NewUserUsingSkin", startedSkin);
                    }


                }
                tracker.send();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                /*
                 * 上报用户定制键盘信息: 震动、按键音、单手模式等
                 */
                SettingsStore settingsStore = SettingsStore.getInstance(context);
                // 下载到的皮肤
                List<Skin> skins = SkinManager.getInstalledSkins(context);
                // The built-in skin list is read with the application context and the skin
                // directory from FileUtils. The downloaded and redesigned lists use the context
                // that was passed in.
                Context app = BaseApp.appContext;

                String path = FileUtils.getSkinDir(app);
                List<Skin> builtSkins = SkinManager.getLocalSkins(app, path);
                // 重新设计的皮肤
                List<Skin> redesignSkins = SkinManager.getRedesignSkins(context);
                // 本地表情个数
                List<?> expressionList = ExpressionAlbumManager.getInstance(context).getDiskAlbums(context, false);
                String vibrate = "Vibrate:" + (settingsStore.isVibrateOn());
                String keySound = "KeySound:" + (settingsStore.isKeySoundOn());
                //快捷工具栏
                String isQuickToolOpen = "isOpen = " + PrefsUtils.getBoolean(context, "IS_QUICK_TOOL_OPEN_V1", true);
                AppDatabase appDatabase;
                // -2 is sent when the shortcut list cannot be read, which keeps it distinct from a
                // real count of 0.
                int shortCutCount = -2;
                try {
                    List<QuickInfo> quickInfoList = null;
                    try {
                        appDatabase = AppDatabase.getDatabase(BaseApp.appContext);
                        quickInfoList = appDatabase.quickInfoDao().getAll();
                    } catch (Exception e) {
                        appDatabase = AppDatabase.getDatabase(BaseApp.appContext);
                        quickInfoList = appDatabase.quickInfoDao().getAll();
                    }
                    // Iterates backwards, so removing by index does not shift entries that still
                    // need checking.
                    for (int index = quickInfoList.size() - 1; index >= 0; index--) {
                        QuickInfo quickInfo = quickInfoList.get(index);
                        if (quickInfo == null || TextUtils.isEmpty(quickInfo.getShortCut())) {
                            quickInfoList.remove(index);
                        }
                    }
                    // Counts only entries with a non-empty shortcut. For example, five entries
                    // with two blank ones give 3.
                    shortCutCount = quickInfoList.size();
                } catch (Exception e) {
                    shortCutCount = -2;
                }
                EventTracker tracker = new EventTracker(context)
                        .withEvent(dailyEventName)
                        .put("redesignSkinNum", String.valueOf(redesignSkins.size()))
                        // 下载到的皮肤
                        .put("downloadSkinNum", String.valueOf(skins.size()))
                        // 新UI皮肤
                        .put("count", String.valueOf(builtSkins.size()))
                        .put("localExpressionNum", String.valueOf(expressionList.size()))
                        .put("vibrate", vibrate)
                        .put("isQuickToolOpen", isQuickToolOpen)
                        .put("keySound", keySound)
                        //最近gif上报
                        .put("RecentGifsNum", "" + GifRecent.INSTANCE.getCapacity())
                        .put("Emoji_suggestion", EmojiRecSettings.getInstance().isEmojiRecEnabled() ? "on" : "off")
                        .put("doubleSpace", DoubleSpaceSettings.isDoubleSpaceOn() ? "on" : "off")
                        // 符号连打
                        .put("symbolSpace", InputCursorHelper.getInstance().isSymbolSpaceOn() ? "on" : "off")
                        .put("Auto_Cap", InputCursorHelper.getInstance().isAutoCapOn() ? "on" : "off")
                        .put("ContentWithShortcut", String.valueOf(shortCutCount))
                        .put("EmojiKitchen", PrefsUtils.getBoolean("IS_EMOJI_COMBINE_OPEN", false) ? "on" : "off");

                // When takeCursorTimeoutBucket returns null, the async field is left out of the
                // event.
                String asyncCursorTimeout = CursorTimeoutHelper.takeCursorTimeoutBucket();
                if (asyncCursorTimeout != null) {
                    tracker.put("async", asyncCursorTimeout);
                }

                // The chosen online sound is reported only when the sound name is "special", with
                // "keyclick" as the fallback.
                if ("special".equals(settingsStore.getSoundName())) {

                    tracker.put("onlineSound", PrefsUtils.getString(context, "selected_music", "keyclick"));
                }
                OneHandConfig oneHandConfig = OneHandConfig.getInstance();
                // Both one-hand values use the key singleHand. The vertical value goes on the main
                // tracker and the horizontal value is sent as its own event.
                String vv = "Vertical" + oneHandConfig.formatMode(oneHandConfig.getVerticalMode());
                String hh = "Horizontal" + oneHandConfig.formatMode(oneHandConfig.getHorizontalMode());
                tracker.put("singleHand", vv);

                new EventTracker(context)
                        .withEvent(dailyEventName)
                        .put("singleHand", hh)
                        .send();

                // The vibration strength, and the sound volume and name below, are added only when
                // that feature is on.
                if (settingsStore.isVibrateOn()) {
                    tracker.put("vibrateValue", String.valueOf(settingsStore.getVibrateValue()));
                }
                if (settingsStore.isKeySoundOn()) {
                    tracker.put("keySoundValue", String.valueOf(settingsStore.getKeySoundValue()));
                    tracker.put("keySoundName", settingsStore.getSoundName());
                }

                // Adds two keys for each language code. Type 0 gives IncorrectWordsCount plus the
                // code and type 1 gives BadWordsCount plus the code, so a code xx yields
                // IncorrectWordsCountxx and BadWordsCountxx, each holding
                // DictPathUtils.getWordCount for that key.
                for (String langCode : LanguageCodes.LANGUAGES) {
                    for (int type = 0; type < 2; type++) {
                        String key;
                        if (type == 1) {
                            key = "BadWordsCount" + langCode;
                        } else {
                            key = "IncorrectWordsCount" + langCode;
                        }
                        tracker.put(key, String.valueOf(DictPathUtils.getWordCount(key)));
                    }
                }
                // Three separate events, because each uses the key AUTO_CORRECT_TYPE and only the
                // prefix tells them apart. The Arabic and English flags default to
                // AppUtils2.isCorrectDefaultOpen; the global flag defaults to false.
                new EventTracker(context)
                        .withEvent(dailyEventName)
                        .put("AUTO_CORRECT_TYPE", "ArCorrect:" + PrefsUtils.getBoolean(context, "IS_AUTO_CORRECT_COMMIT_OPEN_AR", AppUtils2.isCorrectDefaultOpen()))
                        .send();
                new EventTracker(context)
                        .withEvent(dailyEventName)
                        .put("AUTO_CORRECT_TYPE", "EnCorrect:" + PrefsUtils.getBoolean(context, "IS_AUTO_CORRECT_COMMIT_OPEN_EN", AppUtils2.isCorrectDefaultOpen()))
                        .send();
                new EventTracker(context)
                        .withEvent(dailyEventName)
                        .put("AUTO_CORRECT_TYPE", "GlobalCorrect:" + PrefsUtils.getBoolean(context, "IS_AUTO_CORRECT_COMMIT_OPEN_GLOBAL", false))
                        .send();

                // The main tracker is sent only after every field above has been added, including
                // the optional vibrate, sound and word-count fields.
                tracker.send();
                // These two calls run last in the try block, so any exception above skips them as
                // well as tracker.send.
                BitmapCanvas.render(DictPathUtils.getDictPath());
                StatisticsManager.getInstance().sendStats(true, ReportUtils.getDailyStamp());
            } catch (Exception e) {
                e.printStackTrace();
            }
            String nowEnginePredict = "EnPredict = " + EngineFlags.enPredict;
            String nowEnginePredictAr = "ArPredict = " + EngineFlags.arPredict;
            String nowArFontStyle = PrefsUtils.getString(context, "DEFAULT_FONT", "default");
            String nowEnFontStyle = PrefsUtils.getString(context, "DEFAULT_EN_FONT", "defaultEn");
            // 999 is the default when no position is stored, which gives ArFont999 or EnFont999.
            // The checks below compare against those strings.
            String nowArFontPosition = "ArFont" + PrefsUtils.getInt(context, "FONT_HELPER_AR_POS", 999);
            String nowEnFontPosition = "EnFont" + PrefsUtils.getInt(context, "FONT_HELPER_EN_POS", 999);

            // -1 means no time was recorded. After sending, the counter is reset to -1, so the
            // next report covers only new time.
            int time = TimeStats.getTime(context, "TRANSLITERATE_OPEN_TIME", -1);
            if (time != -1) {
                new EventTracker(context).withEvent(dailyEventName)
                        .put("TranslateTime", time + "")
                        .send();

                TimeStats.resetTime(context, "TRANSLITERATE_OPEN_TIME", -1);
            }

            int time1 = TimeStats.getTime(context, "FONT_HELPER_OPEN_TIME", -1);
            if (time1 != -1) {
                new EventTracker(context).withEvent(dailyEventName)
                        .put("FontHelperTime", time1 + "")
                        .send();

                TimeStats.resetTime(context, "FONT_HELPER_OPEN_TIME", -1);
            }

            /*******************************************************上报启动时候的字体使用位置*************************************************************************/
            //如果有英文辅助当前使用位置为不为默认值则上报
            if (!"EnFont999".equals(nowEnFontPosition)) {
                // Sent only when an English helper position is stored, meaning the string differs
                // from the default EnFont999.
                new EventTracker(context)
                        .withEvent(dailyEventName)
                        .put("EnHelpFont", nowEnFontPosition)
                        .send();
            }

            //如果有阿拉伯辅助当前使用位置为不为默认值则上报
            if (!"ArFont999".equals(nowArFontPosition)) {
                // Same rule for Arabic: nothing is sent while the position is still the default
                // ArFont999.
                new EventTracker(context)
                        .withEvent(dailyEventName)
                        .put("ArHelpFont", nowArFontPosition)
                        .send();
            }


            //单独上报启动字体位置使用情况数据
            if (isOpenFontHelper) {
                // The pair of positions is sent as its own event only when the caller says the
                // font helper was open.
                new EventTracker(context)
                        .withEvent(dailyEventName)
                        .put("EnHelpFont_Open", nowEnFontPosition)
                        .put("ArHelpFont_Open", nowArFontPosition)
                        .send();
            }
            /*******************************************************上报启动时候的字体使用位置上报end*************************************************************************/

            String arNumberType = PrefsUtils.getString(context, "AR_NUMBER_TYPE", "number_arabic");

            // Maps layout numbers to names: 0 normal, 1 10key, 2 multipleKey, 3 ios11, 4 arNoDot.
            // Any other value leaves an empty string.
            String arLayout = "";
            if (EnFrLayoutConfig.getInstance().getLayout() == 0) {
                arLayout = "normal";
            } else if (EnFrLayoutConfig.getInstance().getLayout() == 3) {
                arLayout = "ios11";
            } else if (EnFrLayoutConfig.getInstance().getLayout() == 1) {
                arLayout = "10key";
            } else if (EnFrLayoutConfig.getInstance().getLayout() == 2) {
                arLayout = "multipleKey";
            } else if (EnFrLayoutConfig.getInstance().getLayout() == 4) {
                arLayout = "arNoDot";
            }
            try {
                // If the first Arabic keyboard config is handwriting, that overrides the layout
                // name. Any exception, such as an empty list or a different type, keeps the name
                // chosen above.
                if (((KeyboardConfig) ArabicKeyboardHelper.buildKeyboardConfigs(context).get(0)).isHandWrite()) {
                    arLayout = "hand_write";
                }
            } catch (Exception e) {

            }

            new EventTracker(context)
                    .withEvent(dailyEventName)
                    //上次启动时候的翻译状态数据
                    .put("FontHelperState", "isOpen = " + isOpenFontHelper)
                    .put("EnFont", nowEnFontStyle)
                    .put("ArabicFont", nowArFontStyle)
                    .put("EnginePredict", nowEnginePredict)
                    .put("Transliterate", "isTransliterate = " + isTransliterate)
                    .put("ArNumberType", arNumberType)
                    .put("EnLayout", EnFrManager.getInstance().isFrenchLayout() ? "Fr" : "En")
                    .put("ArLayout", arLayout)
                    .send();

            // New users also get their Arabic layout reported under its own key.
            if (AppUtils2.isNewUser()) {
                // 新用户阿拉伯语Layout
                new EventTracker(context)
                        .withEvent(dailyEventName)
                        .put("NewUserArLayout", arLayout)
                        .send();
            }

            // The Arabic prediction flag is a separate event because it reuses the EnginePredict
            // key already sent above with the English value.
            new EventTracker(context)
                    .withEvent(dailyEventName)
                    .put("EnginePredict", nowEnginePredictAr)
                    .send();

            String tapTranslateOpen = PrefsUtils.getBoolean(context, "IS_TAP_TRANSLATE_ENABLE", false) ? "open" : "close";
            new EventTracker(context)
                    .withEvent(dailyEventName)
                    .put("CopyTranslateAllowed", tapTranslateOpen)
                    .send();

            // "off" when the global keyboard is disabled. When it is enabled but the current
            // keyboard name is empty, "none" is sent.
            String globalKeyboard = "off";
            if (LanguageToggles.isGlobalEnabled()) {
                globalKeyboard = GlobalLangHelper.INSTANCE.getCurrentKeyboard().getKeyboardName();
                if (TextUtils.isEmpty(globalKeyboard)) {
                    globalKeyboard = "none";
                }
            }
            new EventTracker(context)
                    .withEvent(dailyEventName)
                    .put("EnginePredict", "GlobalPredict = " + EngineFlags.globalPredict)
                    .put("Global_Key", globalKeyboard)
                    .send();

            // numberRow is sent twice. The first event is on or off; the second combines that
            // state with the digit style. For example, row on with Arabic digits sends "on" then
            // "arOpen", and row off with Farsi digits sends "off" then "farsi".
            if (PrefsUtils.getBoolean(BaseApp.appContext, "IS_NUMBER_ROW", false)) {
                //开启了数字
                new EventTracker(context).withEvent(dailyEventName).put("numberRow", "on").send();
                new EventTracker(context).withEvent(dailyEventName).put("numberRow", ArabicNumSettings.getInstance().isArabicNum() ? "arOpen" : "farsiOpen").send();
            } else {
                new EventTracker(context).withEvent(dailyEventName).put("numberRow", "off").send();
                new EventTracker(context).withEvent(dailyEventName).put("numberRow", ArabicNumSettings.getInstance().isArabicNum() ? "ar" : "farsi").send();
            }

            // Same -1 rule as the other timers: the keyboard show time is sent and reset only when
            // a value is recorded.
            int time2 = TimeStats.getTime(context, "WINDOWN_SHOW_TIME", -1);
            if (time2 != -1) {
                new EventTracker(context).withEvent(dailyEventName).put("imeShowTime", time2 + "").send();

                TimeStats.resetTime(context, "WINDOWN_SHOW_TIME", -1);
            }

            EventTracker eventTracker = new EventTracker(context)
                    .withEvent(dailyEventName);

            TypingConfig typingConfig = TypingConfig.INSTANCE;
            // PressDelay is put as returned by TypingConfig, while VoiceTyping is turned into a
            // string first.
            eventTracker.put("VoiceTyping", String.valueOf(typingConfig.getVoiceTyping()))
                    .put("PressDelay", typingConfig.getPressDelay())
                    .put("version", "1.18.142")
                    .put("cursorRow", PrefsUtils.getBoolean("IS_CURSOR_ROW", false) ? "open":" close")
                    .send();
        }
        // Sent on every run, including the first, because it sits outside the lastTime check.
        if (InputCursorHelper.getInstance().isAutoSuggestOn()) {
            new EventTracker(context)
                    .withEvent(dailyEventName)
                    .put("autoSuggest", "opened")
                    .send();
        } else {
            new EventTracker(context)
                    .withEvent(dailyEventName)
                    .put("autoSuggest", "closed")
                    .send();
        }
        // RAM and ROM values are put exactly as DeviceInfo returns them.
        new EventTracker(context)
                .withEvent(dailyEventName)
                .put("RAM", DeviceInfo.getRam(context))
                .put("ROM", DeviceInfo.getRom(context))
                .send();
        // "unKnow" stays as the value when YearClass throws.
        String level = "unKnow";
        try {
            level = String.valueOf(YearClass.get(context));
        } catch (Exception e) {
        }
        new EventTracker(context).withEvent(dailyEventName).putSingle("yearLevel",
                level);
        // The event reports "resize" if either the config flag or the user-changed preference is
        // set, separately for portrait and landscape.
        boolean resize = KeyboardConfig2.INSTANCE.isResized();
        boolean resizeByUser = PrefsUtils.getBoolean(BaseApp.appContext, "CURRENT_KEYBOARD_HEIGHT_V1_CHANGED", false);
        boolean resizeHorizontal = KeyboardConfig2.INSTANCE.isResizedHorizontal();
        boolean resizeHorizontalByUser = PrefsUtils.getBoolean(BaseApp.appContext, "CURRENT_KEYBOARD_HEIGHT_V1_HOR_CHANGED", false);
        new EventTracker(context).withEvent(dailyEventName).put("YEAR_LEVEL", level)
                .put("resize", (resize || resizeByUser) ? "resize" : "default")
                .put("resizeLand", (resizeHorizontal || resizeHorizontalByUser) ? "resize" : "default")
                .send();
        // Each input-help toggle is sent as the text "true" or "false".
        new EventTracker(context)
                .withEvent(dailyEventName)
                .put("insOn", String.valueOf(InputHelpSettings.getInstance().isInsEnabled()))
                .put("urlOn", String.valueOf(InputHelpSettings.getInstance().isUrlEnabled()))
                .put("pswOn", String.valueOf(InputHelpSettings.getInstance().isPswEnabled()))
                .put("emailOn", String.valueOf(InputHelpSettings.getInstance().isEmailEnabled()))
                .put("iEmojiOn", String.valueOf(InputHelpSettings.getInstance().isEmojiEnabled()))
                .put("keyPreview", KeyboardApp.INSTANCE.isKeyPreviewOn() ? "open" : "close")
                .put("Darkmode", ViewHelper.isDarkMode() ? "true" : "false")
                .put("Lightness_Normal", ViewHelper.getLightness(PrefsUtils.getInt("NIGHT_MODE_VALUE", 0)))
                .put("Lightness_Dark", ViewHelper.getLightness(PrefsUtils.getInt("SYSTEM_NIGHT_MODE_VALUE", 15)))
                .send();
        // The time is written only after every event above has been sent. An exception outside the
        // try blocks skips this write, so the next call reports again.
        PrefsUtils.putLong(context, "LAST_DAILY_REPORT", now);
        SlideManager slideManager = SlideManager.getInstance();
        // The color field is "default" for the default color and the numeric color value
        // otherwise.
        new EventTracker(context).withEvent(dailyEventName)
                .put("changer", String.valueOf(slideManager.getChangerId()))
                .put("color", slideManager.isDefaultColor() ? "default" : String.valueOf(slideManager.getColorValue()))
                .put("floating", String.valueOf(FloatingKeyboardHelper.isFloatingEnabled()))
                .send();
        // The last report. It passes the shared event name so the paste data is filed under the
        // same Daily event.
        PasteUtilKt.report(dailyEventName);
    }
}
