/*
 * Shows a preview of the image file whose path comes in the launching intent under "Original
 * filepath"; if nothing exists at that path, the preview stays empty.
 */
package com.tortevio.unified.amazonS3;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.tortevio.vallevel.R;
import com.tortevio.unified.CrashReportHandler;

import java.io.File;

public class S3EditPhotoActivity extends FragmentActivity{
    private Button cancelButton = null;
    private Button saveButton = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s3_photo_edit);

        // Installs the crash handler for uncaught exceptions across the whole process, not just
        // this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this));

        ImageView photoPreviewImageView = (ImageView) this.findViewById(R.id.photoPreView);

        // A missing extra yields null, and new File(null) throws NullPointerException.
        String imageLocation = getIntent().getStringExtra("Original filepath");
        File imgFile = new  File(imageLocation);
        if(imgFile.exists()){
            // decodeFile returns null for a file it cannot decode, which leaves the view blank.
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            ImageView myImage = (ImageView) findViewById(R.id.photoPreView);
            myImage.setImageBitmap(myBitmap);
        }
    }
}
