/*
 * Builds the step list for an installation flow as three TitleHolder items in fixed order (status,
 * vehicle, confirmation), each titled from a key passed through normalize(). It then returns them
 * in a StepItemsContainer together with the item that the given AlertCategory selects.
 */
package installationsteps

import app.i18n.normalize
import app.machines3.AlertCategory
import app.machines3.TitleHolder
import app.steps.StepItemsContainer

class InstallationStepFactory {

    companion object {
        fun createSteps(installationStepItemType: AlertCategory): StepItemsContainer {
            val titleHolderList = mutableListOf<TitleHolder>()

            val statusTitle = TitleHolder().apply {
                title = "status".normalize()
            }
            titleHolderList.add(statusTitle)

            val vehicleTitle = TitleHolder().apply {
                title = "vehicle".normalize()
            }
            titleHolderList.add(vehicleTitle)

            val confirmationTitle = TitleHolder().apply {
                title = "confirmation".normalize()
            }
            titleHolderList.add(confirmationTitle)

            // The when has no else branch, so any new AlertCategory value needs its own branch
            // here.
            val selected = when (installationStepItemType) {
                AlertCategory.vehicleInformation -> vehicleTitle
                AlertCategory.status -> statusTitle
                AlertCategory.confirmation -> confirmationTitle
                // Peripheral selects no step, so the container gets all three titles but a null
                // selection.
                AlertCategory.peripheral -> null
            }

            return StepItemsContainer(titleHolderList, selected)
        }
    }
}
