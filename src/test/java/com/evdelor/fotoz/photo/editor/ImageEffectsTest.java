/*
 * Runs several effects on a uniform 40 x 40 colour, reads each result's centre pixel, and checks
 * that the input keeps its colour.
 */
package com.evdelor.fotoz.photo.editor;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageEffectsTest {

	static final int COLOR = Color.rgb(100, 150, 200); // luminance 140.75

	static int centre(Bitmap bitmap) {
		assertEquals(40, bitmap.getWidth());
		return bitmap.getPixel(20, 20);
	}

	@Test
	public void effectsFollowTheirRulesAndLeaveTheInput() {
		Bitmap src = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		src.eraseColor(COLOR);
		assertEquals(Color.rgb(140, 140, 140), centre(ImageEffects.grayscale(src)));
		// Red 140.75 x 2 = 281.5 clamps to 255, green truncates to 140, and blue 140.75 x 0.5 =
		// 70.375 truncates to 70.
		assertEquals(Color.rgb(255, 140, 70), centre(ImageEffects.channelMix(src, 2, 1, 0.5)));
		assertEquals(Color.rgb(100, 150, 0), centre(ImageEffects.colorOverlay(src, Color.YELLOW)));
		assertEquals(Color.rgb(155, 105, 55), centre(ImageEffects.invert(src)));
		// Each channel drops to a multiple of 32: 100 - 4, 150 - 22, 200 - 8.
		assertEquals(Color.rgb(96, 128, 192), centre(ImageEffects.colorDepth32(src)));
		// Averaging nine equal neighbours gives the same colour back.
		assertEquals(COLOR, centre(ImageEffects.smooth(src)));
		Bitmap round = ImageEffects.roundCorner(src);
		assertEquals(0, Color.alpha(round.getPixel(0, 0)));
		assertEquals(COLOR, centre(round));
		assertEquals(COLOR, src.getPixel(0, 0));
	}
}
