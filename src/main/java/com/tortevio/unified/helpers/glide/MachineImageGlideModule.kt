/*
 * Hooks a custom model loader into Glide so that image requests whose model is a
 * MachineImageLoadingModel are fetched as an InputStream, while applyOptions leaves Glide's
 * defaults untouched.
 */
package com.tortevio.unified.helpers.glide

import android.content.Context
import app.machineimage.MachineImageLoadingModel
import app.machineimage.MachineImageModelLoader
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule
import java.io.InputStream
import org.koin.core.component.KoinComponent

@GlideModule
class MachineImageGlideModule : AppGlideModule(), KoinComponent {

    override fun applyOptions(context: Context, builder: GlideBuilder) {}

    /**
     * Returning false stops Glide from scanning the manifest for older-style modules.
     */
    override fun isManifestParsingEnabled(): Boolean {
        return false
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        super.registerComponents(context, glide, registry)
        // append adds this loader after any loaders already registered for these model and data
        // types, so it does not replace them.
        registry.append(
            MachineImageLoadingModel::class.java,
            InputStream::class.java,
            MachineImageModelLoader.Factory()
        )
    }
}
