package connection

/**
 * One reading of the connection, sent when observing starts and on every change after that.
 */
data class ConnectionEvent(val state: ConnectionState)
