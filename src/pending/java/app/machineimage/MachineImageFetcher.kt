package app.machineimage

import app.repository.MachineApi
import com.tortevio.unified.api.errorshandling.ApiException
import java.io.InputStream
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Fetches the machine image stream from the machine API for the model's machine and image width.
 */
class MachineImageFetcher(private val model:MachineImageLoadingModel) : yp.d_2<InputStream>, KoinComponent {
    private val repository: MachineApi by inject()
    private val disposables = qz.a_2()

    override fun b() {
        this.disposables.d()
    }

    override fun c(priority: up.i_2, callback: yp.d_2.a_2<in InputStream>) {
        // Errors other than ApiException are replaced by a generic ApiException, so the callback
        // always receives one, and the original message is lost.
        val disposable = this.repository.getRouteInfo(model.machine.machineId, model.imageWidth)
            .K(g00.a_2.b())
            .B(pz.a_2.a())
            .H(
                { responseBody ->
                    callback.h(responseBody.a())
                },
                { error:Throwable ->
                    callback.e(error as? ApiException ?: ApiException.fromMessage("Machine image loading error"))
                }
            )

            // The subscription is kept so that cleanup and cancel can dispose of it.
            this.disposables.c(disposable)
    }

    override fun cancel() {
        this.disposables.d()
    }

    override fun a(): Class<InputStream> {
        return InputStream::class.java
    }

    /**
     * The remote source is what lets RemoteFadeTransitionFactory fade these images in.
     */
    override fun d(): xp.a_2 {
        return xp.a_2.REMOTE
    }
}
