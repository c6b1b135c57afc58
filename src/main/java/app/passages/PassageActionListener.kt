/*
 * Callback interface the passages list uses for row selection and delete taps.
 */
package app.passages

import app.fleet2.TaxPassage

interface PassageActionListener {
    fun onPassageSelected(passage: TaxPassage)
    fun onPassageClicked(passage: TaxPassage)
}
