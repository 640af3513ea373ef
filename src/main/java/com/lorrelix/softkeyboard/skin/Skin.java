package com.lorrelix.softkeyboard.skin;

import android.text.TextUtils;

import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.FileUtils;

import com.lorrelix.baselibrary.event.NewSkinBannerAd;
import com.lorrelix.baselibrary.event.NewSkinListAd;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A skin: its folder name and store data, its named colours, the images of its keys and their
 * stretch borders, its light effect, and (from ExpressSkin) the colours of the expression boards.
 * info.json in the skin folder is this object as JSON.
 */
public class Skin extends ExpressSkin {
    private String name;
    private String title;
    private String author;
    private long publish_time;
    private String preview_url;
    private String url;
    private int ver_code;
    private String update_url;
    /** The store's two download hosts (or path parts): a download that stalls is tried on the other. */
    private List<String> url_convert;
    private boolean vip_only;
    private String info;
    private String styleId;
    private boolean aiSkin;
    private String font;
    private boolean installed;
    private transient Map<String, int[]> locationMap;
    private int alpha = 255;
    private ColorsBean colors;
    private HashMap<String, KeyInfo> keyInfoMap;
    private Map<String, Patch9InfoParam> nineInfoMap;
    private EffectInfo effectInfo;
    // the store's: an ad in the banners (skin_type 2, at position) or the rows (1); the coin price and
    // the VIP preview of a VIP skin
    private boolean ad;
    private int skin_type;
    private int position;
    private int price;
    private String vipBkg;
    private List<String> vipDetails;
    private String vip_vd_bkg;
    private NewSkinBannerAd skinBannerAd;
    private NewSkinListAd skinListAd;
    /** The "colors" of info.json as read, so that every colour a view asks for by name is found. */
    transient JSONObject colorsJson;

    public Skin() {
    }

    /** Takes over everything of another skin (e.g. the one just read from its folder); nothing for null. */
    public void copy(Skin other) {
        if (other == null) {
            return;
        }
        name = other.name;
        title = other.title;
        author = other.author;
        publish_time = other.publish_time;
        preview_url = other.preview_url;
        url = other.url;
        ver_code = other.ver_code;
        update_url = other.update_url;
        url_convert = other.url_convert;
        vip_only = other.vip_only;
        info = other.info;
        styleId = other.styleId;
        aiSkin = other.aiSkin;
        font = other.font;
        installed = other.installed;
        alpha = other.alpha;
        colors = other.colors;
        colorsJson = other.colorsJson;
        keyInfoMap = other.keyInfoMap;
        nineInfoMap = other.nineInfoMap;
        effectInfo = other.effectInfo;
        ad = other.ad;
        skin_type = other.skin_type;
        position = other.position;
        price = other.price;
        vipBkg = other.vipBkg;
        vipDetails = other.vipDetails;
        vip_vd_bkg = other.vip_vd_bkg;
        skinBannerAd = other.skinBannerAd;
        skinListAd = other.skinListAd;
        topBkg = other.topBkg;
        topColor = other.topColor;
        topSel = other.topSel;
        midBkg = other.midBkg;
        midColor = other.midColor;
        midPress = other.midPress;
        bottomBkg = other.bottomBkg;
        bottomColor = other.bottomColor;
        bottomShadow = other.bottomShadow;
        bottomSel = other.bottomSel;
    }

    /** The name reported in statistics and feedback: the title when it has one, else the folder name. */
    public String getReportName() {
        return TextUtils.isEmpty(title) ? name : title;
    }

    /** The colour of the key labels; black when the skin names none. */
    public int getKeyTextColor() {
        return SkinManager.colorOf(this, "color_key_text", 0xFF000000);
    }

    /** The colour of the key backgrounds the skin names; 0 when it names none. */
    public int getKeyBackground() {
        return SkinManager.colorOf(this, "color_key_bkg", 0);
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getAuthor() { return author; }
    public void setPublish_time(long publish_time) { this.publish_time = publish_time; }
    public long getPublish_time() { return publish_time; }
    public void setAuthor(String author) { this.author = author; }
    public JSONObject getColorsJson() { return colorsJson; }
    public void setColorsJson(JSONObject colorsJson) { this.colorsJson = colorsJson; }
    public String getPreview_url() { return preview_url; }
    public void setPreview_url(String preview_url) { this.preview_url = preview_url; }
    public String getUpdate_url() { return update_url; }
    public List<String> getUrlConvert() { return url_convert; }
    public String getUrl() { return url; }
    public int getVer_code() { return ver_code; }
    public boolean isVip_only() { return vip_only; }
    public String getInfo() { return info; }
    public void setInfo(String info) { this.info = info; }
    public String getStyleId() { return styleId; }
    public void setStyleId(String styleId) { this.styleId = styleId; }
    public boolean isAiSkin() { return aiSkin; }
    public void setAiSkin(boolean aiSkin) { this.aiSkin = aiSkin; }
    public String getFont() { return font; }
    public void setFont(String font) { this.font = font; }
    public boolean isInstalled() { return installed; }
    public void setInstalled(boolean installed) { this.installed = installed; }
    /** Where a skin's keys were placed on a captured preview; a re-edited skin drops it. */
    public void setLocationMap(Map<String, int[]> locationMap) { this.locationMap = locationMap; }
    /** The skin's own folder under the skin root. */
    public String getCustomSkinPath() { return FileUtils.getSkinDir(BaseApp.context) + name; }
    public int getAlpha() { return alpha; }
    public void setAlpha(int alpha) { this.alpha = alpha; }
    public ColorsBean getColors() { return colors; }
    public void setColors(ColorsBean colors) { this.colors = colors; }
    public HashMap<String, KeyInfo> getKeyInfoMap() { return keyInfoMap; }
    public void setKeyInfoMap(HashMap<String, KeyInfo> keyInfoMap) { this.keyInfoMap = keyInfoMap; }
    public Map<String, Patch9InfoParam> getNineInfoMap() { return nineInfoMap; }
    public void setNineInfoMap(Map<String, Patch9InfoParam> nineInfoMap) { this.nineInfoMap = nineInfoMap; }
    public EffectInfo getEffectInfo() { return effectInfo; }
    public void setEffectInfo(EffectInfo effectInfo) { this.effectInfo = effectInfo; }
    public boolean isAd() { return ad; }
    public void setAd(boolean ad) { this.ad = ad; }
    public int getSkin_type() { return skin_type; }
    public int getPosition() { return position; }
    public int getPrice() { return price; }
    public String getVipBkg() { return vipBkg; }
    public List<String> getVipDetails() { return vipDetails; }
    public String getVip_vd_bkg() { return vip_vd_bkg; }
    public NewSkinBannerAd getSkinBannerAd() { return skinBannerAd; }
    public NewSkinListAd getSkinListAd() { return skinListAd; }
}
