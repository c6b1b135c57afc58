/*
 * Adapts an OwnerCompanyInfo into a selectable list entry, showing the owner company name (empty
 * when null) and using its hashCode as position, 0 when null.
 */
package adapters

import model.OwnerCompanyInfo

import app.machines3.SelectableItem

fun OwnerCompanyInfo.toTagItem(selected: Boolean): SelectableItem =
    object : SelectableItem {
        override var isSelected = selected
        override val text: String get() = ownerCompany ?: ""
        override val label: String? = null
        override val position: Int get() = ownerCompany?.hashCode() ?: 0
        override val data: Any get() = this@toTagItem
    }
