/*
 * Passes the API on/off switch through to the Session. The context and stub sink are only stored.
 */
package app.modules2

import android.content.Context
import app.session.Session
import app.stubitems.StubItemsSink

class ServiceController(
    private val context: Context,
    private val apiCoordinator: Session,
    private val apiStubsService: StubItemsSink
) {
    fun setApiEnabled(isApiEnabled: Boolean) {
        apiCoordinator.isApiEnabled = isApiEnabled
    }
}
