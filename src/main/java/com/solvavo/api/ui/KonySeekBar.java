/*
 * Builds a slider widget: a SeekBar stacked vertically above a row holding min and max text
 * labels, both inside a LinearLayout that serves as the widget's view. The setters only record
 * ranges, skins, images, padding and sizes. applyLayout runs once: it adds the views, sets the
 * start position, then calls applyAll, which rebuilds the thumb, padding and progress drawable and
 * applies skins; refreshLayout repeats applyAll later. Progress runs from 0 to maxRange, and
 * getSeekProgress snaps it to the increment and adds minRange to give the reported value.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.flex.FlexGreedyInterface;
import com.solvavo.api.ui.flex.RaiseMotionEvent;
import com.solvavo.api.util.CustomBorderDrawable;
import com.solvavo.api.util.CustomSeekBarDrawable;
import app.bridge.CenteredLayerDrawable;
import com.solvavo.api.util.KonyAppConfig;
import com.solvavo.automation.util.KonyAutomationUtil;

public class KonySeekBar extends SeekBar implements IKonyFlexWidget {

	/**
	 * Used as the SeekBar max, so raw progress spans 0..maxRange; reported values are shifted by
	 * minRange.
	 */
	private int maxRange;
	private int minRange;
	private static final int defaultStep = 1;
	private int increment = 1;
	private int defaultPos;
	/**
	 * Set by the two skin setters so the next applyProgressDrawable builds a new drawable instead
	 * of reusing the cached one.
	 */
	private boolean skinChanged = false;
	public RaiseMotionEvent raiseMotionEventListener;
	private StateListDrawable thumbStateDrawable;
	private KonySkin progressSkin = null;
	private KonySkin backgroundSkin = null;
	private Drawable customProgressDrawable = null;
	private Drawable thumbImage = null;
	private Drawable focusThumbImage = null;
	private SeekBarLayout seekBarLayout = null;
	private RelativeLayout labelContainer = null;
	private TextView maxLabelView = null;
	private TextView minLabelView = null;
	private KonySkin minLabelSkin = null;
	private KonySkin maxLabelSkin = null;
	private Drawable minLabelDrawable = null;
	private Drawable maxLabelDrawable = null;
	/**
	 * Filled by setPadding(int[]) and applied, widened for the thumb, by updatePadding.
	 */
	private Rect paddingRect = new Rect(0, 0, 0, 0);
	private boolean layoutApplied = false;
	private int thickness = KonySkin.getScreenPixels(20);
	private LayerDrawable customProgressLayer;
	private Drawable progressLayer;
	private Drawable backgroundLayer;
	/**
	 * -1 means no explicit offset; any value of 0 or more is applied to the thumb and also stops
	 * updatePadding from changing padding.
	 */
	private int thumbOffset = -1;
	public int edgePadding = KonySkin.getScreenPixels(1);
	/**
	 * Left and right inset passed to CustomBorderDrawable label backgrounds in applySkin.
	 */
	private Rect borderPadding = new Rect(edgePadding, 0, edgePadding, 0);
	/**
	 * Separates an explicit default of 0 or less from an unset one, which setSeekProgress turns
	 * into the midpoint.
	 */
	private boolean defaultPosSet = false;
	private LinearLayout.LayoutParams layoutParams;
	private LinearLayout.LayoutParams seekBarParams;
	private RelativeLayout.LayoutParams labelContainerParams;
	/**
	 * Each position constant combines one vertical and one horizontal Gravity flag, for use with
	 * setAlign.
	 */
	public static final int KONY_WIDGET_POS_TOP_LEFT = ((Gravity.TOP | Gravity.LEFT));
	public static final int KONY_WIDGET_POS_TOP_CENTER = ((Gravity.TOP | Gravity.CENTER_HORIZONTAL));
	public static final int KONY_WIDGET_POS_TOP_RIGHT = ((Gravity.TOP | Gravity.RIGHT));
	public static final int KONY_WIDGET_POS_MIDDLE_LEFT = ((Gravity.CENTER_VERTICAL | Gravity.LEFT));
	public static final int KONY_WIDGET_POS_MIDDLE_CENTER = ((Gravity.CENTER));
	public static final int KONY_WIDGET_POS_MIDDLE_RIGHT = ((Gravity.CENTER_VERTICAL | Gravity.RIGHT));
	public static final int KONY_WIDGET_POS_BOTTOM_LEFT = ((Gravity.BOTTOM | Gravity.LEFT));
	public static final int KONY_WIDGET_POS_BOTTOM_CENTER = ((Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
	public static final int KONY_WIDGET_POS_BOTTOM_RIGHT = ((Gravity.BOTTOM | Gravity.RIGHT));


	/**
	 * On Android M and later, the progress image is wrapped in a left-anchored horizontal
	 * ClipDrawable, so only the share matching the current level is drawn. A null image falls back
	 * to the layer the constructor took from the platform default. The layer ids let ProgressBar
	 * find its background, progress and secondary layers. The layer drawable is created once, and
	 * later calls swap its layers. Older versions get a CustomSeekBarDrawable built from the
	 * current drawable instead.
	 */
	private Drawable buildProgressDrawable(Drawable progressDrawable, Drawable backgroundDrawable) {
		if(KonyMain.mSDKVersion >= Build.VERSION_CODES.M) {
			Drawable newProgressDrawable = progressDrawable;
			Drawable newBackgroundDrawable = backgroundDrawable;
			if(progressDrawable == null) {
				newProgressDrawable = this.progressLayer;
			} else {
				ClipDrawable progressClip = new ClipDrawable(newProgressDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
				newProgressDrawable = progressClip;
			}
			if(backgroundDrawable == null) {
				newBackgroundDrawable = this.backgroundLayer;
			}
			if(customProgressLayer == null) {
				customProgressLayer = new CenteredLayerDrawable(new Drawable[] {newBackgroundDrawable, newProgressDrawable, newProgressDrawable}, thickness);
				customProgressLayer.setId(0, android.R.id.background);
				customProgressLayer.setId(1, android.R.id.progress);
				customProgressLayer.setId(2, android.R.id.secondaryProgress);
			} else {
				customProgressLayer.setDrawableByLayerId(android.R.id.progress, newProgressDrawable);
				customProgressLayer.setDrawableByLayerId(android.R.id.secondaryProgress,newProgressDrawable);
				customProgressLayer.setDrawableByLayerId(android.R.id.background, newBackgroundDrawable);
			}
			return customProgressLayer;
		} else {
			return new CustomSeekBarDrawable(getProgressDrawable(), progressDrawable, backgroundDrawable, thickness);
		}
	}

	/**
	 * Keeps the old thumb bounds so the new drawable is drawn in the same place until the next
	 * layout pass.
	 */
	private void rebuildThumb(){
        Rect bounds = null;
        if(this.thumbStateDrawable != null){
        	bounds = thumbStateDrawable.getBounds();
        }
		thumbStateDrawable = new StateListDrawable();

		// StateListDrawable uses the first matching entry, so the focused and pressed states must
		// be added before the EMPTY_STATE_SET entry, which matches any state.
		if(focusThumbImage != null) {
			thumbStateDrawable.addState(PRESSED_ENABLED_WINDOW_FOCUSED_STATE_SET, focusThumbImage);
			thumbStateDrawable.addState(SELECTED_WINDOW_FOCUSED_STATE_SET, focusThumbImage);
			thumbStateDrawable.addState(FOCUSED_WINDOW_FOCUSED_STATE_SET, focusThumbImage);
		}
		if(thumbImage != null) {
			thumbStateDrawable.addState(EMPTY_STATE_SET, thumbImage);
		}

		// With neither image set, the platform thumb is left unchanged.
		if(thumbImage != null || focusThumbImage != null) {
            if(bounds != null){
                thumbStateDrawable.setBounds(bounds);
            }
            this.setThumb(thumbStateDrawable);
            if(thumbOffset > -1)
                this.setThumbOffset(thumbOffset);
            thumbStateDrawable.setState(EMPTY_STATE_SET);
		}
	}

    /**
     * Widens the padding on both sides so the thumb is not cut off at either end. Example: a 40px
     * thumb with getThumbOffset() of 8 adds |20 - 8| = 12 to the left and right padding. Without a
     * thumb image, the current thumb offset itself is added.
     */
    private void updatePadding() {
		if(thumbOffset > -1)
			return;
		int left = paddingRect.left;
		int right = paddingRect.right;
		int top = paddingRect.top;
		int bottom = paddingRect.bottom;
		int thumbLeftOffset = thumbImage != null ? Math.abs(thumbImage.getIntrinsicWidth() / 2 - this.getThumbOffset()) : this.getThumbOffset();
		this.setPadding(left + thumbLeftOffset, top, right + thumbLeftOffset, bottom);
	}

	/**
	 * Both labels start with empty text, so applySkin hides them until text is set; the rules pin
	 * one to each edge of the container.
	 */
	private void createLabels(){
		minLabelView = new TextView(getContext());
		maxLabelView = new TextView(getContext());
		minLabelView.setText("");
		maxLabelView.setText("");

		RelativeLayout.LayoutParams minLabelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		minLabelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		RelativeLayout.LayoutParams maxLabelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		maxLabelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		minLabelView.setLayoutParams(minLabelParams);
		maxLabelView.setLayoutParams(maxLabelParams);

		labelContainer.addView(minLabelView);
		labelContainer.addView(maxLabelView);
	}

	private void applyProgressDrawable(){
		// The cached drawable is reused until a skin setter marks a change.
		if(customProgressDrawable != null && !this.skinChanged){
			setProgressDrawable(customProgressDrawable);
		} else {
			Drawable progressDrawable = null;
			Drawable backgroundDrawable = null;
			if(progressSkin != null){
				progressDrawable = progressSkin.generateCustomDrawable();
			}
			if(backgroundSkin != null){
				backgroundDrawable = backgroundSkin.generateCustomDrawable();
			}
			// If neither skin yields a drawable, the cached one, or the platform default when none
			// exists, stays in place.
			if(progressDrawable != null || backgroundDrawable != null){
				customProgressDrawable = buildProgressDrawable(progressDrawable, backgroundDrawable);
			}
			if(customProgressDrawable != null) {
				setProgressDrawable(customProgressDrawable);
			}
			skinChanged = false;
		}
	}

	// Adds the seek bar and the label row to the layout only once
	public void addViews() {
		// The index check keeps a second call from adding the views again. The start position is
		// set here, after the range, increment and default have been recorded.
		if(seekBarLayout.indexOfChild(this) == -1){
			labelContainer.setLayoutParams(labelContainerParams);
			seekBarLayout.addView(this, seekBarParams);
			seekBarLayout.addView(labelContainer);
			setSeekProgress();
		}
	}

	/**
	 * Rebuild order is thumb, then padding, which reads the thumb image, then drawables and
	 * labels.
	 */
	public void applyAll() {
		rebuildThumb();
		updatePadding();
		applySkin();
		int currentProgress = getProgress();
		// Moving progress away and back makes the SeekBar see a changed value, so it updates with
		// the new thumb and drawable. At max the step goes down first, because a step above max
		// would be clamped.
		if(currentProgress == this.getMax()){
			setProgress(currentProgress - 1);
			setProgress(currentProgress + 1);
		}else{
			this.setProgress(this.getProgress() + 1);
			this.setProgress(this.getProgress() - 1);
		}
	}


	/**
	 * Runs only once; later changes go through refreshLayout.
	 */
	public void applyLayout() {
		if(layoutApplied) 
			return;
		addViews();
		applyAll();
		seekBarLayout.setLayoutParams(layoutParams);
		layoutApplied = true;
	}

	@Override
	public void applySkin() {
		applyProgressDrawable();
		// An empty label is hidden with GONE, so it takes no space in the row.
		if(minLabelView.getText().equals("")){
			minLabelView.setVisibility(View.GONE);
		}else{
			if(minLabelSkin != null)
				minLabelSkin.applySkin(minLabelView);
			if(minLabelDrawable != null && minLabelDrawable instanceof CustomBorderDrawable){
				((CustomBorderDrawable)minLabelDrawable).adjustPadding(borderPadding);
			}
			minLabelView.setBackgroundDrawable(minLabelDrawable);
			minLabelView.setVisibility(View.VISIBLE);
		}
		if(maxLabelView.getText().equals("")){
			maxLabelView.setVisibility(View.GONE);
		}else{
			if(maxLabelSkin != null)
				maxLabelSkin.applySkin(maxLabelView);
			if(maxLabelDrawable != null && maxLabelDrawable instanceof CustomBorderDrawable){
				((CustomBorderDrawable)maxLabelDrawable).adjustPadding(borderPadding);
			}
			maxLabelView.setBackgroundDrawable(maxLabelDrawable);
			maxLabelView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Detaching the drawable callbacks and dropping the listener stops them from keeping
	 * references to this view.
	 */
	public void cleanup() {
		if(customProgressDrawable != null)
			customProgressDrawable.setCallback(null);
		if(thumbImage != null)
			thumbImage.setCallback(null);
		if(focusThumbImage != null)
			focusThumbImage.setCallback(null);
		raiseMotionEventListener= null;
	}

	public int getIncrement() {
		return increment;
	}

	@Override
	public String getKonyWidgetType() {
		return "KonySeekBar";
	}

	public int getMaxRange() {
		return maxRange;
	}

	public int getMinRange() {
		return minRange;
	}

	/**
	 * Snaps down to a whole increment, then shifts by minRange. Example: increment 5, progress 13,
	 * minRange 20 gives 10 + 20 = 30.
	 */
	public int getSeekProgress() {
		int progress = getProgress();
		return (increment > 1 ? (progress / increment) * increment : progress) + minRange;
	}

	public View getViewObject() {
		return seekBarLayout;
	}

	/**
	 * Re-setting the same layout params asks the container to lay out again after applyAll.
	 */
	public void refreshLayout() {
		applyAll();
		android.view.ViewGroup.LayoutParams layoutParam = seekBarLayout
				.getLayoutParams();
		if (layoutParam != null) {
			seekBarLayout.setLayoutParams(layoutParam);

		}

	}

	/**
	 * API 16 added importantForAccessibility. A null hint clears the description below 16 and
	 * marks the view as not important from 16 on.
	 */
	public void setAccessibilityHint(String hint) {
		if(KonyMain.mSDKVersion > 3){
			if (hint != null){
				setContentDescription(hint);
				if(KonyMain.mSDKVersion >= 16){
					setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
				}
			}else{
				if(KonyMain.mSDKVersion < 16){
					setContentDescription("");
				}else{
					setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				}
			}
		}
	}

	/**
	 * Gravity on the params places the container in its parent, while setGravity places the bar
	 * and labels inside it.
	 */
	public void setAlign(int align) {
		layoutParams.gravity= align;
		seekBarLayout.setGravity(align);
	}

	public void setBackgroundSkin(KonySkin inputSkin) {
		backgroundSkin = inputSkin;
		skinChanged = true;
	}

	public void setDefaultPos(int newProgress) {
		defaultPos = newProgress;
		defaultPosSet = true;
	}

	/**
	 * Only a non-empty String is loaded as an image path; any other value, including an empty
	 * string, goes to getImageObjectDrawable. The image is used at the next rebuildThumb.
	 */
	public void setFocusThumbImage(Object data) {
		Drawable displayImage = null;
		if (data instanceof String
				&& !((String) data).equalsIgnoreCase("")) {
			String imageUrl = (String) data;
			displayImage = KonySkin.getImageDrawable(imageUrl);
		} else {
			displayImage = KonySkin.getImageObjectDrawable(data);
		}

		this.focusThumbImage = displayImage;
	}

	public void setHeight(int height) {
		layoutParams.height = height;
		seekBarLayout.setLayoutParams(layoutParams);
	}

	/**
	 * The same step is used for key presses, so arrow keys move one increment.
	 */
	public void setIncrement(int incrementVal) {
		this.increment = incrementVal;
		setKeyProgressIncrement(incrementVal);
	}

	/**
	 * Expects left, top, right, bottom in the first four entries.
	 */
	public void setMargins(int[] margins) {
		int left = margins[0];
		int top = margins[1];
		int right = margins[2];
		int bottom = margins[3];
		KonyWidgetUtils.applyMargins(margins,seekBarLayout,layoutParams);
	}

	public void setMaxLabel(String val) {
		maxLabelView.setText(val);

	}

	/**
	 * The background is generated now, when the skin is set, and applied by applySkin.
	 */
	public void setMaxLabelSkin(KonySkin maxLabelSkin) {
		this.maxLabelSkin = maxLabelSkin;
		if(maxLabelSkin != null){
			maxLabelDrawable = this.maxLabelSkin.generateCustomDrawable(true);
		}else {
			maxLabelDrawable = null;
		}
	}

	public void setMaxRange(int maxRange) {
		this.maxRange = maxRange;
		setMax(maxRange);
	}

	public void setMinLabel(String val) {
		minLabelView.setText(val);
	}

	public void setMinLabelSkin(KonySkin minLabelSkin) {
		this.minLabelSkin = minLabelSkin;
		if(minLabelSkin != null){
			minLabelDrawable = this.minLabelSkin.generateCustomDrawable(true);
		} else {
			minLabelDrawable = null;
		}
	}

	/**
	 * Not passed to the SeekBar; it only offsets values in getSeekProgress and setSeekProgress.
	 */
	public void setMinRange(int minRange) {
		this.minRange = minRange;
	}

	/**
	 * Only stored here; updatePadding applies it during applyAll. The array needs left, top, right
	 * and bottom.
	 */
	public void setPadding(int[] padArray) {
		paddingRect.left = padArray[0];
		paddingRect.top = padArray[1];
		paddingRect.right = padArray[2];
		paddingRect.bottom = padArray[3];
	}

	public void setProgressSkin(KonySkin inputSkin) {
		progressSkin = inputSkin;
		skinChanged = true;
	}

	public void setRaiseMotionEventListener(RaiseMotionEvent r) {
		raiseMotionEventListener= r;

	}

	public void setSeekBarThumbOffsetValue(int offset){
		thumbOffset = offset;
	}

	/**
	 * Turns the default value into raw progress. With an increment of 1 or less: a default of 0 or
	 * less is used as is if set, otherwise it becomes maxRange/2 (100 gives 50). An in-range
	 * default gives defaultPos - minRange (min 10, default 35 gives 25). A default above the range
	 * gives the max, and one below it gives 0.
	 */
	public void setSeekProgress() {
		int progressScroll = 0;
		if (increment <= defaultStep) {
			if (defaultPos <= 0) {
				progressScroll = (defaultPosSet ? defaultPos : (maxRange / 2));
				setProgress(progressScroll);
			} else if (defaultPos - minRange <= maxRange && defaultPos - minRange >= 0) {
				progressScroll = defaultPos - minRange;
				setProgress(progressScroll);
			} else if (defaultPos - minRange > maxRange) {
				progressScroll = getMax();
				setProgress(progressScroll);
			} else {
				setProgress(progressScroll);
			}

		} else {
			// For larger increments, the offset is clamped to 0..maxRange (or set to the midpoint
			// when unset) and then rounded to the nearest whole increment. Example: increment 10
			// and offset 37 gives round(3.7) = 4, so progress 40.
			progressScroll = (defaultPosSet ? (defaultPos - minRange >=0 ? (defaultPos - minRange <= maxRange ? defaultPos - minRange : maxRange) : 0) : (maxRange / 2));
			if(progressScroll > 0) {
				int progressIncrement = Math.round(progressScroll / (float)increment);
				progressScroll = progressIncrement * increment;
			}
			setProgress(progressScroll);
		}
	}

	/**
	 * Stored in screen pixels and used when the progress drawable is next built.
	 */
	public void setThickness(int thickness) {
		this.thickness = KonySkin.getScreenPixels(thickness);
	}

	public void setThumbImage(Object data) {
		Drawable displayImage = null;
		if (data instanceof String && !((String) data).equalsIgnoreCase("")) {
			String imageUrl = (String) data;
			displayImage = KonySkin.getImageDrawable(imageUrl);
		} else {
			displayImage = KonySkin.getImageObjectDrawable(data);
		}
		this.thumbImage = displayImage;
	}

	public void setViewEnabled(boolean enable) {
		setFocusable(enable);
		setEnabled(enable);
	}

	public void setVisible(boolean flag) {
		seekBarLayout.setVisibility(flag ? View.VISIBLE : View.GONE);
	}

	public void setWeight(float weight) {
		// A width of 0 lets the weight share out space in a LinearLayout parent; it takes effect
		// when applyLayout sets these params.
		layoutParams.width = 0; 
		layoutParams.weight = weight;

	}

	/**
	 * Takes a raw View visibility constant.
	 */
	public void setWidgetVisibility(int flag) {
		seekBarLayout.setVisibility(flag);
	}

	public void setWidth(int width) {
		layoutParams.width = width;
		seekBarLayout.setLayoutParams(layoutParams);

	}

	public KonySeekBar(KonyMain context) {
		super(context);
		seekBarLayout = new SeekBarLayout(context);
		labelContainer = new RelativeLayout(context);
		seekBarLayout.setOrientation(LinearLayout.VERTICAL);

		layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		seekBarParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		labelContainerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		createLabels();

		// On M and later, the layers of the platform's default progress drawable are kept as
		// fallbacks for buildProgressDrawable when a skin gives no image.
		if(KonyMain.mSDKVersion >= Build.VERSION_CODES.M){
			Drawable progressDrawable = getProgressDrawable();
			if(progressDrawable instanceof LayerDrawable){
				LayerDrawable layeredProgress = (LayerDrawable)progressDrawable;
				progressLayer = layeredProgress.findDrawableByLayerId(android.R.id.progress);
				backgroundLayer = layeredProgress.findDrawableByLayerId(android.R.id.background);
			} else if(progressDrawable instanceof StateListDrawable) {
				StateListDrawable layeredStateListProgress = (StateListDrawable)progressDrawable;
				// For a state list, the first LayerDrawable child found supplies the layers.
				DrawableContainer.DrawableContainerState dcs = (DrawableContainer.DrawableContainerState)(layeredStateListProgress.getConstantState());
				Drawable[] drawables = dcs.getChildren();
				LayerDrawable layeredProgress = null;
				if (drawables != null && drawables.length > 0 ) {
					for(int i=0;i<drawables.length; i++){
						if (drawables[i] instanceof LayerDrawable) {
							layeredProgress = (LayerDrawable)drawables[i];
							break;
						}
					}
				}
				if (layeredProgress != null) {
					progressLayer = layeredProgress.findDrawableByLayerId(android.R.id.progress);
					backgroundLayer = layeredProgress.findDrawableByLayerId(android.R.id.background);
				}
			}
		}
		if(KonyMain.mSDKVersion >= Build.VERSION_CODES.LOLLIPOP){
			// Turns off the gap the platform can leave in the track around the thumb.
			setSplitTrack(false);
		}
	}

	public class SeekBarLayout extends LinearLayout implements FlexGreedyInterface{

		public SeekBarLayout(Context context) {
			super(context);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent event) {
			// In automation path modes, the container takes every touch, so the SeekBar receives
			// none.
			if(KonyAutomationUtil.checkAutomationWidgetPathModes() )
				return true;
			// Each intercepted event goes to the listener before normal handling.
			if(raiseMotionEventListener != null){
				raiseMotionEventListener.raiseEvent(event);
			}
			return super.onInterceptTouchEvent(event);
		}


		@Override
		public long getPreferredHeight() {
			// The preferred size comes from the app's flex configuration.
			return KonyAppConfig.getFlexConfig("SliderHeight");
		}

		@Override
		public long getPreferredWidth() {
			return KonyAppConfig.getFlexConfig("SliderWidth");
		}

	}
}
