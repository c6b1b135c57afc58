/*
 * Robolectric tests of WOMapNewActivity against a server started with startStandIn. Each test puts
 * an order, or null, in AppState's session and builds the activity. It then hands the activity a
 * GoogleMap over inert delegates through onMapReady, and polls the screen or the server's request
 * log. The first test checks the balloon filled for ticket 7002 and the requests the map sends.
 * The second test edits the data file so that two tickets change, and records every marker the map
 * adds.
 */
package legacyscreens

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.model2.WorkOrder2
import com.google.android.gms.internal.maps.zzk
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.tortevio.unified.AppState
import com.tortevio.unified.activities.workorder.womap.WOMapNewActivity
import com.tortevio.vallevel.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.idleUntil
import standin.inert
import standin.selectStandIn
import standin.startStandIn
import stubs.server.FleetServer
import java.io.File
import java.lang.reflect.Proxy

/** The map of a new work order, as its detail screen (WODetailNewActivityNew.loadData) opens it, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class WorkOrderMapTest {

    /**
     * Nullable because each test starts its own server with its own data, and tearDown must still
     * work when a test fails before starting one.
     */
    private var server: FleetServer? = null

    @After
    fun tearDown() { server?.stop() }

    @Test
    fun newOrderMapShowsTheOrdersBalloonWithItsDetailsFromTheServer() {
        server = startStandIn(File(legacyData()).toPath())
        selectStandIn(server!!, "UC-1001")
        // The order the detail screen shows stays in AppState's session; the map is opened with no extras.
        AppState.setUserSession(WorkOrder2().apply { setTicketId(7002); setTargetLatitude(59.33); setTargetLongitude(18.06) })
        val app = RuntimeEnvironment.getApplication()
        val map = Robolectric.buildActivity(WOMapNewActivity::class.java, Intent(app, WOMapNewActivity::class.java)).setup().get()

        // Google Maps can't run here: the ready map is handed in as the map fragment hands it, over a do-nothing delegate.
        BitmapDescriptorFactory.zza(inert(zzk::class.java))
        // The activity gets its map only through this hand-made onMapReady call, after setup.
        map.onMapReady(GoogleMap(inert(IGoogleMapDelegate::class.java)))

        val summary = map.findViewById<TextView>(R.id.baloon_summary_text_view)
        idleUntil { summary.text.toString().takeIf { it.isNotEmpty() } }
        assertEquals("Brake check", summary.text.toString())
        assertEquals("Depot", map.findViewById<TextView>(R.id.baloon_project_text_view).text.toString())
        assertEquals(View.VISIBLE, map.findViewById<View>(R.id.baloonLayout).visibility)
        val requests = server!!.requests()
        // The \b keeps longer method names that begin with GetTicket from matching, and the whole
        // request log is the failure message.
        assertTrue(requests.toString(), requests.any { Regex("Tickets\\.asmx/GetTicket\\b").containsMatchIn(it) && it.contains("7002") })
        // Polled rather than read once, so the test ends only after a GetMapTicketForProject
        // request containing New has also been sent.
        idleUntil { server!!.requests().firstOrNull { it.contains("Tickets.asmx/GetMapTicketForProject") && it.contains("New") } }
    }

    @Test
    fun newOrdersMapMarksEveryNewOrder() {
        // The first two Ticket records get Status 10, latitudes 59.0 and 60.0 (59.0 + i for i = 0
        // and 1) and longitude 18.0, so the map should mark exactly those two.
        server = startStandIn(File(legacyData { data -> for (i in 0..1) data.getJSONObject("records").getJSONArray("Ticket").getJSONObject(i)
            .put("Status", 10).put("Latitude", 59.0 + i).put("Longitude", 18.0) }).toPath())
        selectStandIn(server!!, "UC-1001")
        AppState.setUserSession(null) // the new orders' map tab: no order selected
        val map = Robolectric.buildActivity(WOMapNewActivity::class.java).setup().get()
        val markers = mutableListOf<LatLng>()
        val drawn = inert(IGoogleMapDelegate::class.java)
        BitmapDescriptorFactory.zza(inert(zzk::class.java))
        CameraUpdateFactory.zza(inert(ICameraUpdateFactoryDelegate::class.java))
        // The proxy sees every delegate call. clear empties the list, and any call whose single
        // argument is a MarkerOptions adds its position. Each call is then passed on to the inert
        // delegate, so the list holds the markers added since the last clear.
        map.onMapReady(GoogleMap(Proxy.newProxyInstance(drawn.javaClass.classLoader, arrayOf(IGoogleMapDelegate::class.java)) { _, method, args ->
            if (method.name == "clear") markers.clear()
            (args?.singleOrNull() as? MarkerOptions)?.let { markers += it.position }
            method.invoke(drawn, *(args ?: emptyArray()))
        } as IGoogleMapDelegate))
        idleUntil(10) { markers.takeIf { m -> m.any { it.latitude == 60.0 } } } // 7002's, the second new order
        // Both latitudes in data order: a leftover marker, a duplicate or an extra order would
        // change this list.
        assertEquals(listOf(59.0, 60.0), markers.map { it.latitude })
    }
}
