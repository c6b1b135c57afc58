/*
 * Renders an ApiException as labelled blocks that each end with a semicolon: the custom code with
 * a readable description, the status code, the localized description, a JSON payload stripped of
 * credentials and, when the error body parses as BackendError, its message, exception type and
 * stack trace. The text is returned untrimmed and keeps its leading newline and indentation.
 */
package app.errorreport

import api.error.ApiErrorCode
import api.error.BackendError
import app.json.TextUtils
import com.tortevio.unified.api.errorshandling.ApiException
import com.google.gson.Gson
import com.google.gson.JsonParseException

class ApiExceptionFormatterImpl : ApiExceptionFormatter {
    // Drops the credentials before the parameters go into the report
    private fun sanitizeParameters(parametersJson: String?): String {
        // A null input, or a null from parseJsonObject, gives an empty string; otherwise the
        // object minus those two keys is serialized again with toString.
        val parameters =
            parametersJson
                ?.let {
                    TextUtils.parseJsonObject(it)
                }
                ?.apply {
                    remove("userCode")
                    remove("password")
                }
                ?.toString()
                ?: ""

        return parameters
    }

    override fun format(apiError: ApiException): String {
        val customCode = apiError.errorCode
        // Only the five listed codes get specific text; every other code falls to the generic
        // message.
        val customCodeDescription = when (customCode) {
            ApiErrorCode.BAD_REQUEST -> "Incorrect data (Bad request)"
            ApiErrorCode.CONFLICT -> "Action error (Conflict)"
            ApiErrorCode.ACCESS_FORBIDDEN -> "Permission violation"
            ApiErrorCode.INTERNAL_SERVER -> "Internal server error"
            ApiErrorCode.NULL_RESPONSE -> "The server returned null data"
            else -> "An unknown error occured"
        }

        // Malformed JSON throws JsonParseException (JsonSyntaxException extends it) and yields
        // null, so the three Response fields print empty instead of breaking the report.
        val apiMessage = try {
            Gson().fromJson(
                apiError.errorBody,
                BackendError::class.java
            )
        } catch (e: JsonParseException) {
            null
        }

        return """
        Request URL:
        ${apiError.mediaType ?: ""};

        Custom error code:
        ${apiError.errorCode.code} - $customCodeDescription;

        Response status code:
        ${apiError.statusCode};

        Localized description:
        ${apiError.localizedDescription};
        
        Request Parameters:
        ${sanitizeParameters(apiError.responseBody)};

        Response Message:
        ${apiMessage?.message ?: ""};

        Response ExceptionType:
        ${apiMessage?.exceptionType ?: ""};

        Response StackTrace:
        ${apiMessage?.stackTrace ?: ""};
        """
    }
}
