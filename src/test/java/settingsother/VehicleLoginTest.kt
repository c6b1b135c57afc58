package settingsother

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.i18n.normalize
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.common.tabledetails.TableDetailsFragment
import com.tortevio.unified.mvvm.other.vehiclelogin.VehicleLoginActivity
import com.tortevio.unified.mvvm.other.vehiclesscandevice.VehiclesScanDeviceFragment
import com.tortevio.vallevel.R
import commonscreens.quickAction
import mycar.myCarFromStart
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import standin.follow
import standin.idleUntil
import standin.texts
import standin.touch
import standin.viewWithText
import stubs.server.FleetServer

/**
 * Vehicle login as driver from the program's start on the stand-in's own data, by touches: the driver, logged
 * in to Truck 1, logs out of it from my car's status (the trips report's approval first, as a My car user must); then
 * the vehicle login, with no connection, finds each of the company's vehicles by its registration number (an unknown
 * one not), and online, through its scan screen, Van 2 by its device's code; it sets the driver on Van 2, which my
 * car's status then shows.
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

    /**
     * The scan screen opened over the login (its scan tip, shown the first time, answered OK where [tip]; the system's
     * request for the camera not allowed): [code] typed into its field, once touched, and proceeded; the sheet's texts,
     * then its [button].
     */
    private fun scan(login: FragmentActivity, code: String, button: Int, tip: Boolean = false): List<String> {
        touch(idleUntil { login.findViewById<View>(R.id.scanButton).takeIf { it.isShown } })
        if (tip) touch(idleUntil { login.supportFragmentManager.findFragmentByTag("BottomSheetView")?.view?.let { viewWithText(it, normalize("alert_dialog_ok")) } })
        val asked = idleUntil { shadowOf(login).nextStartedActivity }
        val camera = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!
        assertTrue(asked.action == PackageManager.ACTION_REQUEST_PERMISSIONS && Manifest.permission.CAMERA in camera)
        shadowOf(login).receiveResult(asked, Activity.RESULT_OK, Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, camera)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(camera.size) { PackageManager.PERMISSION_DENIED }))
        val scan = idleUntil { login.supportFragmentManager.fragments.lastOrNull { it is VehiclesScanDeviceFragment && it.isVisible } }
        val field = idleUntil { scan.requireView().findViewById<EditText>(ViewIds.manualInput).takeIf { it.isShown } }
        touch(field)
        field.setText(code)
        touch(scan.requireView().findViewById(ViewIds.proceedButton))
        assertFalse(scan.isAdded)
        return answerSheet(login, button)
    }

    /**
     * From the start, the driver logs out of Truck 1 (the month's trips report approved first, then the log-out
     * confirmed) and my car's status offers "Log in as driver", which opens the vehicle login with the device [online]
     * or reporting no connection: my car, its status and the login.
     */
    private fun loginAfterLoggingOut(online: Boolean): Triple<Activity, FragmentActivity, FragmentActivity> {
        val (standIn, myCar) = myCarFromStart(mycar.partnerData(0))
        server = standIn
        val status = quickAction(myCar, "My car").second as FragmentActivity
        shownRows(status, "ABC123")
        touch(status.findViewById(ViewIds.actionButton))
        val logout = follow(status) as FragmentActivity
        assertTrue(logout.toString(), logout is VehicleLoginActivity)
        touch(idleUntil { logout.findViewById<View>(R.id.logoutButton)?.takeIf { it.isShown } })
        assertFalse(logout.findViewById<View>(R.id.scanButton).isShown || logout.findViewById<View>(R.id.searchEditText).isShown)
        answerSheet(logout, ViewIds.positiveButton)
        val report = follow(logout) as FragmentActivity
        touch(idleUntil { report.findViewById<Button>(ViewIds.actionButton).takeIf { it.isShown && it.isEnabled } })
        idleUntil { report.isFinishing.takeIf { it } }
        shadowOf(logout).receiveResult(report.intent, shadowOf(report).resultCode, shadowOf(report).resultIntent)
        answerSheet(logout, ViewIds.positiveButton)
        idleUntil { logout.isFinishing.takeIf { it } }
        shadowOf(status).receiveResult(logout.intent, shadowOf(logout).resultCode, shadowOf(logout).resultIntent)
        idleUntil { status.isFinishing.takeIf { it } }

        val loggedOut = quickAction(myCar, "My car").second as FragmentActivity
        val title = normalize("vehicle_login_log_in_as_driver")
        shownRows(loggedOut, title)
        if (!online) shadowOf(myCar.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
        tapRow(loggedOut.list(), title)
        return Triple(myCar, loggedOut, follow(loggedOut) as FragmentActivity)
    }

    /** The login, done, hands its result to my car's status, which now shows the driver in Van 2. */
    private fun drivesVan2(myCar: Activity, loggedOut: FragmentActivity, login: FragmentActivity) {
        idleUntil { login.isFinishing.takeIf { it } }
        shadowOf(loggedOut).receiveResult(login.intent, shadowOf(login).resultCode, shadowOf(login).resultIntent)
        idleUntil { loggedOut.isFinishing.takeIf { it } }
        shownRows(quickAction(myCar, "My car").second as FragmentActivity, "XYZ789")
    }

    @Test
    fun withNoConnectionTheDriverFindsEachVehicleByItsRegistrationNumberAndDrivesOne() {
        val (myCar, loggedOut, login) = loginAfterLoggingOut(online = false)
        val truck = search(login, "ABC123", ViewIds.negativeButton)
        assertFalse(login.findViewById<View>(R.id.scanButton).isShown)
        assertTrue(truck.toString(), truck.any { "Truck 1, ABC123" in it })
        val unknown = search(login, "NOP999", ViewIds.negativeButton)
        assertTrue(unknown.toString(), normalize("vehicle_login_vehicle_not_found").format("NOP999") in unknown)
        val van = search(login, "XYZ789", ViewIds.positiveButton)
        assertTrue(van.toString(), van.any { "Van 2, XYZ789" in it })
        assertTrue(answerSheet(login, ViewIds.positiveButton).any { "Van 2, XYZ789" in it })
        drivesVan2(myCar, loggedOut, login)
    }

    /** Online the login offers Scan and no search; a scanned device's code finds its vehicle (an unknown code none). */
    @Test
    fun onlineTheDriverScansTheDeviceOfAVehicleAndDrivesIt() {
        val (myCar, loggedOut, login) = loginAfterLoggingOut(online = true)
        idleUntil { login.findViewById<View>(R.id.scanButton).takeIf { it.isShown } }
        assertFalse(login.findViewById<View>(R.id.searchEditText).isShown)
        assertTrue(normalize("device_not_found_title") in scan(login, "000000000000000", ViewIds.positiveButton, tip = true))
        val van = scan(login, "862095051234567", ViewIds.positiveButton)
        assertTrue(van.toString(), van.any { "Van 2, XYZ789" in it })
        assertTrue(server!!.requests().any { "GetMachineForDriverSelection" in it && "\"deviceCode\":\"862095051234567\"" in it })
        assertTrue(answerSheet(login, ViewIds.positiveButton).any { "Van 2, XYZ789" in it })
        drivesVan2(myCar, loggedOut, login)
    }
}
