/*
 * A Glide ModelLoader that returns MediaStore video thumbnails as InputStreams. It handles only
 * MediaStore video Uris. It builds a load only when the requested size is a thumbnail size and the
 * request's VideoDecoder.TARGET_FRAME option is -1; otherwise buildLoadData returns null. The
 * stream comes from ThumbFetcher's video fetcher and is keyed by the Uri.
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

import com.bumptech.glide.load.resource.bitmap.VideoDecoder;

import java.io.InputStream;

public class ThumbnailUriLoader implements ModelLoader<Uri, InputStream> {
    private final Context context;

    public ThumbnailUriLoader(Context context) {
        // Only the application context is kept, so no shorter-lived context is held by the loader.
        this.context = context.getApplicationContext();
    }

    /**
     * True only when TARGET_FRAME is set and equals -1. An unset option (null) or a real frame
     * time, such as 1000000 microseconds, gives false, and this loader builds nothing for that
     * request.
     */
    private boolean isThumbnailOnly(Options options) {
        Long frameTimeMicros = options.get(VideoDecoder.TARGET_FRAME);
        return frameTimeMicros != null && frameTimeMicros.longValue() == -1L;
    }

    public LoadData<InputStream> buildLoadData(final Uri uri, int width, int height, Options options) {
        return !MediaStoreUtil.isThumbnailSize(width, height) || !this.isThumbnailOnly(options)?null:new LoadData<>(new ObjectKey(uri), ThumbFetcher.buildVideoFetcher(this.context, uri));
    }

    public boolean handles(Uri uri) {
        return MediaStoreUtil.isMediaStoreVideoUri(uri);
    }

    public static class ThumbnailUriLoaderFactory implements ModelLoaderFactory<Uri, InputStream> {
        private final Context context;

        public ThumbnailUriLoaderFactory(Context context) {
            this.context = context;
        }

        public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new ThumbnailUriLoader(this.context);
        }

        public void teardown() {
        }
    }
}
