/*
 * Declares start and finish hooks, plus getCreatedFiles, which returns ImportEntry items given a
 * resolver. The deprecated static adapter calls LifecycleDefaults, whose start and finish bodies
 * are empty.
 */
package app.codegen;

import annotations.NonNull;

import java.util.List;

public interface Lifecycle2 {

    void onStart();

    void onFinish();

    @NonNull List<symbols.ImportEntry> getCreatedFiles(@NonNull KspResolver resolver);



    public static final class LifecycleAdapter {

        @Deprecated
        public static void onStart(@NonNull Lifecycle2 instances) {
            LifecycleDefaults.runStartDefaults(instances);
        }


        @Deprecated
        public static void onFinish(@NonNull Lifecycle2 instances) {
            LifecycleDefaults.runFinishDefaults(instances);
        }
    }
}
