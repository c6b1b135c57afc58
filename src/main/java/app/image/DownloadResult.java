/*
 * Holds the outcome of an image task: the Uri on success, or an error message.
 */
package app.image;

import android.net.Uri;

public class DownloadResult {

	String error = null;
	Uri uri = null;

	public String getError() {
		return error;
	}

	public Uri getUri() {
		return uri;
	}

	public void setError( String error ) {
		this.error = error;
	}

	public void setUri( Uri uri ) {
		this.uri = uri;
	}

}
