/*
 * A full-screen image viewer. open() starts it with the URL as an extra, and onCreate loads that
 * URL with Picasso into a plain ImageView. When loading succeeds, the bitmap is copied into the
 * pinch-zoom view, the plain view is made invisible and the zoom view is shown. A failed load
 * shows a toast with the exception message.
 */
package com.app.blogpress.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.app.blogpress.views.PinchZoomImageView;
import com.gripxtech.prohacker.R;
import com.squareup.picasso.Picasso;

import androidx.appcompat.app.AppCompatActivity;

public class ImageViewActivity extends AppCompatActivity {

	private static final String IMAGE_URL = "image_url";
	ImageView imageView;
	PinchZoomImageView zoomImageView;
	private String imageUrl;

	public static void open(Context context, String imageUrl) {
		Intent imageViewIntent = new Intent(context, ImageViewActivity.class);
		imageViewIntent.putExtra(IMAGE_URL, imageUrl);
		context.startActivity(imageViewIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imageview);
		// Without extras, imageUrl stays null.
		if (getIntent().getExtras() != null) {
			imageUrl = this.getIntent().getExtras().getString(IMAGE_URL);
		}

		imageView = findViewById(R.id.imageView);
		zoomImageView = findViewById(R.id.pinchZoomImageView);

		imageView.setOnClickListener(ImageViewActivity::onImageClicked);

		Picasso.get()
				.load(imageUrl)
				.into(imageView, new com.squareup.picasso.Callback() {
					@Override
					public void onSuccess() {
						// The cast relies on Picasso having placed a BitmapDrawable in imageView.
						Bitmap imageBMP = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
						zoomImageView.setImageBitmap(imageBMP);
						// Alpha 0 hides the plain view while it keeps its place in the layout.
						imageView.setAlpha(0f);
						zoomImageView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onError(Exception e) {
						Toast.makeText(getApplicationContext(), "Unable to load Image: " + e.getMessage(), Toast.LENGTH_LONG).show();
					}
				});
	}

	private static void onImageClicked(View view) {
	}
}
