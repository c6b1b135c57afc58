package app.imageload;

import fq.g_2;
import fq.m_2;
import fq.n_2;
import fq.o;
import fq.r_2;

import java.io.InputStream;

import xp.f_2;

import yp.j_2;

/**
 * Opens an InputStream for a URL model. Uses the Glide timeout option, which defaults to 2500 ms.
 */
public class HttpUrlStreamLoader implements n_2<g_2, InputStream> {
    public static final f_2<Integer> TIMEOUT = f_2.f("com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout", 2500);

    private final m_2<g_2, g_2> modelCache;


    public HttpUrlStreamLoader(m_2<g_2, g_2> modelCache) {
        this.modelCache = modelCache;
    }

    @Override
    public a_2<InputStream> b(g_2 model, int width, int height, xp.g_2 options) {
        g_2 url1 = model;
        // The first time a model is seen it is stored, and later equal models reuse the stored
        // instance. Without a cache the model is used as is.
        if (this.modelCache != null) {
            url1 = this.modelCache.a(model, 0, 0);
            if (url1 == null) {
                this.modelCache.b(model, 0, 0, model);
                url1 = model;
            }
        }

        int timeout = ((Integer) options.c(TIMEOUT)).intValue();
        return new a_2<>(url1, new j_2(url1, timeout));
    }

    /**
     * Accepts every model.
     */
    public boolean a(g_2 model) {
        return true;
    }

    public static class HttpUrlStreamLoaderFactory implements o<g_2, InputStream> {
        /**
         * One cache of up to 500 entries is shared by all loaders this factory creates.
         */
        private final m_2<g_2, g_2> modelCache = new m_2(500);

        @Override
        public n_2<g_2, InputStream> b(r_2 multiFactory) {
            return new HttpUrlStreamLoader(modelCache);
        }
    }
}
