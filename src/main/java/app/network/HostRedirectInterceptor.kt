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

        // The host, and the path the request's path follows, come from the session URL. Scheme, port
        // and query of the original request are kept. Nothing changes when that URL fails to parse as http(s) or
        // already matches.
        val newUrl = URI(apiCoordinator.getCurrentServerUrl())
            .toHttpUrlOrNull()
            ?.takeIf { (it.host != originalUrl.host) or (it.encodedPath != originalUrl.encodedPath) }
            ?.let {
                request
                    .url
                    .newBuilder()
                    .encodedPath(it.encodedPath.trimEnd('/') + originalUrl.encodedPath)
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
