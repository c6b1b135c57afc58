package myfleet

import standin.idleUntil
import app.analytics.AnalyticsApi
import app.analytics.AnalyticsManager
import app.analytics.FirebaseAnalyticsSink
import app.api2.FleetService
import app.fleet3.QuaraTixResolver
import app.fleet.repository.FleetRepository
import app.fleet.repository.FleetRepositoryImpl
import app.json.GsonFactory
import app.push.token.SettingsStorage
import app.push.token.SharedPrefsSettingsStorage
import app.network.NonJsonResponseInterceptor
import java.nio.file.Files
import java.nio.file.Path
import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.dsl.module
import org.robolectric.RuntimeEnvironment
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import stubs.server.FleetServer

/** The stand-in server and the fleet repository as the program defines it (FleetRepositoryImpl over FleetService). */
object FleetStandIn {
    fun start(): FleetServer {
        val server = FleetServer.start(Path.of("stubs/server/fleet-data.json"), 0, null)
        val store = KeyStore.getInstance("PKCS12")
        Files.newInputStream(Path.of("stubs/server/fleet-server.p12")).use { store.load(it, FleetServer.STORE_PASSWORD.toCharArray()) }
        val trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(store) }
        val tls = SSLContext.getInstance("TLS").apply { init(null, trust.trustManagers, null) }
        val client = OkHttpClient.Builder()
            .sslSocketFactory(tls.socketFactory, trust.trustManagers[0] as X509TrustManager)
            .addInterceptor(NonJsonResponseInterceptor(emptyList()))
            .build()
        val service = Retrofit.Builder().baseUrl(server.url() + "/").client(client)
            .addConverterFactory(GsonConverterFactory.create(GsonFactory().create()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build().create(FleetService::class.java)
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(module {
                factory<FleetRepository> { FleetRepositoryImpl(service) }
                factory { QuaraTixResolver(3) }
                single<AnalyticsApi> { AnalyticsManager() }
                single { FirebaseAnalyticsSink(get()) }
                single<SettingsStorage> { SharedPrefsSettingsStorage(get()) }
            })
        }
        return server
    }

    /** Runs the main looper until the value is there (10 s at most). */
    fun <T : Any> waitFor(value: () -> T?): T = idleUntil(10, value)
}
