/*
 * Declares the partner operations: two report requests keyed by device, year, month and a
 * foreign-vehicle flag, a credential check and a report-state lookup, each returning an RxJava
 * Single.
 */
package alnotec

import app.api2.response.ReportPeriodDataResponse
import app.model.reporting.LoginResponse
import app.model.reporting.ReportSettingsState
import io.reactivex.Single

interface PartnerApi {
    fun login(
        deviceId: Int,
        year: Int,
        month: Int,
        isForeignVehicle: Boolean,
        username: String,
        password: String
    ): Single<ReportPeriodDataResponse>

    /**
     * Same parameters and return type as login; AlnoTecApi sends it to a different service
     * endpoint.
     */
    fun loginTeam(
        deviceId: Int,
        year: Int,
        month: Int,
        isForeignVehicle: Boolean,
        username: String,
        password: String
    ): Single<ReportPeriodDataResponse>

    /**
     * Resolves to a LoginResponse whose loginResult carries the outcome.
     */
    fun verifyLogin(username: String, password: String): Single<LoginResponse>
    fun getAlnoTecReportState(
        deviceId: Int,
        year: Int,
        month: Int,
        username: String,
        password: String
    ): Single<ReportSettingsState>
}
