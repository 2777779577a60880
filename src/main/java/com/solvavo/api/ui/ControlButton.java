/*
 * Turns an app button into a skinned widget that sits inside its own LinearLayout wrapper, which
 * is what callers place in a layout through getContainer. Skin setters only record drawables and
 * skins; applySkin, run from applyLayout, addToContainer, reapplySkins, image loads and
 * percentage-padding updates, merges them into a background, a text ColorStateList and an optional
 * tint list. On every drawable-state change updateState applies the skin of the current state.
 * Images from a URI, bytes, a bitmap or a stream replace the focus and off-focus backgrounds, and
 * onMeasure then fits the height to the image's aspect ratio.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.view.ViewCompat;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Vector;

import app.bridge.AccessibilityState;
import app.bridge.BadgeDrawer;
import app.bridge.ClipPathDrawable;
import com.solvavo.api.ui.ContentDimensions;
import app.bridge.DensityBitmapDrawable;
import app.bridge.LayoutUtil;
import app.bridge.LocationEvent;
import app.bridge.MenuItemListener;
import bridge.MediaStoreHelper;
import app.bridge.RippleBackground;
import app.bridge.FlexWidgetPaddingSupport;

public class ControlButton extends AppCompatButton implements View.OnCreateContextMenuListener, MenuItem.OnMenuItemClickListener, FlexWidgetPaddingSupport {

	/**
	 * When non-null, these replace the off-focus and focus backgrounds in applySkin; the image
	 * loaders set both to one shared drawable.
	 */
	private Drawable offFocusImage = null;
	private Drawable focusImage = null;
	private Skin onFocusSkin = null;
	private Skin offFocusSkin = null;
	private Skin onPressSkin = null;
	private Skin disabledSkin = null;
	/**
	 * Copied in from setMargins and applied to the wrapper container, not to the button itself.
	 */
	private int[] margins = new int[] {0, 0, 0, 0};
	/**
	 * paddingRect keeps the values as passed; scaledPaddingRect is what applySkin reads and is
	 * rewritten by onStateIndexChanged as a share of the parent width.
	 */
	private Rect paddingRect = null;
	private Rect scaledPaddingRect = null;

	/**
	 * The decoded bitmap this button holds; recycleBitmap recycles it before a new one replaces
	 * it.
	 */
	private Bitmap bitmap = null;

	private LinearLayout.LayoutParams containerParams = null;
	private LinearLayout.LayoutParams buttonParams = null;
	private LinearLayout container = null;

	private Drawable focusBackground = null;
	private Drawable offFocusBackground = null;
	private Drawable disabledBackground = null;
	private Drawable pressBackground = null;
	/**
	 * Captured in init before any skin is set; it is the fallback for skins that keep the default
	 * background and the source of the default padding.
	 */
	private Drawable defaultBackground;
	private StateListDrawable stateBackground;
	private ColorStateList textColorList;

	/**
	 * Used by onMeasure to fit the height to the image; hasBitmapSize turns true only when the
	 * long side is positive, which also keeps its division from dividing by zero.
	 */
	private int bitmapLongSide;
	private int bitmapShortSide;
	private boolean hasBitmapSize;
	private Context context;
	private Handler mainHandler;
	private BlurEffect blurEffect = null;
	private ContentDimensions contentDimensions = null;
	private boolean widthMeasuredExactly = false;

	/**
	 * Keeps addToContainer from adding this view to the container a second time.
	 */
	boolean attached = false;
	/**
	 * -1 means no override; any other value is reapplied after each skin in updateState.
	 */
	private int textColorOverride = -1;

	private Vector<LocationEvent> menuItems = null;
	private MenuItemListener menuClickListener = null;

	private boolean hasBadge = false;
	private BadgeDrawer badgeDrawer = null;
	private boolean sizeInPixels = false;
	/**
	 * Both constructors store the context before init, because init builds the container from it.
	 */
	public ControlButton(final Context context) {
		super(context);
		this.context = context;
		init();
	}

	public ControlButton(final Context context, final int defStyle) {
		super(context, null, defStyle);
		this.context = context;
		init();
	}

	/**
	 * The background is read before any skin changes it, and off-focus starts as the default, so
	 * applySkin with no skins shows the default background.
	 */
	private void init() {
		defaultBackground = getBackground();
		offFocusBackground = defaultBackground;

		container = new LinearLayout(context);
		containerParams = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonParams = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		setOnCreateContextMenuListener(this);
		
		if (KonyMain.sdkVersion > 14) {
			setDrawingCacheEnabled(true);
		}
	}

	/**
	 * A null skin clears the focus background; a skin without a drawable uses the default only if
	 * it keeps it, else stays null and the state list falls back to other entries. Nothing is
	 * drawn until applySkin.
	 */
	@Override
	public void setOnFocusSkin2(final Skin onfocusskin) {
		this.onFocusSkin = onfocusskin;
		if (onfocusskin != null) {
			focusBackground = onfocusskin.getBackgroundDrawable(true);
			if (focusBackground == null
					&& onfocusskin.keepsDefaultBackground()) {
				focusBackground = defaultBackground;
			}
		} else {
			focusBackground = null;
		}
	}

	@Override
	public void setOffFocusSkin2(final Skin offfocusskin) {
		this.offFocusSkin = offfocusskin;
		if (offfocusskin != null) {
			offFocusBackground = offfocusskin.getBackgroundDrawable(true);
			if (offFocusBackground == null
					&& offfocusskin.keepsDefaultBackground()) {
				offFocusBackground = defaultBackground;
			}
		} else {
			// Unlike focus and press, a null off-focus skin restores the default, so the enabled
			// state keeps a base background.
			offFocusBackground = defaultBackground;
		}
	}

	public void setOnPressSkin(final Skin onpressskin) {
		this.onPressSkin = onpressskin;
		if (onpressskin != null) {
			pressBackground = onpressskin.getBackgroundDrawable(true);
			if (pressBackground == null
					&& onpressskin.keepsDefaultBackground()) {
				pressBackground = defaultBackground;
			}
		} else {
			pressBackground = null;
		}
	}

	/**
	 * There is no default fallback here: a null disabled background makes applySkin use the
	 * off-focus background for the disabled state.
	 */
	public void setDisabledSkin(final Skin disabledskin) {
		this.disabledSkin = disabledskin;
		if (disabledskin != null) {
			disabledBackground = disabledskin.getBackgroundDrawable(true);
		} else {
			disabledBackground = null;
		}
	}

	public void setOffFocusBackground(final Drawable bkgnd) {
		offFocusBackground = bkgnd;
	}

	/**
	 * m must hold at least four entries or the loop throws; the values go to the container's
	 * params.
	 */
	public void setMargins(final int[] m) {
		for (int i = 0; i < 4; i++) {
			margins[i] = m[i];
		}
		LayoutUtil.applyMargins(margins, container, containerParams);
	}

	/**
	 * Order is left, top, right, bottom; both rects start equal until onStateIndexChanged scales
	 * the second, e.g. 5 with a parent width of 400 becomes 20.
	 */
	public void setPaddingValues(final int[] padding) {
		paddingRect = new Rect();
		paddingRect.left = padding[0];
		paddingRect.top = padding[1];
		paddingRect.right = padding[2];
		paddingRect.bottom = padding[3];
		scaledPaddingRect = new Rect();
		scaledPaddingRect.left = padding[0];
		scaledPaddingRect.top = padding[1];
		scaledPaddingRect.right = padding[2];
		scaledPaddingRect.bottom = padding[3];
	}

	/**
	 * Only the chosen skin's underline flag matters here; colors and background come from
	 * applySkin and updateState.
	 */
	public void setDisplayText(String text) {
		Skin ks;
		if (this.hasFocus()) {
			ks = this.offFocusSkin;
		} else {
			ks = this.onFocusSkin;
		}
		setStyledText(text, ks);
	}

	public void setStyledText(String text, Skin ks) {
		// Plain text also replaces any earlier underlined text; the span covers the whole string.
		if (ks == null || !ks.isUnderlined()) {
			setText(text);
		} else {
			SpannableString content = new SpannableString(text);
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			setText(content);
		}
	}

	/**
	 * Runs after super has updated the drawable state, so isPressed and isFocused already reflect
	 * the new state when updateState picks a skin.
	 */
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		updateState();
	}

	@Override
	public void applySkin() {
		Rect r = new Rect();
		// Padding comes from the percentage-scaled values if setPaddingValues was called, else
		// from the default background's own padding, else from fixed dp values.
		if (this.scaledPaddingRect == null) {
			if (this.defaultBackground != null) {
				this.defaultBackground.getPadding(r);
			} else {
				r.left = Skin.dpToPx(12);
				r.top = Skin.dpToPx(8);
				r.right = Skin.dpToPx(12);
				r.bottom = Skin.dpToPx(12);
			}
		} else {
			r.left = scaledPaddingRect.left;
			r.right = scaledPaddingRect.right;
			r.top = scaledPaddingRect.top;
			r.bottom = scaledPaddingRect.bottom;
		}

		Drawable rd = null;
		// A ripple drawable wins over every skin background; the state list is not built and the
		// skin backgrounds are left as they were.
		if (rippleBackground != null){
			rd = rippleBackground.getRippleDrawable();
		}
		if (rd != null){
			setBackgroundDrawable(rd);
			setPadding(r.left, r.top, r.right, r.bottom);
		}else {
			// Images overwrite the stored backgrounds, so after an image load both the focus and
			// off-focus states show the image.
			if (focusImage != null) {
				focusBackground = focusImage;
			}
			if (offFocusImage != null) {
				offFocusBackground = offFocusImage;
			}
			// Update padding for skin if necessary
			if (offFocusBackground instanceof ClipPathDrawable) {
				((ClipPathDrawable) offFocusBackground).updatePadding(r);
			}
			// Don't use the default background if backgrounds are the same.
			if (offFocusBackground == defaultBackground
					&& focusBackground == defaultBackground
					&& pressBackground == defaultBackground) {
				// With all three equal to the default, clearing focus and press sends control to
				// the single-background branch below with the default as the only background.
				focusBackground = null;
				pressBackground = null;
			}
			// Here off-focus differs but focus and press are the default; dropping press makes the
			// pressed entries fall back to the focus background.
			if (focusBackground == defaultBackground
					&& pressBackground == defaultBackground) {
				pressBackground = null;
			}
			// Single-background path: no state list is needed when no other state has its own
			// drawable.
			if (focusBackground == null && pressBackground == null
					&& disabledBackground == null) {
				// Clearing first makes the view take offFocusBackground anew even when it is
				// already the current background.
				setBackgroundDrawable(null);
				setBackgroundDrawable(offFocusBackground);
				// After updatePadding, the clip drawable's padding is read back into r so the view
				// padding matches it.
				if(offFocusBackground instanceof ClipPathDrawable){
					((ClipPathDrawable) offFocusBackground).getPadding(r);
				}
				setPadding(r.left, r.top, r.right, r.bottom);
			} else {
				// Update padding for skin if necessary
				if (focusBackground instanceof ClipPathDrawable) {
					((ClipPathDrawable) focusBackground).updatePadding(r);
				}
				if (pressBackground instanceof ClipPathDrawable) {
					((ClipPathDrawable) pressBackground).updatePadding(r);
				}
				if (disabledBackground instanceof ClipPathDrawable) {
					((ClipPathDrawable) disabledBackground).updatePadding(r);
				}
				// A StateListDrawable uses the first entry whose states all match, so
				// pressed-and-focused comes before focused; otherwise a focused button being
				// pressed would show the focus drawable. With no press skin, pressed shows the
				// focus background.
				stateBackground = new StateListDrawable();
				stateBackground
						.addState(
								PRESSED_ENABLED_FOCUSED_STATE_SET,
								(pressBackground == null) ? focusBackground
										: pressBackground);
				stateBackground.addState(FOCUSED_STATE_SET, focusBackground);
				stateBackground
						.addState(
								PRESSED_ENABLED_STATE_SET,
								(pressBackground == null) ? focusBackground
										: pressBackground);
				stateBackground.addState(ENABLED_STATE_SET, offFocusBackground);
				stateBackground
						.addState(
								DISABLED_STATE_SET,
								(disabledBackground == null) ? offFocusBackground
										: disabledBackground);
				setBackgroundDrawable(stateBackground);
				((DrawableContainer.DrawableContainerState) stateBackground.getConstantState())
						.setConstantSize(true);
				// When any background is a ClipPathDrawable, those drawables carry the padding set
				// through updatePadding instead of an explicit setPadding.
				if (!(offFocusBackground instanceof ClipPathDrawable)
						&& !(focusBackground instanceof ClipPathDrawable)
						&& !(pressBackground instanceof ClipPathDrawable)
						&& !(disabledBackground instanceof ClipPathDrawable)) {
					setPadding(r.left, r.top, r.right, r.bottom);
				}
			}
		}

		// Same first-match rule as the backgrounds; DISABLED and ENABLED differ in the enabled
		// flag, so their order does not change the result.
		int[][] states = new int[][] {
				PRESSED_ENABLED_FOCUSED_STATE_SET, 
				FOCUSED_STATE_SET, 
				PRESSED_ENABLED_STATE_SET,
				DISABLED_STATE_SET,
				ENABLED_STATE_SET };

		// Colors fall back along a chain: normal from the off-focus skin or opaque black, focus to
		// normal, press to focus, disabled to gray. With only a red off-focus skin, every enabled
		// state is red and disabled is gray.
		int normalFontColor = (offFocusSkin != null) ? offFocusSkin.getFontColor() : 0xFF000000;
		int focusFontColor = (onFocusSkin != null) ? onFocusSkin.getFontColor() : normalFontColor;

		int pressFontColor = (onPressSkin != null) ? onPressSkin.getFontColor() : focusFontColor;

		int disableFontColor = (disabledSkin != null) ? disabledSkin.getFontColor() : 0xFF888888 /*Color.GRAY*/;
		int[] fontColors = new int[] {pressFontColor, //PRESSED, FOCUSED, ENABLED
				focusFontColor, //FOCUSED
				pressFontColor, //PRESSED, ENABLED
				disableFontColor, //DISABLED
				normalFontColor //ENABLED
		};
		textColorList = new ColorStateList(states, fontColors);
		setTextColor(textColorList);

		// Check if there're tint colors
		if ((offFocusSkin == null || !offFocusSkin.isTintEnabled() || offFocusSkin.getTintColor() == 0)
				&& (onFocusSkin == null || !onFocusSkin.isTintEnabled() || onFocusSkin
						.getTintColor() == 0)
				&& (onPressSkin == null || !onPressSkin.isTintEnabled() || onPressSkin
						.getTintColor() == 0)
				&& (disabledSkin == null || !disabledSkin.isTintEnabled() || disabledSkin
						.getTintColor() == 0)) {
			// No skin has an enabled, non-zero tint, so no tint list is set; updateState still
			// applies the current state's skin.
			updateState();
			return;
		}

		// Tints have no fallback chain: a state whose skin is missing gets 0, e.g. only a tinted
		// press skin leaves the other states at 0.
		int normalTintColor = (offFocusSkin != null) ? offFocusSkin.getTintColor() : 0;
		int focusTintColor = (onFocusSkin != null) ? onFocusSkin.getTintColor() : 0;

		int pressTintColor = (onPressSkin != null) ? onPressSkin.getTintColor() : 0;

		int disableTintColor = (disabledSkin != null) ? disabledSkin.getTintColor() : 0;
		int[] tintColors = new int[] {pressTintColor, //PRESSED, FOCUSED, ENABLED
				focusTintColor, //FOCUSED
				pressTintColor, //PRESSED, ENABLED
				disableTintColor, //DISABLED
				normalTintColor //ENABLED
		};
		// The field is reused for the tint list; the text colors were already handed to
		// setTextColor above.
		textColorList = new ColorStateList(states, tintColors);
		ViewCompat.setBackgroundTintList(this, textColorList);
		// The tint mode comes only from the off-focus skin, with SRC_OVER when there is none.
		PorterDuff.Mode tintMode = (offFocusSkin != null) ? offFocusSkin
				.getTintMode() : PorterDuff.Mode.SRC_OVER;
		ViewCompat.setBackgroundTintMode(this, tintMode);
		updateState();
	}

	/**
	 * Pressed uses the press skin, falling back to focus; focused uses only the focus skin;
	 * otherwise the off-focus skin or the default skin. The text color override is applied last so
	 * it wins over whatever the skin set.
	 */
	private void updateState() {
		if (isPressed()) {
			if (onPressSkin != null) {
				onPressSkin.applyTo(this);
			} else if (onFocusSkin != null) {
				onFocusSkin.applyTo(this);
			}
		} else if (isFocused()) {
			if (onFocusSkin != null) {
				onFocusSkin.applyTo(this);
			}
		} else {
			if (offFocusSkin != null) {
				offFocusSkin.applyTo(this);
			} else {
				Skin.applyDefaultSkin(this, false);
			}
		}
		if (textColorOverride != -1) {
			setTextColor(textColorOverride);
		}
	}

	/**
	 * Decodes a stream on a background thread and applies it on the UI thread; options is filled
	 * with the image size by the decode and read back in onPostExecute.
	 */
	class ImageLoadTask extends AsyncTask<InputStream, Integer, Bitmap> {
		BitmapFactory.Options options;

		public ImageLoadTask() {
			options = new BitmapFactory.Options();
		}

		/**
		 * The stream is closed after decoding whether or not a bitmap came out; a close error is
		 * only logged.
		 */
		protected Bitmap doInBackground(InputStream... params) {
			if (params[0] == null) {
				return null;
			}
			InputStream is = params[0];
			Bitmap tmpBmp = null;
			if (is != null) {
				tmpBmp = BitmapFactory.decodeStream(is, null, options);
				try {
					is.close();
				} catch (IOException e) {
					KonyApplication.getLogger().log(0, "KonyButton", "" + e.getMessage());
				}
			}
			return tmpBmp;
		}

		/**
		 * Runs on the UI thread. The previous bitmap is recycled only when decoding succeeded.
		 */
		protected void onPostExecute(Bitmap bmap) {
			if (bmap == null) {
				return;
			}
			recycleBitmap();
			// Unlike the synchronous loaders, this applies the skin at once so the new image shows
			// without a later applyLayout.
			applyBitmap(options, bmap);
			applySkin();
		}
	}

	/**
	 * Decodes synchronously on the caller's thread; on failure the current image stays. The image
	 * shows at the next applySkin.
	 */
	public void setImage(Uri imageuri) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap tmpBmp = MediaStoreHelper.decodeBitmap(imageuri, options);
		if (tmpBmp == null) {
			return;
		}
		recycleBitmap();
		bitmap = tmpBmp;
		offFocusImage = new DensityBitmapDrawable(tmpBmp);
		focusImage = offFocusImage;
		int w = options.outWidth;
		int h = options.outHeight;
		// A square image takes the else branch, which gives the same sides either way.
		if (w > h) {
			bitmapLongSide = w;
			bitmapShortSide = h;
		} else {
			bitmapLongSide = h;
			bitmapShortSide = w;
		}
		if (bitmapLongSide > 0) {
			hasBitmapSize = true;
		}
	}

	@Override
	protected void onMeasure(final int widthSpec, final int heightSpec) {
		super.onMeasure(widthSpec, heightSpec);
		// The ratio is short side over long side, e.g. a measured width of 300 and a 400x200 image
		// give a height of 300*200/400 = 150.
		int fittedHeightSpec = heightSpec;
		if (hasBitmapSize) {
			int measuredWidth = this.getMeasuredWidth();
			int viewHeight = (measuredWidth * bitmapShortSide)
					/ bitmapLongSide;
			setMeasuredDimension(this.getMeasuredWidth(), viewHeight);
			fittedHeightSpec = MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY);
		}
		int widthMeasureSpec, heightMeasureSpec;
		widthMeasureSpec = widthSpec;
		heightMeasureSpec = fittedHeightSpec;
		// Measures again with the fitted exact height so the text layout matches the height just
		// set.
		super.onMeasure(widthSpec, fittedHeightSpec);
		// The extra content-size pass runs only when both dynamic-sizing flags are on; otherwise
		// the fitted measurement stands.
		if (!KonyMain.dynamicSizingEnabled || !KonyMain.dynamicSizingSupported)
			return;
		int fixedWidth = getMeasuredWidth();
		int fixedHeight = getMeasuredHeight();
		float lines = getLineCount();
		int mWidth = 0;
		int mHeight = 0;
		// Set here and cleared by the final re-measure at the end of this method.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY)
			widthMeasuredExactly = true;
		// Measure again without constraints to report the content size
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(
				MeasureSpec.getSize(widthMeasureSpec),
				MeasureSpec.UNSPECIFIED);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(
				MeasureSpec.getSize(heightMeasureSpec),
				MeasureSpec.UNSPECIFIED);
		// The unspecified pass yields the text's natural size, used only for reporting.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		mHeight = getMeasuredHeight();
		mWidth = getMeasuredWidth();
		// For multi-line text at an exact width the height is estimated as H + (lines-1) *
		// lineHeight: H=60, 3 lines, line height 20 gives 180 - 2*40 = 100.
		if (fixedWidth != 0 && lines > 1 && MeasureSpec.getMode(widthSpec) == MeasureSpec.EXACTLY) {
			mHeight = getMeasuredHeight() * (int) lines
					- ((int) (lines - 1) * (mHeight - getLineHeight()));
			mWidth = fixedWidth;
		}
		Rect padding = new Rect();
		if (defaultBackground != null) {
			defaultBackground.getPadding(padding);
		}
		// Vertical padding is added only when no explicit padding was set: the default
		// background's top plus bottom, else 24 px; e.g. 8 + 8 with a content height of 100
		// reports 116.
		if (contentDimensions != null) {
			int topBottomPadding = 0;
			if (scaledPaddingRect == null) {
				if (defaultBackground != null) {
					defaultBackground.getPadding(padding);
					topBottomPadding = padding.top + padding.bottom;
				} else {
					topBottomPadding = 24;
				}
			}
			contentDimensions.setContentSize(mWidth, mHeight + topBottomPadding);
		}
		// Restores the fitted measurement so the parent lays out with it, not with the
		// unconstrained one.
		setMeasuredDimension(fixedWidth, fixedHeight);

		// When the width was exact, this measures once more with the caller's width spec and the
		// fitted height spec so the last pass run matches the parent's constraints rather than
		// the unconstrained one.
		if (widthMeasuredExactly) {
			widthMeasuredExactly = false;
			super.onMeasure(widthSpec, fittedHeightSpec);
		}
	}

	/**
	 * The drawable replaces the off-focus background at the next applySkin; clearing hasBitmapSize
	 * stops onMeasure from fitting the height to an earlier bitmap.
	 */
	public void setOffFocusImage(String filename) {
		if (filename != null) {
			offFocusImage = Skin.loadDrawable(filename);
		} else {
			offFocusImage = null;
		}
		hasBitmapSize = false;
	}

	/**
	 * Only the bitmap held in the field is recycled; drawables from loadDrawable are not touched
	 * here.
	 */
	private void recycleBitmap() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	/**
	 * A null stream is ignored; otherwise decoding runs asynchronously and the task closes the
	 * stream.
	 */
	public void setImageStream(InputStream is) {
		if (is == null) {
			return;
		}
		ImageLoadTask imgLoadTask = new ImageLoadTask();
		imgLoadTask.execute(is);
	}

	/**
	 * Decodes synchronously; a failed decode keeps the current image, and the new one shows at the
	 * next applySkin.
	 */
	public void setImageBytes(byte[] imagebytes) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap tmpBmp = BitmapFactory.decodeByteArray(imagebytes, 0,
				imagebytes.length, options);
		if (tmpBmp == null) {
			return;
		}
		recycleBitmap();
		applyBitmap(options, tmpBmp);
		bitmap = tmpBmp;
	}

	/**
	 * The passed bitmap is not stored: it is encoded as PNG and decoded into a new bitmap this
	 * button owns. The held bitmap is recycled first, so if the decode fails none is held.
	 */
	public void setImageBitmap(Bitmap bmp) {
		recycleBitmap();
		// Bitmap to byte array and back to Bitmap to set Image
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
		byte[] byteArray = bos.toByteArray();

		if (byteArray != null && byteArray.length > 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			Bitmap tmpBmp = BitmapFactory.decodeByteArray(byteArray, 0,
					byteArray.length, options);
			if (tmpBmp != null) {
				applyBitmap(options, tmpBmp);
				bitmap = tmpBmp;
			}
		}
	}

	/**
	 * The long and short sides come from the outWidth and outHeight that the decode wrote into
	 * options; the caller decides whether to keep the bitmap in the field.
	 */
	public void applyBitmap(BitmapFactory.Options options, Bitmap tmpBmp) {
		offFocusImage = new DensityBitmapDrawable(tmpBmp);
		focusImage = offFocusImage;
		int w = options.outWidth;
		int h = options.outHeight;
		if (w > h) {
			bitmapLongSide = w;
			bitmapShortSide = h;
		} else {
			bitmapLongSide = h;
			bitmapShortSide = w;
		}
		if (bitmapLongSide > 0) {
			hasBitmapSize = true;
		}
	}

	/**
	 * Null only stops applySkin from overriding; a focus background already taken from an earlier
	 * image stays until the focus skin is set again.
	 */
	public void setFocusImage(String filename) {
		if (filename != null) {
			focusImage = Skin.loadDrawable(filename);
		} else {
			focusImage = null;
		}
	}

	/**
	 * With -1, a visible value of 0 (View.VISIBLE) shows the button and any other value hides it
	 * as GONE; other modes pass the value through, so INVISIBLE keeps its space. The container
	 * always gets the raw value.
	 */
	public void applyVisibility(int shouldRetainSpace, int visible) {
		if (shouldRetainSpace == -1) {
			setVisibility((visible == 0) ? View.VISIBLE
					: View.GONE);
		} else {
			setVisibility(visible);
		}
		container.setVisibility(visible);
	}

	/**
	 * Width 0 with a weight makes a LinearLayout parent size the container from its share of
	 * leftover space; it takes effect at applyLayout.
	 */
	public void setWeight(float weight) {
		containerParams.width = 0;
		containerParams.weight = weight;
	}

	/**
	 * Fill width changes both the button and the container; setFillHeight changes only the
	 * button's params.
	 */
	public void setFillWidth(boolean fill) {
		buttonParams.width = fill ? ViewGroup.LayoutParams.MATCH_PARENT
				: ViewGroup.LayoutParams.WRAP_CONTENT;
		containerParams.width = fill ? ViewGroup.LayoutParams.MATCH_PARENT
				: ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	public void setFillHeight(boolean fill) {
		buttonParams.height = fill ? ViewGroup.LayoutParams.MATCH_PARENT
				: ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	/**
	 * The tag lets code holding only the container get back to this button.
	 */
	public void setAlignment(int align) {
		containerParams.gravity = align;
		container.setGravity(align);
		container.setTag(this);
	}

	public void setButtonGravity(int align) {
		setGravity(align);
	}

	/**
	 * Pushes container params changed by setWeight, setHeight and the like, then re-applies the
	 * skin.
	 */
	public void applyLayout() {
		container.setLayoutParams(containerParams);
		applySkin();
	}

	/**
	 * Adds the button with its own params on the first call only; later calls return at once.
	 */
	public void addToContainer() {
		if (attached) {
			return;
		}
		container.addView(this, buttonParams);
		container.setLayoutParams(containerParams);
		applySkin();
		attached = true;
	}

	public View getContainer() {
		return container;
	}

	/**
	 * textColor must not be null; the stored color survives state changes because updateState
	 * reapplies it after each skin.
	 */
	public void setTextColorSkin(Skin textColor) {
		textColorOverride = textColor.getFontColor();
		setTextColor(textColor.getFontColor());
	}

	/**
	 * Detaches drawable callbacks so the released drawables no longer point back at this view,
	 * then drops listeners and the blur effect.
	 */
	public void releaseResources() {
		// Set callbacks in drawables to null
		if (stateBackground != null) {
			stateBackground.setCallback(null);
		}
		stateBackground = null;
		if (offFocusBackground != null) {
			offFocusBackground.setCallback(null);
		}
		Skin.releaseDrawable(offFocusBackground);
		if (offFocusImage != null) {
			offFocusImage.setCallback(null);
		}
		Skin.releaseDrawable(offFocusImage);
		if (focusBackground != null) {
			focusBackground.setCallback(null);
		}
		Skin.releaseDrawable(focusBackground);
		if (focusImage != null) {
			focusImage.setCallback(null);
		}
		Skin.releaseDrawable(focusImage);
		if (disabledBackground != null) {
			disabledBackground.setCallback(null);
		}
		Skin.releaseDrawable(disabledBackground);
		if (defaultBackground != null) {
			defaultBackground.setCallback(null);
		}
		Skin.releaseDrawable(defaultBackground);
		setBackgroundDrawable(null);
		setOnCreateContextMenuListener(null);
		setOnClickListener(null);
		clearBlurEffect();
	}

	@Override
	public boolean post(Runnable aRunnable) {
		if (Build.VERSION.SDK_INT >= 24) {
			// From API 24, View.post on a detached view holds the runnable until attach. Here it
			// is queued on the main thread's looper instead, whatever thread the caller is on.
			if (aRunnable != null && !isAttachedToWindow()) {
				// Not attached yet: post to the main thread's looper
				mainHandler  = new Handler(Looper.getMainLooper());
				return mainHandler.post(aRunnable);
			} else {
				// Attached views, null runnables and older API levels go through View.post.
				return super.post(aRunnable);
			}
		} else {
			return super.post(aRunnable);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The badge is drawn after the text so it sits on top.
		super.onDraw(canvas);
		if (hasBadge) {
			badgeDrawer.drawBadge(canvas);
		}
	}

	/**
	 * Clickable and focusable follow enabled; setEnabled changes the drawable state, which reaches
	 * updateState.
	 */
	public void setEnabledState(final boolean enabled) {
		setClickable(enabled);
		setFocusable(enabled);
		setEnabled(enabled);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The menu is rebuilt each time it opens; hidden items are skipped and each item's id is
		// the hash of its id.
		menu.clear();
		if (menuItems != null) {
			for (Iterator iterator = menuItems.iterator(); iterator.hasNext();) {
				LocationEvent menuitem = (LocationEvent) iterator.next();
				if (! menuitem.isVisible()) {
					continue;
				}
				MenuItem item = menu.add(0, menuitem.getId().hashCode(), 0, menuitem.getTitle());
				item.setOnMenuItemClickListener(this);
			}
		}
	}

	/**
	 * Registers the listener again because releaseResources clears it.
	 */
	public void setMenuItems(Vector<LocationEvent> items) {
		menuItems = items;
		setOnCreateContextMenuListener(this);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Matches by the same hash used in onCreateContextMenu; with two equal hashes the first
		// item in the vector wins. Returns false when no listener is set or nothing matches.
		if (menuClickListener != null && menuItems != null) {
			for (Iterator iterator = menuItems.iterator(); iterator.hasNext();) {
				LocationEvent menuitem = (LocationEvent) iterator.next();
				if (item.getItemId() == menuitem.getId().hashCode()) {
					menuClickListener.onMenuItemSelected(menuitem);
					return true;
				}
			}
		}
		return false;
	}

	public void setMenuClickListener(MenuItemListener listener) {
		menuClickListener = listener;
	}

	/**
	 * Rebuilds backgrounds from the stored skins; the disabled skin is not read again, so its
	 * background stays as last set.
	 */
	public void reapplySkins() {
		setOffFocusSkin2(offFocusSkin);
		setOnFocusSkin2(onFocusSkin);
		setOnPressSkin(onPressSkin);
		applySkin();
	}

	/**
	 * Blank or whitespace-only text hides the badge but keeps the drawer for reuse; a null skin
	 * keeps the previous badge skin. postInvalidate lets this run off the UI thread.
	 */
	public void setBadge(String aBadgeText, Skin aBadgeSkin) {
		if (aBadgeText != null && aBadgeText.trim().length() > 0) {
			if (badgeDrawer == null) {
				badgeDrawer = new BadgeDrawer(this);
			}
			badgeDrawer.setBadgeText(aBadgeText);
			if (aBadgeSkin != null) {
				badgeDrawer.setBadgeSkin(aBadgeSkin);
			}
			hasBadge = true;
		} else {
			if (badgeDrawer != null) {
				badgeDrawer.setBadgeText("");
			}
			hasBadge = false;
		}
		postInvalidate();
	}

	public void setAccessibilityHint(String accessibilityHint){
		int sdk = KonyMain.sdkVersion;
		// At API 3 and below nothing changes; with a null hint, below 16 the description is
		// cleared and at 16 or above the view is only marked unimportant.
		if (sdk > 3) {
			if (accessibilityHint != null) {
				setContentDescription(accessibilityHint);
				if (KonyMain.sdkVersion >= 16) {
					setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
				}
			} else {
				if (sdk < 16) {
					setContentDescription("");
				} else {
					setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				}
			}
		}
	}

	@Override
	public void setHeight(int aHeight) {
		// Only the container height changes, and only once applyLayout pushes the params; setWidth
		// also sets the button's own width.
		containerParams.height = aHeight;
	}

	@Override
	public void setWidth(int aWidth) {
		containerParams.width = aWidth;
		super.setWidth(aWidth);
	}

	@Override
	public void onStateToggled(boolean switchToPixel) {
		// Only stored and reported back by isStateActive.
		sizeInPixels = switchToPixel;
	}

	@Override
	public boolean isStateActive() {
		return sizeInPixels;
	}

    /**
     * Last parent width seen, kept so onStateReset can rescale with it.
     */
    private int parentWidth;

    // Padding values are percentages of the parent width
    @Override
    public void onStateIndexChanged(int width) {
        // Integer division truncates: padding 3 at width 250 gives 7. The skin is reapplied even
        // when no percentage padding was set.
        parentWidth = width;
        if (paddingRect != null && scaledPaddingRect != null) {
            int left = paddingRect.left;
            int top = paddingRect.top;
            int right = paddingRect.right;
            int bottom = paddingRect.bottom;
            scaledPaddingRect.left = (left * width) / 100;
            scaledPaddingRect.top = (top * width) / 100;
            scaledPaddingRect.right = (right * width) / 100;
            scaledPaddingRect.bottom = (bottom * width) / 100;
        }
        applySkin();
    }

	@Override
	public void onStateReset() {
        // Before any width arrives, parentWidth is 0, so scaled padding becomes all zero.
        onStateIndexChanged(parentWidth);
	}

	/**
	 * When set and it yields a drawable, applySkin uses it in place of the skin backgrounds.
	 */
	private RippleBackground rippleBackground;
	public void setRippleBackground(RippleBackground rd){
		rippleBackground = rd;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom){
		super.onLayout(changed, left, top, right, bottom);
		// Blur bounds follow each layout; dispatchDraw refreshes the effect after every child
		// draw.
		if(blurEffect != null) {
			blurEffect.updateBounds(left, top, right, bottom);
		}
	}
	@Override
	protected void dispatchDraw (Canvas canvas) {
		super.dispatchDraw(canvas);
		if (blurEffect != null) {
			blurEffect.refresh();
		}
	}

	/**
	 * The effect is created once and reused; zindex is truncated, so 2.9 becomes 2.
	 */
	public void setBlur(float blurValue, float zindex){
		if(blurEffect == null){
			blurEffect = new BlurEffect();
		}
		blurEffect.apply(this, blurValue, (int)zindex);
	}

	/**
	 * Also called from releaseResources; safe to call when no blur was set.
	 */
	public void clearBlurEffect(){
		if(blurEffect != null){
			blurEffect.release();
			blurEffect = null;
		}
	}

	@Override
	public String getWidgetName() {
		// The same fixed name is used as the log tag in ImageLoadTask.
		return "KonyButton";
	}

	public void setContentDimensions(ContentDimensions dimen) {
		contentDimensions = dimen;
	}

	@Override
	public void onPopulateAccessibilityEvent (AccessibilityEvent event) {
		super.onPopulateAccessibilityEvent(event);
		// Records the last view that populated an event unless actions are restricted.
		if (!AccessibilityState.actionsRestricted) {
			AccessibilityState.lastPopulatedView = this;
		}
	}

	/**
	 * Consulted only while actions are restricted.
	 */
	public boolean accessibilityEnabled = false;
	@Override
	public boolean performAccessibilityAction(int action, Bundle arguments) {
		// When restricted and not enabled, the action is refused without reaching super.
		if (!AccessibilityState.actionsRestricted) {
			return super.performAccessibilityAction(action, arguments);
		} else {
			if (accessibilityEnabled) {
				return super.performAccessibilityAction(action, arguments);
			} else {
				return false;
			}
		}
	}

	public void setAccessibilityEnabled(boolean enabled) {
		accessibilityEnabled = enabled;
	}

	/**
	 * A negated attribute means "not enabled", so this entry matches any state set lacking
	 * state_enabled.
	 */
	private static final int[] DISABLED_STATE_SET = {-android.R.attr.state_enabled};
}
