/*
 * Shows the image file named by the ImagePath extra in a zoomable view, under a toolbar whose up
 * button closes the screen. onCreate copies the intent extras into fields and decodes the file
 * downsampled. When memory runs out, it retries once with stronger downsampling.
 */
package com.ZentaRia.Main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ZentaRia.gen.R;
import com.ZentaRia.utils.ZoomImageView;

import java.io.File;

public class FullScreenImageActivity extends AppCompatActivity {
	Bitmap bitmap;
	Toolbar toolbar;
	int editId;
	String operationType;
	String status;
	String dragableStatus;
	String imageTitle;
	String serverRowId;
	String imagePath;
	ZoomImageView zoomImage;
	String lastModified, imageLastModified;

	public void setupToolbar(String title) {
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(title);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_icon);
		getSupportActionBar().setHomeButtonEnabled(true);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_screen_image_activtity);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setupToolbar(getResources().getString(R.string.app_name));
		zoomImage = (ZoomImageView) findViewById(R.id.uZoomImage);
		// getExtras is used without a null check, so this screen must be started with extras.
		Bundle extra = getIntent().getExtras();
		editId = extra.getInt("EditId");
		operationType = extra.getString("OPERTATION_TYPE");
		status = extra.getString("Status");
		dragableStatus = extra.getString("DragableStatus");
		imageTitle = extra.getString("ImageTitle");
		serverRowId = extra.getString("ServerRowId");
		imagePath = extra.getString("ImagePath");
		lastModified = extra.getString("LastModified");
		imageLastModified = extra.getString("ImageLastModified");

		// A null path or a missing file leaves the view empty, with no message.
		if (imagePath != null && new File(imagePath).exists()) {
			try {
				BitmapFactory.Options bfOptions = new BitmapFactory.Options();
				// A sample size of 2 halves each dimension: a 4000x3000 file decodes to 2000x1500,
				// a quarter of the pixels.
				bfOptions.inSampleSize = 2;
				bitmap = BitmapFactory.decodeFile(imagePath, bfOptions);
				zoomImage.setImageBitmap(bitmap);
			} catch (OutOfMemoryError oe) {
				oe.printStackTrace();
				// Retry with a stronger downsampling
				BitmapFactory.Options bfOptions = new BitmapFactory.Options();
				// Sample size 8 turns the same 4000x3000 file into 500x375. A second
				// OutOfMemoryError here is not caught and leaves onCreate.
				bfOptions.inSampleSize = 8;
				bitmap = BitmapFactory.decodeFile(imagePath, bfOptions);
				zoomImage.setImageBitmap(bitmap);
			}
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		// Returns true for every item, so only the up button acts and no selection reaches the
		// superclass handler.
		return true;
	}

}
