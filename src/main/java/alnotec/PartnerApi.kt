package alnotec

import app.api2.response.ReportPeriodDataResponse
import app.model.reporting.LoginResponse
import app.model.reporting.ReportSettingsState
import nz.i_2

/**
 * Each call carries the username and password itself. login and loginTeam take identical
 * parameters and both return report period data.
 */
interface PartnerApi {
    fun login(
        deviceId: Int,
        year: Int,
        month: Int,
        isForeignVehicle: Boolean,
        username: String,
        password: String
    ): i_2<ReportPeriodDataResponse>

    fun loginTeam(
        deviceId: Int,
        year: Int,
        month: Int,
        isForeignVehicle: Boolean,
        username: String,
        password: String
    ): i_2<ReportPeriodDataResponse>

    fun verifyLogin(username: String, password: String): i_2<LoginResponse>
    fun getAlnoTecReportState(
        deviceId: Int,
        year: Int,
        month: Int,
        username: String,
        password: String
    ): i_2<ReportSettingsState>
}
