/*
 * Pages through gallery images in a ViewPager, with one inflated view per item. instantiateItem
 * adds the view, forwards photo taps to the listener and binds the image with Glide, showing the
 * progress bar while the item is enabled. refreshPage rebinds a page that is already attached,
 * found by its position tag, after its item has changed.
 */
package imagegallery

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.machines3.ParcelableImageItem
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.github.chrisbanes.photoview.PhotoView
import com.bumptech.glide.Glide

class ImageGalleryPagerAdapter(
    private var context: Context,
    private val viewPager: ViewPager,
    private val listener: ImageGalleryListener?
) : PagerAdapter() {

    var items: List<ParcelableImageItem> = listOf()

    override fun getCount(): Int {
        return items.size
    }

    override fun isViewFromObject(view: View, anObject: Any): Boolean {
        // The page view itself serves as the key object that instantiateItem returns.
        return view == anObject
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val item = LayoutInflater.from(context).inflate(R.layout.image_gallery_item_layout, container, false)

        // The position is used as tag so refreshPage can find the page again
        item.tag = position

        container.addView(item)

        val photoView = item.findViewById<PhotoView>(ViewIds.galleryPhotoView)

        // The tap coordinates are ignored, and with no listener the tap does nothing.
        photoView.setOnPhotoTapListener { imageView, x, y -> listener?.onPhotoTap() }

        val value = items[position]

        bindImage(item, value)

        return item
    }

    private fun bindImage(view: View, item: ParcelableImageItem) {

        val photoView = view.findViewById<PhotoView>(ViewIds.galleryPhotoView)

        // Show the loaded image with the icon as placeholder, or only the icon
        if (item.mapIcon != null) {
            Glide
                .with(context)
                .load(item.mapIcon)
                .placeholder(BitmapDrawable(context.resources, item.icon))
                .into(photoView)
        } else {
            Glide
                .with(context)
                .load(item.icon)
                .into(photoView)
        }

        // ImageLoadViewModel sets enabled while a download runs, so the progress bar is shown only
        // during that time.
        if (item.enabled) {
            view.findViewById<ProgressBar>(ViewIds.galleryProgressBar).visibility = View.VISIBLE
        } else {
            view.findViewById<ProgressBar>(ViewIds.galleryProgressBar).visibility = View.GONE
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, anObject: Any) {
        container.removeView(anObject as View)
    }

    fun refreshPage(index: Int) {
        // Pages that are not currently attached give null here, and they are bound later when
        // instantiateItem creates them.
        val view = this.viewPager.findViewWithTag<View>(index)
        if (view == null || index < 0 || index >= items.size) {
            return
        }

        val item = items[index]

        bindImage(view, item)
    }
}
