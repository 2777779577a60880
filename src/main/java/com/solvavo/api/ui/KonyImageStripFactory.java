/*
 * Maps a type code to an image strip view. The slot type gives KonySlotView. The coverflow type
 * gives KonyCoverFlow on SDK 7 or later, and otherwise a KonyHImageStrip tagged with the coverflow
 * sub-type. The strip type gives KonyHImageStrip. Any other code, including the horizontal-scroll
 * type and unknown values, gives KonyHScrollView, so the result is never null.
 */
package com.solvavo.api.ui;

import android.content.Context;

import com.solvavo.android.KonyMain;

/**
 * Factory for creating various kinds of Image Strip(View)
 */
public class KonyImageStripFactory {
	public static int STRIP_VIEW_TYPE = 1;
	public static int SLOT_VIEW_TYPE = 2;
	public static int HORIZONTALSCROLL_VIEW_TYPE = 3;
	public static int COVERFLOW_VIEW_TYPE = 4;
	
	static public IKonyImageStrip createImageStrip(Context context, int type){
		IKonyImageStrip imageStrip = null;
		if(type == KonyImageStripFactory.SLOT_VIEW_TYPE){
			imageStrip = new KonySlotView(context);
		} else {
			if(type == KonyImageStripFactory.COVERFLOW_VIEW_TYPE){
				//Fall back to the image strip on older SDK versions
				if(KonyMain.mSDKVersion >= 7) {
					imageStrip = new KonyCoverFlow(context);
				} else {
					imageStrip = new KonyHImageStrip(context);
					((KonyHImageStrip)imageStrip).setSubType(KonyImageStripFactory.COVERFLOW_VIEW_TYPE);
				}
			} else if (type == KonyImageStripFactory.STRIP_VIEW_TYPE) { 
				imageStrip = new KonyHImageStrip(context);
			} else {
				imageStrip = new KonyHScrollView(context);
			}
		}
		return imageStrip;
	}
}
