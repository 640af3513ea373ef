package constant;

/** The languages of the built-in keyboards, by the names their statistics are kept under. */
public class LanguageCodes {
    public static final String[] LANGUAGES = {"arabic", "english", "french"};
}
