/*
 * Places the cursor after the last character of the EditText's text.
 */
package app.i18n

import android.widget.EditText

fun EditText.moveCursorToEnd() = setSelection(text.length)
