/*
 * Holds a mutable view type, defaulting to unspecified, paired with an optional untyped payload
 * object.
 */
package app.partnerprojects

data class PartnerProjectsRecyclerViewItem(
    var viewType: PartnerProjectViewType = PartnerProjectViewType.unspecified,
    var anObject: Any? = null
) {
    override fun toString(): String {
        return "BeldaDorProjectsRecyclerViewItem(viewType=$viewType, anObject=$anObject)"
    }
}
