/*
 * Raised by ResponseUnwrapper.extractPayload when Gson reports malformed JSON syntax.
 */
package app.network

class JsonFormatException : Throwable()
