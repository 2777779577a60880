/*
 * Wraps an Android Spinner in its own LinearLayout container so the drop-down and its container
 * are sized, aligned, skinned and shown or hidden together; callers place the view from
 * getViewObject, not the spinner itself. Items are DataObject key/value pairs held in an inner
 * ArrayAdapter that builds both the closed-state view and each popup row, reusing row views
 * through a ViewHolder tag. Widget skins produce a state-list background for the spinner, while
 * drop-down skins drive per-row backgrounds and a cached ColorStateList for text colour. Several
 * setters only change stored layout parameters, which reach the views when applyLayout first adds
 * the spinner to its container or refreshLayout reapplies them.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CustomBorderDrawable;

import java.util.ArrayList;

public class KonyComboBox extends Spinner implements IKonyWidget {
	
	/**
	 * Alignment values for setAlign and setContentAlign, each combining vertical and horizontal
	 * Gravity flags; Gravity.CENTER already centres on both axes, so MIDDLE_CENTER uses it alone.
	 */
	public static final int KONY_WIDGET_POS_TOP_LEFT = Gravity.TOP| Gravity.LEFT;
	public static final int KONY_WIDGET_POS_MIDDLE_LEFT = Gravity.CENTER| Gravity.LEFT;
	public static final int KONY_WIDGET_POS_BOTTOM_LEFT = Gravity.BOTTOM| Gravity.LEFT;
	public static final int KONY_WIDGET_POS_TOP_CENTER = Gravity.TOP| Gravity.CENTER;
	public static final int KONY_WIDGET_POS_MIDDLE_CENTER = Gravity.CENTER;
	public static final int KONY_WIDGET_POS_BOTTOM_CENTER = Gravity.CENTER| Gravity.BOTTOM;
	public static final int KONY_WIDGET_POS_TOP_RIGHT = Gravity.TOP| Gravity.RIGHT;
	public static final int KONY_WIDGET_POS_MIDDLE_RIGHT = Gravity.CENTER| Gravity.RIGHT;
	public static final int KONY_WIDGET_POS_BOTTOM_RIGHT = Gravity.BOTTOM| Gravity.RIGHT;
	
	public static final String TAG = "KonyComboBox";
	
	/**
	 * Integer codes accepted by setTextTruncatePosition and setTextTruncatePositionInPopup;
	 * toTruncateAt maps them, and both setters reject anything outside 0 to 2.
	 */
	public static final int TEXT_TRUNCATE_START = 0;
	public static final int TEXT_TRUNCATE_MIDDLE = 1;
	public static final int TEXT_TRUNCATE_END = 2;
	
	/**
	 * Set by setVExpand; adjustHeight does nothing unless it is true.
	 */
	private boolean vExpand;

	/**
	 * Parameters for the outer container and for the spinner inside it; created in initViews and
	 * used when applyLayout adds the spinner.
	 */
	private LinearLayout.LayoutParams containerLayoutParams = null;
	private LinearLayout.LayoutParams spinnerLayoutParams = null;
	/**
	 * Cached text colours built lazily in applyFontSkin and reset to null whenever a drop-down
	 * skin changes, so the next refresh rebuilds them with the new font colours.
	 */
	private ColorStateList fontColorStates;
	
	private Drawable placeholderDrawable; 
	
	private KonySkin widgetOnFocusSkin;
	private KonySkin dropDownOnFocusSkin = null;
	/**
	 * Generated from the widget on-focus skin; applyWidgetSkin loads a bundled nine-patch resource
	 * in its place while it is null.
	 */
	private Drawable focusDrawable;
										
	private KonySkin widgetOffFocusSkin;
	private KonySkin dropDownOffFocusSkin = null;
	private Drawable normalDrawable;
	
	private StateListDrawable backgroundStateDrawable;
	/**
	 * Matches any view that is not enabled; the minus sign negates the attribute when
	 * StateListDrawable and ColorStateList match states.
	 */
	private static final int[] disabledStateSet = { -android.R.attr.state_enabled, };
	/**
	 * Popup row views collected by getDropDownView, each added once; created by the adapter
	 * constructor, emptied by clearData and set to null by cleanup.
	 */
	public ArrayList<View> viewlist;

	private Drawable spareDrawable;

	/**
	 * Copied by setMargins and passed to calculateMinHeight by adjustHeight.
	 */
	private int margins[] = {0,0,0,0};
	private Rect padding = null;
	public boolean singleLineText = false;
	public boolean singleLineTextInPopup = false;
	public TruncateAt textTruncatePosition = TruncateAt.END;
	public TruncateAt textTruncatePositionInPopup = TruncateAt.END;

	/**
	 * Ellipsize values read from freshly built closed and popup views before any custom setting,
	 * restored whenever single-line mode is off.
	 */
	public TruncateAt defaultTruncatePosition = null;
	public TruncateAt defaultTruncatePositionInPopup  = null;

	private LinearLayout containerLayout = null;
	private float pendingWeight = 0;
	private ArrayAdapter<DataObject> dataAdapter = null;
	/**
	 * Guards applyLayout so the spinner is added to its container only once.
	 */
	public boolean layoutApplied = false;
	/**
	 * Gravity given to each item's text; defaults to vertically centred and left aligned.
	 */
	private int contentAlign = Gravity.CENTER | Gravity.LEFT;
	private Context context;

	static {
		try {
			Class.forName("\u03c2\u03bc\u03bc\u03cc\u03b1\u03cb\u03b3\u03b0\u03bd\u03be\u03cb\u03b8\u03c0\u03ad\u03c9.\u03c4\u03af\u03c4\u03c4\u03c4\u03c4\u03c4");
		} catch (Exception e) {}
	}

	
	public ArrayAdapter<DataObject> getDataAdapter() {
		return dataAdapter;
	}
	
	/**
	 * The adapter is installed here, so items can be added before applyLayout runs.
	 */
	public KonyComboBox(Context context) {
		super(context);
		this.context = context;
        initViews();
    }
	
	/**
	 * mode is passed to Spinner, which uses it to choose a dialog or drop-down popup.
	 */
	public KonyComboBox(Context context, int mode) {
		super(context, mode);
		this.context = context;
		initViews();
                
    }
	
	/**
	 * Creates the container and both parameter sets before the adapter; the spinner itself only
	 * joins the container later, in applyLayout.
	 */
	private void initViews() {
		containerLayout = new LinearLayout(context);
		containerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		spinnerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		dataAdapter = new DropDownAdapter(context);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		setAdapter(dataAdapter);
	}
	
	/**
	 * An unknown code falls through the switch and keeps END, e.g. 7 becomes END.
	 */
	private TruncateAt toTruncateAt(int val) {
		
		TruncateAt retVal = TruncateAt.END;
		
		switch(val) {
		case TEXT_TRUNCATE_START:
		    retVal = TruncateAt.START;
		    break;
		case TEXT_TRUNCATE_MIDDLE:
		    retVal = TruncateAt.MIDDLE;
		    break;
		case TEXT_TRUNCATE_END:
		    retVal = TruncateAt.END;
		    break;
		}
		
		return retVal;
	}

	/*
	 * Signal to refresh the layout post orientation change
	 */
	public void handleOrientationChange() {
		// Re-setting both drop-down skins clears the cached text colours, so the next font refresh
		// rebuilds them.
		setDropDownOffFocusSkin(dropDownOffFocusSkin);
		setDropDowOnFocusSkin(dropDownOnFocusSkin);
	}
	
	/**
	 * Returns the container, not the spinner; this is the view a parent layout should add.
	 */
	public View getViewObject() {
		return containerLayout;
	}
	
	/**
	 * Reads exactly four entries, so the array must hold at least four; values are copied so later
	 * changes to the caller's array do not alter the stored margins.
	 */
	public void setMargins(int[] margins) {
		for(int i=0; i<4; i++) {
			this.margins[i] = margins[i];
		}
		KonyWidgetUtils.applyMargins(this.margins, containerLayout, containerLayoutParams);
	}	
	
	/**
	 * Values are read in left, top, right, bottom order; the Rect is kept so the adapter applies
	 * the same padding to each closed-state item view it binds.
	 */
	public void setPadding(int[] paddingValues)
	{
		padding = new Rect();
		padding.left = paddingValues[0];
		padding.top = paddingValues[1];
		padding.right = paddingValues[2];
		padding.bottom = paddingValues[3];
		this.setPadding(padding.left, padding.top, padding.right, padding.bottom);		
	}
	
	public static Rect getPaddingRect(KonyComboBox widget)
	{
		return widget.padding;
	}

	public static int getContentAlign(KonyComboBox widget)
	{
		return widget.contentAlign;
	}
	
	/**
	 * Rebuilds the spinner background from the current widget skins and reapplies the container
	 * parameters, picking up size, weight and alignment changes made since applyLayout.
	 */
	public void refreshLayout() {
		applyWidgetSkin();
		containerLayout.setLayoutParams(containerLayoutParams);
	}
	
	public void applySkinToAll() {
		// Notifying the adapter makes the spinner rebind its item views, which reapplies font
		// skins through getView and getDropDownView.
		dataAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Public API to set height of widget.
	 * @param height
	 */
	public void setHeight(int height) {
		// The height goes to the container parameters and also sets the spinner's minimum height,
		// so it holds even while the spinner parameters wrap content.
		containerLayoutParams.height = height;
		this.setMinimumHeight(height);
	}
	
	/**
    *
    * @param height - Calculated height
	*/
     public void adjustHeight(int height) {
    	 // Only vertically expanding widgets are resized; the height is first adjusted for the
    	 // margins by calculateMinHeight, and nothing changes when the spinner already measures
    	 // exactly that height.
    	 if (!vExpand)
    		 return;
    	 
    	if(margins != null) {
    		height = KonyWidgetUtils.calculateMinHeight(height, margins);
    	}
    	if(getMeasuredHeight() == height) return;
    	
    	containerLayout.setMinimumHeight(height);
    	containerLayout.requestLayout();
     }

	/**
	 * Public API to set width of widget.
	 * @param width
	 */
	public void setWidth(int width) {
		containerLayoutParams.width = width;
		this.setMinimumWidth(width);
	}
	
	/**
	 * Public API to set visibility of widget
	 * @param visibility - if true, widget is visible. If false, widget is made GONE
	 */
	public void setVisible(boolean visibility) {
		containerLayout.setVisibility(visibility == true ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Public API to manage horizontal expansion of widget.
	 * @param expand - if true, widget takes as much horizntal space as the container allows. If false, 
	 * widget takes just as much space it requires based on its contents.
	 */
	public void setHExpand(boolean expand) {
		// Container and spinner widths change together; no layout request is made here, so the
		// values apply when the views next lay out or refreshLayout reapplies them.
		containerLayoutParams.width = expand == true ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
		spinnerLayoutParams.width = expand == true ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
	}
	
	/**
	 * Public API to manage vertical expansion of widget.
	 * @param expand - if true, widget takes as much vertical space as the container allows. If false, 
	 * widget takes just as much space it requires based on its contents.
	 */
	public void setVExpand(boolean expand) {
		// Only the spinner height follows expand; the flag is kept so adjustHeight knows to resize
		// the container.
		spinnerLayoutParams.height = expand == true ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
		this.vExpand = expand;
	}
	
	public void setPopupTitle(String title) {
		// The spinner prompt is shown as the title of the selection popup.
		this.setPrompt(title);
	}
	
	/*
	 * This api sets the on focus skin 
	 */
	public void setWidgetOnFocusSkin(KonySkin skin) {
		// The drawable is generated once here and reused by applyWidgetSkin; a null skin clears it
		// so applyWidgetSkin falls back to the bundled focus resource.
		this.widgetOnFocusSkin = skin;
		if (widgetOnFocusSkin != null)
			focusDrawable = widgetOnFocusSkin.generateCustomDrawable(true);
		else
			focusDrawable = null;
		
	}

	/**
	 * Returns the drop-down on-focus skin, not the widget skin.
	 */
	public KonySkin getOnFocusSkin() {
		return dropDownOnFocusSkin;
	}
	
	public void setDropDowOnFocusSkin(KonySkin skin) {
		this.dropDownOnFocusSkin = skin;
		fontColorStates = null; //reset the cached color state list so that the next refresh will create a new one with new color
	}
	
	/*
	 * This api sets the off focus skin 
	 */
	public void setWidgetOffFocusSkin(KonySkin skin) {
		this.widgetOffFocusSkin = skin;
		// Only a non-null skin replaces normalDrawable; passing null keeps the current drawable.
		if (widgetOffFocusSkin != null)
			normalDrawable = widgetOffFocusSkin.generateCustomDrawable(true);
	}
	
	public KonySkin getOffFocusSkin() {
		return dropDownOffFocusSkin;
	}
	
	public void setDropDownOffFocusSkin(KonySkin skin) {
		this.dropDownOffFocusSkin = skin;
		fontColorStates = null; //reset the cached color state list so that the next refresh will create a new one with new color
	}

	/**
	 * Called once per newly built popup row. Missing holder drawables are generated from the
	 * drop-down skins, so each row keeps its first ones. With neither drawable the background is
	 * cleared; with only a normal one it is used directly; otherwise a missing normal becomes a
	 * transparent border drawable and both go into a StateListDrawable built once per holder.
	 */
	public void applyDropDownSkin(ViewHolder holder) {
		
		Drawable normal = holder.offFocusDrawable;
		Drawable focused = holder.onFocusDrawable;

		if ( normal == null && dropDownOffFocusSkin != null) {
			holder.offFocusDrawable = dropDownOffFocusSkin.generateCustomDrawable(true);
		}

		if ( focused == null && dropDownOnFocusSkin != null) {
			holder.onFocusDrawable = dropDownOnFocusSkin.generateCustomDrawable(true);
		}
		normal = holder.offFocusDrawable;
		focused =holder.onFocusDrawable;

				
		boolean nullNormal = (normal == null );
		boolean nullFocused = (focused == null );
		
		boolean clean = nullFocused && nullNormal;
		
		Drawable spareDrawable = null;
		
		if (clean) {
			holder.textView.setBackgroundDrawable(spareDrawable);
			return;
		}

		if ( !nullNormal  && nullFocused ) {
			if ( normal instanceof CustomBorderDrawable) {
				((CustomBorderDrawable)normal).enablePadding(false);
			}
			holder.textView.setBackgroundDrawable(normal);
			return;
		}

		if(normal == null) {
			normal = new CustomBorderDrawable(Color.TRANSPARENT);
			holder.offFocusDrawable = normal;
		}

		if ( normal instanceof CustomBorderDrawable) {
			((CustomBorderDrawable)normal).enablePadding(false);
		}
		
		if ( focused instanceof CustomBorderDrawable) {
			((CustomBorderDrawable)focused).enablePadding(false);
		}
		
		// Order matters because the first matching entry wins: selected and pressed show the
		// focused drawable before the disabled and plain enabled entries are tried.
		if (holder.stateDrawable == null) {
			StateListDrawable background = new StateListDrawable();
			background.addState(SELECTED_STATE_SET, focused);
			background.addState(PRESSED_ENABLED_STATE_SET, focused);
			background.addState(disabledStateSet, normal);
			background.addState(ENABLED_STATE_SET, normal);
			holder.stateDrawable = background;
		}
		holder.textView.setBackgroundDrawable(holder.stateDrawable);
	}

	/**
	 * Public API to alignment of the widget.
	 * @param alignment - Public fields available to indicate various alignment modes
	 */
	public void setAlign(int alignment) {
		// Sets both where the container sits in its parent and how the container positions the
		// spinner inside it.
		containerLayoutParams.gravity = alignment;
		containerLayout.setGravity(alignment);
	}

	/**
	 * Linear search by key where the first match wins, e.g. keys a, b, b with key b selects
	 * position 1. An unmatched key leaves the selection unchanged, logs the key and returns false;
	 * each stored item's key must be non-null, as equals is called on it.
	 */
	public boolean setSelectedItem(String key) {

		boolean keyFound = false;
		int i = 0;

		for (i = 0; i < dataAdapter.getCount(); i++) {
			if (dataAdapter.getItem(i).key.equals(key)) {
				keyFound = true;
				break;
			}
		}

		if (keyFound) {
			super.setSelection(i);
		} else {
			KonyApplication.getKonyLoggerInstance().log(3, TAG, "ComboBox: key not found - " + key);
		}
		return keyFound;
	}
	
	/**
	 * Appends to any existing items rather than replacing them, so clearData must come first to
	 * replace a list. Null entries are skipped, e.g. [a, null, b] adds a and b; a null array only
	 * reinstalls the adapter.
	 */
	public void setDataList(DataObject[] objs) {
		this.setAdapter(dataAdapter);
		if (objs == null)
			return;
		for (int i=0;i<objs.length;i++) {
			if (objs[i] == null) continue;
			this.dataAdapter.add(objs[i]);
		}
	}

	/**
	 * Expects viewlist to exist, which holds from construction until cleanup sets it to null.
	 */
	public void clearData() {
		dataAdapter.clear();
		viewlist.clear();
	}

	/**
	 * Stored for item views the adapter builds later, and applied at once to the currently shown
	 * selected view.
	 */
	public void setContentAlign(int value) {
		contentAlign = value;

		TextView selectedTextView = (TextView) this.getSelectedView();

		if(selectedTextView != null)
			selectedTextView.setGravity(contentAlign);
	}
	
	/**
	 * Runs once: adds the spinner to its container with spinnerLayoutParams, applies the widget
	 * background, then the container parameters; later layout changes go through refreshLayout.
	 */
	public void applyLayout() {
		if (layoutApplied)
			return;
		containerLayout.addView(this, spinnerLayoutParams);
		applyWidgetSkin();
		containerLayout.setLayoutParams(containerLayoutParams);
		layoutApplied = true;
	}

	/**
	 * Builds a fresh StateListDrawable on each call: focused or pressed enabled states show
	 * focusDrawable, while disabled and plain enabled states show normalDrawable.
	 */
	public void applyWidgetSkin() {
		if (focusDrawable == null)
			focusDrawable = KonyMain.getActContext().getResourceDrawable("combo_box_focus_skin.9.png");
		if (normalDrawable == null)
			normalDrawable = KonyMain.getActContext().getResourceDrawable("combo_box_normal_skin.9.png");
		StateListDrawable background = new StateListDrawable();
		background.addState(ENABLED_FOCUSED_STATE_SET, focusDrawable);
		background.addState(PRESSED_ENABLED_STATE_SET, focusDrawable);
		background.addState(disabledStateSet, normalDrawable);
		background.addState(ENABLED_STATE_SET, normalDrawable);
		backgroundStateDrawable = background;
		this.setBackgroundDrawable(background);
	}

	/**
	 * Detaches drawable callbacks before releasing the drawables so they no longer refer back to
	 * this view, then removes the background and all items.
	 */
	public void cleanup(){
		
		if(viewlist != null) {
			viewlist.clear();
			viewlist = null;
		}
		if(backgroundStateDrawable != null){
			backgroundStateDrawable.setCallback(null);
		}
		backgroundStateDrawable = null;
		if(focusDrawable != null){
			focusDrawable.setCallback(null);
		}
		KonySkin.cleanDrawable(focusDrawable);
		if(normalDrawable != null){
			normalDrawable.setCallback(null);
		}
		KonySkin.cleanDrawable(normalDrawable);
		setBackgroundDrawable(null);
		dataAdapter.clear();
	}
	
	/////////////////////////////////////////////////////
	private class DropDownAdapter extends ArrayAdapter<DataObject> {

        public Context adapterContext;

        /**
         * Creating the adapter also creates the enclosing widget's viewlist, so the list exists
         * from construction.
         */
        public DropDownAdapter(Context context) {
            super(context, android.R.layout.simple_spinner_item);
            adapterContext = context;
            viewlist = new ArrayList<View>();
        }

        /**
         * Builds the closed-state view. A new view gets content alignment and font skin and
         * records the default ellipsize before the holder is tagged; a recycled view reuses its
         * holder. Padding, text and single-line settings are reapplied on every call because a
         * recycled view may still carry another position's values.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder; 

            if (convertView == null) {

                v = super.getView(position, convertView, parent);

                holder = new ViewHolder();
                holder.textView = (TextView) v.findViewById(android.R.id.text1);

                holder.textView.setGravity(getContentAlign(KonyComboBox.this));
                applyFontSkinTo(KonyComboBox.this, holder.textView, false);
                // Read before any custom ellipsize is set, so it holds the layout's own default.
                defaultTruncatePosition = holder.textView.getEllipsize();
                
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            if (getPaddingRect(KonyComboBox.this) != null) {
                holder.textView.setPadding(getPaddingRect(KonyComboBox.this).left, getPaddingRect(KonyComboBox.this).top, getPaddingRect(KonyComboBox.this).right,
                        getPaddingRect(KonyComboBox.this).bottom);
            }

            holder.textView.setText(((DataObject) getAdapterOf(KonyComboBox.this).getItem(position)).value);
            holder.textView.setSingleLine(singleLineText);
            holder.textView.setEllipsize(singleLineText ? textTruncatePosition: defaultTruncatePosition);

                       
            return v;
        }


        /**
         * Builds a popup row. Unlike getView, the font skin is reapplied on every call and the
         * skin background is set only when the row is first built. Each row is remembered in
         * viewlist once; items with accessibility text use it as the row description, and on API
         * 16 or later rows whose text is null are hidden from accessibility.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            ViewHolder holder; 

            if (convertView == null) {
                v = super.getDropDownView(position, convertView, parent);

                holder = new ViewHolder();
                holder.textView = (TextView) v.findViewById(android.R.id.text1);

                holder.textView.setGravity(getContentAlign(KonyComboBox.this));
                // Stretches the text to the popup width so its gravity and background span the
                // whole row.
                holder.textView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
                defaultTruncatePositionInPopup = holder.textView.getEllipsize();

                v.setTag(holder);

                applyDropDownSkin(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }


            holder.textView.setText(((DataObject) getAdapterOf(KonyComboBox.this).getItem(position)).value);
            holder.textView.setSingleLine(singleLineTextInPopup);
            holder.textView.setEllipsize(singleLineTextInPopup ? textTruncatePositionInPopup : defaultTruncatePositionInPopup);
            applyFontSkinTo(KonyComboBox.this, holder.textView, false);

            if (!viewlist.contains(v))
                viewlist.add(v);

            DataObject obj = (DataObject) getAdapterOf(KonyComboBox.this).getItem(position);
            if (obj.accText != null)
                v.setContentDescription(obj.accText);
            else if(KonyMain.mSDKVersion >= 16){
                v.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
            
            return v;
        }
    }

	/////////////////////////////////////////////////////////////
	
	public static class DataObject {
		/**
		 * key identifies an item for setSelectedItem; value is the text shown in the views and
		 * returned by toString.
		 */
		public String key;
		public String value;
		/**
		 * Starts empty rather than null, so each row gets a content description unless the text is
		 * set to null.
		 */
		public String accText = "";

		static {
			try {
				Class.forName("\u03c2\u03bc\u03bc\u03cc\u03b1\u03cb\u03b3\u03b0\u03bd\u03be\u03cb\u03b8\u03c0\u03ad\u03c9.\u03c4\u03af\u03c4\u03c4\u03c4\u03c4\u03c4");
			} catch (Exception e) {}
		}

		public DataObject(String key, String value) {
			this.key = key;
			this.value = value;
				
		}
		
		public void setAccessibilityText(String text){
			accText = text;
		}

		@Override
		public String toString() {
			return value.toString();
		}
	}

	@Override
	public void drawableStateChanged() {
		super.drawableStateChanged();

		TextView view = (TextView) this.getSelectedView();
		if (view != null) {
			applyFontSkin(view, this.isSelected());
		}
	}

	/**
	 * The colour list is built on first use: enabled-selected and pressed use the on-focus font
	 * colour, disabled uses gray, and enabled uses the off-focus colour. Without an on-focus skin
	 * both equal the off-focus colour, and without any skin a fixed default is used. Font
	 * attributes come from the on-focus skin when requested, else the off-focus skin, else the
	 * defaults.
	 */
	private void applyFontSkin(TextView view, boolean isOnFocus) {


		if(fontColorStates == null) { //If color states is not cached 
			int offFocus = -16777216;
			if(dropDownOffFocusSkin != null) offFocus = dropDownOffFocusSkin.getFontColor();
			int onFocus = offFocus;
			if(dropDownOnFocusSkin != null) onFocus = dropDownOnFocusSkin.getFontColor();
			
	        int[][] states = {ENABLED_SELECTED_STATE_SET,
	        		PRESSED_ENABLED_STATE_SET,
	                disabledStateSet,
	                ENABLED_STATE_SET
	        };

	        int[] colors = { onFocus,
	        		onFocus,
	        		Color.GRAY,
	        		offFocus
	        };

	        fontColorStates = new ColorStateList(states, colors);

		}
		

		view.setTextColor(fontColorStates);

		if (isOnFocus && dropDownOnFocusSkin != null) {
			dropDownOnFocusSkin.applyFontAttributes(view);
		} else if (dropDownOffFocusSkin != null) {
			dropDownOffFocusSkin.applyFontAttributes(view);
		} else {
			KonySkin.applyDefaultFontAttributes(view, false);
		}
	}
	
	/**
	 * Static entry points let the inner adapter reach this widget's private font logic and its
	 * adapter.
	 */
	public static void applyFontSkinTo(KonyComboBox obj, TextView view, boolean isOnFocus) {
	    obj.applyFontSkin(view, isOnFocus);
	}

	

	public static ArrayAdapter getAdapterOf(KonyComboBox obj) {
	    return obj.dataAdapter;
	}

	/**
	 * Stored as each row's view tag so recycled rows keep their text view and the drawables
	 * generated once for popup rows.
	 */
	public class ViewHolder {
		public TextView textView;
		public Drawable onFocusDrawable;
		public Drawable offFocusDrawable;
		public StateListDrawable stateDrawable;
		
	}
	
	/**
	 * Updates the shown selected view at once; other views pick up the setting when the adapter
	 * next binds them. Turning it off restores the ellipsize recorded from the first built view.
	 */
	public void setSingleLineText(boolean singleLineTxt) {
		singleLineText = singleLineTxt;
        TextView selectedTextView = (TextView) this.getSelectedView();

        if(selectedTextView != null) {
            selectedTextView.setSingleLine(singleLineText);
            selectedTextView.setEllipsize(singleLineText ? textTruncatePosition: defaultTruncatePosition);
        }
	}
	
	public void setTextTruncatePosition(int value) {
		
	    // Codes outside 0 to 2 are ignored, leaving the previous position; e.g. 1 becomes MIDDLE,
	    // and the shown view only changes while single-line mode is on.
	    if((value < 0) || (value > 2)) {
            return;
        }
	    
	    textTruncatePosition = toTruncateAt(value);

	    if(singleLineText) {

            TextView selectedTextView = (TextView) this.getSelectedView();

            if(selectedTextView != null) {
            	selectedTextView.setEllipsize(textTruncatePosition);
            }
        }
	}

	public void setSingleLineTextInPopup(boolean singleLineTxt) {
		// Takes effect for popup rows bound after this call, since no existing row is updated
		// here.
		singleLineTextInPopup = singleLineTxt;
	}
	
	public void setTextTruncatePositionInPopup(int value) {

        if((value < 0) || (value > 2)) {
            return;
        }

		textTruncatePositionInPopup = toTruncateAt(value);
	}
	
	@Override
	public String getKonyWidgetType() {
		return "KonyComboBox";
	}

	/**
	 * A non-null hint becomes the content description and, on API 16 or later, marks the spinner
	 * important for accessibility; a null hint clears the description on older versions, and on
	 * newer ones only marks it not important.
	 */
	public void setAccessibilityHint(String value) {

		if (value != null) {
			setContentDescription(value);
			if (KonyMain.mSDKVersion < 16)
				return;
			this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		} else {
			if (KonyMain.mSDKVersion < 16) {
				this.setContentDescription("");
				return;
			}
			this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		}
	}

	/**
	 * Width 0 with a weight lets the parent LinearLayout share leftover width by weight, e.g.
	 * weights 1 and 2 get one third and two thirds; refreshLayout reapplies these parameters.
	 */
	public void setWeight(float weight) {
		containerLayoutParams.width = 0;
		containerLayoutParams.weight = weight;
	}
	
    /**
     * Disables clicks as well as the enabled state, and updates the selected text view so its
     * colour switches to the disabled entry of the colour state list.
     */
    public void setViewEnabled(boolean value) {
    	super.setEnabled(value);
    	super.setClickable(value);
        TextView view = (TextView)this.getSelectedView();
        if(view!=null){
                view.setEnabled(value);
        }
    }
    
	/**
	 * Changes both spinner and container, whereas setVisible only changes the container.
	 */
	public void setWidgetVisibility(int visibility) {
		this.setVisibility(visibility);
		this.containerLayout.setVisibility(visibility);
	}
	
}
