package android.view.emojicon.bean;

/** An emoji combination: its emojis joined by commas and its English description. */
public class ComboInfo {
    public String emoji;
    public String enDes;
}
