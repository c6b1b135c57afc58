/*
 * Chooses whether CoachMarkView stacks its arrow and texts above or below the highlight.
 */
package coachmark

enum class VerticalPlacement(val type: Int) {
    top(0),
    bottom(1)
}
