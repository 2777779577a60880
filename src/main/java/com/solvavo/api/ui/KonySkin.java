/*
 * Holds one widget's visual style (font, colors, background pattern, border, corner radii,
 * margins, padding, shadows, tint) and turns it into TextView settings or CustomBorderDrawable
 * backgrounds. Setters convert dp values to pixels when they are called, and
 * generateBackgroundDrawable, generateBorderDrawable and generateCustomDrawable read the stored
 * fields to build drawables; generateBackgroundWithBorderDrawable layers the first two. Static
 * state, filled once by the static initializer from app configuration and display metrics,
 * supplies default fonts and image caches shared by all instances. Images are loaded by name from
 * resources or downloaded by URL. They are kept in a size-bounded LRU of bitmaps or GIF bytes and
 * a map of weak ConstantState references, and a map of per-URL lock objects makes concurrent
 * requests for one URL wait for a single download. Several string fields are compared with ==, so
 * their values must be the class's own constants or interned strings.
 */
package com.solvavo.api.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Drawable.ConstantState;
import android.graphics.drawable.LayerDrawable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.collection.LruCache;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.imageprocessing.Image;
import com.solvavo.api.net.ServiceInvokerException;
import com.solvavo.api.net.ServiceInvokerURLConnection;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.CustomBitmapDrawable;
import com.solvavo.api.util.CustomBorderDrawable;
import com.solvavo.api.util.KonyAppConfig;
import com.solvavo.api.util.ShaderConfig;
import com.solvavo.vm.LuaError;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KonySkin {
	private static final String LOG_TAG = "KonySkin";

	/**
	 * Border style names are matched by reference in applyBorderStyleValue. setBorderStyle interns
	 * its argument, so a literal like "rc" resolves to the same object as these constants.
	 */
	public static final String BORDER_STYLE_PLAIN = "plain";
	public static final String BORDER_STYLE_CUSTOM = "custom";
	public static final String BORDER_STYLE_NONE = "none";
	private static final String BORDER_STYLE_DASHED = "dashed";
	private static final String BORDER_STYLE_SOLID = "solid";
	public static final String BORDER_STYLE_ROUNDED_CORNER = "rc";
	public static final String BORDER_STYLE_COMPLETE_ROUNDED = "cr";

	/**
	 * Pattern and background-type values are compared by reference in the drawable builders. They
	 * match only when the stored string is this exact constant object, which literals and interned
	 * strings are.
	 */
	public static final String PATTERN_VERTICAL_GRADIENT = "vg";
	public static final String PATTERN_VERTICAL_SPLIT = "vs";
	public static final String PATTERN_LINEAR_GRADIENT = "linear";

	public static final String BACKGROUND_TYPE_SINGLE_COLOR = "one";
	public static final String BACKGROUND_TYPE_TWO_COLOR = "two";
	public static final String BACKGROUND_TYPE_MULTISTEP_GRADIENT = "ms_gradient";
	private static float defaultFontSize = 14f;
	private static Typeface defaultTypeface = Typeface.DEFAULT;
	private static int defaultFontColor = Color.BLACK;
	private static int defaultFontStyle = Typeface.NORMAL;
	private static boolean fontStyleUnset = false;
	
	/**
	 * Taken from the application context in the static initializer. getScreenPixels uses it for
	 * every dp-to-pixel conversion, including those in instance field initializers.
	 */
	private static DisplayMetrics displayMetrics = null;

	private static boolean fontAntiAliasing = false;
	static {
		try {
			Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
		} catch (NoClassDefFoundError | ClassNotFoundException e) {
		}
		ActivityManager am = 
				(ActivityManager)KonyMain.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
		int memoryClass = am.getMemoryClass();
		KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "Application Memory : " + memoryClass + "MB");
		// The cache budget depends on the per-app heap limit reported by ActivityManager. Below 64
		// MB, or with a configured percentage of zero or less, bitmapCache stays null and every
		// caller skips it.
		if (memoryClass >= 64) {
			float percentageCacheMem = KonyAppConfig.getRemoteImagesCacheSize();
			if (percentageCacheMem > 0) {
				if (percentageCacheMem > 20)
					percentageCacheMem = 20;
				// The percentage is capped at 20. For example, a 128 MB memory class with 30%
				// configured is clamped to 20%, giving 25.6 MB, which is passed as 26,843,545
				// bytes after the int cast truncates.
				float cacheSize = (memoryClass * percentageCacheMem) / 100f;
				KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "Limiting bitmap cache size to : " + cacheSize + "MB");
				bitmapCache = new BitmapCache((int)(cacheSize * 1024f * 1024f));
			}
		}

		drawableCache = new HashMap<String,WeakReference<ConstantState>>();

		pendingDownloads = new HashMap<String,Object>();
		
		softDrawableCache = new Hashtable<String, SoftReference<Drawable>>();
		displayMetrics = KonyMain.getAppContext().getResources().getDisplayMetrics();
		// Values from configuration replace the field initializers. defaultFontSize is also the
		// 100% base for setFontSize: with 14 as the default, a requested 150 gives 150 * 14 / 100
		// = 21.
		defaultFontSize = KonyAppConfig.getFontSize();
		defaultTypeface = KonyAppConfig.getFontWeight();
		int defaultStyle = KonyAppConfig.getFontStyle();
		// A configured style of -1 marks the style as unset, which leaves defaultFontStyle at
		// Typeface.NORMAL and sets fontStyleUnset.
		if (defaultStyle == -1) {
			fontStyleUnset = true;
		} else {
			defaultFontStyle = defaultStyle;
		}
		fontAntiAliasing = KonyAppConfig.hasFontAntiAliasing();
	}
	public static final Typeface DEFAULT_FONT_WEIGHT = Typeface.DEFAULT;
	private Typeface fontWeight;
	private int fontStyle;

	public static final int DEFAULT_FONT_STYLE = 0;

	public static final float DEFAULT_FONT_SIZE = 14f;

	public static final int DEFAULT_FONT_COLOR = Color.BLACK;
	public static final int DEFAULT_LEFT_FONT_COLOR = Color.BLACK;
	public static final int DEFAULT_RIGHT_FONT_COLOR = Color.BLACK;

	public static final int DEFAULT_BKGRND_GRADIENT_TOP_COLOR = 0;

	public static final int DEFAULT_BKGRND_GRADIENT_BOTTOM_COLOR = 0;

	public static final int DEFAULT_BKGRND_THUMB_COLOR = 0;

	public static final int DEFAULT_BKGRND_COLOR = 0;

	public static final int DEFAULT_BKGRND_LEFT_SIDE_COLOR = 0;

	public static final int DEFAULT_BKGRND_RIGHT_SIDE_COLOR = 0;

	public static final String DEFAULT_BORDER_STYLE = "none";

	public static final int DEFAULT_BORDER_WIDTH = 0;

	public static final int DEFAULT_BORDER_COLOR = 0;

	public static final int DEFAULT_BKGRND_TYPE = 0;

	/**
	 * Color.BLACK is 0xFF000000, i.e. full alpha in the top byte, the same value
	 * setTransparency(100) produces.
	 */
	public static final int DEFAULT_TRANSPARENCY_LEVEL = Color.BLACK;

	public static final int DEFAULT_CURVED_RADIUS = 0;

	public static final int DEFAULT_TOP_MARGIN = 0;
	public static final int DEFAULT_LEFT_MARGIN = 0;
	public static final int DEFAULT_RIGHT_MARGIN = 0;
	public static final int DEFAULT_BOTTOM_MARGIN = 0;

	public static final int DEFAULT_TOP_PADDING = 0;
	public static final int DEFAULT_LEFT_PADDING = 0;
	public static final int DEFAULT_RIGHT_PADDING = 0;
	public static final int DEFAULT_BOTTOM_PADDING = 0;

	public static final int DEFAULT_TINT_COLOR = 0;
	private int tintColor;
	private int tintMode;

	private boolean nativeSkinEnabled;
	private boolean underlined;
	private int fontColor;
	private int fontLeftColor;
	private int fontRightColor;
	private float fontSize;
	private int backgroundLeftColor;
	private int backgroundRightColor;
	private int switchThumbColor;
	private int gradientTopColor;
	private int gradientBottomColor;
	private int bordercolor;
	private int borderWidth;
	/**
	 * Holds the uniform corner radius in pixels, not a style code; getBorderStyle and
	 * getCurvedRadius both return it.
	 */
	private int borderStyle;
	private String borderStyleName;
	private int transparencyLevel;

	private int topMargin;
	private int leftMargin;
	private int rightMargin;
	private int bottomMargin;

	private int topPadding;
	private int leftPadding;
	private int rightPadding;
	private int bottomPadding;
	private String backgroundImageFileName;
	private int backgroundColor;	

	/**
	 * When true, the single radius in borderStyle is used; when false, the eight-value cornerRadii
	 * array is used instead.
	 */
	private boolean cornerRadiusUniform = true;

	private String gradientType;


	private String borderLineStyle;
	public static final String KEY_TOP_LEFT = "border_top_left_radius";
	public static final String KEY_TOP_RIGHT = "border_top_right_radius";
	public static final String KEY_BOTTOM_LEFT = "border_bottom_left_radius";
	public static final String KEY_BOTTOM_RIGHT = "border_bottom_right_radius";

	/**
	 * Built per instance as {1dp, 1dp} converted to pixels. It is the fallback for
	 * borderLineStyleConfig when a configured array fails to parse.
	 */
	private float[] defaultBorderLineStyleConfig = {getScreenPixels(1), getScreenPixels(1)};

	private float[] borderLineStyleConfig;

	/**
	 * LRU keyed by image URL whose values are either decoded Bitmaps or raw GIF byte arrays. Size
	 * is measured in bytes, so maxSize is a byte budget.
	 */
	public static class BitmapCache extends LruCache<String, Object> {

		static {
			try {
				Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
			} catch (NoClassDefFoundError | ClassNotFoundException e) {
			}
		}

		public BitmapCache(int maxSize) {
			super(maxSize);
		}

		/**
		 * Weighs each entry by its memory: allocation size on API 19+, byte count on 12+, and row
		 * bytes times height before that. A byte[] counts its length.
		 */
		@Override
		public int sizeOf(String key, Object bitmap) {
			int byteSize;
			if (bitmap instanceof Bitmap) {
				if (KonyMain.mSDKVersion >=19  ){
					byteSize = ((Bitmap)bitmap).getAllocationByteCount();
				} else	if (KonyMain.mSDKVersion >= 12) {
					byteSize = ((Bitmap)bitmap).getByteCount();
				} else {
					byteSize = ((Bitmap)bitmap).getRowBytes() * ((Bitmap)bitmap).getHeight();
				}
			} else {
				byteSize = ((byte[])bitmap).length;
			}
			return byteSize;
		}

		/**
		 * Logs only entries evicted to stay under the budget, not explicit removals or
		 * replacements.
		 */
		@Override
		public void entryRemoved(boolean evicted, String key,
				Object oldValue, Object newValue) {
			if (evicted) {
				KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "Entry removed from cache: " + key + 
						" Old value: " + oldValue + " New value: " + newValue);
			}
		}

	}
	/**
	 * Null when the static initializer skipped creating it, so every use checks for null first.
	 */
	private static BitmapCache bitmapCache;
	/**
	 * Weak references let cached drawable states be collected once no drawable uses them, and
	 * getCachedDrawable drops entries whose referent is gone. Every access is synchronized on the
	 * map.
	 */
	private static HashMap<String,WeakReference<ConstantState>> drawableCache;
	private static Hashtable<String, SoftReference<Drawable>> softDrawableCache;
	/**
	 * Maps a URL to the lock object held by the thread that is currently downloading it.
	 */
	private static HashMap<String,Object> pendingDownloads;

	private int borderGradientAngle;
	private float[] borderGradientColorStops;
	private int[] borderGradientColors;
	private String originalSingleBackgroundColor;
	private String backgroundType;
	private String backgroundPattern;
	private int gradientAngle;
	private float[] gradientColorStops;
	private int[] gradientColors;
	private boolean tintConfigEnabled = false;
	private boolean completeRoundedCorner = false;
	private String borderGradientType;
	private float[] cornerRadii;


	public class TextShadowProperties {
		private int dx;
		private int dy;
		private int color;
		private float radius;

		public TextShadowProperties(int dx, int dy, int color, int radius) {
			this.dx = dx;
			this.dy = dy;
			this.color = color;
			// setShadowLayer removes the shadow when the radius is 0, so a zero radius is replaced
			// by a tiny positive one to keep a hard-edged shadow.
			this.radius = radius == 0 ? 0.001f : radius;
		}

		public void apply(TextView view) {
			// With zero offset nothing is applied, so any shadow already set on the view stays
			// unchanged.
			if (dx != 0 || dy != 0) {
				view.setShadowLayer(radius, dx, dy, color);
			}
		}
	}

	public TextShadowProperties textShadowObj = null;

	/**
	 * Rectangle shadow settings passed to CustomBorderDrawable.setShadowProperties. The
	 * constructor takes radius before color, unlike TextShadowProperties.
	 */
	public class ShadowProperties {
		private int dx;
		private int dy;
		private int color;
		private float radius;

		public ShadowProperties(int dx, int dy, int radius, int color) {
			this.dx = dx;
			this.dy = dy;
			// Negative radii are clamped to 0.001 as well as zero.
			this.radius = radius <= 0 ? 0.001f : radius;
			this.color = color;
		}

		public int getColor() {
			return color;
		}

		public int getDx() {
			return dx;
		}

		public int getDy() {
			return dy;
		}

		public float getRadius() {
			return radius;
		}
	}

	public ShadowProperties shadowObj = null;

	public KonySkin() {
		// Colors, border width and radius all start at 0, which means fully transparent colors and
		// no border.
		this.backgroundColor
		= this.backgroundLeftColor
		= this.backgroundRightColor
		= this.switchThumbColor
		= this.gradientTopColor
		= this.gradientBottomColor
		= this.bordercolor
		= this.borderWidth
		= this.borderStyle = 0;
		this.transparencyLevel = DEFAULT_TRANSPARENCY_LEVEL;
		this.fontColor = defaultFontColor;

		this.backgroundImageFileName = null;
		this.fontWeight = defaultTypeface;
		this.underlined = fontStyleUnset;
		this.fontStyle = defaultFontStyle;
		this.fontSize = defaultFontSize;
		// "none" passes through whatever radius applyBorderStyleValue is given, so setCurvedRadius
		// works before any border style is chosen.
		this.borderStyleName = DEFAULT_BORDER_STYLE;
		this.borderLineStyle = BORDER_STYLE_SOLID;
		this.borderLineStyleConfig = defaultBorderLineStyleConfig;
	}

	/**
	 * Copies style fields so a skin can be derived and then changed. Arrays and shadow objects are
	 * assigned by reference, so both skins share them and an element changed in one shows in the
	 * other. Margins, paddings, left and right font colors, tint settings and the native-skin flag
	 * are not copied and keep their zero or false values, and borderStyleName resets to "none".
	 */
	public KonySkin(KonySkin skin) {
		this.backgroundColor = skin.backgroundColor;
		this.backgroundLeftColor = skin.backgroundLeftColor;
		this.backgroundRightColor = skin.backgroundRightColor;
		this.switchThumbColor = skin.switchThumbColor;
		this.gradientTopColor = skin.gradientTopColor;
		this.gradientBottomColor = skin.gradientBottomColor;
		this.backgroundImageFileName = skin.backgroundImageFileName;
		this.fontWeight = skin.fontWeight;
		this.fontStyle = skin.fontStyle;
		this.fontSize = skin.fontSize;
		this.fontColor = skin.fontColor;
		this.bordercolor = skin.bordercolor;
		this.borderWidth = skin.borderWidth;
		this.borderStyle = skin.borderStyle;
		this.borderStyleName = DEFAULT_BORDER_STYLE;
		this.transparencyLevel = skin.transparencyLevel;
		this.underlined = skin.underlined;
		this.completeRoundedCorner = skin.completeRoundedCorner;
		this.backgroundPattern = skin.backgroundPattern;
		this.textShadowObj = skin.textShadowObj;
		this.gradientColors = skin.gradientColors;
		this.gradientAngle = skin.gradientAngle;
		this.gradientColorStops = skin.gradientColorStops;
		this.backgroundType = skin.backgroundType;
		this.borderGradientColors = skin.borderGradientColors;
		this.borderGradientAngle = skin.borderGradientAngle;
		this.borderGradientColorStops = skin.borderGradientColorStops;
		this.borderGradientType = skin.borderGradientType;
		this.originalSingleBackgroundColor = skin.originalSingleBackgroundColor;
		this.cornerRadiusUniform = skin.cornerRadiusUniform;
		this.cornerRadii = skin.cornerRadii;
		this.borderLineStyle = skin.borderLineStyle;
		this.borderLineStyleConfig = skin.borderLineStyleConfig;
		this.shadowObj = skin.shadowObj;
	}

	/**
	 * To apply default font skin
	 */
	public static void applyDefaultFontAttributes(TextView view, boolean restore) {
		// Resets the view to the global default font. When restore is true, the whole text is
		// rewrapped with an underline span.
		view.setTypeface(defaultTypeface, defaultFontStyle);
		view.setTextSize(defaultFontSize);
		CharSequence text;
		if (restore) {
			text = getUnderLinedText(view.getText().toString());
		} else {
			text = view.getText().toString();
		}
		// setTextKeepState replaces the text while keeping the view's selection and cursor state.
		view.setTextKeepState(text);
	}

	/**
	 * Works like the overload above, but the text is rewritten only when pressed is true. Font
	 * face and size are reset in every case.
	 */
	public static void applyDefaultFontAttributes(TextView view, boolean restore, boolean pressed) {
		view.setTypeface(defaultTypeface, defaultFontStyle);
		view.setTextSize(defaultFontSize);
		String trmStr = view.getText().toString();
		if(pressed) {

			CharSequence text;
			if (restore) {
				text = getUnderLinedText(trmStr);
			} else {
				text = trmStr;
			}
			view.setTextKeepState(text);
		}

	}

	/**
	 * To apply default skin
	 */
	public static void applyDefaultSkin(View v) {
		// Views that are not TextViews are left unchanged.
		if (v instanceof TextView) {
			TextView view = (TextView)v;
			view.setTypeface(defaultTypeface, defaultFontStyle);
			view.setTextSize(defaultFontSize);
			view.setTextColor(defaultFontColor);
			String trmStr = view.getText().toString();
			view.setTextKeepState(trmStr);
		}
	}

	/**
	 * Empties the soft drawable cache and the bitmap LRU. The weak drawableCache is not cleared
	 * here; its entries go away only as their states are collected.
	 */
	public static void cleanCache() {
		softDrawableCache.clear();
		if (bitmapCache != null) {
			bitmapCache.evictAll();
		}
	}
	
	public static void cleanDrawable(Drawable d){
		
	}

	/**
	 * Stacks the border drawable beneath the fill and insets the fill by borderWidth pixels on
	 * every side, so a 2 px border leaves a 2 px ring of the border layer visible around the fill.
	 * If either drawable is null, the background drawable alone is returned, and that is itself
	 * null for native skins.
	 */
	public static final Drawable generateBackgroundWithBorderDrawable(KonySkin skin) {
		Drawable itemDrawable = skin.generateBackgroundDrawable();
		Drawable backgoundDrawable = skin.generateBorderDrawable();
		/**
		 * Check whether layerDrawable or base drawable needs to be returned here.
		 */
		if (backgoundDrawable != null && itemDrawable != null) {
			LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{backgoundDrawable, itemDrawable});
			layerDrawable.setLayerInset(1, skin.getBorderWidth(),skin.getBorderWidth(),skin.getBorderWidth(),skin.getBorderWidth());
			return layerDrawable;
		} else {
			return itemDrawable;
		}
	}

	/**
	 * Reads the stream to its end in 1024-byte chunks. Any IOException yields null rather than
	 * partial data, and the stream is not closed here.
	 */
	public static byte[] getByteArrayFromStream(InputStream is) {
		int len = -1;
		final int _31KB = 1024;
		// Use a temp buffer to copy data from Stream.
		byte[] tempBuffer = new byte[_31KB];
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try {
			while ((len = is.read(tempBuffer)) != -1) {
				buffer.write(tempBuffer, 0, len);
			}
		} catch (IOException e) {
			return null;
		}
		return buffer.toByteArray();
	}


	/**
	 * When retBitmap is true and the LRU exists, looks there first: a Bitmap is wrapped in a new
	 * CustomBitmapDrawable, and GIF bytes are returned as a byte[]. Otherwise it falls back to the
	 * weak ConstantState map, and it returns null on a miss.
	 */
	public static Object getCachedDrawable(String url, boolean retBitmap) {
		Object bitmap = null;
		if (retBitmap && bitmapCache != null) {
			bitmap = bitmapCache.get(url);

			if (bitmap != null) {
				if (bitmap instanceof Bitmap)
				{
					bitmap = new CustomBitmapDrawable((Bitmap)bitmap);
				}
				return bitmap;
			}
		}
		WeakReference<ConstantState> ref;
		synchronized (drawableCache) {
			ref = drawableCache.get(url);
		}
		if (ref != null) {
			ConstantState cstate = ref.get();
			if (cstate != null) {
				KonyApplication.getKonyLoggerInstance()
				.log(0, LOG_TAG, "Drawable cache found for the key " + url);
				// Each hit creates a new drawable from the shared state, so callers never share
				// one Drawable instance.
				return (CustomBitmapDrawable)cstate.newDrawable();
			}
			// The referent has been collected, so the stale entry is removed from the map.
			KonyApplication.getKonyLoggerInstance()
			.log(0, LOG_TAG, "Drawable cache cleared for the key " + url);
			synchronized (drawableCache) {
				drawableCache.remove(url);
			}
		}
		return null;
	}


	/**
	 * Lookup order is app drawable resources, then the drawable cache (the bitmap LRU is skipped),
	 * then either the activity's getKonyResourceDrawable lookup or, when the app type is 1, a
	 * preview bitmap. Null or empty names return null.
	 */
	public static Drawable getImageDrawable(String _val) {
		Drawable returnDrawable = null;

		if (_val == null || _val.equals(""))
			return returnDrawable;

		//if the image is present in the res, then use the resource
		returnDrawable = KonyMain.getActContext().getResourceDrawable(_val);
		if(returnDrawable != null) {
			return returnDrawable;
		}

		KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG,
				"Image not found in resource/drawable-*");
		Object bmp = getCachedDrawable(_val, false);
		if(bmp != null && bmp instanceof BitmapDrawable) {
			return (CustomBitmapDrawable) bmp;
		}
		
		// For app types other than 1, this lookup's result is returned even when null, so the
		// preview-bitmap path below runs only for type 1.
		if (KonyMain.getAppType() != 1) {
			returnDrawable = KonyMain.getActContext().getKonyResourceDrawable(_val);
			if (returnDrawable != null && returnDrawable.getConstantState() != null) {
				synchronized (drawableCache) {
					drawableCache.put(_val, new WeakReference<ConstantState>(returnDrawable.getConstantState()));
				}
			}
			return returnDrawable;
		}
		Bitmap bitmap = KonyMain.getActContext().getPreviewBitmap(_val);
		if(bitmap != null) {
			returnDrawable = new CustomBitmapDrawable(bitmap);
			ConstantState constantState = ((CustomBitmapDrawable) returnDrawable).getConstState();
			if (constantState != null) {
				KonyApplication.getKonyLoggerInstance()
				.log(0, LOG_TAG, "Putting constant state into cache for url " + _val);
				synchronized (drawableCache) {
					drawableCache.put(_val, new WeakReference<ConstantState>(constantState));
				}
			}
		}
		return returnDrawable;
	}

	public static Object getImageDrawableFromNetwork(String src){
		return getImageDrawableFromNetwork(src, true);		
	}

	/**
	 * Returns a CustomBitmapDrawable for decoded images, the raw byte[] for GIF content, or null
	 * on failure. useBitmapCache controls both whether the LRU is searched and whether results are
	 * put into it.
	 */
	public static Object getImageDrawableFromNetwork(String src, boolean useBitmapCache){
		if(src == null) {
			return null;
		}

		Object drawable = getCachedDrawable(src, useBitmapCache);

		if(drawable != null) {
			return drawable;
		}

		Object mutex;
		synchronized (pendingDownloads) {
			mutex = pendingDownloads.get(src);
		}
		// Another thread is downloading this URL. Synchronizing on its lock blocks until that
		// download finishes, after which the cache is checked again.
		if(mutex != null) {
			KonyApplication.getKonyLoggerInstance()
			.log(0, LOG_TAG, "Synching for " + src);
			synchronized(mutex) {
				drawable = getCachedDrawable(src, useBitmapCache);
				if (drawable != null) {
					KonyApplication.getKonyLoggerInstance()
					.log(0, LOG_TAG, "cache found for the url "+src);
				}
			}
		} 
		/**
		 *  either no download in progress to he same URL or
		 *  no drawable in cache
		 */
		if (drawable == null) {
			// The lock is acquired before it is published in pendingDownloads, so any thread that
			// finds it waits for this download instead of racing past it. A waiter that still
			// finds no cached result starts its own download here.
			mutex = new Object();
			synchronized(mutex) {
				synchronized (pendingDownloads) {
					pendingDownloads.put(src, mutex);
				}
				ServiceInvokerURLConnection conn = new ServiceInvokerURLConnection(src, true);
				// open the url connection
				InputStream is = null;
				KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "Invoking service for url "+src);
				conn.setRedirecting(true);
				conn.setCrossProtocolRedirecting(true);
				conn.setReturnContentType(1);
				conn.setHttpMethod(1);
				conn.invoke();
				// Public key validation runs only while the network is reported active, and a
				// validation failure returns null.
				if (KonyMain.isNetworkActive()) {
					try {
						if(conn instanceof ServiceInvokerURLConnection){
							// validate the server's public key fingerprint (pinning)
							conn.validatePublicKey();
						}
					} catch (Exception e) {
						return null;
					}
				}
				int status = conn.getResponseCode();
				byte[] mdata = null;
				// Redirects 301, 302 and 307 go through processServiceInvoker, whose first result
				// element is taken as the body bytes. 200 and 304 read the buffered stream
				// directly, and other statuses yield no data.
				if (status == HttpURLConnection.HTTP_MOVED_PERM || status == HttpURLConnection.HTTP_MOVED_TEMP || status == 307) {
					Object[] ret = null;
					try {
						ret = ServiceInvokerURLConnection.processServiceInvoker(conn);
					} catch (ServiceInvokerException e) {
						ret = null;
					}
					if (ret != null) {
						mdata = (byte[])ret[0];
					}
				} else if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_NOT_MODIFIED) {
					is = conn.getBufferedDataStream();
					if (is != null) {
						mdata = getByteArrayFromStream(is);
					}
					CommonUtil.safeCloseStream(is);
				} else {
					is = conn.getDataStream();
					CommonUtil.safeCloseStream(is);
				}
				// The content type is guessed from the leading bytes of the body rather than taken
				// from a response header.
				if (mdata != null) {
					ByteArrayInputStream bis = new ByteArrayInputStream(mdata);

					String contentType = null;
					try {
						contentType =  URLConnection.guessContentTypeFromStream(bis);
					} catch (IOException e) {
						contentType = null;
					}

					// GIF data is kept as raw bytes and returned early. It is cached only in the
					// LRU, never as a ConstantState.
					if (contentType != null && contentType.contains("gif")) {
						drawable = mdata;						
						putGifToCache(src, mdata, useBitmapCache);
						conn.close();
						synchronized (pendingDownloads) {
							pendingDownloads.remove(src);
						}
						CommonUtil.safeCloseStream(bis);
						return mdata;

					} else {
						BufferedInputStream bs = new BufferedInputStream(bis);
						try {
							Bitmap bitmap = BitmapFactory.decodeStream(bs);
							if (bitmap != null) {
								drawable = new CustomBitmapDrawable(bitmap);
							}
						} catch(OutOfMemoryError e){
							KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, ""+e);
							System.gc();
						}

						CommonUtil.safeCloseStream(bs);
						CommonUtil.safeCloseStream(bis);
					}
				}
				conn.close();	
				// Only successful decodes are cached. The URL's lock entry is then removed, so
				// later requests that miss the cache start fresh downloads.
				if (drawable != null)
					putDrawableToCache(src,(CustomBitmapDrawable) drawable, useBitmapCache);
				synchronized (pendingDownloads) {
					pendingDownloads.remove(src);
				}
			}
		}
		return drawable;
	}

	/**
	 * Only Image objects that yield a bitmap produce a drawable; any other value gives null.
	 */
	public static Drawable getImageObjectDrawable(Object val) {
		Drawable returnDrawable = null;
		if (val != null && val instanceof Image) {
			Bitmap bmp = ((Image) val).getImageAsBitmap();
			if (bmp != null) {
				returnDrawable = new BitmapDrawable(KonyMain.getAppContext().getResources(), bmp);
			}
		}
		return returnDrawable;
	}

	/**
	 * Converts density-independent pixels to pixels, rounding half up. At density 1.5, 1 dp gives
	 * 1.5 + 0.5 = 2; at density 2, 6 dp gives 12.5, truncated to 12.
	 */
	public static int getScreenPixels(int pixel) {
		return (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixel, displayMetrics) + 0.5f);
	}

	/**
	 * Underlines the full string; an empty string gets an empty span.
	 */
	public static CharSequence getUnderLinedText(String s) {
		SpannableString spanString = new SpannableString(s);
		spanString.setSpan(new UnderlineSpan(), 0, s.length(), 0);
		return spanString;
	}

	/**
	 * With setBitmapInCache, the bitmap is held strongly in the LRU, bounded by its byte budget.
	 * The ConstantState is always stored weakly, so it lasts only while some drawable holds it.
	 * Null drawables are ignored.
	 */
	public static void putDrawableToCache(String url, CustomBitmapDrawable drawable, boolean setBitmapInCache) {
		if (drawable == null) {
			return;
		}

		if (setBitmapInCache) {
			if (bitmapCache != null) {
				KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "Putting bitmap into cache for url "+url);
				bitmapCache.put(url, drawable.getBitmap());
				KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "Bitmap current cache size: "+bitmapCache.size()/1024.0/1024.0+" MB,  Max cache size: "+bitmapCache.maxSize()/1024.0/1024.0+" MB");
			}
		}
		ConstantState constantState = drawable.getConstState();
		if (constantState != null) {
			WeakReference<ConstantState> ref;
			synchronized (drawableCache) {
				ref = drawableCache.get(url);
			}
			// Skips rewriting the entry when the same state object is already registered.
			if (ref != null && ref.get() == constantState) { 
				//do nothing
			} else {
				KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "Putting constant state into cache for url "+url);
				synchronized (drawableCache) {
					drawableCache.put(url, new WeakReference<ConstantState>(constantState));
				}
			}
		}
	}

	/**
	 * GIF bytes go only into the LRU, so with setBitmapInCache false or no LRU they are not cached
	 * at all.
	 */
	public static void putGifToCache(String url, byte[] data, boolean setBitmapInCache) {
		if (setBitmapInCache) {
			if (data != null && bitmapCache != null) {
				bitmapCache.put(url, data);
			}
		}
	}

	/**
	 * Sets background, border, corner Radius based on BorderStyle values.
	 * @param key
	 */

	private void applyBorderStyleValue(String key,int cornerVal) {
		// Keys are compared by reference, so key must be interned or one of the constants. "plain"
		// and "cr" force radius 0, "rc" forces 6 dp, "custom" and "none" take cornerVal, and any
		// other key leaves borderStyle unchanged. completeRoundedCorner ends up true only for
		// "cr".
		completeRoundedCorner = false;
		if (key == BORDER_STYLE_PLAIN) {
			this.borderStyle = 0;
		} else if (key == BORDER_STYLE_CUSTOM || key == BORDER_STYLE_NONE) {
			this.borderStyle = cornerVal;
		} else if (key == BORDER_STYLE_ROUNDED_CORNER) {
			this.borderStyle = getScreenPixels(6);
		} else if (key == BORDER_STYLE_COMPLETE_ROUNDED) {
			this.borderStyle = 0;
			completeRoundedCorner = true;
		}
	}

	/**
	 * Returns eight values in x/y pairs ordered top-left, top-right, bottom-right, bottom-left,
	 * each converted from dp. For example, {"border_top_left_radius": 4} at density 2 yields [8,
	 * 8, 0, 0, 0, 0, 0, 0]. Missing keys stay 0.
	 */
	private float[] parseCornerRadii(JSONObject cornerRadiiObj) {
		float[] cornerRadii = {0, 0, 0, 0, 0, 0, 0, 0};
		String key = null;
		for (Iterator<String> iterator = cornerRadiiObj.keys(); iterator.hasNext();) {
			key = iterator.next();
			try {
				// Interning makes the reference comparisons with the KEY_ constants match.
				key = key.intern();
				if (key == KEY_TOP_LEFT) {
					cornerRadii[0] = cornerRadii[1] = getScreenPixels(cornerRadiiObj.getInt(KEY_TOP_LEFT));
				} else if (key == KEY_TOP_RIGHT) {
					cornerRadii[2] = cornerRadii[3] = getScreenPixels(cornerRadiiObj.getInt(KEY_TOP_RIGHT));
				} else if (key == KEY_BOTTOM_RIGHT) {
					cornerRadii[4] = cornerRadii[5] = getScreenPixels(cornerRadiiObj.getInt(KEY_BOTTOM_RIGHT));
				} else if (key == KEY_BOTTOM_LEFT) {
					cornerRadii[6] = cornerRadii[7] = getScreenPixels(cornerRadiiObj.getInt(KEY_BOTTOM_LEFT));
				}
			} catch (JSONException e) {
				KonyApplication.getKonyLoggerInstance().log(2, LOG_TAG,
						android.util.Log.getStackTraceString(e));
				// A non-integer value zeroes every corner read so far, but later keys in the
				// iteration can still set theirs, so the result depends on key order.
				cornerRadii[0] = cornerRadii[1] = cornerRadii[2] = cornerRadii[3] = cornerRadii[4] = cornerRadii[5] = cornerRadii[6] = cornerRadii[7] = 0;
			}
		}
		return cornerRadii;
	}

	/**
	 * Turns on anti-aliasing and the subpixel text flag only when app configuration enables it.
	 */
	public void applyAntiAliasing(TextView view) {
		if (fontAntiAliasing) {
			view.getPaint().setAntiAlias(true);
			view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
		}
	}

	/**
	 * To apply font attributes
	 */
	public void applyFontAttributes(TextView view) {
		// Applies face, style and size (setTextSize takes sp units), then underline, text shadow
		// and anti-aliasing. Text color is not changed here.
		view.setTypeface(this.fontWeight, this.fontStyle);
		view.setTextSize(this.fontSize);
		applyUnderLine(view);
		applyShadowAttributes(view);
		applyAntiAliasing(view);
	}

	/**
	 * Underline is rewritten only when pressed is true. Unlike the overload, unpressed text keeps
	 * whatever spans it had.
	 */
	public void applyFontAttributes(TextView view, boolean pressed) {
		view.setTypeface(this.fontWeight, this.fontStyle);
		view.setTextSize(this.fontSize);
		if(pressed) {
			applyUnderLine(view);
		}
		applyShadowAttributes(view);
		applyAntiAliasing(view);
	}

	public void applyShadowAttributes(TextView view) {
		if (textShadowObj != null) {
			textShadowObj.apply(view);
		}
	}

	/**
	 * To apply skin
	 */
	public void applySkin(TextView view) {
		// Unlike applyFontAttributes, this sets the text color and skips the text shadow.
		view.setTypeface(this.fontWeight, this.fontStyle);
		view.setTextSize(this.fontSize);
		view.setTextColor(this.fontColor);
		applyUnderLine(view);
		applyAntiAliasing(view);
	}


	public void applyUnderLine(TextView view) {
		// The text is rebuilt from toString, so any existing spans are dropped and only the
		// underline span, if any, is added.
		String textString = view.getText().toString();
		CharSequence text = this.underlined ?
				getUnderLinedText(textString) : textString;
		view.setTextKeepState(text);
	}

	/**
	 * Applies the same underline rule as applyUnderLine to a string not yet placed in a view.
	 */
	public CharSequence checkAndGetUnderlineText(String s) {
		return this.underlined ?
				getUnderLinedText(s) : s;
	}

	public void enableNativeSkin() {
		nativeSkinEnabled = true;
	}

	/**
	 * To generate background drawable
	 */

	public Drawable generateBackgroundDrawable() {
		// Native skin mode returns null from every drawable builder, so the view keeps its own
		// background.
		if (nativeSkinEnabled) {
			return null;
		}

		Drawable backgroundDrawable = null;
		if (backgroundImageFileName != null) {
			backgroundDrawable = getImageDrawable(backgroundImageFileName);
			// mutate gives this drawable its own state, so later changes such as tinting do not
			// affect other drawables from the same resource.
			if (backgroundDrawable != null) {
				backgroundDrawable.mutate();
			}
		} else {
			CustomBorderDrawable _itemDrawable;
			String _backgroundType = getmBackgroundType();

			// Two-color backgrounds need pattern "vg", a 180-degree gradient from top color to
			// bottom color, or "vs", which uses the two-color constructor. Any other pattern
			// throws LuaError with code 100.
			if (_backgroundType == BACKGROUND_TYPE_TWO_COLOR) {
				//two colors or C + Gradient
				if (backgroundPattern == PATTERN_VERTICAL_GRADIENT) {
					_itemDrawable = new CustomBorderDrawable(180, new int[]{gradientTopColor, gradientBottomColor}, null);
				} else if (backgroundPattern == PATTERN_VERTICAL_SPLIT) {
					_itemDrawable = new CustomBorderDrawable(gradientTopColor, gradientBottomColor);
				} else {
					throw new LuaError("Improper BackgroundPattern is set. Current Value = " +backgroundPattern ,100);
				}
			} else if (_backgroundType == BACKGROUND_TYPE_MULTISTEP_GRADIENT) {
				if (backgroundPattern == PATTERN_LINEAR_GRADIENT) {
					//multiple color gradient
					_itemDrawable = new CustomBorderDrawable(gradientAngle, gradientColors, gradientColorStops);
				} else {
					_itemDrawable = new CustomBorderDrawable(backgroundColor);
				}
			} else {
				//single color
				_itemDrawable = new CustomBorderDrawable(backgroundColor);
			}

			// borderStyle supplies the single radius in pixels; otherwise the per-corner array
			// from setCurvedRadius is used.
			if (cornerRadiusUniform) {
				_itemDrawable.setCornerRadius(borderStyle);
			} else {
				_itemDrawable.setCornerRadii(cornerRadii);
			}

			/**
			 * set the rectangle shadow properties.
			 */
			if (shadowObj != null) {
				_itemDrawable.setShadowProperties(shadowObj);
			}
			backgroundDrawable = _itemDrawable;
		}
		return backgroundDrawable;
	}

	/**
	 * To generate border drawable
	 */
	public Drawable generateBorderDrawable() {
		if (nativeSkinEnabled) {
			return null;
		}
		Drawable borderDrawable = null;
		// A border drawable exists only when the width is positive. Its fill is transparent, so
		// only the stroke shows.
		if (borderWidth > 0) {
			CustomBorderDrawable _backgroundDrawable = new CustomBorderDrawable(Color.TRANSPARENT);
			if (cornerRadiusUniform) {
				_backgroundDrawable.setCornerRadius(borderStyle);
			} else {
				_backgroundDrawable.setCornerRadii(cornerRadii);
			}

			if (completeRoundedCorner) {
				_backgroundDrawable.enableCompleteRoundedCorner();
			}
			// setBorderColor clears borderGradientColors, so whichever of setBorderColor and
			// setGradientBorder ran last decides between a solid and a gradient stroke.
			if (borderGradientColors == null) {
				_backgroundDrawable.setBorder(borderWidth, bordercolor);
			} else {
				_backgroundDrawable.setGradientBorder(borderWidth,
						borderGradientAngle, borderGradientColors,
						borderGradientColorStops);
			}

			/**
			 * set the rectangle shadow properties.
			 */
			if (shadowObj != null) {
				_backgroundDrawable.setShadowProperties(shadowObj);
			}
			borderDrawable = _backgroundDrawable;
		}
		return borderDrawable;
	}

	/**
	 * Builds fill and border into a single CustomBorderDrawable, unlike
	 * generateBackgroundWithBorderDrawable, and also applies the complete-rounded flag and the
	 * line style. An image background skips all of this and returns the mutated image.
	 */
	public Drawable generateCustomDrawable() {
		if (nativeSkinEnabled) {
			return null;
		}

		Drawable itemDrawable = null;
		CustomBorderDrawable _itemDrawable;
		if (backgroundImageFileName != null) {
			itemDrawable = getImageDrawable(backgroundImageFileName);
			if (itemDrawable != null) {
				itemDrawable = itemDrawable.mutate();
			}
		} else {
			String _backgroundType = getmBackgroundType();

			if (_backgroundType == BACKGROUND_TYPE_TWO_COLOR) {
				//two colors or C + Gradient
				if (backgroundPattern == PATTERN_VERTICAL_GRADIENT) {
					_itemDrawable = new CustomBorderDrawable(180, new int[]{gradientTopColor, gradientBottomColor}, null);
				} else if (backgroundPattern == PATTERN_VERTICAL_SPLIT) {
					_itemDrawable = new CustomBorderDrawable(gradientTopColor, gradientBottomColor);
				} else {
					throw new LuaError("Improper BackgroundPattern is set. Current Value = " +backgroundPattern ,100);
				}
			} else if (_backgroundType == BACKGROUND_TYPE_MULTISTEP_GRADIENT) {
				if (backgroundPattern == PATTERN_LINEAR_GRADIENT) {
					//multiple color gradient
					_itemDrawable = new CustomBorderDrawable(gradientAngle, gradientColors, gradientColorStops);
				} else {
					_itemDrawable = new CustomBorderDrawable(backgroundColor);
				}
			} else {
				//single color
				_itemDrawable = new CustomBorderDrawable(backgroundColor);
			}

			if (cornerRadiusUniform) {
				_itemDrawable.setCornerRadius(borderStyle);
			} else {
				_itemDrawable.setCornerRadii(cornerRadii);
			}
			if (completeRoundedCorner) {
				_itemDrawable.enableCompleteRoundedCorner();
			}
			if (borderWidth > 0) {
				if (borderGradientColors == null) {
					_itemDrawable.setBorder(borderWidth, bordercolor);
				} else {
					_itemDrawable.setGradientBorder(borderWidth,
							borderGradientAngle, borderGradientColors,
							borderGradientColorStops);
				}
			}
			// Passes "solid" or "dashed" together with its numeric config, which is {1dp, 1dp} in
			// pixels by default.
			_itemDrawable.setBorderLineStyleConfig(borderLineStyle, borderLineStyleConfig);
			/**
			 * set the rectangle shadow properties.
			 */
			if (shadowObj != null) {
				_itemDrawable.setShadowProperties(shadowObj);
			}
			itemDrawable = _itemDrawable;
		}
		return itemDrawable;
	}

	public Drawable generateCustomDrawable(boolean includePadding) {
		if (nativeSkinEnabled) {
			return null;
		}
		Drawable customDrawable = generateCustomDrawable();
		// The cast holds only for the non-image branch, where generateCustomDrawable always
		// returns a CustomBorderDrawable.
		if (backgroundImageFileName == null) {
			((CustomBorderDrawable)customDrawable).enablePadding(includePadding);
		}
		return customDrawable;
	}

	/**
	 * Returns the backgroundColor.
	 */
	public int getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * Only linear multistep and single-color backgrounds produce a shader config; two-color and
	 * unset types return null. Types are compared by reference.
	 */
	public ShaderConfig getBackgroundColorShaderConfig() {
		String _backgroundType = this.getmBackgroundType();
		if (_backgroundType == KonySkin.BACKGROUND_TYPE_MULTISTEP_GRADIENT && this.backgroundPattern == KonySkin.PATTERN_LINEAR_GRADIENT ) {
			return ShaderConfig.createLinearGradientShaderConfig(this.gradientAngle, this.gradientColors, this.gradientColorStops);
		} else if (_backgroundType == KonySkin.BACKGROUND_TYPE_SINGLE_COLOR) {
			return ShaderConfig.createSingleColorShaderConfig(this.backgroundColor);
		}
		return null;
	}
	/**
	 * Returns the backgroundGradientBottomColor.
	 */
	public int getBackgroundGradientBottomColor() {
		return gradientBottomColor;
	}

	/**
	 * Returns the backgroundGradientTopColor.
	 */
	public int getBackgroundGradientTopColor() {
		return gradientTopColor;
	}

	/**
	 * Returns the backgroundImageFileName.
	 */
	public String getBackgroundImageFileName() {
		return backgroundImageFileName;
	}

	public int getBackgroundLeftColor() {
		return backgroundLeftColor;
	}

	public String getBackgroundPattern() {
		return backgroundPattern;
	}

	public int getBackgroundRightColor() {
		return backgroundRightColor;
	}

	/**
	 * Returns the mode to apply tintColor to drawable.
	 */
	public PorterDuff.Mode getBackgroundTintMode() {
		return LuaSkin.getTintMode(tintMode);
	}

	public int getBorderGradientAngle() {
		return borderGradientAngle;
	}

	public float[] getBorderGradientColorStops() {
		return borderGradientColorStops;
	}

	public int[] getBorderGradientColors() {
		return borderGradientColors;
	}

	/**
	 * Returns the borderRadius.
	 */
	public int getBorderStyle() {
		return borderStyle;
	}

	/**
	 * Returns the borderWidth.
	 */
	public int getBorderWidth() {
		return borderWidth;
	}

	/**
	 * Returns the bordercolor.
	 */
	public int getBordercolor() {
		return bordercolor;
	}

	/**
	 * Returns the bottomMargin.
	 */

	public int getBottomMargin() {
		return bottomMargin;
	}

	/**
	 * Returns the bottomPadding.
	 */
	public int getBottomPadding() {
		return bottomPadding;
	}

	/**
	 * Returns the curvedRadius.
	 */
	public int getCurvedRadius() {
		return borderStyle;
	}

	/**
	 * Returns the fontColor.
	 */
	public int getFontColor() {
		return fontColor;
	}

	/**
	 * Returns the fontLeftColor.
	 */
	public int getFontLeftColor() {
		return fontLeftColor;
	}

	/**
	 * Returns the fontRightColor.
	 */

	public int getFontRightColor() {
		return fontRightColor;
	}

	/**
	 * Returns the fontSize.
	 */
	public float getFontSize() {
		return fontSize;
	}

	/**
	 * Returns the fontStyle.
	 */
	public int getFontStyle() {
		return fontStyle;
	}

	/**
	 * Returns the fontWeight.
	 */
	public Typeface getFontWeight() {
		return fontWeight;
	}

	public int getGradientAngle() {
		return gradientAngle;
	}

	public float[] getGradientColorStops() {
		return gradientColorStops;
	}

	public int[] getGradientColors() {
		return gradientColors;
	}

	/**
	 * Returns the leftMargin.
	 */
	public int getLeftMargin() {
		return leftMargin;
	}

	/**
	 * Returns the leftPadding.
	 */
	public int getLeftPadding() {
		return leftPadding;
	}

	public String getOriginalSingleBackgroundColor() {
		return originalSingleBackgroundColor;
	}

	/**
	 * Returns the rightMargin.
	 */
	public int getRightMargin() {
		return rightMargin;
	}

	/**
	 * Returns the rightPadding.
	 */
	public int getRightPadding() {
		return rightPadding;
	}

	public int getSwitchThumbColor() {
		return switchThumbColor;
	}

	/**
	 * Returns the color to tint the background drawable.
	 */
	public int getTintColor() {
		return tintColor;
	}

	/**
	 * Returns the topMargin.
	 */
	public int getTopMargin() {
		return topMargin;
	}

	/**
	 * Returns the topPadding.
	 */
	public int getTopPadding() {
		return topPadding;
	}

	/**
	 * Returns the transparencyLevel.
	 */
	public int getTransparencyLevel() {
		return transparencyLevel;
	}

	public String getmBackgroundType() {
		return backgroundType;
	}

	//Complete Rounded Corner of background
	public boolean isCompleteRoundedCorner() {
		return this.completeRoundedCorner;
	}

	/**
	 * Returns the nativeSkinEnabled.
	 */
	public boolean isNativeSkinEnabled() {
		return nativeSkinEnabled;
	}

	public boolean isNetworkBackgroundImage() {
		if(backgroundImageFileName != null && 
				(backgroundImageFileName.startsWith("http://") 
						|| backgroundImageFileName.startsWith("https://"))) {
			return true;
		}
		return false;
	}

	public boolean isTintConfigEnabled() {
		return tintConfigEnabled;
	}

	/**
	 * Returns the underlined.
	 */
	public boolean isUnderlined() {
		return underlined;
	}

	//==================================================================
	// SETTERS
	//==================================================================

	/**
	 * To set the background color
	 * @param backgroundColor
	 */
	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	/**
	 * To set the background Gradient Bottom color
	 * @param gradientBottomColor
	 */
	public void setBackgroundGradientBottomColor(int gradientBottomColor) {
		this.gradientBottomColor = gradientBottomColor;
	}

	/**
	 * To set the background Gradient Top color
	 * @param gradientTopColor
	 */
	public void setBackgroundGradientTopColor(int gradientTopColor) {
		this.gradientTopColor = gradientTopColor;
	}

	/**
	 * To set the background Image FileName
	 * @param backgroundImageFileName
	 */
	public void setBackgroundImageFileName(String backgroundImageFileName) {
		this.backgroundImageFileName = backgroundImageFileName;
	}

	/**
	 * To set the backgroundLeftSideColor
	 * @param backgroundLeftColor
	 */
	public void setBackgroundLeftSideColor(int backgroundLeftColor) {
		this.backgroundLeftColor = backgroundLeftColor;
	}

	public void setBackgroundPattern(String backgroundPattern) {
		this.backgroundPattern = backgroundPattern;
	}

	/**
	 * To set the background Right Side color
	 * @param backgroundRightColor
	 */
	public void setBackgroundRightSideColor(int backgroundRightColor) {
		this.backgroundRightColor = backgroundRightColor;
	}

	/**
	 * Arrays with fewer than two colors are ignored. Both patterns store the first color as top
	 * and the second as bottom. Any other pattern, or one that is not the identical constant
	 * object, changes nothing.
	 */
	public void setBackgroundTwoStepColor(int[] twoStepArray, String colorGradient) {
		if (twoStepArray == null || twoStepArray.length < 2) {
			return;
		}
		String pattern = colorGradient;
		if (pattern == PATTERN_VERTICAL_GRADIENT) {
			gradientTopColor = twoStepArray[0];
			gradientBottomColor = twoStepArray[1];
		} else if (pattern == PATTERN_VERTICAL_SPLIT) {
			gradientTopColor = twoStepArray[0];
			gradientBottomColor = twoStepArray[1];
		}
	}

	/**
	 * Maps the public names to the internal constants so that the reference comparisons elsewhere
	 * match. Other values are stored as given, and a null value throws NullPointerException.
	 */
	public void setBackgroundType(String value) {
		if (value.equals("single")) {
			value = BACKGROUND_TYPE_SINGLE_COLOR;
		} else if (value.equals("twoStep")) {
			value = BACKGROUND_TYPE_TWO_COLOR;
		} else if (value.equals("multiStep")) {
			value = BACKGROUND_TYPE_MULTISTEP_GRADIENT;
		}
		this.backgroundType = value;
	}

	/**
	 * To set the border color
	 * @param bordercolor
	 */
	public void setBorderColor(int bordercolor) {
		this.bordercolor = bordercolor;
		borderGradientColors = null;
	}

	/**
	 * To set border line style
	 * @param value
	 */
	public void setBorderLineStyle(Object value) {
		// Matches case-insensitively and stores the class constant. Non-strings and unknown names
		// keep the current style.
		if (value instanceof String) {
			String borderLineStyle = (String)value;
			if (borderLineStyle.equalsIgnoreCase(BORDER_STYLE_SOLID)) {
				this.borderLineStyle = BORDER_STYLE_SOLID;
			} else if (borderLineStyle.equalsIgnoreCase(BORDER_STYLE_DASHED)) {
				this.borderLineStyle = BORDER_STYLE_DASHED;
			}
		}
	}

	/**
	 * To set border line style config
	 * @param value
	 */
	public void setBorderLineStyleConfig(Object value) {
		// Needs a JSONArray with at least two entries, and each entry must convert to a Double,
		// which is truncated to an int: [4.7, 2] gives {4, 2}. Values are stored without the
		// dp-to-pixel conversion the default uses. A failed entry stops the loop and restores the
		// default; shorter arrays and non-arrays leave the config unchanged.
		if (value instanceof JSONArray) {
			boolean parseSuccess = true;
			JSONArray borderConfig = (JSONArray)value;
			if (borderConfig.length() >= 2) {
				Object objValue;
				float configItem;
				borderLineStyleConfig = new float[borderConfig.length()];
				for (int i = 0; parseSuccess && i < borderConfig.length(); i++) {
					try {
						if ((objValue =
								CommonUtil.getConvertedParamValue(borderConfig.get(i), 1)) == null) {
							parseSuccess = false;
							continue;
						}
						configItem = ((Double)objValue).intValue();
						borderLineStyleConfig[i] = configItem;
					} catch (Exception e) {
						parseSuccess = false;
					}
				}
			}
			if (!parseSuccess) {
				borderLineStyleConfig = defaultBorderLineStyleConfig;
			}
		}
	}

	/**
	 * To set the border style
	 * @param value
	 */
	public void setBorderStyle(String value) {
		// Interned so that applyBorderStyleValue's reference comparisons match. The current radius
		// is passed through, so "custom" and "none" keep it, while "rc", "plain" and "cr"
		// overwrite any radius set earlier. A null value throws.
		this.borderStyleName = value.intern();
		applyBorderStyleValue(this.borderStyleName, this.borderStyle);
	}

	/**
	 * To set the border width
	 * @param borderWidth
	 */
	public void setBorderWidth(int borderWidth) {
		// Stored in pixels, so getBorderWidth returns pixels; the margin and padding setters below
		// do the same.
		this.borderWidth = getScreenPixels(borderWidth);
	}

	/**
	 * To set the bottom margin
	 * @param bottomMargin
	 */
	public void setBottomMargin(int bottomMargin) {
		this.bottomMargin = getScreenPixels(bottomMargin);
	}

	/**
	 * To set the bottom padding
	 * @param bottomPadding
	 */
	public void setBottomPadding(int bottomPadding) {
		this.bottomPadding = getScreenPixels(bottomPadding);
	}

	/**
	 * To set the curved Radius
	 * @param value
	 */
	public void setCurvedRadius(Object value) {
		// A Double sets one radius through the current border style name, so call order matters.
		// After setBorderStyle("custom"), 10.0 at density 2 stores 20; under "plain" or "cr" the
		// value is discarded, and under "rc" 6 dp is stored instead. A JSONObject switches to
		// per-corner radii, and other types are ignored.
		if (value instanceof Double) {
			// uniform corner radii
			this.cornerRadiusUniform = true;
			applyBorderStyleValue(this.borderStyleName, getScreenPixels(((Double)value).intValue()));
		} else if (value instanceof JSONObject) {
			this.cornerRadiusUniform = false;
			this.cornerRadii = parseCornerRadii((JSONObject)value);
		}
	}

	/**
	 * To set the font color
	 * @param fontColor
	 */
	public void setFontColor(int fontColor) {
		this.fontColor = fontColor;
	}

	/**
	 * To set the font left Color
	 * @param fontLeftColor
	 */
	public void setFontLeftColor(int fontLeftColor) {
		this.fontLeftColor = fontLeftColor;
	}

	/**
	 * To set the font right Color
	 * @param fontRightColor
	 */
	public void setFontRightColor(int fontRightColor) {
		this.fontRightColor = fontRightColor;
	}

	/**
	 * To set the font size
	 * @param fontSize
	 */
	public void setFontSize(float fontSize) {
		//fontSize is a percentage of the default font size
		this.fontSize = fontSize * defaultFontSize / 100;
	}

	/**
	 * To set the font style
	 * @param fontStyle
	 */
	public void setFontStyle(int fontStyle) {
		this.fontStyle = fontStyle;
	}

	/**
	 * To set the font weight
	 * @param fontWeight
	 */
	public void setFontWeight(Typeface fontWeight) {
		this.fontWeight = fontWeight;
	}

	/**
	 * The arrays are kept by reference. They feed generateBackgroundDrawable and the shader config
	 * only when the type is multistep and the pattern is linear.
	 */
	public void setGradientBackground(String gradientType,
			int angle, int[] gradientColors, float[] cumulativeFractions) {
		this.gradientType = gradientType;
		this.gradientAngle = angle;
		this.gradientColors = gradientColors;
		this.gradientColorStops = cumulativeFractions;
	}

	/**
	 * A non-null colors array makes the border builders use a gradient stroke until setBorderColor
	 * clears it.
	 */
	public void setGradientBorder(String gradientType,
			int angle, int[] gradientColors, float[] cumulativeFractions) {
		this.borderGradientType = gradientType;
		this.borderGradientAngle = angle;
		this.borderGradientColors = gradientColors;
		this.borderGradientColorStops = cumulativeFractions;
	}

	/**
	 * To set the left margin
	 * @param leftMargin
	 */
	public void setLeftMargin(int leftMargin) {
		this.leftMargin = getScreenPixels(leftMargin);
	}

	/**
	 * To set the left padding
	 * @param leftPadding
	 */
	public void setLeftPadding(int leftPadding) {
		this.leftPadding = getScreenPixels(leftPadding);
	}

	/**
	 * Stores the trimmed string form of the color value; a null value throws.
	 */
	public void setOriginalSingleBackgroundColor(Object color) {
		originalSingleBackgroundColor = color.toString().trim();
	}

	/**
	 * To set the right margin
	 * @param rightMargin
	 */
	public void setRightMargin(int rightMargin) {
		this.rightMargin = getScreenPixels(rightMargin);
	}

	/**
	 * To set the right padding
	 * @param rightPadding
	 */
	public void setRightPadding(int rightPadding) {
		this.rightPadding = getScreenPixels(rightPadding);
	}

	/**
	 * intensity becomes the shadow radius and the color comes last, matching the ShadowProperties
	 * constructor's order.
	 */
	public void setShadow(int x, int y, int intensity, int shadowColor) {
		shadowObj = new ShadowProperties(x, y, intensity, shadowColor);
	}

	public void setSwitchThumbColor(int switchThumbColor) {
		this.switchThumbColor = switchThumbColor;
	}

	/**
	 * To set text shadow
	 */
	public void setTextShadow(int dx, int dy, int intensity, int shadowColor) {
		// intensity is used as the blur radius. TextShadowProperties takes color before radius,
		// hence the swapped argument order.
		textShadowObj = new TextShadowProperties(dx, dy, shadowColor, intensity);
	}

	/**
	 * To set a color to tint the background drawable.
	 * @param backgroundTintColor
	 */
	public void setTintColor(int backgroundTintColor) {
		// Setting either tint value enables tint config and leaves the other value as it was, 0
		// initially.
		this.tintConfigEnabled = true;
		this.tintColor = backgroundTintColor;
	}

	/**
	 * To set a mode for tintColor.
	 * @param backgroundMode
	 */
	public void setTintMode (int backgroundMode) {
		this.tintConfigEnabled = true;
		this.tintMode = backgroundMode;
	}

	/**
	 * To set the top margin
	 * @param topMargin
	 */
	public void setTopMargin(int topMargin) {
		this.topMargin = getScreenPixels(topMargin);
	}

	/**
	 * To set the top padding
	 * @param topPadding
	 */
	public void setTopPadding(int topPadding) {
		this.topPadding = getScreenPixels(topPadding);
	}

	/**
	 * To set the transparency level
	 * @param value
	 */
	public void setTransparency(int value) {
		// Converts a 0-100 percentage to an alpha byte in the top eight bits. For example, 50
		// gives 50 * 255 / 100 = 127, stored as 0x7F000000, and 100 gives 0xFF000000.
		value = value * 255/100;
		this.transparencyLevel = value << 24;
	}

	/**
	 * To set the underline
	 * @param underlined
	 */
	public void setUnderline(boolean underlined) {
		this.underlined = underlined;
	}
}
