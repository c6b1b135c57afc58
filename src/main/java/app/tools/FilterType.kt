/*
 * Filter options, each paired with a fixed integer code. The codes jump from 2 to 11.
 */
package app.tools

enum class FilterType(val value: Int) {


    all(0),
    beacon(1),
    label(2),

    configured(11),

    notConfigured(12),

    replacementPending(13);

    companion object
}
