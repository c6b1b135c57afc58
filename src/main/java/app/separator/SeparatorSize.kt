/*
 * Names three separator heights, each carrying an integer equal to its ordinal.
 */
package app.separator

enum class SeparatorSize(val type: Int) {
    big(0),
    small(1),
    extraSmall(2)
}
