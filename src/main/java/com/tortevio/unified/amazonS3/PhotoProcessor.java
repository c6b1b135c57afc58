/*
 * Decodes the photo file held in photoFile at reduced resolution and produces three results from
 * it. The first is a 150x150 center-cropped thumbnail, returned as Base64 and also appended to the
 * shared trip list in AppState. The second is a downsampled JPEG written to a temp file in the
 * public DCIM directory. The third is a rotated copy written back over photoFile. setPhotoFile
 * must be called before encodeToBase64, saveAsJpeg or rotatePhoto, since each reads that path.
 * rotatePhoto runs saveAsJpeg first and decodes the resulting jpegFile, so each rotation replaces
 * jpegFile.
 */
package com.tortevio.unified.amazonS3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Base64;
import android.widget.ImageView;

import com.tortevio.unified.AppState;

import app.model2.PhotoRecord;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PhotoProcessor {

	Context context;
	
	private File photoFile = null;
	private File jpegFile = null;
	private String photoName = "";
	
	private ImageView previewView;
	
	public static int getBitmapByteCount(Bitmap bitmap) {
		return bitmap.getAllocationByteCount();
	}
	
	/**
	 * Picks the largest power of two that keeps both halved dimensions above the requested size,
	 * using the bounds already read into options.outWidth and outHeight. Example: 4000x3000 with
	 * 150x150 gives halves of 2000x1500. The loop doubles while 1500/n > 150 and 2000/n > 150,
	 * stopping at n = 16 (1500/16 = 93), so the decode is 250x187, still at least the target. The
	 * method returns 1 when the image already fits.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {

		final int height = options.outHeight;
		final int width = options.outWidth;

		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	public PhotoProcessor(Context context) {
		this.context = context;
	}
	
	/**
	 * Uses a two-pass decode: the first call only fills the bounds, and the second decodes
	 * subsampled in RGB_565, so the full-size image is never held. Returns null when cropToSquare
	 * finds the file gone. Otherwise it also appends the thumbnail to the AppState trips with
	 * photoName as its description, so setPhotoName must come first if that description matters.
	 */
	public String encodeToBase64() {
		String photoFile = this.photoFile.getAbsolutePath();
		String result;
		
		final int kImageWidth = 150;
		final int kImageHeight = 150;
		
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inJustDecodeBounds = true;
		
		BitmapFactory.decodeFile(photoFile, options);
		
		options.inSampleSize = calculateInSampleSize(options, kImageWidth, kImageHeight);
		options.inJustDecodeBounds = false;

		Bitmap bitmap = BitmapFactory.decodeFile(photoFile, options);
			
		Bitmap square = cropToSquare(bitmap, photoFile);
		
		if (square != null) {
			PhotoRecord newPhotoRecord = new PhotoRecord();
			
			newPhotoRecord.setPhoto(square);
			newPhotoRecord.setDescription(photoName);
			
			// Add to shared trips
			ArrayList<PhotoRecord> trips = AppState.getTrips();
			
			trips.add(newPhotoRecord);

			AppState.setTrips(trips);
			
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			
			// NO_WRAP keeps the Base64 output free of line breaks.
			square.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		
			byte[] byte_arr = stream.toByteArray();
		
			result = Base64.encodeToString(byte_arr, Base64.NO_WRAP);
		}
		else {
			result = null;
		}
		
		return result;
	}
	
	public File getJpegFile() {
		return jpegFile;
	}
	
	public String getPhotoName() {
		return photoName;
	}
	
	/**
	 * Takes the centered square whose side is the shorter dimension, then scales it to 150x150.
	 * Example: 250x187 gives an x offset of 125 - 93 = 32 and a 187x187 square. Returns null if
	 * the path no longer exists. The bitmap passed in is not recycled here.
	 */
	Bitmap cropToSquare(Bitmap bitmap, String photoFile) {
		Bitmap square;
		
		final int kImageWidth = 150;
		final int kImageHeight = 150;
		
		File file = new File(photoFile);
		
		if (file.exists()) {
			if (bitmap.getWidth() >= bitmap.getHeight()) {
				square = Bitmap.createBitmap(
						bitmap, 
						bitmap.getWidth()/2 - bitmap.getHeight()/2,
					    0,
					    bitmap.getHeight(),
					    bitmap.getHeight()
					);
			
			}
			else {
				square = Bitmap.createBitmap(
						bitmap, 
						0,
						bitmap.getHeight()/2 - bitmap.getWidth()/2,
					    bitmap.getWidth(),
					    bitmap.getWidth()
					);
			}
			
			square = Bitmap.createScaledBitmap(square, kImageWidth, kImageHeight, true); 
		}
		else {
			square = null;
		}
		
		return square;
	}
	
	public File getPhotoFile() {
		return photoFile;
	}

	public boolean saveAsJpeg() {
		String photoFile = this.photoFile.getAbsolutePath();

		final int kMaxImageByteSize = 1500000;
		final int kMaxImageWidth = 1000;
		final int kMaxImageHeight = 1000;

		// First decode with inJustDecodeBounds=true to check dimensions
		BitmapFactory.Options options = new BitmapFactory.Options();
		
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inJustDecodeBounds = true;
		
		BitmapFactory.decodeFile(photoFile, options);
		
		// Aims for roughly 1000x1000 first; the byte limit below may halve it further.
		options.inSampleSize = calculateInSampleSize(options, kMaxImageWidth, kMaxImageHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		
		Bitmap square = BitmapFactory.decodeFile(photoFile, options);
		
		// Lower the size below kMaxImageByteSize.
		int size = getBitmapByteCount(square);
		
		// Doubles inSampleSize and re-decodes until the allocation is at most 1,500,000 bytes.
		// With RGB_565 at 2 bytes per pixel, a 1500x1125 decode uses 3,375,000 bytes; the next
		// pass at 750x562 uses 843,000 and stops.
		while (size > kMaxImageByteSize) {
			options.inSampleSize *= 2;
			
			square.recycle();
			
			square = BitmapFactory.decodeFile(photoFile, options);
			size = getBitmapByteCount(square);
		}
		
		// Create a file that will be uploaded.
		File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		// Cleared first so that if temp-file creation fails, jpegFile is null rather than an
		// earlier file.
		jpegFile = null;
		boolean success;
		
		FileOutputStream out = null;
		
		try {
			String name = this.photoFile.getName();
			
			// The prefix is the source name up to its first dot; createTempFile adds a random part
			// and the ".jpg" suffix inside the DCIM directory.
			jpegFile = File.createTempFile(
					name.substring(0, name.indexOf(".")), 
					".jpg",
					sdCard);
			out = new FileOutputStream(jpegFile);
		}
		catch (IOException ex) {
			out = null;
		}
		
		if (out != null) {
			// Save the downscaled photo
			square.compress(Bitmap.CompressFormat.JPEG, 100, out);
			
			try {
				out.flush();
				out.close();
				
				success = true;
			} 
			catch (IOException ex) {
				success = false;
			}
		}
		else {
			success = false;
		}
		
		square.recycle();
		
		return success;
	}
	
	/**
	 * Rotates the downscaled jpegFile produced by saveAsJpeg, not the original, then writes the
	 * result as PNG over photoFile and shows it in previewView if one is set. Returns with nothing
	 * changed when saving fails or photoFile can't be opened for writing. Because photoFile is
	 * overwritten with the smaller image, later rotations and encodes start from that copy.
	 */
	public void rotatePhoto(float angle) {
		if (!saveAsJpeg() || jpegFile == null) {
			return;
		}
		Bitmap rotatedBitmap = null;
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inJustDecodeBounds = false;
		
		Bitmap originalBitmap = BitmapFactory.decodeFile(jpegFile.getAbsolutePath(), options);
				
		FileOutputStream out = null;
		
		try {
			out = new FileOutputStream(photoFile);
		}
		catch (FileNotFoundException e) {
			out = null;
			return;
		}
		
		if (out != null) {
			// Rotate the photo
			Matrix matrix = new Matrix();
			
		    matrix.postRotate(angle);

		    System.gc();
		    
		    rotatedBitmap = Bitmap.createBitmap(
		    		originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
		    
		    rotatedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}	
		
		try {
			out.flush();
			out.close();
			
			if (previewView != null) {
				previewView.setImageBitmap(rotatedBitmap);
			}
		} 
		catch (IOException e) { }				
	}
	
	public void setJpegFile(File file) {
		jpegFile = file;
	}
	
	public void setPhotoName(String name) {
		photoName = name;
	}
	
	public void setPhotoFile(File file) {
		photoFile = file;
	}
	
	public void setPreviewView(ImageView view) {
		previewView = view;
	}
}
