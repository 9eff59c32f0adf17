/*
 * Display text for charging status codes 0 to 5; other codes have no entry, so a lookup on them
 * gives null.
 */
package app.chargestatus.data

/**
 * The label shown for each charging status code of the back end.
 */
object ChargingStatusLabels {
    private val labels = mapOf(
        0 to "Not plugged in",
        1 to "Plugged in",
        2 to "Charging",
        3 to "Smart pause",
        4 to "Fully charged",
        5 to "Charging error"
    )

    fun getLabels(): Map<Int, String> = labels
}
