/*
 * Loads machine images into ImageViews through Glide. Every entry point ends in
 * loadMachineImageWithFallback. loadMachineImage and the thumbnail variant fix the width at 200,
 * and loadMachineImageSized supplies the default photo placeholder. The MachineImageLoadingModel
 * built here is what MachineImageModelLoader receives.
 */
package app.machineimage

import android.content.Context
import android.widget.ImageView
import app.fleet2.Machine
import app.mapping.hasLinkedOwner
import com.tortevio.vallevel.R
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.Glide

class MachineImageLoader {
    companion object {
        fun loadMachineImage(context:Context, imageView: ImageView, machine: Machine):Unit {
            // Goes through loadMachineImageSized, so the default placeholder is used at width 200.
            loadMachineImageSized(context, imageView, machine, 200)
        }

        /**
         * Machines without a linked owner get the fallback drawable directly and no request is
         * made. Otherwise the fallback is also Glide's placeholder while loading, the result is
         * center-cropped, and remote loads fade in.
         */
        fun loadMachineImageWithFallback(context:Context, imageView: ImageView, machine: Machine, imageWidth:Int, fallbackImageId:Int):Unit {
            if (machine.hasLinkedOwner()) {
                // Load the machine image only when the machine is linked to an owner.
                val machineImage = MachineImageLoadingModel(machine, imageWidth)

                Glide.with(context)
                    .load(machineImage)
                    .transition(DrawableTransitionOptions.with(
                        RemoteFadeTransitionFactory()
                    ))
                    .apply(RequestOptions().placeholder(fallbackImageId).centerCrop())
                    .into(imageView)
            } else {
                // Show a placeholder and don't try to load the image
                imageView.setImageResource(fallbackImageId)
            }
        }

        fun loadMachineThumbnailWithFallback(context:Context, imageView: ImageView, machine: Machine, fallbackImageId:Int):Unit {
            val imageWidth = 200
            loadMachineImageWithFallback(context, imageView, machine, imageWidth, fallbackImageId)
        }

        fun loadMachineImageSized(context:Context, imageView: ImageView, machine:Machine, imageWidth:Int):Unit {
            loadMachineImageWithFallback(context, imageView, machine, imageWidth, R.drawable.icon_photo_placeholder)
        }
    }
}
