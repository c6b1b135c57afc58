/*
 * Receives the menu item whose quick action cell was tapped.
 */
package menu

import app.machines3.VehicleControlOverviewItem2 as VehicleControlOverviewItem

interface QuickActionListener {
    fun onMenuItemSelected(menuItem: VehicleControlOverviewItem)
}
