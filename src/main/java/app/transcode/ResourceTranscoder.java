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
	public com.bumptech.glide.load.engine.Resource<R> transcode( com.bumptech.glide.load.engine.Resource<Z> toTranscode, com.bumptech.glide.load.Options options );
}
