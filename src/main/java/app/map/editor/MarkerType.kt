/*
 * Enumerates marker roles, each carrying an integer value from zero to two.
 */
package app.map.editor

enum class MarkerType(val value: Int) {
    main(0),
    virtual(1),
    center(2)
}
