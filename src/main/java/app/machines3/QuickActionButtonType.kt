/*
 * Single quick-action button type. fromType scans the entries and returns null for any code other
 * than 0.
 */
package app.machines3

enum class QuickActionButtonType(val type: Int) {
    quickActionMenuButton(0);

    companion object {
        fun fromType(type: Int): QuickActionButtonType? {
            for (item in values()) {
                if (type == item.type)
                    return item
            }
            return null
        }
    }
}
