package app.machineimage

import app.mapping.machineIdLabel
import java.io.InputStream

/**
 * Model loader that builds the data fetchers for machine image models.
 */
class MachineImageModelLoader : fq.n_2<MachineImageLoadingModel, InputStream> {
    override fun b(model: MachineImageLoadingModel, width: Int, height: Int, options: xp.g_2):  fq.n_2.a_2<InputStream>? {
        // The key is built from the machine and the model's requested width, not from the width
        // and height passed in here.
        return  fq.n_2.a_2(uq.b_2(machineIdLabel(model.machine, model.imageWidth)), MachineImageFetcher(model))
    }

    /**
     * Every model of this type is accepted.
     */
    override fun a(model: MachineImageLoadingModel): Boolean {
        return true // Handle all of these image loading models
    }

    class Factory : fq.o<MachineImageLoadingModel, InputStream> {
        override fun b(multiFactory: fq.r_2): fq.n_2<MachineImageLoadingModel, InputStream> {
            return MachineImageModelLoader()
        }
    }
}
