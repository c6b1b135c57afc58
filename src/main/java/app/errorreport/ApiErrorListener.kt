/*
 * Callback contract for receiving an ApiException; ApiErrorLogger implements it.
 */
package app.errorreport

import com.tortevio.unified.api.errorshandling.ApiException

interface ApiErrorListener {
    fun onApiError(apiError: ApiException)
}
