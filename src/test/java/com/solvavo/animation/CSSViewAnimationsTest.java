package com.solvavo.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaBox;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ShownForm;
import com.solvavo.api.ui.flex.LuaFlexLayout;
import com.solvavo.js.api.JSTransformLib;
import com.solvavo.js.api.JSWidgetLib;
import app.bridge.UiLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/** View animations of a widget in a box: the keyframes of a property are played on its view, which ends in their last state. */
@RunWith(RobolectricTestRunner.class)
public class CSSViewAnimationsTest {

    private static LuaBox box(String id, Object child) {
        LuaTable props = new LuaTable();
        props.setTable(LuaWidget.ATTR_WIDGET_ID, id);
        if (child != null) {
            props.add(child);
        }
        return new LuaBox(props, null);
    }

    private static SparseArray<PropertyStructure> frame(int property, double value) {
        SparseArray<PropertyStructure> frame = new SparseArray<>();
        frame.put(property, new PropertyStructure(property, value, 1.0d)); // 1.0: linear timing
        return frame;
    }

    @Test
    public void leftKeyframesMoveTheWidgetsViewAndEndThere() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        KonyMain main = Robolectric.buildActivity(KonyMain.class, launcher).setup().get();
        LuaBox inner = box("inner", null);
        LuaBox outer = box("outer", inner);
        View parent = outer.getWidget();
        main.setContentView(parent);
        ShadowLooper.idleMainLooper();
        int parentWidth = parent.getMeasuredWidth();
        assertTrue(parentWidth > 0);

        TreeMap<Float, SparseArray<PropertyStructure>> left = new TreeMap<>();
        left.put(0f, frame(4, 0));
        left.put(100f, frame(4, 50));
        SparseArray<TreeMap<Float, SparseArray<PropertyStructure>>> steps = new SparseArray<>();
        steps.put(4, left);
        LuaTable options = new LuaTable();
        options.setTable(LuaWidget.ATTR_WIDGET_ANIMATION_DURATION, 1000.0d);
        final List<Object> ended = new ArrayList<>();
        LuaTable events = new LuaTable();
        events.setTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_END, new Function() {
            @Override
            public Object[] execute(Object[] args) {
                ended.add(args[0]);
                return null;
            }
        });

        CSSViewAnimations animations = new CSSViewAnimations(inner);
        animations.applyAnimations(steps, false, options, events);
        shadowOf(Looper.getMainLooper()).runOneTask(); // the posted start
        Animation played = inner.getWidget().getAnimation();
        assertTrue(played instanceof AnimationSet);
        Animation move = ((AnimationSet) played).getAnimations().get(0);
        assertTrue(move instanceof KonyTranslateAnimation);
        assertEquals(1000, move.getDuration());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(-parentWidth / 2, inner.getWidget().getScrollX()); // left at 50% of the parent
        assertEquals(1, ended.size());
        assertSame(animations, ended.get(0));
    }

    @Test
    public void aSingleLeftKeyframeMovesTheWidgetsViewThere() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        KonyMain main = Robolectric.buildActivity(KonyMain.class, launcher).setup().get();
        LuaBox inner = box("inner", null);
        LuaBox outer = box("outer", inner);
        View parent = outer.getWidget();
        main.setContentView(parent);
        ShadowLooper.idleMainLooper();
        int parentWidth = parent.getMeasuredWidth();
        assertTrue(parentWidth > 0);

        TreeMap<Float, SparseArray<PropertyStructure>> left = new TreeMap<>();
        left.put(100f, frame(4, 50));
        SparseArray<TreeMap<Float, SparseArray<PropertyStructure>>> steps = new SparseArray<>();
        steps.put(4, left);
        LuaTable options = new LuaTable();
        options.setTable(LuaWidget.ATTR_WIDGET_ANIMATION_DURATION, 1000.0d);

        new CSSViewAnimations(inner).applyAnimations(steps, false, options, new LuaTable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(-parentWidth / 2, inner.getWidget().getScrollX()); // left at 50% of the parent
    }

    @Test
    public void rotateOfATransformLeavesTheShownWidgetTurnedClockwiseByItsAngle() throws Exception {
        ShownForm.start();
        LuaFlexLayout card = new LuaFlexLayout(ShownForm.table("id", "card", "isVisible", true, "left", "20dp", "top", "30dp",
                "width", "80dp", "height", "40dp"), new LuaTable(), new LuaTable());
        ShownForm.show(card);
        JSTransformLib transforms = new JSTransformLib();
        Object turn = transforms.createInstance(new Object[0], 0L);
        transforms.execute("", new Object[] {turn, 35.0}); // rotate: the library's first branch, its names being hidden
        Object animation = new UiLibrary().execute("createAnimation",
                new Object[] {ShownForm.table("100", ShownForm.table("transform", turn))})[0];

        new JSWidgetLib().execute("animate", new Object[] {card, animation, ShownForm.table("duration", 0.3, "fillMode", 0.0), LuaNil.nil});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(35f, card.getWidget().getRotation(), 0.01f);
        ShownForm.stop();
    }
}
