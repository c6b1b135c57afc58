/*
 * Packs role, result status and module titles into a string map, with the modules joined by
 * underscores, so titles A and B become A_B.
 */
package app.createuseradmin

class CreateUserEvent(type: String, status: String, modules: List<String>) : HashMap<String, String>() {
    init {
        put(
            "CreateUserType",
            type
        )
        put(
            "CreateUserStatus",
            status
        )
        put(
            "CreateUserModules",
            modules.joinToString("_")
        )
    }
}
