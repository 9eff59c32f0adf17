/*
 * Widget state kept only in process memory, so every value returns to its default when the process
 * restarts. The @JvmField fields and the accessors read and write the same values, with no
 * synchronization.
 */
package app.chargestatus.data

/**
 * Process-wide state of the car widgets: the selected car's id, whether the next update fetches,
 * and whether the car chooser shows.
 */
object AppSettings {
    @JvmField var selectedCarId: String = ""
    @JvmField var fetchOnUpdate: Boolean = false
    @JvmField var chooserShown: Boolean = false

    fun getSelectedCarId(): String = selectedCarId

    fun setSelectedCarId(value: String) {
        selectedCarId = value
    }

    fun getFetchOnUpdate(): Boolean = fetchOnUpdate

    fun setFetchOnUpdate(value: Boolean) {
        fetchOnUpdate = value
    }
}
