/*
 * Drives one gallery row in a list. createViewHolder inflates a GalleryHolder, stores the context
 * and wires a three-column grid to a fresh GalleryFileAdapter. After that, bind and each file
 * event call updateView, which pushes the title, counts, limit text and files into the views. The
 * adapter reports taps back through GalleryFileListener, and the image picker delivers new photos
 * through ImageResultListener. Each event that can change the list is forwarded to the
 * GalleryCallback. Files marked selected stay in the list but are left out of the subtitle count
 * and of the preview list.
 */
package gallery

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import i18n.normalize
import app.list.items.ListItemModel
import app.machines3.ParcelableImageItem
import app.photo.ImagePicker
import app.photo.ImageResultListener
import java.util.Date

class GalleryController(private val callback: GalleryCallback?) : ListItemModel(), GalleryFileListener, ImageResultListener {
    fun getGalleryHolder(): GalleryHolder {
        return galleryHolder
    }

    fun setContext(context: Context) {
        this.context = context
    }

    fun setEditable(editable: Boolean) {
        this.editable = editable
    }

    fun setFiles(files: List<ParcelableImageItem>) {
        this.files = files
    }

    fun setLimit(limit: Int?) {
        this.limit = limit
    }

    fun setGalleryHolder(galleryHolder: GalleryHolder) {
        this.galleryHolder = galleryHolder
    }

    /**
     * Registers this controller so that picked photos arrive in onImageResult; with a null picker,
     * onAddClicked does nothing.
     */
    fun setPhotoPicker(photoPicker: ImagePicker?) {
        this.photoPicker = photoPicker
        if (photoPicker != null) {
            photoPicker.setListener(this)
        }
    }

    fun setRemovable(removable: Boolean) {
        this.removable = removable
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    /**
     * These three are set only by createViewHolder; reading context or fileAdapter before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    private lateinit var galleryHolder: GalleryHolder
    private lateinit var fileAdapter: GalleryFileAdapter
    private var files: List<ParcelableImageItem> = emptyList()
    private var editable: Boolean = false

    private var title: String? = null
    private var photoPicker: ImagePicker? = null
    private var removable: Boolean = false
    /**
     * Maximum number of files, where null means no limit; here it only sets the limit text and is
     * passed on to the adapter, which dims and blocks the add tile.
     */
    private var limit: Int? = null

    /**
     * Needs context and galleryHolder already set, as createViewHolder does; each call replaces
     * the adapter.
     */
    fun setupRecyclerView() {
        fileAdapter = GalleryFileAdapter(this.getContext(), this)

        val layoutManager: RecyclerView.LayoutManager = GridLayoutManager(this.getContext(), 3)
        galleryHolder.recyclerView.setLayoutManager(layoutManager)
        galleryHolder.recyclerView.setAdapter(fileAdapter)
    }

    fun updateView() {
        // Before a holder exists, setters and file events only change state and draw nothing.
        if (!::galleryHolder.isInitialized) { return }

        val title = this.title
        galleryHolder.titleText.text = title ?: ""

        val files = this.getActiveFiles()
        val filesCount = files.size

        // Counts only unselected files: with three files of which one is marked selected, the
        // subtitle shows 2.
        galleryHolder.subtitleText.text = filesCount.toString()

        val limit = this.limit
        if (limit != null) {
            // Wraps the localized limit description, formatted with the limit, in parentheses.
            galleryHolder.countText.text = "(" + String.format(
                normalize("gallery_files_limit_description"),
                limit.toInt()
            ) + ")"
        } else {
            galleryHolder.countText.text = ""
        }

        // The adapter gets all files, selected ones included, so marked files stay visible as
        // faded cells that can be restored.
        fileAdapter.setFiles(this.getFiles())
        fileAdapter.setEditable(this.editable)
        fileAdapter.setLimit(limit)
        // setFiles and setEditable have already rebuilt the adapter's items; the full refresh also
        // rebinds the add tile so the new limit takes effect.
        fileAdapter.notifyDataSetChanged()

        galleryHolder.emptyText.text = normalize("gallery_photos_no_photos")

        // Checks all files, not only active ones, so the grid stays visible when every file is
        // marked. When editable, the grid also stays visible with no files, because it then holds
        // the add tile and its text cell.
        if ((this.files.size > 0) || editable) {
            galleryHolder.recyclerView.visibility = View.VISIBLE
            galleryHolder.emptyText.visibility = View.GONE
        } else {
            galleryHolder.recyclerView.visibility = View.GONE
            galleryHolder.emptyText.visibility = View.VISIBLE
        }
    }

    override fun onImageResult(original: Bitmap?, icon: Bitmap?, date: Date?) {
        // Builds a new item whose icon is the full bitmap and whose mapIcon is the second bitmap.
        val file = ParcelableImageItem()
        file.icon = original
        file.mapIcon = icon

        // Appends to a copy rather than to the stored list, which may be a read-only list given to
        // setFiles.
        val files: MutableList<ParcelableImageItem> = ArrayList<ParcelableImageItem>()
        files.addAll(this.getFiles())
        files.add(file)

        this.files = files

        // Redraws before notifying, and the callback receives all files, selected ones included.
        updateView()

        if (callback != null) {
            callback.onFilesChanged(this, this.getFiles())
        }
    }

    // GalleryFileListener
    override fun onFilePreview(file: ParcelableImageItem) {
        if (callback != null) {
            // Only unselected files go to the callback, so the preview set matches the subtitle
            // count.
            callback.onFileOpened(this, file, this.getActiveFiles())
        }
    }

    /**
     * The adapter has already set selected to true before this call. When removable, the item is
     * dropped by equality. Otherwise it stays in the list marked, drawn faded with a restore
     * button and excluded from the active files.
     */
    override fun onFileRemove(file: ParcelableImageItem) {
        if (removable) {
            val files: MutableList<ParcelableImageItem> = ArrayList<ParcelableImageItem>()

            for (item in this.files) {
                if (item != file) {
                    files.add(item)
                }
            }

            this.files = files
        }

        updateView()

        if (callback != null) {
            callback.onFilesChanged(this, this.getFiles())
        }
    }

    /**
     * Called after an item's selected flag was cleared or toggled, so only a redraw and a
     * notification are needed.
     */
    override fun onFileChanged(file: ParcelableImageItem) {
        updateView()

        if (callback != null) {
            callback.onFilesChanged(this, this.getFiles())
        }
    }

    override fun onAddClicked() {
        // Without a picker the tap does nothing; the adapter has already refused the tap if the
        // limit was reached.
        if (photoPicker != null) {
            photoPicker!!.showDialog(normalize("choose_photo_source"), "")
        }
    }

    // ListItemModel
    override fun bind(holder: RecyclerView.ViewHolder, index: Int) {
        // Ignores holder and index and redraws through the stored galleryHolder, the one created
        // in createViewHolder.
        updateView()
    }

    override fun createViewHolder(
        context: Context,
        parent: ViewGroup,
        adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
    ): RecyclerView.ViewHolder {
        // The order matters: setupRecyclerView reads the context and the holder set by the two
        // calls before it.
        this.setContext(context)

        this.setGalleryHolder(GalleryHolder.Factory.create(context, parent))

        this.setupRecyclerView()
        return this.getGalleryHolder()
    }

    /**
     * Returns a new list of the files whose selected flag is false, or an empty list if there are
     * none.
     */
    fun getActiveFiles(): MutableList<ParcelableImageItem> {
        val files: MutableList<ParcelableImageItem> = ArrayList<ParcelableImageItem>()

        for (file in this.getFiles()) {
            if (!file.selected) {
                files.add(file)
            }
        }

        return files
    }

    fun getContext(): Context {
        return this.context
    }

    fun getFiles(): List<ParcelableImageItem> {
        return this.files
    }
}
