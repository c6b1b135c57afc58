package machinestemp

import androidx.appcompat.app.AppCompatActivity
import app.fleet2.MachineWithPosition
import com.google.gson.Gson
import com.tortevio.unified.mvvm.driverlightmodule.unavailablemachineslist.DriverLightUnavailableMachinesListFragment
import driverlight.ui.DriverLightViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.texts

/**
 * The driver-light map's unavailable-vehicles sheet lists the registration numbers of the vehicles the map
 * hands it that have one, by the vehicles' names, under their count.
 */
@RunWith(RobolectricTestRunner::class)
class UnavailableVehiclesTest {
    @Test
    fun vehiclesWithARegistrationAreListedByName() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val sheet = DriverLightUnavailableMachinesListFragment(null)
        sheet.show(host.supportFragmentManager, "MachinesListViewBottomSheet")
        host.supportFragmentManager.executePendingTransactions()
        val machines = Gson().fromJson("""[{"MachineId":1,"Description":"Van B","RegistrationNumber":"B1"},
            {"MachineId":2,"Description":"Van C"},{"MachineId":3,"Description":"Van A","RegistrationNumber":"A1"}]""",
            Array<MachineWithPosition>::class.java).toList()
        host.getViewModel<DriverLightViewModel>().machines.value = machines
        standin.idleUntil { "2 vehicles unavailable for selection".takeIf { it in texts(sheet.requireView()) } }
        val shown = texts(sheet.requireView())
        // The cells show the registration numbers, in the order of the vehicles' names.
        assertEquals(listOf("A1", "B1"), shown.filter { it.matches(Regex("[A-Z]1")) })
    }
}
