/*
 * Narrows TelvoRo lists in two ways. searchIxtaRa keeps units whose enabled SearchField texts
 * contain the search text, ignoring case. filterIxtaRa keeps units of one FilterType by tag type,
 * configuration check or status. Both return a new filtered list, or the input itself when the
 * text is null or empty or the filter is all.
 */
package app.tools

import app.fleet2.ConfigurationState
import app.fleet2.TagType
import app.mapping.isConfigured
import app.mapping.isNotConfigured
import app.mapping.majorHexText
import app.mapping.minorHexText
import app.tool.TelvoRo

class ToolUnitFilter {

    fun searchIxtaRa(
            ixtaRaList: List<TelvoRo>,
            searchText: String?,
            filtersList: List<SearchField>
    ): List<TelvoRo> {
        if (!searchText.isNullOrEmpty()) {
            val searchBeaconUuid = filtersList.contains(SearchField.beaconUuid)
            val searchBeaconMajor = filtersList.contains(SearchField.beaconMajor)
            val searchBeaconMinor = filtersList.contains(SearchField.beaconMinor)
            val searchLabelSerialNumber = filtersList.contains(SearchField.labelSerialNumber)
            val searchToolDescription = filtersList.contains(SearchField.toolDescription)

            // Fields combine with OR. For nullable fields the == true turns a missing beacon uuid,
            // label serial number or tool description into no match. Major and minor are compared
            // on the text majorHexText and minorHexText return, not as numbers.
            return ixtaRaList.filter {
                (searchBeaconUuid && it.beacon?.uuid?.contains(searchText, ignoreCase = true) == true) ||
                        (searchBeaconMajor && it.majorHexText().contains(searchText, ignoreCase = true)) ||
                        (searchBeaconMinor && it.minorHexText().contains(searchText, ignoreCase = true)) ||
                        (searchLabelSerialNumber && it.label?.serialNumber?.contains(searchText, ignoreCase = true) == true) ||
                        (searchToolDescription && it.tool?.description?.contains(searchText, ignoreCase = true) == true)
            }
        } else {
            return ixtaRaList
        }
    }

    fun filterIxtaRa(
            ixtaRaList: List<TelvoRo>,
            filter: FilterType
    ): List<TelvoRo> {

        // The when is exhaustive over FilterType, so each new constant needs its own branch here
        // before the code compiles.
        return when (filter) {
            FilterType.all -> {
                ixtaRaList
            }
            FilterType.label -> {
                filterLabels(ixtaRaList)
            }
            FilterType.beacon -> {
                filterBeacons(ixtaRaList)
            }
            FilterType.notConfigured -> {
                filterNotConfigured(ixtaRaList)
            }
            FilterType.configured -> {
                filterConfigured(ixtaRaList)
            }
            FilterType.replacementPending -> {
                filterReplacementPending(ixtaRaList)
            }
        }
    }


    /**
     * isNotConfigured and isConfigured are separate extension checks, and the results of the two
     * branches come only from them.
     */
    private fun filterNotConfigured(list: List<TelvoRo>): List<TelvoRo> {
        return list.filter {
            it.isNotConfigured()
        }
    }

    /**
     * Tag type is compared by equality, so label and beacon each keep only their own type and drop
     * every other one.
     */
    private fun filterBeacons(list: List<TelvoRo>): List<TelvoRo> {
        return list.filter {
            it.type == TagType.beacon
        }
    }

    private fun filterLabels(list: List<TelvoRo>): List<TelvoRo> {
        return list.filter {
            it.type == TagType.label
        }
    }

    private fun filterConfigured(list: List<TelvoRo>): List<TelvoRo> {
        return list.filter {
            it.isConfigured()
        }
    }

    /**
     * Only the exact replacementPending status passes; the configuration checks are not consulted
     * here.
     */
    private fun filterReplacementPending(list: List<TelvoRo>): List<TelvoRo> {
        return list.filter {
            it.status == ConfigurationState.replacementPending
        }
    }
}
