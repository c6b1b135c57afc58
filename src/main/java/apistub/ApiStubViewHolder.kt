package apistub

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.unified.ViewIds

/**
 * All three views are looked up once at construction. The inflated layout must contain every id,
 * because a null result fails when assigned to these non-null properties.
 */
class ApiStubViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val row: LinearLayout = itemView.findViewById(ViewIds.stub_group_row)
    val title: TextView = itemView.findViewById(ViewIds.stub_group_title)
    val icon: ImageView = itemView.findViewById(ViewIds.stub_group_icon)

    /** A factory that can be used to create instances of [ApiStubViewHolder].  */
    companion object FACTORY {
        /**
         * Create a new [ApiStubViewHolder].
         *
         * @param itemView The view from which the ViewHolder will be created.
         * @return A new instance of [ApiStubViewHolder].
         */
        fun create(itemView: View): ApiStubViewHolder {
            return ApiStubViewHolder(itemView)
        }
    }
}
