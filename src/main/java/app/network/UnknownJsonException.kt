/*
 * Raised by ResponseUnwrapper.extractPayload for any other Exception during unwrapping.
 */
package app.network

class UnknownJsonException : Throwable()
