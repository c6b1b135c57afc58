/*
 * Implements DataRepository by sending each partner-company request either to the alnotec
 * PartnerApi or to the shared PartnerService integration endpoints, with Session supplying stored
 * logins and credential values. Most fetch methods first turn the LeasingCompany into a credential
 * string through getPartnerCompanyCredentials, then send a request body tagged with that company's
 * value. Alnotec report and settings calls instead read two session values and call alnotecService
 * directly, failing without a request when either is missing. Bilreda and volvoFinans login checks
 * write their outcome back into the session inside doOnSuccess. Several partners get locally built
 * success responses, and none yields an error Single or null.
 */
package app.data

import api.error.ApiErrorCode
import app.api2.PartnerService
import app.alnotec.AlnotecAuthToken
import app.fleet2.AuthToken
import app.fleet2.LeasingCompany
import app.fleet2.UsageType
import app.fleet2.UserRequestResult
import app.json.DateUtils2
import app.json.TextUtils
import app.serialization.PartnerTypeConverter
import app.model.reporting.ErrorResponse
import app.model.reporting.LoginResponse
import app.model.reporting.ProjectActivityTicket
import app.model.reporting.RegistrationResponse
import app.model.reporting.ReportPeriodDataResult
import app.model.reporting.ReportSettingsState
import app.model.reporting.Ticket
import app.session.Session
import alnotec.PartnerApi
import com.tortevio.unified.api.errorshandling.ApiException
import com.tortevio.unified.api.parsers.UnixDateDeserializer
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.reactivex.Single
import java.util.Date

/**
 * Covers the casts in fetchTimezones and fetchSettings; Single's type parameter is invariant, so a
 * Single of a non-null type has to be cast to be returned as a Single of the nullable type.
 */
@Suppress("UNCHECKED_CAST")
internal class PartnerRepository(
    private val apiBraroVel: PartnerService,
    val apiCoordinator: Session,
    private val alnotecService: PartnerApi
) : DataRepository {
    /**
     * Taken from the alnotec session login state rather than from any sync flag.
     */
    override val isSyncing: Boolean
        get() = apiCoordinator.isAlnotecLoggedIn()

    /**
     * stop, flush and start each end exactly one partner's session login (volvoFinans, bilreda and
     * alnotec, in that order), and none of them sends a request.
     */
    override fun stop() {
        apiCoordinator.logoutVolvoFinans()
    }

    override fun flush() {
        apiCoordinator.logoutBilreda()
    }

    override fun start() {
        apiCoordinator.logoutAlnotec()
    }

    /**
     * isOffline, isEnabled, isActive and isReady all return true without consulting the session.
     */
    override val isOffline: Boolean
        get() = true

    /**
     * The safe call hands null to the converter when the session has no login info, so the
     * converter decides what an absent partner type maps to.
     */
    override val devices: List<LeasingCompany>
        get() = PartnerTypeConverter.convert(apiCoordinator.getLoginInfo()?.partnerType)

    /**
     * isLoggedIn reflects the volvoFinans session state, and isConnected below reflects bilreda's.
     */
    override val isLoggedIn: Boolean
        get() = apiCoordinator.isVolvoFinansLoggedIn()

    override val isConnected: Boolean
        get() = apiCoordinator.isBilredaLoggedIn()

    /**
     * Registers with the bilreda company value only; the cast widens the result to the nullable
     * Single the interface declares.
     */
    override fun fetchTimezones(): Single<RegistrationResponse?> {
        return (apiBraroVel.registration(
            PartnerService.RegistrationBody(
                LeasingCompany.bilreda.value
            )
        )) as Single<RegistrationResponse?>
    }

    override fun fetchCurrent(): Single<LoginResponse?> {
        // Read from the fixed bilredaCredentials property, so no session value goes into this
        // request.
        val credentials = bilredaCredentials
        return apiBraroVel.verifyLogin(
            PartnerService.VerifyLoginBody(
                LeasingCompany.bilreda.value,
                credentials
            )
        )
            .doOnSuccess { verificationResult ->
                if (verificationResult.loginResult === UserRequestResult.success) {
                    // doOnSuccess runs only when a response arrives, so a failed request leaves
                    // the bilreda session unchanged; a success loginResult logs in, and any other
                    // returned result logs out.
                    apiCoordinator.loginBilreda(verificationResult)
                } else {
                    apiCoordinator.logoutBilreda()
                }
            }
    }

    /**
     * Alnotec reads through reportData here, while fetchRecords uses reportPeriodData. All other
     * partners except none take the same fetchPartnerData path in both methods.
     */
    override fun fetchPage(partnerCompanyType: LeasingCompany, machineId: Int, tollsType: UsageType, year: Int, month: Int): Single<ReportPeriodDataResult> {
        if (partnerCompanyType === LeasingCompany.alnotec) {
            val refreshToken = apiCoordinator.getAlnotecUsername()
            val email = apiCoordinator.getAlnotecPassword()
            // Alnotec needs both a non-empty refresh token and a non-empty nickname from the
            // session; if either is missing the call fails with noPartnerCredentialsError and no
            // request is made.
            return if (refreshToken != null && refreshToken.length > 0 && email != null && email.length > 0) {
                // A response whose isSuccessful is false or null counts as unsuccessful, and the
                // error part is always null, so alnotec failures never carry an ErrorResponse.
                alnotecService.loginTeam(machineId, year, month, false, refreshToken, email)
                    .flatMap { response ->
                        val result =
                            response.isSuccessful == true
                        Single.just(ReportPeriodDataResult(result, null))
                    }
            } else {
                noPartnerCredentialsError()
            }
        } else {
            // Every partner other than alnotec and none goes through delegatePartnerData and so
            // shares fetchPartnerData's bad-request handling.
            if (partnerCompanyType !== LeasingCompany.none) {
                return delegatePartnerData(
                    partnerCompanyType,
                    machineId,
                    tollsType,
                    year,
                    month
                )
            }
            // Returned as an error Single, so subscribers get the failure through onError instead
            // of a throw at call time.
            return noPartnerCompanyError()
        }
    }

    /**
     * Always grants permission; no session or partner check is made.
     */
    override fun hasPermission(): Boolean {
        return true
    }

    override fun getLanguages(partnerCompanyType: LeasingCompany): Single<List<ProjectActivityTicket>> {
        // For alnotec and volvoFinans a null session value turns into emptyCredentials and the
        // request is still sent, unlike fetchPage, which fails locally.
        val credentials = getPartnerCompanyCredentials(partnerCompanyType)
        return apiBraroVel.getProjects(
            PartnerService.GetProjectsBody(
                partnerCompanyType.value,
                credentials
            )
        )
    }

    override val isEnabled: Boolean
        get() = true

    override fun fetchRecords(partnerCompanyType: LeasingCompany, machineId: Int, tollsType: UsageType, year: Int, month: Int): Single<ReportPeriodDataResult> {
        if (partnerCompanyType === LeasingCompany.alnotec) {
            val refreshToken = apiCoordinator.getAlnotecUsername()
            val email = apiCoordinator.getAlnotecPassword()
            return if (refreshToken != null && refreshToken.length > 0 && email != null && email.length > 0) {
                // Same credential check and result handling as fetchPage's alnotec branch, but
                // this calls login instead of loginTeam.
                alnotecService.login(machineId, year, month, false, refreshToken, email)
                    .flatMap { response ->
                        val result =
                            response.isSuccessful == true
                        Single.just(ReportPeriodDataResult(result, null))
                    }
            } else {
                noPartnerCredentialsError()
            }
        } else {
            if (partnerCompanyType !== LeasingCompany.none) {
                // Called directly, so any change to fetchPartnerData alters both this method and
                // fetchPage.
                return fetchPartnerData(partnerCompanyType, machineId, tollsType, year, month)
            }
            return noPartnerCompanyError()
        }
    }

    /**
     * Alnotec, volvoFinans and bilreda return what the session stored at their last successful
     * verification. The other partners get a newly built success response, and none gets null.
     */
    override fun getCachedInfo(partnerCompanyType: LeasingCompany): LoginResponse? {
        // This when is an expression with no else branch, so a new LeasingCompany constant must
        // get a case here before the code compiles.
        return when (partnerCompanyType) {
            LeasingCompany.alnotec -> apiCoordinator.getPartnerLogin(
                LeasingCompany.alnotec
            )

            LeasingCompany.volvoFinans -> apiCoordinator.getPartnerLogin(
                LeasingCompany.volvoFinans
            )

            // Each read builds a fresh LoginResponse marked success, so callers never share an
            // instance.
            LeasingCompany.flex -> flexPartnerLoginResult

            LeasingCompany.bilreda -> apiCoordinator.getPartnerLogin(
                LeasingCompany.bilreda
            )

            LeasingCompany.kontek -> kontekPartnerLoginResult

            LeasingCompany.eltel -> eltelPartnerLoginResult

            LeasingCompany.volkswagenFinans -> volkswagenFinansPartnerLoginResult

            LeasingCompany.leaseplan -> leaseplanPartnerLoginResult
            // None yields null rather than an error, unlike the Single-returning methods.
            LeasingCompany.none -> null
        }
    }

    override fun fetchAll(partnerCompanyType: LeasingCompany): Single<List<Ticket>> {
        val credentials = getPartnerCompanyCredentials(partnerCompanyType)
        return apiBraroVel.getTickets(
            PartnerService.GetTicketsBody(
                partnerCompanyType.value,
                credentials
            )
        )
    }

    override fun findLanguage(partnerCompanyType: LeasingCompany, externalId: String): Single<ProjectActivityTicket> {
        val credentials = getPartnerCompanyCredentials(partnerCompanyType)
        // Sends a createProject body carrying the external id; nothing is looked up locally first.
        return apiBraroVel.createProject(
            PartnerService.CreateProjectBody(
                partnerCompanyType.value, credentials, externalId
            )
        )
    }

    override val isActive: Boolean
        get() = true

    override fun fetchDetail(
        partnerCompanyType: LeasingCompany,
        externalId: String
    ): Single<Ticket> {
        val credentials = getPartnerCompanyCredentials(partnerCompanyType)
        // Same credential and external-id body shape as fetchItem, but sent to createTicket.
        return apiBraroVel.createTicket(
            PartnerService.CreateTicketBody(
                partnerCompanyType.value,
                credentials,
                externalId
            )
        )
    }

    override val isReady: Boolean
        get() = true

    override fun fetchItem(partnerCompanyType: LeasingCompany, externalId: String): Single<ProjectActivityTicket> {
        val credentials = getPartnerCompanyCredentials(partnerCompanyType)
        return apiBraroVel.getProject(
            PartnerService.GetProjectBody(
                partnerCompanyType.value,
                credentials,
                externalId
            )
        )
    }

    override fun fetchLanguagesByRange(partnerCompanyType: LeasingCompany, startDate: Date, endDate: Date, offset: Int?, limit: Int?): Single<List<ProjectActivityTicket>> {
        val credentials = getPartnerCompanyCredentials(partnerCompanyType)
        // The pattern quotes T and Z, so both are written as literal letters; any time-zone shift
        // comes from DateUtils2, not from the pattern.
        val start = DateUtils2.formatDate(startDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        val end = DateUtils2.formatDate(endDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        // Offset and limit pass through unchanged, nulls included, so paging is left to the
        // service.
        return apiBraroVel.getTripProjects(
            PartnerService.GetTripProjectsBody(
                partnerCompanyType.value,
                credentials,
                start,
                end,
                offset,
                limit
            )
        )
    }

    override fun fetchSettings(partnerCompanyType: LeasingCompany): Single<LoginResponse?> {
        // The branches mix Single of LoginResponse with the generic error Singles; the cast gives
        // them the single declared nullable type.
        return (when (partnerCompanyType) {
            LeasingCompany.alnotec -> {
                val refreshToken = apiCoordinator.getAlnotecUsername()
                val email = apiCoordinator.getAlnotecPassword()
                // Unlike getPartnerCompanyCredentials, this branch rejects empty strings as well
                // as null before calling alnotecService.
                if (refreshToken != null && refreshToken.length > 0 && email != null && email.length > 0) {
                    alnotecService.verifyLogin(refreshToken, email)
                } else {
                    noPartnerCredentialsError()
                }
            }

            LeasingCompany.volvoFinans -> {
                val driverIdentity = apiCoordinator.getDriverIdentity()
                // A non-empty driver identity goes through fetchByName, which also updates the
                // volvoFinans session from the response.
                if (driverIdentity != null && driverIdentity.length > 0) {
                    fetchByName(driverIdentity)
                } else {
                    noPartnerCredentialsError()
                }
            }

            LeasingCompany.flex -> flexLoginResult

            // Reuses fetchCurrent, so asking for bilreda settings also logs the bilreda session in
            // or out.
            LeasingCompany.bilreda -> fetchCurrent()

            // Fixed success responses; no request is made for flex, kontek, eltel,
            // volkswagenFinans or leaseplan.
            LeasingCompany.kontek -> kontekLoginResult

            LeasingCompany.eltel -> eltelLoginResult

            LeasingCompany.volkswagenFinans -> volkswagenFinansLoginResult

            LeasingCompany.leaseplan -> leaseplanLoginResult
            LeasingCompany.none -> noPartnerCompanyError()
        }) as Single<LoginResponse?>
    }

    /**
     * Alnotec reads its report state directly from alnotecService with session credentials.
     * Other partners go through the integration service via fetchReport, and none fails locally.
     */
    override fun fetchSummary(partnerCompanyType: LeasingCompany, machineId: Int, year: Int, month: Int): Single<ReportSettingsState> {
        if (partnerCompanyType === LeasingCompany.alnotec) {
            val refreshToken = apiCoordinator.getAlnotecUsername()
            val email = apiCoordinator.getAlnotecPassword()
            return if (refreshToken != null && refreshToken.length > 0 && email != null && email.length > 0) {
                // The report state comes straight from alnotecService, without the bad-request
                // conversion that fetchPartnerData applies.
                alnotecService.getAlnoTecReportState(machineId, year, month, refreshToken, email)
            } else {
                noPartnerCredentialsError()
            }
        } else {
            if (partnerCompanyType !== LeasingCompany.none) {
                return fetchReport(partnerCompanyType, machineId, year, month)
            }
            return noPartnerCompanyError()
        }
    }

    /**
     * A getter, not a stored value: each access creates a new LoginResponse whose loginResult is
     * success.
     */
    private val volkswagenFinansPartnerLoginResult: LoginResponse
        get() = LoginResponse().apply { loginResult = UserRequestResult.success }

    private val eltelPartnerLoginResult: LoginResponse
        get() = LoginResponse().apply { loginResult = UserRequestResult.success }

    private val flexPartnerLoginResult: LoginResponse
        get() = LoginResponse().apply { loginResult = UserRequestResult.success }

    private val leaseplanPartnerLoginResult: LoginResponse
        get() = LoginResponse().apply { loginResult = UserRequestResult.success }

    private val kontekPartnerLoginResult: LoginResponse
        get() = LoginResponse().apply { loginResult = UserRequestResult.success }

    /**
     * The getter builds a new Single on every read; Single.just holds the response created at that
     * moment, so every subscriber to that Single receives the same instance.
     */
    val eltelLoginResult: Single<LoginResponse>
        get() = Single.just(eltelPartnerLoginResult)

    val flexLoginResult: Single<LoginResponse>
        get() = Single.just(flexPartnerLoginResult)

    val kontekLoginResult: Single<LoginResponse>
        get() = Single.just(kontekPartnerLoginResult)

    val leaseplanLoginResult: Single<LoginResponse>
        get() = Single.just(leaseplanPartnerLoginResult)

    val volkswagenFinansLoginResult: Single<LoginResponse>
        get() = Single.just(volkswagenFinansPartnerLoginResult)

    /**
     * Fixed credential values for partners whose requests use no session data; they are read
     * through getPartnerCompanyCredentials, and bilredaCredentials also through fetchCurrent.
     */
    private val flexCredentials: String
        get() = ""

    private val leaseplanCredentials: String
        get() = ""

    private val kontekCredentials: String
        get() = ""

    private val volkswagenFinansCredentials: String
        get() = ""

    private val bilredaCredentials: String
        get() = ""

    private val eltelCredentials: String
        get() = ""

/**
 * Alnotec and volvoFinans credentials are Base64 text of a Gson JSON token built from session
 * values. The other partners use their fixed credential properties.
 */
fun getPartnerCompanyCredentials(partnerCompanyType: LeasingCompany): String {
    // Like the when in getCachedInfo, this has no else branch, so every LeasingCompany constant
    // needs a case.
    return when (partnerCompanyType) {
        LeasingCompany.alnotec -> {
            val alnotecRefreshToken =
                apiCoordinator.getAlnotecUsername()
            // Passes the alnotec username and password session values; encodeCredentials returns
            // emptyCredentials if either is null.
            encodeCredentials(alnotecRefreshToken, apiCoordinator.getAlnotecPassword())
        }

        LeasingCompany.volvoFinans -> {
            val volvoDriverIdentity =
                apiCoordinator.getDriverIdentity()
            // A null driver identity also ends in emptyCredentials inside encodeVolvoCredentials.
            encodeVolvoCredentials(volvoDriverIdentity)
        }

        LeasingCompany.flex -> flexCredentials

        LeasingCompany.bilreda -> bilredaCredentials

        LeasingCompany.kontek -> kontekCredentials

        LeasingCompany.eltel -> eltelCredentials

        LeasingCompany.volkswagenFinans -> volkswagenFinansCredentials

        LeasingCompany.leaseplan -> leaseplanCredentials

        LeasingCompany.none -> emptyCredentials()
    }
}

    override fun fetchByDateRange(
        partnerCompanyType: LeasingCompany,
        startDate: Date,
        endDate: Date,
        offset: Int?,
        limit: Int?
    ): Single<List<Ticket>>
    {
        val credentials = getPartnerCompanyCredentials(partnerCompanyType)
        // Same literal-letter date pattern and paging pass-through as fetchLanguagesByRange, but
        // aimed at the trip tickets endpoint.
        val start = DateUtils2.formatDate(startDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")

        val end = DateUtils2.formatDate(endDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        return apiBraroVel.getTripTickets(
            PartnerService.GetTripTicketsBody(
                partnerCompanyType.value,
                credentials,
                start,
                end,
                offset,
                limit
            )
        )
    }

    override fun fetchByKey(
        partnerCompanyType: LeasingCompany,
        externalId: String
    ): Single<Ticket> {
        val credentials = getPartnerCompanyCredentials(partnerCompanyType)
        // Same body shape as fetchDetail, but sent to getTicket instead of createTicket.
        return apiBraroVel.getTicket(
            PartnerService.GetTicketBody(
                partnerCompanyType.value,
                credentials,
                externalId
            )
        )
    }

    override fun fetchByName(driverIdentity: String): Single<LoginResponse> {
        // The identity passed in is encoded directly instead of being read from the session; the
        // same value goes to loginVolvoFinans on success.
        val credentials = encodeVolvoCredentials(driverIdentity)
        return apiBraroVel.verifyLogin(
            PartnerService.VerifyLoginBody(
                LeasingCompany.volvoFinans.value,
                credentials
            )
        )
            .doOnSuccess { verificationResult ->
                if (verificationResult.loginResult === UserRequestResult.success) {
                    // A success loginResult stores the identity with the result; any other
                    // returned result logs volvoFinans out, and a failed request changes nothing
                    // because doOnSuccess does not run.
                    apiCoordinator.loginVolvoFinans(driverIdentity, verificationResult)
                } else {
                    apiCoordinator.logoutVolvoFinans()
                }
            }
    }

    private fun fetchReport(
        partnerCompanyType: LeasingCompany,
        machineId: Int,
        year: Int,
        month: Int
    ): Single<ReportSettingsState> {
        val credentials = getPartnerCompanyCredentials(partnerCompanyType)
        return apiBraroVel.getReportState(
            PartnerService.GetReportStateBody(
                partnerCompanyType.value,
                credentials,
                machineId,
                year,
                month
            )
        )
    }

    /**
     * Only null counts as missing here, so empty strings are still wrapped in an AlnotecAuthToken,
     * turned into JSON by Gson and then into Base64 text.
     */
    private fun encodeCredentials(
        refreshToken: String?,
        email: String?
    ): String {
        if (refreshToken == null || email == null) {
            return emptyCredentials()
        } else {
            return TextUtils.encodeBase64String(
                    Gson().toJson(AlnotecAuthToken(refreshToken, email))
                )
        }
    }

    /**
     * Same encoding as encodeCredentials but with a single-field AuthToken; only a null identity
     * skips encoding.
     */
    private fun encodeVolvoCredentials(driverIdentity: String?): String {
        if (driverIdentity == null) {
            return emptyCredentials()
        } else {
            return TextUtils.encodeBase64String(
                    Gson().toJson(AuthToken(driverIdentity))
                )
        }
    }

    private fun emptyCredentials(): String {
        return ""
    }

    /**
     * Generic so one helper fits any Single type; the ApiException is built on each call but only
     * reaches the caller when the Single is subscribed.
     */
    private fun <T> noPartnerCredentialsError(): Single<T> {
        return Single.error<T>(ApiException.unknownError("User doesn't have Partner credentials"))
    }

    private fun <T> noPartnerCompanyError(): Single<T> {
        return Single.error<T>(ApiException.unknownError("User doesn't belong to any Partner Company"))
    }

    /**
     * tollsType is nullable, and its value is sent as null when it is null; the public callers
     * always pass a non-null UsageType.
     */
    private fun fetchPartnerData(
        partnerCompanyType: LeasingCompany,
        machineId: Int,
        tollsType: UsageType?,
        year: Int,
        month: Int
    ): Single<ReportPeriodDataResult> {
        val credentials = getPartnerCompanyCredentials(partnerCompanyType)
        // On success the service result becomes the result field of ReportPeriodDataResult, paired
        // with a null error.
        return apiBraroVel.reportPeriodData(
            PartnerService.ReportPeriodDataBody(
                partnerCompanyType.value,
                credentials,
                machineId,
                tollsType?.value,
                year,
                month
            )
        )
            .flatMap { result ->
                Single.just(ReportPeriodDataResult(result, null))
            }
            .onErrorResumeNext { error: Throwable ->
                // A bad request may carry an error body; it is turned into an unsuccessful result
                if (error is ApiException && error.errorCode === ApiErrorCode.BAD_REQUEST) {
                    // Only an ApiException with BAD_REQUEST and a non-empty error body is
                    // converted; every other error, and a bad request without a body, is
                    // re-emitted unchanged by the final Single.error.
                    val errorBody = error.errorBody
                    if (errorBody != null && errorBody.length > 0) {
                        try {
                            // A new Gson is built for each such error so that Date fields in
                            // ErrorResponse are read through UnixDateDeserializer.
                            val gson = GsonBuilder()
                                .registerTypeAdapter(Date::class.java, UnixDateDeserializer())
                                .create()
                            return@onErrorResumeNext Single.just(
                                ReportPeriodDataResult(
                                    false,
                                    gson.fromJson(
                                        errorBody,
                                        ErrorResponse::class.java
                                    )
                                )
                            )
                        } catch (ignored: Throwable) {
                            // If the body cannot be parsed, the original ApiException is
                            // re-emitted, not the parsing exception.
                            return@onErrorResumeNext Single.error(error)
                        }
                    }
                }
                Single.error(error)
            }
    }

    /**
     * This forwards to fetchPartnerData unchanged, so fetchPage and fetchRecords send identical
     * requests for non-alnotec partners.
     */
    private fun delegatePartnerData(
        partnerCompanyType: LeasingCompany,
        machineId: Int,
        tollsType: UsageType?,
        year: Int,
        month: Int
    ): Single<ReportPeriodDataResult> {
        return fetchPartnerData(partnerCompanyType, machineId, tollsType, year, month)
    }

}
