package com.evdelor.fotoz.photo.editor.multitouch.photosortr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evdelor.fotoz.photo.editor.layers.Layer;

import java.util.ArrayList;

/**
 * Shows the layers over the photo. One finger picks the topmost layer under it and drags it; a
 * second finger scales and turns it by the change of span and angle between the two.
 */
public class PhotoSortrView extends View {

	private ArrayList<Layer> layers = new ArrayList<Layer>();
	private Layer picked;
	private final Paint outline = new Paint();
	private float lastX, lastY, lastSpan, lastAngle;
	private int lastCount;

	public PhotoSortrView(Context context, AttributeSet attrs) {
		super(context, attrs);
		outline.setStyle(Paint.Style.STROKE);
		outline.setColor(Color.WHITE);
	}

	/** Takes the list; a layer not seen before starts centred, scaled down to fit where larger. */
	public void setLayers(Context context, ArrayList<Layer> layers) {
		this.layers = layers;
		for (Layer layer : layers)
			if (!layer.placed) {
				layer.placed = true;
				layer.x = getWidth() / 2f;
				layer.y = getHeight() / 2f;
				layer.scale = Math.min(1, Math.min((float) getWidth() / layer.width, (float) getHeight() / layer.height));
			}
	}

	/** Lets the picked layer go. */
	public void confirm() {
		picked = null;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Layer layer : layers)
			layer.draw(canvas, layer == picked ? outline : null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int count = Math.min(event.getPointerCount(), 2);
		float x = event.getX(0), y = event.getY(0), span = 0, angle = 0;
		if (count == 2) {
			float dx = event.getX(1) - x, dy = event.getY(1) - y;
			x += dx / 2;
			y += dy / 2;
			span = (float) Math.hypot(dx, dy);
			angle = (float) Math.toDegrees(Math.atan2(dy, dx));
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			picked = null;
			for (Layer layer : layers)
				if (layer.contains(x, y))
					picked = layer;
		} else if (picked != null && event.getActionMasked() == MotionEvent.ACTION_MOVE && count == lastCount) {
			// A change in the number of fingers only resets the reference, so nothing jumps.
			picked.x += x - lastX;
			picked.y += y - lastY;
			if (count == 2) {
				picked.scale *= span / lastSpan;
				picked.angle += angle - lastAngle;
			}
		}
		lastX = x;
		lastY = y;
		lastSpan = span;
		lastAngle = angle;
		lastCount = count;
		invalidate();
		return true;
	}
}
