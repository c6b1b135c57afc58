/*
 * The two states a row can show, each holding a fixed Int, 1 or 2.
 */
package app.option

internal enum class Side(val value: Int) {
    left(1), right(2)
}
