package standin

import android.content.Context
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
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import stubs.server.FleetServer
import java.nio.file.Path
import java.nio.file.Paths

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
