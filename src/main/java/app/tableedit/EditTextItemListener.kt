/*
 * Receives Done presses and focused text edits from an EditTextItem.
 */
package app.tableedit

interface EditTextItemListener {

    fun onEnterPressed(item: EditTextItem)

    fun onTextChanged(item: EditTextItem?, text: String?)
}
