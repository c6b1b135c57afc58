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

        // Only the host comes from the session URL. Scheme, port, path and query of the
        // original request are kept. Nothing changes when there is no such URL, it fails to parse
        // as http(s) or already matches.
        val newUrl = apiCoordinator.getCurrentServerUrl()?.let { URI(it) }
            ?.toHttpUrlOrNull()
            ?.takeIf { it.host != originalUrl.host }
            ?.let {
                request
                    .url
                    .newBuilder()
                    .host(it.host)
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
