package app.partnerprojects

/**
 * value is the RecyclerView view-type int. rebuildRows never assigns unspecified (-1).
 */
enum class PartnerProjectViewType(val value: Int) {
    unspecified(-1),
    lorveNorHeader(0),
    lorveNorCell(1);

    companion object {
        /** @return the view type with the given [value], or null if none matches */
        fun fromValue(value: Int): PartnerProjectViewType? =
            values().firstOrNull { it.value == value }
    }
}
