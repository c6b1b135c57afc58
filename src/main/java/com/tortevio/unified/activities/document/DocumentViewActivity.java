/*
 * Downloads one document, chosen by the fileId extra, into the app cache and then hands it to an
 * external PDF viewer. onCreate builds the download URL, prepares the cache file and starts a
 * background thread that streams the response into it. Only a completed download reaches openPdf,
 * which shares the file through a FileProvider content URI. Both paths that can fail, the download
 * and the lack of a viewer, end in a short toast.
 */
package com.tortevio.unified.activities.document;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.tortevio.vallevel.R;
import com.tortevio.unified.AppState;
import com.tortevio.unified.CrashReportHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import base.BaseActivity;

public class DocumentViewActivity extends BaseActivity {

	private String buildDownloadUrl(Context context, long fileId) {
		// With fileId 42 the query is ?userCode=<device id>&fileId=42. The account value from
		// AppState is used as the prefix in front of the handler path.
		String queryString = String.format("?userCode=%s&fileId=%d", AppState.getDeviceId(), fileId);

		String baseUrl = AppState.getAccountId(context);
		String urlBase = baseUrl + "/ExternalServices/DocumentDownload.ashx";
		String fullUrlString = urlBase + queryString;

		return fullUrlString;
	}

	public void openPdf() {
		// This must name the same file onCreate writes, documents/Read.pdf under the cache,
		// because nothing passes the path in.
		File file = new File(getCacheDir() + "/documents/" + "Read" + ".pdf");
		PackageManager packageManager = getPackageManager();

		Intent testIntent = new Intent(Intent.ACTION_VIEW);
		testIntent.setType("application/pdf");

		packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);

		Intent intent2 = new Intent();
		intent2.setAction(Intent.ACTION_VIEW);
		// A file: URI may not leave the app; the viewer reads the file through the FileProvider.
		Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".documents", file);
		intent2.setDataAndType(uri, "application/pdf");
		intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		try {
			startActivity(intent2);
		}
		catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.document_no_viewer, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.document_view_activity);

		Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this));

		Bundle extras = getIntent().getExtras();
		long fileId = extras.getLong("fileId");

		final String downloadUrl = buildDownloadUrl(getApplicationContext(), fileId);
		// The app's cache, which needs no storage permission, under the FileProvider's documents root.
		String root = getCacheDir().toString();
		File myDir = new File(root, "documents");
		myDir.mkdir();
		// Every download reuses this one name, so each document overwrites the previous one.
		final File newFile = new File(myDir, "Read.pdf");
		try {
			newFile.createNewFile();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		// The download runs off the UI thread, where Android refuses network calls; the viewer
		// opens on the UI thread once it is done, or a message says it failed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Opening the stream truncates any earlier content, so a shorter document
					// keeps no trailing bytes from the last one.
					FileOutputStream out = new FileOutputStream(newFile);
					URL u = new URL(downloadUrl);
					HttpURLConnection c = (HttpURLConnection) u.openConnection();
					c.setRequestMethod("GET");
					c.setDoOutput(true);
					c.connect();

					InputStream in = c.getInputStream();

					byte[] buffer = new byte[1024];
					int len1 = 0;
					// Copies in 1 KB chunks until read returns -1 at the end of the body.
					while ((len1 = in.read(buffer)) > 0) {
						out.write(buffer, 0, len1);
					}
					out.close();
				}
				catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(DocumentViewActivity.this, R.string.document_download_failed, Toast.LENGTH_SHORT).show();
						}
					});
					// Returning here keeps openPdf from running on a partial or empty file.
					return;
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						openPdf();
					}
				});
			}
		}).start();
	}
}
