/*
 * Adds a non-null scope name to the getName inherited from Named.
 */
package app.codegen;

import annotations.NonNull;

public interface Scoped extends Named {


    @NonNull String getScopeName();
}
