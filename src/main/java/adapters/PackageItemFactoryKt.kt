/*
 * Adapts a VehicleTypeInfo into a SelectableItem. Its text and position come from vehicleType on
 * each read, the selection flag is stored only in the wrapper, and data returns the info object
 * itself.
 */
package adapters

import app.machines3.SelectableItem
import app.mapping.vehicleTypeName
import model.VehicleTypeInfo

fun VehicleTypeInfo.createPackageItem(selected: Boolean): SelectableItem {
    return object : SelectableItem {
        private var currentlySelected = selected
        override val text: String get() = this@createPackageItem.vehicleType.vehicleTypeName
        override var isSelected: Boolean get() = currentlySelected; set(value) { currentlySelected = value }
        override val label: String? get() = null
        override val position: Int get() = this@createPackageItem.vehicleType.value
        override val data: Any get() = this@createPackageItem
    }
}
