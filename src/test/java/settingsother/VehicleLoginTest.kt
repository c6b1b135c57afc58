package settingsother

import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.i18n.normalize
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.common.tabledetails.TableDetailsFragment
import com.tortevio.unified.mvvm.other.vehiclelogin.VehicleLoginActivity
import com.tortevio.vallevel.R
import commonscreens.quickAction
import mycar.myCarFromStart
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.follow
import standin.idleUntil
import standin.texts
import standin.touch
import stubs.server.FleetServer

/**
 * Vehicle login as driver (job E3) from the program's start on the stand-in's own data, by touches: the driver, logged
 * in to Truck 1, logs out of it from my car's status (the trips report's approval first, as a My car user must); then
 * the vehicle login finds each of the company's vehicles by its registration number (an unknown one not) and sets the
 * driver on Van 2, which my car's status then shows.
 */
@RunWith(RobolectricTestRunner::class)
class VehicleLoginTest {
    private var server: FleetServer? = null

    @After
    fun tearDown() { server?.stop() }

    private fun FragmentActivity.list(): RecyclerView =
        supportFragmentManager.fragments.last { it is TableDetailsFragment<*> && it.isVisible }.requireView().findViewById(ViewIds.detailsRecyclerView)

    private fun shownRows(status: FragmentActivity, text: String) = idleUntil { rows(status.list()).flatMap { texts(it) }.takeIf { text in it } }

    /** The search of the vehicle login: [registration] typed and searched; the sheet's texts, then its [button]. */
    private fun search(login: FragmentActivity, registration: String, button: Int): List<String> {
        val field = idleUntil { login.findViewById<EditText>(R.id.searchEditText).takeIf { it.isShown } }
        touch(field)
        field.setText(registration)
        touch(login.findViewById(R.id.searchButton))
        return answerSheet(login, button)
    }

    @Test
    fun theDriverLogsOutOfTheCarThenFindsEachVehicleByItsRegistrationNumberAndDrivesOne() {
        val (standIn, myCar) = myCarFromStart()
        server = standIn
        val status = quickAction(myCar, "My car").second as FragmentActivity
        shownRows(status, "ABC123")

        // Log out of Truck 1: the month's trips report is approved first, then the log-out is confirmed.
        touch(status.findViewById(ViewIds.actionButton))
        val logout = follow(status) as FragmentActivity
        assertTrue(logout.toString(), logout is VehicleLoginActivity)
        touch(idleUntil { logout.findViewById<View>(R.id.logoutButton)?.takeIf { it.isShown } })
        answerSheet(logout, ViewIds.positiveButton)
        val report = follow(logout) as FragmentActivity
        touch(idleUntil { report.findViewById<Button>(ViewIds.actionButton).takeIf { it.isShown && it.isEnabled } })
        idleUntil { report.isFinishing.takeIf { it } }
        shadowOf(logout).receiveResult(report.intent, shadowOf(report).resultCode, shadowOf(report).resultIntent)
        answerSheet(logout, ViewIds.positiveButton)
        idleUntil { logout.isFinishing.takeIf { it } }
        shadowOf(status).receiveResult(logout.intent, shadowOf(logout).resultCode, shadowOf(logout).resultIntent)
        idleUntil { status.isFinishing.takeIf { it } }

        // Logged out, my car's status offers the login; its search finds each vehicle, an unknown number none.
        val loggedOut = quickAction(myCar, "My car").second as FragmentActivity
        val title = normalize("vehicle_login_log_in_as_driver")
        shownRows(loggedOut, title)
        tapRow(loggedOut.list(), title)
        val login = follow(loggedOut) as FragmentActivity
        val truck = search(login, "ABC123", ViewIds.negativeButton)
        assertTrue(truck.toString(), truck.any { "Truck 1, ABC123" in it })
        val unknown = search(login, "NOP999", ViewIds.negativeButton)
        assertTrue(unknown.toString(), normalize("vehicle_login_vehicle_not_found").format("NOP999") in unknown)
        val van = search(login, "XYZ789", ViewIds.positiveButton)
        assertTrue(van.toString(), van.any { "Van 2, XYZ789" in it })
        assertTrue(answerSheet(login, ViewIds.positiveButton).any { "Van 2, XYZ789" in it })
        idleUntil { login.isFinishing.takeIf { it } }

        // My car's status now shows the driver in Van 2.
        shadowOf(loggedOut).receiveResult(login.intent, shadowOf(login).resultCode, shadowOf(login).resultIntent)
        idleUntil { loggedOut.isFinishing.takeIf { it } }
        shownRows(quickAction(myCar, "My car").second as FragmentActivity, "XYZ789")
    }
}
