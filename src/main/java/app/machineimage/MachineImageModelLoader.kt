/*
 * Glide model loader that turns each MachineImageLoadingModel into a MachineImageFetcher. Its
 * Factory builds a new loader on each build call.
 */
package app.machineimage

import app.mapping.machineIdLabel
import com.bumptech.glide.load.model.ModelLoader
import java.io.InputStream
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.load.Options
import com.bumptech.glide.signature.ObjectKey
import com.bumptech.glide.load.model.ModelLoaderFactory

/**
 * Model loader that builds the data fetchers for machine image models.
 */
class MachineImageModelLoader : ModelLoader<MachineImageLoadingModel, InputStream> {
    override fun buildLoadData(model: MachineImageLoadingModel, width: Int, height: Int, options: Options):  ModelLoader.LoadData<InputStream>? {
        // The cache key comes from machineIdLabel applied to the model's width, and !! throws a
        // NullPointerException if that label is null. The width and height Glide passes in are not
        // used; the model's own width is.
        return  ModelLoader.LoadData(ObjectKey(model.machine.machineIdLabel(model.imageWidth)!!), MachineImageFetcher(model))
    }

    override fun handles(model: MachineImageLoadingModel): Boolean {
        return true // Handle all of these image loading models
    }

    class Factory : ModelLoaderFactory<MachineImageLoadingModel, InputStream> {
        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<MachineImageLoadingModel, InputStream> {
            return MachineImageModelLoader()
        }

        override fun teardown() {}
    }
}
