/*
 * Shows a list of passage zones to pick from and reports the picked zone through selectedZone.
 * setInputData must run before loadOptions, which turns the stored zone items into option items
 * with the current zone marked selected. The refresh, confirm, search and load hooks do nothing.
 */
package passagezones

import androidx.lifecycle.MutableLiveData
import app.fleet2.TaxZone
import app.i18n.normalize
import app.machines3.createControlItem
import app.machines3.PassageZoneItem
import app.machines3.SelectableItem
import app.selectoption.SelectOptionViewModel

class PassageZonesViewModel : SelectOptionViewModel() {
  private var zoneItems = emptyList<PassageZoneItem>()
  private var currentZoneType = TaxZone.unspecified
  val selectedZone = MutableLiveData<TaxZone>()

  override fun onRefresh() = Unit

  override fun onConfirm() = Unit

  override fun onSearchChanged(searchKeyword: String) = Unit

  override fun loadData() = Unit

  override fun onOptionClick(optionItem: SelectableItem) {
    // Matches the clicked option's position against each zone type's value; first throws
    // NoSuchElementException when no item matches.
    val selectedZoneItem = zoneItems.first {
      it.passageZoneType.value == optionItem.position
    }

    selectedZone.setValue(selectedZoneItem.passageZoneType)
  }

  fun loadOptions() {
    footerVisible.setValue(true)
    toastMessage.setValue("toll_zone".normalize())
    messageText.setValue(null)

    optionItems.setValue(zoneItems.map {
      it.createControlItem(
        selected = currentZoneType == it.passageZoneType
      )
    })
  }

  fun setInputData(input: PassageZonesInputDataContainer?) {
    zoneItems = input?.passageZoneItems ?: emptyList()
    currentZoneType  = input?.passageZoneType ?: TaxZone.unspecified
  }
}
