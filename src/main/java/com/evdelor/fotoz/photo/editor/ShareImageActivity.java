/*
 * Displays the picture whose path arrives as "Image" and, on the share button, offers the file Uri
 * under "shareUri" to any app that takes a JPEG through ACTION_SEND.
 */
package com.evdelor.fotoz.photo.editor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows the edited picture ("Image", a path); the share button sends the file at "shareUri".
 */
public class ShareImageActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		((ImageView) findViewById(R.id.image)).setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("Image")));
		findViewById(R.id.share).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/jpeg");
		share.putExtra(Intent.EXTRA_STREAM, Uri.parse(getIntent().getStringExtra("shareUri")));
		// The chooser wraps the send intent, carrying it as EXTRA_INTENT, and lets the user pick
		// the receiving app.
		startActivity(Intent.createChooser(share, "Share"));
	}
}
