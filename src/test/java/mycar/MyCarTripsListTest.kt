package mycar

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.mycarmodule.tripsmassedit.TripsMassEditActivity
import com.tortevio.vallevel.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import mo.TripHeaderViewHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import standin.idleUntil
import standin.tap
import standin.texts
import stubs.server.FleetServer

/**
 * My car's trips tab from the start: its month control steps to the previous month; two selected trips set to
 * private in the mass edit that the selection offers.
 */
@RunWith(RobolectricTestRunner::class)
class MyCarTripsListTest {
    private var server: FleetServer? = null

    @After
    fun tearDown() { server?.stop() }

    /** My car from the start on [data], its trips tab once it lists trips. */
    private fun tripsTab(data: String = "stubs/server/fleet-data.json"): Pair<Activity, RecyclerView> {
        val (standIn, myCar) = myCarFromStart(data)
        server = standIn
        myCar.findViewById<View>(R.id.bottomNavigationMyCarTripsList).performClick()
        return myCar to idleUntil { myCar.findViewById<RecyclerView>(ViewIds.recyclerView)?.takeIf { (it.adapter?.itemCount ?: 0) > 0 } }
    }

    private fun shownTexts(rows: RecyclerView): List<String> {
        rows.measure(0, 0); rows.layout(0, 0, 1000, 3000)
        return (0 until rows.childCount).flatMap { texts(rows.getChildAt(it)) }
    }

    @Test
    fun thePreviousMonthButtonListsThatMonthsTrips() {
        val (myCar, rows) = tripsTab()
        val month = myCar.findViewById<Button>(ViewIds.dateButton)
        val current = month.text.toString()
        myCar.findViewById<View>(ViewIds.previousButton).performClick()

        // The server is asked for the trips from the start of the previous month (sent in UTC).
        val start = Calendar.getInstance().apply { add(Calendar.MONTH, -1); set(Calendar.DAY_OF_MONTH, 1); set(Calendar.HOUR_OF_DAY, 0) }
        val sent = SimpleDateFormat("yyyy-MM-dd'T'HH", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(start.time)
        idleUntil { server!!.requests().lastOrNull { it.contains("GetTripsForMyCar") }?.takeIf { it.contains("\"startLocalDate\":\"$sent") } }
        assertNotEquals(current, month.text.toString())
        assertTrue(idleUntil { shownTexts(rows).takeIf { "Depot" in it } }.contains("Harbour"))
    }

    @Test
    fun theSelectedTripsSetToPrivateInTheMassEditReachTheServerAndTheList() {
        // The car's trips: three for work, one private.
        val (myCar, rows) = tripsTab()
        val privateSummary = myCar.findViewById<TextView>(ViewIds.privateSummaryText)
        assertTrue(privateSummary.text.toString(), privateSummary.text.contains("(1)"))

        // The month's tick selects its trips; the selection offers the mass edit.
        shownTexts(rows)
        (rows.findViewHolderForAdapterPosition(0) as TripHeaderViewHolder).checkArea.performClick()
        val edit = idleUntil { myCar.findViewById<Button>(R.id.massEditButton).takeIf { it.isShown } }
        edit.performClick()
        val opened = idleUntil { shadowOf(myCar).nextStartedActivityForResult }
        assertEquals(TripsMassEditActivity::class.java.name, opened.intent.component!!.className)
        val massEdit = Robolectric.buildActivity(TripsMassEditActivity::class.java, opened.intent).setup().get()

        // Mark all as private, update, and save without approving.
        tap(massEdit, "Mark all as private")
        tap(massEdit, "Update")
        idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing } }.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        val update = idleUntil { server!!.requests().firstOrNull { it.contains("UpdateTrips") } }
        assertTrue(update, update.contains("\"tripType\":0") && update.contains("\"isTripTypeUpdated\":true"))
        assertTrue(update, update.contains("9001") && update.contains("9002"))

        // The mass edit hands the saved trips back; the list counts them as private.
        idleUntil { massEdit.isFinishing.takeIf { it } }
        assertEquals(5000, shadowOf(massEdit).resultCode)
        shadowOf(myCar).receiveResult(opened.intent, 5000, shadowOf(massEdit).resultIntent)
        idleUntil { privateSummary.text.toString().takeIf { it.contains("(4)") } }
    }
}
