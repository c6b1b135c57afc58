package app.stubitems

import app.api.ApiStubItem
import app.session.Session

/**
 * Implementation of [StubItemsSink].
 *
 * Forwards stub items to the [Session].
 */
class StubItemsForwarder(
    private val apiCoordinator: Session
) : StubItemsSink {

    /**
     * The list is passed on to the session's setTags as given, with no filtering.
     */
    override fun sendStubItems(stubItems: List<ApiStubItem>) {
        apiCoordinator.setApiStubItems(stubItems)
    }
}
