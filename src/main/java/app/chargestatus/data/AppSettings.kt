package app.chargestatus.data

/**
 * Process-wide state of the car widgets: the selected car's label, whether the next update
 * fetches (visible), and whether the car chooser shows (active).
 */
object AppSettings {
    @JvmField var label: String = ""
    @JvmField var visible: Boolean = false
    @JvmField var active: Boolean = false

    fun getLabel(): String = label

    fun setLabel(value: String) {
        label = value
    }

    fun getVisible(): Boolean = visible

    fun setVisible(value: Boolean) {
        visible = value
    }
}
