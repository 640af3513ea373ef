/*
 * Builds and launches Android share intents for the app's promotional text and for the current
 * skin's preview image. Title, body and link are read from preferences, with string resources as
 * fallbacks. fetchShareInfo refreshes those preferences from the server, and a static in-flight
 * flag keeps requests from overlapping. shareToPackage and shareSkinPreview trigger that refresh
 * after each share, so later shares use the updated text. Targeted shares fall back to a general
 * chooser when the target cannot handle the intent.
 */
package com.lorrelix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.lorrelix.api.ApiClient;
import com.lorrelix.api.model.ShareEntity;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.fragment.settings.SettingFragment;
import com.lorrelix.baselibrary.base.BaseObserver;
import com.lorrelix.baselibrary.utils.EventRegistry;
import com.lorrelix.baselibrary.utils.FileUtils;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.baselibrary.utils.toast.ToastUtils;
import com.lorrelix.softkeyboard.skin.SkinManager;
import com.lorrelix.softkeyboard.sa.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

/**
 * Function: 分享工具类
 */

public class ShareUtil {

    /**
     * FileProvider authority used to turn private image files into content URIs; shareImage
     * repeats the same string as a literal.
     */
    public static final String shareAuthority = "com.lorrelix.softkeyboard.sa.gif";

    /**
     * Package-private setter that the request callbacks use to clear the in-flight flag.
     */
    static void setRequestingShareInfo(boolean requestingShareInfo) {
        ShareUtil.requestingShareInfo = requestingShareInfo;
    }

    private static boolean requestingShareInfo;

    /**
     * 系统分享
     */
    public static void shareApp(Context context) {
        if (context == null) {
            return;
        }
        String defaultShareTitle = context.getString(R.string.setting_share_title);
        String defaultShareContent = context.getString(R.string.setting_share_content);
        // Values saved by fetchShareInfo take precedence over the resource defaults.
        String title = PrefsUtils.getString(context, "share_title", defaultShareTitle);
        String content = PrefsUtils.getString(context, "share_content", defaultShareContent);
        // Appends a fixed suffix to the body before the link is added.
        content += "\uD83D\uDE03";
        // When isSettingsEnabled is false, the server-saved share_url_3 is used, with the store
        // link as its default; when it is true, the fixed store link is always used.
        String apkUrl = !SettingFragment.isSettingsEnabled() ? PrefsUtils.getString(BaseApp.instance, "share_url_3", "https://play.google.com/store/apps/details?id=com.lorrelix.softkeyboard.sa&referrer=utm_source%3Dsetting%26utm_campaign%3Dsystem_share") : "https://play.google.com/store/apps/details?id=com.lorrelix.softkeyboard.sa&referrer=utm_source%3Dsetting%26utm_campaign%3Dsystem_share";
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // NEW_TASK on both intents lets this start from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, content + "\n\n" + apkUrl);
            Intent chooser = Intent.createChooser(intent, context.getString(R.string.share_title));
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        } catch (Exception e) {
            Logger.debug("ShareUtil", e.getMessage());
        }
    }

    @androidx.annotation.NonNull
    private static String getShareContent(Context context) {
        // An empty origin selects the general share_content text.
        return buildShareText(context, "");
    }

    /**
     * Picks the body text by origin: diy_page and skin_page read their own preference keys, and
     * anything else reads the general one. It then appends the suffix, a blank line and the link,
     * chosen as in shareApp. E.g. a content of Hi with the default link gives Hi, the suffix, two
     * newlines, then the link.
     */
    private static String buildShareText(Context context, String from) {
        String content;
        if (!TextUtils.isEmpty(from)) {
            if ("diy_page".equals(from)) {
                String defaultShareContent = context.getString(R.string.setting_share_content_diy);
                content = PrefsUtils.getString(BaseApp.instance, "share_content_whatsapp_diy", defaultShareContent);
            } else if ("skin_page".equals(from)) {
                String defaultShareContent = context.getString(R.string.setting_share_content_skin);
                content = PrefsUtils.getString(BaseApp.instance, "share_content_whatsapp_skin", defaultShareContent);
            } else {
                String defaultShareContent = context.getString(R.string.setting_share_content);
                content = PrefsUtils.getString(BaseApp.instance, "share_content", defaultShareContent);
            }
        } else {
            String defaultShareContent = context.getString(R.string.setting_share_content);
            content = PrefsUtils.getString(BaseApp.instance, "share_content", defaultShareContent);
        }
        content += "\uD83D\uDE03";
        String apkUrl = !SettingFragment.isSettingsEnabled() ? PrefsUtils.getString(BaseApp.instance, "share_url_3", "https://play.google.com/store/apps/details?id=com.lorrelix.softkeyboard.sa") : "https://play.google.com/store/apps/details?id=com.lorrelix.softkeyboard.sa";
        content += "\n\n" + apkUrl;
        return content;
    }

    private static String getShareTitle(Context context) {
        String defaultShareTitle = context.getString(R.string.setting_share_title);
        return PrefsUtils.getString(BaseApp.instance, "share_title", defaultShareTitle);
    }

    /**
     * Runs on the io thread from shareSkinPreview. Returns null when the current skin has neither
     * preview.png nor preview.webp, or when copying fails, and the caller then falls back to a
     * text share. Exceptions thrown before the try reach the observer's onError, which takes the
     * same fallback.
     */
    private static Intent buildImageShareIntent(String shareToPackage, String from, Activity activity) throws Exception {
        Intent imageShareIntent = new Intent(Intent.ACTION_SEND);
        imageShareIntent.setType("image/*");
        imageShareIntent.setPackage(shareToPackage);
        String skinPath = SkinManager.getSkinPath(activity, SkinManager.getCurrentSkin());
        File previewFile = new File(skinPath, "preview.png");
        if (!previewFile.exists()) {
            previewFile = new File(skinPath, "preview.webp");
        }
        if (!previewFile.exists()) {
            return null;
        }
        try {
            Uri uri;
            // The Images folder is wiped and recreated on each call, so only the newest copy stays
            // on disk.
            File imageDir = new File(activity.getFilesDir(), "Images");
            if (imageDir.exists()) {
                FileUtils.deleteDir(imageDir);
            }
            imageDir.mkdirs();
            // The file is named with the current time in whole seconds since the epoch.
            File imageFile = new File(imageDir, System.currentTimeMillis() / 1000 + ".png");
            FileUtils.copyFile(previewFile, imageFile);
            // From API 24, plain file URIs can't be handed to other apps, so a FileProvider
            // content URI is used, with read and write access granted to a fixed package name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(activity, shareAuthority, imageFile);
                activity.grantUriPermission("com.whatsapp", uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(imageFile);
            }
            String shareTitle = getShareTitle(activity);
            String content = buildShareText(activity, from);
            imageShareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            imageShareIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
            imageShareIntent.putExtra(Intent.EXTRA_TEXT, content);
            // setFlags replaces any earlier flags with NEW_TASK alone.
            imageShareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return imageShareIntent;
        } catch (Exception e) {
            return null;
        }
    }

    public static void shareText(final Context context) {
        String title = getShareTitle(context);
        String content = getShareContent(context);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.share_title));
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Starts the chooser only when the package manager resolves it; otherwise the call does
        // nothing.
        if (chooser.resolveActivity(BaseApp.instance.getPackageManager()) != null) {
            context.startActivity(chooser);
        }
    }

    /**
     * Shares caller-supplied text with no subject and no preference-based content.
     */
    public static void shareTextContent(final Context context, String content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, content);
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.share_title));
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (chooser.resolveActivity(BaseApp.instance.getPackageManager()) != null) {
            context.startActivity(chooser);
        }
    }

    public static void shareToPackage(final Context context, String packageName) {
        String title = getShareTitle(context);
        String content = getShareContent(context);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(packageName);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.share_title));
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Both the package-targeted intent and the chooser must resolve; when the target app can't
        // take it, shareText's general chooser is used instead.
        if (intent.resolveActivity(BaseApp.instance.getPackageManager()) != null &&
                chooser.resolveActivity(BaseApp.instance.getPackageManager()) != null) {
            context.startActivity(chooser);
        } else {
            shareText(context);
        }
        // Refreshes the stored share text for the next share, whichever path was taken.
        fetchShareInfo();
    }

    /**
     * Shares preview.png from the skin folder directly, without copying it and without the webp
     * fallback. On API 24 and up it grants the URI to every app that answers a plain image send
     * intent, and any failure shows a toast.
     */
    public static void shareImage(Context context) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            String skinPath = SkinManager.getSkinPath(context, SkinManager.getCurrentSkin());
            File previewFile = new File(skinPath, "preview.png");
            Uri contentUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                contentUri = FileProvider.getUriForFile(context, "com.lorrelix.softkeyboard.sa.gif", previewFile);
                // Queried before EXTRA_STREAM is added, so matching depends only on the action and
                // type.
                List<ResolveInfo> resInfoList =
                        context.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    context.grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            } else {
                contentUri = Uri.fromFile(previewFile);
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, getShareContent(context));
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent chooser = Intent.createChooser(shareIntent, "share");
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        } catch (Exception e) {
            ToastUtils.show(BaseApp.instance, "失败");
        }
    }

    /**
     * Builds the image intent on the io scheduler and starts it on the main thread. A null intent
     * or any error falls back to a text share to the same package. EventRegistry registration
     * wraps the async work and is undone on both paths.
     */
    public static void shareSkinPreview(final Activity activity, String from, final String shareToPackage) {
        EventRegistry.getInstance().register(activity);
        Observable.just(activity)
                .map(activity1 -> buildImageShareIntent(shareToPackage, from, activity1))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Intent>() {
                    @Override
                    public void onNext(Intent o) {
                        // Routes a null result into the same fallback as a thrown error.
                        if (o == null) {
                            onError(null);
                        } else {
                            // Unregisters before starting the share activity.
                            EventRegistry.getInstance().unregister();
                            activity.startActivity(o);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        EventRegistry.getInstance().unregister();
                        shareToPackage(activity, shareToPackage);
                    }
                });
        // Runs immediately, alongside the image build, not after it.
        fetchShareInfo();
    }

    public static void fetchShareInfo() {
        // Skips the call while a request is in flight; both onNext and onError clear the flag.
        if (requestingShareInfo) {
            return;
        }
        requestingShareInfo = true;
        ApiClient.getService().getShareInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ShareEntity>() {
                    @Override
                    public void onNext(ShareEntity o) {
                        // Cleared first, so an empty response still allows the next request.
                        setRequestingShareInfo(false);
                        if (o == null || o.getData() == null) {
                            return;
                        }
                        ShareEntity.DataBean data = o.getData();
                        // Each field overwrites its preference only when non-empty, so missing
                        // fields keep earlier values or the resource defaults.
                        if (!TextUtils.isEmpty(data.getTitle())) {
                            PrefsUtils.putString(BaseApp.instance, "share_title", data.getTitle());
                        }
                        if (!TextUtils.isEmpty(data.getContent())) {
                            PrefsUtils.putString(BaseApp.instance, "share_content", data.getContent());
                        }
                        // The qqUrl and picUrl fields are stored as the diy and skin share texts
                        // that buildShareText reads.
                        if (!TextUtils.isEmpty(data.getQqUrl())) {
                            PrefsUtils.putString(BaseApp.instance, "share_content_whatsapp_diy", data.getQqUrl());
                        }
                        if (!TextUtils.isEmpty(data.getPicUrl())) {
                            PrefsUtils.putString(BaseApp.instance, "share_content_whatsapp_skin", data.getPicUrl());
                        }
                        if (!TextUtils.isEmpty(data.getWxUrl())) {
                            PrefsUtils.putString(BaseApp.instance, "share_url_1", data.getWxUrl());
                        }
                        if (!TextUtils.isEmpty(data.getApkUrl())) {
                            // share_url_3 is the link that shareApp and buildShareText use when
                            // isSettingsEnabled is false.
                            PrefsUtils.putString(BaseApp.instance, "share_url_3", data.getApkUrl());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Clearing on error lets a later share retry the request.
                        setRequestingShareInfo(false);
                    }
                });
    }
}
