package app.trips

import app.fleet2.ApprovalPermissions
import app.fleet2.MonthlyReport
import app.fleet2.ReportFormat
import app.fleet2.TripSummary
import app.fleet2.TripSummary2
import app.fleet2.TripType
import app.fleet2.UsageType
import app.fleet2.UsageType2
import app.journal.entity.ProjectInfo
import app.journal.entity.EvviTorResultData
import app.journal.entity.Trip
import app.journal.entity.TripIntention
import app.journal.entity.TripOdometerSummary
import app.journal.entity.TripPosition
import app.journal.entity.UpdateTripsResult
import app.model5.RentalSummary
import app.modules2.AppModule
import nz.i_2
import java.util.Date

/**
 * Some calls take a machineId and others a deviceId. getReports, getEntries, getEventsBetween and
 * getReportsBetween take no machine at all.
 */
interface ReportApi {

    fun getSummary(machineId: Int, year: Int, month: Int): i_2<TripOdometerSummary>

    fun getDriverSummary(machineId: Int, year: Int, month: Int): i_2<TripOdometerSummary>

    /**
     * driverId is nullable, unlike machineId.
     */
    fun getDriverRankings(
        machineId: Int,
        driverId: Int?,
        selectedDate: Date?
    ): i_2<List<TripPosition>>

    fun getRankingSummary(machineId: Int, year: Int, month: Int): i_2<TripOdometerSummary>

    fun isRegistered(machineId: Int, username: String): i_2<Boolean>

    fun getDetails(machineId: Int): i_2<TripSummary2>

    fun getStatusSnapshot(machineId: Int, year: Int, month: Int): i_2<MonthlyReport>

    fun getReports(): i_2<List<Trip>>

    fun getFilteredReports(
        machineId: Int,
        startDate: Date,
        endDate: Date,
        appModule: AppModule
    ): i_2<List<Trip>>

    fun getReportsForPeriod(
        machineId: Int,
        startDate: Date,
        endDate: Date
    ): i_2<List<Trip>>

    fun getArchivedReports(
        machineId: Int,
        startDate: Date,
        endDate: Date
    ): i_2<List<Trip>>

    fun getEvents(
        machineId: Int,
        from: Date,
        until: Date
    ): i_2<List<RentalSummary>>

    /**
     * approveMonth, attestMonth and exportMonth are nullable. Each follows its matching Boolean
     * flag in the parameter list, and callers must keep that order.
     */
    fun submitBulkReport(
        selectedReports: List<Trip>,
        defaultMonthForMonthly: UsageType,
        approve: Boolean,
        message: String,
        allowExport: Boolean,
        exportAsArchive: Boolean,
        canApproveMonthReports: Boolean,
        approveMonth: Int?,
        allowAttestMonthReports: Boolean,
        attestMonth: Int?,
        exportMonthlyReports: Boolean,
        exportMonth: Int?,
        exportAsLocked: Boolean
    ): i_2<UpdateTripsResult>

    fun isReportLocked(machineId: Int): i_2<Boolean>

    fun canDelete(ids: List<Int>): i_2<Boolean>

    fun canEdit(ids: List<Int>): i_2<Boolean>

    fun getEventsBetween(
        from: Date,
        until: Date,
        appModule: AppModule
    ): i_2<List<TripSummary>>

    /**
     * updateReport and saveReport take the same parameters, so the choice of call alone decides
     * which one is sent.
     */
    fun updateReport(
        deviceId: Int,
        startDate: Date,
        endDate: Date,
        format: ReportFormat,
        reportType: TripType,
        message: String
    ): i_2<Boolean>

    fun saveReport(
        deviceId: Int,
        startDate: Date,
        endDate: Date,
        selectedFormat: ReportFormat,
        reportType: TripType,
        message: String
    ): i_2<Boolean>

    fun getSettings(machineId: Int): i_2<UsageType2>

    fun updateSettings(machineId: Int, reportState: UsageType2): i_2<Boolean>

    fun getStatus(deviceId: Int, year: Int, month: Int): i_2<MonthlyReport>

    fun getCurrentStatus(deviceId: Int, year: Int, month: Int): i_2<MonthlyReport>

    /**
     * userId is nullable. defaultDayType and dayType share the UsageType type, so keep them in the
     * right order.
     */
    fun createOrder(
        deviceId: Int,
        userId: Int?,
        date: Date,
        defaultDayType: UsageType,
        dayType: UsageType
    ): i_2<EvviTorResultData>

    fun getEntries(): i_2<List<TripIntention>>

    fun getProfile(key: String): i_2<ProjectInfo>

    fun getMachineRankings(machineId: Int): i_2<List<TripPosition>>

    fun searchDrivers(text: String?, month: Int?, year: Int?): i_2<List<ProjectInfo>>

    fun getReportsBetween(startDate: Date, endDate: Date): i_2<List<Trip>>

    /**
     * Returns ApprovalPermissions for a device, year and month.
     */
    fun getRankingDetails(
        deviceId: Int,
        selectedYear: Int,
        selectedMonth: Int
    ): i_2<ApprovalPermissions>
}
