package startauthmenu

import android.app.Activity
import android.content.ComponentName
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.content.pm.Signature
import android.net.Uri
import android.os.Binder
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import app.fleet2.IdentityProvider
import app.mapping.toAuthProviderLabel
import app.session.Session
import com.okta.oidc.OktaAuthenticationActivity
import com.okta.oidc.OktaRedirectActivity
import com.tortevio.unified.ViewIds
import com.tortevio.unified.managers.authentication.SsoLoginIntermediateActivity
import com.tortevio.unified.mvvm.authentication.ssocompanieslist.SsoCompaniesListActivity
import com.tortevio.unified.mvvm.mainmenu.mainmenu.MainMenuActivity
import com.tortevio.vallevel.R
import net.openid.appauth.AuthorizationManagementActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import standin.follow
import standin.idleUntil
import standin.startLoginHost
import standin.touch
import sso.SsoCompaniesIntents
import stubs.server.FleetServer
import java.net.HttpURLConnection
import java.net.URL

/**
 * The SSO login from the start: the login screen's Ping button, the company list from GetSsoCompanies, the
 * provider's sign-in in the browser (the stand-in's /idp/ provider on the SSO host the code names), its redirect
 * handed back through AppAuth to the redirect screen, the code exchange, and SsoLogin on the fleet server; the
 * company list's Cancel; Microsoft's sign-in (MicrosoftSignIn) and Graph's profile of the user (the stand-in on Graph's host).
 * Okta signs in through its own SDK: its sign-in screen, the browser's tab, the redirect screen the manifest names for it,
 * the code exchange as a public client, introspection and userinfo, then SsoLogin.
 */
@RunWith(RobolectricTestRunner::class)
class SsoLoginTest {
    private var server: FleetServer? = null

    @After
    fun tearDown() { server?.stop() }

    private fun requests(call: String) = server!!.requests().count { it.contains(call) }

    /** The device's browser, which AppAuth and Okta look for before they open the sign-in page. */
    private fun installBrowser() {
        val browser = "org.example.browser"
        val packages = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        packages.installPackage(PackageInfo().apply {
            packageName = browser; versionName = "1"; signatures = arrayOf(Signature("0102"))
            applicationInfo = ApplicationInfo().apply { packageName = browser }
        })
        packages.addResolveInfoForIntent(Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE).setData(Uri.fromParts("http", "", null)),
            ResolveInfo().apply {
                activityInfo = ActivityInfo().apply { packageName = browser; name = "$browser.Browser" }
                filter = IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_BROWSABLE); addDataScheme("http"); addDataScheme("https") }
            })
        // Its Custom Tabs service, which Okta's sign-in screen binds to open the page in a tab.
        packages.addResolveInfoForIntent(Intent("android.support.customtabs.action.CustomTabsService"),
            ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = browser; name = "$browser.Tabs" } })
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(ComponentName(browser, "$browser.Tabs"), Binder())
    }

    /** The login screen after its Ping button and the pick of [company] in the company list it opens. */
    private fun pingCompany(company: String): Activity {
        server = startLoginHost(otherHosts = arrayOf("app-login.example"))
        installBrowser()
        val login = loginScreen()
        login.findViewById<Button>(R.id.ssoLoginButton).performClick()
        idle()
        login.findViewById<Button>(R.id.pingButton).performClick()
        val list = follow(login, 60)
        assertTrue(list is SsoCompaniesListActivity)
        val rows = list.findViewById<RecyclerView>(ViewIds.optionItemsListRecyclerView).laidOut()
        val cells = (0 until rows.adapter!!.itemCount).map { rows.findViewHolderForAdapterPosition(it)!!.itemView }
        val names = listOf("Demo Haulage", "North Freight")
        assertEquals(names, cells.map { it.texts().single { t -> t in names } })
        cells.single { company in it.texts() }.all().last { it.hasOnClickListeners() && company in it.texts() }.performClick()
        idle()
        shadowOf(login).receiveResult(list.intent, shadowOf(list).resultCode, shadowOf(list).resultIntent)
        return login
    }

    /**
     * From the start by touches: the login screen's "Log in with single sign-on", Okta, and [company] in the company
     * list it opens; then the provider's sign-in as [user] in the browser tab that Okta's sign-in screen opens, and its
     * redirect through the app's redirect screen (the one the manifest names for it) back to that screen.
     */
    private fun oktaSignIn(company: String, user: String): Activity {
        val login = loginScreen()
        touch(login.findViewById(R.id.ssoLoginButton))
        touch(login.findViewById(R.id.oktaButton))
        val list = follow(login, 60)
        assertTrue(list is SsoCompaniesListActivity)
        touch(idleUntil { list.window.decorView.all().lastOrNull { it.hasOnClickListeners() && company in it.texts() } })
        shadowOf(login).receiveResult(list.intent, shadowOf(list).resultCode, shadowOf(list).resultIntent)

        val started = idleUntil { shadowOf(login).nextStartedActivity }
        val okta = Robolectric.buildActivity(OktaAuthenticationActivity::class.java, started).setup()
        val page = Uri.parse(idleUntil { shadowOf(okta.get()).nextStartedActivity }.dataString)
        assertEquals("https://app-login.example/idp/authorize", page.buildUpon().clearQuery().build().toString())
        val redirect = Intent(Intent.ACTION_VIEW, Uri.parse(browserSignIn(page, user))).addCategory(Intent.CATEGORY_BROWSABLE)
        assertEquals(OktaRedirectActivity::class.java.name, login.packageManager.resolveActivity(redirect, 0)!!.activityInfo.name)
        val redirectScreen = Robolectric.buildActivity(OktaRedirectActivity::class.java, redirect).setup().get()
        okta.pause().newIntent(shadowOf(redirectScreen).nextStartedActivity).resume()
        assertTrue(okta.get().isFinishing)
        shadowOf(login).receiveResult(started, shadowOf(okta.get()).resultCode, shadowOf(okta.get()).resultIntent)
        return login
    }

    /** The browser's sign-in as [user] on the provider's [page]: where the provider redirects it. */
    private fun browserSignIn(page: Uri, user: String): String {
        val browser = URL(page.buildUpon().appendQueryParameter("login", user).build().toString()).openConnection() as HttpURLConnection
        browser.instanceFollowRedirects = false
        assertEquals(302, browser.responseCode)
        return browser.getHeaderField("Location")
    }

    /**
     * The provider's sign-in as [user] in the browser that AppAuth opens; its redirect comes back to AppAuth, which
     * hands it to the app's redirect screen, whose result goes to the login screen.
     */
    private fun signInAtProvider(login: Activity, user: String) {
        fun started() = shadowOf(login).nextStartedActivity ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val starts = listOf(idleUntil { started() }, idleUntil { started() }).associateBy { it.component!!.className }
        val redirectScreen = starts.getValue(SsoLoginIntermediateActivity::class.java.name)
        val appAuth = starts.getValue(AuthorizationManagementActivity::class.java.name)
        val auth = Robolectric.buildActivity(AuthorizationManagementActivity::class.java, appAuth).setup()
        val page = Uri.parse(idleUntil { shadowOf(auth.get()).nextStartedActivity }.dataString)
        assertEquals("https://app-login.example/idp/authorize", page.buildUpon().clearQuery().build().toString())

        val redirect = Uri.parse(browserSignIn(page, user))
        auth.pause().newIntent(AuthorizationManagementActivity.createResponseHandlingIntent(login, redirect)).resume()

        val handedOn = idleUntil { shadowOf(auth.get()).nextStartedActivity }
        val screen = Robolectric.buildActivity(SsoLoginIntermediateActivity::class.java, redirectScreen).setup()
        screen.pause().newIntent(handedOn).resume()
        assertTrue(screen.get().isFinishing)
        shadowOf(login).receiveResult(redirectScreen, shadowOf(screen.get()).resultCode, shadowOf(screen.get()).resultIntent)
    }

    @Test
    fun aPingSignInOfThePickedCompanyLogsInToTheMainMenuAsTheSsoUser() {
        val login = pingCompany("Demo Haulage")
        signInAtProvider(login, "sso@example.test")

        assertTrue(follow(login, 30) is MainMenuActivity)
        // The provider's user data went to SsoLogin under the company's ssoId, and the session is now the SSO user's.
        assertTrue(server!!.requests().any { it.contains("SsoLogin") && it.contains("\"ssoId\":\"sso-1002\"") && it.contains("sso@example.test") })
        assertTrue(server!!.requests().any { it.contains("GetUserSettings") && it.contains("UC-1002") })
    }

    @Test
    fun aSignInThatTheProviderRefusesShowsTheSsoErrorAndLogsNobodyIn() {
        val login = pingCompany("Demo Haulage")
        signInAtProvider(login, "nobody@example.test")

        val message = String.format(i18n.normalize("sso_get_graph_failed"), IdentityProvider.ping.toAuthProviderLabel())
        assertEquals(message, idleUntil { sheet(login)?.firstOrNull { it == message } })
        assertEquals(0, requests("/idp/token"))
        assertEquals(0, requests("SsoLogin"))
    }

    @Test
    fun theCompanyListsCancelClosesItWithNoCompany() {
        server = startLoginHost(otherHosts = arrayOf("app-login.example"))
        val login = loginScreen()
        touch(login.findViewById(R.id.ssoLoginButton))
        touch(login.findViewById(R.id.pingButton))
        val list = follow(login, 60)
        touch(list.findViewById(ViewIds.actionButton))

        assertTrue(list.isFinishing)
        assertNull(SsoCompaniesIntents.getCompanyFromIntent(shadowOf(list).resultIntent))
    }

    @Test
    @Config(shadows = [MicrosoftSignIn::class])
    fun aMicrosoftSignInLogsInToTheMainMenuAsTheGraphUser() {
        server = startLoginHost(otherHosts = arrayOf("app-login.example", "graph.microsoft.com"))
        MicrosoftSignIn.login = "sso@example.test"
        MicrosoftSignIn.tenant = "sso-1002"
        val login = loginScreen()
        touch(login.findViewById(R.id.ssoLoginButton))
        touch(login.findViewById(R.id.microsoftButton))

        assertTrue(follow(login, 30) is MainMenuActivity)
        // Graph's profile of the signed-in user went to SsoLogin under the tenant, and the session is now that user's.
        assertEquals(1, requests("GET /v1.0/me"))
        assertTrue(server!!.requests().any { it.contains("SsoLogin") && it.contains("\"ssoId\":\"sso-1002\"") && it.contains("\"UserPrincipalName\":\"sso@example.test\"") })
        assertTrue(server!!.requests().any { it.contains("GetUserSettings") && it.contains("UC-1002") })
    }

    @Test
    fun oktaLogsInAUserOfEachCompanyToTheMainMenu() {
        server = startLoginHost(data { json ->
            val users = json.getAsJsonArray("users")
            users.add(users.map { it.asJsonObject }.single { it["login"].asString == "sso@example.test" }.deepCopy().apply {
                addProperty("login", "sso2@example.test"); addProperty("ssoId", "sso-2001"); addProperty("userCode", "UC-2001")
                getAsJsonObject("userInfo").getAsJsonObject("Company").addProperty("Name", "North Freight")
            })
        }, otherHosts = arrayOf("app-login.example"))
        installBrowser()
        for ((company, user, ssoId) in listOf(Triple("Demo Haulage", "sso@example.test", "sso-1002"), Triple("North Freight", "sso2@example.test", "sso-2001"))) {
            assertTrue(follow(oktaSignIn(company, user), 30) is MainMenuActivity)
            assertTrue(server!!.requests().any { it.contains("SsoLogin") && it.contains("\"ssoId\":\"$ssoId\"") && it.contains(user) })
            KoinJavaComponent.get<Session>(Session::class.java).logout() // the next user's turn on the device
        }
    }

    @Test
    fun anOktaSignInThatTheProviderRefusesShowsTheErrorAndLogsNobodyIn() {
        server = startLoginHost(otherHosts = arrayOf("app-login.example"))
        installBrowser()
        oktaSignIn("Demo Haulage", "nobody@example.test")
        assertEquals(i18n.normalize("server_error"), idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message.toString() } })
        assertEquals(0, requests("/idp/token"))
        assertEquals(0, requests("SsoLogin"))
    }
}
