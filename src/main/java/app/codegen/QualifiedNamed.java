/*
 * Adds simple and qualified names beside getName, all non-null.
 */
package app.codegen;

import annotations.NonNull;

public interface QualifiedNamed extends Named {

    @NonNull String getSimpleName();

    @NonNull String getQualifiedName();
}
