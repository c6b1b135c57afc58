/*
 * Enumerates error categories with integer codes: HTTP statuses, a connectivity failure, a
 * catch-all, and app-side response problems.
 */
package api.error

enum class ApiErrorCode(val code: Int) {
    UNKNOWN_ERROR(-1),
    NO_INTERNET_ACCESS(-1004),
    // server
    BAD_REQUEST(400),
    NOT_AUTHORIZED(401),
    ACCESS_FORBIDDEN(403),
    NOT_FOUND(404),
    CONFLICT(409),
    INTERNAL_SERVER(500),
    // internal
    NO_SERVER_URL(2000),
    UNEXPECTED_RESPONSE(2001),
    NULL_RESPONSE(2002),
}
