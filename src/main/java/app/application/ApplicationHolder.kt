/*
 * Gives access to an Android application Context through one read-only property.
 */
package app.application

import android.content.Context

interface ApplicationHolder {
    val appContext: Context
}
