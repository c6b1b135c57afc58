package app.network

/**
 * Thrown by ResponseUnwrapper when the body, or its "d" payload, is JSON null.
 */
class NullResponseException : Throwable()
