/*
 * Keeps the image editor's shared settings in static fields that init fills and the getters read,
 * so each getter returns null until init has run. The defaults and list URLs depend on the build
 * flavor. For SA or flavor value 11 they give six stock images, five built-in quotes and two paged
 * query URLs on baseUrl. For other flavors they give empty lists and empty strings. The typeface
 * is made lazily from the provider given to init, and the font cache is set separately through
 * setFontCache.
 */
package com.lorrelix.imageeditor;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.ImageView;

import com.lorrelix.imageeditor.bean.ImageInfo;
import com.lorrelix.imageeditor.bean.QuoteItemBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import build.BuildVariant;
import imageeditor.ImageEditorConfig;

public class ImageEditorConfigHolder {

    private static ImageEditorConfig config;
    private static ImageLoader imageLoader;
    private static String baseUrl;
    /**
     * Stays null until setFontCache is called, because init does not set it.
     */
    private static Map<String, Typeface> fontCache;
    private static TypefaceProvider fontProvider;
    /**
     * Holds the provider's result, filled by the first getTypeface call that gets a non-null
     * value.
     */
    private static Typeface typeface;
    public static Context context;

    public interface ImageLoader {
        void loadImage(Context context, String path, int errorResId, ImageView view);

        void loadDefaultImage(Context context, int resId, int errorResId, ImageView view);

        File getCachedFile(Context context, String url);
    }

    public static List<ImageInfo> getDefaultImages() {
        List<ImageInfo> infos = new ArrayList<>();
        // Other flavors get a new empty list rather than null, so callers can iterate it without a
        // check.
        if (BuildVariant.getFlavor() != BuildVariant.SA && BuildVariant.getFlavor() != 11) {
            return infos;
        }
        // The first entry has only a drawable, while the five after it pair a drawable with a
        // name.
        infos.add(new ImageInfo(R.drawable.image_editor_photo));
        infos.add(new ImageInfo(R.drawable.editor_default1, "football"));
        infos.add(new ImageInfo(R.drawable.editor_default2, "hearts"));
        infos.add(new ImageInfo(R.drawable.editor_default3, "horse"));
        infos.add(new ImageInfo(R.drawable.editor_default4, "islam"));
        infos.add(new ImageInfo(R.drawable.editor_default5, "lion"));
        return infos;
    }

    public static List<QuoteItemBean.DataBean.ItemsBean> getDefaultQuotes() {
        List<QuoteItemBean.DataBean.ItemsBean> infos = new ArrayList<>();
        if (BuildVariant.getFlavor() != BuildVariant.SA && BuildVariant.getFlavor() != 11) {
            return infos;
        }
        // Each quote pairs its text with a local id, from local6 to local10.
        infos.add(new QuoteItemBean.DataBean.ItemsBean("أفضل شعور عندما تلتفت إلى وجهه وتجده يحدق بك", "local6"));
        infos.add(new QuoteItemBean.DataBean.ItemsBean("مكاني المفضل هو معك", "local7"));
        infos.add(new QuoteItemBean.DataBean.ItemsBean("اختر أهون الشرين", "local8"));
        infos.add(new QuoteItemBean.DataBean.ItemsBean("إذا قصرت يدك عن المكافأة فليصل لسانك بالشكر", "local9"));
        infos.add(new QuoteItemBean.DataBean.ItemsBean("أرى كل إنسان يرى عيب غيره ويعمى عن العيب الذي هو فيه", "local10"));
        return infos;
    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }

    public static String saudiImageEditorUrl(int offset, int size) {
        if (BuildVariant.getFlavor() == BuildVariant.SA || BuildVariant.getFlavor() == 11) {
            // For example, offset 20 and size 10 give baseUrl followed by
            // /api/list/get/?topic=saudi_image_editor&offset=20&limit=10; if init has not run,
            // string concatenation puts the text null where baseUrl would be.
            return baseUrl + "/api/list/get/?topic=saudi_image_editor&offset=" +
                offset + "&limit=" + size;
        }

        // Other flavors get an empty string rather than null.
        return "";
    }

    public static String arabicQuoteUrl(int offset, int size) {
        if (BuildVariant.getFlavor() == BuildVariant.SA || BuildVariant.getFlavor() == 11) {
            return baseUrl + "/api/list/get/?topic=arabic_quote&offset=" +
                offset + "&limit=" + size;
        }

        return "";
    }

    public static ImageEditorConfig getConfig() {
        return config;
    }


    public static Map<String, Typeface> getFontCache() {
        return fontCache;
    }

    public static Typeface getTypeface() {
        // If the provider returns null, nothing is cached and the next call asks the provider
        // again.
        if (typeface == null && fontProvider != null) {
            typeface = fontProvider.createTypeface();
        }
        return typeface;
    }


    /**
     * Sets every field except fontCache and typeface, so a typeface already made from an earlier
     * provider stays cached after a second init.
     */
    public static void init(ImageEditorConfig config, ImageLoader imageLoader,
                            TypefaceProvider fontProvider,
                            Context context, String baseUrl) {
        ImageEditorConfigHolder.config = config;
        ImageEditorConfigHolder.imageLoader = imageLoader;
        ImageEditorConfigHolder.context = context;
        ImageEditorConfigHolder.baseUrl = baseUrl;
        ImageEditorConfigHolder.fontProvider = fontProvider;
    }

    public static void setFontCache(Map<String, Typeface> fontCache) {
        ImageEditorConfigHolder.fontCache = fontCache;
    }
}
