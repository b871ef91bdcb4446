package com.evdelor.fotoz.photo.editor.layers;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/** A layer that shows a bitmap: a sticker or a text. */
public class ImageLayer extends Layer {

	private final Bitmap bitmap;

	public ImageLayer(Bitmap bitmap) {
		super(bitmap.getWidth(), bitmap.getHeight());
		this.bitmap = bitmap;
	}

	@Override
	protected void drawContent(Canvas canvas) {
		canvas.drawBitmap(bitmap, -width / 2f, -height / 2f, null);
	}
}
