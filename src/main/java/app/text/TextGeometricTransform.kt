/*
 * Immutable value that holds a horizontal scale and a skew, with a Default of scale 1 and skew 0.
 * equals, hashCode and toString all use both floats, so two instances with the same scale and skew
 * count as equal.
 */
package app.text

class TextGeometricTransform(
  val scaleX: Float = 1f,
  val skewX: Float = 0f
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    if (other !is TextGeometricTransform) {
      return false
    }
    if (scaleX != other.scaleX) {
      return false
    }
    return skewX == other.skewX
  }

  override fun hashCode(): Int {
    return scaleX.hashCode() * 31 + skewX.hashCode()
  }

  override fun toString(): String {
    return "TextGeometricTransform(scaleX=" + scaleX + ", skewX=" + skewX + ')'
  }

  companion object {
    val Default = TextGeometricTransform(
        1f,
        0f)
  }
}
