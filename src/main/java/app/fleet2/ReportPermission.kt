package app.fleet2

import ww.c_2

/**
 * Codes 0 to 12 run without gaps, with -1 as unspecified.
 */
enum class ReportPermission(val value: Int) {
    @c_2("-1")
    unspecified(-1),

    @c_2("0")
    allowed(0),

    @c_2("1")
    notAllowed(1),

    @c_2("2")
    previousPeriodNotReported(2),

    @c_2("3")
    needContactPartner(3),

    @c_2("4")
    periodLocked(4),

    @c_2("5")
    alreadyReported(5),

    @c_2("6")
    noDataForReport(6),

    @c_2("7")
    partnerConnectionFailed(7),

    @c_2("8")
    periodClosed(8),

    @c_2("9")
    partnerAuthenticationFailed(9),

    @c_2("10")
    invalidAuthToken(10),

    @c_2("11")
    autoReport(11),

    @c_2("12")
    skipReport(12),

    /**
     * Breaks the 0–12 run, so lookups by value must not assume the codes are contiguous.
     */
    @c_2("100")
    doneAndWaiting(100);

    companion object {}
}
