package app.imageload;

import android.content.Context;
import android.net.Uri;

import fq.n_2;
import fq.o;
import fq.r_2;

import java.io.InputStream;

import xp.g_2;

public class ContentUriLoader implements n_2<Uri, InputStream> {
    private final Context context;

    public ContentUriLoader(Context context) {
        // Keeps the application context so the loader does not hold on to a shorter-lived context.
        this.context = context.getApplicationContext();
    }

    public a_2<InputStream> b(final Uri uri, int width, int height, g_2 options) {
        // When zp.b_2.d rejects the requested width and height, this returns null and the loader
        // yields no data.
        return !zp.b_2.d(width, height)?null:new a_2(new uq.b_2(uri), zp.c_2.f(this.context, uri));
    }

    /**
     * Whether a Uri is handled is decided entirely by zp.b_2.a.
     */
    public boolean a(Uri uri) {
        return zp.b_2.a(uri);
    }

    public static class ContentUriLoaderFactory implements o<Uri, InputStream> {
        private final Context context;

        public ContentUriLoaderFactory(Context context) {
            this.context = context;
        }

        public n_2<Uri, InputStream> b(r_2 multiFactory) {
            return new ContentUriLoader(this.context);
        }
    }
}
