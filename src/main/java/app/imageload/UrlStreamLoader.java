package app.imageload;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;
import java.net.URL;

/**
 * Wraps a URL into GlideUrl and delegates the load. Every URL is accepted.
 */
public class UrlStreamLoader implements ModelLoader<URL, InputStream> {

    private final ModelLoader<GlideUrl, InputStream> loader;


    public UrlStreamLoader(ModelLoader<GlideUrl, InputStream> loader) {
        this.loader = loader;
    }

    @Override
    public LoadData<InputStream> buildLoadData(URL url, int width, int height, Options options) {
        return this.loader.buildLoadData(new GlideUrl(url), width, height, options);
    }


    @Override
    public boolean handles(URL url) {
        return true;
    }

    public static class UrlLoaderFactory implements ModelLoaderFactory<URL, InputStream> {

        @Override
        public ModelLoader<URL, InputStream> build(MultiModelLoaderFactory multiFactory) {
            // The delegate comes from multiFactory for GlideUrl to InputStream, so that registration
            // must exist.
            return new UrlStreamLoader(multiFactory.build(GlideUrl.class, InputStream.class));
        }

        @Override
        public void teardown() {
        }
    }

}
