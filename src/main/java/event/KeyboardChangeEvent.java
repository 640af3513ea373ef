package event;

/** Keyboard settings changed; the input method refreshes the parts whose flag is set. */
public class KeyboardChangeEvent {
    /** New ime type, or -1 to keep the current one. */
    public int imeType = -1;
    public boolean numRowChanged;
    public boolean cursorRowChanged;
    public boolean cursorRowOpen;
    public boolean layoutChanged;
    public boolean languageChanged;
    public boolean toolbarChanged;
    public boolean candidateFontChanged;
    public boolean candidateSizeChanged;
    public boolean candidateStyleChanged;
}
