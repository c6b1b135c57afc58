/*
 * Strips an optional "d" wrapper from a JSON response body and maps parse failures to this
 * package's own exception types.
 */
package app.network

import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException

class ResponseUnwrapper {
    companion object {
        @Throws(UnknownJsonException::class, JsonFormatException::class, NullResponseException::class)
        fun extractPayload(rawBody: String): String {
            try {
                var payloadString = rawBody
                val jsonElement = JsonParser.parseString(rawBody)

                if (jsonElement == null || jsonElement.isJsonNull) {
                    throw NullResponseException()
                }

                // asJsonObject throws for an array or primitive root, and the generic catch turns
                // that into UnknownJsonException.
                val rootObject = jsonElement.asJsonObject

                // {"d":[1,2]} returns "[1,2]"; {"x":1} returns the raw body text exactly as given.
                if (rootObject.has("d")) {
                    val nestedJsonElement = rootObject["d"]

                    if (nestedJsonElement == null || nestedJsonElement.isJsonNull) {
                        throw NullResponseException()
                    }

                    payloadString = nestedJsonElement.toString()
                }

                return payloadString
            }
            catch (e: JsonSyntaxException) {
                // JsonSyntaxException is a RuntimeException, so its catch must come before the
                // Exception one to yield JsonFormatException.
                throw JsonFormatException()
            }
            catch (e: Exception) {
                throw UnknownJsonException()
            }
        }
    }
}
