package mytools

import app.brideza.JaldaLorDataContainer
import app.brideza.JaldaLorViewModel
import app.jaldalor.JaldaLorType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** T4: the filter screen starts from the filter it was given, and returns the option and low battery choice made. */
@RunWith(RobolectricTestRunner::class)
class FilterToolsTest {
    @Test
    fun chosenFilterIsReturned() {
        val vm = JaldaLorViewModel()
        vm.restoreFromContainer(JaldaLorDataContainer(JaldaLorType.outOfOrder, false))
        vm.loadFilterState()
        val options = vm.optionItems.value!!
        assertEquals(listOf(false, true, false), options.map { it.isSelected })
        vm.onOptionClick(options[2])
        vm.setLowBatteryFilterEnabled(true)
        vm.loadData()
        assertEquals(JaldaLorDataContainer(JaldaLorType.all, true), vm.filterEvent.value)
    }
}
