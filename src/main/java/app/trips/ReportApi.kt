/*
 * Declares the trip-reporting operations, each returning an RxJava Single. Most calls are keyed by
 * machine or device id. They cover monthly summaries and status snapshots taken by year and month,
 * trip lists over date ranges, driver and machine rankings, permission checks on lists of ids,
 * report saving and updating, settings read and write, and one bulk submission. Several pairs
 * share identical signatures, so the method name alone selects the operation.
 */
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
import app.journal.entity.TripSplitResultData
import app.journal.entity.Trip
import app.journal.entity.TripIntention
import app.journal.entity.TripOdometerSummary
import app.journal.entity.TripPosition
import app.journal.entity.UpdateTripsResult
import app.model5.RentalSummary
import app.modules2.AppModule
import io.reactivex.Single
import java.util.Date

interface ReportApi {

    fun getSummary(machineId: Int, year: Int, month: Int): Single<TripOdometerSummary>

    fun getDriverSummary(machineId: Int, year: Int, month: Int): Single<TripOdometerSummary>

    /**
     * Both the driver id and the date may be passed as null.
     */
    fun getDriverRankings(
        machineId: Int,
        driverId: Int?,
        selectedDate: Date?
    ): Single<List<TripPosition>>

    fun getRankingSummary(machineId: Int, year: Int, month: Int): Single<TripOdometerSummary>

    fun isRegistered(machineId: Int, username: String): Single<Boolean>

    fun getDetails(machineId: Int): Single<TripSummary2>

    fun getStatusSnapshot(machineId: Int, year: Int, month: Int): Single<MonthlyReport>

    /**
     * Unlike most calls here, this one takes no machine id or date range.
     */
    fun getReports(): Single<List<Trip>>

    /**
     * Takes the same arguments as getReportsForPeriod plus an AppModule.
     */
    fun getFilteredReports(
        machineId: Int,
        startDate: Date,
        endDate: Date,
        appModule: AppModule
    ): Single<List<Trip>>

    fun getReportsForPeriod(
        machineId: Int,
        startDate: Date,
        endDate: Date
    ): Single<List<Trip>>

    fun getArchivedReports(
        machineId: Int,
        startDate: Date,
        endDate: Date
    ): Single<List<Trip>>

    fun getEvents(
        machineId: Int,
        from: Date,
        until: Date
    ): Single<List<RentalSummary>>

    /**
     * Each of the three monthly options pairs a Boolean with a nullable month number. Because the
     * list holds many adjacent Booleans, passing arguments by name avoids silently swapping flags.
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
    ): Single<UpdateTripsResult>

    fun isReportLocked(machineId: Int): Single<Boolean>

    /**
     * Answers with a single Boolean for the whole id list, not one per id; canEdit below follows
     * the same shape.
     */
    fun canDelete(ids: List<Int>): Single<Boolean>

    fun canEdit(ids: List<Int>): Single<Boolean>

    fun getEventsBetween(
        from: Date,
        until: Date,
        appModule: AppModule
    ): Single<List<TripSummary>>

    /**
     * Shares its full parameter list with saveReport, so the two differ only in the operation
     * chosen.
     */
    fun updateReport(
        deviceId: Int,
        startDate: Date,
        endDate: Date,
        format: ReportFormat,
        reportType: TripType,
        message: String
    ): Single<Boolean>

    fun saveReport(
        deviceId: Int,
        startDate: Date,
        endDate: Date,
        selectedFormat: ReportFormat,
        reportType: TripType,
        message: String
    ): Single<Boolean>

    fun getSettings(machineId: Int): Single<UsageType2>

    fun updateSettings(machineId: Int, reportState: UsageType2): Single<Boolean>

    /**
     * Same signature and return type as getCurrentStatus.
     */
    fun getStatus(deviceId: Int, year: Int, month: Int): Single<MonthlyReport>

    fun getCurrentStatus(deviceId: Int, year: Int, month: Int): Single<MonthlyReport>

    fun createOrder(
        deviceId: Int,
        userId: Int?,
        date: Date,
        defaultDayType: UsageType,
        dayType: UsageType
    ): Single<TripSplitResultData>

    fun getEntries(): Single<List<TripIntention>>

    fun getProfile(key: String): Single<ProjectInfo>

    fun getMachineRankings(machineId: Int): Single<List<TripPosition>>

    /**
     * Every filter argument is nullable.
     */
    fun searchDrivers(text: String?, month: Int?, year: Int?): Single<List<ProjectInfo>>

    fun getReportsBetween(startDate: Date, endDate: Date): Single<List<Trip>>

    fun getRankingDetails(
        deviceId: Int,
        selectedYear: Int,
        selectedMonth: Int
    ): Single<ApprovalPermissions>
}
