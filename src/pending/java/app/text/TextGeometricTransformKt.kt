package app.text

import b3.a_2

/**
 * Interpolates scaleX and skewX independently, using the same fraction for both.
 */
fun lerp(
  start: TextGeometricTransform,
  stop: TextGeometricTransform,
  fraction: Float
) = TextGeometricTransform(
    a_2.a(start.scaleX, stop.scaleX, fraction),
    a_2.a(start.skewX, stop.skewX, fraction))
