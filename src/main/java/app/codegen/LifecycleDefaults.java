/*
 * Supplies empty start and finish bodies for Lifecycle2; the run methods only forward to them, so
 * calling either changes nothing.
 */
package app.codegen;

public final class LifecycleDefaults {

    public static void doNothingOnStart(Lifecycle2 lifecycle2) {
    }

    public static void doNothingOnFinish(Lifecycle2 lifecycle2) {
    }

    public static void runStartDefaults(Lifecycle2 lifecycle2) {
        doNothingOnStart(lifecycle2);
    }

    public static void runFinishDefaults(Lifecycle2 lifecycle2) {
        doNothingOnFinish(lifecycle2);
    }
}
