/*
 * Shows one photo slot as a list row and keeps its views in step with the current photo.
 * createViewHolder stores the context and holder and wires the clicks, and every bind calls
 * refreshView to redraw from the fields. Add and replace go through requestPhotoSource. Remove,
 * and any image delivered by the ImagePicker to onImageResult, first update photo, then call
 * refreshView, then notify actionListener.
 */
package app.photo2

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import i18n.normalize
import com.bumptech.glide.Glide
import app.list.items.ListItemModel
import app.machines3.ParcelableImageItem
import app.photo.ImagePicker
import app.photo.ImageResultListener
import com.tortevio.vallevel.R

import java.util.Date

class PhotoItem(private val actionListener: PhotoActionListener?, private val requestHandler: PhotoRequestHandler? = null) : ListItemModel(), ImageResultListener {

    /**
     * Kept as a field so a progress request made before the holder exists is applied later, when
     * refreshView calls updateProgressVisibility.
     */
    private var showProgress = false

    lateinit var context: Context
    /**
     * Set only in createViewHolder. refreshView and updateProgressVisibility check isInitialized,
     * but clearErrorText and updateButtons do not, so calling those two first throws
     * UninitializedPropertyAccessException.
     */
    lateinit var photoHolder: PhotoHolder

    private var photoSource: ImagePicker? = null
    var placeholderRes: Int? = null
    var placeholderText: String = ""
    var photo: ParcelableImageItem? = null
    /**
     * Gates the action buttons: when false, updateButtons hides add, replace and remove whatever
     * the photo is.
     */
    var enabled2 = false
    /**
     * Crops only images wider than tall; fitToCard crops every image.
     */
    var landscapeCrop: Boolean = false
    var fitToCard: Boolean = false

    init {
        enabled = false
    }

    /**
     * Registers this item as the picker's listener, so a chosen image arrives in onImageResult.
     */
    fun setPhotoSource(photoSource: ImagePicker?) {
        this.photoSource = photoSource
        this.photoSource?.setListener(this)
    }

    private fun onPhotoEdit(item: PhotoItem, view: View) {
        item.actionListener?.onPhotoEdit(item, item.photo)
    }

    private fun onAddClick(item: PhotoItem, view: View) {
        item.requestPhotoSource()
    }

    /**
     * The photo is cleared and the view redrawn before the listener hears about it, so the
     * listener sees null.
     */
    private fun onRemoveClick(item: PhotoItem, view: View) {
        item.photo = null
        item.refreshView()
        item.actionListener?.onPhotoChanged(item, item.photo)
    }

    private fun onRetakeClick(item: PhotoItem, view: View) {
        item.requestPhotoSource()
    }

    override fun bind(holder: RecyclerView.ViewHolder, position: Int) {
        refreshView()
    }

    override fun createViewHolder(context: Context, parent: ViewGroup, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>): RecyclerView.ViewHolder {
        this.context = context
        // Each call replaces the stored holder, so refreshView and the other updates affect only
        // the most recently created holder.
        photoHolder = PhotoHolder.create(context, parent)
        val photoHolder = photoHolder

        val item = this

        // Fires even when no photo is set, in which case the listener receives null.
        photoHolder.container.setOnClickListener { onPhotoEdit(item, it) }
        photoHolder.addButton.setText("+ " + normalize("add_photo"))
        photoHolder.addButton.setOnClickListener { onAddClick(item, it) }
        photoHolder.cameraButton.setOnClickListener { onRemoveClick(item, it) }
        photoHolder.deleteButton.setOnClickListener { onRetakeClick(item, it) }

        return photoHolder
    }

    fun clearErrorText() {
        photoHolder.errorLabel.setText("")
        photoHolder.errorContainer.visibility = View.GONE
    }

    fun showProgress() {
        showProgress = true
        updateProgressVisibility()
    }

    fun hideProgress() {
        showProgress = false
        updateProgressVisibility()
    }

    private fun updateProgressVisibility() {
        if (!::photoHolder.isInitialized) return
        if (showProgress) {
            photoHolder.progressBar.visibility = View.VISIBLE
            photoHolder.loadingContainer.visibility = View.VISIBLE
            photoHolder.imageContainer.visibility = View.GONE
        } else {
            photoHolder.progressBar.visibility = View.GONE
            photoHolder.loadingContainer.visibility = View.GONE
            photoHolder.imageContainer.visibility = View.VISIBLE
        }
    }

    /**
     * The timestamp is not kept. A new image item replaces any previous photo, holding the camera
     * bitmap and the map bitmap.
     */
    override fun onImageResult(icon: Bitmap?, mapIcon: Bitmap?, timestamp: Date?) {
        val image = ParcelableImageItem()
        image.icon = icon
        image.mapIcon = mapIcon
        photo = image
        refreshView()
        actionListener?.onPhotoChanged(this, image)
    }

    fun requestPhotoSource() {
        // A missing handler counts as not handled. If the handler returns true, the picker dialog
        // is skipped; with neither a handler nor a picker, nothing happens.
        val handled = requestHandler?.handlePhotoRequest(this) ?: false
        if (!handled && photoSource != null) {
            photoSource!!.showDialog(normalize("choose_photo_source"), "")
        }
    }

    /**
     * Example: with enabled2 true and no photo, only add shows. After a photo is set, add hides
     * and both replace and remove show.
     */
    fun updateButtons() {
        if (enabled2) {
            if (photo == null) {
                photoHolder.addButton.visibility = View.VISIBLE
                photoHolder.deleteButton.visibility = View.GONE
                photoHolder.cameraButton.visibility = View.GONE
            } else {
                photoHolder.addButton.visibility = View.GONE
                photoHolder.deleteButton.visibility = View.VISIBLE
                photoHolder.cameraButton.visibility = View.VISIBLE
            }
        } else {
            photoHolder.addButton.visibility = View.GONE
            photoHolder.deleteButton.visibility = View.GONE
            photoHolder.cameraButton.visibility = View.GONE
        }
    }

    fun refreshView() {
        if (!::photoHolder.isInitialized) {
            return
        }

        // A highlighted row gets rounded corners from the dimension resource; otherwise the
        // corners are square.
        if (highlighted) {
            photoHolder.cardView.radius = context.resources.getDimension(R.dimen.card_cell_corner_radius)
        } else {
            photoHolder.cardView.radius = 0.0f
        }

        photo?.let {
            // The icon is preferred, and mapIcon is used only when icon is null.
            val path = it.icon ?: it.mapIcon

            Glide.with(context).load(path).into(photoHolder.bottomImage)
            photoHolder.bottomImage.visibility = View.VISIBLE

            // Example: with landscapeCrop on, a 1600 by 900 bitmap uses CENTER_CROP with adjusted
            // bounds, while a 900 by 1600 one uses FIT_CENTER. A null bitmap also falls to
            // FIT_CENTER unless fitToCard is set.
            if (fitToCard || (landscapeCrop && path != null && path.width > path.height)) {
                photoHolder.bottomImage.adjustViewBounds = true
                photoHolder.bottomImage.scaleType = ImageView.ScaleType.CENTER_CROP
            } else {
                photoHolder.bottomImage.adjustViewBounds = false
                photoHolder.bottomImage.scaleType = ImageView.ScaleType.FIT_CENTER
            }

            photoHolder.topImage.visibility = View.GONE
            photoHolder.emptyLabel.visibility = View.GONE
        } ?: run {
            photoHolder.bottomImage.visibility = View.GONE

            // Placeholder text takes priority over the placeholder image. When placeholderRes is
            // null, topImage is still shown with whatever image it already held.
            if (placeholderText.isNotEmpty()) {
                photoHolder.emptyLabel.visibility = View.VISIBLE
                photoHolder.emptyLabel.text = placeholderText
                photoHolder.topImage.visibility = View.GONE
            } else {
                photoHolder.emptyLabel.visibility = View.GONE
                placeholderRes?.let { photoHolder.topImage.setImageResource(it) }
                photoHolder.topImage.visibility = View.VISIBLE
            }
        }

        updateButtons()
        // Progress is applied last, so an active progress state hides imageContainer even though
        // the photo was just loaded into it.
        updateProgressVisibility()
    }

}
