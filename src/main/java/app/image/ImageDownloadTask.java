/*
 * Builds a presigned S3 GET URL for one object, downloads it and decodes it into a Bitmap on the
 * background thread. On the UI thread it then shows a toast on failure, or passes the bitmap and
 * the PhotoRecord given to setListener to the host activity's photo preview. The decoded bitmap
 * lives in a field that doInBackground writes and onPostExecute reads. The DownloadResult carries
 * only the URI or the error. The context must be a WODetailActivity for the success path, and
 * setListener must be called before execute for the record to reach the preview.
 */
package app.image;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.ResponseHeaderOverrides;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import app.model2.PhotoRecord;

import com.tortevio.unified.activities.workorder.wodetail.WODetailActivity;


import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.Locale;


public class ImageDownloadTask extends AsyncTask<Void, Void, DownloadResult> {

	private Context context = null;
	String accessKey = "";
	String secretKey = "";
	String bucketName = "";
	String objectKey = "";
	private AmazonS3Client s3Client = null;
	Bitmap image = null;
	PhotoRecord listener = null;

	/**
	 * The client is built once here with the given credentials and a fixed EU_WEST_1 region; every
	 * URL this task signs uses that client.
	 */
	public ImageDownloadTask( String objectKey, Context ctx, String accessKey, String secretKey, String bucketName ) {
		this.s3Client = new AmazonS3Client( new BasicAWSCredentials( accessKey, secretKey ) );
		this.s3Client.setRegion( Region.getRegion( Regions.EU_WEST_1 ) );
		this.objectKey = objectKey;
		this.context = ctx;
		this.accessKey = accessKey;
		this.secretKey = secretKey;
		this.bucketName = bucketName;
	}

	@Override
	protected DownloadResult doInBackground( Void... params ) {

		DownloadResult res = new DownloadResult();
		try {
			ResponseHeaderOverrides objectMetadata = new ResponseHeaderOverrides();
			objectMetadata.setContentType( "image/jpeg" );

			Date expiration = new Date( System.currentTimeMillis() + ( 1000 * 60 * 60 * 1 ) ); // one hour
			// Lowercasing with Locale.US keeps the bucket name independent of the device locale,
			// so a Turkish locale, for example, cannot turn "I" into a dotless "ı".
			GeneratePresignedUrlRequest generatePresignedUrlRequest = new GeneratePresignedUrlRequest( bucketName.toLowerCase( Locale.US ), objectKey );
			generatePresignedUrlRequest.setExpiration( expiration );
			// These response header overrides make S3 serve the object with Content-Type
			// image/jpeg, whatever content type is stored with it.
			generatePresignedUrlRequest.setResponseHeaders( objectMetadata );
			// Signing happens locally with the client's credentials; the first network access is
			// openConnection below.
			final URL url = s3Client.generatePresignedUrl( generatePresignedUrlRequest );
			InputStream in = url.openConnection().getInputStream();
			try {
				image = BitmapFactory.decodeStream( in );
			} finally {
				// Closing in finally releases the connection stream even when decoding throws.
				in.close();
			}
			// The Uri is set only after the download and decode finish, so a non-null Uri marks
			// success and an exception anywhere above leaves it null.
			res.setUri( Uri.parse( url.toURI().toString() ) );

		} catch ( Exception exception ) {
			// An exception with a null message falls back to its string form, so the error is never null.
			res.setError( exception.getMessage() != null ? exception.getMessage() : exception.toString() );
		}
		return res;
	}

	@Override
	protected void onPostExecute( DownloadResult result ) {
		// The error is checked first. Because the error is set only in the catch and the Uri only
		// at the end of the try, at most one of them is non-null.
		if ( result.getError() != null ) {
			Toast.makeText( context, "Failed to load image", Toast.LENGTH_SHORT ).show();
		} else if ( result.getUri() != null ) {
			( ( WODetailActivity ) context ).openPhotoPreview( image, listener );
			result.getUri();
		}
	}

	public void setListener( PhotoRecord listener ) {
		this.listener = listener;
	}
}
