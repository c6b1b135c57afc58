/*
 * Uploads the images attached to a list of items and rewrites each uploaded item's label with the
 * returned file key. upload resets the shared state and compresses each item's mapIcon into a
 * local JPEG. It then starts one subscription per item and keeps each in disposables. Every
 * completion or error passes through finishIfDone, which removes that subscription. When none
 * remain, it calls onFinished, then onSuccess with all items or onError with the first error.
 */
package app.files

import app.data.FileService
import app.fleet2.FileInfo2
import app.fleet2.NoteType
import app.format.FileNameCompositor
import app.machines3.ParcelableImageItem
import app.rx.IoScheduler
import app.util.BitmapUtils2
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class FileUploader(private val fileService: FileService) {

    private val disposables: MutableList<Disposable> = mutableListOf()

    /**
     * Only the first failure is kept; later errors are ignored, and the batch still waits for the
     * other uploads to end.
     */
    private var firstError: Throwable? = null;
    /**
     * Holds every input item in input order, including items without an icon; onSuccess receives
     * this list.
     */
    private var uploadedItems: MutableList<ParcelableImageItem?> = mutableListOf();

    private fun handleError(
        err: Throwable,
        disposable: Disposable?,
        onFinished: (() -> Unit)?,
        onSuccess: ((List<ParcelableImageItem?>) -> Unit)?,
        onError: ((err: Throwable) -> Unit)?
    ) {
        if (firstError == null) {
            firstError = err;
        }
        finishIfDone(disposable, onFinished, onSuccess, onError);
    }

    private fun handleSuccess(
        disposable: Disposable?,
        onFinished: (() -> Unit)?,
        onSuccess: ((List<ParcelableImageItem?>) -> Unit)?,
        onError: ((err: Throwable) -> Unit)?
    ) {
        finishIfDone(disposable, onFinished, onSuccess, onError);
    }

    // Reports the outcome once no upload is pending any more.
    private fun finishIfDone(disposable: Disposable?, onFinished: (() -> Unit)?,
                             onSuccess: ((List<ParcelableImageItem?>) -> Unit)?,
                             onError: ((err: Throwable) -> Unit)?) {
        if (disposable != null) {
            this.disposables.remove(disposable);
        }
        // Example: with three icon items, the count drops 3, 2, 1, 0, and only the last completion
        // reports the outcome.
        if (this.disposables.size <= 0) {
            onFinished?.invoke();
            firstError.let {
                if (it == null) {
                    onSuccess?.invoke(uploadedItems)
                } else {
                    onError?.invoke(it)
                }
            }
        }
    }

    fun cancelAll() {
        for (disposable in disposables) {
            disposable.dispose();
        }
        this.disposables.clear();
    }

    fun upload(
        storageType: NoteType,
        fileName: String,
        fileItemsList: List<ParcelableImageItem>,
        onStart: (() -> Unit)?,
        onFinished: (() -> Unit)?,
        onSuccess: ((List<ParcelableImageItem?>) -> Unit)?,
        onError: ((err: Throwable) -> Unit)?
    ) {
        // Disposes the previous batch before resetting firstError and uploadedItems, so its
        // pending uploads stop counting toward this batch.
        cancelAll();
        firstError = null;
        uploadedItems = mutableListOf();

        onStart?.invoke();
        fileItemsList.forEachIndexed { index, it ->
            uploadedItems.add(it);
            // Items without an icon are passed through unchanged and never uploaded.
            if (it.mapIcon != null) {
                val id = FileNameCompositor.buildFileName(fileName, "jpeg", index);
                val fileLocal = BitmapUtils2.compressToFile(
                    it.mapIcon!!,
                    id.fileName,
                    512000,
                    2097152,
                    6
                )
                // Declared before subscribe so the callbacks can capture it and later remove this
                // subscription from disposables.
                var disposable: Disposable? = null
                val observer: Single<FileInfo2> = fileService.upload(storageType, id.name, id.fileName, "jpeg", fileLocal)
                disposable = observer.subscribeOn(IoScheduler.scheduler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally { fileLocal.delete() }
                    .subscribe(
                        {onResult ->
                            fileLocal.delete();
                            // Replaces the label with the server's file key, which is the value
                            // FileListComparator compares.
                            it.label = onResult.fileKey;
                            handleSuccess(disposable, onFinished, onSuccess, onError);
                        },
                        {err -> handleError(err, disposable, onFinished, onSuccess, onError); }
                    )
                disposables.add(disposable)
            }
        }
        // When no item had an icon, disposables is empty, so the outcome is reported at once;
        // otherwise this call does nothing.
        finishIfDone(null, onFinished, onSuccess, onError);

    }

}
