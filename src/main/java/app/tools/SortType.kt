/*
 * Sort orders paired with integer codes, where 0 means unspecified.
 */
package app.tools

enum class SortType(val type: Int) {
    unspecified(0),
    distance(1),
    toolName(2)
}
