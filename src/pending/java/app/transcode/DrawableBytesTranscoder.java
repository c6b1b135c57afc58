package app.transcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * An {@link ResourceTranscoder} that converts {@link Drawable}s into compressed byte arrays either using an {@link
 * ResourceTranscoder} that handles {@link Bitmap}s, if the drawable is a {@link BitmapDrawable}, or a GIF transcoder
 * if the {@link Drawable} is a GIF drawable.
 * 
 * <p>
 * If a {@link Drawable} is neither a {@link BitmapDrawable} nor a GIF drawable, this transcoder returns null.
 * </p>
 */
public final class DrawableBytesTranscoder implements ResourceTranscoder<Drawable, byte[]> {
	private final bq.d_2 bitmapPool;
	private final ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder;
	private final ResourceTranscoder<mq.c_2, byte[]> gifTranscoder;

	public DrawableBytesTranscoder( bq.d_2 bitmapPool, ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder,
	    ResourceTranscoder<mq.c_2, byte[]> gifTranscoder ) {
		this.bitmapPool = bitmapPool;
		this.bitmapTranscoder = bitmapTranscoder;
		this.gifTranscoder = gifTranscoder;
	}

	@Override
	public aq.c_2<byte[]> transcode( aq.c_2<Drawable> toTranscode, xp.g_2 options ) {
	
		Drawable drawable = toTranscode.get();
	    aq.c_2<byte[]> result = null;
	    
		// BitmapDrawable is tested before mq.c_2. Bitmaps are wrapped with bitmapPool and passed
		// to the bitmap transcoder.
		if ( drawable instanceof BitmapDrawable ) {
			result = bitmapTranscoder.transcode( iq.d_2.f( ( ( BitmapDrawable ) drawable ).getBitmap(), bitmapPool ), options );
		} else if ( drawable instanceof mq.c_2 ) {
			result = gifTranscoder.transcode( castResource( toTranscode ), options );
		} else {
			// Any other drawable type yields null, so callers must handle a null result.
			return null;
		}
		return result;
	}

	/**
	 * The unchecked cast is valid only because transcode has already checked that the drawable is
	 * an mq.c_2.
	 */
	@SuppressWarnings("unchecked")
	private static aq.c_2<mq.c_2> castResource( aq.c_2<Drawable> resource ) {
		return ( aq.c_2<mq.c_2> ) ( aq.c_2<?> ) resource;
	}
}
