package app.gl

import android.opengl.EGLConfig

/**
 * Two wrappers are equal when their wrapped configs are equal. A null handle equals null and
 * hashes to 0.
 */
internal class EglConfigHandle(val handle: EGLConfig?) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EglConfigHandle) return false

        if (handle != other.handle) return false

        return true
    }

    override fun hashCode(): Int {
        return handle?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "EglConfig(native=${handle})"
    }
}
