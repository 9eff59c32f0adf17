package app.database2

import android.content.Context
import app.database.DatabaseAccess
import com.onesignal.session.internal.outcomes.impl.m_2

class OsDatabase(private val outcomeTables: m_2, private val context: Context) : DatabaseAccess
