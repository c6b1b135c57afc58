/*
 * Runs a photo upload screen. The user captures a photo with the camera or picks one from the
 * gallery, then chooses a category from a list fetched at startup, and the photo path is handed to
 * a shared PhotoProcessor. Uploading is a chain of callbacks through onRequestSucceeded: the
 * profile task supplies S3 settings, an image task sends a Base64 thumbnail with the S3 key, and
 * on success the downscaled JPEG is uploaded to S3 by ImageUploadTask. When AppState reports
 * loading, the photo is instead recorded locally and the activity finishes. Request codes 1, 2 and
 * 123 tie each started activity to its branch in onActivityResult.
 */
package com.tortevio.unified.amazonS3;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.tortevio.vallevel.R;
import com.tortevio.unified.activities.PermissionPromptActivity;
import com.tortevio.unified.CrashReportHandler;
import com.tortevio.unified.AppState;

import task.AddTicketImageTask;
import app.task.DataEvent;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import app.task.LoadProfileTask;
import app.task.LoadTicketListTask;
import app.task.RequestListener;

import app.image.ImageUploadTask;

import app.model2.ImageAttachment;
import app.model2.PhotoRecord;
import app.model2.WorkOrder2;

import app.util.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class S3UploaderActivity extends FragmentActivity implements RequestListener {
	
	/**
	 * These settings stay empty until the profile's "d" object is parsed in onRequestSucceeded.
	 */
	private String accessKey = "";
	private String secretKey = "";
	private String bucket = "";
	private String folder = "";
	private String region = "";
	
	/**
	 * Built as the lowercased folder, a slash and photoUuid plus ".jpg". Example: folder "Photos"
	 * gives "photos/<uuid>.jpg". It is used both as the thumbnail description and as the key sent
	 * with AddTicketImageTask.
	 */
	private String s3Key = ""; 
	
	private AmazonS3Client s3Client = null;
	
	/**
	 * Points to the MediaStore row created before launching the camera; the camera writes into it,
	 * and onActivityResult reads back its file path.
	 */
	Uri captureUri;

	ProgressDialog progressDialog;
	private PhotoProcessor photoProcessor;
	private ImageView photoPreview;
	private String photoUuid;
	
	private Button capturePhotoButton = null;
	private Button selectPhotoButton = null;
	private Button uploadPhotoButton = null;
	private Button selectCategoryButton = null;
	private Button rotatePhotoButton = null;
	
	/**
	 * Set by saveBitmapToTempFile when a picked photo has to be copied locally; resetState deletes
	 * that file.
	 */
	private String pendingTempPhotoPath;
	
	private File tempPhotoFile = null;
	
	private boolean photoCaptured = false;
	private boolean photoRotated = false;
	
	/**
	 * A value of -1 means no category is chosen; the upload button refuses to start until it is at
	 * least 0.
	 */
	private int selectedCategoryIndex = -1;
	/**
	 * Filled from the ticket-list response and shown as the choices in
	 * SelectPhotoCategoryDialogFragment.
	 */
	private ArrayList<String> categories;
	private String selectedCategory = null;
	  
	/**
	 * If storage or camera permission is missing, it asks for both through
	 * PermissionPromptActivity with code 123 and returns. onActivityResult calls back here once
	 * both are held. Otherwise it inserts an empty MediaStore image titled with a timestamp and
	 * asks the camera app to write into it, using code 1.
	 */
	private void captureImage() {
	    List<String> permIds = new ArrayList<String>();
	    
	    if (!AppState.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
	    	permIds.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	    }
	    if (!AppState.hasPermission(Manifest.permission.CAMERA)) {
	    	permIds.add(Manifest.permission.CAMERA);
	    }
	    
	    if (permIds.size() > 0) {
			Bundle bundle = new Bundle();
			bundle.putStringArray("kPermissionIdKey", permIds.toArray(new String[permIds.size()]));
			
			Intent intent = new Intent(this, PermissionPromptActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, 123);

			return;		    	
	    }
	    
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";

		ContentValues values = new ContentValues();
	    values.put(MediaStore.Images.Media.TITLE, imageFileName);
	    captureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	    
	    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);    
		startActivityForResult(intent, 1);
	}
	
	/**
	 * Runs as the second upload step, after the S3 settings arrive. It builds the Base64
	 * thumbnail, which also appends a trip record, and sends it with the file name, s3Key,
	 * category and the session's ticket id. Success leads to uploadFile through
	 * onRequestSucceeded. A null thumbnail is handled like a missing network: the dialog is
	 * dismissed and the no-connection toast is shown.
	 */
	private void uploadImageData() {
		AddTicketImageTask logImageTask;
		
		String imageData = photoProcessor.encodeToBase64();
		WorkOrder2 userSession = AppState.getUserSession();
		
		if (NetworkUtils.isNetworkAvailable(this) && (imageData != null)) {
			logImageTask = new AddTicketImageTask(this, this);
			logImageTask.setImageData(imageData);
			logImageTask.setFileName(photoProcessor.getPhotoFile().getName());
			logImageTask.setS3Key(s3Key);
			logImageTask.setCategory(selectedCategory);
			logImageTask.setProjectId(userSession.getTicketId());
			
			logImageTask.execute();
		}
		else {
			dismissProgressDialog();
			AppState.showNoConnectionToast(this);
		}
	}

	@Override
	public void onRequestStarted(DataEvent event) { }

	/**
	 * Shows a failure message matching the task type, though LoadTicketListTask gets none, and
	 * always dismisses the progress dialog.
	 */
	@Override
	public void onRequestEnded(DataEvent event) {
		if (event instanceof AddTicketImageTask) {
			Toast.makeText(this, R.string.add_ticket_image_failed_message, Toast.LENGTH_SHORT).show();	
		}
		else if (event instanceof LoadProfileTask) {
			Toast.makeText(this, R.string.get_s3_settings_failed_message, Toast.LENGTH_SHORT).show();		
		}
		
		dismissProgressDialog();
	}

	/**
	 * Dispatches on the task type. An accepted image record goes on to the S3 file upload, a
	 * loaded profile sets up the S3 client and key and then sends the thumbnail, and a ticket list
	 * fills the categories.
	 */
	@Override
	public void onRequestSucceeded(DataEvent event) {
		if (event instanceof AddTicketImageTask) {
			uploadFile();
		}
		else if (event instanceof LoadProfileTask) {
			JSONObject profile = ((LoadProfileTask)event).getProfile();
			
			try {
				JSONObject s3Settings = profile.getJSONObject("d");
				
				accessKey = s3Settings.getString("AccessKey");
				secretKey = s3Settings.getString("SecretKey");
				bucket = s3Settings.getString("Bucket");
				folder = s3Settings.getString("Folder");
				region = s3Settings.getString("Region");
				
				// The region is applied to this client right after creation, so setS3Region must
				// not run before this line.
				s3Client = new AmazonS3Client(new BasicAWSCredentials(accessKey, secretKey));
				
				setS3Region(region);
				
				s3Key = folder.toLowerCase(Locale.US) + "/" + photoUuid + ".jpg";  
				photoProcessor.setPhotoName(s3Key);
				
				uploadImageData();
			} catch (JSONException ex) { }
		}
		else if (event instanceof LoadTicketListTask) {
			LoadTicketListTask task = (LoadTicketListTask)event;
			
			try {
				// Each entry of the "d" array is appended in its string form, in response order,
				// which is the index order selectCategory relies on.
				JSONArray tickets = task.getTicketList().getJSONArray("d");
				
				for(int i = 0; i < tickets.length(); i++) {
					categories.add(tickets.get(i).toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Resolves a picked image Uri to a filesystem path that PhotoProcessor can decode.
	 */
	protected class UriPathResolver {
		/**
		 * Compresses the bitmap as PNG (the quality value does not affect PNG) into a temp file in
		 * the default temp directory and records its path. Returns false on any exception,
		 * including a failed close.
		 */
		public boolean saveBitmapToTempFile(Bitmap bmpImage) {
			FileOutputStream out = null;

			try {
				File tempFile = File.createTempFile("WorkorderPhoto", ".jpg");
				
				out = new FileOutputStream(tempFile);
				bmpImage.compress(Bitmap.CompressFormat.PNG, 90, out);

				pendingTempPhotoPath = tempFile.getPath();
			} catch (Exception ex) {
				ex.printStackTrace();
				
				return false;
			} finally {
				try {
					if (out != null) {
						out.close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
					
					return false;
				}
			}

			return true;
		}

		@SuppressLint("NewApi")
		public String getPathFromUri(Context context, Uri uri) {
			if (!DocumentsContract.isDocumentUri(context, uri)) {
				if (uri.toString().startsWith("content://com.google.android.apps.photos.content")) {
					try {
						InputStream in = getContentResolver().openInputStream(uri);
						Bitmap bitmap;
						try {
							bitmap = BitmapFactory.decodeStream(in);
						} finally {
							if (in != null) {
								in.close();
							}
						}
						
						if (saveBitmapToTempFile(bitmap)) {
							return pendingTempPhotoPath;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				else if ("content".equalsIgnoreCase(uri.getScheme())) {
					if (isGooglePhotosUri(uri)) {
						return uri.getLastPathSegment();
					}

					return queryDataColumn(context, uri, null, null);
				}
				else if ("file".equalsIgnoreCase(uri.getScheme())) {
					return uri.getPath();
				}
			}
			else {
				if (isExternalStorageDocument(uri)) {
					String docId = DocumentsContract.getDocumentId(uri);
					// An id such as "primary:DCIM/a.jpg" maps to the external storage root plus
					// "/DCIM/a.jpg"; volumes other than "primary" fall through to null.
					String[] split = docId.split(":");
					String type = split[0];

					if ("primary".equalsIgnoreCase(type)) {
						return Environment.getExternalStorageDirectory() + "/" + split[1];
					}
				}
				else if (isDownloadsDocument(uri)) {
					String id = DocumentsContract.getDocumentId(uri);
					long downloadId;
					try {
						// A downloads id that is not numeric returns null instead of throwing.
						downloadId = Long.valueOf(id);
					} catch (NumberFormatException ex) {
						return null;
					}
					Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), downloadId);

					return queryDataColumn(context, contentUri, null, null);
				}
				else if (isMediaDocument(uri)) {
					String docId = DocumentsContract.getDocumentId(uri);
					String[] split = docId.split(":");
					Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					String selection = "_id=?";
					// For an id such as "image:42", the part after the colon is used as the _id in
					// the images table.
					String[] selectionArgs = new String[] { split[1] };

					return queryDataColumn(context, contentUri, selection, selectionArgs);
				}
			}

			return null;
		}

		/**
		 * Returns the _data column of the first row, or null when the query gives no cursor or no
		 * rows. The cursor is closed in finally, even if getColumnIndexOrThrow throws.
		 */
		public String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
			Cursor cursor = null;
			String column = "_data";
			String[] projection = { column };

			try {
				cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
				if (cursor != null && cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndexOrThrow(column);
					return cursor.getString(columnIndex);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			return null;
		}

		public boolean isExternalStorageDocument(Uri uri) {
			return "com.android.externalstorage.documents".equals(uri.getAuthority());
		}

		public boolean isDownloadsDocument(Uri uri) {
			return "com.android.providers.downloads.documents".equals(uri.getAuthority());
		}

		public boolean isMediaDocument(Uri uri) {
			return "com.android.providers.media.documents".equals(uri.getAuthority());
		}

		public boolean isGooglePhotosUri(Uri uri) {
			return "com.google.android.apps.photos.content".equals(uri.getAuthority());
		}
	}

	/**
	 * Used instead of the network upload when AppState reports loading. It decodes the photo
	 * subsampled, crops a 150x150 thumbnail, registers an ImageAttachment carrying the crop, file,
	 * UUID and category with AppState, and adds a trip record described by the UUID. The activity
	 * finishes whether or not the crop succeeded.
	 */
	public void saveCapturedPhoto() {
		String photoFile = photoProcessor.getPhotoFile().getAbsolutePath();

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inSampleSize = 6;

		Bitmap temp = BitmapFactory.decodeFile(photoFile, options);
		Bitmap croppedImage = photoProcessor.cropToSquare(temp, photoFile);
		
		if (croppedImage != null) {
			AppState.addListener(new ImageAttachment(
					croppedImage, 
					photoProcessor.getPhotoFile(), 
					photoUuid,
					selectedCategory));

			PhotoRecord newPhotoRecord = new PhotoRecord();

			newPhotoRecord.setPhoto(croppedImage);
			newPhotoRecord.setDescription(photoUuid);

			ArrayList<PhotoRecord> trips = AppState.getTrips();
			
			trips.add(newPhotoRecord);

			AppState.setTrips(trips);
		}
		
		finish();
	}
	
	/**
	 * Results that are not RESULT_OK are ignored for every request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if ((requestCode == 2) && (resultCode == Activity.RESULT_OK)) {
			Uri selectedImage = data.getData();
			File imageFile = null;
			
			UriPathResolver pathResolver = new UriPathResolver();
			String selectedImagePath = pathResolver.getPathFromUri(getApplicationContext(), selectedImage);
			// On failure, photoFile keeps its earlier value, so an earlier selection is still the
			// one that would be uploaded.
			if (selectedImagePath == null) {
				Toast.makeText(getApplicationContext(),
						"Could not open the selected photo", 
						Toast.LENGTH_LONG).show();
				return;
			}

			imageFile = new File(selectedImagePath);
			photoProcessor.setPhotoFile(imageFile);
			
			// Load preview bitmap.
			Bitmap thumbNail = BitmapFactory.decodeFile(selectedImagePath);
			photoPreview.setImageBitmap(thumbNail);
			
			imageFile.deleteOnExit();
		}
		else if ((requestCode == 1) && (resultCode == Activity.RESULT_OK)) {
			String[] projection = { MediaStore.Images.Media.DATA };
			// Reads back the path the camera wrote into the MediaStore row created in
			// captureImage.
			Cursor cursor = getContentResolver().query(captureUri, projection, null, null, null);
			
			int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			
			cursor.moveToFirst();

			String capturedImageFilePath = cursor.getString(columnIndex);
			if (!cursor.isClosed()) {
				cursor.close();
			}
			
			File imageFile = new File(capturedImageFilePath);
			photoProcessor.setPhotoFile(imageFile);
			
			// Load preview bitmap.
			Bitmap thumbNail = BitmapFactory.decodeFile(capturedImageFilePath);
			photoPreview.setImageBitmap(thumbNail);
			
			try {
			    ExifInterface exif = new ExifInterface(capturedImageFilePath);
			    // When the tag is missing, the default of 1 (normal) means no rotation. Only the
			    // 90, 180 and 270 values rotate; flipped orientations fall through unchanged. Each
			    // rotation overwrites photoFile with the rotated, downscaled image.
			    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
			    
			    switch (orientation) {
			    
				    case ExifInterface.ORIENTATION_ROTATE_90: {
				    	photoProcessor.rotatePhoto(90.0f);
				    	
				        break;
				    }
			        case ExifInterface.ORIENTATION_ROTATE_180: {
			        	photoProcessor.rotatePhoto(180.0f);
			        	
			            break;
			        }
			        case ExifInterface.ORIENTATION_ROTATE_270: {
			        	photoProcessor.rotatePhoto(270.0f);
			        	
			            break;
			        }
			    }
			} 
			catch (IOException ex) {
			    ex.printStackTrace();
			}
		}
		else if ((requestCode == 123) && (resultCode == Activity.RESULT_OK)) {
			// Retries the capture only when both permissions are now held.
			if (AppState.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
					AppState.hasPermission(Manifest.permission.CAMERA)) {
		
				captureImage();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.s3_uploader);

		Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this));
		
		photoProcessor = new PhotoProcessor(this);
		
		categories = new ArrayList<String>();

		photoPreview = (ImageView)findViewById(R.id.photoPreView);
		photoProcessor.setPreviewView(photoPreview);
		
		capturePhotoButton = (Button)findViewById(R.id.capturePhotoButton);
		capturePhotoButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				captureImage();
			}
		});
		
		selectPhotoButton = (Button)findViewById(R.id.selectPhotoButton);
		selectPhotoButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK,
                           android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, 2);
			}
		});
		
		rotatePhotoButton = (Button)findViewById(R.id.rotatePhotoButton);
		rotatePhotoButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (photoProcessor.getPhotoFile() != null) {
					photoProcessor.rotatePhoto(90.0f);
					photoRotated = true;
				}
				else {
					Toast.makeText(getApplicationContext(),
							"You have not captured/selected photo", 
							Toast.LENGTH_LONG).show();
				}
			}
		});
		
		selectCategoryButton = (Button)findViewById(R.id.selectPhotoCategoryButton);
		selectCategoryButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogFragment newFragment = new SelectPhotoCategoryDialogFragment();
				newFragment.show(getSupportFragmentManager(), "tmp");
			}
		});
		
		uploadPhotoButton = (Button)findViewById(R.id.uploadPhotoButton);
		uploadPhotoButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (selectedCategoryIndex > -1) {
					startUpload();
				}
				else {
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.photo_category_not_selected_warning), 
							Toast.LENGTH_LONG).show();
				}
			}
		});
		
		fetchCategories();
	}
	
	/**
	 * Reads the categories straight from the host activity, so it must be shown from
	 * S3UploaderActivity. A tap passes the index in list order to selectCategory.
	 */
	public static class SelectPhotoCategoryDialogFragment extends DialogFragment {
		
		@Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			CharSequence []categories = 
					((S3UploaderActivity)getActivity()).categories
							.toArray(new CharSequence[((S3UploaderActivity)getActivity()).categories.size()]);
			
			builder.setTitle(getString(R.string.select_photo_category_button_title)); 
			builder.setItems(categories, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int index) {
					((S3UploaderActivity)getActivity()).selectCategory(index);
				}					
			});
			
			return builder.create();
	    }
	}
	
	/**
	 * Without a network, it shows the no-connection toast and leaves categories empty, so the
	 * category dialog has no items.
	 */
	void fetchCategories() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			LoadTicketListTask task = new LoadTicketListTask(this);
			task.execute();
		}
		else {
			AppState.showNoConnectionToast(getApplicationContext());
		}
	}
	
	/**
	 * First network step of an upload. Without a network, it dismisses the dialog that startUpload
	 * opened.
	 */
	void fetchS3Settings() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			LoadProfileTask task = new LoadProfileTask(this, this);
			task.execute();
		}
		else {
			dismissProgressDialog();
			AppState.showNoConnectionToast(getApplicationContext());
		}
	}
	
	/**
	 * Creates a new UUID for each attempt; it names the S3 object, the key and the local records.
	 * In loading mode, the photo is kept locally. Otherwise the chain runs from fetchS3Settings
	 * through uploadImageData to uploadFile while the progress dialog is shown.
	 */
	void startUpload() {
		if (photoProcessor.getPhotoFile() == null) {
			Toast.makeText(getApplicationContext(),
					"You have not captured/selected photo", 
					Toast.LENGTH_LONG).show();
			return;
		}
		photoUuid = UUID.randomUUID().toString();
		
		if (AppState.isLoading()) {
			saveCapturedPhoto();
		}
		else {
			showProgressDialog();
			fetchS3Settings();
		}
	}
	
	/**
	 * The guard lets every step call this, even when no dialog was ever created.
	 */
	public void dismissProgressDialog() {
		if ((progressDialog != null) && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Clears the category selection and the processor's file references, then deletes the temp
	 * copy made for a picked Google Photos image.
	 */
	public void resetState() {
		selectedCategoryIndex = -1;
		photoCaptured = false;
		photoRotated = false;
		
		photoProcessor.setJpegFile(null);
		photoProcessor.setPhotoFile(null);
		
		if (pendingTempPhotoPath != "" & pendingTempPhotoPath != null) {
			// A failed delete is only logged as a stack trace, and the method continues normally.
			if (!new File(pendingTempPhotoPath).delete()) {
				try {
					throw new IOException("Could not delete temporary photo file");
				} 
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	void selectCategory(int categoryIndex) {
		selectedCategoryIndex = categoryIndex;
		// The index comes from the dialog, which lists categories in the same order, so it selects
		// the tapped entry.
		selectedCategory = categories.get(selectedCategoryIndex);
	}
	
	/**
	 * Maps short codes to AWS regions without regard to case; for example "usw2" gives US_WEST_2.
	 * An unknown code leaves the client's region unchanged. s3Client must already exist.
	 */
	void setS3Region(String s3aRegion) {
		if (s3aRegion.compareToIgnoreCase("US") == 0) {
			s3Client.setRegion(Region.getRegion(Regions.US_EAST_1));
		}
		else if (s3aRegion.compareToIgnoreCase("EU") == 0) {
			s3Client.setRegion(Region.getRegion(Regions.EU_WEST_1));
		}
		else if (s3aRegion.compareToIgnoreCase("SFO") == 0) {
			s3Client.setRegion(Region.getRegion(Regions.US_WEST_1));
		}
		else if (s3aRegion.compareToIgnoreCase("USW2") == 0) {
			s3Client.setRegion(Region.getRegion(Regions.US_WEST_2));
		}
		else if (s3aRegion.compareToIgnoreCase("APS1") == 0) {
			s3Client.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1));
		}
		else if (s3aRegion.compareToIgnoreCase("APS2") == 0) {
			s3Client.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_2));
		}
		else if (s3aRegion.compareToIgnoreCase("APN1") == 0) {
			s3Client.setRegion(Region.getRegion(Regions.AP_NORTHEAST_1));
		}
		else if (s3aRegion.compareToIgnoreCase("SAE1") == 0) {
			s3Client.setRegion(Region.getRegion(Regions.SA_EAST_1));
		}
	}

	/**
	 * Creates a dialog that cannot be cancelled, so the user can't dismiss it while the chain
	 * runs. Each call replaces the stored reference, and the same dialog is later passed to
	 * ImageUploadTask.
	 */
	void showProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.uploading));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	/**
	 * Final step, run after the image record is accepted. It writes the downscaled JPEG and passes
	 * its file Uri, with the client, bucket, folder and UUID, to ImageUploadTask. That task is set
	 * to dismiss the dialog and finish the activity on success. A failed save dismisses the dialog
	 * and shows the upload failure toast.
	 */
	public void uploadFile() {
		boolean saved = photoProcessor.saveAsJpeg();
		
		if (!saved) {
			dismissProgressDialog();
			Toast.makeText(this, R.string.upload_ticket_image_failed_message, Toast.LENGTH_SHORT).show();
			return;
		}
			
		if (NetworkUtils.isNetworkAvailable(this)) {
			ImageUploadTask uploadTask = new ImageUploadTask();
			
			uploadTask.setContext(this);
			uploadTask.configure(s3Client, bucket, folder, photoUuid);
			uploadTask.setProgressDialog(progressDialog);
			uploadTask.setFinishOnSuccess(true);
			uploadTask.setDismissProgress(true);
	
			uploadTask.execute(Uri.fromFile(photoProcessor.getJpegFile()));
		}
		else {
			dismissProgressDialog();
			AppState.showNoConnectionToast(this);
		}	
	}
	
}
