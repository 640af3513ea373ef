/*
 * Builds a StackTraceElement via b_2.a from a new Exception, passing the simple name of either c_2
 * or d_2.
 */
package _COROUTINE;

import annotations.NonNull;

public final class a_2 {
    @NonNull
    public final StackTraceElement a() {
        return b_2.a(new Exception(), c_2.class.getSimpleName());

    }

    @NonNull
    public final StackTraceElement b() {
        return b_2.a(new Exception(), d_2.class.getSimpleName());

    }
}
