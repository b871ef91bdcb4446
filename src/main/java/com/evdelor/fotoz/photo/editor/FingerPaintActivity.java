/*
 * Loads the picture named by the "ImageUri" extra into a mutable ARGB_8888 bitmap that a Canvas
 * and the ImageView share, so drawing on the canvas and invalidating the view is enough to show a
 * stroke. Touches are mapped from view to bitmap coordinates through the inverse of the image
 * matrix, and each move draws a red, round-capped line from the previous point. Done compresses
 * the bitmap as JPEG over the same file and opens ShareImageActivity on it.
 */
package com.evdelor.fotoz.photo.editor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the picture at "ImageUri"; strokes of the finger draw on a copy of it. Done writes the
 * painted picture over that file and goes on to ShareImageActivity.
 */
public class FingerPaintActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

	private File photoFile;
	private Bitmap bitmap;
	private Canvas canvas;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ImageView imageView;
	/**
	 * Previous touch point in bitmap coordinates; the next move draws from here.
	 */
	private float lastX, lastY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finger_paint);
		photoFile = new File(getIntent().getStringExtra("ImageUri"));
		// A Canvas can only draw into a mutable bitmap, hence the copy with mutable set to true.
		bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath()).copy(Bitmap.Config.ARGB_8888, true);
		canvas = new Canvas(bitmap);
		paint.setColor(Color.RED);
		paint.setStrokeWidth(8);
		paint.setStrokeCap(Paint.Cap.ROUND);
		imageView = (ImageView) findViewById(R.id.image);
		imageView.setImageBitmap(bitmap);
		imageView.setOnTouchListener(this);
		findViewById(R.id.done).setOnClickListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// From the view's coordinates to the picture's.
		float[] point = { event.getX(), event.getY() };
		Matrix inverse = new Matrix();
		imageView.getImageMatrix().invert(inverse);
		inverse.mapPoints(point);
		// Only moves draw; a down just sets the start point, so a new stroke never joins the last
		// one.
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE)
			canvas.drawLine(lastX, lastY, point[0], point[1], paint);
		lastX = point[0];
		lastY = point[1];
		imageView.invalidate();
		return true;
	}

	@Override
	public void onClick(View v) {
		try {
			FileOutputStream out = new FileOutputStream(photoFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Intent shareIntent = new Intent(this, ShareImageActivity.class);
		shareIntent.putExtra("shareUri", Uri.fromFile(photoFile).toString());
		// ShareImageActivity shows the path under "Image" and sends the Uri under "shareUri".
		shareIntent.putExtra("Image", photoFile.getAbsolutePath());
		startActivity(shareIntent);
		finish();
	}
}
