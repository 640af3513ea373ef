package android.view.emojicon.bean;

import java.util.List;

/**
 * One emoji style: from the emoji server's list, or from the info.json of a style unzipped under
 * files/emoji/<name>/. Two infos are the same style when their names are equal.
 */
public class EmojiInfo {
    private String name;
    private String title;
    private int version;
    private String preview;
    private String downloadUrl;
    /** Where the newer version of an installed style is downloaded from. */
    private String extraUrl;
    /** The two hosts a download URL may be switched between when one is slow. */
    private List<String> urlConvert;
    private transient boolean needUpdate;
    /** Unzipped on this device. */
    private transient boolean local;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title == null ? name : title;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getPreview() {
        return preview;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getExtraUrl() {
        return extraUrl;
    }

    public void setExtraUrl(String extraUrl) {
        this.extraUrl = extraUrl;
    }

    public List<String> getUrlConvert() {
        return urlConvert;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EmojiInfo && name != null && name.equals(((EmojiInfo) o).name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
