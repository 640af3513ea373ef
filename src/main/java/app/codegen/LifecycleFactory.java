/*
 * Turns an Environment into a Lifecycle2, which must not be null.
 */
package app.codegen;

import annotations.NonNull;

public interface LifecycleFactory {

    @NonNull Lifecycle2 createLifecycle(@NonNull Environment environment);
}
