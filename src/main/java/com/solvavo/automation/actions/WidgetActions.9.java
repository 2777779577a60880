package com.solvavo.automation.actions;

import android.widget.ArrayAdapter;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.IKonyCalendar;
import com.solvavo.api.ui.KonyCalendar;
import com.solvavo.api.ui.KonyGridCalendar;
import com.solvavo.api.ui.KonyListBox;
import com.solvavo.api.ui.KonyPickerView;
import com.solvavo.api.ui.KonyRadioGroup;
import com.solvavo.api.ui.LuaCalendar;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.OnCalendarDateDoneListener;
import com.solvavo.api.ui.WheelView;
import com.solvavo.automation.util.KonyAutomationUtil;
import com.solvavo.vm.LuaError;

import java.util.ArrayList;
import java.util.Vector;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class WidgetActions {

	private static final Object lock = new Object();

	public static void selectListBoxItem(Object[] argumentValues, Object value) {
		final LuaWidget listboxWidget = KonyAutomationUtil.getLuaWidget(argumentValues);
		try {
			synchronized (lock) {
				KonyMain.runOnMainThread(new Runnable() {
					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						synchronized (lock) {
							if ((listboxWidget == null) || (!(listboxWidget.getType().intern() == StringDecoder.decode("", (char) (0x3fb23257 ^ XorKeyProviderC.getKey()), (char) (0x3fb232b1 ^ XorKeyProviderC.getKey()))))) {
								lock.notify();
								throw new LuaError(208, StringDecoder.decode("", (char) (0xb718d41e ^ XorKeyProviderD.getKey()), (char) (0x3fb232b4 ^ XorKeyProviderC.getKey())), StringDecoder.decodeKeyed("", (char) (0xb718d4b8 ^ XorKeyProviderD.getKey()), (char) (0xa0868824 ^ XorKeyProviderB.getKey()), (char) (0xaad33b28 ^ XorKeyProviderA.getKey())));
							} else {
								KonyListBox actualListBox = (KonyListBox) listboxWidget.getViewForAutomation();
								ArrayAdapter<KonyListBox.DataObject> adapter = actualListBox.getDataAdapter();
								if (value instanceof Double) {
									int selectIndex = ((Double) value).intValue();
									if (adapter.getCount() > selectIndex) {
										actualListBox.performItemClick(adapter.getView(selectIndex, null, null), selectIndex, selectIndex);
									}
								} else if (value instanceof String) {
									String selectValue = (String) value;
									for (int i = 0; i < adapter.getCount(); i++) {
										if (adapter.getItem(i).key.equals(selectValue)) {
											actualListBox.performItemClick(adapter.getView(i, null, null), i, i);
										}
									}
								}
								lock.notify();
							}
						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200, StringDecoder.decodeKeyed("", (char) (0x3fb23272 ^ XorKeyProviderC.getKey()), (char) (0x3fb23261 ^ XorKeyProviderC.getKey()), (char) (0xb718d4af ^ XorKeyProviderD.getKey())), e.toString());
		}

	}

	public static void selectPickerViewValue(Object[] argumentValues, final Vector value) {
		final LuaWidget pickerboxWidget = KonyAutomationUtil.getLuaWidget(argumentValues);
		try {
			synchronized (lock) {
				KonyMain.runOnMainThread(new Runnable() {
					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						synchronized (lock) {
							if ((pickerboxWidget == null) || (!(pickerboxWidget.getType().intern() == StringDecoder.decodeKeyed("", (char) (0x3fb232ad ^ XorKeyProviderC.getKey()), (char) (0xaad33ba4 ^ XorKeyProviderA.getKey()), (char) (0xaad33b28 ^ XorKeyProviderA.getKey()))))) {
								lock.notify();
								throw new LuaError(208, StringDecoder.decode("", (char) (0xa0868847 ^ XorKeyProviderB.getKey()), (char) (0xa086883a ^ XorKeyProviderB.getKey())), StringDecoder.decode("", (char) (0x3fb23243 ^ XorKeyProviderC.getKey()), (char) (0xb718d4a8 ^ XorKeyProviderD.getKey())));
							} else {
								KonyPickerView actualPickerView = (KonyPickerView) pickerboxWidget.getViewForAutomation();
								for (int i = 0; i < actualPickerView.getChildCount(); i++) {
									WheelView childPicker = (WheelView) actualPickerView.getChildAt(i);
									if (childPicker != null) {
										WheelView.WheelAdapter adapter = (WheelView.WheelAdapter) childPicker.getAdapter();
										for (int j = 0; j < adapter.getNumberOfItems(); j++) {
											KonyPickerView.PickerItemInfo itemInfo = (KonyPickerView.PickerItemInfo) childPicker.getAdapter().getItem(j);
											if (itemInfo.key.equals(value.get(i))) {
												actualPickerView.setSelectedItem(i, j);
												actualPickerView.onWheelItemSelected(childPicker, itemInfo);
											}
										}
									}
								}
								lock.notify();
							}
						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200, StringDecoder.decodeKeyed("", (char) (0x3fb2322d ^ XorKeyProviderC.getKey()), (char) (0xa0868865 ^ XorKeyProviderB.getKey()), (char) (0xb718d4a9 ^ XorKeyProviderD.getKey())), e.toString());
		}

	}

	public static void selectRadioGroupItem(Object[] argumentValues, Object value) {
		final LuaWidget radioGroupWidget = KonyAutomationUtil.getLuaWidget(argumentValues);
		try {
			synchronized (lock) {
				KonyMain.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							if ((radioGroupWidget == null) || (!(radioGroupWidget.getType().intern() == StringDecoder.decodeKeyed("", (char) (0xa086881f ^ XorKeyProviderB.getKey()), (char) (0xaad33b57 ^ XorKeyProviderA.getKey()), (char) (0xb718d4a9 ^ XorKeyProviderD.getKey()))))) {
								lock.notify();
								throw new LuaError(208, StringDecoder.decodeKeyed("", (char) (0xaad33bbd ^ XorKeyProviderA.getKey()), (char) (0x3fb232f8 ^ XorKeyProviderC.getKey()), (char) (0xaad33b2d ^ XorKeyProviderA.getKey())), StringDecoder.decode("", (char) (0xb718d4d2 ^ XorKeyProviderD.getKey()), (char) (0x3fb232b7 ^ XorKeyProviderC.getKey())));
							} else {
								KonyRadioGroup actualRadioGroupView = (KonyRadioGroup) radioGroupWidget.getViewForAutomation();
								ArrayList<KonyRadioGroup.DataObject> dataList = actualRadioGroupView.getDataAdapter();
								if (value instanceof Double) {
									int selectIndex = ((Double) value).intValue();
									if (dataList.size() > selectIndex) {
										dataList.get(selectIndex).getRadioButtonWidget().setChecked(true);
									}
								} else if (value instanceof String) {
									String selectValue = (String) value;
									for (int i = 0; i < dataList.size(); i++) {
										if (dataList.get(i).key.equals(selectValue)) {
											dataList.get(i).getRadioButtonWidget().setChecked(true);
										}
									}
								}
								lock.notify();
							}
						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200, StringDecoder.decodeKeyed("", (char) (0xaad33b64 ^ XorKeyProviderA.getKey()), (char) (0xb718d4ac ^ XorKeyProviderD.getKey()), (char) (0xa086883a ^ XorKeyProviderB.getKey())), e.toString());
		}

	}

	public static void setCalendarDate(Object[] argumentValues, final int year, final int month, final int day) {
		final LuaWidget calendarWidget = KonyAutomationUtil.getLuaWidget(argumentValues);
		try {
			synchronized (lock) {
				KonyMain.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							if ((calendarWidget == null) || (!(calendarWidget.getType().intern() == StringDecoder.decode("", (char) (0x3fb232fc ^ XorKeyProviderC.getKey()), (char) (0xaad33b2d ^ XorKeyProviderA.getKey()))))) {
								lock.notify();
								throw new LuaError(208, StringDecoder.decode("", (char) (0x3fb232c5 ^ XorKeyProviderC.getKey()), (char) (0xa0868839 ^ XorKeyProviderB.getKey())), StringDecoder.decode("", (char) (0xb718d47f ^ XorKeyProviderD.getKey()), (char) (0xa086883f ^ XorKeyProviderB.getKey())));
							} else {
								IKonyCalendar actualCalendar = ((LuaCalendar) calendarWidget).getKonyCalendar();
								actualCalendar.setDate(year, month - 1, day);
								if (actualCalendar instanceof KonyCalendar) {
									OnCalendarDateDoneListener onCalendarDateDoneListener = ((KonyCalendar) actualCalendar).getOndatedoneListener();
									if (onCalendarDateDoneListener != null) {
										onCalendarDateDoneListener.onDateSetDone(true);
									}
								} else if (actualCalendar instanceof KonyGridCalendar) {
									OnCalendarDateDoneListener onCalendarDateDoneListener = ((KonyGridCalendar) actualCalendar).getOndatedoneListener();
									if (onCalendarDateDoneListener != null) {
										onCalendarDateDoneListener.onDateSetDone(true);
									}
								}
								lock.notify();
							}
						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200, StringDecoder.decode("", (char) (0xb718d491 ^ XorKeyProviderD.getKey()), (char) (0xa086883d ^ XorKeyProviderB.getKey())), e.toString());
		}
	}
}
