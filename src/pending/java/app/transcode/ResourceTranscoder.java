package app.transcode;

/**
 * An interface for transcoding one type of resource into another.
 * 
 * @param <Z>
 *            The type of the source data.
 * @param <R>
 *            The type of the transcoded data.
 */
public interface ResourceTranscoder<Z, R> {

	/**
	 * Returns a resource containing the transcoded data from the given resource.
	 * 
	 * @param toTranscode
	 *            The resource containing the data to transcode.
	 */
	public aq.c_2<R> transcode( aq.c_2<Z> toTranscode, xp.g_2 options );
}
