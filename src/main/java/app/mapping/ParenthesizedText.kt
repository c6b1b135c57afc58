/*
 * Returns the part of a timezone name between the first '(' and the next ')'; a null name gives
 * null.
 */
package app.mapping

import app.profile.Timezone

fun Timezone.extractParenthesizedText(): String? = name?.substringAfter("(")?.substringBefore(")")
