/*
 * Reads a request body into a UTF-8 string, returning an empty string if writing it fails.
 */
package app.json

import java.io.IOException
import okhttp3.RequestBody
import okio.Buffer

fun RequestBody.bodyToString(): String = try {
    val buffer = Buffer()
    writeTo(buffer)
    buffer.readUtf8()
} catch (e: IOException) {
    ""
}
