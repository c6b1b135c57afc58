/*
 * Button kinds with integer codes; fromType checks every value in turn and returns null for an
 * unknown code.
 */
package app.machines3

enum class ButtonType(val type: Int) {
    createAccountButton(0);

    companion object {
        fun fromType(type: Int): ButtonType? {
            for (it in values()) {
                if (it.type == type) {
                    return it
                }
            }
            return null
        }
    }
}
