/*
 * Offers three operational states as selectable options: operational, operationalDamage and
 * damage, each wrapped in a DistanceUnitState. loadData does nothing, so the list appears only
 * after reload builds it and publishes it to optionItems. reload marks the option whose unit value
 * equals selectedOption's. A click posts the matching state to selectedOptionLiveData for the
 * caller.
 */
package app.accidentvehiclestates

import androidx.lifecycle.MutableLiveData
import app.fleet2.OperationalState2
import app.machines3.DistanceUnitState
import app.machines3.SelectableItem
import app.mapping.toItem
import app.selectoption.SelectOptionViewModel

class AccidentVehicleStatesViewModel : SelectOptionViewModel() {
    /**
     * Only read when publishing. onOptionClick posts to selectedOptionLiveData and leaves this
     * unchanged.
     */
    var selectedOption: DistanceUnitState? = null

    val selectedOptionLiveData = MutableLiveData<DistanceUnitState>()

    private var options: List<DistanceUnitState> = emptyList()

    private fun publishOptions() {
        optionItems.value = options.map { option ->
            option.toItem(
                isSelected = (selectedOption?.unit?.value == option.unit?.value)
            )
        }
    }

    override fun loadData() {

    }

    private fun loadOptions() {
        val states = mutableListOf<DistanceUnitState>()

        val operational = DistanceUnitState().apply {
            unit = OperationalState2.operational
        }
        val workingDamage = DistanceUnitState().apply {
            unit = OperationalState2.operationalDamage
        }
        val damage = DistanceUnitState().apply {
            unit = OperationalState2.damage
        }

        states.addAll(
            listOf(
                operational,
                workingDamage,
                damage
            )
        )
        this.options = states
    }

    override fun onOptionClick(optionItem: SelectableItem) {
        // Matches the clicked item's position against each state's unit value. If nothing matches,
        // null is posted.
        val selectedState: DistanceUnitState? =
            options.firstOrNull { it.unit?.value == optionItem.position }
        selectedOptionLiveData.value = selectedState

    }
    fun reload() {
        loadOptions()
        publishOptions()
    }

    override fun onConfirm() {
    }

    override fun onRefresh() {

    }

    override fun onSearchChanged(searchKeyword: String) {

    }
}
