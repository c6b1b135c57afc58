/*
 * Wraps GL error text, hex formatting and matrix handling in small helpers.
 */
package app.gl

import android.opengl.GLU
import android.opengl.Matrix

internal fun getErrorString(value: Int): String = GLU.gluErrorString(value)

internal fun toHex(value: Int): String = Integer.toHexString(value)

/**
 * Returns a separate array, so later changes to the copy leave the source untouched.
 */
internal fun copyMatrix(matrix: FloatArray): FloatArray {
    return matrix.clone()
}

/**
 * Writes a 4x4 identity from offset 0, so the array needs at least 16 elements.
 */
internal fun setIdentity(matrix: FloatArray) {
    Matrix.setIdentityM(matrix, 0)
}
