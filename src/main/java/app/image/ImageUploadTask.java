/*
 * Uploads one image, given as a content Uri, to S3 and then handles the progress dialog, error
 * reporting and the caller's screen on the UI thread. Before execute, the caller must call
 * setContext, setProgressDialog and configure. execute must receive exactly one Uri. Which
 * activity the context is cast to depends on AppState.isLoading(): it is WODetailCreateActivityNew
 * when loading and S3UploaderActivity otherwise. A failure sends a crash report and shows a retry
 * dialog. A success marks first run and, if requested, finishes the activity.
 */
package app.image;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import support.CrashReportSender;

import com.tortevio.vallevel.R;
import com.tortevio.unified.AppState;
import com.tortevio.unified.activities.workorder.wodetail.WODetailCreateActivityNew;
import com.tortevio.unified.amazonS3.S3UploaderActivity;

import java.io.File;
import java.util.Locale;


public class ImageUploadTask extends AsyncTask<Uri, Void, DownloadResult> {

	ProgressDialog progressDialog;
	Context context;
	private String keyPrefix = "";
	private String subFolder = "";
	private String fileName = "";

	private AmazonS3Client s3Client = null;
	boolean dismissProgress = true;
	boolean finishOnSuccess = false;

	/**
	 * Retry restarts the upload through whichever activity AppState.isLoading() selects. OK opens
	 * a second, informational dialog whose own OK button does nothing.
	 */
	protected void showErrorDialog( String msg, String file ) {
		final AlertDialog.Builder alert = new AlertDialog.Builder( context );
		alert.setTitle( msg );
		alert.setMessage( file );
		alert.setPositiveButton( context.getString( R.string.retry ), new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int whichButton ) {
				if( AppState.isLoading() ) {
					( ( WODetailCreateActivityNew ) context ).uploadPendingImages();
				}else {
					( ( S3UploaderActivity ) context ).uploadFile();
				}
			}
		} );
		
		alert.setNegativeButton( context.getString( R.string.ok ), new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int whichButton ) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder( context );
				alertDialog.setTitle( context.getString( R.string.upload_failed ) );
				alertDialog.setMessage( context.getString( R.string.image_not_uploaded ) );

				alertDialog.setNegativeButton( context.getString( R.string.ok ), new DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialog, int whichButton ) {
					}
				} );
				alertDialog.show();
			}
		} );
		alert.show();
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected DownloadResult doInBackground( Uri... params ) {
		// Any call with other than exactly one Uri returns null without uploading.
		if ( params != null && params.length == 1 ) {
			Uri sourceFileUri = params[0];
			ContentResolver contentResolver = context.getContentResolver();
			// An empty ObjectMetadata is sent with the request, so no content length or type is
			// set on it.
			ObjectMetadata progressListener = new ObjectMetadata();
			DownloadResult res = new DownloadResult();
			try {
				File file = new File( sourceFileUri.getPath() );
				// Only the bucket argument is lowercased. For example, keyPrefix "Photos",
				// subFolder "WO1" and fileName "Abc" give bucket "photos/wo1" and key "Abc.jpg".
				PutObjectRequest putObjectRequest = new PutObjectRequest( ( keyPrefix + "/" + subFolder ).toLowerCase( Locale.US ), fileName+".jpg", contentResolver.openInputStream( sourceFileUri ), progressListener );
				// If configure was never called, s3Client is null here, and the resulting
				// exception is caught and reported as an upload error.
				this.s3Client.putObject( putObjectRequest );
			} catch ( Exception exception ) {
				res.setError( exception.getMessage() != null ? exception.getMessage() : exception.toString() );
			}
			return res;
		}
		return null;
	}

	@Override
	protected void onPostExecute( DownloadResult result ) {

		// On failure the dialog is always dismissed. On success it is dismissed only when
		// dismissProgress is true, so setDismissProgress(false) leaves it open after a successful
		// upload.
		if( dismissProgress || result.getError() != null ) {
			progressDialog.dismiss();
		}
		if ( result.getError() != null ) {
			// The report text lists the package, app version and logged-in user, followed by the
			// error message appended below.
			String errorMsg = "" + "\n" + "\nAppIdentifier: " + AppState.getPackageName( AppState.getAppContext() ) + "\n" + "Version: " + AppState.getAppVersionName( AppState.getAppContext() ) + "\n"
												+ "User name: " + AppState.getLoggedInUser( AppState.getAppContext() ) + "\n" + "\n" + " " + "SERVER COMMUNICATION ERROR:";
			errorMsg += " Amazon service request failed." + " \n" + result.getError();
			CrashReportSender sender = new CrashReportSender();
			sender.sendReport( errorMsg, null );

			showErrorDialog( context.getString( R.string.photo_upload ), context.getString( R.string.upload_failed ) );
		} else {
			// Every successful upload sets the first-run flag, whichever activity started it.
			AppState.setFirstRun( true );
			
			// Only the S3UploaderActivity path resets its state; the loading path does nothing
			// here.
			if( AppState.isLoading() ) {
				
			}else {
				( ( S3UploaderActivity ) context ).resetState();
			}
			
			
			// When loading, the activity returns result code 1 with an empty Intent before it
			// finishes.
			if ( finishOnSuccess ) {
				if( AppState.isLoading() ) {
					( ( WODetailCreateActivityNew ) context ).setResult( 1, new Intent() );
					( ( WODetailCreateActivityNew ) context ).finish();
				}else {
					( ( S3UploaderActivity ) context ).finish();
				}
				
			}
		}
	}

	public void setContext( Context context ) {
		this.context = context;
	}

	public void setFinishOnSuccess( boolean finishOnSuccess ) {
		this.finishOnSuccess = finishOnSuccess;
	}

	public void setDismissProgress( boolean dismissProgress ) {
		this.dismissProgress = dismissProgress;
	}

	public void setProgressDialog( ProgressDialog progressDialog ) {
		this.progressDialog = progressDialog;
	}

	/**
	 * Must run before execute, because doInBackground reads all four values to build the request.
	 */
	public void configure( AmazonS3Client s3Client, String keyPrefix, String subFolder, String fileName ) {

		this.s3Client = s3Client;
		this.keyPrefix = keyPrefix;
		this.subFolder = subFolder;
		this.fileName = fileName;
	}

}
