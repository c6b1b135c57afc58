/*
 * Keeps an ordered list of source-type, target-type and transcoder entries. A lookup first returns
 * the shared UnitTranscoder when the source is already the target type. Otherwise it returns the
 * first registered entry whose source type accepts the requested source and whose target type fits
 * the requested target. Every method synchronizes on the registry, so registration and lookups
 * from different threads see one consistent list.
 */
package app.transcode;

import java.util.ArrayList;
import java.util.List;

/**
 * A registry of {@link ResourceTranscoder}s, looked up by source class and target class.
 */
public class TranscoderRegistry {
	/**
	 * Insertion order is lookup priority, and duplicate registrations are kept.
	 */
	private final List<TranscoderEntry<?, ?>> transcoders = new ArrayList<TranscoderEntry<?, ?>>();

	public synchronized <Z, R> ResourceTranscoder<Z, R> getTranscoder( Class<Z> sourceClass, Class<R> resourceClass ) {
		// For example, a BitmapDrawable source and a Drawable target return the unit transcoder
		// without searching the list.
		if ( resourceClass.isAssignableFrom( sourceClass ) ) {
			return ( ResourceTranscoder<Z, R> ) UnitTranscoder.getInstance();
		}
		for ( TranscoderEntry<?, ?> entry : transcoders ) {
			if ( entry.matches( sourceClass, resourceClass ) ) {
				@SuppressWarnings("unchecked")
				ResourceTranscoder<Z, R> result = ( ResourceTranscoder<Z, R> ) entry.transcoder;
				return result;
			}
		}

		// Thrown only when no entry matches and the source is not already the target type.
		throw new IllegalArgumentException( "No transcoder registered to transcode from " + sourceClass + " to " + resourceClass );
	}

	public synchronized <Z, R> List<Class<R>> getTranscodeClasses( Class<Z> sourceClass, Class<R> resourceClass ) {

		List<Class<R>> transcodeClasses = new ArrayList<Class<R>>();
		if ( resourceClass.isAssignableFrom( sourceClass ) ) {
			transcodeClasses.add( resourceClass );
			return transcodeClasses;
		}
		for ( TranscoderEntry<?, ?> entry : transcoders ) {
			if ( entry.matches( sourceClass, resourceClass ) ) {
				// Adds resourceClass once per matching entry, so two matching entries give [R, R],
				// and no match gives an empty list.
				transcodeClasses.add( resourceClass );
			}
		}
		return transcodeClasses;
	}

	public synchronized <Z, R> void register( Class<Z> dataClass, Class<R> resourceClass, ResourceTranscoder<Z, R> transcoder ) {
		transcoders.add( new TranscoderEntry<Z, R>( dataClass, resourceClass, transcoder ) );
	}

	private static final class TranscoderEntry<Z, R> {

		private final Class<Z> sourceType;
		private final Class<R> resourceType;
		final ResourceTranscoder<Z, R> transcoder;

		TranscoderEntry( Class<Z> sourceType, Class<R> resourceType, ResourceTranscoder<Z, R> transcoder ) {
			this.sourceType = sourceType;
			this.resourceType = resourceType;
			this.transcoder = transcoder;
		}

		/**
		 * The entry's source type must be a supertype of the requested source, and the requested
		 * target a supertype of the entry's target. For example, an entry from Drawable to byte[]
		 * matches a request from BitmapDrawable to Object.
		 */
		public boolean matches( Class<?> sourceClass, Class<?> resourceClass ) {
			return sourceType.isAssignableFrom( sourceClass ) && resourceClass.isAssignableFrom( resourceType );
		}
	}

}
