package app.machines3

/**
 * QuaraTixResolvingTypeContainer uses horizontal when no direction is given.
 */
enum class ButtonsDirection {
    horizontal,
    vertical
}
