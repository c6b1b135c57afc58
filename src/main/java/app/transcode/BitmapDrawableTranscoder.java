/*
 * Wraps a Glide bitmap resource as a BitmapDrawable resource using the Resources captured at
 * construction; the Options are not consulted.
 */
package app.transcode;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * An {@link ResourceTranscoder} that converts {@link Bitmap}s into
 * {@link BitmapDrawable}s.
 */
public class BitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, BitmapDrawable> {
	private final Resources resources;

	public BitmapDrawableTranscoder( Resources resources ) {
		// checkNotNull fails at construction on null, so transcode never works with null
		// Resources.
		this.resources = com.bumptech.glide.util.Preconditions.checkNotNull( resources );
	}

	@Override
	public com.bumptech.glide.load.engine.Resource<BitmapDrawable> transcode( com.bumptech.glide.load.engine.Resource<Bitmap> toTranscode, com.bumptech.glide.load.Options options ) {
		// Passes toTranscode itself to Glide's LazyBitmapDrawableResource.obtain instead of
		// extracting its bitmap first.
		return com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource.obtain( resources, toTranscode );
	}
}
