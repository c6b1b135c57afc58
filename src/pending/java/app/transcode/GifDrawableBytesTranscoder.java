package app.transcode;

import java.nio.ByteBuffer;

/**
 * An {@link ResourceTranscoder} that converts a GIF drawable into its raw bytes.
 * 
 */
public class GifDrawableBytesTranscoder implements ResourceTranscoder<mq.c_2, byte[]> {
	@Override
	public aq.c_2<byte[]> transcode( aq.c_2<mq.c_2> toTranscode, xp.g_2 options ) {
		// The bytes come from the ByteBuffer returned by c(). Options are not consulted.
		mq.c_2 gifData = toTranscode.get();
		ByteBuffer byteBuffer = gifData.c();
		return new jq.b_2( vq.a_2.c( byteBuffer ) );
	}
}
