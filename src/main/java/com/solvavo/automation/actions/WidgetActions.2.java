package com.solvavo.automation.actions;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonyDataGrid;
import com.solvavo.api.ui.KonyMapV2;
import com.solvavo.api.ui.KonyWeb;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.automation.util.KonyAutomationUtil;
import com.solvavo.vm.LuaError;

import java.util.ArrayList;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class WidgetActions {

	// Hands control between the calling thread and the UI thread: the caller waits
	// on it until the UI-thread action notifies.
	private static final Object lock = new Object();
	
	public static void clickOnBrowser(Object[] reference, final float[] browserCoordinates) {

		final LuaWidget luaWidget = KonyAutomationUtil
			.getLuaWidget(reference);

		try {
			synchronized (lock) {
				KonyMain.runOnMainThread(new Runnable() {

					@Override
					public void run() {

						synchronized (lock) {
							if (luaWidget == null
								|| luaWidget.getType().intern() != StringDecoder.decodeWithTwoKeys("",
									(char) (XorKeyProviderB.key() ^ 0xa086886b),
									(char) (XorKeyProviderB.key() ^ 0xa086883b))) {
									lock.notify();
									throw new LuaError(
									208,
									StringDecoder.decodeWithTwoKeys("",
										(char) (XorKeyProviderB.key() ^ 0xa0868868),
										(char) (XorKeyProviderC.key() ^ 0x3fb232b5)),
									StringDecoder.decodeWithThreeKeys("",
										(char) (XorKeyProviderB.key() ^ 0xa086888f),
										(char) (XorKeyProviderA.key() ^ 0xaad33bc9),
										(char) (XorKeyProviderD.key() ^ 0xb718d4ab)));
							}
							KonyWeb webView = (KonyWeb) luaWidget
								.getViewForAutomation();
							TouchActions.clickAtPosition(webView,
							browserCoordinates[0], browserCoordinates[1]);
							lock.notify();
						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200,
				StringDecoder.decodeWithThreeKeys("",
					(char) (XorKeyProviderD.key() ^ 0xb718d474),
					(char) (XorKeyProviderB.key() ^ 0xa08688b7),
					(char) (XorKeyProviderB.key() ^ 0xa086883b)),
			e.toString());
		}
	}
	
	public static void clickOnDataGrid(Object[] reference, final int rowIndex,
		final int colIndex) {
		
		final LuaWidget luaWidget = KonyAutomationUtil
			.getLuaWidget(reference);

		try {
			synchronized (lock) {
				KonyMain.runOnMainThread(new Runnable() {

					@Override
					public void run() {
						synchronized (lock) {
							KonyDataGrid kdg = null;
							if (luaWidget == null
								|| luaWidget.getType().intern() != StringDecoder.decodeWithThreeKeys("",
									(char) (XorKeyProviderC.key() ^ 0x3fb2324c),
									(char) (XorKeyProviderD.key() ^ 0xb718d42e),
									(char) (XorKeyProviderD.key() ^ 0xb718d4ac))) {
									lock.notify();
									throw new LuaError(
									208,
									StringDecoder.decodeWithTwoKeys("",
										(char) (XorKeyProviderD.key() ^ 0xb718d403),
										(char) (XorKeyProviderB.key() ^ 0xa0868832)),
									StringDecoder.decodeWithThreeKeys("",
										(char) (XorKeyProviderA.key() ^ 0xaad33b5d),
										(char) (XorKeyProviderA.key() ^ 0xaad33bde),
										(char) (XorKeyProviderC.key() ^ 0x3fb232b0)));
							} else {
								kdg = (KonyDataGrid) luaWidget.getViewForAutomation();
							}
							View dataGrid = luaWidget.getWidget();
							
							ArrayList<KonyDataGrid.RowInfo> rowList = kdg.getRowsInfo();
							if (rowList.size()>rowIndex){
								KonyDataGrid.RowInfo ri = rowList.get(rowIndex);
								KonyDataGrid.ColumnInfo ci = (KonyDataGrid.ColumnInfo) ri.getColumnsInfo().getColumnsArray().get(colIndex);
								String key =
								ci.getColumnId();
								View clickableView = (View) ri.getColViews().get(key);
								
								int[] buttonWindowLocation = new int[2];
								int[] viewWindowLocation = new int[2];

								clickableView
									.getLocationOnScreen(buttonWindowLocation);

								dataGrid.getLocationOnScreen(viewWindowLocation);

								final int x = buttonWindowLocation[0]
									- viewWindowLocation[0];
								final int y = buttonWindowLocation[1]
									- viewWindowLocation[1];
							
								TouchActions.clickAtPosition(dataGrid, x, y);
							}
							
							lock.notify();
						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200,
				StringDecoder.decodeWithThreeKeys("",
					(char) (XorKeyProviderA.key() ^ 0xaad33bca),
					(char) (XorKeyProviderB.key() ^ 0xa08688ea),
					(char) (XorKeyProviderD.key() ^ 0xb718d4aa)),
			e.toString());
		}
	}

	public static void clickOnMap(Object[] reference, final float latitude,
		final float longitude) {

		final LuaWidget luaWidget = KonyAutomationUtil
			.getLuaWidget(reference);

		try {
			synchronized (lock) {
				KonyMain.runOnMainThread(new Runnable() {

					@Override
					public void run() {

						synchronized (lock) {
							if (luaWidget == null
								|| luaWidget.getType().intern() != StringDecoder.decodeWithThreeKeys("",
									(char) (XorKeyProviderA.key() ^ 0xaad33b44),
									(char) (XorKeyProviderA.key() ^ 0xaad33bd6),
									(char) (XorKeyProviderB.key() ^ 0xa086883a))) {
									lock.notify();
									throw new LuaError(
									208,
									StringDecoder.decodeWithTwoKeys("",
										(char) (XorKeyProviderC.key() ^ 0x3fb232fd),
										(char) (XorKeyProviderC.key() ^ 0x3fb232bb)),
									StringDecoder.decodeWithThreeKeys("",
										(char) (XorKeyProviderA.key() ^ 0xaad33b09),
										(char) (XorKeyProviderB.key() ^ 0xa08688ba),
										(char) (XorKeyProviderC.key() ^ 0x3fb232b2)));
							}

							final KonyMapV2 map = (KonyMapV2) luaWidget.getViewForAutomation();

							// The waiting caller is released by the camera callback, not here.
							map.getGoogleMap().animateCamera(CameraUpdateFactory
							.newLatLng(new LatLng(latitude, longitude)),
								new GoogleMap.CancelableCallback() {

									@Override
									public void onCancel() {
										synchronized (lock) {
											lock.notify();
										}
									}

									@Override
									public void onFinish() {
										synchronized (lock) {
											map.onMapClick(new LatLng(latitude, longitude));
											lock.notify();
										}
									}

								});
						}

					}

				});
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200,
				StringDecoder.decodeWithThreeKeys("",
					(char) (XorKeyProviderA.key() ^ 0xaad33b02),
					(char) (XorKeyProviderA.key() ^ 0xaad33b6d),
					(char) (XorKeyProviderA.key() ^ 0xaad33b2b)),
			e.toString());
		}
	}
}
