package com.solvavo.api.ui.collectionview;

import static com.solvavo.api.ui.ShownForm.list;
import static com.solvavo.api.ui.ShownForm.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.FrameLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.flex.LuaFlexLayout;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.bridge.UiLibrary;
import xorkeys.AnimationHelper;

/**
 * A row added to a shown collection view with an animation (made by ui.createAnimation) is
 * animated by the collection view's item animator (AnimationHelper) on the row's template.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionViewItemAnimationTest {
    private final List<Object[]> ended = new ArrayList<Object[]>();

    @Before
    public void start() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(KonyMain.class, launcher).setup();
        KonyJSVM.disposeContext(null);
        final KonyJavaScriptVM vm = new KonyJavaScriptVM();
        vm.initJSVM(0, null);
        KonyMain.setVM(vm);
        KonyMain.getVMThreadHandler().setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                vm.dispatch(msg);
            }
        });
    }

    @After
    public void stop() {
        KonyMain.getVMThreadHandler().setHandler(null);
        KonyMain.setVM(null);
    }

    private static LuaFlexLayout template() {
        LuaFlexLayout template = new LuaFlexLayout(table("id", "rowTpl", "isVisible", true, "layoutType", 1.0,
                "width", "100%", "height", "40dp"), new LuaTable(), new LuaTable());
        LuaFlexLayout child = new LuaFlexLayout(table("id", "lblName", "isVisible", true, "left", "0dp", "top", "0dp",
                "width", "100%", "height", "100%"), new LuaTable(), new LuaTable());
        template.addChildren(new Object[] {template, child});
        return template;
    }

    private static Library ui() {
        for (Library library : KonyJSVM.getLibraries()) {
            if (library instanceof UiLibrary) {
                return library;
            }
        }
        throw new AssertionError("ui is not registered");
    }

    @Test
    public void addedRowPlaysItsAnimationThroughTheItemAnimator() throws Exception {
        LuaCollectionView collection = new LuaCollectionView(table("id", "cvNames", "isVisible", true,
                "itemTemplate", template(), "widgetDataMap", table("lblName", "name"),
                "data", list(table("name", "ann"), table("name", "bob"))), 0);
        FrameLayout host = new FrameLayout(KonyMain.getActContext());
        host.addView(collection.getWidget(), new FrameLayout.LayoutParams(400, 800));
        KonyMain.getActContext().addContentView(host, new FrameLayout.LayoutParams(400, 800));
        shadowOf(Looper.getMainLooper()).idle();
        KonyCollectionView view = (KonyCollectionView) collection.getWidget();
        assertEquals(2, view.getChildCount());

        Object fadeIn = ui().execute("createAnimation", new Object[] {table(
                "0", table("opacity", 0.0), "100", table("opacity", 0.7))})[0];
        Function onEnd = new Function() {
            @Override
            public Object[] execute(Object[] args) {
                ended.add(args);
                return null;
            }
        };
        collection.addDataAt(list(table("name", "cy")), 1, 0, table("definition", fadeIn,
                "config", table("duration", 0.3, "fillMode", 0.0), "callbacks", table("animationEnd", onEnd)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(view.getItemAnimator() instanceof AnimationHelper);
        assertEquals(3, view.getChildCount());
        KonyCollectionViewBaseAdapter.ViewHolder added =
                (KonyCollectionViewBaseAdapter.ViewHolder) view.findViewHolderForAdapterPosition(1);
        assertEquals(0.7f, added.cloneBox.getWidget().getAlpha(), 0.01f);
        assertEquals(1f, ((KonyCollectionViewBaseAdapter.ViewHolder) view.findViewHolderForAdapterPosition(0))
                .cloneBox.getWidget().getAlpha(), 0f);
        assertEquals(1, ended.size());
        assertTrue(!view.getItemAnimator().isRunning());
    }

    @Test
    public void aRowRemovedWithAnAnimationOfNoDefinitionIsRemovedAndTheAnimatorEnds() throws Exception {
        LuaCollectionView collection = new LuaCollectionView(table("id", "cvNames", "isVisible", true,
                "itemTemplate", template(), "widgetDataMap", table("lblName", "name"),
                "data", list(table("name", "ann"), table("name", "bob"), table("name", "cy"))), 0);
        FrameLayout host = new FrameLayout(KonyMain.getActContext());
        host.addView(collection.getWidget(), new FrameLayout.LayoutParams(400, 800));
        KonyMain.getActContext().addContentView(host, new FrameLayout.LayoutParams(400, 800));
        shadowOf(Looper.getMainLooper()).idle();
        KonyCollectionView view = (KonyCollectionView) collection.getWidget();
        assertEquals(3, view.getChildCount());

        collection.removeAt(0, 0, 1, table("config", table("duration", 0.3)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(2, view.getChildCount());
        assertTrue(!view.getItemAnimator().isRunning());
    }

    @Test
    public void aClickedRowThatIsRedrawnIsReportedFinishedAndCanBeRecycled() throws Exception {
        LuaCollectionView collection = new LuaCollectionView(table("id", "cvNames", "isVisible", true,
                "itemTemplate", template(), "widgetDataMap", table("lblName", "name"), "selectionBehavior", 1.0,
                "data", list(table("name", "ann"), table("name", "bob"))), 0);
        FrameLayout host = new FrameLayout(KonyMain.getActContext());
        host.addView(collection.getWidget(), new FrameLayout.LayoutParams(400, 800));
        KonyMain.getActContext().addContentView(host, new FrameLayout.LayoutParams(400, 800));
        shadowOf(Looper.getMainLooper()).idle();
        KonyCollectionView view = (KonyCollectionView) collection.getWidget();
        // An animated add puts the item animator in place; the click then redraws the row as a change.
        Object fadeIn = ui().execute("createAnimation", new Object[] {table(
                "0", table("opacity", 0.0), "100", table("opacity", 1.0))})[0];
        collection.addDataAt(list(table("name", "cy")), 2, 0, table("definition", fadeIn,
                "config", table("duration", 0.1, "fillMode", 0.0)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        view.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(view.getItemAnimator() instanceof AnimationHelper);
        assertTrue(view.findViewHolderForAdapterPosition(1).isRecyclable());
    }
}
