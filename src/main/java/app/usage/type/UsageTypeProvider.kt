/*
 * Supplies the fixed usage type choices, benefit, company and private, in that order.
 */
package app.usage.type

import app.fleet2.CarUsageType
import app.machines3.MachineTypeItem

class UsageTypeProvider{
    fun getOptions(): List<MachineTypeItem> {
        return listOf(
            MachineTypeItem(CarUsageType.benefit),
            MachineTypeItem(CarUsageType.company),
            MachineTypeItem(CarUsageType.privateType)
        )
    }
}
