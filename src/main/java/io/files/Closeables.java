/*
 * Closes a resource that may be null while keeping a primary failure intact. With no throwable, an
 * exception from close propagates. With one, the close exception is added to it as suppressed
 * through ThrowableHelper and is not thrown. sneakyThrow lets checked exceptions escape this
 * undeclared method.
 */
package io.files;

import java.io.Closeable;

import errors.ThrowableHelper;

public final class Closeables {
    public static final void closeSafely(Closeable closeable, Throwable throwable) {
        try {
            if (closeable != null) {
                if (throwable == null) {
                    closeable.close();
                } else {
                    try {
                        closeable.close();
                    } catch (Throwable ex) {
                        ThrowableHelper.addSuppressed(throwable, ex);
                    }
                }
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
