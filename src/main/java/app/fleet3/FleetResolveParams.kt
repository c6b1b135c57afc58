/*
 * Builds a string map that starts with the given event under one fixed key.
 */
package app.fleet3

class FleetResolveParams(
    event: String
) : HashMap<String, String>() {

    init {
        // Each new instance holds only this entry until callers add more.
        put(FLEET_RESOLVE_TODO_REPRESENTATION, event)
    }

    private companion object {

        private const val FLEET_RESOLVE_TODO_REPRESENTATION = "FleetResolveTodoRepresentation"
    }
}
