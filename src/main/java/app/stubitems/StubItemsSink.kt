package app.stubitems

import app.api.ApiStubItem

/**
 * Sink for stub (tag) items.
 */
interface StubItemsSink {
    /**
     * Send stub (tag) items to the application.
     *
     * @param stubItems List of stub items
     */
    fun sendStubItems(stubItems: List<ApiStubItem>)
}
