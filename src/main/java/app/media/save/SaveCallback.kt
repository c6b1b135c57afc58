/*
 * Receives the outcome of a save, together with the saver that produced it.
 */
package app.media.save

interface SaveCallback {
    fun onSuccess(imageSaver: ImageSaver)
    fun onError(imageSaver: ImageSaver, exception: Exception)
}
