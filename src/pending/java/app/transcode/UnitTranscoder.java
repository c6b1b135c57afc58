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
	public aq.c_2<Z> transcode( aq.c_2<Z> toTranscode, xp.g_2 options ) {
		return toTranscode;
	}
}
