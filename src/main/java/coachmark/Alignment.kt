/*
 * Horizontal anchor CoachMarkView uses to place its arrow against the highlight frame.
 */
package coachmark

enum class Alignment(val type: Int) {
    left(0),
    right(1),
    center(2)
}
