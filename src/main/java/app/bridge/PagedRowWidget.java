/*
 * Shows a segment's rows as horizontally swiped pages, one row per page, driven by an adapter over
 * the section and node data that SegmentData keeps. applyConfig creates the pager and reads
 * paging, swipe, offset and accessibility settings. reloadRows then creates the PageAdapter, or
 * discards its clones, sets the page count and marks a rebuild. The adapter builds each page by
 * cloning the row template, binding row data, wrapping it in a scroll view and tagging it with a
 * RowHolder. It parks destroyed pages in recycledViews, keyed by absolute row index, for reuse.
 * The rebuildPending flag, set by reloads, added rows and selection changes, makes every page
 * report POSITION_NONE and stops recycling until the pager's next finishUpdate.
 */
package app.bridge;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.viewpager.widget.ViewPager;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.SelectionImageView;
import com.solvavo.api.ui.KonySkin;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;

public class PagedRowWidget extends SegmentData {

	/**
	 * Created in applyConfig and set as the widget view; cleanup releases it and sets it to null.
	 */
	private SegmentPagerView pager;
	/**
	 * Null until the first reloadRows, and again after cleanup.
	 */
	private PageAdapter adapter;
	/**
	 * Script callback posted with each page selection; comes from the "onSwipe" property.
	 */
	private Object swipeCallback;
	/**
	 * True from a data or selection change until the pager's next finishUpdate; while set, pages
	 * are neither recycled nor kept at their positions.
	 */
	private boolean rebuildPending;
	/**
	 * When true, rows whose meta info sets hideFromAccessibility are marked not important for
	 * accessibility.
	 */
	private boolean tableStructureEnabled = false;

	public PagedRowWidget(LuaTable propConfig, long jsObj) {
		super(propConfig, jsObj);
	}

	public PagedRowWidget(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig, long jsObj) {
		super(basicConfig, layoutConfig, pspConfig, jsObj);
	}

	/**
	 * Posts the swipe callback for the newly selected page. The message has what 1, and its bundle
	 * keys key0 to key3 hold this widget, the section index, the row index within the section and
	 * the row's selected flag.
	 */
	class PageSwipeListener implements OnPageSelectedListener {

		/**
		 * Handed to segRowToNodeValues on every swipe; the indices are read from the returned
		 * array at once.
		 */
		int[] indexBuffer = new int[2];
		private RowIndexMapper controller = rowIndexMapper;

		@Override
		public void onPageSelected(int index) {

			if (swipeCallback != LuaNil.nil) {
				// Splits the flat page index into a section index, at [0], and a row index within
				// that section, at [1].
				int[] indices = controller.segRowToNodeValues(index, indexBuffer);

				int secIndex = indices[0];
				int rowIndex = indices[1];
				RowInfo row = (RowInfo) sections.get(secIndex).rows.get(rowIndex);
				boolean isSelected = row.node.selected;

				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = swipeCallback;
				Bundle bundle = new Bundle(4);
				bundle.putSerializable("key0", PagedRowWidget.this);
				bundle.putSerializable("key1", CommonUtil.getCachedDouble(secIndex));
				bundle.putSerializable("key2", CommonUtil.getCachedDouble(rowIndex));
				bundle.putSerializable("key3", isSelected);
				msg.setData(bundle);
				KonyMain.getActContext();
				KonyMain.getCallbackHandler().sendMessage(msg);
			}
		}
	}

	public class PageAdapter extends SegmentPagerView.SegmentPagerAdapter implements View.OnClickListener {

		/**
		 * Tag set on each row widget, the first child of its scroll view. first holds the section
		 * index, second the row index and third the page position. The backgrounds are built once
		 * per page and kept here so a reused page gets them back.
		 */
		public class RowHolder extends IntTriple {
			StateListDrawable mainBackground;
			StateListDrawable altBackground;
			ContainerWidget cloneWidget;

			public ContainerWidget getCloneWidget() {
				return cloneWidget;
			};
		}

		/**
		 * Detached page scroll views, keyed by the absRowIndex of the row each one showed.
		 */
		private HashMap recycledViews = new HashMap();
		private RowIndexMapper controller = rowIndexMapper;

		/**
		 * Last container passed to instantiateItem; used to reach the pages currently attached to
		 * the pager.
		 */
		ViewGroup pageContainer;

		/**
		 * The qualified super call dereferences pager, so the adapter can only be built after
		 * applyConfig has set it.
		 */
		public PageAdapter() {
			// the base adapter is an inner class of the pager view
			PagedRowWidget.this.pager.super();
		}

		@Override
		public void onClick(View v) {
			IntTriple holderKey = (IntTriple) v.getTag();
			int segmentIndex = holderKey.first;
			int rowIndex = holderKey.second;
			int absRowIndex = holderKey.third;
			// Flips the row's selection and returns the new state. This happens before the
			// indicators are updated, so selectedRow still points at the previous row here.
			boolean selectionState = toggleRowSelection(segmentIndex, rowIndex);
			if (selectionMode == 1 || selectionMode == 2) {
				// In mode 1, the indicator of the previously selected row is reset to the
				// unselected image before the clicked row's indicator changes.
				if (selectionMode == 1 && selectedRow >= 0) {
					// Unselect already selected row
					SegmentNode prevRow = getSegmentNode(selectedRow);
					ImageView prevRowSelectIndicator = (ImageView) ((RowInfo) prevRow.rowInfo).metaInfo.selectionIndicator;
					if (prevRowSelectIndicator instanceof SelectionImageView) {
						((SelectionImageView) prevRowSelectIndicator).setSelectionImage(unselectedImage);
					}
				}

				SegmentNode currentRow = getSegmentNode(absRowIndex);
				ImageView currentRowSelectIndicator = (ImageView) ((RowInfo) currentRow.rowInfo).metaInfo.selectionIndicator;

				String app;
				if (selectionState) {
					app = selectedImage;
				} else {
					app = unselectedImage;
				}
				if (currentRowSelectIndicator instanceof SelectionImageView) {
					((SelectionImageView) currentRowSelectIndicator).setSelectionImage(app);
				}

			}
			// Recorded in every selection mode, and only after the indicator updates, so the check
			// above always sees the previous row.
			selectedRow = absRowIndex;

			v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
			onRowClicked(v, segmentIndex, rowIndex, selectionState);
		}

		/**
		 * Installed only in selection modes 1 and 2. It reports the row as checkable, with its
		 * checked state taken from the row's current selection.
		 */
		AccessibilityDelegateCompat accessibilityDelegate = new AccessibilityDelegateCompat() {
			@Override
			public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
				super.onInitializeAccessibilityEvent(host, event);

				event.setClassName(SegmentPagerView.class.getName());
				event.setPackageName(KonyMain.getAppContext().getPackageName());

				boolean rowSelectionState = isRowSelected(host);
				event.setChecked(rowSelectionState);
			}

			@Override
			public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
				super.onInitializeAccessibilityNodeInfo(host, info);

				info.setClassName(SegmentPagerView.class.getName());
				info.setCheckable(true);

				boolean rowSelectionState = isRowSelected(host);
				info.setChecked(rowSelectionState);
			}
		};

		private boolean isRowSelected(View accessRow) {
			RowHolder rowHolder = (RowHolder) accessRow.getTag();
			return PagedRowWidget.this.isRowSelected(rowHolder.first, rowHolder.second);
		}

		/**
		 * One page per segment node; when headers are hidden, one node per section is dropped from
		 * the count. For example, 8 nodes in 2 sections give 6 pages. With no nodes the count is
		 * 0.
		 */
		@Override
		public int getCount() {

			int count = 0;
			if (segmentNodes != null) {

				if (headersHidden) {
					count = segmentNodes.size() - sections.size();
				} else {
					count = segmentNodes.size();
				}
			}
			return count;
		}

		/**
		 * Calls cleanup on the clone of every recycled and every attached page. Clones whose
		 * script object was created have their controller released and are then removed from this
		 * widget as children. Attached pages stay in the container; only the recycled map is
		 * emptied.
		 */
		public void cleanupClones() {
			ArrayList<LuaWidget> toRemove = null;
			Set keys = recycledViews.keySet();
			for (Object key : keys) {
				ViewGroup scrollView = (ViewGroup) recycledViews.get(key);

				// Recycled pages are expected to carry a RowHolder tag; attached pages are checked
				// for null below.
				RowHolder rHolder = (RowHolder) scrollView.getChildAt(0).getTag();

				ContainerWidget clone = rHolder.cloneWidget;
				clone.cleanup();

				if (clone.isJsObjectCloneCreated()) {
					if (clone.controller != null) {
						WidgetFactory.releaseController(clone.getTable("_konyControllerName"));
					}
					if (toRemove == null) {
						toRemove = new ArrayList<LuaWidget>();
					}
					toRemove.add(clone);
				}
			}

			// pages currently attached to the pager
			if (pageContainer != null) {
				int noOfChilds = pageContainer.getChildCount();
				for (int i = 0; i < noOfChilds; i++) {
					RowHolder rHolder = (RowHolder) ((ViewGroup) pageContainer.getChildAt(i))
							.getChildAt(0).getTag();
					if (rHolder != null) {
						ContainerWidget clone = rHolder.cloneWidget;
						clone.cleanup();

						if (clone.isJsObjectCloneCreated()) {
							if (clone.controller != null) {
								WidgetFactory.releaseController(clone.getTable("_konyControllerName"));
							}
							if (toRemove == null) {
								toRemove = new ArrayList<LuaWidget>();
							}
							toRemove.add(clone);
						}
					}
				}
			}

			if (toRemove != null) {
				CommonUtil.removeChildren(PagedRowWidget.this, toRemove);
			}

			recycledViews.clear();
		}

		/**
		 * Returns null until the app has started and its views are ready. Otherwise it returns the
		 * clones of recycled and attached pages, which may be an empty list.
		 */
		public ArrayList<LuaWidget> getCloneBoxes() {

			if (KonyMain.appStarted && KonyMain.viewsReady) {
				ArrayList<LuaWidget> retArray = new ArrayList<LuaWidget>();

				Set keys = recycledViews.keySet();
				for (Object key : keys) {
					ViewGroup scrollView = (ViewGroup) recycledViews.get(key);

					RowHolder rHolder = (RowHolder) scrollView.getChildAt(0).getTag();

					if (rHolder != null) {
						retArray.add(rHolder.cloneWidget);
					}
				}

				// pages currently attached to the pager
				if (pageContainer != null) {
					int noOfChilds = pageContainer.getChildCount();
					for (int i = 0; i < noOfChilds; i++) {

						RowHolder rHolder = (RowHolder) ((ViewGroup) pageContainer.getChildAt(i))
								.getChildAt(0).getTag();

						if (rHolder != null) {
							retArray.add(rHolder.cloneWidget);
						}
					}
				}
				return retArray;

			} else {
				return null;
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return (view == obj);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			pageContainer = container;
			SegmentNode segNode = getSegmentNode(position);
			RowInfo segRow = (RowInfo) segNode.rowInfo;

			Hashtable rowTable = segRow.rowTable.map;

			RowMetaInfo rowMetaInfo = segRow.metaInfo;

			CollapsibleScrollView scrollView = (CollapsibleScrollView) recycledViews.remove(segNode.absRowIndex);
			View rowWidget;

			StateListDrawable mainBackground = null;
			StateListDrawable altBackground = null;

			RowHolder rHolder;
			if (scrollView == null) {

				ContainerWidget cloneBox;

				// A template with a controller name gets its controller initialised once, before
				// the first clone is made from it.
				if (segRow.widget != null && segRow.widget.getTable("_konyControllerName") != LuaNil.nil) {
					if (segRow.widget.getController() == null) {
						segRow.widget.initController((Object) PagedRowWidget.this);
					}
				}

				// The second argument is the value read from
				// "enableCloneControllerForRowTemplates", stored in controller.headerHidden.
				cloneBox = (ContainerWidget) segRow.widget.createClone(PagedRowWidget.this, controller.headerHidden);

				if (cloneBox instanceof FlexContainer2) {
					// The touch and layout analysis runs only while the clone's field is null;
					// otherwise the node keeps the values it already has.
					if (cloneBox.hasTemplateTouch_Dolayout_Registered == null) {
						Boolean[] booleans = CloneBoxUtil.analyzeClone(cloneBox);

						segNode.hasTouchFilter = booleans[0];
						segNode.needsDoLayout = booleans[1];
					}

					if (segNode.needsDoLayout) {

						CloneBoxUtil.attachClone(cloneBox, PagedRowWidget.this);

					}
				}

				cloneBox.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, segRow.accessibilityConfig);
				bindRowData(cloneBox, rowTable, segRow.widget);

				rowWidget = (cloneBox.getWidget());

				rowWidget.setOnClickListener(this);

				if (selectionMode == 1 || selectionMode == 2) {
					ViewCompat.setAccessibilityDelegate(rowWidget, accessibilityDelegate);
				}

				scrollView = new CollapsibleScrollView(KonyMain.getActContext());

				scrollView.setScrollContainer(true);
				// The scroll view is the page object the pager tracks; the row widget inside it is
				// what carries the tag, the listener and the background.
				scrollView.setScrollMode(2);
				scrollView.setLayoutParams(new ViewPager.LayoutParams());

				scrollView.addView(rowWidget);

				container.addView(scrollView);

				// Every lookup elsewhere reaches this holder through
				// scrollView.getChildAt(0).getTag().
				rHolder = new RowHolder();
				rHolder.cloneWidget = cloneBox;
				rowWidget.setTag(rHolder);

				// A skin in the row's meta info takes precedence over the pager's row skin.
				KonySkin mainSkin = null;
				if (rowMetaInfo != null) {
					mainSkin = rowMetaInfo.rowSkin;
				}
				if (mainSkin == null) {
					mainSkin = pager.getRowSkin();
				}
				KonySkin altSkin = pager.getRowAltSkin();
				KonySkin focusSkin = pager.getRowFocusSkin();
				KonySkin pressedSkin = pager.getRowPressedSkin();

				Drawable mainBkgDrawable = (mainSkin != null ? mainSkin.toDrawable() : null);
				Drawable altBkgDrawable = (altSkin != null ? altSkin.toDrawable() : null);
				Drawable focusBkgDrawable = (focusSkin != null) ? focusSkin.toDrawable() : null;
				Drawable pressedBkgDrawable = (pressedSkin != null) ? pressedSkin.toDrawable() : null;

				StateListDrawable dr;
				// StateListDrawable picks the first entry whose state set matches, so focused,
				// pressed and selected are added before normal. Pressed and selected fall back to
				// the focus drawable when there is no pressed skin.
				if (mainBkgDrawable != null || focusBkgDrawable != null || pressedBkgDrawable != null) {
					dr = new StateListDrawable();
					dr.addState(SegmentPagerView.STATE_FOCUSED, focusBkgDrawable);
					dr.addState(SegmentPagerView.STATE_PRESSED,
							(pressedBkgDrawable != null) ? pressedBkgDrawable : focusBkgDrawable);
					dr.addState(SegmentPagerView.STATE_SELECTED,
							(pressedBkgDrawable != null) ? pressedBkgDrawable : focusBkgDrawable);
					dr.addState(SegmentPagerView.STATE_NORMAL, mainBkgDrawable);
							
						mainBackground = dr;
						rHolder.mainBackground = dr;
				}
				// The alternate background is built only when an alternate skin exists; it shares
				// the focus and pressed drawables.
				if (altBkgDrawable != null) {
					dr = new StateListDrawable();
					dr.addState(SegmentPagerView.STATE_FOCUSED, focusBkgDrawable);
					dr.addState(SegmentPagerView.STATE_PRESSED,
							(pressedBkgDrawable != null) ? pressedBkgDrawable : focusBkgDrawable);
					dr.addState(SegmentPagerView.STATE_SELECTED,
							(pressedBkgDrawable != null) ? pressedBkgDrawable : focusBkgDrawable);
					dr.addState(SegmentPagerView.STATE_NORMAL, altBkgDrawable);
						altBackground = dr;
						rHolder.altBackground = dr;
				}

			} else {
				// On reuse, the page is scrolled back to the top and rebound to the current data.
				// It keeps the backgrounds built when it was first created.
				scrollView.scrollTo(0, 0);
				rHolder = (RowHolder) scrollView.getChildAt(0).getTag();

				ContainerWidget cloneBox = rHolder.cloneWidget;

				cloneBox.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, segRow.accessibilityConfig);
				bindRowData(cloneBox, rowTable, segRow.widget);

				container.addView(scrollView);

				rowWidget = (View) (scrollView.getChildAt(0));

				StateListDrawable storedBkg = rHolder.mainBackground;
				mainBackground = storedBkg;

				storedBkg = rHolder.altBackground;
				altBackground = storedBkg;

			}

			// Refreshed on every call, because positions shift after inserts or removals even when
			// the same row's page is reused.
			rHolder.first = segNode.sectionIndex;
			rHolder.second = segNode.rowIndex;
			rHolder.third = position;

			// Odd positions use the alternate background when one exists. For example, position 3
			// gets the alternate and position 4 gets the main background.
			if (altBackground != null && position % 2 != 0) {
				rowWidget.setBackgroundDrawable(altBackground);
			} else {
				rowWidget.setBackgroundDrawable(mainBackground);
			}

			// Rows without meta info stay clickable.
			rowWidget.setClickable(rowMetaInfo != null ? rowMetaInfo.clickable : true);

			if (tableStructureEnabled && rowMetaInfo != null && rowMetaInfo.hideFromAccessibility) {
				rowWidget.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			} else {
				rowWidget.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
			}

			if (hasSelectedRow && selectedRow == position) {
				rowWidget.setSelected(true);
				highlightRow(rowWidget);
			} else {
				rowWidget.setSelected(false);
			}

			if (selectionMode == 1 || selectionMode == 2) {
				if (rowMetaInfo != null && rowMetaInfo.selectionIndicator != null) {
					rowMetaInfo.selectionIndicator = selectionIndicatorView;
				} else {
					rowMetaInfo = createRowMeta(segRow.rowTable);
					segRow.metaInfo = rowMetaInfo;
				}
				// Cleared here so the indicator view is not carried over to the next page.
				selectionIndicatorView = null;
				ImageView rowSelectionIndicator = (ImageView) rowMetaInfo.selectionIndicator;

				if (rowSelectionIndicator != null) {
					String selectedImage;
					if (segNode.selected) {
						selectedImage = this.selectedImage;
					} else {
						selectedImage = unselectedImage;
					}
					if (rowSelectionIndicator instanceof SelectionImageView) {
						((SelectionImageView) rowSelectionIndicator).setSelectionImage(selectedImage);
					}
				}
			}

			// A flex row is laid out as a template at the container's measured height.
			if (rowWidget instanceof FlexLayout) {
				((FlexLayout) rowWidget).setTemplate(true);
				((FlexLayout) rowWidget).setFixedHeight(container.getMeasuredHeight());
			}

			if (rHolder.cloneWidget.flag) {
				CloneBoxUtil.bindClone(rHolder.cloneWidget, rHolder.cloneWidget.controller);
			}

			return scrollView;
		}

		/**
		 * While a rebuild is pending, the page is dropped instead of recycled, so a clone bound to
		 * old data is never reused. The view is removed from the container in both cases.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			if (!rebuildPending) {
				SegmentNode segNode = getSegmentNode(position);

				if (segNode != null) {
					recycledViews.put(segNode.absRowIndex, object);
				}
			}
			container.removeView((View) object);

		}

		/**
		 * POSITION_NONE makes the pager destroy and recreate every page during a rebuild.
		 * Otherwise the page keeps the position stored when it was last instantiated.
		 */
		@Override
		public int getItemPosition(Object object) {

			if (rebuildPending) {
				return POSITION_NONE;
			}

			RowHolder pos = ((RowHolder) ((ViewGroup) object).getChildAt(0).getTag());

			int position = pos.third;

			return position;

		}

		@Override
		public void finishUpdate(ViewGroup container) {
			// Runs after the pager has finished its batch of instantiate and destroy calls, which
			// ends the rebuild.
			rebuildPending = false;
		}

		public ViewGroup getCurrentContainer() {
			return pageContainer;
		}
	}

	@Override
	protected void applyConfig() {
		// The pager and its row index mapper are set up before any setting is applied to them.
		pager = new SegmentPagerView(KonyMain.getActContext(), widgetContext);

		setWidgetView(pager);

		pager.setRowIndexMapper(rowIndexMapper);

		Object needPageIndicators = LuaNil.nil;

		if ((needPageIndicators = super.getTable("needPageIndicator")) != LuaNil.nil) {
			boolean showPageIndicator = ((Boolean) needPageIndicators).booleanValue();
			pager.setPageIndicatorVisible(showPageIndicator);
			// The dot images are read only when the indicator is turned on.
			if (showPageIndicator) {
				Object onDotImageNode = LuaNil.nil, offDotImageNode = LuaNil.nil;

				if ((onDotImageNode = super.getTable("pageOnDotImage")) != LuaNil.nil) {
					pager.setPageOnDotImage(onDotImageNode);
				}

				if ((offDotImageNode = super.getTable("pageOffDotImage")) != LuaNil.nil) {
					pager.setPageOffDotImage(offDotImageNode);
				}
			}
		}

		Object cloneControllerNode;

		if ((cloneControllerNode = super.getTable("enableCloneControllerForRowTemplates")) != LuaNil.nil) {
			// The value defaults to false when it cannot be converted.
			rowIndexMapper.headerHidden = (Boolean) CommonUtil.convertOrDefault(cloneControllerNode, 0, false);
		} else {
			rowIndexMapper.headerHidden = false;
		}

		Object swipeNode;

		// Without "onSwipe" no listener is installed, so page changes post nothing.
		if ((swipeNode = super.getTable("onSwipe")) != LuaNil.nil) {
			this.swipeCallback = swipeNode;
			pager.setPageSwipeListener(new PageSwipeListener());
		}

		Object contentOffset = null;
		if ((contentOffset = super.getTable("contentOffset")) != LuaNil.nil && contentOffset instanceof LuaTable) {
			setContentOffset((LuaTable) contentOffset);
		}

		if ((swipeNode = super.getTable("a11yEnableTableStructure")) != LuaNil.nil) {
		    tableStructureEnabled = ((Boolean) swipeNode);
		}

		// The base configuration runs last, after the pager exists and these settings are applied.
		super.applyConfig();

	}

	@Override
	protected void reloadRows() {
		// The first call creates and attaches the adapter; later calls discard the existing clones
		// instead.
		if (adapter == null) {
			adapter = new PageAdapter();
			pager.setAdapter(adapter);
		} else {
			adapter.cleanupClones();
		}

		pager.setPageCount(adapter.getCount());
		// Set before notifying, so every page is rebuilt and none of the destroyed pages is
		// recycled.
		rebuildPending = true;
		notifyPagesChanged();
	}

	@Override
	protected void notifyPagesChanged() {

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void addRow(RowSpec rowSpec, LuaTable rowTable) {

		// Marked before the base adds the row, so any page update it triggers runs as a full
		// rebuild.
		rebuildPending = true;
		super.addRow(rowSpec, rowTable);
	}

	@Override
	public int getIntParam(Object[] paramArray) {
		return 0;
	}

	@Override
	public LuaTable getSelectedRowsTable() {
		return null;
	}

	@Override
	public LuaTable getRowsTable() {
		return null;
	}

	@Override
	public void resetParams(Object[] paramsTable) {

	}

	@Override
	public void onCommand(Object[] cmdParamTable) {

	}

	@Override
	protected void clearRecycledViews() {

		if (adapter != null) {
			adapter.cleanupClones();
		}
	}

	@Override
	public ArrayList<LuaWidget> getCloneWidgets() {
		if (KonyMain.appStarted && KonyMain.viewsReady) {
			if (adapter != null) {
				ArrayList<LuaWidget> retArray = adapter.getCloneBoxes();

				// When no pages exist yet, the templates are returned instead, so callers still
				// get the row widgets.
				if (retArray.size() == 0) {
					if (primaryTemplate != null) {
						retArray.add(primaryTemplate);
					}
					if (secondaryTemplate != null) {
						retArray.add(secondaryTemplate);
					}
				}

				return retArray;
			}
		}

		return null;
	}

	@Override
	public void cleanup() {

		super.cleanup();

		adapter = null;

		if (pager != null) { 
			pager.release();
			pager = null;
		}

	}

	@Override
	protected int getCurrentPage() {

		// The current page is reported only in the restore state; any other state gives -1.
		if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
			return pager.getCurrentItem();
		} else {
			return -1;
		}
	}

	@Override
	protected void scrollToRow(int absoluteRowIndex) {
		// Scrolling is ignored while the widget is in the backup state.
		if (widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
			return;
		}
		pager.setCurrentPage(absoluteRowIndex);
	}

	@Override
	public void setRows(LuaTable data, Object animConfig) {
		applyRows(data);
	}

	/**
	 * Animation configs are ignored by this and the following calls; each one forwards to the base
	 * operation, some with true as the extra argument.
	 */
	@Override
	public void insertRow(LuaTable rowToInsert, int rowIndex, int secIndex, Object animConfig) {
		insertRow(rowToInsert, rowIndex, secIndex, true);

	}

	@Override
	public void insertSection(LuaTable secArray, int secIndex, Object animConfig) {
		insertSection(secArray, secIndex, true);

	}

	@Override
	public void reloadAll(Object animConfig) {

		// Any pending update is cancelled before all rows are removed.
		if(pendingUpdate != null){
			cancelPendingUpdate();
		}
		// animation not supported yet
		removeRows(true);
	}

	@Override
	public void removeRow(int rowIndex, int secIndex, Object animConfig) {
		removeRow(rowIndex, secIndex, true);
	}

	@Override
	public void removeSection(int secIndex, Object animConfig) {
		removeSection(secIndex, true);

	}

	@Override
	public void updateRow(LuaTable rowToUpdate, int rowIndex, int secIndex, Object animConfig) {
		updateRow(rowToUpdate, rowIndex, secIndex);
	}

	@Override
	public void updateSection(LuaTable secToUpdate, final int secIndex, Object animConfig) {
		updateSection(secToUpdate, secIndex);
	}

	@Override
	public void setSectionData(LuaTable secTable, Object animConfig) {
		applySectionData(secTable);
	}

	@Override
	public void removeRows(boolean aNotifyRowsRemoved) {
		// The pager is released before the base removal only in the restore state.
		if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
			pager.release();
		}
		super.removeRows(aNotifyRowsRemoved);
	}

	@Override
	protected void setProperty(Object key, Object value) {
		// In the backup state every property change is dropped, including the base handling at the
		// end. Keys are compared by reference, so they must be interned strings. All other handled
		// keys also reach the base setProperty.
		if (widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
			return;
		}
		if (key == "rowSkin" || key == "rowFocusSkin"
				|| key == "alternateRowSkin" || key == "pressedSkin") {
			// KonySkin changes discard all clones, because each cached background is built once when
			// its page is first created.
			if (adapter != null) {
				// The existing comment applies: every page, recycled or attached, loses its clone
				// so the new skins are used when pages are rebuilt.
				adapter.cleanupClones();
			}
		} else if (key == "needPageIndicator" && value != LuaNil.nil) {
			pager.setPageIndicatorVisible(((Boolean) value).booleanValue());
		} else if (key == "pageOnDotImage") {
			pager.setPageOnDotImage((value != LuaNil.nil) ? value : null);
		} else if (key == "pageOffDotImage") {
			pager.setPageOffDotImage((value != LuaNil.nil) ? value : null);
		} else if (key == "onSwipe") {
			if (value != LuaNil.nil) {
				swipeCallback = value;
				pager.setPageSwipeListener(new PageSwipeListener());
			} else {
				// Clearing both the callback and the listener stops swipe messages entirely.
				swipeCallback = null;
				pager.setPageSwipeListener((OnPageSelectedListener) null);
			}
		} else if (key == "selectedIndices" || key == "selectedRowIndices"
				|| key == "selectedIndex" || key == "selectedRowIndex") {
			// In selection modes 1 and 2, a selection change rebuilds all pages so their
			// indicators are redrawn; otherwise the pages are only notified.
			if (selectionMode == 2 || selectionMode == 1) {
				rebuildPending = true;
			}
			notifyPagesChanged();
		} else if (key == "contentOffset") {
			if (value != null && value != LuaNil.nil && value instanceof LuaTable) {
				setContentOffset((LuaTable) value);
			} 
		} else if (key == "a11yEnableTableStructure" && value instanceof Boolean) {
		    tableStructureEnabled = ((Boolean) value);
		}
		super.setProperty(key, value);
	}

	@Override
	public Object getTable(Object key) {
		// The key is interned so the reference comparisons here and in setProperty match the
		// literals.
		key = ((String) key).intern();
		Object value = null;
		if (key == "contentOffsetMeasured") {
			value = getContentOffsetMeasured();
		}

		// A null result, as in the backup state, falls through to the base lookup.
		if (value != null && value != LuaNil.nil) {
			return value;

		} else {
			return super.getTable(key);
		}
	}

	@Override
	public LuaTable getRowContainer(int sectionIndex, int rowIndex) {
		ContainerWidget luaContainer = null;
		if (pager != null) {
			// Returns null when the row has no page or its page is not the current one. Otherwise
			// it scans the attached pages for the holder whose stored position matches; the last
			// match wins.
			int index = pager.getPageIndex(sectionIndex, rowIndex);
			if (index == -1) {
				return null;
			}
			// only the page on screen is looked up
			if (pager.viewPager.getCurrentItem() != index) {
				return null;
			}
			ViewGroup pageContainer = getAdapter().getCurrentContainer();
			ViewGroup viewGroup = null;
			for (int i = 0; pageContainer != null && i < pageContainer.getChildCount(); i++) {
				ViewGroup child = (ViewGroup) pageContainer.getChildAt(i);
				Object tag = child.getChildAt(0).getTag();
				if (tag instanceof PageAdapter.RowHolder && ((PageAdapter.RowHolder) tag).third == index) {
					viewGroup = child;
				}
			}
			if (viewGroup != null) {
				PageAdapter.RowHolder holder = (PageAdapter.RowHolder) viewGroup.getChildAt(0).getTag();
				if (holder != null) {
					luaContainer = holder.cloneWidget;
				}
			}
		}
		return luaContainer;
	}

	private LuaTable getContentOffsetMeasured() {

		if (widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
			return null;
		}
		// The offset is the current page times the pager width, converted to dp. For example, page
		// 2 with a width of 1080 px gives x = 2160 px. y is always 0, and rowPosition is the page
		// index.
		int currPage = pager.getCurrentItem();
		int rowX = 0;

		if (currPage > 0) {

			rowX = currPage * pager.getMeasuredWidth();
		}

		LuaTable lt = new LuaTable(2, 0);
		lt.setTable("x", CommonUtil.pixelsToDp(rowX));
		lt.setTable("y", CommonUtil.pixelsToDp(0));
		lt.setTable("rowPosition", currPage);

		return lt;

	}

	private void setContentOffset(LuaTable parentContentOffsetValues) {
		if (widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
			return;
		}

		Object xObj = parentContentOffsetValues.getTable("x");
		// x is parsed as a unit spec and resolved against the pager's measured width.
		long paramValueX = FlexLayout.Measure.parseUnitSpec(xObj);

		int parentWidth = pager.getMeasuredWidth();

		int xValue = (int) FlexLayout.Measure.resolveSpec(paramValueX,
				268435456L, parentWidth);

		// The page index is the resolved x offset divided by the pager width; before layout the
		// width is zero and the offset is not applied.
		if (parentWidth == 0) {
			return;
		}
		// For example, a width of 1000 and a resolved x of 2500 give page 2. Negative pages and
		// pages past the adapter's count are ignored; with no adapter only the lower bound is
		// checked.
		int pageIndex = xValue / parentWidth;
		if (pageIndex < 0 || (adapter != null && pageIndex >= adapter.getCount())) {
			return;
		}
		pager.scrollToPage(pageIndex);
	}

	@Override
	public void setWidth(int width) {

	}

	@Override
	public void setHeight(int height) {

	}

	/**
	 * Null before the first reloadRows and after cleanup.
	 */
	public PageAdapter getAdapter() {
		return adapter;
	}

	@Override
	public View getViewForAutomation() {
		// Automation interacts with the pager itself rather than with the individual row pages.
		return pager;
	}
}
