/*
 * Holds surface and config ids, both starting at -1, and four attribute slots.
 */
package app.egl

internal abstract class EglSurfaceState {
    private var eglSurfaceId: Int = -1
    private var eglConfigId: Int = -1
    private val attributes: IntArray = IntArray(4)
}
