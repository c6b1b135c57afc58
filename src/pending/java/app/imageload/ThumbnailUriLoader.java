package app.imageload;

import android.content.Context;
import android.net.Uri;

import fq.n_2;
import fq.o;
import fq.r_2;

import iq.w_2;

import java.io.InputStream;

import xp.g_2;

public class ThumbnailUriLoader implements n_2<Uri, InputStream> {
    private final Context context;

    public ThumbnailUriLoader(Context context) {
        // Keeps the application context rather than the one passed in.
        this.context = context.getApplicationContext();
    }

    /**
     * This is a thumbnail-only request only when the frame time option is exactly -1. A missing
     * option counts as false.
     */
    private boolean isThumbnailOnly(g_2 options) {
        Long frameTimeMicros = (Long)options.c(w_2.d);
        return frameTimeMicros != null && frameTimeMicros.longValue() == -1L;
    }

    public a_2<InputStream> b(final Uri uri, int width, int height, g_2 options) {
        // The size check and the thumbnail-only check must both pass; otherwise this returns null.
        return !zp.b_2.d(width, height) || !this.isThumbnailOnly(options)?null:new a_2(new uq.b_2(uri), zp.c_2.g(this.context, uri));
    }

    public boolean a(Uri uri) {
        return zp.b_2.c(uri);
    }

    public static class ThumbnailUriLoaderFactory implements o<Uri, InputStream> {
        private final Context context;

        public ThumbnailUriLoaderFactory(Context context) {
            this.context = context;
        }

        public n_2<Uri, InputStream> b(r_2 multiFactory) {
            return new ThumbnailUriLoader(this.context);
        }
    }
}
