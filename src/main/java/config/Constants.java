package config;

/** The keyboards' dictionary names (files/<name>.bin, the engine's language names). */
public class Constants {
    public static final String[] DICT_NAMES = {"arabic", "arabicNodot", "english", "french"};
}
