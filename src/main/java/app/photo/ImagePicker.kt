package app.photo

import android.content.Intent

/**
 * Host must forward onActivityResult and onRequestPermissionsResult from its fragment, because
 * every flow here starts with startActivityForResult or a permission request, and the results
 * arrive only there.
 */
interface ImagePicker {
    // Entry point to start a photo capture or gallery selection flow.
    fun showDialog(title: String, message: String)
    // Request storage permission, then open the gallery to pick an existing image.
    fun checkGalleryPermission()
    // Toggle between internal capturer or file-based camera flow.
    fun setUseCustomCapturer(enabled: Boolean)
    // Optional override for capture UI strings.
    fun setCustomCapturerInfoText(text: String)
    // Toggle cropping of images picked from the gallery.
    fun setSaveToGallery(enabled: Boolean)
    // Optional override for crop UI strings.
    fun setCropInfoText(text: String)
    // Receive final image result back in the host.
    fun setListener(listener: ImageResultListener)
    fun release()
    // Launch the camera capture flow.
    fun openCamera()
    // Forward activity results for gallery, camera, cropper and custom capturer.
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    // Forward permission results to the permission requesters.
    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    )
}
