package app.ui.viewtag

import android.annotation.SuppressLint
import android.view.View
import androidx.core.view.ancestors

/**
 * Registers a listener on this view.
 */
@SuppressLint("ExecutorRegistration")
fun View.addListener(listener: CalibrateOdometerInputDataContainer) {
    getListenerRegistry().addListener(listener)
}

/**
 * Returns ListenerRegistry associated with the view.
 * Creates new instance if not exists.
 */
private fun View.getListenerRegistry(): ListenerRegistry {
    // A missing tag gives null here, but a tag of another type makes this cast throw
    // ClassCastException.
    val listenerRegistry: ListenerRegistry? = getTag(listenerTagKey) as ListenerRegistry?
    if (listenerRegistry == null) {
        val newListenerRegistry = ListenerRegistry()
        // The registry is stored on the view, so later add and remove calls on the same view share
        // one list.
        setTag(listenerTagKey, newListenerRegistry)
        return newListenerRegistry
    }
    return listenerRegistry
}

/**
 * Verifies if view is flagged through its tag.
 *
 * @return true if the flag tag of the view holds true
 */
fun View.isFlagged(): Boolean {
    // A missing tag or a non-Boolean tag counts as not flagged.
    return getTag(flaggedTagKey) as? Boolean ?: false
}

/**
 * Verifies if tree of parents contains at least one flagged view.
 *
 * @see isFlagged
 */
fun View.hasFlaggedParent(): Boolean {
    // ancestors starts at the parent, so the view's own flag is ignored; non-View parents are
    // skipped.
    return ancestors.filterIsInstance<View>().any { it.isFlagged() }
}

/**
 * Unregisters a listener from this view.
 */
@SuppressLint("ExecutorRegistration")
fun View.removeListener(listener: CalibrateOdometerInputDataContainer) {
    // Creates an empty registry when none exists yet.
    getListenerRegistry().removeListener(listener)
}

private val listenerTagKey = ViewTagIds.listener
private val flaggedTagKey = ViewTagIds.flagged
