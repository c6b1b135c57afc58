/*
 * Internal map display modes; only map exists, with value 0.
 */
package app.telbeno

internal enum class MapDisplayType(val value: Int) {
    map(0)
}
