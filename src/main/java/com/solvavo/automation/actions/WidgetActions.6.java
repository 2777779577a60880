package com.solvavo.automation.actions;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaCamera;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.recyclerview.KonyRecyclerBaseAdapter;
import com.solvavo.api.ui.recyclerview.KonyRecyclerView;
import com.solvavo.api.ui.recyclerview.LuaRecyclerSegUI;
import com.solvavo.api.ui.segui2.KonySegUIPageView;
import com.solvavo.api.ui.segui2.LuaSegUIPageView;
import com.solvavo.automation.util.KonyAutomationUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import java.util.Vector;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

/**
 * Class that represents all the actions performed
 * by a widget.
 */
public class WidgetActions {
    private static final Object lock = new Object();

    public static Object[] getItemFromSegment(final Object[] widget, final LuaTable table) {
        final Object[] result = new Object[1];
        final LuaWidget luaWidget = KonyAutomationUtil.getLuaWidget(widget);


        try {
            synchronized (lock) {
                KonyMain.runOnMainThread(
                        new Runnable() {

                            @Override
                            public void run() {
                                synchronized (lock) {
                                    int _x = 0;
                                    int _y = 0;
                                    //Extracting data from the table that has been passed
                                    final Vector list = table.list;

                                    if (list.size() == 1) {
                                        _y = ((Double) list.get(0)).intValue();

                                    }

                                    else {
                                        _x = ((Double) list.get(0)).intValue();
                                        _y = ((Double) list.get(1)).intValue();
                                    }
                                    final int y = _y;
                                    final int x = _x;

                                    if (luaWidget != null && luaWidget.getType().intern() == StringDecoder.decodeString("", (char)(XorKeyProviderA.getKey() ^ 0xaad33b3b), (char)(XorKeyProviderA.getKey() ^ 0xaad33b29))) {
                                        if (luaWidget instanceof LuaRecyclerSegUI) {
                                            final KonyRecyclerView recyclerView = (KonyRecyclerView) luaWidget.getViewForAutomation();
                                            int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                                            int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                                            final int rowIndex = ((LuaRecyclerSegUI) luaWidget).getmSegDataModel().getRowIndexAt(x, y);

                                            if (rowIndex == -1) {
                                                throw new LuaError(204,
                                                        StringDecoder.decodeMessage("", (char)(XorKeyProviderB.getKey() ^ 0xa086885f), (char)(XorKeyProviderB.getKey() ^ 0xa0868800), (char)(XorKeyProviderC.getKey() ^ 0x3fb232b6)),
                                                        StringDecoder.decodeString("", (char)(XorKeyProviderB.getKey() ^ 0xa0868848), (char)(XorKeyProviderB.getKey() ^ 0xa0868839)));
                                            }

                                            if (!(rowIndex < firstVisibleItemPosition || rowIndex > lastVisibleItemPosition)) {
                                                result[0] = ((KonyRecyclerBaseAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(rowIndex)).cloneBox;
                                                lock.notify();
                                            }

                                            else {
                                                //Once scrolling stops, the selected row is on screen and its clone box can be read
                                                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                                    @Override
                                                    public void onScrollStateChanged(RecyclerView _recyclerView, int newState) {
                                                        synchronized (lock) {
                                                            if (newState == 0) {
                                                                result[0] = ((KonyRecyclerBaseAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(rowIndex)).cloneBox;
                                                                _recyclerView.removeOnScrollListener(this);
                                                                lock.notify();
                                                            }
                                                        }
                                                    }
                                                });
                                                recyclerView.smoothScrollToPosition(rowIndex);
                                            }
                                        }
                                        else if (luaWidget instanceof LuaSegUIPageView) {
                                            KonySegUIPageView pageView = (KonySegUIPageView) luaWidget.getViewForAutomation();
                                            final LuaWidget w = luaWidget;
                                            final LuaSegUIPageView lp = (LuaSegUIPageView) w;
                                            int rowIndex = KonyAutomationUtil.getAbsRowIndex(lp.getSectionInfoList(), x, y);
                                            if (rowIndex != -1) {
                                                //Bring the selected page into view
                                                if (pageView.seguiViewPager.getCurrentItem() != rowIndex) {
                                                    pageView.scrollToPosition(rowIndex);
                                                }
                                                //Adding delay to read the page after scrolling has finished
                                                KonyMain.getActivity_handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        synchronized (lock) {
                                                            final LuaSegUIPageView.PageViewAdapter.ViewHolder selectedItem =
                                                                    (LuaSegUIPageView.PageViewAdapter.ViewHolder) (((ViewGroup) lp.getAdapter().getContainer().getChildAt(0)).getChildAt(0).getTag());
                                                            result[0] = selectedItem.getCloneBox();
                                                            lock.notify();
                                                        }
                                                    }
                                                }, 500L);
                                            }
                                        }
                                        else {
                                            //Release the waiting caller before failing
                                            lock.notify();
                                            throw new LuaError(208,
                                                    StringDecoder.decodeString("", (char)(XorKeyProviderA.getKey() ^ 0xaad33bd7), (char)(XorKeyProviderD.getKey() ^ 0xb718d4a8)),
                                                    StringDecoder.decodeMessage("", (char)(XorKeyProviderB.getKey() ^ 0xa08688c5), (char)(XorKeyProviderA.getKey() ^ 0xaad33bf5), (char)(XorKeyProviderC.getKey() ^ 0x3fb232b2)));
                                        }
                                    }
                                }
                            }
                        });
                lock.wait();
            }

        }
        catch (InterruptedException ie) {
            ie.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200,
                    StringDecoder.decodeString("", (char)(XorKeyProviderA.getKey() ^ 0xaad33bb7), (char)(XorKeyProviderA.getKey() ^ 0xaad33b2a)), e.toString());
        }
        return new Object[]{result[0]};
    }

    public static void launchCamera(final Object[] widget) {
        final LuaWidget luaWidget = KonyAutomationUtil.getLuaWidget(widget);

        try {
            synchronized (lock) {
                KonyMain.runOnMainThread(
                        new Runnable() {

                            @Override
                            public void run() {
                                synchronized (lock) {

                                    if (luaWidget == null || luaWidget.getType().intern() != StringDecoder.decodeString("", (char)(XorKeyProviderD.getKey() ^ 0xb718d48e), (char)(XorKeyProviderA.getKey() ^ 0xaad33b28))) {
                                        //The widget is not a camera, so release the waiting caller before failing

                                        lock.notify();
                                        throw new LuaError(208,
                                                StringDecoder.decodeMessage("", (char)(XorKeyProviderC.getKey() ^ 0x3fb232fe), (char)(XorKeyProviderA.getKey() ^ 0xaad33b69), (char)(XorKeyProviderD.getKey() ^ 0xb718d4a8)),
                                                StringDecoder.decodeMessage("", (char)(XorKeyProviderA.getKey() ^ 0xaad33b00), (char)(XorKeyProviderA.getKey() ^ 0xaad33b3b), (char)(XorKeyProviderA.getKey() ^ 0xaad33b2f)));
                                    }
                                    //Carry out camera click action
                                    else {
                                        ((LuaCamera) luaWidget).openCamera();
                                        lock.notify();
                                    }
                                }
                            }
                        });
                lock.wait();
            }
        }
        catch (InterruptedException ie) {
            ie.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200,
                    StringDecoder.decodeMessage("", (char)(XorKeyProviderB.getKey() ^ 0xa0868801), (char)(XorKeyProviderD.getKey() ^ 0xb718d4bd), (char)(XorKeyProviderC.getKey() ^ 0x3fb232b5)), e.toString());
        }
    }

    public static void openAppMenu() {
        try {
            synchronized (lock) {
                KonyMain.runOnMainThread(
                        new Runnable() {

                            @Override
                            public void run() {
                                synchronized (lock) {
                                    KonyMain.getActContext().openOptionsMenu();
                                    lock.notify();
                                }
                            }
                        }
                );
                lock.wait();
            }
        }
        catch (InterruptedException ie) {
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeString("", (char)(XorKeyProviderB.getKey() ^ 0xa0868854), (char)(XorKeyProviderB.getKey() ^ 0xa0868838)), StringDecoder.decodeString("", (char)(XorKeyProviderA.getKey() ^ 0xaad33b2c), (char)(XorKeyProviderC.getKey() ^ 0x3fb232b5)));
            ie.printStackTrace();
        }
        catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeString("", (char)(XorKeyProviderD.getKey() ^ 0xb718d492), (char)(XorKeyProviderB.getKey() ^ 0xa086883d)), StringDecoder.decodeString("", (char)(XorKeyProviderC.getKey() ^ 0x3fb232e8), (char)(XorKeyProviderC.getKey() ^ 0x3fb232b6)));
            e.printStackTrace();
            throw new LuaError(200,
                    StringDecoder.decodeString("", (char)(XorKeyProviderC.getKey() ^ 0x3fb2320d), (char)(XorKeyProviderA.getKey() ^ 0xaad33b2d)), e.toString());
        }
        KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeString("", (char)(XorKeyProviderD.getKey() ^ 0xb718d483), (char)(XorKeyProviderA.getKey() ^ 0xaad33b21)), StringDecoder.decodeMessage("", (char)(XorKeyProviderD.getKey() ^ 0xb718d4d2), (char)(XorKeyProviderA.getKey() ^ 0xaad33b56), (char)(XorKeyProviderC.getKey() ^ 0x3fb232b1)));
    }

}
