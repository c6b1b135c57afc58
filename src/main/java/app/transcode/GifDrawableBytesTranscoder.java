package app.transcode;

import java.nio.ByteBuffer;

/**
 * An {@link ResourceTranscoder} that converts a GIF drawable into its raw bytes.
 * 
 */
public class GifDrawableBytesTranscoder implements ResourceTranscoder<com.bumptech.glide.load.resource.gif.GifDrawable, byte[]> {
	@Override
	public com.bumptech.glide.load.engine.Resource<byte[]> transcode( com.bumptech.glide.load.engine.Resource<com.bumptech.glide.load.resource.gif.GifDrawable> toTranscode, com.bumptech.glide.load.Options options ) {
		// The bytes come from the ByteBuffer returned by getBuffer(). Options are not consulted.
		com.bumptech.glide.load.resource.gif.GifDrawable gifData = toTranscode.get();
		ByteBuffer byteBuffer = gifData.getBuffer();
		return new com.bumptech.glide.load.resource.bytes.BytesResource( com.bumptech.glide.util.ByteBufferUtil.toBytes( byteBuffer ) );
	}
}
