/*
 * Ties a holder to its view type. out T lets a ViewHolder<Button> serve where a ViewHolder<View>
 * is wanted.
 */
package view

import android.view.View

interface ViewHolder<out T : View> : BaseViewHolder {
    val view: T
}
