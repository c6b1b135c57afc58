/*
 * Interpolates both fields with Compose's lerp, so fraction 0.5 between scaleX 1 and 2 gives 1.5.
 */
package app.text

import androidx.compose.ui.util.lerp

fun lerp(
  start: TextGeometricTransform,
  stop: TextGeometricTransform,
  fraction: Float
) = TextGeometricTransform(
    lerp(start.scaleX, stop.scaleX, fraction),
    lerp(start.skewX, stop.skewX, fraction))
