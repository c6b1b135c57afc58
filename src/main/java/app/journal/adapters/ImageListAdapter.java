/*
 * Displays a list of photos, one image per row, reusing each row's ImageView through a holder
 * stored in the view tag.
 */
package app.journal.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import com.tortevio.vallevel.R;
import app.model2.PhotoRecord;

public class ImageListAdapter extends ArrayAdapter {
    private int layoutResId;
    private Context context;
    private ArrayList images =  new ArrayList ();

    public ImageListAdapter(Context context, int layoutResId, ArrayList images) {
        // The same list is handed to ArrayAdapter, which uses it for the count, so this field and
        // the base class read one list.
        super(context, layoutResId, images);
        this.layoutResId = layoutResId;
        this.context = context;
        this.images = images;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        View row = view;
        ImageViewHolder holder = null;

        if(row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layoutResId, viewGroup, false);

            holder = new ImageViewHolder();
            // The row layout must contain a view with id image.
            holder.imageView = (ImageView)row.findViewById(R.id.image);

            row.setTag(holder);
        } else {
            holder = (ImageViewHolder) row.getTag();
        }

         // Every element must be a PhotoRecord; anything else throws ClassCastException.
         PhotoRecord pr = (PhotoRecord)this.images.get(i);
            holder.imageView.setImageBitmap(pr.getPhoto());

        return row;
    }

    // This class provides caching of the image cell views.
// These views are expensive to find, and this caching reduces the total number of view lookups.
    static class ImageViewHolder {
        ImageView imageView;
    }
}
