/*
 * Drives the driver-ID users screen against a SettingsServer that answers GetUsers with two users:
 * one has a single driver identity with a last reported vehicle, and the other has none. The
 * screen starts with a Gson-serialized input container in its intent and loads the list. The test
 * then checks the request body and the row texts. It clicks the nearest clickable ancestor of a
 * row and reads the result code and the user the activity returns.
 */
package settingsother

import android.content.Intent
import android.view.View
import app.api2.DriverIdentityService
import app.di.AppModule
import app.di.KoinRegistry
import app.driveridusers.DriverIdUsersInputDataContainer
import app.driveridusers.DriverIdUsersLauncher
import app.errorhandling.ErrorHandler
import app.notifications.repository.ApiNotificationRepository
import app.notifications.repository.NotificationRepository
import com.google.gson.Gson
import com.tortevio.unified.mvvm.other.dravitra.DraviTraActivity
import impersonation.ImpersonationManager
import machinestemp.PartBackend
import standin.texts
import standin.viewWithText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The driver-ID users of a company (GetUsers), with their card count and last driven vehicle; a tapped
 * driver is returned to the screen that opened the list.
 */
@RunWith(RobolectricTestRunner::class)
class DriverIdUsersTest {
    /**
     * The canned GetUsers answer. User 31 has one identity, so its row tells one driver ID and the
     * vehicle. User 32 has an empty identity list and shows only its name.
     */
    private val backend = SettingsServer(""""DriverIdentity.asmx/GetUsers":[
        {"Id":31,"DriverName":"Bo Berg","DriverIdentities":[{"DeviceId":1,
          "LastReportedMachine":{"Description":"Van","RegistrationNumber":"AB123","LastCommunication":"/Date(1735689600000)/"}}]},
        {"Id":32,"DriverName":"Al Ash","DriverIdentities":[]}]""")

    /**
     * Runs after each test and stops the backend this instance created.
     */
    @After fun stop() = backend.stop()

    @Test
    fun aDriverOfTheCompanyIsPicked() {
        // The extra key is the one the screen reads its input from. Company id 10 must reappear in
        // the GetUsers request body, and 32 matches the row tapped later.
        val given = Intent().putExtra("EXTRA_DRIVER_ID_USERS_LIST_INPUT_DATA_CONTAINER_KEY",
            Gson().toJson(DriverIdUsersInputDataContainer(10, 32)))
        // setup() takes the activity through create, start and resume, so loading has begun before
        // the wait below.
        val screen = Robolectric.buildActivity(DraviTraActivity::class.java, given).setup().get()
        val root = screen.window.decorView
        // Polls until the second user's row exists, which can only happen after GetUsers has
        // answered.
        backend.await { viewWithText(root, "Al Ash") != null }
        // single() also fails if the screen asked for the users more than once.
        assertTrue(backend.sent("DriverIdentity.asmx/GetUsers").single().contains("\"companyId\":10"))
        // Sorted by card count first; each row tells the cards and the vehicle last driven.
        assertTrue(texts(root).toString(), texts(root).containsAll(listOf("Driver ID users",
            "Bo Berg (1 driver ID)", "Last driven vehicle: Van, AB123", "Al Ash")))

        // The name's text view may not take clicks itself. The parent chain is walked upward to
        // the first view with a click listener, and that view is clicked.
        generateSequence(viewWithText(root, "Al Ash")) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        // The pick comes back through setResult, and the shadow exposes the code and intent the
        // activity set.
        assertEquals(39111, shadowOf(screen).resultCode)
        // getDriverIdUser parses the result intent, and the id must be the tapped row's, not the
        // first listed.
        assertEquals(32, DriverIdUsersLauncher.getDriverIdUser(shadowOf(screen).resultIntent)!!.id)
    }
}
