/*
 * Wraps an EGLContext as an EglSurface and releases it through the superclass, including during
 * finalization.
 */
package app.egl

import android.opengl.EGLContext
import app.gl.EglContextHandle

class ManagedEglContext(context: EGLContext, surfaceId: Int) : EglSurface(EglContextHandle(context), surfaceId) {

    companion object

    @Suppress("deprecation")
    protected fun finalize() {
        releaseContext()
    }

    fun releaseContext() {
        super.release()
    }
}
