/*
 * Three menu item types with codes 0 to 2. fromType does a linear search over the entries and
 * returns null for any unknown code.
 */
package app.machines3

enum class QuickActionMenuItemType(val type: Int) {
    quickActionMenuButton(0),
    garmeTiaButton(1),
    quickActionMenuCreateAccount(2);

    companion object {
        fun fromType(type: Int): QuickActionMenuItemType? {
            for (item in values()) {
                if (type == item.type)
                    return item
            }
            return null
        }
    }
}
