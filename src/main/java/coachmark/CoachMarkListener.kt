/*
 * Callback CoachMarkManager invokes once its dismiss fade-out ends, passing the latest shown
 * config.
 */
package coachmark

interface CoachMarkListener {
    fun onDismiss(config: CoachMarkConfig?)
}
