package app.api2.response

/** The Alnotec replies, as the partner API names them. */
typealias ReportButtonInfo = alnotec.ReportButtonInfo
typealias ReportPeriodDataResponse = alnotec.ReportPeriodDataResponse
