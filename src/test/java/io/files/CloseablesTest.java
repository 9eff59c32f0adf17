/*
 * Checks FileUtilsKt's file name helpers and Closeables.closeSafely. A close failure is added as
 * suppressed to a pending throwable when one is given, and thrown when none is. A null closeable
 * is skipped.
 */
package io.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;

import org.junit.Test;

public class CloseablesTest {
    /**
     * One shared exception instance lets assertSame confirm that the very object thrown by close
     * is the one surfaced.
     */
    private final IOException failure = new IOException("close");

    @Test
    public void fileNameParts() {
        // With two dots the extension is only the part after the last one, gz, which leaves
        // report.tar as the name.
        File file = new File("dir", "report.tar.gz");
        assertEquals("gz", FileUtilsKt.getExtension(file));
        assertEquals("report.tar", FileUtilsKt.getNameWithoutExtension(file));
        assertEquals(new File("dir", "x.txt"), FileUtilsKt.resolve(new File("dir"), "x.txt"));
    }

    @Test
    public void closeFailureIsSuppressedIntoPendingThrowable() {
        Throwable pending = new IllegalStateException();
        Closeables.closeSafely(() -> { throw failure; }, pending);
        assertSame(failure, pending.getSuppressed()[0]);
    }

    @Test
    public void closeFailureIsThrownWithoutPendingThrowable() {
        try {
            Closeables.closeSafely(() -> { throw failure; }, null);
            fail();
        } catch (Exception e) {
            assertSame(failure, e);
        }
    }

    @Test
    public void nullCloseableIsSkipped() {
        Closeables.closeSafely(null, null);
    }
}
