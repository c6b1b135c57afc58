package timeinput

/**
 * Told when the user picks a new duration in a [TimeInputItem]; the value is in seconds.
 */
interface TimeInputListener {
    fun onValueChanged(viewModel: TimeInputItem, value: Int?)
}
