/*
 * Gives a nullable native EGLDisplay value equality: wrappers match when their handles match, and
 * a null handle hashes to 0.
 */
package app.gl

import android.opengl.EGLDisplay

internal class EglDisplayHandle(val handle: EGLDisplay?) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EglDisplayHandle) return false

        if (handle != other.handle) return false

        return true
    }

    override fun hashCode(): Int {
        return handle?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "EglDisplay(native=${handle})"
    }
}
