/*
 * Asks the system for the permissions listed in the launching intent's string array under
 * "kPermissionIdKey". First it shows a toast explaining any of them for which the system advises a
 * rationale. If such text exists, the request waits one second so the toast appears first;
 * otherwise it is made at once. Whatever the user answers, onRequestPermissionsResult returns
 * RESULT_OK with the original intent and finishes, so the caller must check the grants itself.
 */
package com.tortevio.unified.activities;

import android.Manifest;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.tortevio.vallevel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity to allow custom prompting / rationales-dialogs to display before
 * permission request dialogs appear.
 */
public class PermissionPromptActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.permission_prompt_activity);

		// Discard the backdrop
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setTitle("");

		final String[] permissionsToRequest = getRequestedPermissions();
		int permissions = 0;

		List<String> resultList = new ArrayList<String>();
		for (permissions = 0; permissions < permissionsToRequest.length; permissions++) {
			// Permissions that need no rationale are still requested below; they only add no text
			// to the toast.
			boolean shouldReq = ActivityCompat.shouldShowRequestPermissionRationale(this,permissionsToRequest[permissions]);
			if (shouldReq) {
				resultList.add(permissionsToRequest[permissions]);
			}
		}

		String message = "";

		// Texts are joined with no separator, and a permission outside the three cases adds
		// nothing.
		for (String permission : resultList) {
			switch (permission) {
			case Manifest.permission.ACCESS_FINE_LOCATION:
				message += getString(R.string.location_usage_description);
				break;
			case Manifest.permission.CAMERA:
				message += getString(R.string.camera_usage_description);
				break;
			case Manifest.permission.WRITE_EXTERNAL_STORAGE:
				message += getString(R.string.storage_usage_description);
			}
		}

		// Show the rationale first, then request after a short delay
		if (resultList.size() > 0) {
			Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT)
					.show();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// The array is read again from the intent. The request code comes from the
					// first entry only, so {CAMERA, ACCESS_FINE_LOCATION} is requested with code
					// 7772.
					ActivityCompat.requestPermissions(PermissionPromptActivity.this, getRequestedPermissions(),
							getPermissionCode(getRequestedPermissions()[0]));
				}
			}, 1000);
		} else {
			// Every listed permission is requested here, under the same first-entry code.
			ActivityCompat.requestPermissions(this, permissionsToRequest,
					getPermissionCode(getRequestedPermissions()[0]));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onRequestPermissionsResult(
			int permissionsRequestCode,
			String[] permissions,
			int[] grantResults
	) {

		/*
		 * The results are not handled here; report back to the caller
		 * with setResult before finishing.
		 */
		setResult(RESULT_OK, getIntent());
		finish();
	}

	/*
	 * Returns a permission code based on the given permission-ID, 0 if unknown
	 */
	private int getPermissionCode(String id) {
		// Any string not matched below, such as another permission name, yields 0.
		switch (id) {
		case Manifest.permission.ACCESS_FINE_LOCATION:
			return 7771;
		case Manifest.permission.CAMERA:
			return 7772;
		case Manifest.permission.WRITE_EXTERNAL_STORAGE:
			return 7773;
		}

		return 0;
	}

	/*
	 * Returns requested permission
	 */
	private String[] getRequestedPermissions() {
		// Needs the launching intent to carry extras with this key; the order of the array decides
		// the request code.
		return getIntent().getExtras().getStringArray("kPermissionIdKey");
	}

}
