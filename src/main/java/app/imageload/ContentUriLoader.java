/*
 * A Glide ModelLoader that turns MediaStore image content Uris into thumbnail InputStreams. Glide
 * asks handles whether a Uri is a MediaStore image, then calls buildLoadData. That method builds a
 * load, keyed by the Uri, only when the requested size counts as a thumbnail size, and the stream
 * comes from ThumbFetcher's image fetcher. The nested factory creates a new loader on each build
 * call.
 */
package app.imageload;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.mediastore.MediaStoreUtil;
import com.bumptech.glide.load.data.mediastore.ThumbFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

public class ContentUriLoader implements ModelLoader<Uri, InputStream> {
    private final Context context;

    public ContentUriLoader(Context context) {
        // Only the application context is kept, so the loader does not hold on to a shorter-lived
        // context such as an Activity.
        this.context = context.getApplicationContext();
    }

    public LoadData<InputStream> buildLoadData(final Uri uri, int width, int height, Options options) {
        // When MediaStoreUtil.isThumbnailSize rejects the requested width and height, this returns null and the loader
        // yields no data.
        return !MediaStoreUtil.isThumbnailSize(width, height)?null:new LoadData<>(new ObjectKey(uri), ThumbFetcher.buildImageFetcher(this.context, uri));
    }

    /**
     * Whether a Uri is handled is decided entirely by MediaStoreUtil.isMediaStoreImageUri.
     */
    public boolean handles(Uri uri) {
        return MediaStoreUtil.isMediaStoreImageUri(uri);
    }

    public static class ContentUriLoaderFactory implements ModelLoaderFactory<Uri, InputStream> {
        private final Context context;

        public ContentUriLoaderFactory(Context context) {
            // The context is stored as given; the loader it builds reduces it to the application
            // context.
            this.context = context;
        }

        public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new ContentUriLoader(this.context);
        }

        public void teardown() {
        }
    }
}
