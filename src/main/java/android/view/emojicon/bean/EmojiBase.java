package android.view.emojicon.bean;

import java.util.List;

/** The emoji server's answer: a status code (0 = success) and the emoji styles it offers. */
public class EmojiBase {
    private int code = -1;
    private List<EmojiInfo> data;

    public boolean isSuccess() {
        return code == 0 && data != null;
    }

    public List<EmojiInfo> getData() {
        return data;
    }
}
