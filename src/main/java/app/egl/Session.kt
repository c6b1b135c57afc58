/*
 * Pairs a begin call with a later end call around some work.
 */
package app.egl

interface Session {
    fun begin()
    fun end()
}
