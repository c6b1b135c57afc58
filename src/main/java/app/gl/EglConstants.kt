/*
 * Gathers EGL values from the platform EGL14 and EGL15 classes under short names. The three
 * empty-handle sentinels are wrapped in the local handle classes, so they compare by value with
 * other wrappers. The attribute keys, bits, channel sizes and the list terminator are compile-time
 * Int constants for building EGL attribute lists.
 */
package app.gl

import android.opengl.EGL14
import android.opengl.EGL15

internal object EglConstants {
    val noContext = EglContextHandle(EGL14.EGL_NO_CONTEXT)
    val noDisplay = EglDisplayHandle(EGL14.EGL_NO_DISPLAY)
    val noSurface = EglSurfaceHandle(EGL14.EGL_NO_SURFACE)

    const val success = EGL14.EGL_SUCCESS

    const val contextClientVersion = EGL14.EGL_CONTEXT_CLIENT_VERSION

    const val surfaceType: Int = EGL14.EGL_SURFACE_TYPE
    const val pbufferBit: Int = EGL14.EGL_PBUFFER_BIT
    const val windowBit: Int = EGL14.EGL_WINDOW_BIT
    const val renderableType: Int = EGL14.EGL_RENDERABLE_TYPE
    const val es2Bit: Int = EGL14.EGL_OPENGL_ES2_BIT
    /**
     * Taken from EGL15, while every other value here comes from EGL14.
     */
    const val es3Bit: Int = EGL15.EGL_OPENGL_ES3_BIT

    const val width: Int = EGL14.EGL_WIDTH
    const val height: Int = EGL14.EGL_HEIGHT
    const val noneValue: Int = EGL14.EGL_NONE

    const val redSize: Int = EGL14.EGL_RED_SIZE
    const val blueSize: Int = EGL14.EGL_BLUE_SIZE
    const val greenSize: Int = EGL14.EGL_GREEN_SIZE
    const val alphaSize: Int = EGL14.EGL_ALPHA_SIZE

    const val draw: Int = EGL14.EGL_DRAW
    private const val read: Int = EGL14.EGL_READ
}
