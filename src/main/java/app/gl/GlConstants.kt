/*
 * Collects OpenGL ES 3.0 and OES external-texture enum values in one object. Most values are
 * converted to UInt, the two filter modes to Float, and a few stay Int. Values that go through a
 * conversion are plain vals, not const, so they are computed once when the object is first
 * initialised.
 */
package app.gl

import android.opengl.GLES11Ext
import android.opengl.GLES30

object GlConstants {
    /**
     * Only these two keep their GLES30 Int form as const vals.
     */
    const val trueValue = GLES30.GL_TRUE
    const val falseValue = GLES30.GL_FALSE

    /**
     * Given as a raw number rather than as a GLES30 field like its neighbours.
     */
    private val bufferBindingTarget = 37074.toUInt()
    private val viewport = GLES30.GL_VIEWPORT
    private val unsignedByte = GLES30.GL_UNSIGNED_BYTE.toUInt()
    val floatType = GLES30.GL_FLOAT.toUInt()
    private val rgba = GLES30.GL_RGBA.toUInt()

    private val triangles = GLES30.GL_TRIANGLES.toUInt()
    private val triangleFan = GLES30.GL_TRIANGLE_FAN.toUInt()
    val triangleStrip = GLES30.GL_TRIANGLE_STRIP.toUInt()

    val texture0 = GLES30.GL_TEXTURE0.toUInt()
    val textureExternalOes = GLES11Ext.GL_TEXTURE_EXTERNAL_OES.toUInt()

    val textureMinFilter = GLES30.GL_TEXTURE_MIN_FILTER.toUInt()
    val textureMagFilter = GLES30.GL_TEXTURE_MAG_FILTER.toUInt()
    val textureWrapS = GLES30.GL_TEXTURE_WRAP_S.toUInt()
    val textureWrapT = GLES30.GL_TEXTURE_WRAP_T.toUInt()

    /**
     * Held as Float, not UInt, unlike the other enum values here.
     */
    val nearest = GLES30.GL_NEAREST.toFloat()
    val linear = GLES30.GL_LINEAR.toFloat()

    /**
     * Left as a plain Int with no conversion.
     */
    val clampToEdge = GLES30.GL_CLAMP_TO_EDGE

    private val framebuffer = GLES30.GL_FRAMEBUFFER.toUInt()
    private val framebufferComplete = GLES30.GL_FRAMEBUFFER_COMPLETE.toUInt()
    private val colorAttachment0 = GLES30.GL_COLOR_ATTACHMENT0.toUInt()

    val compileStatus = GLES30.GL_COMPILE_STATUS.toUInt()
    val linkStatus = GLES30.GL_LINK_STATUS.toUInt()

    val vertexShader = GLES30.GL_VERTEX_SHADER.toUInt()
    val fragmentShader = GLES30.GL_FRAGMENT_SHADER.toUInt()
}
