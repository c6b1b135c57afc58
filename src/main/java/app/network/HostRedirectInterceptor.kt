package app.network

import app.session.Session
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import java.net.URI

class HostRedirectInterceptor(private val apiCoordinator: Session) :
    Interceptor {

    @Throws(
        IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val originalUrl = request.url

        // Only the host and port come from the session URL; the request's path (its service and
        // method), scheme and query are kept. Nothing changes when that URL fails to parse as http(s)
        // or already matches.
        val newUrl = URI(apiCoordinator.getCurrentServerUrl())
            .toHttpUrlOrNull()
            ?.takeIf { it.host != originalUrl.host || it.port != originalUrl.port }
            ?.let {
                request
                    .url
                    .newBuilder()
                    .host(it.host)
                    .port(it.port)
                    .build()
            }


        if (newUrl == null) {
            return chain.proceed(request)
        }


        return chain.proceed(
            request = request
                .newBuilder()
                .url(newUrl)
                .build()
        )
    }
}
