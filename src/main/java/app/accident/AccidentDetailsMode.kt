/*
 * Names the two accident details modes, each tagged with an Int value.
 */
package app.accident

enum class AccidentDetailsMode(val value: Int) {
    view(0),
    resolve(1)
}
