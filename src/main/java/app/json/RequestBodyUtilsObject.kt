package app.json

import okhttp3.RequestBody
import app.json.bodyToString as readBody

/** The request body helper of RequestBodyUtils.kt, for callers that name it through RequestBodyUtils. */
object RequestBodyUtils {
    @JvmStatic
    fun bodyToString(body: RequestBody): String = body.readBody()
}
