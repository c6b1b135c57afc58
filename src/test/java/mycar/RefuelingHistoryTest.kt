/*
 * Drives the refuelling history and details screens under Robolectric against a server that is
 * started before each test and stopped after it. Each test builds an activity from an intent and
 * waits for its RecyclerView adapter to fill. It then lays the list out so its rows exist as child
 * views, reads or types row texts through field, and checks both the screen and the requests the
 * server recorded.
 */
package mycar

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.fleet2.MachineWithPosition
import app.json.GsonFactory
import app.refueling2.RefuelingDetailsActionType
import app.refueling2.RefuelingDetailsInputDataContainer
import app.refueling2.RefuelingDetailsNavigator
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.mycarmodule.refuelingdetails.RefuelingDetailsActivity
import com.tortevio.unified.mvvm.mycarmodule.refuelinghistory.RefuelingHistoryActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import refueling2.RefuelingHistoryNavigation
import standin.idleUntil
import stubs.server.FleetServer
import standin.texts

/**
 * The car's refuelling history (opened with the car, as RefuelingHistoryNavigation opens it) lists the
 * server's refuellings newest first in month groups, each with the kilometres since the one before and, after a
 * full tank, its consumption; a row opens the refuelling's screen, where a changed amount is saved to the server.
 * Rule: litres above the car's tank are saved only once confirmed.
 */
@RunWith(RobolectricTestRunner::class)
class RefuelingHistoryTest {
    private lateinit var server: FleetServer

    @Before
    fun start() {
        server = MyCarServer.selected()
    }

    @After
    fun stop() = server.stop()

    /**
     * Parsed again for each test instance. Its FuelTankVolume of 60 is what the second test's 70
     * litres exceed, and its MachineId of 1 is what the history and add requests must carry.
     */
    private val car = GsonFactory().create().fromJson("""{"MachineId":1,"MachineDescription":"Truck 1","FuelTankVolume":60}""",
        MachineWithPosition::class.java)

    @Test
    fun aRefuelingOfTheHistoryIsChangedOnItsScreen() {
        val open = Intent(RuntimeEnvironment.getApplication(), RefuelingHistoryActivity::class.java)
        RefuelingHistoryNavigation.putMachine(open, car)
        val history = Robolectric.buildActivity(RefuelingHistoryActivity::class.java, open).setup().get()
        // Five adapter items are expected: rows 0 and 3 are read below as month headers, which
        // leaves rows 1, 2 and 4 as refuellings.
        val list = idleUntil { history.findViewById<RecyclerView>(ViewIds.refuelingList)?.takeIf { (it.adapter?.itemCount ?: 0) == 5 } }
        // A RecyclerView creates child views only when it is laid out. The 4000-pixel height
        // leaves room for all five rows, so childCount matches the adapter.
        list.measure(0, 0); list.layout(0, 0, 1000, 4000)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        assertEquals(listOf("Jan, 2025"), texts(rows[0]))
        assertEquals(listOf("Dec, 2024"), texts(rows[3]))
        // A consumption of 1.25 l/10 km over 400 km means 50 litres. The message argument prints
        // the row's texts if the check fails.
        assertTrue(texts(rows[1]).toString(), texts(rows[1]).containsAll(listOf("400.0 km", "1.25 l/10 km", "2.38 SEK/km")))
        assertTrue(texts(rows[2]).toString(), texts(rows[2]).containsAll(listOf("500.0 km", "Not a full tank")))
        // The matched text ends in a space after the method name, so only that exact method counts
        // and not one whose name starts the same way.
        assertTrue(server.requests().any { it.contains("Refueling.asmx/GetRefuelingHistory ") && it.contains("\"machineId\":1") })

        rows[2].performClick()
        // The click starts the details screen for a result, so its intent is taken from the
        // history's shadow and used to build that activity.
        val details = Robolectric.buildActivity(RefuelingDetailsActivity::class.java,
            shadowOf(history).nextStartedActivityForResult.intent).setup().get()
        val fields = idleUntil { details.findViewById<RecyclerView>(ViewIds.detailsRecyclerView)?.takeIf { (it.adapter?.itemCount ?: 0) > 0 } }
        fields.measure(0, 0); fields.layout(0, 0, 1000, 4000)
        val liters = field(fields, "Amount")
        // The row opened here is the 500 km one, and it loads with its stored 80 litres and cost
        // of 1520.
        assertEquals("80", liters.text.toString())
        assertEquals("1520", field(fields, "Total cost").text.toString())
        liters.setText("55")
        details.findViewById<Button>(ViewIds.actionButton).performClick()

        idleUntil { details.isFinishing.takeIf { it } }
        // 11 is the code the details screen returns after an update; the add in the next test
        // returns 10.
        assertEquals(11, shadowOf(details).resultCode)
        val update = server.requests().single { it.contains("Refueling.asmx/UpdateRefueling ") }
        // Only the litres changed: the request keeps the refuelling's id and odometer as loaded
        // and carries 55 as a decimal.
        assertTrue(update, update.contains("\"refuelingId\":7001") && update.contains("\"liters\":55.0") && update.contains("\"odometer\":120300.0"))
    }

    /** A new refuelling whose litres exceed the car's tank is added only once the user confirms them. */
    @Test
    fun litresAboveTheTankAreAddedOnlyOnceConfirmed() {
        val open = Intent(RuntimeEnvironment.getApplication(), RefuelingDetailsActivity::class.java)
        // Opens the details screen directly in add mode for this car, with no refuelling passed as
        // the first argument.
        RefuelingDetailsNavigator.putInputDataExtra(open, RefuelingDetailsInputDataContainer(null, car, RefuelingDetailsActionType.add))
        val details = Robolectric.buildActivity(RefuelingDetailsActivity::class.java, open).setup().get()
        val fields = idleUntil { details.findViewById<RecyclerView>(ViewIds.detailsRecyclerView)?.takeIf { (it.adapter?.itemCount ?: 0) > 0 } }
        fields.measure(0, 0); fields.layout(0, 0, 1000, 4000)
        field(fields, "Amount").setText("70")
        field(fields, "Total cost").setText("1400")
        field(fields, "Odometer").setText("121000")
        details.findViewById<Button>(ViewIds.actionButton).performClick()

        // Saving 70 litres against the car's 60-litre tank raises this dialog before any request
        // is made.
        val warning = idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing } }
        assertEquals("The tank holds 60 l. Save the refuelling anyway?", shadowOf(warning).message.toString())
        // Nothing is sent while the dialog is still unanswered.
        assertTrue(server.requests().none { it.contains("AddRefueling") })
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { details.isFinishing.takeIf { it } }
        // 10 is the add's result code, distinct from the 11 that an update returns above.
        assertEquals(10, shadowOf(details).resultCode)
        val add = server.requests().single { it.contains("Refueling.asmx/AddRefueling ") }
        assertTrue(add, add.contains("\"machineId\":1") && add.contains("\"liters\":70.0") && add.contains("\"odometer\":121000.0"))
    }
}

/** The edit field of the refuelling screen's row labelled [label]. */
internal fun field(list: RecyclerView, label: String): EditText =
    (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains(label) }.let { edits(it).single() }

/**
 * Collects every EditText under view in depth-first order. The field function then requires
 * exactly one per row and throws on none or several.
 */
private fun edits(view: View): List<EditText> = when (view) {
    is EditText -> listOf(view)
    is ViewGroup -> (0 until view.childCount).flatMap { edits(view.getChildAt(it)) }
    else -> emptyList()
}
