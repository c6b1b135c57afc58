/*
 * Holds the title and value text views of one install info cell so that a list item can set their
 * text when it binds.
 */
package app.install.info

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

class InstallInfoHolder
/**
 * Finds the views of an install info cell
 *
 * @param view View to initialize and hold
 */
    (view: View) : RecyclerView.ViewHolder(view) {

    private var container = view.findViewById<RelativeLayout>(ViewIds.installInfoContainer)
    var title =
        view.findViewById<TextView>(ViewIds.installInfoTitle)
        // Outside code can read these views to set their text, but cannot swap them for other
        // views.
        private set
    var value =
        view.findViewById<TextView>(ViewIds.installInfoValue)
        private set


    companion object Factory {
        /**
         * Inflates with attachToRoot false because RecyclerView adds the item view to the parent
         * itself; the parent only supplies the layout params.
         */
        fun create(context: Context, parent: ViewGroup): InstallInfoHolder =
            InstallInfoHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.install_info_cell, parent, false
                )
            )
    }
}
