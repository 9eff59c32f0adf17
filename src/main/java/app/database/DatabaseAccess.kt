/*
 * A marker type with no members, implemented by OsDatabase.
 */
package app.database

interface DatabaseAccess
