/*
 * Localizes a string through StringResolver.getInstance().
 */
package app.i18n

import app.strings.StringResolver

fun String.normalize(): String = StringResolver.getInstance().localize(this)
