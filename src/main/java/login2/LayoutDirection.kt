/*
 * Names the two layout directions, right-to-left and left-to-right.
 */
package login2

enum class LayoutDirection {
    rightToLeft,
    leftToRight
}
