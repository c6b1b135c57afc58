/*
 * The operation a link result requests; value numbers them 0, 1 and 2.
 */
package toollink

enum class ToolLinkAction(val value: Int) {
    add(0),
    edit(1),
    delete(2)
}
