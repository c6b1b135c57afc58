/*
 * Abstract base that passes its EGL context and surface handle to EglSurfaceBase.
 */
package app.gl.surface

import app.egl.ManagedEglContext
import app.gl.EglSurfaceHandle

abstract class AbstractEglSurface(
    eglCore: ManagedEglContext,
    eglSurface: EglSurfaceHandle
) : EglSurfaceBase(eglCore, eglSurface)
