/*
 * Shows the text of a conversation part's first block as a Compose TemporaryExpectations element
 * inside the row's ComposeView. The element is wrapped in the SDK theme with 16 dp of horizontal
 * padding, and each bind replaces the view's earlier content.
 */
package io.intercom.android.sdk.views.holder

import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.recyclerview.widget.RecyclerView
import io.intercom.android.sdk.R
import io.intercom.android.sdk.m5.IntercomTheme
import io.intercom.android.sdk.m5.components.TemporaryExpectations
import io.intercom.android.sdk.models.Part

internal class TemporaryExpectationsViewHolder(val itemView: View) :
    RecyclerView.ViewHolder(itemView), ConversationPartViewHolder {

    override fun bind(part: Part, blocksLayout: ViewGroup) {
        val composeView = itemView.findViewById<ComposeView>(R.id.compose_view)

        composeView.setContent {
            IntercomTheme {
                Box(modifier = Modifier.padding(horizontal = 16.dp)) {
                    // Expects the part to have at least one block, because indexing an empty list
                    // throws IndexOutOfBoundsException.
                    val text = part.blocks[0].text
                    TemporaryExpectations(text = text)
                }
            }
        }
    }
}
