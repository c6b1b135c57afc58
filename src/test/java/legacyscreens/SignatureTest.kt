/*
 * Robolectric tests of the signature screen with native graphics, against a server started with
 * startStandIn on the legacy data file. The @Before method opens the work-order inbox and clicks
 * the Brake check order, so that order becomes the session's. Each test then opens the signature
 * screen directly, draws one stroke with draw, and presses done or clear. The upload is judged
 * only from the server's recorded requests. @After stops the server, so each test starts its own
 * server.
 */
package legacyscreens

import android.content.Intent
import android.graphics.BitmapFactory
import android.gesture.GestureOverlayView
import android.os.Looper
import android.os.SystemClock
import android.util.Base64
import android.view.MotionEvent
import android.widget.ExpandableListView
import android.widget.TextView
import com.tortevio.unified.activities.SignatureActivity
import com.tortevio.unified.activities.WorkOrderActivity
import com.tortevio.vallevel.R
import org.json.JSONObject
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
import org.robolectric.annotation.GraphicsMode
import standin.idleUntil
import standin.selectStandIn
import standin.startStandIn
import stubs.server.FleetServer
import java.io.File
import java.time.Duration

/** A signature drawn for the work order opened from the work-order inbox, added to its ticket as a picture. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SignatureTest {

    private lateinit var server: FleetServer

    @Before
    fun openOrder() {
        server = startStandIn(File(legacyData()).toPath())
        selectStandIn(server, "UC-1001")
        // The inbox (WorkOrderActivity's first tab) makes the order list the one AppState hands; tapping an order makes it the session's.
        val tabs = Robolectric.buildActivity(WorkOrderActivity::class.java).setup().get()
        val list = tabs.tabHost.currentView.findViewById<ExpandableListView>(R.id.work_order_list_view)
        // The list fills only after the server's reply arrives, so the adapter is polled until it
        // has a group, and that adapter is then used.
        val orders = idleUntil { list.expandableListAdapter.takeIf { it.groupCount > 0 } }
        (0 until orders.groupCount).flatMap { group -> (0 until orders.getChildrenCount(group)).map { orders.getChildView(group, it, false, null, list) } }
            .first { it.findViewById<TextView>(R.id.summary_text_view).text.toString() == "Brake check" }.performClick()
    }

    @After
    fun tearDown() = server.stop()

    /** Nothing in the program starts the signature screen: it is started as an Intent would start it. */
    private fun signatureScreen() =
        Robolectric.buildActivity(SignatureActivity::class.java, Intent(RuntimeEnvironment.getApplication(), SignatureActivity::class.java)).setup().visible().get()

    /**
     * One stroke: down at (40, 40), then twenty moves 10 ms apart, each adding 10 to x and 4 to y,
     * then up at (240, 120) after 220 ms; for example, step 5 is at (90, 60) at 50 ms.
     */
    private fun draw(view: GestureOverlayView) {
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 40f, 40f, 0))
        for (step in 1..20) view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, 40f + step * 10, 40f + step * 4, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 220, MotionEvent.ACTION_UP, 240f, 120f, 0))
    }

    @Test
    fun drawnSignatureIsAddedToTheOrdersTicketAsAPicture() {
        val screen = signatureScreen()
        draw(screen.findViewById(R.id.gestures_view))
        screen.findViewById<android.view.View>(R.id.done_button).performClick()

        // Requests are recorded as text, so the upload is found by its path and waited for, since
        // it is sent after the done click returns.
        val sent = idleUntil { server.requests().firstOrNull { it.contains("/Tickets.asmx/AddTicketImage") } }
        // Text before the first brace is cut off, so only the JSON body is parsed.
        val body = JSONObject(sent.substring(sent.indexOf('{')))
        // 7002 is the ticket of the Brake check order clicked in openOrder.
        assertEquals("7002", body.getString("ticketId"))
        val picture = Base64.decode(body.getString("base64Data"), Base64.DEFAULT).let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // The stroke spans only 200 by 80 pixels, yet the picture is expected at a fixed 600 by
        // 300.
        assertEquals(600, picture.width)
        assertEquals(300, picture.height)
        // getPixels fills the array row by row with a stride of 600, so all 180000 pixels are
        // searched.
        val pixels = IntArray(600 * 300).also { picture.getPixels(it, 0, 600, 0, 0, 600, 300) }
        assertTrue("the strokes are drawn in black", pixels.any { it == 0xFF000000.toInt() })
        assertTrue(screen.isFinishing)
    }

    @Test
    fun clearedSignatureIsNotUploaded() {
        val screen = signatureScreen()
        draw(screen.findViewById(R.id.gestures_view))
        screen.findViewById<android.view.View>(R.id.clear_button).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the strokes fade out
        screen.findViewById<android.view.View>(R.id.done_button).performClick()

        assertTrue(screen.isFinishing)
        // A cleared signature should start no request at all, so a fixed half-second pause gives
        // any background upload time to reach the server before its absence is checked.
        Thread.sleep(500)
        assertTrue(server.requests().none { it.contains("/Tickets.asmx/AddTicketImage") })
    }
}
