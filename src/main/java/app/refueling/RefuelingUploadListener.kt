/*
 * Callbacks through which RefuelingUploader reports rejected refueling input.
 */
package app.refueling

interface RefuelingUploadListener {
    fun onVolumeExceedsLimit(uploader: RefuelingUploader, limit: Double)
    fun onInvalidVolume(uploader: RefuelingUploader)
    fun onInvalidTotal(uploader: RefuelingUploader)
    fun onInvalidRate(uploader: RefuelingUploader)
}
