/*
 * Starts PermissionPromptActivity under Robolectric with an intent carrying two permission names.
 * It checks that exactly that array is requested under request code 7772, then feeds back a result
 * and checks that the activity reports RESULT_OK and finishes.
 */
package com.tortevio.unified.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionPromptActivityTest {

    @Test
    public void asksForTheCameraWithItsCodeAndReportsBack() {
        String[] wanted = {Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION};
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PermissionPromptActivity.class)
                .putExtra("kPermissionIdKey", wanted);
        // setup() runs the activity through create, start and resume, so the permission request
        // has already been made when the shadow is read.
        PermissionPromptActivity activity =
                Robolectric.buildActivity(PermissionPromptActivity.class, intent).setup().get();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7772, request.requestCode);
        assertArrayEquals(wanted, request.requestedPermissions);

        // One denied entry and one granted entry still give RESULT_OK, so the result code alone
        // doesn't show whether every permission was granted.
        activity.onRequestPermissionsResult(7772, wanted,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
