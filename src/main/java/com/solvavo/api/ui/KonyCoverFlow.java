package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class KonyCoverFlow extends CoverFlow implements IKonyImageStrip, IKonyWidget {
	static {
		try {
			Class.forName("\u03c2\u03bc\u03bc\u03cc\u03b1\u03cb\u03b3\u03b0\u03bd\u03be\u03cb\u03b8\u03c0\u03ad\u03c9.\u03c4\u03af\u03c4\u03c4\u03c4\u03c4\u03c4");
		}
		catch (Exception exception) {
		}
	}

	public int mSelectedItemPosition;
	public String mLoadingImageLocation;
	public String mErrorImageLocation;
	public int mFrameHeight;
	public int mFrameWidth;
	private CoverFlowImageAdapter adapter;
	/**
	 * Each entry is the image location shown at that position, so its order is the display order.
	 */
	private ArrayList<String> items = new ArrayList<String>();
	private Rect margins;
	private LinearLayout container;
	private boolean layoutApplied;
	private OnClickListener clickHandler;
	
	private class CoverFlowItemListener implements OnCoverFlowItemListener {

		@Override
		public void onItemSelected(int position) {
			mSelectedItemPosition = position;		
		}

		@Override
		public void onItemTapped(int position) {
			mSelectedItemPosition = position;
			if(clickHandler != null)
				clickHandler.onClick(KonyCoverFlow.this);
		}
	}
	
	private class CoverFlowImageAdapter extends BaseAdapter{
		private Context context;

		public CoverFlowImageAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View view, ViewGroup viewGroup) {

			// Frame size and placeholder images are fixed when an item view is first created. A
			// recycled view keeps the settings it was created with.
			if (view == null) {
				KonyImage image = new KonyImage(context);
				
				if(mLoadingImageLocation!=null){
					image.setDefaultImage(mLoadingImageLocation);
				}
				
				if (mErrorImageLocation != null) {
					image.setErrorImage(mErrorImageLocation);
				}
				
				// An unset frame size of 0 becomes WRAP_CONTENT, and that value is saved into the
				// field as well.
				if(mFrameHeight==0)
					mFrameHeight=LinearLayout.LayoutParams.WRAP_CONTENT;
				if(mFrameWidth==0)
					mFrameWidth=LinearLayout.LayoutParams.WRAP_CONTENT;
				
				image.applyLayout();
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				image.setLayoutParams(new Gallery.LayoutParams(mFrameWidth,
						mFrameHeight));

				view = image;
			}			
			((KonyImage)view).setImageUri(items.get(position));			
			return view;
		}
	}
	
	public KonyCoverFlow(Context context) {
		super(context);
		container = new LinearLayout(context);
		adapter = new CoverFlowImageAdapter(context);
		
		this.setAdapter(adapter);
		
		this.setItemSelectedListener(new CoverFlowItemListener());
	}

	@Override
	public void cleanup() {
		// After cleanup, any method that touches items will throw, because the list is now null.
		items = null;		
	}

	@Override
	public View getViewObject() {
		// Callers place the container in their layout, not this view. applyLayout is what puts
		// this view inside the container.
		return container;
	}

	@Override
	public void setFocusedIndex(int focusedIndex) {
		this.setSelection(focusedIndex);		
	}

	@Override
	public void setFocus() {
	}

	@Override
	public int getFocusedItemIndex() {
		return mSelectedItemPosition;
	}

	@Override
	public void setSpacing(int space) {
		// Converts dp to px with rounding. For example, 10 dp at density 1.5 gives 15.5, which
		// truncates to 15.
		space = (int)(space * this.getContext().getResources().getDisplayMetrics().density+0.5f);
		this.setChildSpacing(space);

	}

	@Override
	public void setFrameWidth(int frameWidth) {
		mFrameWidth = (int)(frameWidth * this.getContext().getResources().getDisplayMetrics().density+0.5f);
	}

	@Override
	public void setFrameHeight(int frameHeight) {
		mFrameHeight = (int)(frameHeight * this.getContext().getResources().getDisplayMetrics().density+0.5f);
	}

	@Override
	public void setLoadingImage(String loading) {
		mLoadingImageLocation = loading;
		if(mLoadingImageLocation!=null){
			// A frame size that is still unset is taken from the loading image's natural size. The
			// image must resolve to a non-null drawable here.
			if(mFrameWidth==0 || mFrameHeight==0){
				Drawable cachedImage = KonySkin.getImageDrawable(mLoadingImageLocation);
				if(mFrameWidth==0)
					mFrameWidth = cachedImage.getIntrinsicWidth();
				if(mFrameHeight==0)
					mFrameHeight= cachedImage.getIntrinsicHeight();
			}
		}
	}

	@Override
	public void setErrorImage(String error) {
		mErrorImageLocation = error;		
	}

	@Override
	public void refresh() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void removeAt(int index) {
		items.remove(index);
	}

	@Override
	public void removeAll() {
		items.clear();
	}

	@Override
	public void setDataAt(String text, int index) {
		items.set(index, text);
	}

	@Override
	public void setAlign(int alignment) {
		
	}

	@Override
	public void setVExpand(boolean vExpand) {

	}

	@Override
	public void setHExpand(boolean hExpand) {
	}

	@Override
	public void applyLayout() {

        // Adds this view to the container only once; adding a view that already has a parent would
        // throw.
        if(!layoutApplied){
        	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        	if(margins!=null)
        		KonyWidgetUtils.applyMargins(new int[]{margins.left,margins.top, margins.right,margins.bottom}, container, lp);
        	container.setLayoutParams(lp);
        	
        	container.addView(this, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        	layoutApplied=true;
        }		
	}

	@Override
	public void setVisibility(boolean visible) {
		container.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setMargins(int[] margins) {
		this.margins = new Rect(margins[0], margins[1],margins[2], margins[3]);	
	}

	@Override
	public void setPadding(int[] padding) {
	}

	@Override
	public void setHeight(int height) {
		
	}


	@Override
	public void setWidth(int width) {
	}

	@Override
	public void setWeight(float weight) {
	}

	@Override
	public void setAccessibilityHint(String hint) {
	}

	@Override
	public void setStateChangeListener(KonyWidgetStateChangeListener mStateChangeListener) {
		
	}

	@Override
	public void applySkin(boolean enable) {
		
	}

	@Override
	public void setOnFocusSkin(KonySkin skin) {
	}

	@Override
	public void setOffFocusSkin(KonySkin skin) {
		
	}

	@Override
	public String getKonyWidgetType() {
		
		return "KonyCoverFlow";
	}

	@Override
	public void setOnClickHandler(OnClickListener onClickHandler) {
		this.clickHandler = onClickHandler;
	}

	@Override
	public void addAt(String text, int index, String image) {
		
	}

	@Override
	public void setScaleMode(int scaleMode) {
		
	}

	@Override
	public void add(String text, String image) {
		// Only the text is stored, and getView uses it as the image location. The image argument
		// is not used.
		items.add(text);
		
	}

	@Override
	public void invalidateLayout() {
	
	}

	@Override
	public void setWidgetVisibility(int visibility) {
		container.setVisibility(visibility);
	}	
}
