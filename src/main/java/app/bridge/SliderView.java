/*
 * A seek bar that places itself in a vertical LinearLayout (SliderLayout) above a row holding min
 * and max labels, and draws its track and thumb from skins and images. Setters mostly just record
 * configuration; build attaches the bar to the container once and then refresh applies the thumb
 * selector, padding and skins in that order. Skin setters set the dirty flag so applyProgressSkin
 * rebuilds the track drawable; otherwise the cached one is reused. Progress always runs from 0 to
 * max, and getValue shifts it by min and snaps it down to a multiple of step.
 */
package app.bridge;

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
import com.solvavo.api.ui.KonySkin;

public class SliderView extends SeekBar implements Widget
{

	/**
	 * Set by the progress and background skin setters and cleared once applyProgressSkin has
	 * rebuilt the track drawable.
	 */
	private boolean dirty = false;

	private KonySkin progressSkin = null;
	private KonySkin backgroundSkin = null;

	private Drawable progressDrawable = null;
	private Drawable thumbDrawable = null;
	private Drawable thumbPressedDrawable = null;

	/**
	 * Created once on API M and newer, then reused with its layers swapped by id.
	 */
	private LayerDrawable layerDrawable;
	private SliderLayout container = null;

	private RelativeLayout labelContainer = null;
	private TextView maxLabelView = null;
	private TextView minLabelView = null;

	private KonySkin minLabelSkin = null;
	private KonySkin maxLabelSkin = null;

	private Drawable minLabelBackground = null;
	private Drawable maxLabelBackground = null;


	private int min = 0;
	private int max;
	private int step = 1;
	private int defaultPos = 0;
	private Rect padding = new Rect(0,0,0,0);

	private boolean attached = false;

	private int trackThickness = KonySkin.getScreenPixels(20);
	/**
	 * -1 means no explicit offset; any other value turns off the padding adjustment in
	 * applyPadding.
	 */
	private int thumbOffset = -1;
	private Drawable defaultProgressDrawable;
	private Drawable defaultBackgroundDrawable;
	private StateListDrawable thumbSelector;

	/**
	 * Horizontal inset given to ClipPathDrawable label backgrounds in applySkin2.
	 */
	int inset = KonySkin.getScreenPixels(1);
	private Rect labelPadding = new Rect(inset,0,inset,0);

	private LinearLayout.LayoutParams seekParams;
	private LinearLayout.LayoutParams containerParams;
	private RelativeLayout.LayoutParams labelParams;

	/**
	 * Lets an explicit default of 0 be told apart from no default, which centres the thumb.
	 */
	private boolean hasDefaultPos = false;

	EventListener listener;

	public SliderView(KonyMain actContext) {
		super(actContext);
		container = new SliderLayout(actContext);
		labelContainer = new RelativeLayout(actContext);
		container.setOrientation(LinearLayout.VERTICAL);
		seekParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		containerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		labelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		createLabels();

		// On API M and newer, the platform's progress drawable is inspected, either directly or as
		// the first LayerDrawable child of a StateListDrawable, to keep its progress and
		// background layers; buildProgressDrawable falls back to them when a skin yields no
		// drawable.
		if(KonyMain.apiLevel >= Build.VERSION_CODES.M) {
			Drawable d = getProgressDrawable();
			LayerDrawable layerDr = null;
			if (d instanceof  LayerDrawable) {
				layerDr = (LayerDrawable) d;
			} else if (d instanceof StateListDrawable) {
				DrawableContainer.DrawableContainerState drb =
						(DrawableContainer.DrawableContainerState)((StateListDrawable)d).getConstantState();
				Drawable dc[] = drb.getChildren();
				if (dc != null && dc.length > 0) {
					for (int i = 0; i < dc.length; i++) {
						if (dc[i] instanceof LayerDrawable) {
							layerDr = (LayerDrawable) dc[i];
							break;
						}
					}
				}
			}

			if (layerDr != null) {
				defaultProgressDrawable = layerDr.findDrawableByLayerId(android.R.id.progress);
				defaultBackgroundDrawable = layerDr.findDrawableByLayerId(android.R.id.background);
			}
		}

		if (KonyMain.apiLevel >= Build.VERSION_CODES.LOLLIPOP) {
			// Keeps the track drawn continuously under the thumb instead of split around it.
			this.setSplitTrack(false);
		}
	}

    /**
     * The min label is pinned to the left and the max label to the right; both start with empty
     * text, so applySkin2 hides them until text is set.
     */
    private void createLabels() {
        minLabelView = new TextView(getContext());
        maxLabelView = new TextView(getContext());

        minLabelView.setText("");
        maxLabelView.setText("");

        RelativeLayout.LayoutParams minParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        minParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        RelativeLayout.LayoutParams maxParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        maxParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        minLabelView.setLayoutParams(minParams);
        maxLabelView.setLayoutParams(maxParams);

        labelContainer.addView(minLabelView);
        labelContainer.addView(maxLabelView);
    }

    /**
     * Widens left and right padding so the thumb fits inside the view. Example: thumb image 40
     * wide and getThumbOffset 8 give offset |20 - 8| = 12, so a left padding of 5 becomes 17.
     */
    private void applyPadding()
	{
		if(thumbOffset > -1)	return;

		int l=padding.left,r=padding.right,t=padding.top,b=padding.bottom;
		int offset = 0;

		if(thumbDrawable != null)
		{
			offset = Math.abs(thumbDrawable.getIntrinsicWidth()/2 - getThumbOffset());
		}
		else
		{
			offset = getThumbOffset();
		}
		l+=offset;
		r+=offset;

		setPadding(l, t, r, b);
	}
	
    public void setThumbImage(Object thumbImgName)
	{
		// A non-empty string is looked up as an image name; any other value goes to
		// getImageObjectDrawable.
		if(thumbImgName instanceof String && !((String) thumbImgName).equalsIgnoreCase(""))
		{
			thumbDrawable = KonySkin.getImageDrawable((String) thumbImgName);
		}
		else
		{
			thumbDrawable = KonySkin.getImageObjectDrawable(thumbImgName);
		}
    }

    public void setThumbPressedImage(Object thumbImgName)
	{
		if(thumbImgName instanceof String && !((String) thumbImgName).equalsIgnoreCase(""))
		{
			thumbPressedDrawable = KonySkin.getImageDrawable((String) thumbImgName);
		}
		else
		{
			thumbPressedDrawable = KonySkin.getImageObjectDrawable(thumbImgName);
		}
    }

	/**
	 * Rebuilds the selector on every call, keeping the old bounds so the thumb does not lose its
	 * position. Pressed states are added before EMPTY_STATE_SET because a StateListDrawable picks
	 * the first matching entry and the empty set matches everything.
	 */
	private void updateThumbState()
	{

		Rect thumbSelectorBounds = null;
		if(thumbSelector != null) {
			thumbSelectorBounds = thumbSelector.getBounds();
		}
		thumbSelector = new StateListDrawable();

		if(thumbPressedDrawable != null)
		{
			thumbSelector.addState(PRESSED_ENABLED_WINDOW_FOCUSED_STATE_SET, thumbPressedDrawable);
			thumbSelector.addState(SELECTED_WINDOW_FOCUSED_STATE_SET, thumbPressedDrawable);
			thumbSelector.addState(FOCUSED_WINDOW_FOCUSED_STATE_SET, thumbPressedDrawable);
		}

		if(thumbDrawable != null)
		{
			thumbSelector.addState(EMPTY_STATE_SET, thumbDrawable);
		}

		if(thumbDrawable == null && thumbPressedDrawable == null)
		{
			return;
		}
		if(thumbSelectorBounds != null)
		{
			thumbSelector.setBounds(thumbSelectorBounds);
		}
		setThumb(thumbSelector);
		// setThumb recomputes the thumb offset from the new drawable, so an explicit offset must
		// be applied again afterwards.
		if(thumbOffset > -1) {
			setThumbOffset(thumbOffset);
		}
		thumbSelector.setState(EMPTY_STATE_SET);
	}
	
	public void setBackgroundSkin(KonySkin konySkin)
	{
		backgroundSkin = konySkin;
		dirty = true;
	}

	public void setProgressSkin(KonySkin konySkin)
	{
		progressSkin = konySkin;
		dirty = true;
	}

	/**
	 * A label with empty text is hidden; otherwise its skin and background are applied, and a null
	 * background clears any previous one.
	 */
	@Override
	public void applySkin2()
	{
		applyProgressSkin();

		if(minLabelView.getText().equals(""))
		{
			minLabelView.setVisibility(View.GONE);
		}
		else
		{
			if(minLabelSkin != null)
			{
				minLabelSkin.applyTo(minLabelView);
			}

			if(minLabelBackground != null && minLabelBackground instanceof ClipPathDrawable)
			{
				((ClipPathDrawable)minLabelBackground).setInsets(labelPadding);
			}

			minLabelView.setBackgroundDrawable(minLabelBackground);

			minLabelView.setVisibility(View.VISIBLE);
		}

		if(maxLabelView.getText().equals(""))
		{
			maxLabelView.setVisibility(View.GONE);
		}
		else
		{
			if(maxLabelSkin != null)
			{
				maxLabelSkin.applyTo(maxLabelView);
			}

			if(maxLabelBackground != null && maxLabelBackground instanceof ClipPathDrawable)
			{
				((ClipPathDrawable)maxLabelBackground).setInsets(labelPadding);
			}

			maxLabelView.setBackgroundDrawable(maxLabelBackground);

			maxLabelView.setVisibility(View.VISIBLE);
		}
	}

	private void applyProgressSkin()
	{
		Drawable mProgress= null;
		Drawable mBkgrnd = null;

		// No skin changed since the last build, so the cached drawable is reapplied as is.
		if(progressDrawable != null && !dirty)
		{
			setProgressDrawable(progressDrawable);
			return;
		}

		if(progressSkin != null)
		{
			mProgress = progressSkin.createDrawable();
		}

		if(backgroundSkin != null)
		{
			mBkgrnd = backgroundSkin.createDrawable();
		}

		// If both skins yield null, the previously built drawable, if any, is kept and reapplied
		// below.
		if(mProgress != null || mBkgrnd != null)
		{
			progressDrawable = buildProgressDrawable(mProgress, mBkgrnd);
		}

		if(progressDrawable != null)
		{
			setProgressDrawable(progressDrawable);
		}
		dirty = false;

	}
	
	private Drawable buildProgressDrawable(Drawable mProgress, Drawable mBkgrnd)
	{
		if(KonyMain.apiLevel >= Build.VERSION_CODES.M) {
			// The progress skin is wrapped in a left-anchored horizontal ClipDrawable so the bar's
			// level clips it to the filled fraction; the same drawable serves as both progress and
			// secondary progress.
			Drawable _progress = mProgress == null ? defaultProgressDrawable : new ClipDrawable(mProgress, Gravity.LEFT, ClipDrawable.HORIZONTAL);
			Drawable _background = mBkgrnd == null ? defaultBackgroundDrawable : mBkgrnd;
			// On API M and newer the thickness passed here is captured only when the layer
			// drawable is first created.
			if (layerDrawable == null) {
				layerDrawable = new CenteredLayerDrawable(new Drawable[]{_background, _progress, _progress}, trackThickness);
				layerDrawable.setId(0, android.R.id.background);
				layerDrawable.setId(1, android.R.id.progress);
				layerDrawable.setId(2, android.R.id.secondaryProgress);
			}
			else {
				layerDrawable.setDrawableByLayerId(android.R.id.progress, _progress);
				layerDrawable.setDrawableByLayerId(android.R.id.secondaryProgress, _progress);
				layerDrawable.setDrawableByLayerId(android.R.id.background, _background);
			}
			return layerDrawable;
		}
		else {
			// Below API M the current progress drawable and both skin drawables are combined into
			// a ThumbProgressDrawable.
			ThumbProgressDrawable thumbProgressDrawable = new ThumbProgressDrawable(getProgressDrawable(), mProgress, mBkgrnd, trackThickness);
			return thumbProgressDrawable;
		}
	}

	public void setContainerVisibility(int visibilityFlag)
	{
		container.setVisibility(visibilityFlag);
	}
	
	public int getStep() 
	{
		return step;
	}

	/**
	 * Also sets the key increment, so keyboard and d-pad moves advance by one step.
	 */
	public void setStep(int step) 
	{
		this.step = step;
		setKeyProgressIncrement(step);
	}

	/**
	 * Keeps its own copy of max for applyDefaultPosition; setMinValue leaves the bar's 0..max
	 * range unchanged.
	 */
	public void setMax2(int maxVal) 
	{
		this.max = maxVal;
		setMax(maxVal);
	}

	public void setMinValue(int minVal) 
	{
		this.min = minVal;
	}

	public int getMinValue() 
	{
		return this.min;
	}

	public int getMax2()
	{
		return max;
	}
	
	/**
	 * Expects at least four entries in the order left, top, right, bottom.
	 */
	public void setMargins(int[] margins) 
	{		
		int l=margins[0], t=margins[1], r=margins[2], b=margins[3];
		LayoutUtil.applyMargins(margins, container, seekParams);
	}

	/**
	 * Only stored here; applyPadding adds them to the view during refresh.
	 */
	public void setPaddingValues(int[] paddings) 
	{
		padding.left = paddings[0];
		padding.top = paddings[1];
		padding.right = paddings[2];
		padding.bottom = paddings[3];
	}

	public void setDefaultPosition(int defaultPos) 
	{		
		this.defaultPos = defaultPos;
		hasDefaultPos = true;
	}

	/**
	 * Example: step 5, progress 13 and min 100 give 13 / 5 * 5 = 10, so the value is 110; integer
	 * division always rounds down.
	 */
	public int getValue()
	{
		int val = getProgress();
		if(step > 1) {
			val = val/step * step;
		}
		return min + val;
	}

	/**
	 * With step above 1 the default, shifted by min and clamped to 0..max (or max / 2 when none
	 * was set), is rounded to the nearest step. Example: min 0, max 100, step 10, default 47 gives
	 * round(4.7) * 10 = 50.
	 */
	public void applyDefaultPosition() {
		if (step > 1) {
			int val = 0;
			if (hasDefaultPos) {
				val = defaultPos - min;
				if (val < 0) {
					val = 0;
				}else if (val > max) {
					val = max;
				}
			}else {
				val = max / 2;
			}
			if (val > 0) {
				val = (int) Math.round(val / ((float)step)) * step;
			}
			setProgress(val);
		} else {
			// A positive default is shifted by min and clamped; a default of 0 or less is passed
			// to setProgress without subtracting min.
			if (defaultPos > 0) {
				int progressVal = defaultPos - min;
				if (progressVal <= max && progressVal >= 0) {
					setProgress(progressVal);
				}else if (progressVal > max) {
					setProgress(getMax());
				}else {
					setProgress(0);
				}
			}else if(hasDefaultPos) {
				setProgress(defaultPos);
			} else {
				setProgress(max / 2);
			}
		}
	}

	public View getContainerView()
	{
		return container;
	}

	/**
	 * Runs once; attaching first puts the bar and labels in the container before refresh styles
	 * them.
	 */
	public void build() {		
		if(attached) return;
		attachToContainer();
		refresh();
		container.setLayoutParams(seekParams);
		attached = true;
	}
	public void attachToContainer() {
		// The index check keeps the bar from being added twice, and the default position is
		// applied only on this first attach.
		if(container.indexOfChild(this) == -1) {
			labelContainer.setLayoutParams(labelParams);
			container.addView(this, containerParams);
			container.addView(labelContainer);

			applyDefaultPosition();
		}
	}
	
	public void refresh()
	{
		updateThumbState();
		applyPadding();
		applySkin2();
		// At max, the bar drops one and comes back; setProgress clamps values above max. Otherwise
		// it goes up one and back, so the new drawables receive progress changes either way.
		int p = getProgress(); // step the progress away and back to the same value
		if (p == getMax())
		{
			setProgress(p - 1);
			setProgress(p + 1);
		}
		else
		{
			setProgress(getProgress() + 1);
			setProgress(getProgress() - 1);
		}
	}

	/**
	 * Detaches the drawables' callbacks and drops the listener so they no longer refer back to
	 * this view.
	 */
	public void release()
	{
		if (progressDrawable != null)
		{
			progressDrawable.setCallback(null);
		}

		if (thumbDrawable != null)
		{
			thumbDrawable.setCallback(null);
		}

		if (thumbPressedDrawable != null)
		{
			thumbPressedDrawable.setCallback(null);
		}
		listener = null;
	}

	/**
	 * Width 0 with a weight lets a horizontal LinearLayout parent size the container; the params
	 * reach the container in build, setHeight or setWidth.
	 */
	public void setWeight(float weight)
	{
		seekParams.width = 0;
		seekParams.weight = weight;
	}

	/**
	 * Only takes effect the next time the track drawable is built.
	 */
	public void setThicknessSize(int thickness)
	{
		trackThickness = KonySkin.getScreenPixels(thickness);
	}

	public void setGravity(int gravity)
	{
		seekParams.gravity = gravity;
		container.setGravity(gravity);
	}

	public void setMaxLabel(String label)
	{
		maxLabelView.setText(label);
	}

	public void setMinLabel(String label)
	{
		minLabelView.setText(label);
	}

	/**
	 * The background is fetched now but applied only in applySkin2, and only while the label has
	 * text.
	 */
	public void setMinLabelSkin(KonySkin konySkin)
	{
		minLabelSkin = konySkin;
		if(konySkin != null)
		{
			minLabelBackground = konySkin.getBackground(true);
		}
		else {
			minLabelBackground = null;
		}
	}

	public void setMaxLabelSkin(KonySkin konySkin)
	{
		maxLabelSkin = konySkin;
		if(konySkin != null)
		{
			maxLabelBackground = konySkin.getBackground(true);
		}
		else {
			maxLabelBackground = null;
		}
	}

	/**
	 * Setting the same layout params again makes the container request a new layout after refresh.
	 */
	public void reapplyLayout() {
		refresh();
		ViewGroup.LayoutParams oldparams = container.getLayoutParams();
		if(oldparams != null) container.setLayoutParams(oldparams);
	}

	public void setHeight(int height) {
		seekParams.height = height;
		container.setLayoutParams(seekParams);
	}

	public void setWidth(int width) {
		seekParams.width = width;
		container.setLayoutParams(seekParams);
	}

	public void setInteractive(boolean isInteractive) {
		setFocusable(isInteractive);
		setEnabled(isInteractive);
	}

	/**
	 * Any value above -1 disables the padding adjustment and is reapplied after each thumb change.
	 */
	public void setThumbOffset2(int offset) {
		this.thumbOffset = offset;
	}

	/**
	 * From API 16 accessibility importance is toggled; below that a null hint clears the content
	 * description.
	 */
	public void setAccessibilityHint(String hint) {
		if(KonyMain.apiLevel > 3) {
			if (hint != null) {
				setContentDescription(hint);
				if (KonyMain.apiLevel >= 16) {
					setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
				}
			} else {
				if (KonyMain.apiLevel >= 16) {
					setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
				} else {
					setContentDescription("");
				}
			}
		}
	}
	
    @Override
	public String getWidgetName()
	{
		return "KonySeekBar";
	}

	/**
	 * Reports its size from the SliderWidth and SliderHeight properties.
	 */
	class SliderLayout extends LinearLayout implements SizedWidget {
		public SliderLayout(Context context) {
			super(context);
		}

		@Override
		public long getWidthValue() {
			return BrowserProperties.getLong("SliderWidth");
		}

		@Override
		public long getHeightValue() {
			return BrowserProperties.getLong("SliderHeight");
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent event) {
			// Returning true intercepts the gesture so the bar never receives it while touches are
			// blocked.
			if (WidgetPathResolver.isTouchBlocked()) {
				return true;
			}
			// Every other event is passed to the listener first, then the default ViewGroup
			// decision applies.
			if(listener!= null)
				listener.onMotionEvent(event);
			return super.onInterceptTouchEvent(event);
		}
	}

	public void setListener(EventListener eventlistener){
		this.listener = eventlistener;
	}
}
