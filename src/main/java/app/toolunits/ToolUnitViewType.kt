/*
 * Maps the unit list's integer row-type codes to enum constants; fromValue scans every constant
 * and returns null for an unknown code.
 */
package app.toolunits

enum class ToolUnitViewType(val value: Int) {
    telvoRoLabelCell(0),
    telvoRoBeaconCell(1),
    telvoRoBeaconHeader(2),
    telvoRoLabelHeader(3);

    companion object {
        fun fromValue(value: Int): ToolUnitViewType? {
            for (v in ToolUnitViewType.values()) {
                if (v.value == value) {
                    return v
                }
            }
            return null
        }
    }
}
