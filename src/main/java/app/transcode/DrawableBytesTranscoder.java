package app.transcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;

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
	private final BitmapPool bitmapPool;
	private final ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder;
	private final ResourceTranscoder<GifDrawable, byte[]> gifTranscoder;

	public DrawableBytesTranscoder( BitmapPool bitmapPool, ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder,
	    ResourceTranscoder<GifDrawable, byte[]> gifTranscoder ) {
		this.bitmapPool = bitmapPool;
		this.bitmapTranscoder = bitmapTranscoder;
		this.gifTranscoder = gifTranscoder;
	}

	@Override
	public Resource<byte[]> transcode( Resource<Drawable> toTranscode, Options options ) {
	
		Drawable drawable = toTranscode.get();
	    Resource<byte[]> result = null;
	    
		// BitmapDrawable is tested before GifDrawable. Bitmaps are wrapped with bitmapPool and passed
		// to the bitmap transcoder.
		if ( drawable instanceof BitmapDrawable ) {
			result = bitmapTranscoder.transcode( BitmapResource.obtain( ( ( BitmapDrawable ) drawable ).getBitmap(), bitmapPool ), options );
		} else if ( drawable instanceof GifDrawable ) {
			result = gifTranscoder.transcode( castResource( toTranscode ), options );
		} else {
			// Any other drawable type yields null, so callers must handle a null result.
			return null;
		}
		return result;
	}

	/**
	 * The unchecked cast is valid only because transcode has already checked that the drawable is
	 * an GifDrawable.
	 */
	@SuppressWarnings("unchecked")
	private static Resource<GifDrawable> castResource( Resource<Drawable> resource ) {
		return ( Resource<GifDrawable> ) ( Resource<?> ) resource;
	}
}
