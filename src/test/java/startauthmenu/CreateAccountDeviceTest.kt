package startauthmenu

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonParser
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.authentication.createaccountdevicestatus.CreateAccountDeviceStatusFragment
import com.tortevio.unified.mvvm.authentication.createaccountemail.CreateAccountEmailFragment
import com.tortevio.unified.mvvm.authentication.createaccountscandevice.CreateAccountScanDeviceActivity
import com.tortevio.unified.mvvm.common.scanview.ScanFragment
import com.tortevio.unified.mvvm.mainmenu.mainmenu.MainMenuActivity
import com.tortevio.vallevel.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.follow
import standin.idleUntil
import standin.startLoginHost
import stubs.server.FleetServer

/**
 * Creating one's own account from a tracker device, from the login screen's "Create account": the scan
 * screen's IMEI (the default data's Van 2 tracker, device 43), the device's server, status and details, the e-mail,
 * CreateUserForDevice, back on the login screen.
 */
@RunWith(RobolectricTestRunner::class)
class CreateAccountDeviceTest {
    private var server: FleetServer? = null

    @After
    fun tearDown() { server?.stop() }

    private fun requests(call: String) = server!!.requests().filter { it.contains(call) }

    /** The default data with a user made from Van 2's tracker (device 43) already. */
    private fun usedDeviceData() = data {
        it.getAsJsonArray("users").add(JsonParser.parseString("""{"login":"owner@example.test","userCode":"UC-1043","device":"43","userInfo":{"UserId":43}}"""))
    }

    /** The login screen's "Create account": the scan screen it opens for its result, and the login screen. */
    private fun scanScreen(firstScan: Boolean = true): Pair<Activity, Activity> {
        val login = loginScreen()
        login.findViewById<Button>(R.id.createAccountButton).performClick()
        idle()
        val started = shadowOf(login).nextStartedActivityForResult
        assertEquals(CreateAccountScanDeviceActivity::class.java.name, started.intent.component!!.className)
        val scan = Robolectric.buildActivity(CreateAccountScanDeviceActivity::class.java, started.intent).setup().get()
        // The first scan shows its tip on scanning the device code; OK goes on to the camera.
        if (firstScan) {
            val tip = i18n.normalize("tip_scan_device_code")
            idleUntil { sheet(scan)?.takeIf { tip in it } }
            tap(sheetRoot(scan), i18n.normalize("alert_dialog_ok"))
        }
        return login to scan
    }

    private fun sheetRoot(activity: Activity) =
        (activity as FragmentActivity).supportFragmentManager.findFragmentByTag("BottomSheetView")!!.requireView()

    private inline fun <reified T : Fragment> shown(activity: Activity): T =
        idleUntil { (activity as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<T>().lastOrNull()?.takeIf { it.view != null } }

    /** The scanner's callback with the code it read (there is no camera here; the manual field is hidden on this screen). */
    private fun scan(activity: Activity, code: String) {
        val fragment = shown<ScanFragment<*>>(activity)
        ScanFragment::class.java.getDeclaredMethod("handleScannedCode", String::class.java).apply { isAccessible = true }.invoke(fragment, code)
    }

    @Test
    fun aScannedDeviceCreatesTheAccountAndTheLoginScreenTakesItsEmail() {
        server = startLoginHost()
        val (login, scan) = scanScreen()
        scan(scan, "862095051234567")

        // The device's status screen: its type, serial, company and car category; create only once the agreement is ticked.
        val status = shown<CreateAccountDeviceStatusFragment>(scan).requireView()
        assertEquals("IMEI862095051234567", status.findViewById<TextView>(R.id.deviceSerialTypeLabel).text.toString())
        assertEquals("Demo Haulage", status.findViewById<TextView>(R.id.deviceBelongsLabel).text.toString())
        assertEquals(i18n.normalize("company_car"), status.findViewById<TextView>(R.id.deviceCategoryLabel).text.toString())
        assertTrue(requests("GetDeviceServers").single().contains("862095051234567"))
        val create = status.findViewById<Button>(R.id.createAccountButton)
        assertFalse(create.isEnabled)
        status.findViewById<CheckBox>(R.id.watchNuisanceCheckbox).performClick()
        create.performClick()
        idle()

        // The e-mail: a malformed one is marked and not sent; a valid one creates the user for the device.
        val email = shown<CreateAccountEmailFragment>(scan).requireView()
        val field = email.findViewById<EditText>(ViewIds.userEmailEditText)
        field.setText("new.driver")
        email.findViewById<Button>(ViewIds.sendVerificationButton).performClick()
        idle()
        assertEquals(View.VISIBLE, email.findViewById<View>(ViewIds.userEmailErrorTextView).visibility)
        assertTrue(requests("CreateUserForDevice").isEmpty())
        field.setText("new.driver@example.test")
        email.findViewById<Button>(ViewIds.sendVerificationButton).performClick()
        idleUntil { sheet(scan)?.takeIf { it.any { t -> "new.driver@example.test" in t } } }
        val sent = JsonParser.parseString(requests("CreateUserForDevice").single().substringAfter(' ').substringAfter(' ')).asJsonObject
        assertEquals(43, sent["deviceId"].asInt)
        assertEquals("new.driver@example.test", sent["email"].asString)

        // "Go to sign in" hands the e-mail back: the login screen's password login, with the new login filled in.
        tap(sheetRoot(scan), i18n.normalize("create_account_email_go_to_sign_in"))
        assertTrue(scan.isFinishing)
        shadowOf(login).receiveResult(scan.intent, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
        idle()
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.infobricLoginLayout).visibility)
        assertEquals("new.driver@example.test", login.findViewById<EditText>(R.id.loginEditText).text.toString())
    }

    @Test
    fun anUnknownOrAlreadyUsedDeviceIsRefusedOnTheScanScreen() {
        for ((data, code, message) in listOf(Triple("stubs/server/fleet-data.json", "862095059999999", "device_not_found_message"),
                Triple(usedDeviceData(), "862095051234567", "create_account_device_already_used_for_creating_description"))) {
            val firstScan = server == null
            server?.stop()
            server = startLoginHost(data)
            val (_, scan) = scanScreen(firstScan)
            scan(scan, code)
            val text = i18n.normalize(message)
            idleUntil { sheet(scan)?.takeIf { text in it } }
            assertTrue(requests("GetDeviceForUserCreating").isEmpty())
            assertTrue((scan as FragmentActivity).supportFragmentManager.fragments.none { it is CreateAccountDeviceStatusFragment })
        }
    }

    @Test
    fun anEmailThatHasAUserAlreadyGoesToThatUsersSignInWhichLogsIn() {
        server = startLoginHost()
        val (login, scan) = scanScreen()
        scan(scan, "862095051234567")
        val status = shown<CreateAccountDeviceStatusFragment>(scan).requireView()
        status.findViewById<CheckBox>(R.id.watchNuisanceCheckbox).performClick()
        status.findViewById<Button>(R.id.createAccountButton).performClick()
        idle()
        val email = shown<CreateAccountEmailFragment>(scan).requireView()
        email.findViewById<EditText>(ViewIds.userEmailEditText).setText("driver@example.test")
        email.findViewById<Button>(ViewIds.sendVerificationButton).performClick()

        // The server knows the e-mail: its sign-in type is asked, and "go to sign in" starts that login.
        val exists = i18n.normalize("create_account_email_user_already_exists_login_password_description")
        idleUntil { sheet(scan)?.takeIf { exists in it } }
        assertTrue(requests("GetAuthenticationType").single().contains("driver@example.test"))
        tap(sheetRoot(scan), i18n.normalize("create_account_email_go_to_sign_in"))
        shadowOf(login).receiveResult(scan.intent, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
        idle()
        assertEquals("driver@example.test", login.findViewById<EditText>(R.id.loginEditText).text.toString())
        // (What the scan screen started, its camera permission request, is left behind.)
        generateSequence { shadowOf(login).nextStartedActivity }.count()
        login.findViewById<EditText>(R.id.passwordEditText).setText("secret1")
        login.findViewById<Button>(R.id.loginButton).performClick()
        assertTrue(follow(login, 30) is MainMenuActivity)
    }
}
