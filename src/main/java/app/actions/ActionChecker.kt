package app.actions

import io.reactivex.Single

/**
 * Interface for action checkers which check the given action with the API.
 */
interface ActionChecker {
    /**
     * Checks the given action with the API.
     *
     * @param actionDescription The description of the action to check.
     */
    fun isActionAllowed(actionDescription: String): Single<Boolean>
}
