package mycar

import standin.idleUntil
import standin.startLoginHost
import app.json.GsonFactory
import app.network.NonJsonResponseInterceptor
import java.nio.file.Files
import java.nio.file.Path
import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import stubs.server.FleetServer
import standin.selectStandIn

/** The program's Retrofit set-up (Gson of GsonFactory, rx2 calls) pointed at the stand-in server. */
object MyCarServer {
    fun retrofit(server: FleetServer): Retrofit {
        val store = KeyStore.getInstance("PKCS12")
        Files.newInputStream(Path.of("stubs/server/fleet-server.p12")).use { store.load(it, FleetServer.STORE_PASSWORD.toCharArray()) }
        val trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(store) }
        val tls = SSLContext.getInstance("TLS").apply { init(null, trust.trustManagers, null) }
        val client = OkHttpClient.Builder()
            .sslSocketFactory(tls.socketFactory, trust.trustManagers[0] as X509TrustManager)
            .addInterceptor(NonJsonResponseInterceptor(emptyList()))
            .build()
        return Retrofit.Builder().baseUrl(server.url() + "/").client(client)
            .addConverterFactory(GsonConverterFactory.create(GsonFactory().create()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    /** The stand-in on the app's login host, selected on the program's own session as the user's server under [userCode]. */
    fun selected(userCode: String = "UC-1001"): FleetServer = startLoginHost().also { selectStandIn(it, userCode) }

    /** Runs the main looper until the value is there (10 s at most). */
    fun <T : Any> waitFor(value: () -> T?): T = idleUntil(10, value)
}
