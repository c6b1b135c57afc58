package connection

/**
 * OPEN while the device has a network connection that reaches the internet, CLOSED otherwise.
 */
enum class ConnectionState {
    OPEN,
    CLOSED
}
