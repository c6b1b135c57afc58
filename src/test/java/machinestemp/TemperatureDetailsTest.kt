/*
 * Tests the temperature details screen and its sensors filter against a PartBackend whose KPI call
 * gives each sensor the two KpiSample readings. A machine with two sensors is parsed from JSON and
 * put into the intent through TemperatureNavigation. details() builds the screen and waits until
 * every sensor's graph has both readings. The filter activity is built from the intent the details
 * started, and its result is handed back with receiveResult. The rename test stops the server
 * before saving, so that the save fails.
 */
package machinestemp

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.fleet2.MachineWithPosition
import app.sensors.TemperatureSensorsAdapter
import com.github.mikephil.charting.charts.LineChart
import com.google.gson.Gson
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.temperaturemodule.temperaturemachinedetails.TemperatureMachineDetailsActivity
import com.tortevio.unified.mvvm.temperaturemodule.temperaturesensorsfilter.TemperatureSensorsFilterActivity
import com.tortevio.vallevel.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import temperature2.TemperatureNavigation
import standin.texts
import standin.touch
import standin.viewWithText

/**
 * A vehicle's temperature details draw each sensor's readings of the day (GetAllValuesKpiDataForMachine)
 * with its alarm limits; the sensors filter, opened from the toolbar, returns the sensors picked there
 * and the details then show only those.
 */
// A tall screen, so that both sensors' 700 px graphs are laid out below the month calendar.
@Config(qualifiers = "w400dp-h2400dp")
@RunWith(RobolectricTestRunner::class)
class TemperatureDetailsTest {
    private val backend = PartBackend(""""Kpi.asmx/GetAllValuesKpiDataForMachine":"@KpiSample"""", """{"FirstName":"Dan"}""",
        """"KpiSample":[{"MachineId":55,"Timestamp":"/Date(1700000000000)/","KpiValue":-18.5},
        {"MachineId":55,"Timestamp":"/Date(1700000600000)/","KpiValue":-16.0}]""")

    /**
     * Sensor T1 has valid low (-20) and high (-15) limits, which become the chart's limit lines.
     * T2 has no limits, so its chart has none.
     */
    private val machine = Gson().fromJson("""{"MachineId":55,"Description":"Reefer 1","Sensors":[
        {"SensorId":1,"Name":"T1","Description":"Cargo","Unit":"C","LowAlarmThreshold":-20,"IsLowAlarmThresholdValid":true,
         "HighAlarmThreshold":-15,"IsHighAlarmThresholdValid":true},
        {"SensorId":2,"Name":"T2","Description":"Door","Unit":"C"}]}""", MachineWithPosition::class.java)

    @After fun stop() = backend.stop()

    /** The machine's details, once each sensor's graph has its readings: the screen and its sensor list. */
    private fun details(): Pair<Activity, RecyclerView> {
        // The machine goes into the intent through the same TemperatureNavigation helper the app
        // reads it with.
        val intent = Intent().also { TemperatureNavigation.putTemperatureMachine(it, machine) }
        val details = Robolectric.buildActivity(TemperatureMachineDetailsActivity::class.java, intent).setup().get()
        val sensors = details.findViewById<RecyclerView>(ViewIds.machine_details_sensors)
        // Done once every sensor's kpiList holds two readings, matching KpiSample's two entries,
        // and the list is shown on screen.
        backend.await { (sensors.adapter as TemperatureSensorsAdapter).sensors.all { it.kpiList?.size == 2 } && sensors.isShown }
        return details to sensors
    }

    @Test
    fun sensorGraphsShowAndTheFilterNarrowsThem() {
        val (details, sensors) = details()
        // One KPI request per sensor: two requests for machine 55, one of them carrying kpiName
        // "T2".
        assertEquals(2, backend.server.requests().count { it.contains("GetAllValuesKpiDataForMachine") && it.contains(""""machineId":55""") })
        assertTrue(backend.server.requests().any { it.contains(""""kpiName":"T2"""") })
        val shown = texts(details.window.decorView)
        assertTrue(shown.toString(), "Cargo (C)" in shown && "Door (C)" in shown)
        // Position 1 holds Cargo's chart and position 3 holds Door's; position 0 carries the
        // header icon that the rename test touches.
        val cargo = sensors.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<LineChart>(ViewIds.graphChart)
        assertEquals(listOf(-18.5f, -16.0f), cargo.data.dataSets[0].entries.map { it.y })
        // Each limit is written with one decimal and the unit: -20 gives "MIN: -20.0 C" and -15
        // gives "MAX: -15.0 C".
        assertEquals(listOf("MIN: -20.0 C", "MAX: -15.0 C"), cargo.axisLeft.limitLines.map { it.label })
        val door = sensors.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<LineChart>(ViewIds.graphChart)
        assertTrue(door.axisLeft.limitLines.isEmpty())

        shadowOf(details).clickMenuItem(R.id.toolbar_button_filter)
        val asked = shadowOf(details).nextStartedActivityForResult
        assertEquals(TemperatureSensorsFilterActivity::class.java.name, asked.intent.component!!.className)
        // The filter is built from the intent the details asked for, so it starts with the sensors
        // the details passed to it.
        val filter = Robolectric.buildActivity(TemperatureSensorsFilterActivity::class.java, asked.intent).setup().get()
        val root = filter.window.decorView
        // All sensors are deselected first, so that picking Cargo leaves T1 as the only selection.
        filter.findViewById<View>(ViewIds.deselectAllButton).performClick()
        // The walk goes up from the label to the first ancestor with a click listener, the view
        // that toggles the sensor.
        generateSequence(viewWithText(root, "Cargo (T1)")) { it.parent as? View }
            .first { it.hasOnClickListeners() }.performClick()
        filter.findViewById<View>(ViewIds.actionButton).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(filter).resultCode)
        val picked = shadowOf(filter).resultIntent
        assertEquals(listOf("T1"), TemperatureNavigation.getSensorsList(picked).map { it.name })

        // Delivers the filter's result to the details. The adapter shrinks asynchronously, so the
        // test waits for a single sensor.
        shadowOf(details).receiveResult(asked.intent, Activity.RESULT_OK, picked)
        backend.await { (sensors.adapter as TemperatureSensorsAdapter).sensors.size == 1 }
        assertEquals(listOf("Cargo"), (sensors.adapter as TemperatureSensorsAdapter).sensors.map { it.description })
    }

    @Test
    fun aFailedSensorRenameIsShown() {
        val sensors = details().second
        touch(sensors.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(ViewIds.headerIcon))
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        sheet.findViewById<EditText>(ViewIds.tipEditText).apply { touch(this); setText("Cargo hold") }
        // With the server stopped, the save sent by the positive button cannot get an answer.
        backend.server.stop()
        touch(sheet.findViewById(ViewIds.positiveButton))
        // No server answers: the save's failure is told, as a message over the screen.
        backend.await { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
    }
}
