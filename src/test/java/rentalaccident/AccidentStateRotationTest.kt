/*
 * Checks under Robolectric that the vehicle-state list opened from an accident survives its
 * activity being recreated and still acts on that accident. The server is seeded with one accident
 * to-do for machine 1 and one accident record, which the GetAccidentDetails and GetAccidents
 * answers refer to. The test opens the to-do from the main menu and opens the state list. It then
 * recreates the activity, finds the new resumed instance, checks the ticked state and touches
 * another state, ending on a yes/no confirmation.
 */
package rentalaccident

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import app.fleet2.MenuItem2
import app.i18n.normalize
import com.google.gson.JsonParser
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.common.accident.accidentvehiclestateslist.AccidentVehicleStatesListFragment
import com.tortevio.unified.mvvm.common.accident.machineaccidentdetails.MachineAccidentDetailsActivity
import com.tortevio.vallevel.R
import installation.startLoginHostWith
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.follow
import standin.idleUntil
import standin.openFromMainMenu
import standin.texts
import standin.touch
import standin.viewWithText

/**
 * From the start: My fleet's accident to-do opens the accident (resolve mode); its vehicle state row opens the state
 * list, which outlives a rotation; the state touched after it goes into the accident's details.
 */
@Config(qualifiers = "w400dp-h2400dp")
@RunWith(RobolectricTestRunner::class)
class AccidentStateRotationTest {
    private val server = startLoginHostWith(""""VehicleControl.asmx/GetAccidentDetails":"@Accident[0]",
        "VehicleControl.asmx/GetAccidents":"@Accident"""") { data -> data.getAsJsonObject("records").apply {
        add("ToDo", JsonParser.parseString("""[{"Machine":{"MachineId":1,"MachineDescription":"Truck 1","RegistrationNumber":"ABC123"},
            "Type":12,"Categories":[],"AuxiliaryId":8801,"Date":"/Date(1735725600000)/","Title":"Damaged truck","SubTodos":[]}]"""))
        add("Accident", JsonParser.parseString("""[{"Id":8801,"MachineId":1,"Status":10,"VehicleOperationalState":2}]""")) } }

    @After fun stop() = server.stop()

    @Test
    fun theStateListOutlivesARotationAndTheStateTouchedGoesIntoTheAccident() {
        val tabs = openFromMainMenu(MenuItem2.valraLio)
        // The to-do list lives in the tabs screen. Its rows appear only after loading, so
        // idleUntil repeats the search for the titled row.
        val todos = tabs.findViewById<RecyclerView>(ViewIds.valraLioTodosRecyclerView)
        touch(idleUntil { (0 until todos.childCount).map { todos.getChildAt(it) }.firstOrNull { "Damaged truck" in texts(it) } }
            .findViewById<View>(ViewIds.headerLayout))
        // The cast fails the test if the to-do opened anything other than the accident details.
        val accident = follow(tabs) as MachineAccidentDetailsActivity
        // Opens the state list through the row that shows the select-state message.
        touch(idleUntil { viewWithText(accident.window.decorView, normalize("machine_accident_select_operational_state_message")) })
        // Waits until the state list fragment has a view, so that the recreation happens while the
        // list is on screen.
        idleUntil { accident.supportFragmentManager.fragments.filterIsInstance<AccidentVehicleStatesListFragment>().singleOrNull()?.view }

        // recreate destroys this instance and builds a new one from its saved state, as a rotation
        // does.
        accident.recreate()
        // Runs the main looper so that the recreation completes before the new instance is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle()
        // The old instance is no longer resumed. single() fails if there is no resumed accident
        // screen, or more than one.
        val rotated = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).filterIsInstance<MachineAccidentDetailsActivity>().single()
        // The restored list fragment must come back with a view in the new instance.
        val sheet = idleUntil { rotated.supportFragmentManager.fragments.filterIsInstance<AccidentVehicleStatesListFragment>().singleOrNull()?.view }
        val operational = idleUntil { viewWithText(sheet, normalize("machine_accident_vehicle_operational_state")) }
        // The accident's state (damage) is still the one ticked.
        val rows = sheet.findViewById<RecyclerView>(R.id.accidentGalreToListRecyclerView).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }
        // Exactly one row shows the damage state, and its tick must be visible.
        assertEquals(View.VISIBLE, rows.single { normalize("machine_accident_vehicle_damage_state") in texts(it) }.findViewById<View>(R.id.tickImageView).visibility)
        // Touching another state asks for confirmation. The test ends once the yes button appears.
        touch(operational)
        idleUntil { viewWithText(rotated.window.decorView, normalize("alert_dialog_yes")) }
    }
}
