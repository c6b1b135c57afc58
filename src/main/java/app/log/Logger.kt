package app.log

/**
 * A log sink with one call per level; [message] is a format template filled from args.
 */
interface Logger {
    fun debug(tag: String?, message: String?, vararg args: Any?)
    fun info(tag: String?, message: String?, vararg args: Any?)
    fun warning(tag: String?, message: String?, vararg args: Any?)
    fun warning(throwable: Throwable?, tag: String?, message: String?, vararg args: Any?)
    fun error(tag: String?, message: String?, vararg args: Any?)
    fun error(throwable: Throwable?, tag: String?, message: String?, vararg args: Any?)
}
