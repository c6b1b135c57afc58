/*
 * Downloads gallery images on demand and reports which item changed. setFileItems must run first
 * to set the list and the storage type. loadCurrentFile or loadFileAt then fetch an item through
 * FileDataSource on an io thread, unless the item already has a bitmap or has no label. The
 * decoded bitmap goes into the item's mapIcon, and the item's index is emitted through position at
 * the start and at the end so the gallery can rebind that page. Failures go to errors.
 */
package imagegallery

import android.graphics.BitmapFactory
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.fleet2.NoteType
import app.machines3.ParcelableImageItem
import app.machines3.TripAssignmentList
import app.util.SingleLiveEvent
import data.FileDataSource
import io.reactivex.disposables.Disposable
import okhttp3.ResponseBody
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ImageLoadViewModel : ViewModel(), KoinComponent {

    val koinService: FileDataSource by inject()

    val fileItems = MutableLiveData<TripAssignmentList>()

    val errors = SingleLiveEvent<Throwable>()

    val position = SingleLiveEvent<Int>()

    private var storageType: NoteType = NoteType.unspecified

    private var disposable: Disposable? = null

    private val disposables = mutableListOf<Disposable>()

    private fun loadFile(item: ParcelableImageItem) {

        // Already downloaded
        if (item.mapIcon != null) {
            return
        }

        // Without a label there is nothing to request, so the item is left as it is.
        val label = item.label ?: return

        disposable = koinService
            .downloadFile(storageType, label)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                item.enabled = true
                postItemIndex(item)
            }
            .subscribe({
                onFileDownloaded(item, it)
            }, {
                onFileError(item, it)
            })
        // The field keeps only the latest subscription, so each subscription is also kept in the
        // list for onCleared.
        disposable?.let { disposables.add(it) }
    }

    private fun onFileDownloaded(item: ParcelableImageItem, response: ResponseBody) {

        item.enabled = false

        // use closes the body, and if decoding fails mapIcon stays null, so a later loadFile call
        // downloads the image again.
        response.use { body ->
            body.byteStream()?.let { stream ->
                item.mapIcon = BitmapFactory.decodeStream(stream)
            }
        }

        postItemIndex(item)
    }

    private fun onFileError(item: ParcelableImageItem, error: Throwable) {
        // The item is reset and refreshed and the error is posted; no retry is started.
        item.enabled = false
        postItemIndex(item)
        errors.value = error
    }

    private fun postItemIndex(item: ParcelableImageItem) {
        val items = this.fileItems.value?.items ?: return
        // An item that is no longer in the current list, for example after setFileItems replaced
        // the list, gives -1, and no index is posted.
        val index = items.indexOf(item)
        if (index < 0 || index >= items.size) {
            return
        }
        position.value = index
    }

    fun loadCurrentFile() {

        val selected = this.fileItems.value?.selectedItem

        selected?.let { item ->
            loadFile(item)
        }
    }

    fun loadFileAt(index: Int) {
        val items = this.fileItems.value?.items ?: return
        if (index < 0 || index >= items.size) {
            return
        }

        val item = items[index]

        loadFile(item)
    }

    fun setFileItems(fileItems: TripAssignmentList?, storageType: NoteType) {
        this.fileItems.value = fileItems
        this.storageType = storageType
    }

    override fun onCleared() {
        super.onCleared()
        disposable?.dispose()
        disposables.forEach { it.dispose() }
        disposables.clear()
    }
}
