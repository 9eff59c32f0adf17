package app.chargestatus.data

/**
 * Whether the charge status widget shows its car chooser.
 */
object FeatureFlags {
    private var enabled = false

    fun getEnabled(): Boolean = enabled

    fun setEnabled(value: Boolean) {
        enabled = value
    }
}
