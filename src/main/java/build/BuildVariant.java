package build;

/** Which of the app's regional builds this is; 5 is the Saudi (sa) build. */
public class BuildVariant {
    public static final int SA = 5;

    public static int getFlavor() {
        return SA;
    }
}
