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
	public aq.c_2<byte[]> transcode( aq.c_2<Bitmap> toTranscode, xp.g_2 options ) {
		
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// Compression must finish before toTranscode.b() is called, since the bitmap comes from
		// toTranscode.
		toTranscode.get().compress( format, quality, os );
		toTranscode.b();
		return new jq.b_2( os.toByteArray() );
	}
}
