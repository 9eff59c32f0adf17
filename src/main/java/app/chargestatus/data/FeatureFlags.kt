/*
 * One process-wide flag, false until set, kept apart from AppSettings.chooserShown.
 */
package app.chargestatus.data

/**
 * Whether the charge status widget shows its car chooser.
 */
object FeatureFlags {
    private var chooserShown = false

    fun getChooserShown(): Boolean = chooserShown

    fun setChooserShown(value: Boolean) {
        chooserShown = value
    }
}
