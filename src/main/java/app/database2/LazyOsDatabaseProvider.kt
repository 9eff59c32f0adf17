/*
 * Builds the os database lazily: the first read creates one OsDatabase, and later reads return
 * that instance.
 */
package app.database2

import app.application.ApplicationHolder
import app.database.DatabaseAccess
import app.database.DatabaseProvider
import com.onesignal.session.internal.outcomes.impl.OutcomeTableProvider

class LazyOsDatabaseProvider(private val _application: ApplicationHolder) : DatabaseProvider {
    private val lock = Any()
    @Volatile
    private var osDatabase: OsDatabase? = null

    override val os: DatabaseAccess
    get() {
        // The volatile field plus a second check inside the lock make sure only one thread creates
        // the instance.
        if (osDatabase == null) {
            synchronized(lock) {
                if (osDatabase == null) {
                    osDatabase =
                        OsDatabase(
                            OutcomeTableProvider(),_application.appContext
                        )
                }
            }
        }

        return osDatabase!!
    }
}
