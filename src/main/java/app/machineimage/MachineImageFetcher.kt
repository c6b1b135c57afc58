/*
 * Glide data fetcher that requests a machine image from MachineApi.getRouteInfo with the model's
 * machine id and width. It hands the response body's byte stream to Glide. The request runs on the
 * io scheduler and its result arrives on the main thread. The subscription and the opened stream
 * are held in fields so that cleanup can dispose the one and close the other.
 */
package app.machineimage

import app.repository.MachineApi
import com.bumptech.glide.load.data.DataFetcher
import com.tortevio.unified.api.errorshandling.ApiException
import java.io.InputStream
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.Priority

/**
 * Fetches the machine image stream from the machine API for the model's machine and image width.
 */
class MachineImageFetcher(private val model:MachineImageLoadingModel) : DataFetcher<InputStream>, KoinComponent {
    /**
     * Resolved lazily through Koin when first read, which happens in loadData.
     */
    private val repository: MachineApi by inject()
    private val disposables = CompositeDisposable()
    private var stream: InputStream? = null

    /**
     * Disposing a CompositeDisposable is final: anything added to it afterwards is disposed at
     * once. This means the instance cannot load again after cleanup or cancel.
     */
    override fun cleanup() {
        this.disposables.dispose()
        this.stream?.close()
        this.stream = null
    }

    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
        // The stream is stored before onDataReady so that cleanup can close it. Any error that is
        // not already an ApiException is replaced by a generic unknown error, so Glide always
        // receives an ApiException.
        val disposable = this.repository.getRouteInfo(model.machine.machineId, model.imageWidth)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { responseBody ->
                    callback.onDataReady(responseBody.byteStream().also { this.stream = it })
                },
                { error:Throwable ->
                    callback.onLoadFailed(error as? ApiException ?: ApiException.unknownError("Machine image loading error"))
                }
            )

            this.disposables.add(disposable)
    }

    override fun cancel() {
        this.disposables.dispose()
    }

    override fun getDataClass(): Class<InputStream> {
        return InputStream::class.java
    }

    override fun getDataSource(): DataSource {
        return DataSource.REMOTE
    }
}
