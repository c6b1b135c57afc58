/*
 * Enumerates editing modes, each paired with an integer type code.
 */
package app.map.editor

enum class EditAction(val type: Int) {
    disabled(0),
    edit(1),
    delete(2),
}
