/*
 * Immutable tag title together with its text and background color resource ids.
 */
package app.machines3

import androidx.annotation.ColorRes

data class TagItem(
    val title: String,
    @ColorRes val titleColorId: Int,
    @ColorRes val backgroundColorId: Int
)
