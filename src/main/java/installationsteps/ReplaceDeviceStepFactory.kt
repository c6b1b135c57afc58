/*
 * Builds a two-step list, status then vehicle, with localized titles, and marks one step as
 * current according to the category.
 */
package installationsteps

import app.i18n.normalize
import app.machines3.AlertCategory
import app.machines3.TitleHolder
import app.steps.StepItemsContainer

class ReplaceDeviceStepFactory {
    companion object Factory {
        fun buildSteps(installationStepItemType: AlertCategory): StepItemsContainer {
            val items = mutableListOf<TitleHolder>()

            // Create items and assign titles
            val statusStepItem = TitleHolder().apply {
                title = "status".normalize()
            }
            items.add(statusStepItem)

            val vehicleInformationStepItem = TitleHolder().apply {
                title = "vehicle".normalize()
            }
            items.add(vehicleInformationStepItem)

            // Compute currentContainer based on the step item type
            val currentContainer = when (installationStepItemType) {
                AlertCategory.status -> statusStepItem
                AlertCategory.vehicleInformation -> vehicleInformationStepItem
                AlertCategory.peripheral -> null
                AlertCategory.confirmation -> null
            }

            return StepItemsContainer(items, currentContainer)
        }
    }


}
