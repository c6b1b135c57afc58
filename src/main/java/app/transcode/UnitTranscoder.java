package app.transcode;

/**
 * A {@link ResourceTranscoder} that is capable of returning the resource provided.
 * 
 * @param <Z>
 *            the type of data contained by the resource
 */
public class UnitTranscoder<Z> implements ResourceTranscoder<Z, Z> {
	/**
	 * One instance serves every Z. The unchecked cast is valid because transcode keeps no state
	 * and returns its argument unchanged.
	 */
	private static final UnitTranscoder<?> sharedInstance = new UnitTranscoder<Object>();

	/**
	 * Returns a transcoder that will return resources unmodified.
	 */
	@SuppressWarnings("unchecked")
	public static <Z> ResourceTranscoder<Z, Z> getInstance() {
		return ( ResourceTranscoder<Z, Z> ) sharedInstance;
	}

	@Override
	public com.bumptech.glide.load.engine.Resource<Z> transcode( com.bumptech.glide.load.engine.Resource<Z> toTranscode, com.bumptech.glide.load.Options options ) {
		return toTranscode;
	}
}
