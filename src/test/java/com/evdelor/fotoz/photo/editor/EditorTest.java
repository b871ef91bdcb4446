/*
 * Robolectric tests that drive the editor the way a user does: each starts at StartActivity, feeds
 * it a picked file and builds the MainActivity it opens, then clicks tiles, galleries and buttons,
 * sends touches and checks pixels, files, layers, toasts and started intents. Before every test,
 * setUp writes a fresh 100 x 100 picture of one colour and empties the static layer list. Helpers
 * build multi-pointer touch events, read a view's centre pixel and pick an item from a tab's
 * gallery.
 */
package com.evdelor.fotoz.photo.editor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;

import com.evdelor.fotoz.photo.editor.layers.Layer;
import com.evdelor.fotoz.photo.editor.text.TextActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

	static final int PHOTO = Color.rgb(32, 64, 192);
	File picture;

	/**
	 * Mounted external storage is needed because StartActivity copies the pick into a folder
	 * there; MainActivity.layers is static and would otherwise carry layers over from an earlier
	 * test.
	 */
	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity.layers.clear();
		picture = new File(Environment.getExternalStorageDirectory(), "picture.png");
		Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(PHOTO);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picture));
	}

	/** The app's own start: the launcher, a picked picture, and the editor it opens. */
	ActivityController<MainActivity> start() {
		Activity launcher = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent pick = shadowOf(launcher).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// setup() ran onCreate, which asked for a picture with startActivityForResult; answering
		// with the file Uri makes the launcher copy the file, start MainActivity on the copy and
		// finish.
		shadowOf(launcher).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertTrue(launcher.isFinishing());
		return Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Renders the view into a bitmap of its own size and reads the middle pixel; the view must
	 * already be laid out, since a zero width or height cannot make a bitmap.
	 */
	static int centre(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
	}

	/**
	 * Takes x, y pairs, one per pointer with ids 0, 1 and so on; touch(v, ACTION_MOVE, 1, 2, 3, 4)
	 * sends one event with fingers at (1, 2) and (3, 4).
	 */
	static void touch(View view, int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	static void pick(Activity main, int tab, int gallery, int position) {
		main.findViewById(tab).performClick();
		// Runs work posted by the tab's click before the gallery item is clicked.
		idle();
		((Gallery) main.findViewById(gallery)).performItemClick(null, position, position);
	}

	@Test
	public void launcherOpensTheEditorOnACopyShowingThePhotoAndTiles() throws Exception {
		MainActivity main = start().get();
		String path = main.getIntent().getStringExtra("ImageUri");
		assertNotEquals(picture.getAbsolutePath(), path);
		assertTrue(new File(path).exists());
		ImageView photo = main.findViewById(R.id.mainPhoto);
		assertEquals(PHOTO, ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(50, 50));
		assertEquals(90, ((BitmapDrawable) ((ImageView) main.findViewById(R.id.effect_tint)).getDrawable()).getBitmap().getWidth());
		// An empty file cannot be decoded, so the second editor is expected to finish at once with
		// a toast.
		new FileOutputStream(picture).close();
		assertTrue(start().get().isFinishing());
		assertEquals("Cannot open the photo", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tappedTileShowsItsEffectOfTheOriginalWithoutStacking() throws Exception {
		MainActivity main = start().get();
		for (int tile : new int[] { R.id.effect_invert, R.id.effect_grayscale }) {
			main.findViewById(tile).performClick();
			CountDownLatch latch = new CountDownLatch(1);
			// SERIAL_EXECUTOR runs its tasks one at a time in order, so this latch opens only
			// after the background work the tile queued; idle then runs what that work posts to
			// the main thread.
			AsyncTask.SERIAL_EXECUTOR.execute(latch::countDown);
			assertTrue(latch.await(10, TimeUnit.SECONDS));
			idle();
		}
		ImageView photo = main.findViewById(R.id.mainPhoto);
		// 69 is the grayscale of the original (32, 64, 192): 9.568 + 37.568 + 21.888 = 69.02.
		// Grayscale of the inverted (223, 191, 63) would give 185, so the second tile must start
		// again from the original.
		assertEquals(Color.rgb(69, 69, 69), ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(50, 50));
	}

	@Test
	public void textureAndFrameLieOverThePhotoAndBlankClearsThem() {
		MainActivity main = start().get();
		View layout = main.findViewById(R.id.mainImageLayout);
		// Position 3 lays a texture at alpha 0.4 over the photo, changing its centre; position 0
		// is expected to clear it, leaving the photo's own colour.
		pick(main, R.id.texture, R.id.galleryTexture, 3);
		assertEquals(0.4f, main.findViewById(R.id.textureImageview).getAlpha(), 0);
		assertNotEquals(PHOTO, centre(layout));
		pick(main, R.id.texture, R.id.galleryTexture, 0);
		assertEquals(PHOTO, centre(layout));
		ImageView frame = main.findViewById(R.id.frameImageview);
		pick(main, R.id.frame, R.id.galleryFrames, 5);
		// A frame from the gallery keeps its 100-pixel width, while position 0 leaves a drawable
		// only 1 pixel wide.
		assertEquals(100, frame.getDrawable().getIntrinsicWidth());
		pick(main, R.id.frame, R.id.galleryFrames, 0);
		assertEquals(1, frame.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void stickerLayerDrawsMovesScalesTurnsAndIsLetGo() {
		ActivityController<MainActivity> controller = start();
		MainActivity main = controller.get();
		View sorter = main.findViewById(R.id.photoSorter);
		// An empty sorter draws nothing, so its centre stays fully transparent.
		assertEquals(0, centre(sorter));
		pick(main, R.id.stickers, R.id.galleryStickers, 0);
		assertNotEquals(0, centre(sorter));
		Layer layer = MainActivity.layers.get(0);
		float x = layer.x, y = layer.y;
		touch(sorter, MotionEvent.ACTION_DOWN, x, y);
		touch(sorter, MotionEvent.ACTION_MOVE, x + 20, y);
		assertEquals(x + 20, layer.x, 0.01);
		// The second finger only changes the pointer count, so the view resets its reference to
		// the midpoint (x + 30, y), span 20 and angle 0 without moving the layer.
		touch(sorter, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x + 20, y, x + 40, y);
		touch(sorter, MotionEvent.ACTION_MOVE, x + 20, y, x + 20, y + 40);
		// After the move the fingers lie 40 apart straight down: the span doubles from 20 to 40
		// and atan2(40, 0) is 90 degrees, so scale becomes 2 and angle 90.
		assertEquals(2, layer.scale, 0.01);
		assertEquals(90, layer.angle, 0.01);
		// The centre key is expected to let the layer go, so the later two-finger move, though the
		// pointer count is unchanged, leaves the scale as it was.
		main.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		touch(sorter, MotionEvent.ACTION_MOVE, x + 90, y, x + 90, y + 40);
		assertEquals(2, layer.scale, 0.01);
		controller.destroy();
		assertTrue(MainActivity.layers.isEmpty());
	}

	@Test
	public void textFromTextActivityBecomesALayerAndEmptyTextNone() {
		MainActivity main = start().get();
		for (String text : new String[] { "Hi", "" }) {
			main.findViewById(R.id.text).performClick();
			Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
			TextActivity textActivity = Robolectric.buildActivity(TextActivity.class, request).setup().get();
			((EditText) textActivity.findViewById(R.id.text)).setText(text);
			textActivity.findViewById(R.id.done).performClick();
			assertEquals(Activity.RESULT_OK, shadowOf(textActivity).getResultCode());
			Intent result = shadowOf(textActivity).getResultIntent();
			// With no choice made, the font spinner's first entry is expected to be
			// DejaVuSans.ttf.
			assertEquals("fonts/DejaVuSans.ttf", result.getStringExtra("textTypeface"));
			shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
			// The count stays 1 on the second round: an empty text is expected to add no layer.
			assertEquals(1, MainActivity.layers.size());
		}
		assertEquals(160, MainActivity.layers.get(0).width);
	}

	@Test
	public void backWarnsFirstThenExits() {
		MainActivity main = start().get();
		main.onBackPressed();
		assertFalse(main.isFinishing());
		assertEquals("press again to exit", ShadowToast.getTextOfLatestToast());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void cancelFinishesRemovesTheWorkingFileAndCountsTheSession() {
		ActivityController<MainActivity> controller = start();
		File working = new File(controller.get().getIntent().getStringExtra("ImageUri"));
		controller.get().findViewById(R.id.cancel).performClick();
		assertTrue(controller.get().isFinishing());
		controller.destroy();
		// The working copy is gone after destroy while the picked original stays, and the counter
		// in the "sessions" preferences has reached 1.
		assertFalse(working.exists());
		assertTrue(picture.exists());
		assertEquals(1, controller.get().getSharedPreferences("sessions", 0).getInt("sessionCount", 0));
	}

	@Test
	public void doneSavesTheCompositeWhichOutlivesTheEditorAndShareSendsIt() {
		ActivityController<MainActivity> controller = start();
		MainActivity main = controller.get();
		pick(main, R.id.stickers, R.id.galleryStickers, 0);
		main.findViewById(R.id.done).performClick();
		Intent shareIntent = shadowOf(main).getNextStartedActivity();
		Bitmap saved = BitmapFactory.decodeFile(shareIntent.getStringExtra("Image"));
		// The sticker at position 0 is expected to be strongly red at the picture's centre, so a
		// red above 200 shows it was drawn into the saved file.
		assertTrue(Color.red(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2)) > 200);
		ShareImageActivity share = Robolectric.buildActivity(ShareImageActivity.class, shareIntent).setup().get();
		// Destroying the editor before sharing checks that a saved file, unlike a cancelled one,
		// is not removed.
		controller.destroy();
		share.findViewById(R.id.share).performClick();
		Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		File sent = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(shareIntent.getStringExtra("Image"), sent.getAbsolutePath());
		assertTrue(sent.exists());
	}

	@Test
	public void paintStrokeIsSavedAndGoesOnToShare() {
		MainActivity main = start().get();
		main.findViewById(R.id.btn_paint).performClick();
		Intent paintIntent = shadowOf(main).getNextStartedActivity();
		// visible() attaches and lays out the window, so the ImageView has a size to place the
		// touches in.
		FingerPaintActivity paint = Robolectric.buildActivity(FingerPaintActivity.class, paintIntent).setup().visible().get();
		View image = paint.findViewById(R.id.image);
		// A drag from the left edge to the right edge at mid-height crosses the picture's centre;
		// with the photo's blue at 192, a red above 200 and blue below 100 there can only come
		// from the stroke.
		touch(image, MotionEvent.ACTION_DOWN, 0, image.getHeight() / 2);
		touch(image, MotionEvent.ACTION_MOVE, image.getWidth(), image.getHeight() / 2);
		paint.findViewById(R.id.done).performClick();
		Bitmap saved = BitmapFactory.decodeFile(paintIntent.getStringExtra("ImageUri"));
		int stroke = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
		assertTrue(Color.red(stroke) > 200 && Color.blue(stroke) < 100);
		assertEquals(ShareImageActivity.class.getName(), shadowOf(paint).getNextStartedActivity().getComponent().getClassName());
	}
}
