package app.machineimage

import app.mapping.machineIdLabel
import com.bumptech.glide.load.model.ModelLoader
import java.io.InputStream

/**
 * Model loader that builds the data fetchers for machine image models.
 */
class MachineImageModelLoader : fq.n_2<MachineImageLoadingModel, InputStream> {
    override fun buildLoadData(model: MachineImageLoadingModel, width: Int, height: Int, options: xp.g_2):  ModelLoader.LoadData<InputStream>? {
        // The key is built from the machine and the model's requested width, not from the width
        // and height passed in here.
        return  ModelLoader.LoadData(uq.b_2(model.machine.machineIdLabel(model.imageWidth)!!), MachineImageFetcher(model))
    }

    /**
     * Every model of this type is accepted.
     */
    override fun handles(model: MachineImageLoadingModel): Boolean {
        return true // Handle all of these image loading models
    }

    class Factory : fq.o<MachineImageLoadingModel, InputStream> {
        override fun build(multiFactory: fq.r_2): fq.n_2<MachineImageLoadingModel, InputStream> {
            return MachineImageModelLoader()
        }

        override fun teardown() {}
    }
}
