package app.support

import android.graphics.Bitmap
import android.os.Build
import coil.size.Dimension
import coil.size.Scale
import coil.size.pxOrElse

/** The bitmap's config, or ARGB_8888 where it has none or a hardware one that can't be drawn into. */
val Bitmap.safeConfig: Bitmap.Config
    get() = config?.takeUnless { Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && it == Bitmap.Config.HARDWARE }
        ?: Bitmap.Config.ARGB_8888

/** Pixels of a set dimension; an undefined one gives the bound that lets [scale] pick the other side. */
fun Dimension.toPx(scale: Scale): Int = pxOrElse {
    when (scale) {
        Scale.FILL -> Int.MIN_VALUE
        Scale.FIT -> Int.MAX_VALUE
    }
}
