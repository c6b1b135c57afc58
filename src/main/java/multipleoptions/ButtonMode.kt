/*
 * Lists the button modes a multiple-options screen can show, each paired with an integer code.
 */
package multipleoptions

enum class ButtonMode(val mode: Int)
{
    noButton(0),
    selectDeselectButton(1),
    clearButton(2)
}
