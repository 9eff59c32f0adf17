/*
 * Exposes one DatabaseAccess through the read-only property os.
 */
package app.database

interface DatabaseProvider {
    val os: DatabaseAccess
}
