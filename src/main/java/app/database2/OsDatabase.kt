/*
 * Keeps an outcome table provider and a Context, and declares no members beyond the DatabaseAccess
 * marker.
 */
package app.database2

import android.content.Context
import app.database.DatabaseAccess
import com.onesignal.session.internal.outcomes.impl.OutcomeTableProvider

class OsDatabase(private val outcomeTables: OutcomeTableProvider, private val context: Context) : DatabaseAccess
