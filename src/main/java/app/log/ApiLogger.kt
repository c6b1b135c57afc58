/*
 * Implements Logger by sending each message to Logcat at the matching level, and also keeps an
 * in-memory, timestamped copy of every message that begins with "API". Each of the six log methods
 * records the raw message first and then formats it with its arguments, so the stored copy still
 * holds any format placeholders.
 */
package app.log

import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.MissingFormatArgumentException

/**
 * [Logger] instance that prints messages to Logcat and records the API calls.
 *
 * @see [Logger]
 */
class ApiLogger : Logger {
    /**
     * Entries are appended in call order, each as the timestamp, a space, then the unformatted
     * message.
     */
    private var messages: ArrayList<String> = ArrayList()

    private val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")


    /**
     * Records [message] with a timestamp when it starts with "API".
     */
    private fun recordApiMessage(message: String?) {
        // An index of 0 means the text starts with "API": "API call" is kept, "Call API" is not; a
        // null message is never stored.
        if (message != null && message.indexOf("API", 0) == 0) {
            val date: String = dateFormat.format(Date())
            messages.add("$date $message")
        }
    }

    override fun warning(tag: String?, message: String?, vararg args: Any?) {
        recordApiMessage(message)
        Log.w(tag, formatMessage(message, *args))
    }

    override fun info(tag: String?, message: String?, vararg args: Any?) {
        recordApiMessage(message)
        Log.i(tag, formatMessage(message, *args))
    }

    override fun error(
        throwable: Throwable?,
        tag: String?,
        message: String?,
        vararg args: Any?
    ) {
        recordApiMessage(message)
        Log.e(tag, formatMessage(message, *args), throwable)
    }

    override fun warning(
        throwable: Throwable?,
        tag: String?,
        message: String?,
        vararg args: Any?
    ) {
        recordApiMessage(message)
        Log.w(tag, formatMessage(message, *args), throwable)
    }

    override fun debug(tag: String?, message: String?, vararg args: Any?) {
        recordApiMessage(message)
        Log.d(tag, formatMessage(message, *args))
    }

    override fun error(tag: String?, message: String?, vararg args: Any?) {
        recordApiMessage(message)
        Log.e(tag, formatMessage(message, *args))
    }

    /**
     * Formats [message] with [args]; the message is returned unchanged when an argument is missing.
     */
    protected fun formatMessage(message: String?, vararg args: Any?): String {
        var message = message
        try {
            // With no args or a null message, formatting is skipped, so a message such as "100%"
            // logged without arguments comes back unchanged.
            if (args.isNotEmpty() && message != null) {
                message = String.format(message, *args)
            }
        } catch (e: MissingFormatArgumentException) {
            // message still holds the caller's original text here, which is non-null because the
            // null check passed before String.format ran.
            return message!!
        }
        // A null message with no args becomes an empty string.
        return message ?: ""
    }
}
