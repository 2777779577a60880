/*
 * A button that sits inside its own LinearLayout wrapper and takes its background and text colors
 * from up to four skins: normal (off focus), focused, pressed and disabled. The setters store
 * skins, images, padding and layout parameters. applySkin then turns them into a single
 * background, or into a StateListDrawable with matching ColorStateLists for the text and an
 * optional tint. applyLayout adds the button to the wrapper once, and getViewObject returns that
 * wrapper, so callers place the wrapper rather than the button. Images can come from resource
 * paths, a URI, bytes, a bitmap or a stream decoded off the UI thread, and their size drives the
 * aspect ratio in onMeasure.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.view.ViewCompat;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.lollipop.RippleBackground;
import com.solvavo.api.util.CustomBitmapDrawable;
import com.solvavo.api.util.CustomBorderDrawable;
import com.solvavo.api.util.MediaUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * The skin and image setters only record drawables. The background changes when applySkin runs,
 * either directly or through applyLayout, refreshLayout, determinePadding, handleOrientationChange
 * or a finished ImageLoadTask.
 */
public class KonyButton extends AppCompatButton implements View.OnCreateContextMenuListener, MenuItem.OnMenuItemClickListener, IKonyFlexWidgetPaddingSupport {
    public static final String TAG = "KonyButton";
    /**
     * Matches any state set that lacks state_enabled, because the attribute is negated. It is used
     * as the disabled entry in both the background and the text color lists.
     */
    private static final int[] DISABLED_STATE_SET;
    private Context context;
    /**
     * Built by applySkin only when a focused, pressed or disabled drawable exists. Otherwise the
     * plain normal drawable is the background.
     */
    private StateListDrawable stateBackground;
    /**
     * When set, the normal and focus image drawables replace offFocusDrawable and focusDrawable at
     * the next applySkin.
     */
    private Drawable normalImageDrawable = null;
    private Drawable focusImageDrawable = null;
    private KonySkin onFocusSkin = null;
    private KonySkin offFocusSkin = null;
    private KonySkin onPressedSkin = null;
    private KonySkin onDisabledSkin = null;
    
    /**
     * Four margin values copied by setMargins and passed to KonyWidgetUtils for both margin layout
     * and the minimum height in adjustHeight.
     */
    private int margins[] = {0, 0, 0, 0};
    /**
     * The theme's button background, captured in initLayout before any skin replaces it. applySkin
     * compares drawables against it by identity to decide which states stay distinct.
     */
    private Drawable defaultBackground;
    /**
     * Raw padding from setPadding. scaledPaddingRect holds the same values after determinePadding
     * scales them by paddingPercent.
     */
    private Rect paddingRect = null;
    private int paddingPercent;
    private Rect scaledPaddingRect = null;
    /**
     * When true, onMeasure derives the height from the measured width and the image's side ratio.
     */
    private boolean hasImage;
    private Bitmap imageBitmap = null;
    /**
     * Longer and shorter image sides in pixels, read from the decode options.
     */
    private int maxImageSize;
    private int imageShortSide;

    private ColorStateList textColors;

    /**
     * Enables adjustHeight. It is set together with the wrapper's height mode in setVExpand.
     */
    private boolean vExpand;
    /**
     * Guards applyLayout so the button is added to the wrapper only once. Android throws when a
     * view that already has a parent is added again.
     */
    public boolean layoutApplied = false;
   
    /**
     * Despite the names, buttonLayoutParams are set on the wrapper, and containerLayoutParams are
     * used when adding this button inside the wrapper.
     */
    private LinearLayout.LayoutParams buttonLayoutParams = null; 
    private LinearLayout.LayoutParams containerLayoutParams = null;
    private LinearLayout container = null;
    private float layoutWeight = 0;
    /**
     * Per-state drawables produced by the skin setters. A null entry means that state has no
     * drawable of its own.
     */
    private Drawable focusDrawable = null;
    private Drawable offFocusDrawable = null;
    private Drawable disabledDrawable = null;
    private Drawable pressedDrawable = null;
    /**
     * Created lazily by setBlurOnWidget and dropped by removeBlurOnWidget.
     */
    private KonyBlur blur=null;

    static {
        try {
            Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {}
        // The class load above is attempted and its failure ignored. This assignment runs either
        // way.
        DISABLED_STATE_SET = new int[]{-android.R.attr.state_enabled};
    }
    	
   @Override
   public String getKonyWidgetType(){
	   return "KonyButton";
   }

    /**
     * Detaches each stored drawable's callback so it no longer refers to this view, then releases
     * it through KonySkin.cleanDrawable. Finally it clears the background, the listeners and the
     * blur.
     */
    public void cleanup(){
        if( stateBackground != null ) {
            stateBackground.setCallback(null);
        }
        stateBackground = null;
        
        if( offFocusDrawable != null ) {
            offFocusDrawable.setCallback(null);
        }
        KonySkin.cleanDrawable(offFocusDrawable);
        
        if( normalImageDrawable != null ) {
            normalImageDrawable.setCallback(null);
        }
        KonySkin.cleanDrawable(normalImageDrawable);
        
        if( focusDrawable != null ) {
            focusDrawable.setCallback(null);
        }
        KonySkin.cleanDrawable(focusDrawable);
        
        if( focusImageDrawable != null ) {
            focusImageDrawable.setCallback(null);
        }
        KonySkin.cleanDrawable(focusImageDrawable);
        
        if (disabledDrawable != null) {
        	disabledDrawable.setCallback(null);
        }
        KonySkin.cleanDrawable(disabledDrawable);
        
    	if( defaultBackground != null ) {
            defaultBackground.setCallback(null);
        }
        KonySkin.cleanDrawable(defaultBackground);
        
        setBackgroundDrawable(null);
        setOnCreateContextMenuListener(null);
        setOnClickListener(null);
        removeBlurOnWidget();
    }
    
    /**
     * When set and the ripple drawable is non-null, applySkin uses it as the background and
     * returns early. No state drawables, text colors or tint are applied in that case.
     */
    public void setRippleBackground(RippleBackground drawable){
    	rippleBackground = drawable;
	}

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        updateTextStyle();
    }
    
    private RippleBackground rippleBackground = null;

    /**
     * Adds the button to its wrapper, gives the wrapper its params and skins the button. Later
     * calls return at once; refreshLayout re-applies params without re-adding.
     */
    public void applyLayout() {
        if (layoutApplied) {
            return;
        }
        container.addView(this, containerLayoutParams);
        container.setLayoutParams(buttonLayoutParams);
        applySkin();
        layoutApplied = true;
    }

    @Override
    public void applySkin() {      
        
        Drawable rippleDrawable = null;
        Rect rect = new Rect();

        if( scaledPaddingRect == null )
		{
			if( defaultBackground != null ) {
				defaultBackground.getPadding(rect);
			}
			else {
				rect.left = KonySkin.getScreenPixels(12);
				rect.top = KonySkin.getScreenPixels(8);
				rect.right = KonySkin.getScreenPixels(12);
				rect.bottom = KonySkin.getScreenPixels(12);
			}
		} else {
			rect.left = scaledPaddingRect.left;
			rect.right = scaledPaddingRect.right;
			rect.top = scaledPaddingRect.top;
			rect.bottom = scaledPaddingRect.bottom;
		}
        
        // A ripple drawable, when present, overrides every skin drawable computed below.
        if (rippleBackground != null) {
        	rippleDrawable = rippleBackground.getRippleDrawable();
		}

        // The return skips text colors, tint and updateTextStyle, so those stay as they were.
        if( rippleDrawable != null ){
        	this.setBackgroundDrawable(rippleDrawable);
            this.setPadding(rect.left, rect.top, rect.right,
                    rect.bottom);
            return;
        }
        
	        // Image drawables take precedence over skin drawables for the normal and focused
	        // states.
	        if (focusImageDrawable != null) {
	            focusDrawable = focusImageDrawable;
	        }
	        if (normalImageDrawable != null) {
	            offFocusDrawable = normalImageDrawable;
	        }
	        // Lets the border drawable adjust the chosen padding before it is applied.
	        if (offFocusDrawable instanceof CustomBorderDrawable) {
	            ((CustomBorderDrawable) offFocusDrawable).adjustPadding(rect);
	        }
	        
	        
	        // drop the focus and pressed states when every state only uses the default background
	        if ((offFocusDrawable == defaultBackground)
	                && (focusDrawable == defaultBackground) && (pressedDrawable == defaultBackground)){
	            focusDrawable = null;
	            pressedDrawable = null;
	        } else if ((focusDrawable == defaultBackground) && (pressedDrawable == defaultBackground)) {
	            // The focused and pressed states both use the default background while the normal
	            // state differs. Dropping pressed makes the pressed entries fall back to
	            // focusDrawable, which is that same default background.
	            pressedDrawable = null;
	        }
	        
	        // No distinct focused, pressed or disabled drawable means a plain background is
	        // enough. For example, with only an off-focus skin set, all three are null and
	        // offFocusDrawable is used directly.
	        if ((focusDrawable == null) && (pressedDrawable == null) && (disabledDrawable == null)) {
	            setBackgroundDrawable(null);
	            setBackgroundDrawable(offFocusDrawable);
	            // A border drawable supplies the final padding here, overwriting the rect chosen
	            // earlier.
	            if (offFocusDrawable instanceof CustomBorderDrawable) {
	                ((CustomBorderDrawable) offFocusDrawable).getPadding(rect);
	            }
	            
	            // need to set padding after setting the background
	            this.setPadding(rect.left, rect.top, rect.right,
	                    rect.bottom);
	            
	        } else {
	            if (focusDrawable instanceof CustomBorderDrawable) {
	                ((CustomBorderDrawable) focusDrawable).adjustPadding(rect);
	            }
	            
	            if (pressedDrawable instanceof CustomBorderDrawable) {
	                ((CustomBorderDrawable) pressedDrawable).adjustPadding(rect);
	            }

	            if (disabledDrawable instanceof CustomBorderDrawable) {
	            	((CustomBorderDrawable) disabledDrawable).adjustPadding(rect);
	            }
	            
	            // StateListDrawable uses the first entry that matches, so the combined
	            // pressed-focused entry must come before the plain focused one. Normal (enabled)
	            // must come before disabled, which only matches once state_enabled is absent.
	            stateBackground = new StateListDrawable();
	            // A missing pressed drawable falls back to the focused drawable, both here and in
	            // the pressed-enabled entry.
	            stateBackground.addState(PRESSED_ENABLED_FOCUSED_STATE_SET, pressedDrawable != null ? pressedDrawable : focusDrawable);
	            stateBackground.addState(FOCUSED_STATE_SET, focusDrawable);
	            stateBackground.addState(PRESSED_ENABLED_STATE_SET, pressedDrawable != null ? pressedDrawable : focusDrawable);
	            stateBackground.addState(ENABLED_STATE_SET , offFocusDrawable);
	            stateBackground.addState(DISABLED_STATE_SET, disabledDrawable != null ? disabledDrawable : offFocusDrawable);
	            // After this, the state list is given a constant size: it reports the largest size
	            // among its entries, so changing state does not change the button's intrinsic
	            // size.
	            setBackgroundDrawable(stateBackground);
	            ((DrawableContainer.DrawableContainerState)stateBackground.getConstantState()).setConstantSize(true);

	            // When any state drawable is a CustomBorderDrawable, setPadding is skipped here.
	            // The padding then comes from setting the background.
	            if ((!(offFocusDrawable instanceof CustomBorderDrawable))
	            		&& (!(focusDrawable instanceof CustomBorderDrawable))
	                    && (!(pressedDrawable instanceof CustomBorderDrawable))
	                    && (!(disabledDrawable instanceof CustomBorderDrawable))) {
	                this.setPadding(rect.left, rect.top, rect.right,
	                        rect.bottom);
	            }
	            
	            
	        }
	
	        // Each row pairs with the same index in the colors array below. ColorStateList also
	        // picks the first match, and here disabled comes before enabled.
	        int[][] states = new int[][] {
	                PRESSED_ENABLED_FOCUSED_STATE_SET,
	                FOCUSED_STATE_SET,
	                PRESSED_ENABLED_STATE_SET,
	                DISABLED_STATE_SET,
	                ENABLED_STATE_SET
	        };
	        
	        // Defaults: black text when no normal skin is set, gray when no disabled skin is set.
	        int offFocusColor = Color.BLACK;
	        int onDisableColor = Color.GRAY;
	        
	        if(offFocusSkin != null) {
	            offFocusColor = offFocusSkin.getFontColor();
	        }
	        
	        // Colors fall back along a chain: focused to normal, pressed to focused. For example,
	        // a red normal skin alone gives red text in the pressed, focused and normal states,
	        // and gray when disabled.
	        int onFocusColor = offFocusColor;
	        if(onFocusSkin != null) {
	            onFocusColor = onFocusSkin.getFontColor();
	        }
	        
	        int onPressedColor = onFocusColor;
	        if(onPressedSkin != null) {
	            onPressedColor = onPressedSkin.getFontColor();
	        }

	        if (onDisabledSkin != null) {
            	onDisableColor = onDisabledSkin.getFontColor();
            }
	        int[] colors = new int[] {
	                onPressedColor,
	                onFocusColor,
	                onPressedColor,
	                onDisableColor,
	                offFocusColor
	        };
	
	        textColors = new ColorStateList(states, colors);
	        setTextColor(textColors);
	        
	        // Tinting is used only if at least one skin has tint enabled with a non-transparent
	        // tint color.
	        boolean tintEnabled = (offFocusSkin != null && offFocusSkin.isTintConfigEnabled() && offFocusSkin.getTintColor() != Color.TRANSPARENT)
	                || (onFocusSkin != null && onFocusSkin.isTintConfigEnabled() && onFocusSkin.getTintColor() != Color.TRANSPARENT)
	                || (onPressedSkin != null && onPressedSkin.isTintConfigEnabled() && onPressedSkin.getTintColor() != Color.TRANSPARENT)
	                || (onDisabledSkin != null && onDisabledSkin.isTintConfigEnabled() && onDisabledSkin.getTintColor() != Color.TRANSPARENT);

			if(tintEnabled){
				// A state without a skin gets 0, which is Color.TRANSPARENT, for its tint entry.
				int normalColor = offFocusSkin != null ? offFocusSkin.getTintColor() : 0;
				int focusedColor = onFocusSkin != null ? onFocusSkin.getTintColor() : 0;
				int pressedColor = onPressedSkin != null ? onPressedSkin.getTintColor() : 0;
				int disabledColor = onDisabledSkin != null ? onDisabledSkin.getTintColor() : 0;

				int[] colorsTint = new int[]{
						pressedColor ,
						focusedColor,
						pressedColor,
						disabledColor,
						normalColor
				};
	
				// The textColors field is reused for the tint list. The text color list already
				// set on the view stays in effect.
				textColors = new ColorStateList(states, colorsTint);
				ViewCompat.setBackgroundTintList(this, textColors);
	
				if (offFocusSkin != null) {
					// The tint mode comes from the normal skin only, with SRC_OVER when there is
					// none.
					ViewCompat.setBackgroundTintMode(this, offFocusSkin.getBackgroundTintMode());
				} else {
					ViewCompat.setBackgroundTintMode(this, PorterDuff.Mode.SRC_OVER);
				}
			}
        
       // Re-applies the font attributes and any explicit color override last, so they win over the
       // ColorStateList set above.
       updateTextStyle();
    }
  
    /**
     * Both constructors run initLayout, which creates the wrapper and layout params every setter
     * relies on.
     */
    public KonyButton(Context context) {
        super(context);
        this.context = context;
        initLayout();
    }
    
    /**
     * defStyle is passed as the default style attribute, with no XML attributes.
     */
    public KonyButton(Context context, int defStyle) {
        super(context, null, defStyle);
        this.context = context;
        initLayout();
    }
    
    /**
     * Recycles only the bitmap this view stored in imageBitmap and forgets it. Bitmaps never
     * stored there are left untouched.
     */
    private void clearImageBitmap() {
        if( imageBitmap != null ) {
            imageBitmap.recycle();
            imageBitmap = null;
        }
    }
    
    
    /**
     * Decodes an image stream on a background thread and installs it on the UI thread.
     * decodeOptions is shared between the two phases: decodeStream fills outWidth and outHeight,
     * and onPostExecute reads them.
     */
    public class ImageLoadTask extends AsyncTask<InputStream, Integer, Bitmap> {
        public BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        
        @Override
        public Bitmap doInBackground(InputStream... streams) {            
            if(streams[0] == null) {
                return null;
            }
            
            Bitmap bitmap = null;
            InputStream input = streams[0];
            if( input != null ) {
                // The task closes the stream after decoding, so the caller gives up the stream
                // when it calls setImageFromStream.
                bitmap = BitmapFactory.decodeStream(input, null, decodeOptions);
                try {
					input.close();
				} catch (IOException e) {
					// A close failure is only logged, and the decoded bitmap is still returned.
					KonyApplication.getKonyLoggerInstance().log(0,
							TAG, "" + e.getMessage());
				}
            }
            return bitmap;
        }
        
        @Override
        public void onPostExecute(Bitmap bitmap) {
            // Runs on the UI thread after decoding. The previous bitmap is recycled only when the
            // new decode succeeded.
            if( bitmap == null ) {
                return;
            }
            clearImageBitmap();
            
            setImageWidthandHeight(decodeOptions, bitmap);
            
            // Unlike the synchronous image setters, this applies the skin at once so the new image
            // appears without another call.
            applySkin();
        }
    };
    
    
    /**
     * Does nothing unless the button expands vertically.
     * 
     * @param width
     */
    public void adjustHeight(int width) {
        if( !vExpand ) {
            return;
        }
        // When the measured height already equals the computed minimum, the wrapper is not touched
        // and no relayout is requested.
        int minHeight = KonyWidgetUtils.calculateMinHeight(width, margins);
        if( getMeasuredHeight() == minHeight ) {
            return;
        }
        
        container.setMinimumHeight(minHeight);
        container.requestLayout();
    }

    
    /**
     * Chooses onFocusSkin when the button lacks focus and offFocusSkin when it has focus, then
     * lets that skin decide the underline.
     */
    public void setText(String text) {
        
    	KonySkin renderSkin = onFocusSkin;
        if( hasFocus() ) {
        	renderSkin = offFocusSkin;
        }
        setUnderlinedText(text, renderSkin);
    }
    
    /**
     * With a null or non-underlined skin the text is set plain. Otherwise a single UnderlineSpan
     * covers the whole string.
     */
    public void setUnderlinedText(String text, KonySkin konySkin) {
    	if(konySkin != null && konySkin.isUnderlined()) {
        	SpannableString spanString = new SpannableString(text); 
        	spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0); 
        	super.setText(spanString);
        } else {
        	super.setText(text);
        }
    }

    /**
     * Null streams are ignored. Otherwise decoding happens asynchronously, and the image appears
     * only when the task finishes.
     */
    public void setImageFromStream(InputStream stream) {
        if(stream == null){
            return;
        }
        ImageLoadTask imageLoadTask = new ImageLoadTask();
        imageLoadTask.execute(stream);
    }
    
    /**
     * Wraps the bitmap in one drawable shared by the normal and focused states and records the
     * image sides. For a 200x100 image, maxImageSize is 200 and imageShortSide is 100. A zero size
     * leaves hasImage as it was.
     */
    public void setImageWidthandHeight(BitmapFactory.Options options, Bitmap bitmap) {
        Drawable drawable = new CustomBitmapDrawable(bitmap);
        
        normalImageDrawable = drawable;
        focusImageDrawable = normalImageDrawable;
        maxImageSize = (options.outWidth > options.outHeight) ? options.outWidth : options.outHeight;
        imageShortSide = (options.outWidth > options.outHeight) ? options.outHeight: options.outWidth;
        
        if( maxImageSize > 0 ) {
            hasImage = true;
        }
    }

    /**
     * The bitmap is copied through a lossless PNG encode and then decoded again. This fills
     * decodeOptions with the image size and keeps a bitmap this view owns and may recycle.
     */
    public void setImageBitmap(Bitmap bitmap) {
        // The current bitmap is recycled before encoding, even if decoding then fails. A null
        // bitmap throws at compress.
        clearImageBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] buffer = stream.toByteArray();
        if (buffer != null && buffer.length > 0) {
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            Bitmap decoded = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, decodeOptions);
            if (decoded != null) {
                setImageWidthandHeight(decodeOptions, decoded);
                imageBitmap = decoded;
            }
        }
    }
    
    public void setImageBytes(byte []buffer) {
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        // A null buffer throws here. An undecodable one leaves the old image in place and no new
        // one set.
        Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, decodeOptions);
        if( bitmap == null ) {
            return;
        }
        clearImageBitmap();
        
        setImageWidthandHeight(decodeOptions, bitmap);
        // Stored so the next image call can recycle it.
        imageBitmap = bitmap;
    }
    
    /**
     * Picks font attributes by state in this order: pressed, then focused, then normal. Pressed
     * without a pressed skin uses the focus skin. Focused without a focus skin leaves the
     * attributes unchanged. With no normal skin, the default font attributes apply.
     */
    private void updateTextStyle() {
        if(isPressed()) {
            if (onPressedSkin != null) {
                onPressedSkin.applyFontAttributes(this);
            } else if (onFocusSkin != null) {
                onFocusSkin.applyFontAttributes(this);
            }
        } else if(isFocused()) {
            if (onFocusSkin != null) {
                onFocusSkin.applyFontAttributes(this);
            }
        } else if( offFocusSkin != null ) {
            offFocusSkin.applyFontAttributes(this);
        } else {
            KonySkin.applyDefaultFontAttributes(this, false);
        }
        
        // Re-apply an explicit text color override
        if( textColorOverride != -1 ) {
            setTextColor(textColorOverride);
        }
    }
    
    
    /**
     * Must run from the constructor before any setter. It captures the theme background as both
     * defaultBackground and the initial normal drawable, and creates the wrapper and both sets of
     * layout params.
     */
    private void initLayout() {
        offFocusDrawable = defaultBackground = getBackground();
        container = new LinearLayout(context);
        buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        containerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);       
		setOnCreateContextMenuListener(this);
        
		// The drawing cache is enabled only when the SDK version is above 14.
		if (KonyMain.mSDKVersion > 14)
			setDrawingCacheEnabled(true);
    }
    
    /**
     * Sets the normal drawable directly, bypassing any skin. It takes effect at the next
     * applySkin.
     */
    public void setOffFocusBackgroundDrawable(Drawable drawable) {
        offFocusDrawable = drawable;
    }
    
    @Override
    public void setOffFocusSkin(KonySkin offFocusSkin) {
        this.offFocusSkin = offFocusSkin;
        Drawable drawable = defaultBackground;
        if (offFocusSkin != null) {
        	drawable = offFocusSkin.generateCustomDrawable(true);
        	if (drawable == null && offFocusSkin.isNativeSkinEnabled()) {
        		drawable = defaultBackground;
        	}
        }
        offFocusDrawable = drawable;
    }
    
    @Override
    public void setWidth(int width) {
        buttonLayoutParams.width = width;
        super.setWidth(width);
    }
    
    @Override
    public void setHeight(int height){
        buttonLayoutParams.height = height;
    }
    
    /**
     * Both the button inside the wrapper and the wrapper itself switch between MATCH_PARENT and
     * WRAP_CONTENT.
     */
    public void setHExpand(boolean isExpand) { 
        containerLayoutParams.width = (isExpand ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.width = (isExpand ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT);
    }
    
    /**
     * Only the button's height inside the wrapper changes. vExpand also turns on adjustHeight.
     */
    public void setVExpand(boolean isExpand) {
        containerLayoutParams.height = (isExpand ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT);
        vExpand = isExpand;
    }
    
    public void setWeight(float weight) {
        // A zero width lets the parent LinearLayout size the wrapper purely by weight.
        buttonLayoutParams.width = 0;
        buttonLayoutParams.weight = weight;
    }
    
    /**
     * Applies the gravity to the wrapper both as its layout gravity and as gravity for its child,
     * and tags the wrapper with this button.
     */
    public void setAlign(int align) {
        buttonLayoutParams.gravity = align;
        container.setGravity(align);
        container.setTag(this);
    }
    
    public void setContentAlign(int align) {
        this.setGravity(align);
    }
    
    /**
     * Expects left, top, right and bottom at indexes 0 to 3. A shorter array throws. Until
     * determinePadding runs, the scaled copy equals the raw values.
     */
    public void setPadding(int[] padding) {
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
    
    @Override
    public void determinePadding(int canvasWidth) {
        paddingPercent = canvasWidth;
        if( paddingRect != null && scaledPaddingRect != null) {
            int left = paddingRect.left;
            int top  = paddingRect.top;
            int right = paddingRect.right;
            int bottom = paddingRect.bottom;
            
            scaledPaddingRect.left = left * paddingPercent / 100;
            scaledPaddingRect.top = top * paddingPercent / 100;
            scaledPaddingRect.right = right * paddingPercent / 100;
            scaledPaddingRect.bottom = bottom * paddingPercent / 100;
        }
        applySkin();
    }
    
    
    
    @Override
    public void determinePadding() {
        determinePadding(paddingPercent);
    }
    
    /**
     * Copies the first four entries. A shorter array throws.
     */
    public void setMargins(int[] margin) {
        for( int i=0; i < 4; i++ ) {
            margins[i] = margin[i];
        }
        KonyWidgetUtils.applyMargins(margins, container, buttonLayoutParams);
    }
    
    /**
     * A null path clears the focus image. Either way the change shows at the next applySkin.
     */
    public void setFocusImage(String resource_path) {
        Drawable image = null;
        if( resource_path != null ) {
            image = KonySkin.getImageDrawable(resource_path);
        }
        focusImageDrawable = image;
    }
    
    /**
     * Clears hasImage, so onMeasure stops applying an image aspect ratio even though a new normal
     * image is set.
     */
    public void setNormalImage(String resource_path) {
        Drawable image = null;
        if( resource_path != null ) {
            image = KonySkin.getImageDrawable(resource_path);
        }
        normalImageDrawable = image;
        hasImage = false;
    }

    /**
     * Works like setImageWidthandHeight, but also keeps the thumbnail in imageBitmap so a later
     * image call recycles it.
     */
    public void setNormalImage(Uri imageUri) {        

        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        // On a null thumbnail, the previous bitmap and the old drawables stay in
        // place.
        Bitmap bitmap = MediaUtil.getThumbnailBitmap(imageUri, decodeOptions);
        if( bitmap == null ) {
            return;
        }
        clearImageBitmap();
        imageBitmap = bitmap;
        Drawable drawable = new CustomBitmapDrawable(bitmap);
        
        normalImageDrawable = drawable;
        focusImageDrawable = normalImageDrawable;
        maxImageSize = (decodeOptions.outWidth > decodeOptions.outHeight) ? decodeOptions.outWidth : decodeOptions.outHeight;
        imageShortSide = (decodeOptions.outWidth > decodeOptions.outHeight) ? decodeOptions.outHeight: decodeOptions.outWidth;
        
        if( maxImageSize > 0 ) {
            hasImage = true;
        }
    }
        
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (this.hasBadge) {
            this.badgeView.drawBadgeView(canvas);
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (hasImage) {
            // keep the image's aspect ratio for the measured height
            int height = getMeasuredWidth() * imageShortSide / maxImageSize;
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    /**
     * Clickable, focusable and enabled are switched together, so a disabled button also leaves the
     * focus order.
     */
    public void setViewEnabled(boolean enabled) {
        this.setClickable(enabled);
        this.setFocusable(enabled);
        this.setEnabled(enabled);
    }
    
    public void setVisible(int visible) {
        // 0 maps to VISIBLE for the button and anything else to GONE. The wrapper receives the raw
        // value unchanged.
        this.setVisibility(visible == 0 ? View.VISIBLE : View.GONE);
        container.setVisibility(visible);
    }
    
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Keeps the blur layer aligned with the button's new bounds.
        if( blur != null) {
            blur.layoutBlur(l, t, r, b);
        }
    }
    
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        
        if( blur != null ){
            // Resets the blur's drawn flag after every draw pass.
            blur.clearDrawnFlag();
        }
    }

    public void removeBlurOnWidget() {
        if(blur != null) {
         blur.removeBlurFromParent();
         blur = null;
        }
    }

    public void setBlurOnWidget(float amount, float maxSat) {            
          if(blur == null) {
              blur = new KonyBlur();
          }
          // maxSat is truncated to an int before it is passed on.
          blur.addBlurBehind(this, amount, (int)maxSat);
    }
    
    /**
     * Returns the wrapper, not the button. This is the view callers add to a parent.
     */
    public View getViewObject() {
        return container;
    }
    
    /**
     * -1 means no override. Any other value is re-applied by updateTextStyle after every state
     * change.
     */
    private int textColorOverride = -1;
    
    /**
     * The override color replaces the state colors from then on. A null skin throws.
     */
    public void setTextColorSkin(KonySkin skin) {
        textColorOverride = skin.getFontColor();
        setTextColor(skin.getFontColor());
    }
    
    private Vector<KonyMenuItem> contextMenuItems = null;
    private KonyMenuItemListener contextMenuListener = null;
    /**
     * Sets the context menu items for this view.
     * @param items, the collection of @KonyMenuItem elements
     */
    public void setContextMenuItems(Vector<KonyMenuItem> items) {
        // The listener is registered again in case cleanup cleared it.
        contextMenuItems = items;
        setOnCreateContextMenuListener(this);
    }
    
    public void setContextMenuListener(KonyMenuItemListener listener) {
        contextMenuListener = listener;
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.clear();
        if (contextMenuItems != null)
        {
            for (KonyMenuItem menuItem : contextMenuItems) {
                if(!menuItem.isEnabled()){
                    continue;
                }
                MenuItem mItem = menu.add(Menu.NONE, menuItem.getId().hashCode(), Menu.NONE, menuItem.getTitle());
                mItem.setOnMenuItemClickListener(this);
            }
        }
    }
    
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (contextMenuListener == null || contextMenuItems == null) {
            return false;
        }
        
        for (KonyMenuItem menuItem : contextMenuItems) {
            if(item.getItemId() == menuItem.getId().hashCode()) {
                contextMenuListener.onClickKonyMenuItem(menuItem);
                return true;
            }
        }
        return false;
    }
        
    public View getView() {
        return this;
    }
    
    @Override
    public boolean post(Runnable action) {
        // From API 24, a post made before the view is attached may not run until attachment. The
        // action is instead queued on the main thread's looper, whatever thread the caller is on.
        if(Build.VERSION.SDK_INT >= 24 && action != null && !isAttachedToWindow()) {
            // not attached yet: post on the main thread's looper
            postHandler = new Handler(Looper.getMainLooper());
            return postHandler.post(action);
        } else {
            return super.post(action);
        }
    }
    
    private Handler postHandler;
    private boolean sizeLocked = false;

    @Override
    public void onPopulateAccessibilityEvent(final AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(event);
        if (!KonyAccesibilityUtil.isModelContainerVisibile)
            KonyAccesibilityUtil.currentFoucesdView = this;

    }
    
    @Override
    public boolean performAccessibilityAction (  int accessibilityID, Bundle arguments ){
        if(!KonyAccesibilityUtil.isModelContainerVisibile){
            return super.performAccessibilityAction(accessibilityID, arguments);
        }else{
            if(isChildOfModelContainer){
                return super.performAccessibilityAction(accessibilityID, arguments);
            }else{
                return false;
            }   
        }
    }
    
    private KonyBadgeView badgeView = null;
    private boolean hasBadge = false;
    
    /**
     * Blank or null text hides the badge and empties any existing badge view. Otherwise the badge
     * view is created on first use. postInvalidate requests the redraw in either case and may be
     * called from any thread.
     */
    public void setBadge(String text, KonySkin skin) {

        if(text == null || text.trim().length() <= 0){
            hasBadge = false;
            
            if (badgeView != null) {
                badgeView.setText("");
            }
        }else{
            hasBadge = true;

            if (badgeView == null) {
                badgeView = new KonyBadgeView(this);
             }
             badgeView.setText(text);
             
             if(skin != null) {
                badgeView.setSkin(skin);
             }
        }
        this.postInvalidate();
    }
    
    
    public void setWidgetVisibility(int type, int state) {
        
        // With type -1 the state maps as in setVisible: 0 is visible, anything else gone.
        // Otherwise the state is used as a View visibility constant. The wrapper always receives
        // the raw state.
        if (type == -1) {
                    this.setVisibility(state == 0 ? View.VISIBLE: View.GONE);
        } else {
            this.setVisibility(state);
        }
        container.setVisibility(state);
    }
    
    /**
     * Re-applies the wrapper's params and the skin without adding the button again.
     */
    public void refreshLayout() {
        container.setLayoutParams(this.buttonLayoutParams);
        applySkin();
    }
    
    
    /**
     * Only stored and returned here.
     */
    private boolean paddingInPixels = false;
    
    @Override
    public boolean isPaddingInPixels() {
        return paddingInPixels;
    }
    @Override
    public void setIsPaddingInPixels(boolean inPixels) {
        paddingInPixels = inPixels;
    }
    
    private KonyWidgetContentDimensions contentDimensions = null;
    public void setKonyWidgetContentDimensions(KonyWidgetContentDimensions dimension) {
        contentDimensions = dimension;
    }
    
    public KonySkin getOffFocusSkin() {
        return offFocusSkin;
    }
    
    public KonySkin getOnFocusSkin() {
        return onFocusSkin;
    }
    
    @Override
    public void setOnFocusSkin(KonySkin onFocusSkin) {
        this.onFocusSkin = onFocusSkin;
        this.focusDrawable = null;
        if (onFocusSkin != null) {
        	this.focusDrawable = onFocusSkin.generateCustomDrawable(true);
        	if (this.focusDrawable == null && onFocusSkin.isNativeSkinEnabled()) {
        		this.focusDrawable = defaultBackground;
        	}
        }
    }
    
    /**
     * A null skin leaves no pressed drawable, so applySkin falls back to the focused drawable for
     * the pressed states.
     */
    public void setOnPressedSkin(KonySkin onPressedSkin) {
        this.onPressedSkin = onPressedSkin;
        this.pressedDrawable = null;
        
        if (onPressedSkin != null) {
	        this.pressedDrawable = onPressedSkin.generateCustomDrawable(true);
	        if (this.pressedDrawable == null && onPressedSkin.isNativeSkinEnabled()) {
	    		this.pressedDrawable = defaultBackground;
	    	}
        }
    }
    
    /**
     * A disabled skin has no native-skin fallback, so a skin that generates no drawable leaves the
     * disabled state on the normal drawable.
     */
    public void setOnDisabledSkin(KonySkin skin) {
    	this.onDisabledSkin = skin;
    	this.disabledDrawable = null;
    	
    	if (skin != null) {
	    	this.disabledDrawable = skin.generateCustomDrawable(true);
    	}
    }
    
    /**
     * Rebuilds the normal, focused and pressed drawables from the stored skins so
     * generateCustomDrawable runs again, then re-skins the button.
     */
    public void handleOrientationChange(){
        this.setOffFocusSkin(offFocusSkin);
        this.setOnFocusSkin(onFocusSkin);
        this.setOnPressedSkin(onPressedSkin);
        applySkin();
    }//end of handleOrientationChange 
	
	/**
	 * Acts only above SDK version 3. A null hint clears the description below version 16 and
	 * otherwise marks the button not important for accessibility. A non-null hint sets the
	 * description and, from version 16, marks the button important.
	 */
	public void setAccessibilityHint(final String accHint) {
		if (KonyMain.mSDKVersion > 3) {
			if (accHint == null) {
				if (KonyMain.mSDKVersion < 16) {
					this.setContentDescription("");
				} else {
					this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				}
			} else {
				this.setContentDescription(accHint);
				if (KonyMain.mSDKVersion < 16) {
					return;
				}

				this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			}
		}
	}
	
	/**
	 * Read by performAccessibilityAction while a model container is visible.
	 */
	public boolean isChildOfModelContainer = false;
	
	public void setChildOfModelContainer(boolean childOfModelContainer) {
		this.isChildOfModelContainer = childOfModelContainer;
	}
}
