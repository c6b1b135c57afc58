/*
 * Answers requests locally when their path matches a stub endpoint from the session, and returns
 * JSON read from a raw app resource without calling the network. The stub's file is found by
 * resource name and read whole. If its top-level object has a "d" member, only that member is
 * sent. Requests with no matching stub go on down the chain unchanged.
 */
package app.network

import android.content.Context
import app.session.Session
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import java.io.IOException

class MockResponseInterceptor(
    private val context: Context,
    private val apiCoordinator: Session
) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Matching is exact on the encoded path without the query, so /api/items matches only that
        // string.
        val requestPath = request.url.encodedPath

        // The last stub group that has a matching endpoint wins
        val path = apiCoordinator.getApiStubItems()
            .mapNotNull { item -> item.endpoints.find { it.path == requestPath } }
            .lastOrNull()
        if (path != null) {
            // A resourceName of "users.json" becomes "users", the form getIdentifier expects for
            // res/raw.
            val jsonFileName = path.resourceName
                .removeSuffix(".json")
            val resId = context.resources.getIdentifier(
                jsonFileName,
                "raw",
                context.packageName
            )
            val inputStream = context.resources.openRawResource(resId)

            val jsonString = inputStream.bufferedReader().use {
                it.readText()
            }

            val jsonObject: JsonObject = JsonParser().parse(jsonString).asJsonObject

            // For {"d":{"id":1}} the body is {"id":1}; a file without "d" is sent as read.
            val result =  when {
                jsonObject.has("d") -> {
                    jsonObject["d"].toString()
                }
                else -> {
                    jsonString
                }
            }

            val responseBody = result.toByteArray().toResponseBody("application/json".toMediaType())

            return Response.Builder().code(200).message(result).request(request)
                .protocol(Protocol.HTTP_1_0).body(responseBody).header("content-type", "application/json").
                build()
        }

        return chain.proceed(request)
    }
}
