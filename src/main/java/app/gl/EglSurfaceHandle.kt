/*
 * Wraps a nullable EGLSurface with equality and hashing taken from the handle, null hashing to 0;
 * unlike the context and display wrappers, it is public.
 */
package app.gl

import android.opengl.EGLSurface

class EglSurfaceHandle(val handle: EGLSurface?) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EglSurfaceHandle) return false

        if (handle != other.handle) return false

        return true
    }

    override fun hashCode(): Int {
        return handle?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "EglSurface(native=${handle})"
    }
}
