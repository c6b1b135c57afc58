/*
 * Asks EGL14 for one RGBA8888 config that renders to window and pbuffer surfaces. ES3 is added to
 * the renderable type when glVersion is 3 or above, and the recordable attribute is added when
 * requested. chooseConfig wraps the first match in an EglConfigHandle and returns null when the
 * call fails or nothing matched.
 */
package app.egl

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.util.Log
import app.gl.EglConfigHandle
import app.gl.EglConstants
import app.gl.EglDisplayHandle

internal open class EglConfigChooser {

    companion object

    fun chooseConfig(
        display: EglDisplayHandle,
        glVersion: Int,
        recordable: Boolean
    ): EglConfigHandle? {
        val attribList = buildAttributes(glVersion, recordable)
        // Both arrays have size one, so at most one config comes back even when several match.
        val numConfigs = IntArray(1)
        val configs = arrayOfNulls<EGLConfig>(1)
        val result = EGL14.eglChooseConfig(
            display.handle,
            attribList,
            0,
            configs,
            0,
            configs.size,
            numConfigs,
            0
        )
        val handles = if (result) arrayOfNulls<EglConfigHandle>(configs.size) else null
        if (result) {
            configs.indices.forEach { i ->
                handles!![i] = configs[i]?.let { EglConfigHandle(it) }
            }
        }
        if (!result) {
            Log.w(
                "EglConfigChooser",
                "Unable to find RGB8888 / $glVersion EGLConfig"
            )
            return null
        }
        return handles?.firstOrNull()
    }

    fun buildAttributes(glVersion: Int, recordable: Boolean): IntArray {
        val renderableType = if (glVersion >= 3) {
            EglConstants.es2Bit or EglConstants.es3Bit
        } else {
            EglConstants.es2Bit
        }
        // Key/value pairs ended by the none value; when recordable is false, that pair becomes
        // none/0, which ends the list at that point.
        return intArrayOf(
            EglConstants.redSize, 8,
            EglConstants.greenSize, 8,
            EglConstants.blueSize, 8,
            EglConstants.alphaSize, 8,
            EglConstants.surfaceType, EglConstants.windowBit or EglConstants.pbufferBit,
            EglConstants.renderableType, renderableType,
            // 12610 is EGL_RECORDABLE_ANDROID (0x3142)
            if (recordable) 12610 else EglConstants.noneValue,
            if (recordable) 1 else 0,
            EglConstants.noneValue
        )
    }
}
