/*
 * Action button styles, each with a fixed integer value and mapped to its own color resources.
 */
package actionbutton

enum class ActionButtonType(val value: Int) {
    normal(0),
    positive(1),
    destructive(2),
    disabled(3),
    neutral(4),
    warning(5),
    advancedNeutral(6),
}
