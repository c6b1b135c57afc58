/*
 * Declares the app's data access contract: status flags, a list of LeasingCompany values, and
 * fetch methods that return RxJava Single results. Most fetch methods take a LeasingCompany as
 * target, while fetchByName, fetchCurrent and fetchTimezones take none. getCachedInfo and
 * hasPermission answer synchronously, and start, stop and flush return nothing.
 */
package app.data

import app.fleet2.LeasingCompany
import app.fleet2.UsageType
import app.model.reporting.LoginResponse
import app.model.reporting.ProjectActivityTicket
import app.model.reporting.RegistrationResponse
import app.model.reporting.ReportPeriodDataResult
import app.model.reporting.ReportSettingsState
import app.model.reporting.Ticket
import java.util.Date
import io.reactivex.Single

interface DataRepository {
    val isReady: Boolean

    val isConnected: Boolean
    val isOffline: Boolean
    val isActive: Boolean
    val isEnabled: Boolean
    val isLoggedIn: Boolean
    val isSyncing: Boolean

    /**
     * Same LeasingCompany type that the target parameters below take.
     */
    val devices: List<LeasingCompany>

    fun fetchDetail(target: LeasingCompany, id: String): Single<Ticket>

    fun fetchItem(target: LeasingCompany, id: String): Single<ProjectActivityTicket>

    fun fetchByKey(target: LeasingCompany, tag: String): Single<Ticket>

    /**
     * limit and offset default to null, so callers may leave paging out; overrides take these
     * defaults and cannot declare their own.
     */
    fun fetchByDateRange(
        target: LeasingCompany,
        startTime: Date,
        endTime: Date,
        limit: Int? = null,
        offset: Int? = null): Single<List<Ticket>>

    fun fetchAll(target: LeasingCompany): Single<List<Ticket>>

    fun fetchByName(id: String): Single<LoginResponse>

    fun fetchCurrent(): Single<LoginResponse?>

    fun fetchSettings(target: LeasingCompany): Single<LoginResponse?>

    /**
     * Synchronous and nullable, unlike the Single-returning fetchSettings for the same target.
     */
    fun getCachedInfo(target: LeasingCompany): LoginResponse?

    fun findLanguage(target: LeasingCompany, code: String): Single<ProjectActivityTicket>?

    fun fetchLanguagesByRange(
        target: LeasingCompany,
        startTime: Date,
        endTime: Date,
        limit: Int? = null,
        offset: Int? = null): Single<List<ProjectActivityTicket>>

    fun hasPermission(): Boolean

    fun getLanguages(target: LeasingCompany): Single<List<ProjectActivityTicket>>

    fun fetchTimezones(): Single<RegistrationResponse?>

    /**
     * fetchPage and fetchRecords have identical parameters and result type.
     */
    fun fetchPage(
        target: LeasingCompany,
        reportId: Int,
        reportType: UsageType,
        pageIndex: Int,
        pageSize: Int
    ): Single<ReportPeriodDataResult>

    fun fetchRecords(
        target: LeasingCompany,
        reportId: Int,
        reportType: UsageType,
        pageIndex: Int,
        pageSize: Int
    ): Single<ReportPeriodDataResult>

    fun fetchSummary(target: LeasingCompany, fleetId: Int, pageIndex: Int, pageSize: Int): Single<ReportSettingsState>

    fun start()

    fun stop()

    fun flush()
}
