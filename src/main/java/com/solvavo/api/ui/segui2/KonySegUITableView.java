/*
 * Builds a sectioned, skinnable list as a vertical LinearLayout whose children are SectionLayout
 * views, each holding an optional header, its rows and optional separator lines. Callers add
 * sections and rows by index, then applyLayout or applySectionSkins give every row a
 * StateListDrawable whose rounded corners depend on its position, on group-cells mode and on a
 * curved widget skin. A row click goes through RowClickListener to selectRow, which in modes 1 and
 * 2 flips the Boolean tag on the row's checkable image, then passes section and row indexes to the
 * RowOnClickHandler. The sections list is kept parallel to this view's children, and each
 * section's rows list to its row views, which the child-index math in computeChildIndex and the
 * removal methods depend on. getView wraps the table in a SegUIScrollView once and returns that
 * same wrapper until cleanup drops it.
 */
package com.solvavo.api.ui.segui2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.IKonyFlexWidget;
import com.solvavo.api.ui.Kony2DScrollView;
import com.solvavo.api.ui.KonyBoxLayout;
import com.solvavo.api.ui.KonyImage;
import com.solvavo.api.ui.KonyImage2;
import com.solvavo.api.ui.KonyLine;
import com.solvavo.api.ui.KonyMenuItem;
import com.solvavo.api.ui.KonyScrollableBox;
import com.solvavo.api.ui.KonySkin;
import com.solvavo.api.ui.flex.AutoGrowInterface;
import com.solvavo.api.ui.flex.FlexGreedyInterface;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.ui.flex.RaiseMotionEvent;
import com.solvavo.api.util.CustomBorderDrawable;
import com.solvavo.api.util.KonyAppConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Vector;

import xorkeys.RowOnClickHandler;
import xorkeys.CheckableImage;

public class KonySegUITableView extends LinearLayout implements MenuItem.OnMenuItemClickListener, View.OnCreateContextMenuListener, IKonyFlexWidget, FlexGreedyInterface, IKonyNonAdapterSegUI,
		IKonySegUI, IKonySegUIContextMenu {
	/**
	 * Shape codes chosen by applyRowSkins for each row and mapped by the build*VariantDrawable
	 * methods to drawables with all corners, the first four radii entries, the last four entries,
	 * or no corners rounded.
	 */
	private static final int SHAPE_ALL_ROUNDED = 3;
	private static final int SHAPE_TOP_ROUNDED = 1;
	private static final int SHAPE_BOTTOM_ROUNDED = 2;
	private static final int SHAPE_PLAIN = 0;
	/**
	 * Last row selected by a click, by setFocusedIndex, by a check toggle or by a long press that
	 * opened the context menu; every removal method resets it to null.
	 */
	public ViewGroup selectedRow;
	public RowClickListener rowClickListener;
	/**
	 * Remembered so that getView can give the scroll wrapper the same visibility when it is
	 * created later.
	 */
	public int widgetVisibility;
	/**
	 * Set by applyLayout so that its layout and skin pass runs only once; refreshLayout skins
	 * again without checking it.
	 */
	public boolean layoutApplied;
	public RowOnClickHandler rowClickHandler;
	private SegUIScrollView scrollView;
	/**
	 * When true, a KonyLine view sits between neighbouring rows, and computeChildIndex counts two
	 * children per row instead of one.
	 */
	private boolean separatorEnabled;
	private int separatorThickness;
	private int separatorColor;
	public Context context;
	/**
	 * Check mode: 0 leaves rows uncheckable, 1 remembers the last checked image in checkedImage or
	 * checkedImage2 and unchecks the previous one, 2 keeps every checked row in checkedRows.
	 */
	private int mode = 0;
	/**
	 * Same order as this view's children: addSectionLayout, removeRowAt and removeSectionAt change
	 * both at the same index.
	 */
	private ArrayList<SectionLayout> sections;
	/**
	 * When true, the current row also shows the View selected state through setSelected; otherwise
	 * selectedRow is only recorded.
	 */
	private boolean retainSelection;
	/**
	 * Only created by setMode(2), so it stays null in other modes and the removal methods check it
	 * before use.
	 */
	private ArrayList<ViewGroup> checkedRows;
	private KonyImage checkedImage;
	private KonyImage2 checkedImage2;
	private String checkedImageUri;
	private String uncheckedImageUri;
	private LayoutParams layoutParams;
	/**
	 * Left, top, right and bottom values added up by setPadding; only the left and right entries
	 * are read, when addSectionTitle pads a new header.
	 */
	private int[] padding = new int[] { 0, 0, 0, 0 };
	private String widgetTypeName = "KonySegUITableView";
	private KonySkin widgetSkin;
	private KonySkin rowSkin;
	private KonySkin rowPressedSkin;
	private KonySkin rowFocusSkin;
	private KonySkin alternateRowSkin;
	private KonySkin sectionHeaderSkin;
	private boolean autoGrowEnabled;
	/**
	 * Value of KonySkin.getScreenPixels(10), computed once in the static initializer and used as
	 * the starting value of all five corner radii.
	 */
	private static final float defaultCornerRadius;
	/**
	 * The five radii below are used only when the skin that decides a drawable reports a curved
	 * radius of zero; the setters copy nonzero radii from the widget or own skin into them.
	 */
	private float rowCornerRadius;
	private float sectionCornerRadius;
	private float focusCornerRadius;
	private float alternateCornerRadius;
	private float pressedCornerRadius;
	/**
	 * True only while the widget skin last given to setWidgetSkin has a nonzero curved radius; it
	 * makes the table's first and last rows rounded even without group cells.
	 */
	private boolean hasCurvedSkin;
	private boolean groupCellsEnabled;
	/**
	 * Set by setMargins so that applyLayout does not overwrite explicit margins with its
	 * group-cells default.
	 */
	private boolean marginsSet;
	public RaiseMotionEvent motionEventRaiser;
	/**
	 * Context menu entries; the Android menu item id of each is the hashCode of its id string,
	 * which onMenuItemClick matches back.
	 */
	private Vector<KonyMenuItem> menuItems = new Vector<KonyMenuItem>();
	private SegUIContextMenuItemClickListener contextMenuListener = null;
	/**
	 * Installed on rows only in modes 1 and 2; both callbacks report the row's checked state
	 * through isRowChecked, so those rows need a CheckableImage tag whose image holds a Boolean
	 * tag.
	 */
	public AccessibilityDelegateCompat accessibilityDelegate = new AccessibilityDelegateCompat() {
		static {
			try {
				Class.forName("\u03c2\u03bc\u03bc\u03cc\u03b1\u03cb\u03b3\u03b0\u03bd\u03be\u03cb\u03b8\u03c0\u03ad\u03c9.\u03c4\u03af\u03c4\u03c4\u03c4\u03c4\u03c4");
			} catch (Exception e) {}
		}

		@Override
		public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
			super.onInitializeAccessibilityEvent(host, event);
			event.setClassName(KonySegUITableView.class.getName());
			event.setPackageName(KonyMain.getAppContext().getPackageName());
			event.setChecked(isRowChecked(host));
			return;
		}

		@Override
		public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
			super.onInitializeAccessibilityNodeInfo(host, info);
			info.setClassName(KonySegUITableView.class.getName());
			info.setCheckable(true);
			info.setChecked(isRowChecked(host));
			return;
		}
	};

	static {
		try {
			Class.forName("\u03c2\u03bc\u03bc\u03cc\u03b1\u03cb\u03b3\u03b0\u03bd\u03be\u03cb\u03b8\u03c0\u03ad\u03c9.\u03c4\u03af\u03c4\u03c4\u03c4\u03c4\u03c4");
		} catch (Exception e) {}
		defaultCornerRadius = KonySkin.getScreenPixels(10);
	}

	/**
	 * Every corner radius starts at defaultCornerRadius and selection is not retained until
	 * retainSelectionState(true) is called.
	 */
	public KonySegUITableView(Context context) {
		super(context);
		rowCornerRadius = defaultCornerRadius;
		retainSelection = false;
		focusCornerRadius = defaultCornerRadius;
		widgetVisibility = View.VISIBLE;
		layoutApplied = false;
		sectionCornerRadius = defaultCornerRadius;
		alternateCornerRadius = defaultCornerRadius;
		pressedCornerRadius = defaultCornerRadius;
		scrollView = null;
		this.context = context;
		rowClickListener = new RowClickListener();
		// This one params object is kept and later changed by setHeight, setMargins and
		// applyLayout; TableLayout.LayoutParams is a LinearLayout.LayoutParams, so its margin
		// fields are available.
		layoutParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		super.setOrientation(LinearLayout.VERTICAL);
		sections = new ArrayList<SectionLayout>();
	}

	public View getViewObject() {
		return this;
	}
	

	/**
	 * Both preferred sizes come from the flex configuration keys rather than from the table's
	 * content.
	 */
	public long getPreferredWidth() {
		return KonyAppConfig.getFlexConfig("SegUIWidth");
	}

	public long getPreferredHeight() {
		return KonyAppConfig.getFlexConfig("SegUIHeight");
	}

	/**
	 * In mode 2 the toggle and unselect paths use checkedRows without a null check, so setMode(2)
	 * has to come before any row is checked.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		if (mode == 2) {
			checkedRows = new ArrayList<ViewGroup>(1);
		}
	}

	public String getKonyWidgetType() {
		return "KonySegUITableView";
	}

	public void widgetInRowDataChange(View rowView) {
	}

	/**
	 * false maps to GONE rather than INVISIBLE, so the table stops taking layout space.
	 */
	public void setVisibility(boolean visible) {
		super.setVisibility(visible ? View.VISIBLE : View.GONE);

	}

	/**
	 * Applies to the scroll wrapper too when getView has already built it; otherwise the value is
	 * kept for getView.
	 */
	public void setWidgetVisibility(int visible) {
		widgetVisibility = visible;
		if (null != scrollView) {
			scrollView.setVisibility(visible);
		}
		super.setVisibility(visible);
	}

	/**
	 * Every touch event is forwarded to the raiser first; the table itself never intercepts, since
	 * it returns the LinearLayout result unchanged.
	 */
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (null != motionEventRaiser) {
			motionEventRaiser.raiseEvent(ev);
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Each call adds to the stored values instead of replacing them: {2, 0, 2, 0} passed twice
	 * leaves {4, 0, 4, 0}. The array needs at least four entries.
	 */
	public void setPadding(int padding[]) {
		for (int i = 0; i < 4; i++) {
			this.padding[i] += padding[i];
		}
	}

	/**
	 * With retainSelection, the selected state moves from the old row to the new one, and a -1 in
	 * either index clears selection and focus; without it, the row is only recorded, null when out
	 * of range. A found row is then passed up as the focused child.
	 */
	public void setFocusedIndex(int sec, int row) {
		ViewGroup rowView = null;
		if (retainSelection) {
			if (sec != -1 && row != -1) {
				if (null != selectedRow) {
					selectedRow.setSelected(false);
				}

				rowView = getRowAt(sec, row);
				selectedRow = rowView;
				if (selectedRow != null) {
					selectedRow.setSelected(true);
				}
			} else {
				if (null != selectedRow) {
					selectedRow.setSelected(false);
					selectedRow.clearFocus();
					selectedRow = null;
				}
			}

		} else {
			rowView = getRowAt(sec, row);
			selectedRow = rowView;
		}

		if (selectedRow != null) {
			requestChildFocus(selectedRow, selectedRow);
		}
	}

	public void applySkin() {
		applySectionSkins();
	}

	/**
	 * Inserts a new section at secIndex, shifting later ones, so secIndex must lie from 0 to the
	 * section count. The title header becomes child 0 of the section.
	 */
	public void addSectionTitle(String title, int secIndex, String des) {
		SectionHeaderLayout header = new SectionHeaderLayout(context);
		header.setTitle(title);
		header.setAccessibilityDescription(des);
		SectionLayout section = addSectionLayout(secIndex);
		SectionBackground sectionBg = new SectionBackground();
		sectionBg.setHeaderLayout(header);
		section.sectionBackground = sectionBg;
		section.addView(header);
		// Horizontal header padding is the accumulated left or right padding plus 2 screen pixels;
		// vertical padding is a fixed 3.
		header.setPadding((padding[0] + KonySkin.getScreenPixels(2)), (KonySkin.getScreenPixels(3)), (padding[2] + KonySkin.getScreenPixels(2)), (KonySkin.getScreenPixels(3)));
	}

	/**
	 * The header view must be a ViewGroup. A skin given here is stored with assignSkin and later
	 * takes precedence over sectionHeaderSkin in SectionBackground.setSkin.
	 */
	public void addSectionHeader(View widgetView, int secIndex, KonySkin skin) {
		SectionLayout section = addSectionLayout(secIndex);
		SectionBackground sectionBg = new SectionBackground();
		sectionBg.assignSkin(skin);
		sectionBg.setGroup((ViewGroup) widgetView);
		section.sectionBackground = sectionBg;
		section.addView(widgetView);
	}

	public void adjustSkinMetaInfo() {
	}

	/**
	 * Appends a row to section secIndex, creating a section at that index only when secIndex is
	 * past the end. A row with no visible content is neither shown nor stored in rows, yet a flex
	 * row is still marked as a template.
	 */
	public void addRow(View row, int secIndex, CheckableImage metaData) {
		SectionLayout section = null;
		if (secIndex < sections.size()) {
			section = sections.get(secIndex);
		}
		if (section == null) {
			section = addSectionLayout(secIndex);
		}
		if (hasVisibleChild((ViewGroup) row)) {
			// The separator goes in before the row and only when the section already has rows, so
			// three rows give R0 S R1 S R2 with no leading separator.
			addSeparator(section);
			configureRow(row, metaData);
			ViewGroup rowView = (ViewGroup) row;
			section.rows.add(rowView);
			section.addView(row);
		}
		if (row instanceof KonyFlexLayout) {
			((KonyFlexLayout) row).setAsTemplate(true);
		}
	}

	/**
	 * The section must exist. Example with a header, separators on and children H R0 S R1:
	 * rowIndex 1 gives child 3, leading to H R0 S Rnew S R1; rowIndex 2 gives child 5, past the 4
	 * children, so a separator and the row are appended.
	 */
	public void addRowAt(View row, int rowIndex, int secIndex, CheckableImage metaData) {
		if (hasVisibleChild((ViewGroup) row)) {
			configureRow(row, metaData);
			SectionLayout section = sections.get(secIndex);
			int childIndex = computeChildIndex(rowIndex, section);
			if (childIndex > section.getChildCount()) {
				addSeparatorAt(section, section.getChildCount());
				section.addView(row);
			} else {
				section.addView(row, childIndex);
				// addSeparatorAt runs before rows.add, so inserting into an empty section adds no
				// separator.
				addSeparatorAt(section, childIndex + 1);
			}
			section.rows.add(rowIndex, (ViewGroup) row);
		}

		if (row instanceof KonyFlexLayout) {
			((KonyFlexLayout) row).setAsTemplate(true);
		}

	}

	/**
	 * True when some direct child is VISIBLE, except that a KonyBoxLayout or KonyFlexLayout child
	 * counts only if it in turn has visible content. A group with no children returns false.
	 */
	private boolean hasVisibleChild(ViewGroup vg) {
		View mChild;
		boolean visible = false;
		int childcount = vg.getChildCount();
		for (int x = 0; x < childcount; x++) {
			mChild = vg.getChildAt(x);
			visible = (mChild.getVisibility() == View.VISIBLE);
			if (mChild instanceof KonyBoxLayout || mChild instanceof KonyFlexLayout) {
				if (visible) {
					visible = hasVisibleChild((ViewGroup) mChild);
				}
			}
			if (visible) {
				break;
			}
		}
		return visible;
	}

	/**
	 * Replaces the row's layout params with full width and wrap-content height. Rows whose
	 * metadata is not clickable get no click listener, while every row gets the context menu
	 * listener.
	 */
	private void configureRow(View row, CheckableImage metaData) {
		int mlp = ViewGroup.LayoutParams.MATCH_PARENT;
		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(mlp, ViewGroup.LayoutParams.WRAP_CONTENT);
		row.setLayoutParams(rowParams);
		row.setFocusable(true);
		if (null == metaData || metaData.isClickable) {
			row.setOnClickListener(rowClickListener);
		}
		if (mode == 2 || mode == 1) {
			ViewCompat.setAccessibilityDelegate(row, accessibilityDelegate);
		}
		row.setOnCreateContextMenuListener(this);
		if (null != metaData) {
			// The row tag holds its CheckableImage. isRowChecked and toggleRowCheck cast the tag back
			// to CheckableImage, so checkable modes need metadata on every row.
			row.setTag(metaData);
		}
	}

	// Maps a row index to its child index in the section, counting the header and separators.
	private int computeChildIndex(int rowIndex, SectionLayout section) {
		// Example with a header and separators on, H R0 S R1 S R2: row 2 maps to 1 + 2 * 2 = 5;
		// without separators it maps to 1 + 2 = 3. An index past the last row stops at the header
		// plus one step per row.
		int childIndex = null != section.sectionBackground ? 1 : 0;
		int loopIndex = 0;
		for (View row : section.rows) {
			if (loopIndex == rowIndex) break;
			loopIndex++;
			childIndex += separatorEnabled ? 2 : 1;
		}
		return childIndex;
	}

	/**
	 * Inserting into the list and into this view at the same index keeps the two aligned; the
	 * index must lie from 0 to the current count.
	 */
	private SectionLayout addSectionLayout(int index) {
		SectionLayout section = new SectionLayout(context);
		section.setOrientation(VERTICAL);
		sections.add(index, section);
		super.addView(section, index);
		return section;
	}

	/**
	 * A section without rows only rounds its header background. Otherwise rows at even positions
	 * get the normal state list and odd ones the alternate, with shapes picked by position; for
	 * example, with group cells, a header and three rows, the header gets top corners, R0 and R1
	 * are plain and R2 is bottom-rounded.
	 */
	private void applyRowSkins(SectionLayout section) {
		int count = section.rows.size();
		if (count == 0) {
			if (null != section.sectionBackground) {
				Drawable mBackground = section.sectionBackground.getBackground();
				if (mBackground instanceof CustomBorderDrawable && (groupCellsEnabled || hasCurvedSkin)) {
					((CustomBorderDrawable) mBackground).setCornerRadius(sectionCornerRadius);
				}
			}
			return;
		}
		int secIndex = sections.indexOf(section);

		for (int i = 0; i < count; i++) {
			ViewGroup row = section.rows.get(i);
			Drawable rowBackground = null;
			KonySkin mNormalSkin = null;
			Object mTag = row.getTag();
			// A per-row normal skin from the row's CheckableImage tag replaces rowSkin for that
			// row's enabled state.
			if (mTag instanceof CheckableImage) {
				mNormalSkin = ((CheckableImage) mTag).normalskin;
			}
			if (groupCellsEnabled || hasCurvedSkin) {
				if (i == 0) {
					// Without a header the first row carries the top corners itself, and all
					// corners when it is also the only row.
					if (null == section.sectionBackground) {
						rowBackground = buildStateListDrawable(i == count - 1 ? SHAPE_ALL_ROUNDED : SHAPE_TOP_ROUNDED, mNormalSkin);
					} else {
						// With only a curved skin, top corners go on the header of the first
						// section alone, so the whole table reads as one rounded block.
						if (groupCellsEnabled || (hasCurvedSkin && secIndex == 0)) {
							section.sectionBackground.setTopCorners();
						}
						if (count > 1) {
							rowBackground = buildStateListDrawable(SHAPE_PLAIN, mNormalSkin);
						} else {
							rowBackground = buildStateListDrawable(SHAPE_BOTTOM_ROUNDED, mNormalSkin);
						}
					}
				} else if (i == count - 1) {
					// Likewise, with only a curved skin, the bottom corners go on the last row of
					// the last section alone.
					if (groupCellsEnabled || (hasCurvedSkin && secIndex == sections.size() - 1)) {
						rowBackground = i % 2 == 0 ? buildStateListDrawable(SHAPE_BOTTOM_ROUNDED, mNormalSkin) : buildAlternateStateListDrawable(SHAPE_BOTTOM_ROUNDED, mNormalSkin);
					} else {
						rowBackground = i % 2 == 0 ? buildStateListDrawable(SHAPE_PLAIN, mNormalSkin) : buildAlternateStateListDrawable(SHAPE_PLAIN, mNormalSkin);
					}
				} else {
					rowBackground = i % 2 == 0 ? buildStateListDrawable(SHAPE_PLAIN, mNormalSkin) : buildAlternateStateListDrawable(SHAPE_PLAIN, mNormalSkin);
				}
			} else {
				rowBackground = i % 2 == 0 ? buildStateListDrawable(SHAPE_PLAIN, mNormalSkin) : buildAlternateStateListDrawable(SHAPE_PLAIN, mNormalSkin);
			}
			row.setBackgroundDrawable(rowBackground);
		}
	}

	/**
	 * A StateListDrawable uses the first state set that matches, so focused wins over selected,
	 * selected over pressed, and the plain enabled look comes last. Focused and selected share the
	 * focus look, and pressed falls back to it when no pressed skin is set.
	 */
	private StateListDrawable buildStateListDrawable(int shape, KonySkin skin) {
		StateListDrawable mBg = new StateListDrawable();
		mBg.addState(FOCUSED_STATE_SET, buildDefaultVariantDrawable(shape));
		mBg.addState(SELECTED_STATE_SET, buildDefaultVariantDrawable(shape));
		mBg.addState(PRESSED_ENABLED_STATE_SET, rowPressedSkin != null ? buildPressedVariantDrawable(shape) : buildDefaultVariantDrawable(shape));
		// May be null when neither rowSkin nor a per-row skin exists.
		mBg.addState(ENABLED_STATE_SET, buildRowVariantDrawable(shape, skin));
		return mBg;
	}

	/**
	 * Always non-null for the four shape codes, since buildRowFocusDrawable falls back to a gray
	 * drawable; any other code gives null.
	 */
	private Drawable buildDefaultVariantDrawable(int shape) {
		switch (shape) {
		case SHAPE_ALL_ROUNDED:
			return buildRowFocusRoundedDrawable();
		case SHAPE_BOTTOM_ROUNDED:
			return buildBottomFocusDefaultDrawable();
		case SHAPE_TOP_ROUNDED:
			return buildTopFocusDrawable();
		case SHAPE_PLAIN:
			return buildRowFocusDrawable();
		}
		return null;
	}

	/**
	 * Returns null when there is neither a table row skin nor a per-row skin, leaving that state
	 * without a drawable.
	 */
	private Drawable buildRowVariantDrawable(int shape, KonySkin skin) {
		if (null == rowSkin && null == skin) {
			return null;
		}
		switch (shape) {
		case SHAPE_ALL_ROUNDED:
			return buildRadiusDrawable(skin);
		case SHAPE_BOTTOM_ROUNDED:
			return buildBottomRoundedDrawable(skin);
		case SHAPE_TOP_ROUNDED:
			return buildTopRoundedDrawable(skin);
		case SHAPE_PLAIN:
			return buildBaseDrawable(skin);
		}
		return null;
	}

	/**
	 * A plain shape takes the pressed skin's drawable as is, with no corner change.
	 */
	private Drawable buildPressedVariantDrawable(int shape) {
		if (null == rowPressedSkin) {
			return null;
		}
		switch (shape) {
		case SHAPE_ALL_ROUNDED:
			return buildPressedDrawable();
		case SHAPE_BOTTOM_ROUNDED:
			return buildBottomPressedDrawable();
		case SHAPE_TOP_ROUNDED:
			return buildTopPressedDrawable();
		case SHAPE_PLAIN:
			return rowPressedSkin.generateCustomDrawable(true);
		}
		return null;
	}

	/**
	 * Differs from buildStateListDrawable only in the enabled state, which uses alternateRowSkin
	 * when set and the normal row look otherwise.
	 */
	private StateListDrawable buildAlternateStateListDrawable(int shape, KonySkin skin) {
		StateListDrawable mBg = new StateListDrawable();
		mBg.addState(FOCUSED_STATE_SET, buildDefaultVariantDrawable(shape));
		mBg.addState(SELECTED_STATE_SET, buildDefaultVariantDrawable(shape));
		mBg.addState(PRESSED_ENABLED_STATE_SET, rowPressedSkin != null ? buildPressedVariantDrawable(shape) : buildDefaultVariantDrawable(shape));
		mBg.addState(ENABLED_STATE_SET, alternateRowSkin != null ? buildAlternateVariantDrawable(shape, skin) : buildRowVariantDrawable(shape, skin));
		return mBg;
	}

	private Drawable buildAlternateVariantDrawable(int shape, KonySkin skin) {
		if (null == alternateRowSkin && null == skin) {
			return null;
		}
		switch (shape) {
		case SHAPE_ALL_ROUNDED:
			return buildAlternateFocusDrawable(skin);
		case SHAPE_BOTTOM_ROUNDED:
			return buildBottomFocusDrawable(skin);
		case SHAPE_TOP_ROUNDED:
			return buildTopFocusSkinDrawable(skin);
		case SHAPE_PLAIN:
			return buildAlternateSkinDrawable(skin);
		}
		return null;
	}

	/**
	 * The wrapper is built once with the activity context and returned on later calls; cleanup
	 * drops it, so the next call builds a new one.
	 */
	public View getView() {
		if (scrollView != null)
			return scrollView;
		scrollView = new SegUIScrollView(KonyMain.getActContext());
		scrollView.setScrollContainer(true);
		scrollView.setScrollDirection(KonyScrollableBox.KONY_BOX_SCROLL_DIRECTION_VERTICAL);
		scrollView.addView(this);
		scrollView.setVisibility(widgetVisibility);
		return scrollView;
	}

	/**
	 * An index past the last section is ignored.
	 */
	public void applySectionRowsSkin(int secIndex) {
		if (null == sections) {
			return;
		}
		if (secIndex < sections.size()) {
			applyRowSkins(sections.get(secIndex));
		}
	}

	/**
	 * Applies skins to a run of sizeofSkins sections starting at sectionIndex; a start past the
	 * end is moved back so the run ends at the last section. Example with 5 sections: (7, 2) skins
	 * sections 3 and 4, and (2, 10) stops after section 4.
	 */
	public void applySectionSkin(int sectionIndex, int sizeofSkins) {
		if (sections == null || sectionIndex < 0) {
			return;
		}
		int sectionSize = sections.size();
		sectionIndex = sectionIndex >= sectionSize ? sectionSize - sizeofSkins : sectionIndex;
		int lastIndex = sectionIndex + sizeofSkins - 1;
		for (; sectionIndex <= lastIndex && sectionIndex < sectionSize; sectionIndex++) {
			applySectionSkin(sections.get(sectionIndex));
		}
	}

	/**
	 * setSkin replaces the header background, so setAllCorners has to run after it;
	 * setRoundedCorners earlier only touches the previous background. In group-cells mode the
	 * section also gets a border drawable from rowSkin.
	 */
	public void applySectionSkin(SectionLayout section) {
		if (groupCellsEnabled) {
			section.setRoundedCorners(true);
			section.applyBackgroundSkin(rowSkin);
		}
		if (null != section.sectionBackground) {
			section.sectionBackground.setSkin(sectionHeaderSkin);
			int secIndex = sections.indexOf(section);
			if (groupCellsEnabled || (hasCurvedSkin && secIndex == 0)) {
				section.sectionBackground.setAllCorners();
			}
		}
		applyRowSkins(section);
	}

	public void applySectionSkins() {
		for (SectionLayout section : sections) {
			applySectionSkin(section);
		}
	}

	/**
	 * Runs once. In group-cells mode without explicit margins it adds 10-pixel side margins;
	 * setLayoutParams here is also what applies margins stored by setMargins.
	 */
	public void applyLayout() {
		if (layoutApplied) {
			return;
		}
		if (!marginsSet && groupCellsEnabled) {
			layoutParams.leftMargin = KonySkin.getScreenPixels(10);
			layoutParams.rightMargin = KonySkin.getScreenPixels(10);
		}
		setLayoutParams(layoutParams);
		applySectionSkins();
		layoutApplied = true;
	}

	/**
	 * Rebuilds every section's drawables without the once-only check of applyLayout.
	 */
	public void refreshLayout() {
		applySectionSkins();
	}

	/**
	 * Focusable in touch mode is turned on just for the request, so the call can take focus in
	 * touch mode, then turned off again.
	 */
	public void setFocus() {
		setFocusableInTouchMode(true);
		requestFocus();
		setFocusableInTouchMode(false);
	}

	/**
	 * A nonzero curved radius turns hasCurvedSkin on and is copied into each radius whose skin is
	 * unset or flat: with widget radius 8 and a row skin of radius 4, rowCornerRadius stays
	 * unchanged and the others become 8. A null skin clears the background and the curved flag but
	 * keeps the stored widget skin and radii.
	 */
	public void setWidgetSkin(KonySkin skin) {
		if (null != skin) {
			widgetSkin = skin;
			Drawable bg = skin.generateCustomDrawable(true);
			int crDp = skin.getCurvedRadius();
			int cr = crDp;
			if (0 != cr) {
				hasCurvedSkin = true;
				if (rowFocusSkin == null || rowFocusSkin.getCurvedRadius() == 0) {
					focusCornerRadius = cr;
				}
				if (rowSkin == null || rowSkin.getCurvedRadius() == 0) {
					rowCornerRadius = cr;
				}
				if (sectionHeaderSkin == null || sectionHeaderSkin.getCurvedRadius() == 0) {
					sectionCornerRadius = cr;
				}
				if (alternateRowSkin == null || alternateRowSkin.getCurvedRadius() == 0) {
					alternateCornerRadius = cr;
				}
				if (rowPressedSkin == null || rowPressedSkin.getCurvedRadius() == 0) {
					pressedCornerRadius = cr;
				}
			} else {
				hasCurvedSkin = false;
			}
			setBackgroundDrawable(bg);
		} else {
			hasCurvedSkin = false;
			this.setBackgroundDrawable(null);
		}

	}

	/**
	 * A nonzero radius, from the row skin or else from the widget skin, overwrites all five radii.
	 * Calling it after the focus, pressed, alternate or header setters therefore replaces their
	 * radii; for example, row radius 0 with widget radius 6 sets all five to 6.
	 */
	public void setRowSkin(KonySkin skin) {
		rowSkin = skin;
		int cornerRadiusInDP = 0;
		if (skin != null) {
			cornerRadiusInDP = skin.getCurvedRadius();
			if (cornerRadiusInDP == 0 && widgetSkin != null) {
				cornerRadiusInDP = widgetSkin.getCurvedRadius();
			}
		} else if (widgetSkin != null) {
			cornerRadiusInDP = widgetSkin.getCurvedRadius();
		}
		int cornerRadius = cornerRadiusInDP;
		if (0 != cornerRadius) {
			rowCornerRadius = sectionCornerRadius = focusCornerRadius = pressedCornerRadius = alternateCornerRadius = cornerRadius;
		}
	}

	public void setRowOnClickHandler(RowOnClickHandler handler) {
		rowClickHandler = handler;
	}

	/**
	 * Like setRowSkin, but it only changes pressedCornerRadius.
	 */
	public void setRowPressedSkin(KonySkin pressedSkin) {
		rowPressedSkin = pressedSkin;
		int cornerRadiusInDP = 0;
		if (pressedSkin != null) {
			cornerRadiusInDP = pressedSkin.getCurvedRadius();
			if (cornerRadiusInDP == 0 && widgetSkin != null) {
				cornerRadiusInDP = widgetSkin.getCurvedRadius();
			}
		} else if (widgetSkin != null) {
			cornerRadiusInDP = widgetSkin.getCurvedRadius();
		}
		int cornerRadius = cornerRadiusInDP;
		if (0 != cornerRadius) {
			pressedCornerRadius = cornerRadius;
		}
	}

	/**
	 * Like setRowSkin, but it only changes focusCornerRadius.
	 */
	public void setRowFocusSkin(KonySkin focusSkin) {
		rowFocusSkin = focusSkin;
		int cornerRadiusInDP = 0;
		if (rowFocusSkin != null) {
			cornerRadiusInDP = rowFocusSkin.getCurvedRadius();
			if (cornerRadiusInDP == 0 && widgetSkin != null) {
				cornerRadiusInDP = widgetSkin.getCurvedRadius();
			}
		} else if (widgetSkin != null) {
			cornerRadiusInDP = widgetSkin.getCurvedRadius();
		}
		int cornerRadius = cornerRadiusInDP;
		if (0 != cornerRadius) {
			focusCornerRadius = cornerRadius;
		}
	}

	/**
	 * Like setRowSkin, but it only changes alternateCornerRadius.
	 */
	public void setAlternateRowSkin(KonySkin alternateSkin) {
		alternateRowSkin = alternateSkin;
		int cornerRadiusInDP = 0;
		if (alternateRowSkin != null) {
			cornerRadiusInDP = alternateRowSkin.getCurvedRadius();
			if (cornerRadiusInDP == 0 && widgetSkin != null) {
				cornerRadiusInDP = widgetSkin.getCurvedRadius();
			}
		} else if (widgetSkin != null) {
			cornerRadiusInDP = widgetSkin.getCurvedRadius();
		}
		int cornerRadius = cornerRadiusInDP;
		if (0 != cornerRadius) {
			alternateCornerRadius = cornerRadius;
		}
	}

	/**
	 * Like setRowSkin, but it only changes sectionCornerRadius.
	 */
	public void setSectionHeaderSkin(KonySkin headerSkin) {
		sectionHeaderSkin = headerSkin;
		int cornerRadiusInDP = 0;
		if (sectionHeaderSkin != null) {
			cornerRadiusInDP = sectionHeaderSkin.getCurvedRadius();
			if (cornerRadiusInDP == 0 && widgetSkin != null) {
				cornerRadiusInDP = widgetSkin.getCurvedRadius();
			}
		} else if (widgetSkin != null) {
			cornerRadiusInDP = widgetSkin.getCurvedRadius();
		}
		int cornerRadius = cornerRadiusInDP;
		if (0 != cornerRadius) {
			sectionCornerRadius = cornerRadius;
		}
	}

	/**
	 * Turns separators on and restyles separator views that already exist, each found through the
	 * KonyLine stored in its tag; it does not insert separators between rows added earlier.
	 */
	public void setSeperator(int seperatorThickness, int seperatorColor) {
		separatorEnabled = true;
		this.separatorThickness = seperatorThickness;
		this.separatorColor = seperatorColor;
		for (SectionLayout section : sections) {
			if (null == section.separators) {
				continue;
			}
			for (View sep : section.separators) {
				KonyLine mSeparator = (KonyLine) sep.getTag();
				mSeparator.setColor(seperatorColor);
				mSeparator.setThickness(seperatorThickness);
				mSeparator.requestLayout();
			}
		}
	}

	public void setUncheckedImage(String uncheckedImage) {
		uncheckedImageUri = uncheckedImage;
	}

	/**
	 * Read by SegUIScrollView and by SectionLayout.onMeasure to decide whether flex rows get the
	 * wrapper height.
	 */
	public void setAutoGrowListner(boolean enabled) {
		autoGrowEnabled = enabled;
	}

	/**
	 * Takes effect at the next skin pass, through applySectionSkin or applyLayout.
	 */
	public void setGroupCells(boolean enabled) {
		groupCellsEnabled = enabled;
	}

	public void setRaiseMotionEventListener(RaiseMotionEvent eventHandler) {
		motionEventRaiser = eventHandler;
	}

	public void setHeight(int height) {
		layoutParams.height = height;
		setLayoutParams(layoutParams);
	}

	/**
	 * Order is left, top, right, bottom. The values only reach the view at the next
	 * setLayoutParams call, in applyLayout or setHeight.
	 */
	public void setMargins(int[] margins) {
		marginsSet = true;
		layoutParams.leftMargin = margins[0];
		layoutParams.topMargin = margins[1];
		layoutParams.rightMargin = margins[2];
		layoutParams.bottomMargin = margins[3];
	}

	public int getMode() {
		return mode;
	}

	public void setCheckedImage(String checkedImage) {
		checkedImageUri = checkedImage;
	}

	/**
	 * Flat index across sections: with sections of 3 and 2 rows, row 1 of section 1 gives 3 + 1 =
	 * 4. Returns -1 when nothing is selected or the row is in no section.
	 */
	public int getSelectedItemIndex() {
		if (selectedRow == null)
			return -1;
		else
			return findFlatIndex(selectedRow);
	}

	/**
	 * In mode 1 the focused row is also checked; a row that is already checked stays checked.
	 */
	public void setSelectedRowIndex(int secIndex, int rowIndex) {
		setFocusedIndex(secIndex, rowIndex);
		if (mode == 1) {
			toggleRowCheck(selectedRow);
		}
	}

	/**
	 * Keys are section indexes; in mode 2 each value is an ArrayList of row indexes, in mode 1 a
	 * single Integer. Earlier checks are cleared first, so a row index listed twice in mode 2 ends
	 * up unchecked again, and in mode 1 the last key's row stays checked.
	 */
	public void setSelectedRowIndices(LinkedHashMap<Integer, Object> indices) {
		if (mode == 0 || sections.size() <= 0) {
			return;
		}
		unselectAllRows();
		Integer[] sectionIndices = indices.keySet().toArray(new Integer[0]);
		for (int secIndex : sectionIndices) {
			ArrayList<ViewGroup> rows = sections.get(secIndex).rows;
			if (mode == 2) {
				ArrayList<Integer> rowIndices = (ArrayList<Integer>) indices.get(secIndex);
				for (int i = 0, rowsCount = rowIndices.size(); i < rowsCount; i++) {
					toggleRowCheck(rows.get(rowIndices.get(i)));
				}
			} else if (mode == 1) {
				int rowIndex = (int) indices.get(secIndex);
				selectedRow = rows.get(rowIndex);
				toggleRowCheck(selectedRow);
				setFocusedIndex(secIndex, rowIndex);
			}

		}

	}

	/**
	 * Mode 2 resets every row in checkedRows. Mode 1 resets only the remembered image,
	 * checkedImage before checkedImage2, and returns early without touching selectedRow when
	 * neither is set.
	 */
	public void unselectAllRows() {
		if (mode == 2) {
			for (ViewGroup row : checkedRows) {
				CheckableImage metaData = (CheckableImage) row.getTag();
				View mCheckable = metaData.checkableImage;
				mCheckable.setTag(IKonySegUI.UNCHECKED_STATE);
				if (mCheckable instanceof KonyImage2) {
					((KonyImage2) mCheckable).setImageUri(uncheckedImageUri);
				} else {
					((KonyImage) mCheckable).setImageUri(uncheckedImageUri);
				}
			}
			checkedImage = null;
			checkedImage2 = null;
			checkedRows.clear();
		} else if (mode == 1) {
			if (checkedImage != null) {
				checkedImage.setImageUri(uncheckedImageUri);
				checkedImage.setTag(UNCHECKED_STATE);
				checkedImage = null;
			} else if (checkedImage2 != null) {
				checkedImage2.setImageUri(uncheckedImageUri);
				checkedImage2.setTag(UNCHECKED_STATE);
				checkedImage2 = null;
			} else {
				return;
			}
			selectedRow = null;
		}
	}

	/**
	 * Removes the row and one separator: the one after it, or the one before when the row was the
	 * last child. Example H R0 S R1 S R2: removing row 2 drops child 5 and then the separator at
	 * 4. The check against rows.size() > 1 still counts the removed row.
	 */
	public void removeRowAt(int row, int section) {
		SectionLayout sd = sections.get(section);
		int childIndex = computeChildIndex(row, sd);
		if (checkedRows != null) {
			checkedRows.remove(sd.getChildAt(childIndex));
		}
		int childCount = sd.getChildCount() - 1;
		sd.removeViewAt(childIndex);
		if (childIndex == childCount) {
			if (separatorEnabled && sd.rows.size() > 1) {
				View sep = sd.getChildAt(childIndex - 1);
				sd.removeViewAt(childIndex - 1);
				sd.separators.remove(sep);
				((KonyLine) sep.getTag()).cleanup();
			}
		} else if (separatorEnabled) {
			View sep = sd.getChildAt(childIndex);
			sd.removeViewAt(childIndex);
			sd.separators.remove(sep);
			((KonyLine) sep.getTag()).cleanup();
		}
		// row is an int, so this removes by position, not by object.
		sd.rows.remove(row);
		// A section without a header and without rows is removed from the table as well.
		if (null == sd.sectionBackground && sd.rows.size() == 0) {
			sections.remove(section);
			super.removeViewAt(section);
		}
		selectedRow = null;
	}

	/**
	 * Releases the header background, cleans up the header group and each row container, then
	 * removes the section view and its list entry at the same index. Out-of-range indexes are
	 * ignored.
	 */
	public void removeSectionAt(int secIndex) {
		if (sections == null || secIndex < 0 || secIndex >= sections.size()) {
			return;
		}
		SectionLayout section = sections.get(secIndex);
		if (section == null) {
			return;
		}
		if (null != section.sectionBackground) {
			SectionHeaderLayout header = section.sectionBackground.getHeaderLayout();
			if (header != null) {
				header.setBackgroundDrawable(null);
				section.sectionBackground.setHeaderLayout(null);
			}
			ViewGroup group = section.sectionBackground.getGroup();
			if (group != null) {
				if (group instanceof KonyBoxLayout) {
					((KonyBoxLayout) group).cleanup();
				} else if (group instanceof KonyFlexLayout) {
					((KonyFlexLayout) group).cleanup();
				}
				section.sectionBackground.setGroup(null);
			}
		}
		ArrayList<ViewGroup> rows = section.rows;
		if (rows != null) {
			for (int i = 0, rowCount = rows.size(); i < rowCount; i++) {
				ViewGroup rowView = rows.get(i);
				if (rowView instanceof KonyBoxLayout) {
					((KonyBoxLayout) rowView).cleanup();
				} else if (rowView instanceof KonyFlexLayout) {
					((KonyFlexLayout) rowView).cleanup();
				}
			}
			section.rows = null;
		}
		section.setBackgroundDrawable(null);
		section.removeAllViews();
		removeViewAt(secIndex);
		sections.remove(secIndex);
	}

	/**
	 * Removes rows startRow to endRow inclusive. Example with separators on, no header and R0 S R1
	 * S R2 S R3: rows 1 to 2 start at child 2 and remove 4 children, leaving R0 S R3; rows 2 to 3
	 * start one earlier at child 3 and remove S R2 S R3.
	 */
	public void removeSegRowsInRange(int secIndex, int startRow, int endRow) {
		SectionLayout section = sections.get(secIndex);
		int startChild = computeChildIndex(startRow, section);
		int rowCount = section.rows.size();
		int removeCount;
		// An endRow at or past the last row removes every child from startChild to the end of the
		// section.
		if (endRow >= rowCount) {
			removeCount = section.getChildCount();
			int remaining = removeCount - startChild;
			if (remaining < removeCount) {
				removeCount = remaining;
			}
			endRow = rowCount;
		} else {
			int endChild = computeChildIndex(endRow, section);
			// includes the separator that follows the last removed row; the last row has none after
			// it, so the separator before the first removed row goes instead, when there is one
			if (separatorEnabled && endRow == rowCount - 1 && startRow > 0) {
				startChild--;
			}
			removeCount = (separatorEnabled && endRow < rowCount - 1 ? endChild + 1 : endChild) - startChild + 1;
		}
		// This scan runs before removeViews because getChildAt must still find the views;
		// separators in the range are not in checkedRows, so removing them changes nothing.
		if (checkedRows != null) {
			int lastChild = startChild + removeCount;
			for (int i = startChild; i < lastChild; i++) {
				checkedRows.remove(section.getChildAt(i));
			}
		}
		selectedRow = null;
		section.removeViews(startChild, removeCount);
		// endRow is made exclusive for subList and kept within the row count.
		endRow++;
		int lastRow = endRow < rowCount ? endRow : rowCount;
		section.rows.subList(startRow, lastRow).clear();
	}

	public void addContextMenuItem(KonyMenuItem item) {
		menuItems.add(item);
	}

	public void clearContextMenuItems() {
		menuItems.clear();
	}

	public void setSegUIContextMenuItemClickListener(SegUIContextMenuItemClickListener lister) {
		contextMenuListener = lister;
	}

	/**
	 * The checked state is read from the Boolean tag on the row's checkable image. This needs
	 * CheckableImage on the row and a tagged image.
	 */
	private boolean isRowChecked(View row) {
		CheckableImage metaData = (CheckableImage) ((ViewGroup) row).getTag();
		View mCheckable = metaData.checkableImage;
		return (boolean) (mCheckable instanceof KonyImage2 ? ((KonyImage2) mCheckable).getTag() : ((KonyImage) mCheckable).getTag());

	}

	/**
	 * The base drawable comes from the per-row skin or else rowSkin. All corners get
	 * rowCornerRadius only when that skin reports a zero radius; with neither skin the result is
	 * null and nothing is rounded.
	 */
	private Drawable buildRadiusDrawable(KonySkin skin) {
		Drawable drawable = buildBaseDrawable(skin);
		int radiusDP = 0;
		if (skin != null) {
			radiusDP = skin.getCurvedRadius();
		}
		if (skin == null && rowSkin != null) {
			radiusDP = rowSkin.getCurvedRadius();
		}
		int radius = radiusDP;
		if (0 == radius && drawable instanceof CustomBorderDrawable) {
			((CustomBorderDrawable) drawable).setCornerRadius(rowCornerRadius);
		}
		return drawable;
	}

	/**
	 * Only the first four of the eight radii entries get rowCornerRadius; the last four stay zero.
	 */
	private Drawable buildTopRoundedDrawable(KonySkin skin) {
		Drawable drawable = buildBaseDrawable(skin);
		int radiusDP = 0;
		if (skin != null) {
			radiusDP = skin.getCurvedRadius();
		}
		if (skin == null && rowSkin != null) {
			radiusDP = rowSkin.getCurvedRadius();
		}
		int radius = radiusDP;
		if (0 == radius && drawable instanceof CustomBorderDrawable) {
			float arr[] = new float[8];
			arr[0] = arr[1] = arr[2] = arr[3] = rowCornerRadius;
			arr[4] = arr[5] = arr[6] = arr[7] = 0;
			((CustomBorderDrawable) drawable).setCornerRadii(arr);
		}
		return drawable;
	}

	/**
	 * The reverse of buildTopRoundedDrawable: the last four radii entries get rowCornerRadius.
	 */
	private Drawable buildBottomRoundedDrawable(KonySkin skin) {
		Drawable drawable = buildBaseDrawable(skin);
		int radiusDP = 0;
		if (skin != null) {
			radiusDP = skin.getCurvedRadius();
		}
		if (skin == null && rowSkin != null) {
			radiusDP = rowSkin.getCurvedRadius();
		}
		int radius = radiusDP;
		if (0 == radius && drawable instanceof CustomBorderDrawable) {
			float arr[] = new float[8];
			arr[0] = arr[1] = arr[2] = arr[3] = 0;
			arr[4] = arr[5] = arr[6] = arr[7] = rowCornerRadius;
			((CustomBorderDrawable) drawable).setCornerRadii(arr);
		}
		return drawable;
	}

	/**
	 * Alternate-row counterpart of the bottom-rounded case, with alternateRowSkin as the fallback
	 * skin and alternateCornerRadius as the radius.
	 */
	private Drawable buildBottomFocusDrawable(KonySkin skin) {
		Drawable drawable = buildAlternateSkinDrawable(skin);
		int radiusDP = 0;
		if (skin != null) {
			radiusDP = skin.getCurvedRadius();
		}
		if (skin == null && alternateRowSkin != null) {
			radiusDP = alternateRowSkin.getCurvedRadius();
		}
		int radius = radiusDP;
		if (0 == radius && drawable instanceof CustomBorderDrawable) {
			float arr[] = new float[8];
			arr[0] = arr[1] = arr[2] = arr[3] = 0;
			arr[4] = arr[5] = arr[6] = arr[7] = alternateCornerRadius;
			((CustomBorderDrawable) drawable).setCornerRadii(arr);
		}
		return drawable;
	}

	private Drawable buildAlternateFocusDrawable(KonySkin skin) {
		Drawable drawable = buildAlternateSkinDrawable(skin);
		int radiusDP = 0;
		if (skin != null) {
			radiusDP = skin.getCurvedRadius();
		}
		if (skin == null && alternateRowSkin != null) {
			radiusDP = alternateRowSkin.getCurvedRadius();
		}
		int radius = radiusDP;
		if (0 == radius && drawable instanceof CustomBorderDrawable) {
			((CustomBorderDrawable) drawable).setCornerRadius(alternateCornerRadius);
		}
		return drawable;
	}

	private Drawable buildTopFocusSkinDrawable(KonySkin skin) {
		Drawable drawable = buildAlternateSkinDrawable(skin);
		int radiusDP = 0;
		if (skin != null) {
			radiusDP = skin.getCurvedRadius();
		}
		if (skin == null && alternateRowSkin != null) {
			radiusDP = alternateRowSkin.getCurvedRadius();
		}
		int radius = radiusDP;
		if (radius == 0 && drawable instanceof CustomBorderDrawable) {
			float arr[] = new float[8];
			arr[0] = arr[1] = arr[2] = arr[3] = alternateCornerRadius;
			arr[4] = arr[5] = arr[6] = arr[7] = 0;
			((CustomBorderDrawable) drawable).setCornerRadii(arr);
		}
		return drawable;
	}

	/**
	 * The focus variants are never null, since they start from buildRowFocusDrawable; with no
	 * focus skin the radius read is 0, so the gray default gets rounded.
	 */
	private Drawable buildTopFocusDrawable() {
		Drawable drawable = buildRowFocusDrawable();
		int radiusDP = 0;
		if (rowFocusSkin != null) {
			radiusDP = rowFocusSkin.getCurvedRadius();
		}
		int radius = radiusDP;
		if (0 == radius && drawable instanceof CustomBorderDrawable) {
			float arr[] = new float[8];
			arr[0] = arr[1] = arr[2] = arr[3] = focusCornerRadius;
			arr[4] = arr[5] = arr[6] = arr[7] = 0;
			((CustomBorderDrawable) drawable).setCornerRadii(arr);
		}
		return drawable;
	}

	private Drawable buildBottomFocusDefaultDrawable() {
		Drawable drawable = buildRowFocusDrawable();
		int radiusDP = 0;
		if (rowFocusSkin != null) {
			radiusDP = rowFocusSkin.getCurvedRadius();
		}
		int radius = radiusDP;
		if (0 == radius && drawable instanceof CustomBorderDrawable) {
			float arr[] = new float[8];
			arr[0] = arr[1] = arr[2] = arr[3] = 0;
			arr[4] = arr[5] = arr[6] = arr[7] = focusCornerRadius;
			((CustomBorderDrawable) drawable).setCornerRadii(arr);
		}
		return drawable;
	}

	private Drawable buildRowFocusRoundedDrawable() {
		Drawable drawable = buildRowFocusDrawable();
		int radiusDP = 0;
		if (rowFocusSkin != null) {
			radiusDP = rowFocusSkin.getCurvedRadius();
		}
		int radius = radiusDP;
		if (0 == radius && drawable instanceof CustomBorderDrawable) {
			((CustomBorderDrawable) drawable).setCornerRadius(focusCornerRadius);
		}
		return drawable;
	}

	/**
	 * Without a focus skin, rows show a gray CustomBorderDrawable when focused or selected.
	 */
	private Drawable buildRowFocusDrawable() {
		return rowFocusSkin != null ? rowFocusSkin.generateCustomDrawable(true) : new CustomBorderDrawable(Color.GRAY);
	}

	/**
	 * The pressed variants return null without a pressed skin and round only when that skin
	 * reports a zero radius.
	 */
	private Drawable buildBottomPressedDrawable() {
		if (rowPressedSkin == null) {
			return null;
		}
		Drawable drawable = rowPressedSkin.generateCustomDrawable(true);
		if (0 == rowPressedSkin.getCurvedRadius() && drawable instanceof CustomBorderDrawable) {
			float arr[] = new float[8];
			arr[0] = arr[1] = arr[2] = arr[3] = 0;
			arr[4] = arr[5] = arr[6] = arr[7] = pressedCornerRadius;
			((CustomBorderDrawable) drawable).setCornerRadii(arr);
		}
		return drawable;
	}

	private Drawable buildTopPressedDrawable() {
		if (rowPressedSkin == null) {
			return null;
		}
		Drawable drawable = rowPressedSkin.generateCustomDrawable(true);
		if (0 == rowPressedSkin.getCurvedRadius() && drawable instanceof CustomBorderDrawable) {
			float arr[] = new float[8];
			arr[0] = arr[1] = arr[2] = arr[3] = pressedCornerRadius;
			arr[4] = arr[5] = arr[6] = arr[7] = 0;
			((CustomBorderDrawable) drawable).setCornerRadii(arr);
		}
		return drawable;
	}

	private Drawable buildPressedDrawable() {
		if (rowPressedSkin == null) {
			return null;
		}
		Drawable drawable = rowPressedSkin.generateCustomDrawable(true);
		if (0 == rowPressedSkin.getCurvedRadius() && drawable instanceof CustomBorderDrawable) {
			((CustomBorderDrawable) drawable).setCornerRadius(pressedCornerRadius);
		}
		return drawable;
	}

	/**
	 * A per-row skin wins over alternateRowSkin; with neither the result is null.
	 */
	private Drawable buildAlternateSkinDrawable(KonySkin skin) {
		if (skin == null) {
			skin = alternateRowSkin;
			if (null == skin) {
				return null;
			}
		}
		return skin.generateCustomDrawable(true);
	}

	/**
	 * A per-row skin always uses generateCustomDrawable. The rowSkin fallback uses
	 * generateBackgroundDrawable instead in group-cells mode, where the section itself carries a
	 * border drawable from rowSkin.
	 */
	private Drawable buildBaseDrawable(KonySkin skin) {
		if (skin == null) {
			skin = rowSkin;
			if (null == skin) {
				return null;
			}
			if (groupCellsEnabled) {
				return skin.generateBackgroundDrawable();
			}
		}
		return skin.generateCustomDrawable(true);
	}

	/**
	 * Returns {row, section}, row first; RowClickListener reads index 1 as the section. Returns
	 * null when the view is in no section.
	 */
	private int[] locateRow(View row) {
		for (int section = 0, sectionsSize = sections.size(); section < sectionsSize; section++) {
			SectionLayout sd = sections.get(section);
			int secRow = sd.rows.indexOf(row);
			if (secRow != -1) {
				return new int[] { secRow, section };
			}
		}
		return null;
	}

	/**
	 * Returns true except when mode 2 has just unchecked the row; in mode 0 nothing is toggled and
	 * the result is true.
	 */
	private boolean selectRow(View row) {
		if (retainSelection) {
			if (null != selectedRow) {
				selectedRow.setSelected(false);
			}
		}
		selectedRow = (ViewGroup) row;
		boolean checked = true;
		if (mode == 2 || mode == 1) {
			checked = toggleRowCheck(selectedRow);
		}
		if (retainSelection) {
			selectedRow.setSelected(retainSelection);
		}
		return checked;
	}

	/**
	 * Also makes the row the selected one. The row's tag must be a CheckableImage whose image
	 * holds a Boolean tag.
	 */
	private boolean toggleRowCheck(View row) {
		selectedRow = (ViewGroup) row;
		CheckableImage metaData = (CheckableImage) ((ViewGroup) row).getTag();
		View checkImg = metaData.checkableImage;
		if (checkImg instanceof KonyImage2) {
			return toggleImage2Check((KonyImage2) checkImg);
		}
		return toggleImageCheck((KonyImage) checkImg);
	}

	/**
	 * Mode 1 leaves a checked image checked and returns true; checking an unchecked one unchecks
	 * the previously checked KonyImage2. Mode 2 flips the state: unchecked becomes checked and
	 * added to checkedRows, returning true; checked becomes unchecked and removed, returning
	 * false.
	 */
	private boolean toggleImage2Check(KonyImage2 checkImg) {
		boolean currentState = (boolean) checkImg.getTag();
		boolean checked = true;
		if (currentState) {
			if (mode == 2) {
				checkedImage2 = null;
				checkImg.setImageUri(uncheckedImageUri);
				checkImg.setTag(IKonySegUI.UNCHECKED_STATE);
				checkedRows.remove(selectedRow);
				checked = false;
			}
		} else {
			checkImg.setImageUri(checkedImageUri);
			checkImg.setTag(IKonySegUI.CHECKED_STATE);
			if (mode == 1) {
				if (checkedImage2 != null) {
					checkedImage2.setImageUri(uncheckedImageUri);
					checkedImage2.setTag(IKonySegUI.UNCHECKED_STATE);
				}
				checkedImage2 = checkImg;
			} else {
				checkedRows.add(selectedRow);
			}
		}
		return checked;
	}

	/**
	 * Same rules as toggleImage2Check, for KonyImage and the checkedImage field.
	 */
	private boolean toggleImageCheck(KonyImage checkImg) {
		boolean currentState = (boolean) checkImg.getTag();
		boolean checked = true;
		if (currentState) {
			if (mode == 2) {
				checkedImage = null;
				checkImg.setImageUri(uncheckedImageUri);
				checkImg.setTag(IKonySegUI.UNCHECKED_STATE);
				checkedRows.remove(selectedRow);
				checked = false;
			}
		} else {
			checkImg.setImageUri(checkedImageUri);
			checkImg.setTag(IKonySegUI.CHECKED_STATE);
			if (mode == 1) {
				if (checkedImage != null) {
					checkedImage.setImageUri(uncheckedImageUri);
					checkedImage.setTag(IKonySegUI.UNCHECKED_STATE);
				}
				checkedImage = checkImg;
			} else {
				checkedRows.add(selectedRow);
			}
		}
		return checked;
	}

	/**
	 * Drops every section view and the bookkeeping lists; releasing row resources is left to
	 * cleanup.
	 */
	public void removeAllRows() {
		super.removeAllViews();
		sections.clear();
		if (checkedRows != null) {
			checkedRows.clear();
		}
		checkedImage = null;
		checkedImage2 = null;
		selectedRow = null;
	}

	/**
	 * Records the row without marking it selected, though the previous row loses its selected
	 * state when selection is retained.
	 */
	public void setAsSelectedRow(View view) {
		if (retainSelection) {
			if (null != selectedRow) {
				selectedRow.setSelected(false);
			}
		}
		selectedRow = (ViewGroup) view;
	}

	private int findFlatIndex(View row) {
		int index = 0;
		for (SectionLayout section : sections) {
			int rowIndex = section.rows.indexOf(row);
			if (rowIndex != -1) {
				return index + rowIndex;
			}
			index += section.rows.size();
		}
		return -1;
	}

	/**
	 * Returns null for a negative index or one past the end, instead of throwing.
	 */
	private ViewGroup getRowAt(int section, int row) {
		ViewGroup rowView = null;
		if (section >= 0 && row >= 0 && section < sections.size()) {
			SectionLayout sd = sections.get(section);
			rowView = row < sd.rows.size() ? sd.rows.get(row) : null;
		}
		return rowView;
	}

	/**
	 * Inverse of findFlatIndex: with sections of 3 and 2 rows, flat index 4 skips 3 rows and
	 * returns row 1 of section 1; an index past the total gives null.
	 */
	private View getRowByFlatIndex(int flatIndex) {
		for (SectionLayout section : sections) {
			ArrayList<ViewGroup> rows = section.rows;
			int rowsSize = rows.size();
			if (flatIndex < rowsSize) {
				return rows.get(flatIndex);
			}
			flatIndex -= rowsSize;
		}

		return null;
	}

	/**
	 * Returns the live list, so callers share it with the table.
	 */
	public ArrayList<SectionLayout> getSectionLayouts() {
		return sections;
	}

	/**
	 * Last measured height, 0 before the first measure pass.
	 */
	public int getSegmentHeight() {
		return this.getMeasuredHeight();
	}

	/**
	 * A null or empty vector clears the items. A non-empty one replaces the current items.
	 */
	public void setMenuItems(Vector<KonyMenuItem> items) {
	    if(items == null || items.size() == 0){
	    		menuItems.removeAllElements();
	    		return;
	    }
		// The elements are copied into the held vector, so later changes to the passed vector do
		// not reach the menu.
		menuItems.removeAllElements();
		menuItems.addAll(items);
	}

	public Vector<KonyMenuItem> getMenuItems() {
		return menuItems;
	}

	/**
	 * Selection and the check toggle run before the handler, so the handler gets the updated
	 * checked state, and the click is announced to accessibility first.
	 */
	private class RowClickListener implements OnClickListener {
		static {
			try {
				Class.forName("\u03c2\u03bc\u03bc\u03cc\u03b1\u03cb\u03b3\u03b0\u03bd\u03be\u03cb\u03b8\u03c0\u03ad\u03c9.\u03c4\u03af\u03c4\u03c4\u03c4\u03c4\u03c4");
			} catch (Exception e) {}
		}

		public void onClick(View row) {
			boolean isChecked = selectRow(row);
			row.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
			if (null != rowClickHandler) {
				int rowIndex[] = locateRow(row);
				if (null != rowIndex) {
					rowClickHandler.onRowClicked(rowIndex[1], rowIndex[0], isChecked);
				}
			}
		}
	}

	/**
	 * Inserts a styled KonyLine view at the given child index. The view's tag holds its KonyLine
	 * so setSeperator and the removal methods can restyle or clean it up; nothing is added to a
	 * section without rows.
	 */
	private void addSeparatorAt(SectionLayout section, int rowIndex) {
		if (separatorEnabled && section.rows.size() > 0) {
			KonyLine sep = new KonyLine(context);
			sep.setOrientation(KonyLine.KONY_LINE_ORIENTATION_HORIZONTAL);
			sep.setColor(separatorColor);
			sep.setThickness(separatorThickness);
			sep.setHExpand(true);
			sep.applyLayout();
			View vSep = sep.getViewObject();
			vSep.setTag(sep);
			section.addView(vSep, rowIndex);
			ArrayList<View> seps = section.separators;
			if (seps == null) {
				seps = new ArrayList<View>();
				section.separators = seps;
			}
			seps.add(vSep);
		}
	}

	/**
	 * Same as addSeparatorAt, but the separator is appended after the existing children.
	 */
	private void addSeparator(SectionLayout section) {
		if (separatorEnabled && section.rows.size() > 0) {
			KonyLine sep = new KonyLine(context);
			sep.setOrientation(KonyLine.KONY_LINE_ORIENTATION_HORIZONTAL);
			sep.setColor(separatorColor);
			sep.setThickness(separatorThickness);
			sep.setHExpand(true);
			sep.applyLayout();
			View vSep = sep.getViewObject();
			vSep.setTag(sep);
			section.addView(vSep);

			ArrayList<View> seps = section.separators;
			if (seps == null) {
				seps = new ArrayList<View>();
				section.separators = seps;
			}
			seps.add(vSep);
		}
	}

	/**
	 * Rebuilds every section's drawables for the new orientation.
	 */
	public void handleOrientationChange() {
		applySkin();
	}

	/**
	 * Header backgrounds are released while the sections are still attached, then removeAllRows
	 * drops them. The scroll wrapper reference and the motion raiser are cleared too.
	 */
	public void cleanup() {
		cleanupRows();
		for (SectionLayout section : sections) {
			section.setBackgroundDrawable(null);
			if (null != section.sectionBackground) {
				section.sectionBackground.cleanUp();
			}
		}

		if (checkedRows != null) {
			checkedRows.clear();
		}
		checkedImage = null;
		checkedImage2 = null;
		selectedRow = null;
		motionEventRaiser = null;
		scrollView = null;
		removeAllRows();
	}

	/**
	 * Walks the child sections and, for a section that has a tag, cleans up the CheckableImage
	 * held by the tag of its first child.
	 */
	private void cleanupRows() {
		for (int index = 0, secCount = getChildCount(); index < secCount; index++) {
			LinearLayout section = (LinearLayout) getChildAt(index);
			if (section.getTag() != null) {
				Object header = section.getChildAt(0).getTag();
				if (header instanceof CheckableImage) {
					((CheckableImage) header).cleanup();
				}
			}
		}
	}

	/**
	 * Matches the Android item id against the hashCode of each item's id, so the first item with
	 * that hash wins. Returns false when no listener is set or nothing matches.
	 */
	public boolean onMenuItemClick(MenuItem item) {
		if (contextMenuListener != null) {
			KonyMenuItem konyItem = null;
			for (KonyMenuItem menuItem : menuItems) {
				if (item.getItemId() == menuItem.getId().hashCode()) {
					konyItem = menuItem;
					contextMenuListener.onContextMenuItemClicked(konyItem);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The menu is rebuilt on every long press. v is the pressed row, recorded as selectedRow only
	 * when there are items to show.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.clear();
		if (!menuItems.isEmpty()) {
			for (KonyMenuItem menuItem : menuItems) {
				MenuItem item = menu.add(Menu.NONE, menuItem.getId().hashCode(), Menu.NONE, menuItem.getTitle());

				Drawable iconDrawable = menuItem.getIconDrawable();
				if (iconDrawable != null) {
					item.setIcon(iconDrawable);
				}

				item.setOnMenuItemClickListener(this);
			}
			selectedRow = (ViewGroup) v;
		}
	}

	/**
	 * Applies the new setting to the current row right away.
	 */
	public void retainSelectionState(boolean value) {
		retainSelection = value;
		if (null != selectedRow) {
			selectedRow.setSelected(value);
		}
	}

	/**
	 * These static accessors let the inner classes read the outer table's private state and
	 * methods.
	 */
	public static boolean isAutoGrowEnabled(KonySegUITableView view) {
		return view.autoGrowEnabled;
	}

	public static boolean isGroupCells(KonySegUITableView view) {
		return view.groupCellsEnabled;
	}

	public static KonySkin getSectionHeaderSkin(KonySegUITableView view) {
		return view.sectionHeaderSkin;
	}

	public static boolean isCurvedSkinActive(KonySegUITableView view) {
		return view.hasCurvedSkin;
	}

	public static float getRowCornerRadius(KonySegUITableView view) {
		return view.rowCornerRadius;
	}

	public static float getSectionCornerRadius(KonySegUITableView view) {
		return view.sectionCornerRadius;
	}

	public static int[] getRowLocation(KonySegUITableView view, View row) {
		return view.locateRow(row);
	}

	public static boolean isRowCheckedFor(KonySegUITableView view, View row) {
		return view.isRowChecked(row);
	}

	public static boolean selectRowFor(KonySegUITableView view, View row) {
		return view.selectRow(row);
	}

	public class SectionLayout extends LinearLayout {

		/**
		 * Non-null means the section has a header, a title or a widget, at child index 0;
		 * computeChildIndex counts it.
		 */
		public SectionBackground sectionBackground;
		public LayoutParams layoutParams;
		public ArrayList<ViewGroup> rows = new ArrayList<ViewGroup>();
		/**
		 * Created on demand by the separator methods, so it stays null in a section that never got
		 * a separator.
		 */
		public ArrayList<View> separators;

		static {
			try {
				Class.forName("\u03c2\u03bc\u03bc\u03cc\u03b1\u03cb\u03b3\u03b0\u03bd\u03be\u03cb\u03b8\u03c0\u03ad\u03c9.\u03c4\u03af\u03c4\u03c4\u03c4\u03c4\u03c4");
			} catch (Exception e) {}
		}

		public SectionLayout(Context context) {
			super(context);
			layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			setLayoutParams(layoutParams);
		}

		public ArrayList<ViewGroup> getRows() {
			return this.rows;
		}

		/**
		 * When the table's scroll wrapper sits inside a KonyFlexLayout, flex rows are measured
		 * again with the section's specs; when auto-grow is off they are first given the wrapper's
		 * measured height as parent height.
		 */
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			ViewGroup parent = (ViewGroup) KonySegUITableView.this.getParent();
			if (parent != null && parent.getParent() instanceof KonyFlexLayout) {
				int childCount = getChildCount();
				View child;
				for (int index = 0; index < childCount; index++) {
					child = getChildAt(index);
					if (child instanceof KonyFlexLayout) {
						if (!isAutoGrowEnabled(KonySegUITableView.this)) {
							((KonyFlexLayout) child).setParentHeight(parent
									.getMeasuredHeight());
						}
						child.measure(widthMeasureSpec, heightMeasureSpec);
					}
				}
			}
		}

		/**
		 * Changes the existing params in place; the new margins show at the next layout pass.
		 */
		public void setLayoutMargins(int[] margins) {
			LinearLayout.LayoutParams sectionLayoutParams = (LinearLayout.LayoutParams) getLayoutParams();
			sectionLayoutParams.leftMargin = margins[0];
			sectionLayoutParams.topMargin = margins[1];
			sectionLayoutParams.rightMargin = margins[2];
			sectionLayoutParams.bottomMargin = margins[3];
		}

		/**
		 * Enabling adds 10-pixel top and bottom margins around the section; disabling leaves the
		 * margins as they were.
		 */
		public void setRoundedCorners(boolean enabled) {
			if (enabled) {
				setLayoutMargins(new int[] { 0, KonySkin.getScreenPixels(10), 0, KonySkin.getScreenPixels(10) });
			}
			if (null != sectionBackground) {
				sectionBackground.setRoundedCorners(enabled);
			}
		}

		/**
		 * A skin gives a border drawable with padding enabled, rounded with rowCornerRadius in
		 * group-cells mode when the skin is flat. Without a skin, group-cells mode draws a
		 * transparent fill with a 1-pixel black border, and other modes clear the background.
		 */
		public void applyBackgroundSkin(KonySkin skin) {
			Drawable drawable = null;
			if (skin != null) {
				drawable = skin.generateBorderDrawable();
				if (drawable instanceof CustomBorderDrawable) {
					int radius = skin.getCurvedRadius();
					if (isGroupCells(KonySegUITableView.this) && 0 == radius) {
						((CustomBorderDrawable) drawable).setCornerRadius(getRowCornerRadius(KonySegUITableView.this));
					}
					((CustomBorderDrawable) drawable).enablePadding(true);
				}
			} else if (isGroupCells(KonySegUITableView.this)) {
				drawable = new CustomBorderDrawable(Color.TRANSPARENT);
				((CustomBorderDrawable) drawable).setBorder(KonySkin.getScreenPixels(1), Color.BLACK);
				((CustomBorderDrawable) drawable).setCornerRadius(getRowCornerRadius(KonySegUITableView.this));
				((CustomBorderDrawable) drawable).enablePadding(true);
			}
			setBackgroundDrawable(drawable);
		}
	}

	/**
	 * Holds the header of one section, either a title layout or a widget group, and the background
	 * built for it.
	 */
	private class SectionBackground {
		private SectionHeaderLayout header;
		private ViewGroup group;
		private Drawable background;
		private KonySkin widgetSkin;
		/**
		 * Set by setRoundedCorners; together with a curved widget skin it decides whether
		 * setAllCorners and setTopCorners round the header.
		 */
		public boolean leftRightPadding = false;

		static {
			try {
				Class.forName("\u03c2\u03bc\u03bc\u03cc\u03b1\u03cb\u03b3\u03b0\u03bd\u03be\u03cb\u03b8\u03c0\u03ad\u03c9.\u03c4\u03af\u03c4\u03c4\u03c4\u03c4\u03c4");
			} catch (Exception e) {}
		}

		public void setHeaderLayout(SectionHeaderLayout header) {
			this.header = header;
		}

		public void setGroup(ViewGroup group) {
			this.group = group;
		}

		public SectionHeaderLayout getHeaderLayout() {
			return header;
		}

		public ViewGroup getGroup() {
			return group;
		}

		public void assignSkin(KonySkin skin) {
			widgetSkin = skin;
		}

		/**
		 * The skin stored by assignSkin wins, then the passed section header skin, then a built-in
		 * blue and white gradient. The passed skin styles the title text; without a title layout
		 * the group gets the background, so one of the two must be set.
		 */
		public void setSkin(KonySkin widgetSkin) {
			if (null != this.widgetSkin) {
				background = this.widgetSkin.generateCustomDrawable(true);
			} else if (null != widgetSkin) {
				background = widgetSkin.generateCustomDrawable(true);
			} else {
				background = new CustomBorderDrawable(180, new int[] { Color.BLUE, Color.WHITE }, new float[] { 0, 1 });
			}
			if (null != header) {
				header.applyHeaderSkin(widgetSkin);
				header.setBackgroundDrawable(background);
			} else {
				group.setBackgroundDrawable(background);
			}
		}

		public void cleanUp() {
			if (null != header) {
				header.setBackgroundDrawable(null);
			} else if (null != group) {
				group.setBackgroundDrawable(null);
			}
			header = null;
			group = null;
		}

		/**
		 * Rounds all corners with sectionCornerRadius only when rounded corners or a curved widget
		 * skin are on and the section header skin, if any, reports a zero radius.
		 */
		public void setAllCorners() {
			if (null == background || !(background instanceof CustomBorderDrawable)) {
				return;
			}
			CustomBorderDrawable border = (CustomBorderDrawable) background;
			int radiusDP = 0;
			if (getSectionHeaderSkin(KonySegUITableView.this) != null) {
				radiusDP = getSectionHeaderSkin(KonySegUITableView.this).getCurvedRadius();
			}
			int radius = radiusDP;
			if ((leftRightPadding || KonySegUITableView.isCurvedSkinActive(KonySegUITableView.this)) && 0 == radius) {
				border.setCornerRadius(getSectionCornerRadius(KonySegUITableView.this));
			}
		}

		public Drawable getBackground() {
			return background;
		}

		/**
		 * Same rules as setAllCorners, but only the first four radii entries are rounded.
		 */
		public void setTopCorners() {
			if (null == background || !(background instanceof CustomBorderDrawable)) {
				return;
			}
			CustomBorderDrawable border = (CustomBorderDrawable) background;
			int radiusDP = 0;
			if (getSectionHeaderSkin(KonySegUITableView.this) != null) {
				radiusDP = getSectionHeaderSkin(KonySegUITableView.this).getCurvedRadius();
			}
			int radius = radiusDP;
			if ((leftRightPadding || KonySegUITableView.isCurvedSkinActive(KonySegUITableView.this)) && 0 == radius) {
				border.setCornerRadii(new float[] { getSectionCornerRadius(KonySegUITableView.this), getSectionCornerRadius(KonySegUITableView.this),
						getSectionCornerRadius(KonySegUITableView.this), getSectionCornerRadius(KonySegUITableView.this), 0, 0, 0, 0 });
			}
		}

		public void setRoundedCorners(boolean allRounded) {
			leftRightPadding = allRounded;
			setAllCorners();
		}
	}

	/**
	 * Reports auto-grow and preferred size from the outer table so flex layouts size the wrapper
	 * like the table.
	 */
	public class SegUIScrollView extends Kony2DScrollView implements AutoGrowInterface, FlexGreedyInterface {
		static {
			try {
				Class.forName("\u03c2\u03bc\u03bc\u03cc\u03b1\u03cb\u03b3\u03b0\u03bd\u03be\u03cb\u03b8\u03c0\u03ad\u03c9.\u03c4\u03af\u03c4\u03c4\u03c4\u03c4\u03c4");
			} catch (Exception e) {}
		}

		public SegUIScrollView(Context context) {
			super(context);
		}

		public boolean isAutoGrowHeightEnabled() {
			return isAutoGrowEnabled(KonySegUITableView.this);
		}

		public long getPreferredWidth() {
			return KonySegUITableView.this.getPreferredWidth();
		}

		public long getPreferredHeight() {
			return KonySegUITableView.this.getPreferredHeight();
		}
	}

	/**
	 * Header with one focusable TextView, vertically centred.
	 */
	private class SectionHeaderLayout extends LinearLayout {
		TextView titleView;

		static {
			try {
				Class.forName("\u03c2\u03bc\u03bc\u03cc\u03b1\u03cb\u03b3\u03b0\u03bd\u03be\u03cb\u03b8\u03c0\u03ad\u03c9.\u03c4\u03af\u03c4\u03c4\u03c4\u03c4\u03c4");
			} catch (Exception e) {}
		}

		public SectionHeaderLayout(Context context) {
			super(context);
			titleView = new TextView(context);
			titleView.setFocusable(true);
			addView(titleView);
			setGravity(Gravity.CENTER_VERTICAL);
		}

		/**
		 * Without a skin the title falls back to 14 sp bold sans-serif white text.
		 */
		public void applyHeaderSkin(KonySkin headerSkin) {
			if (null != headerSkin && null != titleView) {
				titleView.setBackgroundColor(Color.TRANSPARENT);
				headerSkin.applySkin(titleView);
			} else if (null == headerSkin && null != titleView) {
				titleView.setTextSize(14);
				titleView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
				titleView.setTextColor(Color.WHITE);
			}
		}

		public void setTitle(String title) {
			titleView.setText(title);
		}

		/**
		 * Needs KonyMain.mSDKVersion above 3. Importance for accessibility is only set from 16 up;
		 * below 16 a null description clears the header layout's own description instead of the
		 * title's.
		 */
		public void setAccessibilityDescription(String des) {
			if (KonyMain.mSDKVersion > 3) {
				if (des != null) {
					titleView.setContentDescription(des);
					if (KonyMain.mSDKVersion < 16) {
						return;
					}
					titleView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
				} else {
					if (KonyMain.mSDKVersion < 16) {
						setContentDescription("");
						return;
					}
					titleView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
				}
			}
		}
	}
}
