/*
 * Wraps one EGL surface handle and routes size queries, current-surface checks and activation
 * through the owning ManagedEglContext. Width and height come from a cache when it holds a
 * non-negative value, otherwise from a fresh query. release frees the surface, swaps in the
 * no-surface handle and resets both caches.
 */
package app.gl.surface

import app.egl.ManagedEglContext
import app.gl.EglConstants
import app.gl.EglSurfaceHandle

open class EglSurfaceWrapper(
    private val eglCore: ManagedEglContext,
    private var eglSurface: EglSurfaceHandle
) {

    private var cachedWidth = -1
    private var cachedHeight = -1
    fun getWidth(): Int {
        return if (cachedWidth < 0) {
            eglCore.querySurfaceAttrib(eglSurface, EglConstants.width)
        } else {
            cachedWidth
        }
    }

    fun getHeight(): Int {
        return if (cachedHeight < 0) {
            eglCore.querySurfaceAttrib(eglSurface, EglConstants.height)
        } else {
            cachedHeight
        }
    }

    val isCurrent: Boolean
        get() = eglCore.isCurrentSurface(eglSurface)

    fun makeCurrent() {
        eglCore.makeCurrent(eglSurface)
    }

    open fun release() {
        eglCore.releaseSurface(eglSurface)
        // After release, later calls pass the no-surface handle instead of the freed one.
        eglSurface = EglConstants.noSurface
        cachedWidth = -1
        cachedHeight = -1
    }

}
