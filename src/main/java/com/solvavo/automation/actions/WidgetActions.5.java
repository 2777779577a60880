package com.solvavo.automation.actions;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.maps.model.Marker;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonyMap;
import com.solvavo.api.ui.KonyMapV2;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.recyclerview.KonyRecyclerView;
import com.solvavo.api.ui.recyclerview.LuaRecyclerSegUI;
import com.solvavo.automation.util.KonyAutomationUtil;
import com.solvavo.vm.LuaError;

import java.util.ArrayList;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class WidgetActions {

    // Monitor used to block the calling thread until the UI thread has finished the action.
    private static final Object lock = new Object();

    public static void dissmissCalloutMap(final Object[] args, final float lat, final float lng) {
        final LuaWidget luaWidget = KonyAutomationUtil.getLuaWidget(args);
        try {
            synchronized (lock){
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock){
                            if(luaWidget != null && luaWidget.getType().intern() == StringDecoder.decodeThree("",
                                    (char) (XorKeyProviderC.key() ^ 0x3fb2320a),
                                    (char) (XorKeyProviderD.key() ^ 0xb718d4bc),
                                    (char) (XorKeyProviderD.key() ^ 0xb718d4a9))){
                                KonyMapV2 konyMap = (KonyMapV2) luaWidget.getViewForAutomation();
                                final ArrayList<KonyMap.PinLocationData> pinLocList = konyMap.getPinLocations();
                                int iter = 0;
                                for (iter=0; iter< pinLocList.size(); iter++){
                                    final KonyMap.PinLocationData pinLocationData = pinLocList.get(iter);
                                    if(pinLocationData.lat == lat && pinLocationData.lng == lng){
                                        Marker marker = (Marker) pinLocationData.getMarker();
                                        if(marker.isInfoWindowShown()){
                                            marker.hideInfoWindow();
                                        } else {
                                            if(konyMap.getDialog() != null && konyMap.getDialog().isShowing()){
                                                konyMap.getDialog().dismiss();
                                            } else {
                                                lock.notify();
                                                throw new LuaError(208,
                                                        StringDecoder.decodeTwo("",
                                                                (char) (XorKeyProviderD.key() ^ 0xb718d4ac),
                                                                (char) (XorKeyProviderB.key() ^ 0xa086883c)),
                                                        StringDecoder.decodeTwo("",
                                                                (char) (XorKeyProviderC.key() ^ 0x3fb23222),
                                                                (char) (XorKeyProviderD.key() ^ 0xb718d4af)));
                                            }
                                        }
                                        break;
                                    }
                                }
                                if(iter == pinLocList.size()){
                                    lock.notify();
                                    throw new LuaError(208,
                                            StringDecoder.decodeTwo("",
                                                    (char) (XorKeyProviderA.key() ^ 0xaad33bec),
                                                    (char) (XorKeyProviderA.key() ^ 0xaad33b2c)),
                                            StringDecoder.decodeThree("",
                                                    (char) (XorKeyProviderB.key() ^ 0xa08688a0),
                                                    (char) (XorKeyProviderA.key() ^ 0xaad33bbb),
                                                    (char) (XorKeyProviderA.key() ^ 0xaad33b2a)));
                                }
                                lock.notify();
                            } else {
                                lock.notify();
                                throw new LuaError(208,
                                        StringDecoder.decodeTwo("",
                                                (char) (XorKeyProviderA.key() ^ 0xaad33bd7),
                                                (char) (XorKeyProviderB.key() ^ 0xa086883e)),
                                        StringDecoder.decodeThree("",
                                                (char) (XorKeyProviderC.key() ^ 0x3fb2321c),
                                                (char) (XorKeyProviderA.key() ^ 0xaad33bbf),
                                                (char) (0xa086883e ^ XorKeyProviderB.key())));
                            }
                        }
                    }
                });
                lock.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
            throw new LuaError(200,
                    StringDecoder.decodeThree("",
                            (char) (XorKeyProviderB.key() ^ 0xa086884d),
                            (char) (XorKeyProviderD.key() ^ 0xb718d4a4),
                            (char) (XorKeyProviderB.key() ^ 0xa0868839)),e.toString());
        }
    }

    public static void executePullEventOnSegment(final Object[] args) {
        final LuaWidget luaWidget = KonyAutomationUtil.getLuaWidget(args);
        try {
            synchronized (lock){
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock){
                            if(luaWidget != null && luaWidget.getType().intern() == StringDecoder.decodeTwo("",
                                    (char) (XorKeyProviderB.key() ^ 0xa0868849),
                                    (char) (XorKeyProviderB.key() ^ 0xa086883b))
                                    && luaWidget instanceof LuaRecyclerSegUI){
                                final KonyRecyclerView recyclerView = (KonyRecyclerView) luaWidget.getViewForAutomation();
                                final LuaRecyclerSegUI recyclerSegUI = (LuaRecyclerSegUI) luaWidget;
                                int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                                if(recyclerSegUI.getiCustomScrollEvents().isPullToRefreshEnable()){
                                    if (firstVisibleItemPosition == 0)
                                        firstVisibleItemPosition++;
                                    if(firstVisibleItemPosition != 1){
                                        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                            @Override
                                            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                                synchronized (lock){
                                                    if(newState == RecyclerView.SCROLL_STATE_IDLE){
                                                        recyclerSegUI.getiCustomScrollEvents().onPullToRefresh();
                                                        recyclerView.removeOnScrollListener(this);
                                                        lock.notify();
                                                    }
                                                }
                                            }
                                        });
                                        recyclerView.smoothScrollToPosition(0);
                                    } else {
                                        recyclerView.smoothScrollToPosition(0);
                                        recyclerSegUI.getiCustomScrollEvents().onPullToRefresh();
                                        lock.notify();
                                    }
                                } else {
                                    lock.notify();
                                }
                            } else {
                                lock.notify();
                                throw new LuaError(208,
                                        StringDecoder.decodeTwo("",
                                                (char) (XorKeyProviderC.key() ^ 0x3fb23248),
                                                (char) (XorKeyProviderB.key() ^ 0xa086883e)),
                                        StringDecoder.decodeTwo("",
                                                (char) (XorKeyProviderA.key() ^ 0xaad33bcc),
                                                (char) (XorKeyProviderA.key() ^ 0xaad33b2c)));
                            }
                        }
                    }
                });
                lock.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
            throw new LuaError(200,
                    StringDecoder.decodeThree("",
                            (char) (XorKeyProviderC.key() ^ 0x3fb2323e),
                            (char) (XorKeyProviderA.key() ^ 0xaad33bdb),
                            (char) (XorKeyProviderB.key() ^ 0xa086883e)),e.toString());
        }
    }

    public static void executePushEventOnSegment(final Object[] args) {
        final LuaWidget luaWidget = KonyAutomationUtil.getLuaWidget(args);
        try {
            synchronized (lock){
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock){
                            if(luaWidget != null && luaWidget.getType().intern() == StringDecoder.decodeTwo("",
                                    (char) (XorKeyProviderD.key() ^ 0xb718d4f1),
                                    (char) (XorKeyProviderC.key() ^ 0x3fb232b6))
                                    && luaWidget instanceof LuaRecyclerSegUI){
                                final KonyRecyclerView recyclerView = (KonyRecyclerView) luaWidget.getViewForAutomation();
                                final LuaRecyclerSegUI recyclerSegUI = (LuaRecyclerSegUI) luaWidget;
                                int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                                int itemCount = ((LinearLayoutManager) recyclerView.getLayoutManager()).getItemCount() - 1;
                                if(recyclerSegUI.getiCustomScrollEvents().isPushToRefreshEnable()){
                                    if (lastVisibleItemPosition == itemCount)
                                        lastVisibleItemPosition--;
                                    if(lastVisibleItemPosition != itemCount - 1){
                                        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                            @Override
                                            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                                synchronized (lock){
                                                    if(newState == RecyclerView.SCROLL_STATE_IDLE){
                                                        recyclerSegUI.getiCustomScrollEvents().onPushToRefresh();
                                                        recyclerView.removeOnScrollListener(this);
                                                        lock.notify();
                                                    }
                                                }
                                            }
                                        });
                                        recyclerView.smoothScrollToPosition(itemCount);
                                    } else {
                                        recyclerView.smoothScrollToPosition(itemCount);
                                        recyclerSegUI.getiCustomScrollEvents().onPushToRefresh();
                                        lock.notify();
                                    }
                                } else {
                                    lock.notify();
                                }
                            } else {
                                lock.notify();
                                throw new LuaError(208,
                                        StringDecoder.decodeTwo("",
                                                (char) (XorKeyProviderC.key() ^ 0x3fb23254),
                                                (char) (XorKeyProviderD.key() ^ 0xb718d4a9)),
                                        StringDecoder.decodeTwo("",
                                                (char) (XorKeyProviderB.key() ^ 0xa08688b0),
                                                (char) (XorKeyProviderA.key() ^ 0xaad33b2e)));
                            }
                        }
                    }
                });
                lock.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
            throw new LuaError(200,
                    StringDecoder.decodeThree("",
                            (char) (XorKeyProviderA.key() ^ 0xaad33bb0),
                            (char) (XorKeyProviderD.key() ^ 0xb718d47a),
                            (char) (XorKeyProviderC.key() ^ 0x3fb232b0)),e.toString());
        }
    }

}
