/*
 * Narrows lists of Tool in two independent ways. searchTools keeps tools whose enabled ToolField
 * texts contain the keyword, ignoring case. applyFilter keeps tools matching one ToolFilterType by
 * operational status, the visible flag or coordinates, and filterBeaconEnabled keeps tools whose
 * telvoRo reports low battery. Results keep input order in a new list, except that an empty
 * keyword or the all filter hand back the input list itself.
 */
package app.toolfilter

import app.fleet2.OperationalState
import app.i18n.normalize
import app.mapping.hasValidCoordinates
import app.mapping.majorHexText
import app.mapping.minorHexText
import app.tool.Tool

class ToolsFilter {
    fun searchTools(toolsList: List<Tool>, keyword: String, filtersList: List<ToolField>): List<Tool> {
        if (keyword.isEmpty()) {
            return toolsList
        }

        val selectedToolsList = mutableListOf<Tool>()

        // Field flags are read once per call, so the per-tool loop only tests booleans.
        val filterDescription = filtersList.contains(ToolField.toolDescription)
        val filterCategory = filtersList.contains(ToolField.category)
        val filterResponsibleUserName = filtersList.contains(ToolField.responsibleUserName)
        val filterHomeLocation = filtersList.contains(ToolField.homeLocation)
        val filterBeaconMajor = filtersList.contains(ToolField.beaconMajor)
        val filterBeaconMinor = filtersList.contains(ToolField.beaconMinor)

        for (tool in toolsList) {
            val toolDescription = tool.description
            val toolCategoryName = tool.category?.name

            // A disabled field short-circuits to false, and a null text falls to false through the
            // elvis, so a tool without a description or category never matches on it.
            val matchesDescription = filterDescription && toolDescription?.let {
                it.contains(keyword, true)
            } ?: false
            val matchesCategoryName = filterCategory && toolCategoryName?.let {
                it.contains(keyword, true)
            } ?: false

            var matchesResponsibleUser = false

            // The responsible-user check is skipped once description or category has matched,
            // because the tool is already kept and the result cannot change.
            if (!matchesDescription && !matchesCategoryName && filterResponsibleUserName) {
                val responsibleUser = tool.responsibleUser

                if (responsibleUser != null) {
                    matchesResponsibleUser = responsibleUser.name?.let {
                        it.contains(keyword, true)
                    } ?: false
                } else {
                    // A tool with no responsible user matches when the keyword is part of the
                    // localized not_assigned text, so typing a fragment of that phrase lists
                    // unassigned tools.
                    val notAssigned = normalize("not_assigned")
                    if (notAssigned.contains(keyword, true)) {
                        //no asignado a nadie
                        matchesResponsibleUser = true
                    }
                }
            }

            val toolLocationName = tool.homeLocation?.name
            val matchesToolLocation = filterHomeLocation && toolLocationName?.let {
                it.contains(keyword, true)
            } ?: false

            val beacon = tool.telvoRo
            // Beacon fields are compared as the text majorHexText and minorHexText produce, not as
            // numbers. Tools without a telvoRo never match on them.
            val major = beacon?.let { it.majorHexText() }
            val minor = beacon?.let { it.minorHexText() }

            val matchBeaconMajor = filterBeaconMajor && major?.let {
                it.contains(keyword, true)
            } ?: false
            val matchBeaconMinor = filterBeaconMinor && minor?.let {
                it.contains(keyword, true)
            } ?: false

            // Fields combine with OR: one matching enabled field is enough to keep the tool.
            val matches = matchesDescription || matchesCategoryName || matchesResponsibleUser || matchesToolLocation || matchBeaconMajor || matchBeaconMinor

            if (matches) {
                selectedToolsList.add(tool)
            }
        }

        return selectedToolsList
    }

    /**
     * Keeps only tools that have a telvoRo whose isLowBattery is true.
     */
    fun filterBeaconEnabled(toolsList: List<Tool>): List<Tool> {
        val beaconEnabledToolsList = mutableListOf<Tool>()

        for (tool in toolsList) {
            val telvoRo = tool.telvoRo ?: continue

            if (telvoRo.lowBattery) {
                beaconEnabledToolsList.add(tool)
            }
        }

        return beaconEnabledToolsList
    }

    fun applyFilter(toolsList: List<Tool>, filter: ToolFilterType): List<Tool> {
        // The when is exhaustive over ToolFilterType, so a new enum constant will not compile
        // until it gets a branch here.
        return when (filter) {
            ToolFilterType.all -> toolsList

            ToolFilterType.coordinateAvailable -> filterCoordinateAvailable(toolsList)

            ToolFilterType.assignedToMe -> filterAssignedToMe(toolsList)

            ToolFilterType.notAssignedToMe -> filterNotAssignedToMe(toolsList)

            ToolFilterType.operational -> filterOperational(toolsList)

            ToolFilterType.outOfOrder -> filterOutOfOrder(toolsList)
        }
    }

    private fun filterAssignedToMe(toolsList: List<Tool>): List<Tool> {
        val selectedTools = mutableListOf<Tool>()

        for (tool in toolsList) {
            // Assignment is decided only by the visible flag, so assignedToMe and notAssignedToMe
            // split any list into two disjoint parts covering every tool.
            val isVisible = tool.visible
            if (isVisible) {
                selectedTools.add(tool)
            }
        }

        return selectedTools
    }

    private fun filterNotAssignedToMe(toolsList: List<Tool>): List<Tool> {
        val selectedTools = mutableListOf<Tool>()

        for (tool in toolsList) {
            val isVisible = tool.visible
            if (!isVisible) {
                selectedTools.add(tool)
            }
        }

        return selectedTools
    }

    private fun filterCoordinateAvailable(toolsList: List<Tool>): List<Tool> {
        val selectedTools = mutableListOf<Tool>()

        for (tool in toolsList) {
            // Whether coordinates count as valid is decided entirely by hasValidCoordinates.
            val validCoordinates = tool.hasValidCoordinates()
            if (validCoordinates) {
                selectedTools.add(tool)
            }
        }

        return selectedTools
    }

    private fun filterOperational(toolsList: List<Tool>): List<Tool> {
        val selectedTools = mutableListOf<Tool>()

        for (tool in toolsList) {
            // Uses identity (===), so only the OperationalState.operational instance passes; a
            // null or any other status drops the tool.
            if (tool.operationalStatus === OperationalState.operational) {
                selectedTools.add(tool)
            }
        }

        return selectedTools
    }

    private fun filterOutOfOrder(toolsList: List<Tool>): List<Tool> {
        val selectedTools = mutableListOf<Tool>()

        for (tool in toolsList) {
            // Same identity check as filterOperational; a tool that is neither operational nor out
            // of order appears in neither result.
            if (tool.operationalStatus === OperationalState.outOfOrder) {
                selectedTools.add(tool)
            }
        }

        return selectedTools
    }
}
