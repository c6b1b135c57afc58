/*
 * Rewrites successful responses so that their body is the payload ResponseUnwrapper extracts,
 * which turns a {"d": ...} wrapper into just its content. Error responses and any path listed in
 * notJsonResponseUrlPaths pass through untouched. Unwrapping failures come out as ApiException
 * instead of a response.
 */
package app.network

import com.tortevio.unified.api.errorshandling.ApiException
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import java.io.IOException

class NonJsonResponseInterceptor(private val notJsonResponseUrlPaths: List<String>) : Interceptor {
    @Throws(
        IOException::class
    )
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalResponse = chain.proceed(chain.request())

        if (!originalResponse.isSuccessful) {
            return originalResponse
        }

        val url = chain.request().url

        // The check is an exact match on the encoded path, so listed paths must be written as they
        // appear in the URL.
        if (notJsonResponseUrlPaths.contains(url.encodedPath)) {
            return originalResponse
        }

        // string() consumes the body, which is why a new body is built below; a missing body is
        // treated as an empty string.
        val rawBody = originalResponse.body?.string() ?: ""
        val payloadString =
            try {
                ResponseUnwrapper.extractPayload(rawBody)
            }
            catch (e: NullResponseException) {
                throw ApiException.nullResponse(
                    localizedDescription = "Null response",
                    mediaType = null
                )
            }
            catch (e: JsonFormatException) {
                throw ApiException.unexpectedResponse(
                    localizedDescription = "Unexpected JSON format"
                )
            }
            catch (e: UnknownJsonException) {
                throw ApiException.unexpectedResponse(
                    localizedDescription = "Unknown JSON parsing exception"
                )
            }

        return originalResponse.newBuilder()
            .body(payloadString.toResponseBody(originalResponse.body?.contentType()))
            .build()
    }
}
