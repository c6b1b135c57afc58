package app.image;

import a7.c_2;
import a7.g_2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import app.model2.PhotoRecord;

import com.tortevio.unified.activities.workorder.wodetail.WODetailActivity;

import h5.h_2;

import java.net.URL;
import java.util.Date;
import java.util.Locale;

import v6.d_2;

/**
 * Fetches one object on a background thread and, on success, opens it in the photo preview of the
 * WODetailActivity given as context.
 */
public class ImageDownloadTask extends AsyncTask<Void, Void, DownloadResult> {

	private Context context = null;
	String accessKey = "";
	String secretKey = "";
	String bucketName = "";
	String objectKey = "";
	private x6.a_2 s3Client = null;
	Bitmap image = null;
	PhotoRecord listener = null;

	public ImageDownloadTask( String objectKey, Context ctx, String accessKey, String secretKey, String bucketName ) {
		this.s3Client = new x6.a_2( new h_2( accessKey, secretKey ) );
		this.s3Client.n( v6.a_2.d( d_2.EU_WEST_1 ) );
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
			g_2 objectMetadata = new g_2();
			objectMetadata.k( "image/jpeg" );

			Date expiration = new Date( System.currentTimeMillis() + ( 1000 * 60 * 60 * 1 ) ); // one hour
			// Lower-casing with Locale.US keeps the bucket name independent of the device locale.
			c_2 generatePresignedUrlRequest = new c_2( bucketName.toLowerCase( Locale.US ), objectKey );
			generatePresignedUrlRequest.l( expiration );
			generatePresignedUrlRequest.m( objectMetadata );
			final URL url = s3Client.x( generatePresignedUrlRequest );
			// The image field is written on the worker thread and read in onPostExecute.
			image = BitmapFactory.decodeStream( url.openConnection().getInputStream() );
			res.setUri( Uri.parse( url.toURI().toString() ) );

		} catch ( Exception exception ) {
			// An exception with a null message leaves both error and uri null, so onPostExecute
			// does nothing.
			res.setError( exception.getMessage() );
		}
		return res;
	}

	@Override
	protected void onPostExecute( DownloadResult result ) {
		// An error wins over a URI. The cast below requires the context to be a WODetailActivity.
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
