/*
 * Holds the first-line and remaining-line indents as Long values, both t_2.e(0) by default. It
 * compares, hashes and prints them through s_2.e, s_2.i and s_2.j.
 */
package app.text

import a3.s_2
import a3.t_2

class TextIndent(
  val firstLine: Long = t_2.e(0),
  val restLine: Long = t_2.e(0)
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    if (other !is TextIndent) {
      return false
    }
    if (!s_2.e(firstLine, other.firstLine)) {
      return false
    }
    return s_2.e(restLine, other.restLine)
  }

  override fun hashCode(): Int {
    // Uses the same multiply-by-31 combination as TextGeometricTransform.
    return s_2.i(firstLine) * 31 + s_2.i(restLine)
  }

  override fun toString(): String {
    return "TextIndent(firstLine=" + s_2.j(firstLine) + ", restLine=" + s_2.j(
        restLine) + ')'
  }

  companion object {
    val Default = TextIndent()
  }
}
