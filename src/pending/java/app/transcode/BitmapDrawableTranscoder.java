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
		this.resources = vq.j_2.d( resources );
	}

	/**
	 * Options are not consulted. The result is built from the stored Resources and the source
	 * resource.
	 */
	@Override
	public aq.c_2<BitmapDrawable> transcode( aq.c_2<Bitmap> toTranscode, xp.g_2 options ) {
		return iq.q_2.f( resources, toTranscode );
	}
}
