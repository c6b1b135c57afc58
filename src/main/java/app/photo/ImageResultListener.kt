/*
 * Callback through which ImagePickerImpl delivers the thumbnail, full bitmap and date.
 */
package app.photo

import android.graphics.Bitmap

import java.util.Date

interface ImageResultListener {
    fun onImageResult(thumbnail: Bitmap?, bitmap: Bitmap?, date: Date?)
}
