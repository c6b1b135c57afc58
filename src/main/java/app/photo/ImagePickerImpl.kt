/*
 * Lets a fragment obtain a photo from the camera or the gallery and passes the decoded result to a
 * listener. A chooser dialog leads to either flow, and each flow first asks a PermissionRequester
 * for permissions; its onGranted callback starts the capture or the pick. Launches use
 * startActivityForResult, so the host must forward onActivityResult and onRequestPermissionsResult
 * here. In onActivityResult the request code selects a branch that decodes the image, applies EXIF
 * rotation, builds a thumbnail and calls the listener. Camera images are also written out through
 * ImageSaver. When saveToGallery is set, gallery picks go through the cropper first.
 */
package app.photo

import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import app.capture.image.CaptureImageStore
import app.cropimage.CropImageState
import app.dialogs5.PermissionDialogs
import app.i18n.formatDate
import app.media.save.ImageSaver
import app.util.AppSettings
import app.util.BitmapUtils2
import app.util.DensityUtils
import permissions.PermissionRequester

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ImagePickerImpl(private val fragment: Fragment) : ImagePicker, KoinComponent {

    /**
     * Read by captureImage when permissions are granted: true launches CaptureImageStore's
     * capturer, false uses the system camera app.
     */
    private var useCustomCapturer: Boolean = false
    /**
     * When true, gallery picks are sent to the cropper and reach the listener through the
     * crop-result branch instead of directly.
     */
    private var saveToGallery: Boolean = false

    /**
     * Set just before the system camera is launched and read back when REQUEST_IMAGE_CAPTURE
     * returns, because the camera writes into this file rather than returning image data.
     */
    private var currentPhotoPath: String? = null
    /**
     * Stays null until setListener is called; every result branch uses ?. so results are dropped
     * while it is null.
     */
    private var listener: ImageResultListener? = null
    private var customCapturerInfoText: String = ""
    private var cropInfoText: String = ""

    private val dialogs: PermissionDialogs by inject()

    private val imageSaver: ImageSaver by inject()

    private val cameraPermissions: PermissionRequester by inject()

    /**
     * The four request codes are compared in onActivityResult and passed to the requesters, so
     * they must differ from each other and from the cropper's and capturer's codes.
     */
    private val galleryPermissionRequestCode = 1000
    private val imagePickerCode = 1001

    private val galleryPermissions: PermissionRequester by inject()

    private val cameraPermissionRequestCode = 2000
    private val REQUEST_IMAGE_CAPTURE = 2001

    /**
     * onCapture goes through ensureCamera and onSelect through the gallery permission check, so
     * neither option opens anything before the permission callbacks run.
     */
    override fun showDialog(title: String, message: String) {
        dialogs.showPhotoOptionsDialog(
            context = fragment.requireContext(),
            title = title,
            message = message,
            onCapture = {
                ensureCamera()
            },
            onSelect = {
                checkGalleryPermission()
            }
        )
    }

    override fun checkGalleryPermission() {
        requestGalleryPermissions()
    }

    override fun setUseCustomCapturer(enabled: Boolean) {
        useCustomCapturer = enabled
    }

    override fun setCustomCapturerInfoText(text: String) {
        customCapturerInfoText = text
    }

    override fun setSaveToGallery(enabled: Boolean) {
        saveToGallery = enabled
    }

    override fun setCropInfoText(text: String) {
        cropInfoText = text
    }

    override fun setListener(listener: ImageResultListener) {
        this.listener = listener
    }

    override fun release() {

    }

    override fun openCamera() {
        ensureCamera()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Each branch needs both the matching request code and the expected result code; anything
        // else, including a cancelled activity, is ignored.
        if (requestCode == imagePickerCode && resultCode == Activity.RESULT_OK) {
            val result = data?.data
            if (result != null) {
                // DATE_TAKEN is only queried on Android Q and later; older versions rely on
                // DATE_ADDED alone.
                val queryFields = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    arrayOf(
                        MediaStore.Images.Media.DATE_TAKEN,
                        MediaStore.Images.Media.DATE_ADDED,
                        MediaStore.Images.Media.DATA
                    )
                } else {
                    arrayOf(MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DATA)
                }
                val cursor = fragment.requireContext().contentResolver.query(
                    result,
                    queryFields,
                    null,
                    null,
                    null
                )
                var created: Long? = null
                val path: String? =
                    if (cursor != null) cursor.use {
                        // An empty cursor returns from onActivityResult itself, not just from the
                        // lambda, so the listener is not called.
                        if (!cursor.moveToFirst()) return
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            val takenIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN)
                            if (!cursor.isNull(takenIndex)) {
                                created = cursor.getLong(takenIndex)
                            }
                        }
                        // Fallback when DATE_TAKEN is missing or null; e.g. a DATE_ADDED of 1,000
                        // seconds becomes 1,000,000 ms for Date.
                        if (created == null) {
                            val addedIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)
                            if (!cursor.isNull(addedIndex)) {
                                // DATE_ADDED is stored in seconds
                                created = cursor.getLong(addedIndex) * 1000
                            }
                        }
                        val pathIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                        val result = cursor.getString(pathIndex)
                        cursor.close()
                        result
                    } else null
                if (path != null) {
                    val file = File(path)
                    // Uses the file's last-modified time when the media store gave neither date.
                    val date = Date(created ?: file.lastModified())
                    // Both the full-size rotated bitmap and the thumbnail are decoded from the
                    // same file, so the file is read twice.
                    val bitmap = loadRotatedBitmap(file)
                    val thumbnail = loadThumbnail(file)
                    if (saveToGallery) {
                        launchCropper(bitmap, date)
                    } else {
                        listener?.onImageResult(thumbnail, bitmap, date)
                    }
                }
            }
        } else if (
            requestCode == REQUEST_IMAGE_CAPTURE &&
            resultCode == Activity.RESULT_OK
        ) {
            val path = currentPhotoPath
            if (path != null) {
                val file = File(path)
                // The capture date is the time the result arrives, since the temp file has no
                // media store row to query.
                val date = Date()
                val bitmap = loadRotatedBitmap(file)
                val thumbnail = loadThumbnail(file)

                val contentResolver: ContentResolver = fragment.requireActivity().contentResolver
                // Saves before notifying the listener, using the current date as the title.
                imageSaver.saveImage(
                    contentResolver = contentResolver,
                    bitmap = bitmap,
                    title = date.formatDate("dd/MM/yyyy, HH:mm"),
                    description = "",
                    quality = 75
                )
                listener?.onImageResult(thumbnail, bitmap, date)
            }
        } else if (
            requestCode == CropImageState.contract.getRequestCode() &&
            resultCode == CropImageState.contract.getResultCode()
        ) {
            val createdDate = CropImageState.contract.getCreatedDate(data)
            // The cropped bitmap is taken from shared state on CropImageState.contract, not from
            // the result intent; only the date comes from data.
            val bitmap = CropImageState.contract.getResultBitmap()
            // Clears the shared slot so the bitmap is not held there or delivered again.
            CropImageState.contract.setResultBitmap(null)
            // No source file exists here, so the thumbnail comes from scaleBitmap instead of
            // loadThumbnail.
            val thumbnail = scaleBitmap(bitmap)
            listener?.onImageResult(thumbnail, bitmap, createdDate)
        } else if (
            requestCode == CaptureImageStore.launcher.requestCode() &&
            resultCode == CaptureImageStore.launcher.resultCode()
        ) {
            val createdDate = Date()
            val bitmap = CaptureImageStore.launcher.getCapturedBitmap()
            // Clears the capturer's stored bitmap after reading it, as in the crop branch.
            CaptureImageStore.launcher.storeBitmap(null)
            val thumbnail = scaleBitmap(bitmap)
            val contentResolver: ContentResolver = fragment.requireActivity().contentResolver
            imageSaver.saveImage(
                contentResolver = contentResolver,
                bitmap = bitmap,
                title = createdDate.formatDate("dd/MM/yyyy, HH:mm"),
                description = "",
                quality = 75
            )
            listener?.onImageResult(thumbnail, bitmap, createdDate)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Both requesters receive the same arguments whatever the request code.
        galleryPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults)
        cameraPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun openCameraIntent() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Shows the no-camera dialog when no app handles ACTION_IMAGE_CAPTURE.
        if (takePictureIntent.resolveActivity(fragment.requireContext().packageManager) != null) {
            // Create the File where the photo should go
            var photoFile: File? = null
            try {
                // An IOException leaves photoFile null, and the also block below then skips the
                // launch without any message.
                photoFile = createImageFile()
            } catch (ex: IOException) {
                // Without a file there is nothing to capture into
            }

            // Continue only if the File was successfully created
            photoFile?.also {
                currentPhotoPath = it.absolutePath
                // The authority must match a FileProvider declared in the manifest with this name,
                // or getUriForFile throws.
                val photoURI = FileProvider.getUriForFile(
                    fragment.requireContext(),
                    "${fragment.requireContext().packageName}.provider",
                    it
                )
                // EXTRA_OUTPUT makes the camera write the full image to the file, which is why the
                // capture branch reads currentPhotoPath and ignores data.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                fragment.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE)
            }
        } else {
            dialogs.showNoCameraDialog(fragment.requireContext(), null)
        }
    }

    private fun captureImage() {
        if (useCustomCapturer) {
            launchCustomCapturer()
        } else {
            openCameraIntent()
        }
    }

    private fun launchCustomCapturer() {
        CaptureImageStore.launcher.launch(
            context = fragment.requireContext(),
            fragment = fragment,
            infoText = customCapturerInfoText
        )
    }

    /**
     * Checks for any camera before asking for permissions, so devices without one show a dialog
     * instead of a permission prompt.
     */
    private fun ensureCamera() {
        val pm: PackageManager = fragment.requireContext().packageManager
        if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            dialogs.showNoCameraDialog(fragment.requireContext(), null)
            return
        }

        requestCameraPermissions()
    }

    private fun requestCameraPermissions() {
        // Asks for storage access together with CAMERA; onGranted runs captureImage, which chooses
        // the capturer.
        cameraPermissions.requestPermissions(
            fragment = fragment,
            permissionsList = listOf(
                getStoragePermission(),
                Manifest.permission.CAMERA
            ),
            REQUEST_CODE = cameraPermissionRequestCode,
            onGranted = { captureImage() },
            onPermanentDenied = {
                dialogs.showCameraUsageError(fragment.requireContext(), null)
            },
            onRationale = {
                dialogs.showEnableCameraDialog(
                    context = fragment.requireContext(),
                    onEnable = {
                        AppSettings.openAppSettings(fragment.requireContext())
                    },
                    onCancel = null
                )
            }
        )
    }

    private fun requestGalleryPermissions() {
        galleryPermissions.requestPermissions(
            fragment = fragment,
            permissionsList = listOf(
                getStoragePermission()
            ),
            REQUEST_CODE = galleryPermissionRequestCode,
            onGranted = { openGallery() },
            onPermanentDenied = {
                dialogs.showStorageUsageError(fragment.requireContext(), null)
            },
            onRationale = {
                dialogs.showStorageServicesDialog(
                    context = fragment.requireContext(),
                    onEnable = {
                        AppSettings.openAppSettings(fragment.requireContext())
                    },
                    onCancel = null
                )
            }
        )
    }

    private fun openGallery() {
        val pickPhoto = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        pickPhoto.type = "image/*"
        if (pickPhoto.resolveActivity(fragment.requireContext().packageManager) != null) {
            fragment.startActivityForResult(pickPhoto, imagePickerCode)
        }
    }

    private fun launchCropper(image: Bitmap?, date: Date) {
        CropImageState.contract.startCrop(
            context = fragment.requireContext(),
            fragment = fragment,
            bitmap = image,
            infoText = cropInfoText,
            createdDate = date
        )
    }

    private fun loadRotatedBitmap(file: File?): Bitmap? {
        if (file == null) return null
        val exif = ExifInterface(file.absolutePath)
        // A missing orientation tag defaults to ORIENTATION_NORMAL.
        val orientation = exif.getAttributeInt(
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_NORMAL
        )
        // Decodes at full resolution; the thumbnail is built separately by loadThumbnail.
        val bitmap = BitmapFactory.decodeFile(file.absolutePath)
        return BitmapUtils2.rotateBitmap(bitmap, orientation)
    }

    private fun createImageFile(): File? {
        // Locale.UK keeps the timestamp's digits and format the same whatever the device locale.
        val timeStamp = SimpleDateFormat(
            "yyyyMMdd_HHmmss",
            Locale.UK
        ).format(Date())
        val storageDir: File? =
            fragment.requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // createTempFile inserts a unique random part between prefix and suffix, so two captures
        // in the same second still get separate files; a null storageDir falls back to the system
        // temp directory.
        return File.createTempFile(
            "JPEG_${timeStamp}_",
            ".jpg",
            storageDir
        )
    }

    /**
     * Fits the longer side to 500 px and keeps the aspect ratio: 2000x1000 (ratio 2.0) gives
     * 500x250, and 1000x2000 (ratio 0.5) gives 250x500.
     */
    private fun scaleBitmap(input: Bitmap?): Bitmap? {
        if (input == null || input.width <= 0 || input.height <= 0) return null
        val targetWidth = 500
        val ratio = input.width.toDouble() / input.height.toDouble()
        val targetHeight = if (input.width >= input.height) {
            (targetWidth / ratio).toInt()
        } else {
            targetWidth
        }
        val scaledWidth = if (input.width >= input.height) {
            targetWidth
        } else {
            (targetWidth * ratio).toInt()
        }
        val scaled = Bitmap.createScaledBitmap(input, scaledWidth, targetHeight, true)
        return scaled
    }

    private fun loadThumbnail(file: File?): Bitmap? {
        if (file == null) return null
        val exif = ExifInterface(file.absolutePath)
        val orientation = exif.getAttributeInt(
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_NORMAL
        )
        // The target size is 500 dp converted to pixels, so the thumbnail size depends on screen
        // density.
        val scaledImage = BitmapUtils2.decodeScaled(file, DensityUtils.dpToPx(500.0).toInt())
        return BitmapUtils2.rotateBitmap(scaledImage, orientation)
    }

    private fun getStoragePermission(): String {
        // Android 13 and later use READ_MEDIA_IMAGES; earlier versions request
        // WRITE_EXTERNAL_STORAGE.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Manifest.permission.READ_MEDIA_IMAGES
        } else {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        }
    }
}
