/*
 * EGL window surface created from a SurfaceTexture during construction. release frees the EGL
 * surface first through the parent, then releases the held Surface as well, but only when
 * ownsSurface is set.
 */
package app.gl.surface

import android.graphics.SurfaceTexture
import android.view.Surface
import app.egl.ManagedEglContext

open class SurfaceTextureEglSurface(eglCore: ManagedEglContext, surfaceTexture: SurfaceTexture) :
    AbstractEglSurface(eglCore, eglCore.createWindowSurface(surfaceTexture)) {
    private var ownsSurface = false
    private var surface: Surface? = null

    override fun release() {
        super.release()
        if (ownsSurface) {
            surface?.release()
            surface = null
        }
    }

}
