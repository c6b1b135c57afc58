/*
 * Holder base exposing a root view for styling and an expanded flag that decides whether the
 * divider is drawn below it.
 */
package app.list.items

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.koin.core.component.KoinComponent

abstract class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view), KoinComponent {

    val rootView: View = view

    var expanded = false
}
