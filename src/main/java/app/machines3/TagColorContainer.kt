/*
 * Immutable pair of color resource ids for a tag's background and text.
 */
package app.machines3

import androidx.annotation.ColorRes

data class TagColorContainer(
    @ColorRes val backgroundColorId: Int,
    @ColorRes val textColorId: Int
)
