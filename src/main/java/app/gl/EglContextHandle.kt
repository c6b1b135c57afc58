/*
 * Wraps a nullable native EGLContext so that two wrappers are equal, and hash alike, exactly when
 * their native handles are equal; a null handle hashes to 0.
 */
package app.gl

import android.opengl.EGLContext

internal class EglContextHandle(val handle: EGLContext?) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EglContextHandle) return false

        if (handle != other.handle) return false

        return true
    }

    override fun hashCode(): Int {
        return handle?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "EglContext(native=${handle})"
    }
}
