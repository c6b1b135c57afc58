/*
 * Runs block between begin and end; end is skipped if block throws.
 */
package app.egl

fun Session.withSession(block: () -> Unit) {
    begin()
    block()
    end()
}
