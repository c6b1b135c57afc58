/*
 * Turns failures from API calls into one unchecked exception that carries an ApiErrorCode, an HTTP
 * status and, for HTTP errors, the error body. fromRetrofitError sorts a thrown error from
 * Retrofit: an IOException becomes NO_INTERNET_ACCESS, an HttpException is matched by its status
 * code, and any other throwable stays UNKNOWN_ERROR. The other companion functions build
 * exceptions with no cause, for cases found after a call returns, such as a null or unexpected
 * response.
 */
package com.tortevio.unified.api.errorshandling

import api.error.ApiErrorCode
import app.json.bodyToString
import retrofit2.HttpException
import retrofit2.Retrofit
import java.io.IOException

class ApiException(
    cause: Throwable?,
    val errorCode: ApiErrorCode,
    val errorBody: String? = null,
    val localizedDescription: String? = null,
    val mediaType: String? = null,
    val responseBody: String? = null,
    val statusCode: Int = ApiErrorCode.UNKNOWN_ERROR.code
) : RuntimeException(cause) {

    /**
     * Same value as the inherited cause, exposed as a Kotlin property.
     */
    val causeError: Throwable? get() = cause

    companion object {

        fun fromRetrofitError(retrofitError: Throwable, retrofit: Retrofit): ApiException {
            var errorCode = ApiErrorCode.UNKNOWN_ERROR
            // Only the HttpException branch replaces this default, so a network failure ends up
            // with errorCode NO_INTERNET_ACCESS but statusCode still equal to UNKNOWN_ERROR.code.
            var statusCode = errorCode.code

            // Early return for existing ApiException
            if (retrofitError is ApiException) {
                // Returning the same instance keeps its code and details instead of wrapping it a
                // second time.
                return retrofitError
            }

            var errorBody: String? = null
            var mediaType: String? = null
            var responseStringBody: String? = null

            when {
                retrofitError is IOException -> {
                    // Network errors
                    errorCode = ApiErrorCode.NO_INTERNET_ACCESS
                }

                retrofitError is HttpException -> {
                    // HTTP errors
                    statusCode = retrofitError.code()
                    val response = retrofitError.response()

                    // Extract response data
                    mediaType = response?.raw()?.request?.url.toString()
                    responseStringBody = response?.raw()?.request?.body?.bodyToString()
                    // string() reads the whole OkHttp error body, and that body can be read only
                    // once, so its text is captured here.
                    errorBody = response?.errorBody()?.string()

                    // A status matching none of the six listed codes keeps UNKNOWN_ERROR, while
                    // statusCode above still holds the real status.
                    errorCode = when (retrofitError.code()) {
                        ApiErrorCode.NOT_AUTHORIZED.code -> ApiErrorCode.NOT_AUTHORIZED
                        ApiErrorCode.ACCESS_FORBIDDEN.code -> ApiErrorCode.ACCESS_FORBIDDEN
                        ApiErrorCode.NOT_FOUND.code -> ApiErrorCode.NOT_FOUND
                        ApiErrorCode.CONFLICT.code -> ApiErrorCode.CONFLICT
                        ApiErrorCode.BAD_REQUEST.code -> ApiErrorCode.BAD_REQUEST
                        ApiErrorCode.INTERNAL_SERVER.code -> ApiErrorCode.INTERNAL_SERVER
                        else -> errorCode
                    }
                }
            }

            return ApiException(
                cause = retrofitError,
                errorCode = errorCode,
                errorBody = errorBody,
                localizedDescription = retrofitError.localizedMessage,
                mediaType = mediaType,
                responseBody = responseStringBody,
                statusCode = statusCode
            )
        }

        /**
         * Built without a cause, so statusCode is the default UNKNOWN_ERROR.code and every detail
         * field is null.
         */
        fun noInternetAccess(): ApiException {
            return ApiException(cause = null, errorCode = ApiErrorCode.NO_INTERNET_ACCESS)
        }

        fun nullResponse(localizedDescription: String?, mediaType: String?): ApiException {
            return ApiException(
                cause = null,
                errorCode = ApiErrorCode.NULL_RESPONSE,
                localizedDescription = localizedDescription,
                mediaType = mediaType
            )
        }

        fun unexpectedResponse(localizedDescription: String? = null, mediaType: String? = null): ApiException {
            return ApiException(
                cause = null,
                errorCode = ApiErrorCode.UNEXPECTED_RESPONSE,
                localizedDescription = localizedDescription,
                mediaType = mediaType
            )
        }

        fun unknownError(localizedDescription: String? = null): ApiException {
            return ApiException(
                cause = null,
                errorCode = ApiErrorCode.UNKNOWN_ERROR,
                localizedDescription = localizedDescription
            )
        }
    }
}
