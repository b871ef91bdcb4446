package com.evdelor.fotoz.photo.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The launcher: asks for a picture, copies it into a new working file and opens MainActivity on
 * that copy, since MainActivity writes over the file it is given and deletes it when it closes
 * unsaved.
 */
public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			try {
				File dir = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name) + "/temp");
				dir.mkdirs();
				File photo = File.createTempFile("photo_", ".jpg", dir);
				InputStream in = getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(photo);
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;)
					out.write(buffer, 0, n);
				in.close();
				out.close();
				startActivity(new Intent(this, MainActivity.class).putExtra("ImageUri", photo.getAbsolutePath()));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		finish();
	}
}
