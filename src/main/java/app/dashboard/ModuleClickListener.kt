/*
 * Callback that the module list calls with the item whose row was tapped.
 */
package app.dashboard

import app.machines3.ModuleItem

interface ModuleClickListener {
    fun onModuleSelected(moduleItem: ModuleItem)
}
