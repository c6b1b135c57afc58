/*
 * Holds the views of one photo row, looked up once when the holder is built. PhotoItem owns the
 * rest: it creates the holder through create, then toggles these views between photo, placeholder,
 * loading and error states. The field names do not follow the view ids. cameraButton is looked up
 * by the remove id, and PhotoItem wires it to removing the photo. deleteButton is looked up by the
 * replace id, and PhotoItem wires it to requesting a new photo.
 */
package app.photo2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import app.list.items.BaseViewHolder
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

class PhotoHolder(view: View) : BaseViewHolder(view) {

    val container = view.findViewById<RelativeLayout>(ViewIds.photoContainer)
    val cardView = view.findViewById<CardView>(ViewIds.photoCard)
    val topImage = view.findViewById<ImageView>(ViewIds.placeholderImage)
    val bottomImage = view.findViewById<ImageView>(ViewIds.photoImage)

    val imageContainer = view.findViewById<RelativeLayout>(ViewIds.photoImageContainer)

    val cameraButton = view.findViewById<ImageButton>(ViewIds.removePhotoButton)
    val deleteButton = view.findViewById<ImageButton>(ViewIds.replacePhotoButton)
    val addButton = view.findViewById<Button>(ViewIds.addPhotoButton)

    val emptyLabel = view.findViewById<TextView>(ViewIds.placeholderText)

    val loadingContainer = view.findViewById<RelativeLayout>(ViewIds.photoLoadingContainer)
    val progressBar = view.findViewById<ProgressBar>(ViewIds.photoLoadingProgress)
    val errorContainer = view.findViewById<RelativeLayout>(ViewIds.photoErrorContainer)
    val errorLabel = view.findViewById<TextView>(ViewIds.photoErrorText)

    companion object {

        // The layout is inflated with attachToRoot false because the RecyclerView attaches the
        // returned holder's view itself.
        fun create(context: Context, parent: ViewGroup): PhotoHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.table_details_photo_holder_layout, parent, false)
            return PhotoHolder(view)
        }

    }

}
