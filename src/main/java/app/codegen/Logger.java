/*
 * Declares four levelled log calls, each taking a message and an optional KSNode, plus one for
 * throwables. The nested adapter forwards the four levelled calls, with a mask and marker, to
 * LoggerDefaults; logThrowable has no such static form.
 */
package app.codegen;

import annotations.NonNull;
import annotations.Nullable;

import com.google.devtools.ksp.symbol.KSNode;

public interface Logger {

    /**
     * The node may be null, so a message can be logged without attaching it to any symbol node.
     */
    void logDebug(@NonNull String message, @Nullable KSNode node);

    void logInfo(@NonNull String message, @Nullable KSNode node);

    void logError(@NonNull String message, @Nullable KSNode node);

    void logWarning(@NonNull String message, @Nullable KSNode node);

    void logThrowable(@NonNull Throwable throwable);

    // Static entry points for calls that rely on default argument values
    final class LoggerAdapter {
        /**
         * Arguments reach LoggerDefaults in the same order; the adapter itself never touches the
         * logger.
         */
        public static void logDebug(Logger logger, String message, KSNode node, int mask, Object marker) {
            LoggerDefaults.logDebug(logger, message, node, mask, marker);
        }

        public static void logInfo(Logger logger, String message, KSNode node, int mask, Object marker) {
            LoggerDefaults.logInfo(logger, message, node, mask, marker);
        }

        public static void logError(Logger logger, String message, KSNode node, int mask, Object marker) {
            LoggerDefaults.logError(logger, message, node, mask, marker);
        }

        public static void logWarning(Logger logger, String message, KSNode node, int mask, Object marker) {
            LoggerDefaults.logWarning(logger, message, node, mask, marker);
        }
    }
}
