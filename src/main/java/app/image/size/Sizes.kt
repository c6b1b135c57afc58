package app.image.size

import coil.size.Size

/** True for the size that asks for the image's own dimensions. */
val Size.isOriginal: Boolean get() = this == Size.ORIGINAL
