/*
 * Adapts PartnerApi calls to AlnoTecService requests by packing their arguments into request
 * bodies and returning the service's RxJava Singles. verifyLogin turns the verify result into a
 * LoginResponse and compares the partner's registration number with the one on the Session's
 * current machine. When the number is missing, it may first fetch the report state. Each verify
 * result then passes through handleLoginResult, which stores the credentials in Session or clears
 * them. getAlnoTecReportState sends its request through ReportStateMapper, which maps a message
 * and status pair onto a ReportPermission.
 */
package alnotec

import app.api2.AlnoTecService
import app.api2.AlnoTecService.GetAlnoTecReportButtonInfoBody
import app.api2.AlnoTecService.ReportDataBody
import app.api2.AlnoTecService.ReportPeriodDataBody
import app.api2.AlnoTecService.VerifyLoginBody
import app.api2.response.ReportButtonInfo
import app.api2.response.ReportPeriodDataResponse
import app.fleet2.ReportPermission
import app.fleet2.UserRequestResult
import app.json.DateUtils2
import app.model.reporting.LoginResponse
import app.model.reporting.ReportSettingsState
import app.session.Session
import io.reactivex.Single
import io.reactivex.SingleSource
import java.util.Date

/**
 * Implements PartnerApi on top of AlnoTecService. The Session supplies the current plan's machine
 * and stores or clears credentials after verifyLogin.
 */
class AlnoTecApi(
    private val apiAlnotec: AlnoTecService,
    private val apiCoordinator: Session
) : PartnerApi {

    override fun login(
        deviceId: Int,
        year: Int,
        month: Int,
        isForeignVehicle: Boolean,
        username: String,
        password: String
    ): Single<ReportPeriodDataResponse> {
        // login posts a ReportPeriodDataBody to reportPeriodData, while loginTeam below posts the
        // same fields as a ReportDataBody to reportData; both return a ReportPeriodDataResponse.
        return apiAlnotec.reportPeriodData(
            ReportPeriodDataBody(
                deviceId,
                year,
                month,
                isForeignVehicle,
                username,
                password
            )
        )
    }

    override fun loginTeam(
        deviceId: Int,
        year: Int,
        month: Int,
        isForeignVehicle: Boolean,
        username: String,
        password: String
    ): Single<ReportPeriodDataResponse> {
        return apiAlnotec.reportData(
            ReportDataBody(
                deviceId,
                year,
                month,
                isForeignVehicle,
                username,
                password
            )
        )
    }

    override fun verifyLogin(username: String, password: String): Single<LoginResponse> {
        return apiAlnotec.verifyLogin(VerifyLoginBody(username, password))
            .flatMap { result ->
                val login = LoginResponse()

                // details may be null, which leaves partnerRegistrationNumber null and leads to
                // the missing-number branch below.
                login.partnerRegistrationNumber = result.details?.partnerRegistrationNumber
                login.loginFailInfo = result.loginFailInfo
                // Only an explicit true counts as success; false or null both give fail.
                login.loginResult =
                    if (result.success == true) UserRequestResult.success else UserRequestResult.fail

                // Registration checks run only on success; any other result goes straight to
                // handleLoginResult, which logs out.
                if (login.loginResult == UserRequestResult.success) {
                    val machineDetails = apiCoordinator.getUserProfile()?.machine

                    // Validate Registration
                    val registrationNr = machineDetails?.registrationNumber?.trim()
                    val loginRegNr = login.partnerRegistrationNumber?.trim()

                    when {
                        // The comparison is trimmed and case-insensitive, so " abc123" against
                        // "ABC123" stays success, while "ABC123" against "XYZ9" becomes
                        // invalidRegistrationNumber. If the profile has no machine number but the
                        // login has one, the else branch keeps success.
                        registrationNr != null && loginRegNr != null && !registrationNr
                            .equals(loginRegNr, true)
                        -> login.loginResult = UserRequestResult.invalidRegistrationNumber

                        // This branch is reached only when the trimmed login number is null or
                        // empty and the machine number is null or equal to it, because a non-null
                        // machine number that differs is caught first.
                        loginRegNr.isNullOrEmpty() -> {
                            if (login.loginFailInfo.isNullOrEmpty()) {
                                // Uses the current year and month, and machine id -1 when the
                                // profile or machine is absent. If this request errors, the error
                                // handler leaves the result as success and stores the credentials.
                                val date = Date()
                                // Without a registration number the login is only valid while the report is waiting for AlnoTec
                                return@flatMap getAlnoTecReportState(
                                    apiCoordinator.getUserProfile()?.machine?.machineId ?: -1,
                                    DateUtils2.getYear(date),
                                    DateUtils2.getMonth(date),
                                    username,
                                    password
                                )
                                    .flatMap {
                                        // Any state other than doneAndWaiting, including
                                        // notAllowed from an unknown message, downgrades the
                                        // result.
                                        if (it.reportState != ReportPermission.doneAndWaiting) {
                                            login.loginResult =
                                                UserRequestResult.invalidRegistrationNumber
                                        }
                                        handleLoginResult(username, password, login)
                                    }
                                    .onErrorResumeNext { _: Throwable -> handleLoginResult(username, password, login) }
                            } else {
                                // A missing registration number together with fail info is treated
                                // as a plain failure.
                                login.loginResult = UserRequestResult.fail
                            }
                        }
                        else -> {
                            // The regnr is found, Ready to login!
                        }
                    }
                }

                // Reached for failures, mismatches and matching numbers; the report-state path
                // returns earlier through return@flatMap.
                handleLoginResult(username, password, login)
            }
    }

    /**
     * Only success stores the credentials with the response. Every other result, such as fail or
     * invalidRegistrationNumber, clears them. The same object is returned.
     */
    private fun handleLoginResult(
        username: String,
        password: String,
        loginResult: LoginResponse
    ): Single<LoginResponse> {
        if (loginResult.loginResult == UserRequestResult.success) {
            apiCoordinator.loginAlnotec(username, password, loginResult)
        } else {
            apiCoordinator.logoutAlnotec()
        }

        return Single.just(loginResult)
    }

    override fun getAlnoTecReportState(
        deviceId: Int,
        year: Int,
        month: Int,
        username: String,
        password: String
    ): Single<ReportSettingsState> {
        return apiAlnotec.getAlnoTecReportButtonInfo(
            GetAlnoTecReportButtonInfoBody(
                deviceId,
                year,
                month,
                username,
                password
            )
        )
            .flatMap(ReportStateMapper)
    }

    /**
     * Used as the flatMap function for the button-info Single. The branch order matters: a null
     * message gives notAllowed even when status is "Enabled". The three exact message strings win
     * over status. For example, message "other" with status "Enabled" gives allowed, and with any
     * other status gives notAllowed.
     */
    internal object ReportStateMapper :
        (ReportButtonInfo) -> SingleSource<out ReportSettingsState> {
        override fun invoke(report: ReportButtonInfo): SingleSource<out ReportSettingsState> {
            val reportState = ReportSettingsState()

            when {
                report.message == null -> {
                    reportState.reportState = ReportPermission.notAllowed
                }
                report.message == "Rapportering gjord, inväntar AlnoTec" || report.message == "AlnoTec: Inväntar fordonsdata" -> {
                    reportState.reportState = ReportPermission.doneAndWaiting
                }
                report.message == "Rapporterad till AlnoTec" -> {
                    // Report done
                    reportState.reportState = ReportPermission.alreadyReported
                }
                report.status != null && report.status == "Enabled" -> {
                    // Report allowed
                    reportState.reportState = ReportPermission.allowed
                }
                else -> {
                    reportState.reportState = ReportPermission.notAllowed
                }
            }
            return Single.just(reportState)
        }
    }
}
