package com.solvavo.automation.actions;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaTextArea2;
import com.solvavo.api.ui.LuaTextField2;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.recyclerview.KonyRecyclerView;
import com.solvavo.api.ui.recyclerview.LuaRecyclerSegUI;
import com.solvavo.automation.util.KonyAutomationUtil;
import com.solvavo.vm.LuaError;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class WidgetActions {

    // Monitor the calling thread waits on until the UI-thread work has notified it.
    private static final Object lock = new Object();

    public static void performClick(final Object[] os) {
        final LuaWidget luaWidget = KonyAutomationUtil.getLuaWidget(os);

        try {

            synchronized (lock) {
                KonyMain.runOnMainThread(
                        new Runnable() {
                            public void run() {
                                synchronized(lock) {

                                    if(luaWidget != null) {
                                        TouchActions.clickAtPosition(luaWidget.getViewForAutomation(), 0.0F, 0.0F);
                                    }

                                    lock.notify();
                                }
                            }

                        });

                lock.wait();


            }
        }catch (InterruptedException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();

            throw new LuaError(200,
                    StringDecoder.decodePair("",
                            (char) (XorKeyProviderB.key() ^ 0xa08688fb),
                            (char) (XorKeyProviderA.key() ^ 0xaad33b2e)), e.toString());
        }
    }

    public static void pressNextOnKeypad(final Object[] os) {
        final LuaWidget luaWidget = KonyAutomationUtil.getLuaWidget(os);

        try {

            synchronized (lock) {
                KonyMain.runOnMainThread(
                        new Runnable() {
                            public void run() {
                                synchronized(lock) {
                                    final long uptimeMillis = SystemClock.uptimeMillis();
                                    final KeyEvent event = new KeyEvent(
                                            uptimeMillis,
                                            uptimeMillis,
                                            KeyEvent.ACTION_DOWN,
                                            KeyEvent.KEYCODE_ENTER,
                                            0,
                                            0,
                                            KeyCharacterMap.VIRTUAL_KEYBOARD,
                                            0,
                                            KeyEvent.FLAG_EDITOR_ACTION);

                                    if(luaWidget != null) {
                                        final String widgetType = luaWidget.getType().intern();

                                        if (widgetType == StringDecoder.decodeTriple("",
                                                (char) (XorKeyProviderB.key() ^ 0xa08688e7),
                                                (char) (XorKeyProviderC.key() ^ 0x3fb232a3),
                                                (char) (XorKeyProviderB.key() ^ 0xa086883d))) {
                                            final EditText editText = (EditText) luaWidget.getWidget();
                                            ((LuaTextField2)luaWidget).editActionKeyListener
                                                    .onEditorAction(
                                                            editText,
                                                            EditorInfo.IME_ACTION_DONE,
                                                            event);
                                        } else if (widgetType == StringDecoder.decodePair("",
                                                (char) (XorKeyProviderA.key() ^ 0xaad33b5e),
                                                (char) (XorKeyProviderC.key() ^ 0x3fb232b6))) {
                                            final EditText editText = (EditText) luaWidget.getWidget();
                                            ((LuaTextArea2)luaWidget).editFocusChangeListener
                                                    .onFocusChange(editText, false);
                                        } else {
                                            lock.notify();

                                            throw new LuaError(
                                                    208,
                                                    StringDecoder.decodeTriple("",
                                                            (char) (XorKeyProviderC.key() ^ 0x3fb232e2),
                                                            (char) (XorKeyProviderA.key() ^ 0xaad33b7e),
                                                            (char) (XorKeyProviderB.key() ^ 0xa0868838)),
                                                    StringDecoder.decodePair("",
                                                            (char) (XorKeyProviderD.key() ^ 0xb718d461),
                                                            (char) (XorKeyProviderA.key() ^ 0xaad33b2f)));
                                        }

                                    }

                                    lock.notify();
                                }
                            }

                        });

                lock.wait();


            }
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();

            throw new LuaError(200,
                    StringDecoder.decodePair("",
                            (char) (XorKeyProviderD.key() ^ 0xb718d4f7),
                            (char) (XorKeyProviderB.key() ^ 0xa0868839)), e.toString());
        }
    }

    public static void retakeImage(final Object[] os) {
        KonyAutomationUtil.getLuaWidget(os);

        try {

            synchronized (lock) {
                KonyMain.runOnMainThread(
                        new Runnable() {
                            public void run() {
                                synchronized(lock) {
                                    lock.notify();
                                }
                            }

                        });

                lock.wait();


            }
        }catch (InterruptedException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();

            throw new LuaError(200,
                    StringDecoder.decodeTriple("",
                            (char) (XorKeyProviderD.key() ^ 0xb718d4df),
                            (char) (XorKeyProviderA.key() ^ 0xaad33b6c),
                            (char) (XorKeyProviderB.key() ^ 0xa086883b)), e.toString());
        }
    }

    public static void scrollToEndSegment(final Object[] os) {
        final LuaWidget luaWidget = KonyAutomationUtil.getLuaWidget(os);

        try {

            synchronized (lock) {
                KonyMain.runOnMainThread(
                        new Runnable() {
                            public void run() {
                                synchronized(lock) {
                                    if(luaWidget == null || luaWidget.getType().intern() != StringDecoder.decodeTriple("",
                                            (char) (XorKeyProviderC.key() ^ 0x3fb232f0),
                                            (char) (XorKeyProviderC.key() ^ 0x3fb23291),
                                            (char) (XorKeyProviderB.key() ^ 0xa086883b)) || (!(luaWidget instanceof LuaRecyclerSegUI))) {
                                        lock.notify();
                                        throw new LuaError(208,
                                                StringDecoder.decodeTriple("",
                                                        (char) (XorKeyProviderB.key() ^ 0xa086888d),
                                                        (char) (XorKeyProviderA.key() ^ 0xaad33b48),
                                                        (char) (XorKeyProviderD.key() ^ 0xb718d4ab)),
                                                StringDecoder.decodePair("",
                                                        (char) (XorKeyProviderB.key() ^ 0xa08688e4),
                                                        (char) (XorKeyProviderB.key() ^ 0xa086883a)));
                                    }

                                    final KonyRecyclerView recyclerView = (KonyRecyclerView) luaWidget.getViewForAutomation();
                                    final LuaRecyclerSegUI recyclerSegUI = (LuaRecyclerSegUI) luaWidget;
                                    final int dataRowsCount = recyclerSegUI.getmSegDataModel().getDataRowsCount();
                                    final int firstVisiblePos = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                                    final int lastVisiblePos = ((LinearLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition();

                                    if (dataRowsCount >= firstVisiblePos && dataRowsCount <= lastVisiblePos) {
                                        recyclerSegUI.getiCustomScrollEvents().onReachingEnd();
                                        lock.notify();
                                    } else {
                                        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                            @Override
                                            public void onScrollStateChanged(RecyclerView recyclerView, int id) {
                                                synchronized(lock) {
                                                    if (id == RecyclerView.SCROLL_STATE_IDLE) {
                                                        recyclerSegUI.getiCustomScrollEvents().onReachingEnd();
                                                        recyclerView.removeOnScrollListener(this);
                                                        lock.notify();
                                                    }
                                                }
                                            }
                                        });

                                        recyclerView.smoothScrollToPosition(dataRowsCount);
                                    }
                                }
                            }

                        });

                lock.wait();


            }
        }catch (InterruptedException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();

            throw new LuaError(200,
                    StringDecoder.decodeTriple("",
                            (char) (XorKeyProviderC.key() ^ 0x3fb232a5),
                            (char) (XorKeyProviderB.key() ^ 0xa08688ea),
                            (char) (XorKeyProviderA.key() ^ 0xaad33b2c)), e.toString());
        }
    }

}
