/*
 * Signs a user in with Microsoft through MSAL, then reads their Graph profile and hands a JSON
 * login payload to an SsoListener. startLogin checks the network and tries a silent token for the
 * account id saved after the last success; startLoginFromFragment goes straight to interactive
 * sign-in. Both create the MSAL app on first use. A token success triggers GET /me; when the
 * callback's profile flag is set, employeeId and manager requests then run side by side. Each of
 * those sets its own flag and calls checkCompletion, which reports only once both flags are set,
 * using the shared authResult, user, additionalData and lastException.
 */
package app.sso

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.fragment.app.Fragment
import app.auth3.AuthRepository
import app.fleet2.IdentityProvider
import app.i18n.normalize
import app.util.NetworkUtils
import com.tortevio.vallevel.R
import com.tortevio.unified.ApplicationObserver
import com.tortevio.unified.managers.authentication.SsoException
import com.google.gson.JsonObject
import com.microsoft.graph.concurrency.ICallback
import com.microsoft.graph.core.ClientException
import com.microsoft.graph.core.DefaultClientConfig
import com.microsoft.graph.extensions.DirectoryObject
import com.microsoft.graph.extensions.GraphServiceClient
import com.microsoft.graph.extensions.IGraphServiceClient
import com.microsoft.graph.extensions.User
import com.microsoft.graph.http.GraphServiceException
import com.microsoft.identity.client.AuthenticationCallback
import com.microsoft.identity.client.IAccount
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication
import com.microsoft.identity.client.IPublicClientApplication
import com.microsoft.identity.client.PublicClientApplication
import com.microsoft.identity.client.exception.MsalException
import com.microsoft.identity.client.exception.MsalUiRequiredException
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Microsoft Azure AD implementation of SsoFlow using MSAL SDK.
 *
 * Two-phase flow:
 * 1. Acquire access token (interactive or silent)
 * 2. Fetch Graph profile (GET /me), optionally followed by employeeId (GET /me → employeeId) and
 *    manager (GET /me/manager → userPrincipalName) in parallel, before building the login data
 */
class MsalSsoLogin(private val context: Context) : SsoFlow, KoinComponent {

    /**
     * Stays null until initMsalApp's onCreated stores it, so each flow first checks it and, if
     * needed, creates the app before continuing in the requested mode.
     */
    private var msalApp: IMultipleAccountPublicClientApplication? = null

    /**
     * Both start methods set this before any MSAL or Graph call, so every callback reports to the
     * caller of the most recent login.
     */
    private var listener: SsoListener? = null

    /**
     * Holds the latest successful token result. createGraphClient's header provider reads its
     * access token each time a request is authenticated.
     */
    private var authResult: IAuthenticationResult? = null
    private var user: User? = null
    /**
     * Completion flags for the employeeId and manager requests. startProfileFetch clears them, and
     * checkCompletion waits for both.
     */
    private var profileLoaded = false
    private var managerLoaded = false

    /**
     * Resolved lazily through Koin. It saves the MSAL account id with saveServerUrl and reads it
     * back with getServerUrl for the silent path.
     */
    private val tokenStore: AuthRepository by inject()

    // Per-login state, reset in startProfileFetch().
    private var lastException: ClientException? = null
    /**
     * The one scope requested by both interactive and silent token calls.
     */
    private val scopes = arrayOf("User.Read")
    /**
     * Only acquireTokenInteractive takes this lock.
     */
    private val lock = Any()
    private val TAG = MsalSsoLogin::class.java.simpleName

    /**
     * Collects the employeeId and manager values from the side requests for buildLoginData. A
     * fresh object replaces it at each profile fetch.
     */
    private var additionalData = JsonObject()

    val providerType: IdentityProvider
        get() = IdentityProvider.microsoft

    /**
     * Builds the callback shared by interactive and silent acquisition. The profile flag is passed
     * on to fetchUserProfile, where it decides whether the employeeId and manager requests run
     * after /me.
     */
    private fun createAuthCallback(profile: Boolean): AuthenticationCallback {
        return object : AuthenticationCallback {
            override fun onCancel() {
                listener?.onLoginFinished(providerType)
            }

            override fun onError(exception: MsalException) {
                // A silent attempt that needs user interaction falls back to an interactive prompt
                // with a new callback.
                if (exception is MsalUiRequiredException) {
                    acquireTokenInteractive()
                } else if (exception.errorCode == CANCEL_REASON) {
                    listener?.onLoginFinished(providerType)
                } else {
                    listener?.onTokenError(providerType, SsoException.fromThrowable(exception))
                }
            }

            override fun onSuccess(authenticationResult: IAuthenticationResult) {
                authResult = authenticationResult
                // Persisting the account id lets the next startLogin find the same account in
                // acquireAccountSilently.
                val accountId = authenticationResult.account.id
                tokenStore.saveServerUrl(accountId)
                fetchUserProfile(profile)
            }
        }
    }

    /**
     * Requests /me with only employeeId selected and reads it from additionalDataManager rather
     * than a typed property. On success or failure, it sets profileLoaded and calls
     * checkCompletion, so a failure is recorded instead of stalling completion.
     */
    private fun fetchEmployeeId() {
        val graphClient = createGraphClient()
        val requestLeg2 = graphClient.me.buildRequest().select("employeeId")
        requestLeg2.get(object : ICallback<User> {
            override fun success(currentUser: User) {
                val employeeId = currentUser.additionalDataManager["employeeId"]
                if (employeeId != null && !employeeId.isJsonNull) {
                    additionalData.addProperty("employeeId", employeeId.asString)
                }
                profileLoaded = true
                checkCompletion()
            }

            override fun failure(ex: ClientException) {
                lastException = ex
                profileLoaded = true
                checkCompletion()
            }
        })
    }

    /**
     * Checks the token first and reports a missing one as a login-data error. Otherwise it loads
     * /me into user, then either starts the side requests or reports at once.
     */
    private fun fetchUserProfile(profile: Boolean) {
        if (authResult?.accessToken == null) {
            listener?.onLoginDataError(providerType, SsoException.withMessage(
                normalize("logging_sso_login_error_missing_access_token")
            ))
            return
        }

        val graphClient = createGraphClient()
        graphClient.me.buildRequest().get(object : ICallback<User> {
            override fun success(result: User) {
                user = result
                if (profile) {
                    startProfileFetch()
                } else {
                    notifyResult()
                }
            }

            override fun failure(ex: ClientException) {
                // A Graph service error is reported through onTokenRetrieved, while any other
                // ClientException becomes onLoginDataError.
                if (ex is GraphServiceException) {
                    listener?.onTokenRetrieved(providerType)
                } else {
                    listener?.onLoginDataError(providerType, SsoException.fromThrowable(ex))
                }
            }
        })
    }

    /**
     * Builds a new client per request. The authentication provider adds the Bearer header from
     * authResult when each request is sent.
     */
    private fun createGraphClient(): IGraphServiceClient {
        val graphConfig = DefaultClientConfig.createWithAuthenticationProvider { request ->
            request.addHeader("Authorization", "Bearer ${authResult?.accessToken}")
        }
        return GraphServiceClient.Builder().fromConfig(graphConfig).buildClient()
    }

    /**
     * Requests /me/manager with only userPrincipalName selected and reads that value from
     * additionalDataManager.
     */
    private fun fetchManager() {
        val graphClient = createGraphClient()
        val requestLeg3 = graphClient.me.manager.buildRequest().select("userPrincipalName")
        requestLeg3.get(object : ICallback<DirectoryObject> {
            override fun success(currentManager: DirectoryObject) {
                val manager = currentManager.additionalDataManager["userPrincipalName"]
                if (manager != null && !manager.isJsonNull) {
                    additionalData.addProperty("manager", manager.asString)
                }
                managerLoaded = true
                checkCompletion()
            }

            override fun failure(ex: ClientException) {
                // A GraphServiceException whose serviceError is null is not recorded, so the login
                // still completes, just without a Manager field. Any other failure is kept and
                // ends the login with onLoginDataError.
                if (ex !is GraphServiceException || ex.serviceError != null) {
                    lastException = ex
                }
                managerLoaded = true
                checkCompletion()
            }
        })
    }

    /**
     * Resets per-login state and then starts both requests. The reset must come first, or flags
     * left set by an earlier login would let checkCompletion report after a single response.
     */
    private fun startProfileFetch() {
        if (authResult?.accessToken == null) {
            listener?.onLoginDataError(providerType, SsoException.withMessage(
                normalize("logging_sso_login_error_missing_access_token")
            ))
            return
        }

        profileLoaded = false
        managerLoaded = false
        lastException = null
        additionalData = JsonObject()
        fetchEmployeeId()
        fetchManager()
    }

    /**
     * Uses the foreground activity from ApplicationObserver, not the activity passed to the start
     * methods. If there is none, no prompt is shown and the listener is not called.
     */
    private fun acquireTokenInteractive() {
        synchronized(lock) {
            val authCallback = createAuthCallback(false)
            ApplicationObserver.getCurrentActivity()?.let {
                msalApp?.acquireToken(it, scopes, authCallback)
            }
        }
    }

    /**
     * Silent path: creates the MSAL app if needed and then looks up the stored account.
     */
    private fun acquireTokenSilentFlow() {
        if (msalApp == null) {
            initMsalApp(TokenRequestMode.getTokenSilent)
        } else {
            acquireAccountSilently()
        }
    }

    /**
     * Looks up the account whose id was saved on the last token success. A missing account is a
     * token error; a found one gets a silent token at the configured default authority, whose
     * MsalUiRequiredException falls back to interactive sign-in in createAuthCallback.
     */
    private fun acquireAccountSilently() {
        val accountId = tokenStore.getServerUrl()
        msalApp?.getAccount(accountId, object : IMultipleAccountPublicClientApplication.GetAccountCallback {
            override fun onError(exception: MsalException) {
                listener?.onTokenError(providerType, SsoException.fromThrowable(exception))
            }

            override fun onTaskCompleted(account: IAccount?) {
                if (account != null) {
                    val authority = "${msalApp?.configuration?.defaultAuthority?.authorityURL}"
                    val authCallback = createAuthCallback(false)
                    msalApp?.acquireTokenSilentAsync(scopes, account, authority, authCallback)
                } else {
                    listener?.onTokenError(providerType, SsoException.withMessage(
                        normalize("logging_sso_login_error_missing_account_matching_id")
                    ))
                }
            }
        })

    }

    /**
     * Builds the login data JsonObject from Graph profile and manager responses.
     */
    private fun buildLoginData(result: IAuthenticationResult, graphUser: User): JsonObject {
        val accountId: String? = result.account.id
        val username: String? = result.account.username
        val token: String = result.accessToken
        val idToken: String? = result.account.idToken
        val displayName: String? = graphUser.displayName
        val givenName: String? = graphUser.givenName
        val jobTitle: String? = graphUser.jobTitle
        val mail: String? = graphUser.mail
        val mobilePhone: String? = graphUser.mobilePhone
        val officeLocation: String? = graphUser.officeLocation
        val preferredLanguage: String? = graphUser.preferredLanguage
        val surname: String? = graphUser.surname
        val userPrincipalName: String? = graphUser.userPrincipalName
        val userId: String? = graphUser.id

        val loginData = JsonObject()

        // The fixed fields are always written, and the username fills both Username and Login. The
        // optional fields below are added only when non-null.
        loginData.addProperty("AuthType", "MicrosoftAzure")
        loginData.addProperty("AccountIdentifier", accountId)
        loginData.addProperty("AccessToken", token)
        loginData.addProperty("Username", username)
        loginData.addProperty("Login", username)

        if (idToken != null) loginData.addProperty("IdToken", idToken)
        if (displayName != null) loginData.addProperty("DisplayName", displayName)
        if (givenName != null) loginData.addProperty("GivenName", givenName)
        if (jobTitle != null) loginData.addProperty("JobTitle", jobTitle)
        if (mail != null) loginData.addProperty("Mail", mail)
        if (mobilePhone != null) loginData.addProperty("MobilePhone", mobilePhone)
        if (officeLocation != null) loginData.addProperty("OfficeLocation", officeLocation)
        if (preferredLanguage != null) loginData.addProperty("PreferredLanguage", preferredLanguage)
        if (surname != null) loginData.addProperty("Surname", surname)
        if (userPrincipalName != null) loginData.addProperty("UserPrincipalName", userPrincipalName)
        if (userId != null) loginData.addProperty("Id", userId)

        // The side-request values are renamed to EmployeeId and Manager. If a request failed or
        // returned null, the field is left out.
        if (additionalData.has("employeeId") && !additionalData.get("employeeId").isJsonNull) {
            loginData.addProperty("EmployeeId", additionalData.get("employeeId").asString)
        }
        if (additionalData.has("manager") && !additionalData.get("manager").isJsonNull) {
            loginData.addProperty("Manager", additionalData.get("manager").asString)
        }

        return loginData
    }

    /**
     * Called after each side request finishes, and returns until both flags are true. The last
     * recorded failure then wins over the success path, so one failed request fails the whole
     * login.
     */
    private fun checkCompletion() {
        if (!profileLoaded || !managerLoaded) return
        val exception = lastException
        if (exception != null && listener != null) {
            listener?.onLoginDataError(providerType, SsoException.fromThrowable(exception))
            return
        }
        notifyResult()
    }

    /**
     * Reports only when both the token result and the /me user exist, with a missing tenant id
     * sent as an empty string. Otherwise it sends a generic login-data error.
     */
    private fun notifyResult() {
        val currentAuth = authResult
        val currentUser = user
        if (currentAuth != null && currentUser != null) {
            val tenantId = currentAuth.tenantId ?: ""
            val loginData = buildLoginData(currentAuth, currentUser)
            listener?.onUserDataReceived(providerType, tenantId, loginData)
        } else {
            listener?.onLoginDataError(providerType, SsoException.withMessage())
        }
    }

    /**
     * Interactive path: creates the MSAL app if needed and then prompts.
     */
    private fun acquireTokenFlow() {
        if (msalApp == null) {
            initMsalApp(TokenRequestMode.getToken)
        } else {
            acquireTokenInteractive()
        }
    }

    /**
     * Creates the multiple-account app asynchronously from R.raw.msal_config. onCreated stores it
     * and then continues with the interactive prompt or the silent lookup, depending on flow.
     */
    private fun initMsalApp(flow: TokenRequestMode) {
        PublicClientApplication.createMultipleAccountPublicClientApplication(context,
                R.raw.msal_config, object : IPublicClientApplication.IMultipleAccountApplicationCreatedListener {
            override fun onCreated(application: IMultipleAccountPublicClientApplication) {
                msalApp = application
                if (flow == TokenRequestMode.getToken) {
                    acquireTokenInteractive()
                } else if (flow == TokenRequestMode.getTokenSilent) {
                    acquireAccountSilently()
                }
            }

            // Creation errors are logged and reported to the listener as token errors.
            override fun onError(exception: MsalException) {
                Log.d(TAG, "createMultipleAccountPublicClientApplication ${exception.errorCode}${exception.message}")
                listener?.onTokenError(providerType, SsoException.fromThrowable(exception))
            }
        })
    }

    /**
     * The network check happens only on this silent entry point. Without a connection it reports
     * noInternetError and stops.
     */
    override fun startLogin(activity: Activity?, callback: SsoListener) {
        this.listener = callback

        if (!NetworkUtils.isNetworkAvailable(context)) {
            listener?.onLoginDataError(providerType, SsoException.noInternetError())
            return
        }
        acquireTokenSilentFlow()
    }

    /**
     * Skips the network check and goes directly to interactive acquisition.
     */
    override fun startLoginFromFragment(activity: Activity?, fromFragment: Fragment, callback: SsoListener) {
        this.listener = callback
        acquireTokenFlow()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    companion object {
        /**
         * Compared with MsalException.errorCode in the auth callback's onError.
         */
        private const val CANCEL_REASON = "auth_cancelled_by_sdk"
    }
}
