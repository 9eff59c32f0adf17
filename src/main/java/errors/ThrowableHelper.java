/*
 * Static helper that lets Java and Kotlin callers attach a suppressed throwable to another.
 */
package errors;

public final class ThrowableHelper {
    /**
     * Attaches suppressed to target, as Throwable.addSuppressed does.
     */
    public static final void addSuppressed(Throwable target, Throwable suppressed) {
        target.addSuppressed(suppressed);
    }
}
