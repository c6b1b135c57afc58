/*
 * Adapts a RealOwnerCompanyInfo into a selectable list entry. A null company name shows as an
 * empty string, not as a normalized fallback.
 */
package adapters

import model.RealOwnerCompanyInfo

import app.machines3.SelectableItem

fun RealOwnerCompanyInfo.toGroupItem(selected: Boolean): SelectableItem =
    object : SelectableItem {
        override var isSelected = selected
        override val text: String get() = realOwnerCompany ?: ""
        override val label: String? = null
        // Null and empty names both yield position 0, since "".hashCode() is 0.
        override val position: Int get() = realOwnerCompany?.hashCode() ?: 0
        override val data: Any get() = this@toGroupItem
    }
