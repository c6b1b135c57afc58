package app.errorreporting

/**
 * An event to report without a thrown exception. Its three parts stand in for the class, method
 * and file of the stack frame the report carries.
 */
data class ErrorEvent(
    val className: String,
    val methodName: String,
    val fileName: String,
)
