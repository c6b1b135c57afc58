/*
 * Adds the session's user code to outgoing request bodies. A one-shot retry flag, set through
 * setRetryPending and cleared by the next intercept, picks getServerUserCode over
 * getCurrentServerUserCode for that single request. Requests are left alone when no code is
 * available or an apiKey header is present. Otherwise, a body that parses as a JSON object gains a
 * userCode property, and any other body gets userCode appended as a form field.
 */
package app.network

import app.json.bodyToString
import app.json.parseJsonObject
import app.session.Session
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException

class UserCodeInterceptor(private val apiCoordinator: Session) : Interceptor {
    /**
     * Guarded by this instance's lock, since OkHttp may run intercept on several threads at once.
     */
    private var retryPending = false

    fun setRetryPending(retryPending: Boolean) {
        synchronized(this) {
            this.retryPending = retryPending
        }
    }

    @Throws(
        IOException::class
    )
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        // Reading and clearing under one lock means exactly one following request consumes a
        // pending retry.
        val retry = synchronized(this) {
            retryPending.also { retryPending = false }
        }
        val userCode = when (retry) {
            true -> {
                apiCoordinator.getServerUserCode()
            }
            else -> {
                apiCoordinator.getCurrentServerUserCode()
            }
        }

        if (userCode.isNullOrEmpty()) {
            return chain.proceed(request)
        }

        if (!request.headers["apiKey"].isNullOrEmpty()) {
            return chain.proceed(request)
        }

        val originalRequestBodyString = request.body?.bodyToString() ?: ""

        //Trying to parse json, if succeed then append userCode as new property
        val jsonObject = originalRequestBodyString.parseJsonObject()?.apply {
            addProperty(
                "userCode",
                userCode
            )
        }

        val jsonRequestBodyString = jsonObject?.toString()

        // For {"a":1} and code X the sent body is {"a":1,"userCode":"X"}; post() makes the rebuilt
        // request a POST.
        if (!jsonRequestBodyString.isNullOrEmpty()) {
            val mediaTextPlain = "application/json; charset=UTF-8".toMediaType()

            return chain.proceed(
                request
                    .newBuilder()
                    .post(jsonRequestBodyString.toRequestBody(mediaTextPlain))
                    .build()
            )
        }

        //Json parsing failed - appending userCode to form url encoded body and sending it that way
        return chain.proceed(
            request
                .newBuilder()
                .post(
                    listOf(
                        originalRequestBodyString.takeIf { it.isNotEmpty() }?.let {
                            it
                        },
                        FormBody.Builder()
                            .add("userCode", userCode)
                            .build()
                            .bodyToString()
                            .let {
                                // Empty parts become null and mapNotNull drops them, so body "a=1"
                                // gives "a=1&userCode=X" and an empty body gives just
                                // "userCode=X".
                                it.takeIf { it.isNotEmpty() }?.let {
                                    it
                                }
                            },
                    ).mapNotNull { it }.joinToString("&")
                        .toRequestBody("application/x-www-form-urlencoded;charset=UTF-8".toMediaType())
                )
                .build()
        )
    }
}
