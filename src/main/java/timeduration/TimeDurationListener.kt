package timeduration

/**
 * Told when the user picks a new duration in a [TimeDurationItem]; the duration is in seconds.
 */
interface TimeDurationListener {
    fun onTimeDurationChanged(viewModel: TimeDurationItem, timeDuration: Int?)
}
