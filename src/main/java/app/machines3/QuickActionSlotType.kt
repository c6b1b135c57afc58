/*
 * Single slot type with code 0. fromType returns null for any other code.
 */
package app.machines3

enum class QuickActionSlotType(val type: Int) {
    quickActionMenuButton(0);

    companion object {
        fun fromType(type: Int): QuickActionSlotType? {
            for (item in values()) {
                if (type == item.type)
                    return item
            }
            return null
        }
    }
}
