/*
 * Keeps the selection flags of root containers, their sub containers and their trips consistent.
 * The set methods push a flag down to every trip below, while updateSelectionFlags recomputes the
 * container flags upward from the trips' isSelected values.
 */
package trips2

import app.machines3.MachineGroup2
import app.machines3.SubGroup

class TripsSelectionUpdater {

    fun setRootSelected(
        rootTripsContainer: MachineGroup2,
        selected: Boolean
    ) {
        rootTripsContainer.selected = selected
        for (subTripsContainer in rootTripsContainer.groups) {
            setSubSelected(subTripsContainer, selected)
        }
    }

    fun setAllRootSelected(
        rootTripsContainersList: MutableList<MachineGroup2>,
        selected: Boolean
    ) {
        for (rootTripsContainer in rootTripsContainersList) {
            setRootSelected(rootTripsContainer, selected)
        }
    }

    fun setSubSelected(
        subTripsContainer: SubGroup,
        selected: Boolean
    ) {
        subTripsContainer.selected = selected
        for (trip in subTripsContainer.subItems) {
            trip.isSelected = selected
        }
    }

    /**
     * A sub container counts as selected only if it has trips and all of them are selected; a root
     * counts only if it has sub containers and all of them are selected. Example: a root whose
     * single sub container is empty ends up unselected.
     */
    fun updateSelectionFlags(rootTripsContainersList: MutableList<MachineGroup2>) {

        for (rootTripsContainer in rootTripsContainersList) {

            var rootResult = rootTripsContainer.groups.isNotEmpty()

            for (subTripsContainer in rootTripsContainer.groups) {

                var subResult = subTripsContainer.subItems.isNotEmpty()

                for (trip in subTripsContainer.subItems) {
                    // The first unselected trip settles the result, so the loop stops there.
                    if (!trip.isSelected) {
                        subResult = false
                        break
                    }
                }

                subTripsContainer.selected = subResult
                if (!subTripsContainer.selected) {
                    rootResult = false
                }
            }
            rootTripsContainer.selected = rootResult
        }
        return
    }


}
