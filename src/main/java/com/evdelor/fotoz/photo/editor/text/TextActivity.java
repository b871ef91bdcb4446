/*
 * Collects a text, a font file name listed from assets/fonts and a colour, then returns them to
 * the caller through RESULT_OK extras when Done is pressed.
 */
package com.evdelor.fotoz.photo.editor.text;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.evdelor.fotoz.photo.editor.R;

import java.io.IOException;

/**
 * Asks for a text, a font from assets/fonts and a colour, and hands them back as the extras
 * "text", "textTypeface" (the asset path) and "textColor". Back gives RESULT_CANCELED.
 */
public class TextActivity extends Activity implements View.OnClickListener {

	private Spinner fontSpinner;
	private Spinner colorSpinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);
		fontSpinner = (Spinner) findViewById(R.id.font);
		colorSpinner = (Spinner) findViewById(R.id.color);
		try {
			// The spinner shows bare file names; onClick rebuilds the asset path by prefixing
			// "fonts/", giving for example "fonts/DejaVuSans.ttf".
			fontSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getAssets().list("fonts")));
		} catch (IOException e) {
			e.printStackTrace();
		}
		findViewById(R.id.done).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent result = new Intent();
		result.putExtra("text", ((EditText) findViewById(R.id.text)).getText().toString());
		result.putExtra("textTypeface", "fonts/" + fontSpinner.getSelectedItem());
		// The selected colour entry must be a string Color.parseColor accepts, such as "#FF0000"
		// or "red"; it is sent on as an int colour.
		result.putExtra("textColor", Color.parseColor((String) colorSpinner.getSelectedItem()));
		setResult(RESULT_OK, result);
		finish();
	}
}
