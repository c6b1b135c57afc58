/*
 * A Glide ModelLoader that accepts Uris with an http or https scheme and hands them to the loader
 * registered for GlideUrl. buildLoadData turns the Uri into its string form and wraps it in a
 * GlideUrl. It returns whatever the delegate builds, passing size and options through unchanged.
 */
package app.imageload;

import android.net.Uri;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class UriStreamLoader implements ModelLoader<Uri, InputStream> {

    /**
     * The match is exact and case-sensitive: a scheme of "HTTP", or a Uri without a scheme
     * (getScheme returns null), is not handled.
     */
    private static final Set<String> SUPPORTED_SCHEMES = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList("http", "https")));
    private final ModelLoader<GlideUrl, InputStream> urlLoader;

    public UriStreamLoader(ModelLoader<GlideUrl, InputStream> urlLoader) {
        this.urlLoader = urlLoader;
    }

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(final Uri model, int width, int height, Options options) {
        // toString keeps the whole Uri, including query and fragment, in the URL handed to the
        // delegate.
        return this.urlLoader.buildLoadData(new GlideUrl(model.toString()), width, height, options);
    }

    @Override
    public boolean handles(Uri model) {
        return SUPPORTED_SCHEMES.contains(model.getScheme());
    }

    public static class UriLoaderFactory implements ModelLoaderFactory<Uri, InputStream> {

        @Override
        public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
            // The delegate is the loader registered in multiFactory for GlideUrl to InputStream.
            return new UriStreamLoader(multiFactory.build(GlideUrl.class, InputStream.class));
        }

        @Override
        public void teardown() {
        }
    }

}
