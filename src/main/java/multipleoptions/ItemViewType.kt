/*
 * Defines the kinds of rows the options list can show, each with an integer code that RecyclerView
 * uses as its view type.
 */
package multipleoptions

enum class ItemViewType(val value: Int)
{
    unspecified(-1),
    headerCell(0),
    cell(1),
    cellNoOptions(2),
    separatorLineCell(3),
    spaceCell(4),
    descriptionCell(5);

    companion object
    {
        // Scans every constant in declaration order and returns the first whose code matches. An
        // unknown code, such as 7, yields null.
        fun fromValue(value: Int): ItemViewType?
        {
            for (e in values()) {
                if (e.value == value) { return e }
            }
            return null
        }
    }
}
