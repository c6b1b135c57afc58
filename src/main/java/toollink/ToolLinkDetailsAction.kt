/*
 * Mode of the link details view: add is 0, edit is 1.
 */
package toollink

enum class ToolLinkDetailsAction(val value: Int) {
    add(0),
    edit(1)
}
