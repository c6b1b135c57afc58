package standin

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import app.dashboard.ModuleListAdapter
import app.dashboard.ModuleViewHolder
import app.fleet2.MenuItem2
import app.json.GsonFactory
import app.model4.ServerConfig
import app.modules2.ServiceEndpoints
import app.network.NonJsonResponseInterceptor
import app.network.UserCodeInterceptor
import app.session.EncryptedSessionStore
import app.session.LoginSessionManager
import app.session.PrefsSecureStorage
import app.session.Session
import okhttp3.OkHttpClient
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.splash.SplashActivity
import com.tortevio.vallevel.R
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import stubs.server.FleetServer
import java.net.URI
import java.nio.file.Path
import java.nio.file.Paths
import java.time.Duration

/** The app's session with the stand-in [server] selected as the user's server, under [userCode]. */
fun standInSession(context: Context, server: FleetServer, userCode: String): Session =
    LoginSessionManager(context, EncryptedSessionStore(PrefsSecureStorage(context))).apply {
        selectServer(ServerConfig().apply { systemUrl = server.url(); this.userCode = userCode })
    }

/** A Retrofit service on the stand-in [server], with NetworkModule's userCode and reply interceptors and the app's Gson. */
fun <T> standInService(session: Session, server: FleetServer, api: Class<T>): T =
    Retrofit.Builder().baseUrl(server.url() + "/")
        .client(OkHttpClient.Builder().addInterceptor(UserCodeInterceptor(session))
            .addInterceptor(NonJsonResponseInterceptor(ServiceEndpoints.getDownloadPaths())).build())
        .addConverterFactory(GsonConverterFactory.create(GsonFactory().create()))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build().create(api)

/** The stand-in server answering from [data] on a free port, trusted as the app's client trusts it. */
fun startStandIn(data: Path = Paths.get("stubs/server/fleet-data.json")): FleetServer {
    System.setProperty("javax.net.ssl.trustStore", "stubs/server/fleet-server.p12")
    System.setProperty("javax.net.ssl.trustStorePassword", FleetServer.STORE_PASSWORD)
    return FleetServer.start(data, 0, null)
}

/**
 * Runs the main looper (20 ms of its clock a turn) until [value] gives something, as the app's calls answer on io
 * threads; fails the test when nothing comes within [seconds].
 */
fun <T : Any> idleUntil(seconds: Int = 30, value: () -> T?): T {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (System.currentTimeMillis() < end) {
        value()?.let { return it }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(20)
    }
    return value() ?: throw AssertionError("nothing within $seconds s")
}

/** FileProvider keeps each authority's roots in a static map, made from the first test's data directory; each test has its own. */
fun forgetFileProviderRoots() =
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

/** The stand-in [server] selected as the user's server, under [userCode], on the program's own session. */
fun selectStandIn(server: FleetServer, userCode: String): Session =
    KoinJavaComponent.get<Session>(Session::class.java).apply {
        selectServer(ServerConfig().apply { systemUrl = server.url(); this.userCode = userCode })
    }

/** The stand-in on the app's own login host (the session's base URL; the hosts file surefire names) and [otherHosts], port 443. */
fun startLoginHost(data: String = "stubs/server/fleet-data.json", log: String? = null, vararg otherHosts: String): FleetServer {
    System.setProperty("javax.net.ssl.trustStore", "stubs/server/fleet-server.p12")
    System.setProperty("javax.net.ssl.trustStorePassword", FleetServer.STORE_PASSWORD)
    val hosts = listOf(URI(KoinJavaComponent.get<Session>(Session::class.java).getBaseUrl()).host) + otherHosts
    FleetServer.writeHostsFile(Paths.get(System.getProperty("jdk.net.hosts.file")), hosts)
    // Port 443 is the machine's: another test JVM may hold it for a moment.
    for (attempt in 1..60) {
        try {
            return FleetServer.start(Paths.get(data), 443, log?.let { Paths.get(it) }, hosts)
        } catch (busy: java.net.BindException) {
            Thread.sleep(1000)
        }
    }
    return FleetServer.start(Paths.get(data), 443, log?.let { Paths.get(it) }, hosts)
}

/**
 * Starts each activity the current one starts, as the system would: the first within [seconds], each next within 5 s,
 * until none is started.
 */
fun follow(from: Activity, seconds: Int = 10): Activity {
    var current = from
    var wait = seconds
    while (true) {
        val next = runCatching {
            idleUntil(wait) { shadowOf(current).nextStartedActivity ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        }.getOrNull() ?: return current
        wait = 5
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(next.component!!.className) as Class<Activity>
        current = Robolectric.buildActivity(type, next).setup().get()
    }
}

/** The login screen's password login: its e-mail button, the two fields, the login button; then what it opens. */
fun logIn(loginScreen: Activity, login: String, password: String): Activity {
    loginScreen.findViewById<Button>(R.id.infobricLoginButton).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    loginScreen.findViewById<EditText>(R.id.loginEditText).setText(login)
    loginScreen.findViewById<EditText>(R.id.passwordEditText).setText(password)
    loginScreen.findViewById<Button>(R.id.loginButton).performClick()
    return follow(loginScreen, 30)
}

/** From the program's start as a user goes, the stand-in up: the splash, then driver@example.test's password login; the main menu. */
fun mainMenu(): Activity =
    logIn(follow(Robolectric.buildActivity(SplashActivity::class.java).setup().get()), "driver@example.test", "secret1")

/** Taps the main menu's tile of [module], bound as its grid binds it, as the user does. */
fun tapTile(menu: Activity, module: MenuItem2) {
    val grid = menu.findViewById<RecyclerView>(ViewIds.mainMenuRecyclerView)
    val tiles = idleUntil { (grid.adapter as? ModuleListAdapter)?.takeIf { tiles -> tiles.moduleItems.any { it.moduleType == module } } }
    val tile = tiles.onCreateViewHolder(grid, 0) as ModuleViewHolder
    tiles.onBindViewHolder(tile, tiles.moduleItems.indexOfFirst { it.moduleType == module })
    tile.container.performClick()
}

/** From the start, the stand-in up: the main menu's tile of [module], then [choose] on the menu (what the tap asks); what it opens. */
fun openFromMainMenu(module: MenuItem2, choose: (Activity) -> Unit = {}): Activity {
    val menu = mainMenu()
    tapTile(menu, module)
    choose(menu)
    return follow(menu)
}
