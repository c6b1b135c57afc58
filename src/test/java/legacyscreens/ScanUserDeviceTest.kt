/*
 * Walks account creation from a scanned tracker device under Robolectric, with the zbar scanner
 * classes shadowed so that the code the camera "sees" is whatever the test puts in
 * ScanUserDeviceZbar.codeInView. start writes the server's data file, optionally with a user who
 * already owns the device, and starts the server on the login host. scan builds the scan screen,
 * opens its camera surface and pushes one preview frame. Later screens are reached with follow
 * from the screen that started them, or built straight from an Intent carrying the details. The
 * checks read the server's recorded requests, the latest alert dialog and the Koin-held session.
 */
package legacyscreens

import android.app.AlertDialog
import android.content.Intent
import android.hardware.Camera
import android.os.Looper
import android.view.SurfaceView
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.access.UserAccess
import app.session.Session
import com.google.gson.JsonParser
import com.tortevio.unified.ViewIds
import com.tortevio.unified.activities.user.EnterEmailActivity
import com.tortevio.unified.activities.user.EnterPassActivity
import com.tortevio.unified.activities.user.ScanUserDeviceActivity
import com.tortevio.unified.mvvm.installationmodule.InstallationTabActivity
import com.tortevio.unified.mvvm.mainmenu.mainmenu.MainMenuActivity
import com.tortevio.vallevel.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.util.ReflectionHelpers
import standin.follow
import standin.idleUntil
import standin.startLoginHost
import stubs.server.FleetServer
import java.io.File

/**
 * The legacy account creation from a tracker device: the scan screen (its camera frame decoded by the zbar stand-in),
 * the details and password screens, the account created on the stand-in on the app's login host, then the login with it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(
    shadows = [ScanUserDeviceZbar.ShadowImageScanner::class, ScanUserDeviceZbar.ShadowImage::class,
        ScanUserDeviceZbar.ShadowSymbolSet::class, ScanUserDeviceZbar.ShadowSymbol::class],
    instrumentedPackages = ["net.sourceforge.zbar"]
)
class ScanUserDeviceTest {
    /**
     * Nullable so that tearDown still runs cleanly when a test fails before start() has made a
     * server.
     */
    private var server: FleetServer? = null

    @Before
    fun setUp() {
        // AsyncTask background work runs synchronously on the calling thread, so the server calls
        // finish within the clicks and idles below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run)
    }

    @After
    fun tearDown() {
        ShadowPausedAsyncTask.reset()
        // codeInView lives outside the test instance, so it is cleared here to keep one test's
        // scanned code from reaching the next.
        ScanUserDeviceZbar.codeInView = null
        server?.stop()
    }

    /** The stand-in on the default data (the tracker scanned: Van 2's, device 43, code 862095051234567); [made]: a user was made from it already. */
    private fun start(made: Boolean = false) {
        // The default fleet data is read relative to the working directory, so tests are run from
        // the project root.
        val data = JsonParser.parseString(File("stubs/server/fleet-data.json").readText()).asJsonObject
        // The added user owns the same device code that the scan enters, which makes the server
        // report the device as already in use.
        if (made) data.getAsJsonArray("users").add(JsonParser.parseString(
            """{"login":"first.owner@example.test","userCode":"UC-1043","device":"IMEI:862095051234567","userInfo":{"UserId":43}}"""))
        // startLoginHost takes a file path, so the edited data is written to a temporary file
        // first.
        val file = File.createTempFile("fleet-user", ".json").apply { writeText(data.toString()) }
        server = startLoginHost(file.path)
    }

    /**
     * Matches on a substring of each recorded request, so a call name or only a service prefix
     * both work.
     */
    private fun requests(call: String) = server!!.requests().filter { it.contains(call) }

    private fun scan(code: String): ScanUserDeviceActivity {
        val screen = Robolectric.buildActivity(ScanUserDeviceActivity::class.java).setup().get()
        val preview = screen.findViewById<FrameLayout>(R.id.cameraPreview).getChildAt(0) as SurfaceView
        // Runs every surface callback the preview registered, which opens the camera before the
        // preview callback below is invoked on it.
        shadowOf(preview).fakeSurfaceHolder.callbacks.toList().forEach { it.surfaceCreated(preview.holder) }
        // Set before the frame is pushed, so the shadowed scanner has this code to report when the
        // frame arrives.
        ScanUserDeviceZbar.codeInView = code
        // The screen's camera is private, so it is read reflectively to deliver one 640×480
        // preview frame.
        shadowOf(ReflectionHelpers.getField<Camera>(screen, "camera")).invokePreviewCallback(ByteArray(640 * 480))
        shadowOf(Looper.getMainLooper()).idle()
        return screen
    }

    private fun dialogMessage() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()

    private fun string(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    @Test
    fun aScannedDeviceCreatesTheOwnersAccountWhichLogsInToTheMainMenu() {
        start()
        val scanScreen = scan("IMEI:862095051234567")
        assertEquals("IMEI:862095051234567", scanScreen.findViewById<TextView>(R.id.textScanned).text.toString())
        // After a valid scan, the screen stores the device's serial number under device_serial_key
        // in the default preferences.
        assertEquals("SN44710043", PreferenceManager.getDefaultSharedPreferences(scanScreen).getString("device_serial_key", null))

        val details = follow(scanScreen) as EnterEmailActivity
        details.findViewById<EditText>(R.id.emailEditTxt).setText("owner@example.test")
        details.findViewById<EditText>(R.id.firstNameEditTxt).setText("Olle")
        details.findViewById<EditText>(R.id.lastNameEditTxt).setText("Owner")
        details.findViewById<EditText>(R.id.phoneEditTxt).setText("0701234567")
        details.findViewById<Button>(R.id.nextBtn).performClick()
        val password = follow(details) as EnterPassActivity
        password.findViewById<EditText>(R.id.passEditTxt).setText("tracker9")
        // The confirmation has a trailing space, yet the account is still created with "tracker9",
        // so the comparison tolerates it.
        password.findViewById<EditText>(R.id.passConfirmEditTxt).setText("tracker9 ")
        password.findViewById<Button>(R.id.doneBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // Exactly one creation request is expected, and it carries the scanned code together with
        // every detail and the password.
        val created = requests("User.asmx/CreateUserForDevice").single()
        assertTrue(created, listOf("\"deviceCode\":\"IMEI:862095051234567\"", "\"email\":\"owner@example.test\"", "\"firstName\":\"Olle\"",
            "\"lastName\":\"Owner\"", "\"phoneNr\":\"0701234567\"", "\"password\":\"tracker9\"").all { it in created })
        // Choosing the negative button declines the installation, which sends the flow on to login
        // and the main menu.
        assertEquals(string(R.string.continue_with_installation), dialogMessage())
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()

        // Follows the activities started from the password screen, through login, until the main
        // menu opens.
        val menu = follow(password, 30)
        assertTrue(menu.javaClass.name, menu is MainMenuActivity)
        assertTrue(requests("Authentication.asmx/Login").single().contains("owner@example.test"))
        // The logged-in session's user code must appear in an UpdateLoginInfo request.
        val userCode = get<Session>(Session::class.java).getLoginInfo()!!.userCode!!
        assertTrue(requests("Authentication.asmx/UpdateLoginInfo").any { it.contains(userCode) })
        assertEquals("owner@example.test", get<UserAccess>(UserAccess::class.java).getUsername())
        val modules = get<UserAccess>(UserAccess::class.java).moduleList
        val grid = menu.findViewById<RecyclerView>(ViewIds.mainMenuRecyclerView)
        // Waits until the menu grid shows one item per module, and the positive count keeps an
        // empty module list from passing.
        assertEquals(modules.size, idleUntil { grid.adapter?.itemCount?.takeIf { it == modules.size && it > 0 } })
    }

    @Test
    fun aCodeOfTheWrongFormIsRefusedUnsentAndADeviceInUseClosesTheScan() {
        start(made = true)
        // "TRACKER-1" is not of the accepted form, so the screen shows check_values_message and
        // never asks the Devices service.
        val screen = scan("TRACKER-1")
        assertEquals(string(R.string.check_values_message), dialogMessage())
        assertTrue(requests("Devices.asmx").isEmpty())

        screen.findViewById<Button>(R.id.enterManuallyBtn).performClick()
        val manual = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        (shadowOf(manual).view as EditText).setText(" 862095051234567 ")
        manual.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(requests("Devices.asmx/GetDeviceStatusForUserCreating").single().contains("\"deviceCode\":\"862095051234567\""))
        // Because the device already has a user, the scan screen reports it as active and
        // finishes.
        assertEquals(string(R.string.device_already_active_message), dialogMessage())
        assertTrue(screen.isFinishing)
    }

    private fun passwordScreen(password: String, again: String, email: String = "owner@example.test"): EnterPassActivity {
        // Builds the password screen directly, with the extras the details screen would pass on.
        val intent = Intent(RuntimeEnvironment.getApplication(), EnterPassActivity::class.java).putExtra("deviceCode", "356938035643809")
            .putExtra("email", email).putExtra("firstName", "Olle").putExtra("lastName", "Owner").putExtra("phoneNr", "")
        val screen = Robolectric.buildActivity(EnterPassActivity::class.java, intent).setup().get()
        screen.findViewById<EditText>(R.id.passEditTxt).setText(password)
        screen.findViewById<EditText>(R.id.passConfirmEditTxt).setText(again)
        screen.findViewById<Button>(R.id.doneBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return screen
    }

    @Test
    fun passwordsThatDifferAreNotSentAndARefusedCreationGoesBackToTheScan() {
        start()
        passwordScreen("tracker9", "tracker8")
        // Different passwords are refused on the screen, before any creation request is sent.
        assertEquals(string(R.string.password_confirmation_mismatch), dialogMessage())
        assertTrue(requests("CreateUserForDevice").isEmpty())

        // An e-mail that has a user already is refused.
        val refused = passwordScreen("tracker9", "tracker9", "driver@example.test")
        // Equal passwords send the creation request once, and the server refuses it for an e-mail
        // that already has a user.
        assertEquals(1, requests("CreateUserForDevice").size)
        assertEquals(string(R.string.device_not_found_message), dialogMessage())
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Confirming the refusal sends the user back to the scan screen, and no login is
        // attempted.
        assertEquals(ScanUserDeviceActivity::class.java.name, shadowOf(refused).nextStartedActivity.component!!.className)
        assertTrue(requests("Authentication.asmx/Login").isEmpty())
    }

    @Test
    fun goingOnWithTheInstallationLogsInAndOpensTheInstallationScreen() {
        start()
        val screen = passwordScreen("tracker9", "tracker9")
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // Choosing the positive button logs in first, so the test waits until the installation
        // screen has been started.
        val next = idleUntil { shadowOf(screen).nextStartedActivity }
        assertEquals(InstallationTabActivity::class.java.name, next.component!!.className)
        // The installation screen is told not to scan the device again, since it was already
        // scanned.
        assertEquals(false, next.getBooleanExtra("scan_device", true))
        assertTrue(requests("Authentication.asmx/Login").single().contains("owner@example.test"))
    }
}
