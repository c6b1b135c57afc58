package app.actions

import nz.i_2

/**
 * Interface for action checkers which check the given action with the API.
 */
interface ActionChecker {
    /**
     * Checks the given action with the API.
     *
     * @param actionDescription The description of the action to check.
     */
    fun isActionAllowed(actionDescription: String): i_2<Boolean>
}
