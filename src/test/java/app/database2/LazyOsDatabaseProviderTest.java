/*
 * Checks that LazyOsDatabaseProvider, built from a context supplier, returns an OsDatabase from
 * getOs and returns the very same instance on the next call, so one database serves every caller.
 */
package app.database2;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import app.database.DatabaseAccess;
import org.junit.Test;

public class LazyOsDatabaseProviderTest {
    @Test
    public void osIsOneOsDatabase() {
        Context context = new ContextWrapper(null);
        LazyOsDatabaseProvider provider = new LazyOsDatabaseProvider(() -> context);
        DatabaseAccess os = provider.getOs();
        assertTrue(os instanceof OsDatabase);
        assertSame(os, provider.getOs());
    }
}
