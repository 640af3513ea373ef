/*
 * Requires a non-null name; Identifiable, QualifiedNamed and Scoped build on it.
 */
package app.codegen;

import annotations.NonNull;

public interface Named {

    @NonNull String getName();
}
