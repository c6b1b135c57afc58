package app.transcode;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * An {@link ResourceTranscoder} that transcodes {@link Bitmap}s into byte arrays using {@link
 * Bitmap#compress(android.graphics.Bitmap.CompressFormat, int, java.io.OutputStream)}.
 * 
 */
public class BitmapBytesTranscoder implements ResourceTranscoder<Bitmap, byte[]> {

	/**
	 * The no-argument constructor uses JPEG at quality 100.
	 */
	private static final Bitmap.CompressFormat DEFAULT_COMPRESSION_FORMAT = Bitmap.CompressFormat.JPEG;

	private static final int DEFAULT_COMPRESSION_QUALITY = 100;

	private final Bitmap.CompressFormat format;
	private final int quality;

	public BitmapBytesTranscoder() {
		this( DEFAULT_COMPRESSION_FORMAT, DEFAULT_COMPRESSION_QUALITY );
	}

	/**
	 * Constructor that uses the given format and quality when compressing the {@link Bitmap}.
	 * 
	 * @param format
	 *            The format to use in {@link Bitmap#compress(android.graphics.Bitmap.CompressFormat, int,
	 *            java.io.OutputStream)}.
	 * @param quality
	 *            The quality of the resulting compressed {@link Bitmap}.
	 */
	public BitmapBytesTranscoder( Bitmap.CompressFormat format, int quality ) {
		// Bitmap.compress takes quality 0–100 and ignores it for lossless formats.
		this.format = format;
		this.quality = quality;
	}

	@Override
	public com.bumptech.glide.load.engine.Resource<byte[]> transcode( com.bumptech.glide.load.engine.Resource<Bitmap> toTranscode, com.bumptech.glide.load.Options options ) {
		
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// Compression must finish before toTranscode.recycle() is called, since the bitmap comes from
		// toTranscode.
		toTranscode.get().compress( format, quality, os );
		toTranscode.recycle();
		return new com.bumptech.glide.load.resource.bytes.BytesResource( os.toByteArray() );
	}
}
