/*
 * Lets the host react when the recognition fragment asks for a retake or reports a recognized
 * string value.
 */
package app.vehiclephoto

import com.tortevio.unified.mvvm.installationmodule.vehiclephotorecognition.VehiclePhotoRecognitionFragment

interface VehiclePhotoRecognitionCallbacks {

    fun onRetakePhoto(fragment: VehiclePhotoRecognitionFragment)

    fun onPhotoRecognized(fragment: VehiclePhotoRecognitionFragment, value: String)

}
