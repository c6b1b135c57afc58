package app.machines3

/**
 * TodoResolvingTypeContainer uses horizontal when no direction is given.
 */
enum class ButtonsDirection {
    horizontal,
    vertical
}
