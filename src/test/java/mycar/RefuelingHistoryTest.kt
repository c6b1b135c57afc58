package mycar

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.fleet2.MachineWithPosition
import app.json.GsonFactory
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
import refueling2.RefuelingHistoryNavigation
import standin.idleUntil
import stubs.server.FleetServer

/**
 * C12: the car's refuelling history (opened with the car, as RefuelingHistoryNavigation opens it) lists the
 * server's refuellings newest first in month groups, each with the kilometres since the one before and, after a
 * full tank, its consumption; a row opens the refuelling's screen, where a changed amount is saved to the server.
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

    @Test
    fun aRefuelingOfTheHistoryIsChangedOnItsScreen() {
        val car = GsonFactory().create().fromJson("""{"MachineId":1,"MachineDescription":"Truck 1","FuelTankVolume":60}""",
            MachineWithPosition::class.java)
        val open = Intent(RuntimeEnvironment.getApplication(), RefuelingHistoryActivity::class.java)
        RefuelingHistoryNavigation.putMachine(open, car)
        val history = Robolectric.buildActivity(RefuelingHistoryActivity::class.java, open).setup().get()
        val list = idleUntil { history.findViewById<RecyclerView>(ViewIds.refuelingList)?.takeIf { (it.adapter?.itemCount ?: 0) == 5 } }
        list.measure(0, 0); list.layout(0, 0, 1000, 4000)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        assertEquals(listOf("Jan, 2025"), texts(rows[0]))
        assertEquals(listOf("Dec, 2024"), texts(rows[3]))
        assertTrue(texts(rows[1]).toString(), texts(rows[1]).containsAll(listOf("400.0 km", "1.25 l/10 km", "2.38 SEK/km")))
        assertTrue(texts(rows[2]).toString(), texts(rows[2]).containsAll(listOf("500.0 km", "Not a full tank")))
        assertTrue(server.requests().any { it.contains("Refueling.asmx/GetRefuelingHistory ") && it.contains("\"machineId\":1") })

        rows[2].performClick()
        val details = Robolectric.buildActivity(RefuelingDetailsActivity::class.java,
            shadowOf(history).nextStartedActivityForResult.intent).setup().get()
        val fields = idleUntil { details.findViewById<RecyclerView>(ViewIds.detailsRecyclerView)?.takeIf { (it.adapter?.itemCount ?: 0) > 0 } }
        fields.measure(0, 0); fields.layout(0, 0, 1000, 4000)
        val liters = field(fields, "Amount")
        assertEquals("80", liters.text.toString())
        assertEquals("1520", field(fields, "Total cost").text.toString())
        liters.setText("55")
        details.findViewById<Button>(ViewIds.actionButton).performClick()

        idleUntil { details.isFinishing.takeIf { it } }
        assertEquals(11, shadowOf(details).resultCode)
        val update = server.requests().single { it.contains("Refueling.asmx/UpdateRefueling ") }
        assertTrue(update, update.contains("\"refuelingId\":7001") && update.contains("\"liters\":55.0") && update.contains("\"odometer\":120300.0"))
    }

    private fun field(list: RecyclerView, label: String): EditText =
        (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains(label) }.let { edits(it).single() }

    private fun edits(view: View): List<EditText> = when (view) {
        is EditText -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { edits(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun texts(view: View): List<String> = when (view) {
        is EditText -> emptyList()
        is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() && view.visibility == View.VISIBLE }
        is ViewGroup -> if (view.visibility == View.VISIBLE) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else emptyList()
        else -> emptyList()
    }
}
