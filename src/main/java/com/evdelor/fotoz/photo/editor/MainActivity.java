/*
 * Runs the photo editing screen. It decodes the image whose path arrives as the "ImageUri" extra
 * and shows it in a square layout. The user restyles it with effect tiles, texture and frame
 * overlays, stickers and text. The effect tiles are previewed on a 90 x 90 thumbnail during
 * onCreate; tapping a tile runs the same ImageEffects call on the full bitmap in an EffectTask and
 * shows the result in mainPhoto. Stickers and rendered text become ImageLayer entries in the
 * static layers list, which addLayer hands to the PhotoSortrView. Saving draws the photo layout
 * into photoFile as a JPEG before the share or finger-paint screen is started with that path.
 */
package com.evdelor.fotoz.photo.editor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.evdelor.fotoz.photo.editor.layers.ImageLayer;
import com.evdelor.fotoz.photo.editor.layers.Layer;
import com.evdelor.fotoz.photo.editor.multitouch.photosortr.PhotoSortrView;
import com.evdelor.fotoz.photo.editor.text.TextActivity;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Handles its own button clicks and gallery item clicks, so one onClick switch and one onItemClick
 * serve every control registered in onCreate.
 */
public class MainActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * These views are static fields, so each onCreate overwrites them with the views of the newest
	 * instance.
	 */
	static ImageView mainPhoto; 
	static ImageView frameImageview;
	static ImageView textureImageview;
	static ImageView effectSmooth;
	static ImageView effectGamma;
	static ImageView effectMeanRemove;
	static ImageView effectGrayscale;
	static ImageView effectSepia;
	static ImageView effectShedingCyan;
	static ImageView effectSepiaBlue;
	static ImageView effectTint;
	static ImageView effectSaturation;
	static ImageView effectRoundCorner;
	static ImageView effectEmboss;
	static ImageView effectShedingYellow;
	static ImageView effectSepiaGreen;
	static ImageView effectBrightness;
	static ImageView effectContrast;
	static ImageView effectInvert;
	static ImageView effectShedingGreen;
	static ImageView effectEngrave;
	static ImageView effectFlea;
	static ImageView effectBlack;
	static ImageView effectColorDepth32;
	static TextView textImageview;
    /**
     * Set to this at the start of onCreate and never cleared here.
     */
    static public Activity activity;
	private Gallery textureGallery;
	private Gallery frameGallery;
	private Gallery stickerGallery;
	private int screenWidth;
	private Display display;
	private RelativeLayout photoLayout;
	/**
	 * When true, the next back press only shows a hint and clears the flag. Every tab click except
	 * text sets it back to true, so leaving takes two presses after any of those tabs.
	 */
	private boolean exitPending = true;
	/**
	 * Becomes true only after the JPEG write in saveEditedPhoto succeeds; onDestroy keeps
	 * photoFile only when this is true.
	 */
	private boolean saved = false;
	/**
	 * Holds the last text returned by TextActivity, which is rendered into a layer bitmap.
	 */
	private String overlayText = null;
	/**
	 * Stays 0 until the texture, frame or stickers tab is opened. The filter and text tabs leave
	 * it unchanged, so a later gallery click still indexes whichever array was chosen last.
	 */
	private int selectedTab = 0; //selected tab; 1=texturesTab, 2=framesTab and 3=stickersTab
	
    /**
     * Reassigned in onCreate. When storage is mounted it ends as the incoming ImageUri path, so
     * saves overwrite the source image; otherwise it names a file in the app's files directory.
     */
    static File photoFile;
    static PhotoSortrView photoSorter;
    /**
     * A static list shared by every instance and passed whole to the PhotoSortrView; onDestroy
     * clears it, so a new editor starts with no layers.
     */
    public static ArrayList<Layer> layers = new ArrayList<Layer>(); 
    
    /**
     * Set in onCreate and passed by the static addLayer to photoSorter.setLayers, so addLayer
     * needs onCreate to have run first.
     */
    private static MainActivity instance;


	/**
	 * The texture gallery position indexes this array directly, so the order here is the order
	 * shown.
	 */
	private Integer[] textureIds = { R.drawable.blank, R.drawable.texture_1,
			R.drawable.texture_2, R.drawable.texture_3, R.drawable.texture_4,
			R.drawable.texture_5, R.drawable.texture_6, R.drawable.texture_7,
			R.drawable.texture_8, R.drawable.texture_9, R.drawable.texture_10,
			R.drawable.texture_11, R.drawable.texture_12, R.drawable.texture_13,
			R.drawable.texture_14, R.drawable.texture_15, R.drawable.texture_16,
			R.drawable.texture_17,R.drawable.texture_18,
			R.drawable.texture_19,R.drawable.texture_20,
			R.drawable.texture_21,R.drawable.texture_22,
			R.drawable.texture_23,R.drawable.texture_24,
			R.drawable.texture_25,R.drawable.texture_26,
			R.drawable.texture_27,R.drawable.texture_28,
			R.drawable.texture_29,R.drawable.texture_30,
			R.drawable.texture_31,R.drawable.texture_32,
			R.drawable.texture_33,R.drawable.texture_34,
			R.drawable.texture_35,R.drawable.texture_36,
			R.drawable.texture_37,
	};

	/**
	 * The frame gallery position indexes this array directly; its first entry is the same resource
	 * as in the texture list.
	 */
	private Integer[] frameIds = { R.drawable.blank, R.drawable.pl_frame_1,
			R.drawable.pl_frame_2, R.drawable.pl_frame_3, R.drawable.pl_frame_4,
			R.drawable.pl_frame_5, R.drawable.pl_frame_6, R.drawable.pl_frame_7,
			R.drawable.pl_frame_8, R.drawable.pl_frame_9, R.drawable.pl_frame_10,
			R.drawable.pl_frame_11, R.drawable.pl_frame_12, R.drawable.pl_frame_13,
			R.drawable.pl_frame_14, R.drawable.pl_frame_15, R.drawable.pl_frame_16,
			R.drawable.pl_frame_17,R.drawable.pl_frame_18,
			R.drawable.pl_frame_19,R.drawable.pl_frame_20,
			R.drawable.pl_frame_21,R.drawable.pl_frame_22,
			R.drawable.pl_frame_23,R.drawable.pl_frame_24,
			R.drawable.pl_frame_25,R.drawable.pl_frame_26,
			R.drawable.pl_frame_27,R.drawable.pl_frame_28,
			R.drawable.pl_frame_29,R.drawable.pl_frame_30,
			R.drawable.pl_frame_31,R.drawable.pl_frame_32,
			R.drawable.pl_frame_33,R.drawable.pl_frame_34,
			R.drawable.pl_frame_35,
	};

	/**
	 * The suffix numbers skip some values, so a gallery position is not the suffix minus one. For
	 * example, position 25 is sticker_27.
	 */
	private Integer[] stickerIds = { R.drawable.sticker_1, R.drawable.sticker_2,
			R.drawable.sticker_3, R.drawable.sticker_4, R.drawable.sticker_5,
			R.drawable.sticker_6, R.drawable.sticker_7, R.drawable.sticker_8,
			R.drawable.sticker_9, R.drawable.sticker_10, R.drawable.sticker_11,
			R.drawable.sticker_12, R.drawable.sticker_13, R.drawable.sticker_14,
			R.drawable.sticker_15, R.drawable.sticker_16, R.drawable.sticker_17,
			R.drawable.sticker_18, R.drawable.sticker_19, R.drawable.sticker_20,
			R.drawable.sticker_21, R.drawable.sticker_22, R.drawable.sticker_23,
			R.drawable.sticker_24, R.drawable.sticker_25, R.drawable.sticker_27,
			R.drawable.sticker_28, R.drawable.sticker_29, R.drawable.sticker_30,
			R.drawable.sticker_31, R.drawable.sticker_32, R.drawable.sticker_33,
			R.drawable.sticker_34, R.drawable.sticker_35, R.drawable.sticker_36,
			R.drawable.sticker_37, R.drawable.sticker_38, R.drawable.sticker_39,
			R.drawable.sticker_40, R.drawable.sticker_41, R.drawable.sticker_42,
			R.drawable.sticker_44, R.drawable.sticker_45, R.drawable.sticker_46,
			R.drawable.sticker_47, R.drawable.sticker_48, R.drawable.sticker_49,
			R.drawable.sticker_50, R.drawable.sticker_51, R.drawable.sticker_52,
	        R.drawable.sticker_53, R.drawable.sticker_54, R.drawable.sticker_55,
			R.drawable.sticker_56, R.drawable.sticker_57, R.drawable.sticker_58, 
			R.drawable.sticker_59, R.drawable.sticker_60, R.drawable.sticker_61,
			};
	/**
	 * The full-size decoded photo that every EffectTask reads. It is never replaced by an effect
	 * result, so each tapped effect starts from the original rather than stacking on the previous
	 * one.
	 */
	private Bitmap originalBitmap = null;
	/**
	 * A small copy used only for the effect preview tiles.
	 */
	private Bitmap thumbnailBitmap = null;
	/**
	 * Its session is ended on paint, cancel and done.
	 */
	SessionTracker sessionTracker; 

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		activity = this;
		
		//load Ads
		AdView adView = (AdView) this.findViewById(R.id.adView);
        // Requests an ad for the banner as soon as the layout is inflated.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        
        sessionTracker = new SessionTracker(this);
		
        // Draws the sticker and text layers; addLayer depends on this static reference.
        photoSorter = (PhotoSortrView) findViewById(R.id.photoSorter);
        photoSorter.setVisibility(View.VISIBLE);
        
		@SuppressWarnings("deprecation")
		WindowManager wp = (WindowManager) getBaseContext().getSystemService(
				Context.WINDOW_SERVICE);
		display = wp.getDefaultDisplay();
		// The pixel width of the default display; onStart uses it for both sides of the square
		// photo area.
		screenWidth = display.getWidth();

		textureGallery =  (Gallery) findViewById(R.id.galleryTexture);
		frameGallery =  (Gallery) findViewById(R.id.galleryFrames);
		stickerGallery =  (Gallery) findViewById(R.id.galleryStickers);
		textImageview= (TextView) findViewById(R.id.textImageview);
		mainPhoto = (ImageView) findViewById(R.id.mainPhoto);
		photoLayout = (RelativeLayout) findViewById(R.id.mainImageLayout);
		frameImageview = (ImageView) findViewById(R.id.frameImageview);
		textureImageview = (ImageView) findViewById(R.id.textureImageview);
		// Effects
		effectSmooth = (ImageView) findViewById(R.id.effect_smooth);
		effectGamma = (ImageView) findViewById(R.id.effect_gamma);
		effectGrayscale = (ImageView) findViewById(R.id.effect_grayscale);
		effectMeanRemove = (ImageView) findViewById(R.id.effect_mean_remove);
		effectSepia = (ImageView) findViewById(R.id.effect_sepia);
		effectSepiaBlue = (ImageView) findViewById(R.id.effect_sepia_blue);
		effectTint = (ImageView) findViewById(R.id.effect_tint);
		effectRoundCorner = (ImageView) findViewById(R.id.effect_round_corner);
		effectEmboss = (ImageView) findViewById(R.id.effect_emboss);
		effectShedingYellow = (ImageView) findViewById(R.id.effect_sheding_yellow);
		effectShedingCyan = (ImageView) findViewById(R.id.effect_sheding_cyan);
		effectSepiaGreen = (ImageView) findViewById(R.id.effect_sepia_green);
		effectBrightness = (ImageView) findViewById(R.id.effect_brightness);
		effectSaturation = (ImageView) findViewById(R.id.effect_saturation);
		effectContrast = (ImageView) findViewById(R.id.effect_contrast);
		effectInvert = (ImageView) findViewById(R.id.effect_invert);
		effectShedingGreen = (ImageView) findViewById(R.id.effect_sheding_green);
		effectEngrave = (ImageView) findViewById(R.id.effect_engrave);
		effectFlea = (ImageView) findViewById(R.id.effect_flea);
		effectBlack = (ImageView) findViewById(R.id.effect_black);
		effectColorDepth32 = (ImageView) findViewById(R.id.effect_color_depth_32);

		// The three galleries share the same spacing and the same drawable-based tile adapter,
		// differing only in their id arrays.
		textureGallery.setSpacing(5);
		textureGallery.setAdapter(new TextureAdapter(this));
		
		frameGallery.setSpacing(5);
		frameGallery.setAdapter(new FrameAdapter(this));
		
		stickerGallery.setSpacing(5);
		stickerGallery.setAdapter(new StickerAdapter(this));
		
		// All three galleries report to the same onItemClick, which uses selectedTab rather than
		// the parent view to tell them apart.
		textureGallery.setOnItemClickListener(this);
		frameGallery.setOnItemClickListener(this);
		stickerGallery.setOnItemClickListener(this);
		
		// Every tab and action button reports to the single onClick below.
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.done).setOnClickListener(this);
		findViewById(R.id.frame).setOnClickListener(this);
		findViewById(R.id.stickers).setOnClickListener(this);
		findViewById(R.id.text).setOnClickListener(this);
		findViewById(R.id.filter).setOnClickListener(this);
		findViewById(R.id.texture).setOnClickListener(this);
		findViewById(R.id.btn_paint).setOnClickListener(this);

		final String state = Environment.getExternalStorageState();

		final String root = Environment.getExternalStorageDirectory().toString();
		// The temp directory is created whether or not storage is mounted, and the mkdirs result
		// is ignored.
		final File myDir = new File(root + "/"+getString(R.string.app_name)+ "/temp");
		myDir.mkdirs();

		// Only this branch decodes a bitmap, so only mounted storage can get past the null check
		// below.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
            photoFile = new File(root + "/"+getString(R.string.app_name)+"/temp/", "TEMP_PHOTO_FILE_NAME");
            try {
				// Opening and closing the stream creates the temp file, or truncates it to empty;
				// photoFile is reassigned right after, so this file is not the one later saved.
				FileOutputStream f = new FileOutputStream(photoFile);
				f.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
            
            // The caller must pass the photo's absolute file path as the "ImageUri" string extra.
            // This path also becomes the save target.
            photoFile = new File(getIntent().getExtras().getString("ImageUri"));
            // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
            originalBitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
            mainPhoto.setImageBitmap(originalBitmap);
                       
        } else {
        	
            photoFile = new File(getFilesDir(), "Photo_Magic.jpg");
        }

		// Set before the null check, so instance points here even if the activity then finishes.
		instance = this;
		
		// Needs originalBitmap to be decoded, and that only happens in the mounted-storage branch
		// above; without it the editor closes. The 90 x 90 thumbnail feeds the preview tiles, so
		// those filters run on the UI thread at small size.
		if (originalBitmap == null) {
			Toast.makeText(this, "Cannot open the photo", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// The aspect ratio is not kept and filtering is off, so a 4000 x 3000 photo is squeezed to
		// 90 x 90 with nearest-pixel sampling.
		thumbnailBitmap = Bitmap.createScaledBitmap(originalBitmap,90, 90, false);
		
				
		// Each tile shows its own filter applied to the thumbnail. The arguments match the
		// branches in EffectTask.doInBackground, so a preview matches the full-size result.
		effectSmooth.setImageBitmap(ImageEffects.smooth(thumbnailBitmap));
		effectGamma.setImageBitmap(ImageEffects.gamma(thumbnailBitmap));
		effectGrayscale.setImageBitmap(ImageEffects.grayscale(thumbnailBitmap));
		effectMeanRemove.setImageBitmap(ImageEffects.meanRemove(thumbnailBitmap));
		// The same three channelMix weights appear in EffectTask for effect_sepia; change both
		// together.
		effectSepia.setImageBitmap(ImageEffects.channelMix(thumbnailBitmap, 1.5, 0.6, 0.12));
		effectSepiaBlue.setImageBitmap(ImageEffects.channelMix(thumbnailBitmap, 1.2, 0.87, 2.1));
		effectTint.setImageBitmap(ImageEffects.tint(thumbnailBitmap));
		effectRoundCorner.setImageBitmap(ImageEffects.roundCorner(thumbnailBitmap));
		effectEmboss.setImageBitmap(ImageEffects.emboss(thumbnailBitmap));
		effectShedingYellow.setImageBitmap(ImageEffects.colorOverlay(thumbnailBitmap, Color.YELLOW));
		effectShedingCyan.setImageBitmap(ImageEffects.colorOverlay(thumbnailBitmap, Color.CYAN));
		effectSepiaGreen.setImageBitmap(ImageEffects.channelMix(thumbnailBitmap, 0.88, 2.45, 1.43));
		effectBrightness.setImageBitmap(ImageEffects.brightness(thumbnailBitmap));
		effectSaturation.setImageBitmap(ImageEffects.saturation(thumbnailBitmap));
		effectContrast.setImageBitmap(ImageEffects.contrast(thumbnailBitmap));
		effectInvert.setImageBitmap(ImageEffects.invert(thumbnailBitmap));
		effectShedingGreen.setImageBitmap(ImageEffects.colorOverlay(thumbnailBitmap, Color.GREEN));
		effectEngrave.setImageBitmap(ImageEffects.engrave(thumbnailBitmap));
		effectFlea.setImageBitmap(ImageEffects.flea(thumbnailBitmap));
		effectBlack.setImageBitmap(ImageEffects.blacken(thumbnailBitmap));
		
		effectColorDepth32.setImageBitmap(ImageEffects.colorDepth32(thumbnailBitmap));

	}
	
	/**
	 * Starts a background EffectTask for the tapped view. The task picks the filter from the
	 * view's id; an id with no matching branch yields null, and mainPhoto is then given null.
	 */
	public void buttonClicked(View v) {
		new EffectTask(v).execute();
	}
	@Override
	public void onClick(View v) {

		// Each tab case calls resetTabs first, which hides every panel and restores the normal
		// button images, then shows its own panel.
		switch (v.getId()) {
		// The filter tab does not change selectedTab.
		case R.id.filter:
			exitPending = true;
			resetTabs();
			findViewById(R.id.filter).setBackgroundResource(R.drawable.btn_filter_hover);
			findViewById(R.id.horizontalScrollView).setVisibility(View.VISIBLE);
			break;

		case R.id.texture:
			exitPending = true;
			resetTabs();
			selectedTab = 1;
			findViewById(R.id.texture).setBackgroundResource(R.drawable.btn_overlay_hover);
			findViewById(R.id.TextureScrollView).setVisibility(View.VISIBLE);
			break;

		case R.id.frame:
			exitPending = true;
			resetTabs();
			selectedTab = 2;
			findViewById(R.id.frame).setBackgroundResource(R.drawable.btn_frame_hover);
			findViewById(R.id.FrameScrollView).setVisibility(View.VISIBLE);
			break;
			
		case R.id.stickers:
			exitPending = true;
			resetTabs();
			selectedTab = 3;
			findViewById(R.id.StickerScrollView).setVisibility(View.VISIBLE);
			break;
			
		// Request code 1 is the one onActivityResult handles for the returned text.
		case R.id.text:
			resetTabs();
			Intent intent=new Intent(this,TextActivity.class);
			startActivityForResult(intent,1);
			break;
		case R.id.btn_paint:
			//Save Edited Image
			
			photoLayout.setDrawingCacheEnabled(false);
			saveEditedPhoto();
			
			//Then open Finger Paint Activity
			Intent fingerPaintIntent = new Intent(getBaseContext(), FingerPaintActivity.class);
			// FingerPaintActivity receives the just-saved file path under the same "ImageUri" key
			// this screen reads.
			fingerPaintIntent.putExtra("ImageUri", photoFile.getAbsolutePath());
			startActivity(fingerPaintIntent);	
			sessionTracker.endSession();
			break;
		case R.id.cancel:
			finish();
			sessionTracker.endSession();
			
			break;
		case R.id.done:
			// Saving happens before the share screen starts, so that screen opens the written
			// JPEG.
			sessionTracker.endSession();
			
			photoLayout.setDrawingCacheEnabled(false);
			saveEditedPhoto();
			Intent shareIntent = new Intent(getBaseContext(), ShareImageActivity.class);
			if (Uri.fromFile(photoFile) != null)
				shareIntent.putExtra("shareUri",Uri.fromFile(photoFile).toString());
			shareIntent.putExtra("Image",photoFile.getAbsolutePath());
			startActivity(shareIntent);
			
			// The message shows the external storage root, not photoFile's own path.
			final String root = Environment.getExternalStorageDirectory().toString();		
			Toast.makeText(getApplicationContext(), "Save to:"+root, Toast.LENGTH_LONG).show();
			// After finishing, onDestroy sees saved as true when the write succeeded, so the file
			// is kept.
			finish();
			break;
		default:
			break;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed TextActivity leaves the photo unchanged.
		if (resultCode != RESULT_OK)
			return;
			switch (requestCode) {
			case 1:
				try {
				// TextActivity returns the text, an asset path for the font under "textTypeface",
				// and an int color under "textColor".
				overlayText=data.getStringExtra("text");
				int lngth=overlayText.length();
				String textTypeface=data.getExtras().getString("textTypeface");
	            // Typeface.createFromAsset throws when the asset does not exist; the catch below
	            // then drops the text without any message.
	            Typeface tf = Typeface.createFromAsset(getAssets(), textTypeface);
	            
				final Paint textPaint = new Paint();
				textPaint.setTextSize(100);
				textPaint.setColor(data.getExtras().getInt("textColor"));
				textPaint.setTextAlign(Paint.Align.LEFT);
                textPaint.setTypeface(tf);
				
				// Since ascent is negative, negating it gives the height above the baseline. For
				// example, an ascent of -92.8 gives 93.3, truncated to 93, so the glyph tops start
				// at y = 0.
				final float baseline = (int) (-textPaint.ascent() + 0.5f); // ascent() is negative

                // The width assumes about 80 pixels per character at text size 100, so 5
                // characters give 400 x 150. Empty text gives width 0, createBitmap throws, and
                // the catch means no layer is added.
                Bitmap bitmap = Bitmap.createBitmap(lngth*80, 150, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawText(overlayText, 0, baseline, textPaint);
  
                // The text becomes a movable layer like a sticker, not a change to mainPhoto.
                addLayer(bitmap);
                
			} catch (Exception e) {
			}
			break;
			default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	// Method Used to save Edited Image
	private void saveEditedPhoto() {
		// Captures photoLayout and everything drawn inside it. Enabling the cache here, with
		// getDrawingCache below, makes the view render a fresh bitmap.
		photoLayout.setDrawingCacheEnabled(true);
		int totalHeight = photoLayout.getMeasuredHeight();
		int totalWidth = photoLayout.getMeasuredWidth();
		
		// Lays the view out at the origin with its measured size so the cache covers the whole
		// square area.
		photoLayout.layout(0, 0, totalWidth, totalHeight);

		Bitmap resultBitmap = photoLayout.getDrawingCache(true);

		try {
			FileOutputStream out = new FileOutputStream(photoFile);
			// JPEG at quality 90 drops any transparency; the bytes replace whatever photoFile
			// held.
			resultBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			// Reached only when the compress and close did not throw.
			saved = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides all four option panels and restores the normal image on six buttons; callers then
	 * highlight their own.
	 */
	private void resetTabs(){
		findViewById(R.id.horizontalScrollView).setVisibility(View.GONE);

		findViewById(R.id.TextureScrollView).setVisibility(View.GONE);
		findViewById(R.id.StickerScrollView).setVisibility(View.GONE);

		findViewById(R.id.FrameScrollView).setVisibility(View.GONE);
		findViewById(R.id.filter).setBackgroundResource(R.drawable.btn_filter);
		findViewById(R.id.texture).setBackgroundResource(R.drawable.btn_overlay);
		findViewById(R.id.frame).setBackgroundResource(R.drawable.btn_frame);
		findViewById(R.id.stickers).setBackgroundResource(R.drawable.btn_stickers);
		findViewById(R.id.text).setBackgroundResource(R.drawable.btn_text);
		findViewById(R.id.btn_paint).setBackgroundResource(R.drawable.btn_paint);
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		// Makes the photo area a square as wide as the screen, centred, on every start.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				screenWidth, screenWidth);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		photoLayout.setLayoutParams(params);

	
	}
	@Override
	public void onBackPressed() {
		   // A two-press exit: the first press only warns, and any later tab click re-arms the
		   // warning.
		   if(exitPending)
		   {
		    exitPending = false;
		    Toast.makeText(this.getBaseContext(), "press again to exit", Toast.LENGTH_SHORT).show();
		   }
		   else
		   {
		    this.finish();
		    super.onBackPressed();
		   }
		}

	@SuppressLint("NewApi")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position indexes the array for the current tab; with selectedTab still 0, a click does
		// nothing.
		if( selectedTab == 1){
			try {

				textureImageview.setImageResource(textureIds[position]);
				// The 0.4 alpha lets the photo show through the texture. View.setAlpha(float)
				// needs API 11, hence the NewApi suppression.
				textureImageview.setAlpha(0.4f);
			} catch (Exception e) {
			}
		}
		else if(selectedTab == 2){
			// The frame is drawn at full opacity over the photo and texture.
			frameImageview.setImageResource(frameIds[position]);
			
		}
		else if(selectedTab == 3){
	            // Each tap decodes the sticker again at resource size and adds a new layer, so the
	            // same sticker can be added many times.
	            addLayer(BitmapFactory.decodeResource(getResources(), stickerIds[position]));	
		
	}

	}

	/**
	 * Appends the bitmap as an ImageLayer and hands the whole list to the PhotoSortrView again,
	 * then redraws it. It is called both for stickers and for rendered text.
	 */
	public static void addLayer(Bitmap bitmap) {
        layers.add(new ImageLayer(bitmap));
        photoSorter.setLayers(instance, layers);
        photoSorter.invalidate();
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // The D-pad centre key is consumed here and passed to photoSorter.confirm instead of the
	    // default handling.
	    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
	        photoSorter.confirm();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	    
	@Override
	public void onResume() {
	    super.onResume();
	    
	}

	@Override
	public void onPause() {
	    super.onPause();
	   
	}
	

	@Override
	public void onDestroy() {
	    super.onDestroy();
	    try{
	    	// Deletes whatever file photoFile names at this point, which is the incoming ImageUri
	    	// path when storage was mounted, unless the edited photo was saved over it.
	    	if(!saved && photoFile.exists()){
	    		// Without a successful save, this removes the source image passed in under
	    		// "ImageUri" when storage was mounted.
	    		photoFile.delete();
	    			
	    	}
	    
	    	// Clearing the shared list means layers do not carry over to the next editor; any
	    	// exception in this block is swallowed.
	    	layers.clear();
	    	
	    	
	    }
	    catch(Exception ex){
	    }
	}
	
   /**
    * Runs one full-size filter off the UI thread and shows the result in mainPhoto.
    */
   private final class EffectTask extends AsyncTask {
		View view;
		Bitmap result;
		private ProgressDialog progressDialog;
		public EffectTask(View v) {
			view = v;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog can be cancelled, but cancelling only closes it; the task keeps running
			// and its result is still shown.
			progressDialog = ProgressDialog.show(MainActivity.this, "", "working...", true, true, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.cancel();
				}
			});
		}

		@Override
		protected Object doInBackground(Object... list) {
           // The branches are tested in order and the first matching id wins; the filter arguments
           // mirror the preview calls in onCreate.
           if (view.getId() == R.id.effect_black) {
        	   
           	// Runs on the background thread against the full-size originalBitmap, never against
           	// the thumbnail.
           	result = ImageEffects.blacken(originalBitmap);
           	
				
			} else if (view.getId() == R.id.effect_sheding_yellow) {
				result = ImageEffects.colorOverlay(originalBitmap, Color.YELLOW);
			} else if (view.getId() == R.id.effect_sheding_cyan) {
				result = ImageEffects.colorOverlay(originalBitmap, Color.CYAN);
			} else if (view.getId() == R.id.effect_sepia_green) {
				result = ImageEffects.channelMix(originalBitmap, 0.88, 2.45, 1.43);
				
			} else if (view.getId() == R.id.effect_contrast) {
				result = ImageEffects.contrast(originalBitmap);

			} else if (view.getId() == R.id.effect_sepia_green) {
				result = ImageEffects.channelMix(originalBitmap, 0.88, 2.45, 1.43);
				
			} else if (view.getId() == R.id.effect_sheding_cyan) {
				result = ImageEffects.colorOverlay(originalBitmap, Color.CYAN);
				
			} else if (view.getId() == R.id.effect_sheding_yellow) {
				result = ImageEffects.colorOverlay(originalBitmap, Color.YELLOW);
				
			} else if (view.getId() == R.id.effect_brightness) {
				result = ImageEffects.brightness(originalBitmap);
				
			} else if (view.getId() == R.id.effect_color_depth_32) {
				result = ImageEffects.colorDepth32(originalBitmap);
				
			} else if (view.getId() == R.id.effect_emboss) {
				result = ImageEffects.emboss(originalBitmap);
				
			} else if (view.getId() == R.id.effect_engrave) {
				result = ImageEffects.engrave(originalBitmap);
				
			} else if (view.getId() == R.id.effect_flea) {
				result = ImageEffects.flea(originalBitmap);
				
			} else if (view.getId() == R.id.effect_gamma) {
				result = ImageEffects.gamma(originalBitmap);
				
			} else if (view.getId() == R.id.effect_grayscale) {
				result = ImageEffects.grayscale(originalBitmap);
				
			} else if (view.getId() == R.id.effect_invert) {
				result = ImageEffects.invert(originalBitmap);
				
			} else if (view.getId() == R.id.effect_mean_remove) {
				result = ImageEffects.meanRemove(originalBitmap);
				
			} else if (view.getId() == R.id.effect_round_corner) {
				result = ImageEffects.roundCorner(originalBitmap);
				
			} else if (view.getId() == R.id.effect_saturation) {
				result = ImageEffects.saturation(originalBitmap);
				
			} else if (view.getId() == R.id.effect_sepia) {
				
				result = ImageEffects.channelMix(originalBitmap, 1.5, 0.6, 0.12);
				
			} else if (view.getId() == R.id.effect_sepia_blue) {
				result = ImageEffects.channelMix(originalBitmap, 1.2, 0.87, 2.1);
				
			} else if (view.getId() == R.id.effect_smooth) {
				result = ImageEffects.smooth(originalBitmap);
				
			} else if (view.getId() == R.id.effect_sheding_green) {
				result = ImageEffects.colorOverlay(originalBitmap, Color.GREEN);
				
			} else if (view.getId() == R.id.effect_tint) {
				result = ImageEffects.tint(originalBitmap);
				
			}
  
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Runs on the UI thread; the dialog may already be gone if the user cancelled it.
			if(progressDialog.isShowing()){
				progressDialog.cancel();
			}		
			
			
		try {
			
			// Replaces only the displayed image. originalBitmap keeps the unfiltered photo, and
			// the effect reaches the file only through the drawing-cache capture at save time.
			mainPhoto.setImageBitmap((Bitmap) result);
			
		} catch (Exception ex) {
				ex.printStackTrace();
		}
	}
 
	}

	/**
	 * A gallery item for each drawable id; the three galleries below differ only in their ids.
	 */
	private class DrawableAdapter extends BaseAdapter {
		private final Context context;
		/**
		 * Each gallery position maps one-to-one to an index here.
		 */
		private final Integer[] ids;

		DrawableAdapter(Context context, Integer[] ids) {
			this.context = context;
			this.ids = ids;
		}

		@Override
		public int getCount() {
			return ids.length;
		}

		@Override
		public Object getItem(int position) {
			return ids[position];
		}

		@Override
		public long getItemId(int position) {
			// The item id is just the position, which onItemClick uses as the array index.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new 120 x 120 tile on a dark gray background is built on every call, since
			// convertView is not reused.
			ImageView imageView = new ImageView(context);
			imageView.setImageResource(ids[position]);
			imageView.setBackgroundColor(Color.DKGRAY);
			imageView.setLayoutParams(new Gallery.LayoutParams(120, 120));
			return imageView;
		}
	}

	private class TextureAdapter extends DrawableAdapter {
		TextureAdapter(Context context) {
			// Reads the outer instance's textureIds, which are already initialised when onCreate
			// builds this adapter.
			super(context, textureIds);
		}
	}

	private class FrameAdapter extends DrawableAdapter {
		FrameAdapter(Context context) {
			// Reads the outer instance's frameIds, so the gallery order matches frameImageview's
			// lookup.
			super(context, frameIds);
		}
	}

	private class StickerAdapter extends DrawableAdapter {
		StickerAdapter(Context context) {
			// Reads the outer instance's stickerIds, the same array onItemClick decodes from.
			super(context, stickerIds);
		}
	}
}
