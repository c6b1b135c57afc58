/*
 * Corner-radius variants for action buttons, each with a fixed integer value.
 */
package actionbutton

enum class ActionButtonSubtype(val value: Int) {
    primary(0),
    secondary(1),
}
