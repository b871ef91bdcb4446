package com.evdelor.fotoz.photo.editor.layers;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A picture lying on PhotoSortrView: its centre (x, y), scale and angle in degrees, and whether
 * the view has placed it yet.
 */
public abstract class Layer {

	public float x, y, scale = 1, angle;
	public boolean placed;
	public final int width, height;

	protected Layer(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** Draws the content unscaled, centred on the origin. */
	protected abstract void drawContent(Canvas canvas);

	/** Draws the layer in its place, with an outline around it when outline is not null. */
	public void draw(Canvas canvas, Paint outline) {
		canvas.save();
		canvas.translate(x, y);
		canvas.rotate(angle);
		canvas.scale(scale, scale);
		drawContent(canvas);
		if (outline != null)
			canvas.drawRect(-width / 2f, -height / 2f, width / 2f, height / 2f, outline);
		canvas.restore();
	}

	/** Whether the point (px, py) of the view lies on the layer. */
	public boolean contains(float px, float py) {
		double a = Math.toRadians(-angle), dx = px - x, dy = py - y;
		double lx = (dx * Math.cos(a) - dy * Math.sin(a)) / scale;
		double ly = (dx * Math.sin(a) + dy * Math.cos(a)) / scale;
		return Math.abs(lx) <= width / 2.0 && Math.abs(ly) <= height / 2.0;
	}
}
