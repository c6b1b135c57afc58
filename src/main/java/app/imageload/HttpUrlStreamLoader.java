/*
 * A Glide ModelLoader that fetches any GlideUrl over HTTP as an InputStream. The factory owns one
 * ModelCache of up to 500 entries and shares it with every loader it builds. Equal GlideUrls
 * therefore resolve to one cached instance, which serves as both the LoadData key and the
 * fetcher's source. The fetch timeout comes from the TIMEOUT option in each request's Options.
 */
package app.imageload;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

public class HttpUrlStreamLoader implements ModelLoader<GlideUrl, InputStream> {
    /**
     * A memory-only option with a default of 2500, passed to HttpUrlFetcher as its timeout in
     * milliseconds.
     */
    public static final Option<Integer> TIMEOUT = Option.memory("com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout", 2500);

    private final ModelCache<GlideUrl, GlideUrl> modelCache;


    public HttpUrlStreamLoader(ModelCache<GlideUrl, GlideUrl> modelCache) {
        this.modelCache = modelCache;
    }

    @Override
    public LoadData<InputStream> buildLoadData(GlideUrl model, int width, int height, Options options) {
        GlideUrl url1 = model;
        if (this.modelCache != null) {
            // Width and height are fixed at 0 for the cache, so the lookup depends on the URL
            // alone.
            url1 = this.modelCache.get(model, 0, 0);
            if (url1 == null) {
                // On a miss the model caches itself, so later equal URLs reuse this instance.
                this.modelCache.put(model, 0, 0, model);
                url1 = model;
            }
        }

        // options.get falls back to the option's default of 2500 when no value was set, so this
        // never unboxes null.
        int timeout = options.get(TIMEOUT).intValue();
        return new LoadData<>(url1, new HttpUrlFetcher(url1, timeout));
    }

    public boolean handles(GlideUrl model) {
        return true;
    }

    public static class HttpUrlStreamLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {
        private final ModelCache<GlideUrl, GlideUrl> modelCache = new ModelCache<>(500);

        @Override
        public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new HttpUrlStreamLoader(modelCache);
        }

        @Override
        public void teardown() {
        }
    }
}
