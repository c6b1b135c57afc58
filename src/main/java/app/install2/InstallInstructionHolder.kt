/*
 * Inflates the instruction cell layout and looks up its icon and label views by id once. Binding
 * code can then set them directly on every bind.
 */
package app.install2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

class InstallInstructionHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val container: RelativeLayout = itemView.findViewById(ViewIds.instructionContainer)
    val icon: ImageView = itemView.findViewById(ViewIds.instructionIcon)
    val label: TextView = itemView.findViewById(ViewIds.instructionLabel)

    companion object {
        fun create(context: Context, parent: ViewGroup):InstallInstructionHolder {
            // Passing the parent with attachToRoot false lets the layout's parameters be resolved
            // against the parent, while RecyclerView itself adds the view later.
            val view = LayoutInflater.from(context).inflate(R.layout.install_device_instruction_cell, parent, false)
            return InstallInstructionHolder(view)
        }
    }
}
