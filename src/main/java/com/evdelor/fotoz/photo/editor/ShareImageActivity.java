package com.evdelor.fotoz.photo.editor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the edited picture ("Image", a path) and keeps a copy of it under
 * <external storage>/<app_name>/, since the given file is deleted when MainActivity closes. The
 * share button sends that copy.
 */
public class ShareImageActivity extends Activity implements View.OnClickListener {

	private File keptFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		Bitmap bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("Image"));
		((ImageView) findViewById(R.id.image)).setImageBitmap(bitmap);
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
			dir.mkdirs();
			keptFile = File.createTempFile("photo_", ".jpg", dir);
			FileOutputStream out = new FileOutputStream(keptFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		findViewById(R.id.share).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/jpeg");
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(keptFile));
		startActivity(Intent.createChooser(share, "Share"));
	}
}
