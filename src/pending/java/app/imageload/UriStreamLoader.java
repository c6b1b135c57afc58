package app.imageload;

import android.net.Uri;

import fq.g_2;
import fq.n_2;
import fq.o;
import fq.r_2;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Handles http and https Uris by turning them into a string and passing them to the injected
 * loader.
 */
public class UriStreamLoader implements n_2<Uri, InputStream> {

    private static final Set<String> SUPPORTED_SCHEMES = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList("http", "https")));
    private final n_2<g_2, InputStream> urlLoader;

    public UriStreamLoader(n_2<g_2, InputStream> urlLoader) {
        this.urlLoader = urlLoader;
    }

    @Override
    public n_2.a_2<InputStream> b(final Uri model, int width, int height, xp.g_2 options) {
        return this.urlLoader.b(new g_2(model.toString()), width, height, options);
    }

    @Override
    public boolean a(Uri model) {
        // The scheme match is case-sensitive. A Uri with no scheme, or "HTTP" in capitals, is
        // rejected.
        return SUPPORTED_SCHEMES.contains(model.getScheme());
    }

    public static class UriLoaderFactory implements o<Uri, InputStream> {

        @Override
        public n_2<Uri, InputStream> b(r_2 multiFactory) {
            // The delegate is the loader registered in multiFactory for g_2 to InputStream.
            return new UriStreamLoader(multiFactory.d(g_2.class, InputStream.class));
        }
    }

}
