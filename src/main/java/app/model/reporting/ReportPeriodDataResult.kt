package app.model.reporting

/**
 * fenviLioError is nullable whatever isSuccessful holds; check both.
 */
data class ReportPeriodDataResult(
        val isSuccessful: Boolean,
        val fenviLioError: ErrorResponse?
)
