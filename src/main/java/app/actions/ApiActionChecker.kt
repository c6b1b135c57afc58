package app.actions

import app.api2.LogService
import app.api3.ApiClientFactory
import io.reactivex.Single

/** Check actions using the API.  */
class ApiActionChecker(private val apiProvider: ApiClientFactory) : ActionChecker {

    /**
     * Writes the given action as a user action through the log service.
     *
     * @param actionDescription The description of the action to check.
     */
    override fun isActionAllowed(actionDescription: String): Single<Boolean> =
        this.apiProvider.getService(LogService::class.java, addDefaultErrorReporters = true)
            .writeUserAction(LogService.WriteUserActionBody(actionDescription))
}
