package app.imageload;

import fq.g_2;
import fq.n_2;
import fq.o;
import fq.r_2;

import java.io.InputStream;
import java.net.URL;

/**
 * Wraps a URL into g_2 and delegates the load. Every URL is accepted.
 */
public class UrlStreamLoader implements n_2<URL, InputStream> {

    private final n_2<g_2, InputStream> loader;


    public UrlStreamLoader(n_2<g_2, InputStream> loader) {
        this.loader = loader;
    }

    @Override
    public a_2<InputStream> b(URL url, int width, int height, xp.g_2 options) {
        return this.loader.b(new g_2(url), width, height, options);
    }


    @Override
    public boolean a(URL url) {
        return true;
    }

    public static class UrlLoaderFactory implements o<URL, InputStream> {

        @Override
        public n_2<URL, InputStream> b(r_2 multiFactory) {
            // The delegate comes from multiFactory for g_2 to InputStream, so that registration
            // must exist.
            return new UrlStreamLoader(multiFactory.d(g_2.class, InputStream.class));
        }
    }

}
