/*
 * Keeps the selected car's id and name and a refresh flag as process-wide mutable values in a
 * companion object.
 */
package com.zalretor

/**
 * Global app state
 */
class AppState {
    companion object {
        var selectedCarId: String = ""

        var selectedCarName: String = ""

        var needsRefresh: Boolean = false
    }
}
