package app.errorreport

import com.tortevio.unified.api.errorshandling.ApiException

/**
 * Turns an ApiException into the text block added to an error report.
 */
interface ApiExceptionFormatter {
    fun format(apiError: ApiException): String
}
