/*
 * Models one editable row in a RecyclerView list. createViewHolder inflates the row, caches the
 * holder and context, and wires the editor-action, text-change and container-click handlers. bind
 * copies the item's label, text, hint, input type, filters, colours and focusability onto those
 * views. Typed text is written back into text on every change but reaches the listener only while
 * the field has focus. Focus requested through onReset before a holder exists is remembered and
 * applied on the next bind. The character counter is shown only for multiline items that have a
 * maxLength.
 */
package app.tableedit

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.format.DecimalDigitsInputFilter
import app.i18n.moveCursorToEnd
import app.list.items.ListItemModel
import app.util.KeyboardUtils
import charlimit.CharLimitHelper
import com.tortevio.vallevel.R

open class EditTextItem(
    val listener: EditTextItemListener?, private val multiline: Boolean = false
) : ListItemModel() {

    /**
     * Both are assigned only in createViewHolder. focusEditText and updateLimitText read them
     * without an isInitialized check, so they must not run before that call.
     */
    lateinit var context: Context
    lateinit var editTextHolder: EditTextHolder

    @LayoutRes
    private var layoutRes: Int
    /**
     * Set by init from the multiline choice. bind may change it for capitalize and then writes it
     * onto the field.
     */
    var inputType: Int
    var label: String? = null
    var text: String? = null
    var hint: String? = null
    /**
     * maxLength becomes a LengthFilter and is also the counter's limit. secondaryLimit is passed
     * to a DecimalDigitsInputFilter.
     */
    var maxLength: Int? = null
    var secondaryLimit: Int? = null
    var focusable = false
    override var enabled = true
    var capitalize = false

    // Focus was requested before the view holder existed
    private var pendingFocus = false

    init {
        if (multiline) {
            layoutRes = R.layout.table_details_edit_text_multiline_holder_layout
            inputType = InputType.TYPE_CLASS_TEXT or
                    InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or
                    InputType.TYPE_TEXT_FLAG_MULTI_LINE or
                    InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        } else {
            layoutRes = R.layout.table_details_edit_text_holder_layout
            inputType = InputType.TYPE_CLASS_TEXT or
                    InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or
                    InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        }
    }

    /**
     * Returns false until a holder exists, so it can be queried before the row is created.
     */
    val isFocused: Boolean
        get() = this::editTextHolder.isInitialized && editTextHolder.editText.isFocused

    fun clearError() {
        if (this::editTextHolder.isInitialized) editTextHolder.editText.error = null
    }

    private fun resetLimitText() {
        // Single-line rows have no counter, so both limit methods return early for them.
        if (!multiline) return
        val limitTextView = editTextHolder.limitTextView
        CharLimitHelper.hideLimit(limitTextView)
    }

    private fun focusEditText() {
        KeyboardUtils.showKeyboard(context, editTextHolder.editText)
        editTextHolder.editText.moveCursorToEnd()
    }

    private fun updateLimitText(currentCharacterLimit: Int) {
        if (!multiline) return
        // Without maxLength no counter is shown. For example, with maxLength 200 and 37 characters
        // typed, showLimit receives 37 and 200.
        maxLength?.let {
            val limitTextView = editTextHolder.limitTextView
            CharLimitHelper.showLimit(
                context, limitTextView, currentCharacterLimit, maxLength!!
            )
        }
    }

    override fun onReset() {
        super.onReset()
        // Without a view, focus is deferred to bind through pendingFocus; otherwise the keyboard
        // opens now and the cursor moves to the end.
        if (!this::editTextHolder.isInitialized) {
            pendingFocus = true
        } else {
            focusEditText()
        }
    }

    override fun bind(holder: RecyclerView.ViewHolder, position: Int) {
        // The adapter's holder and position are ignored; the item binds to its own cached holder.
        bind()
    }

    fun bind() {
        // Before createViewHolder there is nothing to bind, so the call does nothing.
        if (!this::editTextHolder.isInitialized) return
        editTextHolder.label.text = label.orEmpty()

        // setText fires the TextWatcher, which stores the text again; the listener hears about it
        // only if the field already has focus.
        editTextHolder.editText.setText(text)
        editTextHolder.editText.hint = hint
        // The flags change the stored inputType itself, so the change stays in effect on every
        // later bind.
        if (capitalize) {
            // Capitalize every character instead of only sentence starts
            inputType = inputType or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
            inputType = inputType and InputType.TYPE_TEXT_FLAG_CAP_SENTENCES.inv()
        }
        editTextHolder.editText.inputType = inputType
        editTextHolder.editText.isEnabled = enabled
        editTextHolder.editText.isSingleLine = !multiline

        // The filter array is replaced on each bind, so earlier limits do not linger; with neither
        // limit set, the field gets an empty array.
        val inputFilters = mutableListOf<InputFilter>()
        maxLength?.let {
            inputFilters.add(InputFilter.LengthFilter(maxLength!!))
        }
        secondaryLimit?.let {
            inputFilters.add(DecimalDigitsInputFilter(secondaryLimit!!))
        }
        editTextHolder.editText.filters = inputFilters.toTypedArray()

        val textColor = if (enabled) {
            ContextCompat.getColor(context, R.color.info_value_text_view_editable_color)
        } else {
            ContextCompat.getColor(context, R.color.info_value_text_view_not_editable_color)
        }
        editTextHolder.editText.setTextColor(textColor)
        editTextHolder.container.isFocusableInTouchMode = focusable
        editTextHolder.container.isFocusable = focusable

        // Runs after all other view setup, so deferred focus lands on a fully configured field.
        // The flag is then cleared so the focus happens only once.
        if (pendingFocus) {
            focusEditText()
            pendingFocus = false
        }
    }

    override fun createViewHolder(
        context: Context, parent: ViewGroup, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
    ): RecyclerView.ViewHolder {
        this.context = context
        // Each call replaces the cached holder, so the item always drives the most recently
        // created row.
        editTextHolder = EditTextHolder.create(context, parent, layoutRes)

        editTextHolder.editText.setOnEditorActionListener(object : TextView.OnEditorActionListener {

            override fun onEditorAction(textView: TextView?, action: Int, keyEvent: KeyEvent?): Boolean {
                // Only the Done action is consumed. Returning false for other actions leaves them
                // to the default handling.
                if (action == EditorInfo.IME_ACTION_DONE) {
                    // The counter is hidden and the keyboard closed before the listener is told.
                    resetLimitText()
                    KeyboardUtils.hideKeyboard(context, editTextHolder.editText)
                    listener?.onEnterPressed(this@EditTextItem)
                    return true
                }
                return false
            }
        })

        editTextHolder.editText.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                text = s.toString()
                // The focus check keeps programmatic updates, such as setText in bind, away from
                // the counter and the listener.
                if (editTextHolder.editText.isFocused) {
                    updateLimitText(s.toString().length)
                    listener?.onTextChanged(this@EditTextItem, text)
                }
            }

            override fun afterTextChanged(s: Editable?) = Unit
        })

        // A tap opens the keyboard and shows the counter for the current length; rows that are not
        // enabled ignore taps.
        editTextHolder.container.setOnClickListener {
            if (enabled) {
                updateLimitText(editTextHolder.editText.text.toString().length)
                KeyboardUtils.showKeyboard(context, editTextHolder.editText)
            }
        }

        return editTextHolder
    }
}
