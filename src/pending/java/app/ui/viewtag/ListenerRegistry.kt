package app.ui.viewtag

/**
 * Registry of [CalibrateOdometerInputDataContainer]. Associated with the view, responsible for tracking listeners.
 */
internal class ListenerRegistry {

    /**
     * Duplicates are kept, and each remove call drops only the first match.
     */
    private val listeners = mutableListOf<CalibrateOdometerInputDataContainer>()

    fun addListener(listener: CalibrateOdometerInputDataContainer) {
        listeners.add(listener)
    }

    fun removeListener(listener: CalibrateOdometerInputDataContainer) {
        listeners.remove(listener)
    }
}
