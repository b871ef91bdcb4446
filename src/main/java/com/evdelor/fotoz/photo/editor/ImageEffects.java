package com.evdelor.fotoz.photo.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import java.util.Random;

/**
 * The effects behind the filter tiles. Each returns a new bitmap of its input's size and leaves
 * the input as it was; alpha stays unless the effect is about it.
 */
public class ImageEffects {

	private static final int MIX = 0, SCALE = 1, LINEAR = 2, GAMMA = 3, DEPTH = 4, HSV = 5, FLEA = 6, BLACKEN = 7;
	private static final double NINTH = 1 / 9.0;
	private static final Random random = new Random();

	public static Bitmap grayscale(Bitmap src) {
		return channelMix(src, 1, 1, 1);
	}

	/** Red, green and blue become the pixel's luminance times r, g and b. */
	public static Bitmap channelMix(Bitmap src, double r, double g, double b) {
		return pixels(src, MIX, r, g, b);
	}

	/** Each channel times that channel of color / 255. */
	public static Bitmap colorOverlay(Bitmap src, int color) {
		return pixels(src, SCALE, Color.red(color) / 255.0, Color.green(color) / 255.0, Color.blue(color) / 255.0);
	}

	public static Bitmap invert(Bitmap src) {
		return pixels(src, LINEAR, -1, 255);
	}

	public static Bitmap brightness(Bitmap src) {
		return pixels(src, LINEAR, 1, 40);
	}

	/** Stretches every channel away from mid-grey: (c - 128) * 1.5 + 128. */
	public static Bitmap contrast(Bitmap src) {
		return pixels(src, LINEAR, 1.5, -64);
	}

	public static Bitmap gamma(Bitmap src) {
		return pixels(src, GAMMA, 0.6);
	}

	public static Bitmap colorDepth32(Bitmap src) {
		return pixels(src, DEPTH);
	}

	public static Bitmap saturation(Bitmap src) {
		return pixels(src, HSV, 0, 1.6);
	}

	/** Turns the hue by 40 degrees. */
	public static Bitmap tint(Bitmap src) {
		return pixels(src, HSV, 40, 1);
	}

	public static Bitmap flea(Bitmap src) {
		return pixels(src, FLEA);
	}

	public static Bitmap blacken(Bitmap src) {
		return pixels(src, BLACKEN);
	}

	public static Bitmap smooth(Bitmap src) {
		return convolve(src, 0, NINTH, NINTH, NINTH, NINTH, NINTH, NINTH, NINTH, NINTH, NINTH);
	}

	public static Bitmap meanRemove(Bitmap src) {
		return convolve(src, 0, -1, -1, -1, -1, 9, -1, -1, -1, -1);
	}

	public static Bitmap emboss(Bitmap src) {
		return convolve(src, 127, -1, 0, -1, 0, 4, 0, -1, 0, -1);
	}

	public static Bitmap engrave(Bitmap src) {
		return convolve(src, 95, -2, 0, 0, 0, 2, 0, 0, 0, 0);
	}

	/** The corners turn transparent, with a radius of a fifth of the shorter side. */
	public static Bitmap roundCorner(Bitmap src) {
		Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		float radius = Math.min(src.getWidth(), src.getHeight()) / 5f;
		canvas.drawRoundRect(new RectF(0, 0, src.getWidth(), src.getHeight()), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, 0, 0, paint);
		return result;
	}

	/** The one pixel loop that the colour effects share; k holds the effect's constants. */
	private static Bitmap pixels(Bitmap src, int effect, double... k) {
		int width = src.getWidth(), height = src.getHeight();
		int[] p = new int[width * height];
		src.getPixels(p, 0, width, 0, 0, width, height);
		float[] hsv = new float[3];
		for (int i = 0; i < p.length; i++) {
			int r = Color.red(p[i]), g = Color.green(p[i]), b = Color.blue(p[i]);
			double luminance = 0.299 * r + 0.587 * g + 0.114 * b;
			switch (effect) {
			case MIX:
				r = (int) (luminance * k[0]);
				g = (int) (luminance * k[1]);
				b = (int) (luminance * k[2]);
				break;
			case SCALE:
				r *= k[0];
				g *= k[1];
				b *= k[2];
				break;
			case LINEAR:
				r = (int) (r * k[0] + k[1]);
				g = (int) (g * k[0] + k[1]);
				b = (int) (b * k[0] + k[1]);
				break;
			case GAMMA:
				r = (int) (255 * Math.pow(r / 255.0, k[0]));
				g = (int) (255 * Math.pow(g / 255.0, k[0]));
				b = (int) (255 * Math.pow(b / 255.0, k[0]));
				break;
			case DEPTH:
				r -= r % 32;
				g -= g % 32;
				b -= b % 32;
				break;
			case HSV:
				Color.RGBToHSV(r, g, b, hsv);
				hsv[0] = (float) ((hsv[0] + k[0]) % 360);
				hsv[1] = (float) Math.min(1, hsv[1] * k[1]);
				int color = Color.HSVToColor(hsv);
				r = Color.red(color);
				g = Color.green(color);
				b = Color.blue(color);
				break;
			case FLEA:
				if (random.nextInt(50) == 0)
					r = g = b = 255;
				break;
			case BLACKEN:
				if (luminance < 64)
					r = g = b = 0;
				break;
			}
			p[i] = Color.argb(Color.alpha(p[i]), clamp(r), clamp(g), clamp(b));
		}
		return Bitmap.createBitmap(p, width, height, Bitmap.Config.ARGB_8888);
	}

	/** A 3 x 3 convolution plus offset; the outer row and column of pixels keep their values. */
	private static Bitmap convolve(Bitmap src, double offset, double... m) {
		int width = src.getWidth(), height = src.getHeight();
		int[] p = new int[width * height];
		src.getPixels(p, 0, width, 0, 0, width, height);
		int[] result = p.clone();
		for (int y = 1; y < height - 1; y++)
			for (int x = 1; x < width - 1; x++) {
				double r = offset + 0.5, g = r, b = r; // + 0.5 rounds the sums
				for (int j = 0; j < 9; j++) {
					int c = p[(y + j / 3 - 1) * width + x + j % 3 - 1];
					r += Color.red(c) * m[j];
					g += Color.green(c) * m[j];
					b += Color.blue(c) * m[j];
				}
				result[y * width + x] = Color.argb(Color.alpha(p[y * width + x]), clamp((int) r), clamp((int) g), clamp((int) b));
			}
		return Bitmap.createBitmap(result, width, height, Bitmap.Config.ARGB_8888);
	}

	private static int clamp(int value) {
		return Math.max(0, Math.min(255, value));
	}
}
