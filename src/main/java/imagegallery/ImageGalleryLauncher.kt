/*
 * Starts the image gallery activity and hands it the items to show. The item list is kept in a
 * companion property rather than in the intent. The storage type travels as an int extra, which
 * the gallery reads back with readStorageType. Only one list is held, so each openGallery call
 * replaces the previous one.
 */
package imagegallery

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import app.fleet2.NoteType
import app.machines3.TripAssignmentList
import com.tortevio.unified.mvvm.other.imagegallery.ImageGalleryActivity

class ImageGalleryLauncher {

    companion object Launcher {

        // Items of the gallery that is opened next
        var galleryContainer: TripAssignmentList = TripAssignmentList()
            private set

        private fun storeContainer(container: TripAssignmentList) {
            ImageGalleryLauncher.galleryContainer = container
        }

        private fun putStorageType(intent: Intent, storageType: NoteType) {
            intent.putExtra(
                "EXTRA_IMAGE_GALLERY_STORAGE_TYPE_KEY",
                storageType.value
            )
        }

        fun readStorageType(intent: Intent?): NoteType {

            // A missing intent gives unspecified, the same as an intent that lacks the extra.
            intent ?: return NoteType.unspecified

            val storageTypeId = intent.getIntExtra("EXTRA_IMAGE_GALLERY_STORAGE_TYPE_KEY", NoteType.unspecified.value)
            return NoteType.fromValue(storageTypeId)
        }

        fun openGallery(context: Context, fragment: Fragment, fileItemsContainer: TripAssignmentList, storageType: NoteType) {
            val intent = Intent(context, ImageGalleryActivity::class.java)
            storeContainer(fileItemsContainer)
            putStorageType(intent, storageType)
            fragment.startActivity(intent)
        }
    }
}
