/*
 * Builds a TextIndent whose two indents are each passed through a0_2.e with the same fraction.
 */
package app.text

import m2.a0_2

fun lerp(
  start: TextIndent,
  stop: TextIndent,
  fraction: Float
): TextIndent {
  return TextIndent(
      firstLine = a0_2.e(
          start.firstLine,
          stop.firstLine,
          fraction),
      restLine = a0_2.e(start.restLine, stop.restLine, fraction))
}
