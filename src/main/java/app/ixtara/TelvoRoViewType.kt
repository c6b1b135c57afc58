package app.ixtara

/**
 * value is the int RecyclerView receives as the view type. fromValue returns the first match, so
 * values must stay unique.
 */
enum class TelvoRoViewType(val value: Int) {
    telvoRoLabelCell(0),
    telvoRoBeaconCell(1),
    telvoRoBeaconHeader(2),
    telvoRoLabelHeader(3);

    companion object {
        fun fromValue(value: Int): TelvoRoViewType? {
            for (v in TelvoRoViewType.values()) {
                if (v.value == value) {
                    return v
                }
            }
            return null
        }
    }
}
