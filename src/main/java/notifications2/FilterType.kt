/*
 * Three message-list filter choices, each tagged with a fixed integer value.
 */
package notifications2

enum class FilterType(val value: Int) {
    all(0),
    inbox(1),
    archived(2)
}
