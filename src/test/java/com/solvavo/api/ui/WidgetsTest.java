package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.canvas.LuaCanvas;
import com.solvavo.api.ui.flex.LuaFlexLayout;
import com.solvavo.api.util.CustomBorderDrawable;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Widgets as the scripts make them and the forms show them: each widget builds its view inside a
 * flex container, and what the user does on the view reaches the script. Script callbacks that
 * the program posts to the script thread are collected by the handler that plays that thread.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final List<Message> posted = new ArrayList<Message>();

    @Before
    public void startMain() {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(KonyMain.class, launcher).setup();
        KonyMain.getVMThreadHandler().setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Message copy = Message.obtain();
                copy.copyFrom(msg);
                posted.add(copy);
            }
        });
    }

    @After
    public void stopScriptThread() {
        KonyMain.getVMThreadHandler().setHandler(null);
    }

    static LuaTable table(Object... keysAndValues) {
        LuaTable table = new LuaTable();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            table.setTable(keysAndValues[i], keysAndValues[i + 1]);
        }
        return table;
    }

    static Function script() {
        return new Function() {
            @Override
            public Object[] execute(Object[] args) {
                return null;
            }
        };
    }

    /** Puts the widget in a full-size flex container shown in a 400 x 800 pixel host. */
    static void showInForm(LuaWidget widget) {
        LuaFlexLayout root = new LuaFlexLayout(table("id", "root", "isVisible", true, "layoutType", 1.0,
                "width", "100%", "height", "100%"), new LuaTable(), new LuaTable());
        root.addChildren(new Object[] {root, widget});
        FrameLayout host = new FrameLayout(KonyMain.getActContext());
        host.addView(root.getWidget(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        host.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        host.layout(0, 0, 400, 800);
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Message postedFor(Object function) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Message msg : posted) {
            if (msg.obj == function) {
                return msg;
            }
        }
        throw new AssertionError("no script call posted");
    }

    @Test
    public void textAreaKeepsTheTypedTextAndSendsItToOnTextChange() {
        Function onTextChange = script();
        LuaTextArea2 notes = new LuaTextArea2(table("id", "notes", "text", "draft", "isVisible", true,
                "width", "100%", "height", "100dp", "onTextChange", onTextChange), new LuaTable(), new LuaTable());
        showInForm(notes);
        EditText edit = find(notes.getWidget(), EditText.class);
        assertEquals("draft", edit.getText().toString());

        edit.setText("final text");

        assertEquals("final text", notes.getTable("text"));
        Message call = postedFor(onTextChange);
        assertSame(notes, call.getData().getSerializable("key0"));
        assertEquals("final text", call.getData().getSerializable("key1"));
    }

    @Test
    public void textAreaInABoxShowsItsText() {
        LuaTextArea2 notes = new LuaTextArea2(table("id", "notes", "text", "draft", "isVisible", true,
                "width", "100%", "height", "100dp"), new LuaTable(), new LuaTable());
        LuaTable boxProps = new LuaTable();
        boxProps.setTable(LuaWidget.ATTR_WIDGET_ID, "box");
        notes.setParent(new LuaBox(boxProps, null));

        assertEquals("draft", find(notes.getWidget(), EditText.class).getText().toString());
    }

    @Test
    public void textBoxKeepsTheTypedTextAndSendsOnTextChangeAndOnDone() {
        Function onTextChange = script();
        Function onDone = script();
        LuaTextField2 name = new LuaTextField2(table("id", "name", "text", "", "isVisible", true,
                "width", "100%", "height", "50dp", "onTextChange", onTextChange, "onDone", onDone),
                new LuaTable(), new LuaTable());
        ShownForms.show(name);
        EditText edit = find(name.getWidget(), EditText.class);
        posted.clear();

        edit.setText("Ada");
        edit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);

        assertEquals("Ada", name.getTable("text"));
        assertSame(name, postedFor(onTextChange).getData().getSerializable("key0"));
        assertSame(name, postedFor(onDone).getData().getSerializable("key0"));
        assertEquals("one onTextChange for one edit", 2, posted.size());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void textAreaDrawsTheSkinItIsCreatedWith() {
        LuaSkin skin = new LuaSkin();
        LuaSkin.setSkinAttribute("background_color", "993366", skin.getKonySkin());
        LuaTextArea2 notes = new LuaTextArea2(table("id", "notes", "text", "", "isVisible", true, "skin", skin,
                "width", "100%", "height", "100dp"), new LuaTable(), new LuaTable());
        ShownForms.show(notes);

        EditText edit = find(notes.getWidget(), EditText.class);
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(edit.getWidth(), edit.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        edit.draw(new android.graphics.Canvas(drawn));
        assertEquals(0xFF993366, drawn.getPixel(edit.getWidth() - 2, edit.getHeight() - 2));
    }

    @Test
    public void buttonClickSendsOnClickWithTheButton() {
        Function onClick = script();
        LuaButton ok = new LuaButton(table("id", "ok", "text", "OK", "isVisible", true,
                "width", "100dp", "height", "50dp", "onClick", onClick), new LuaTable(), new LuaTable());
        showInForm(ok);
        TextView view = find(ok.getWidget(), TextView.class);
        assertEquals("OK", view.getText().toString());

        view.performClick();

        assertSame(ok, postedFor(onClick).getData().getSerializable("key0"));
    }

    @Test
    public void labelShowsItsTextAndATextTheScriptSetsLater() {
        LuaLabel title = new LuaLabel(table("id", "title", "text", "Hello", "isVisible", true,
                "width", "100dp", "height", "50dp"), new LuaTable(), new LuaTable());
        showInForm(title);
        TextView view = find(title.getWidget(), TextView.class);
        assertEquals("Hello", view.getText().toString());

        title.setTable("text", "Goodbye");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Goodbye", view.getText().toString());
    }

    @Test
    public void imageShowsItsSourceAndANewSource() {
        LuaImage2 logo = new LuaImage2(table("id", "logo", "src", "icon.png", "isVisible", true,
                "width", "50dp", "height", "50dp"), new LuaTable(), new LuaTable());
        showInForm(logo);
        ImageView view = find(logo.getWidget(), ImageView.class);
        Drawable shown = view.getDrawable();
        assertNotNull(shown);

        logo.setTable("src", "missing.png");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(null, view.getDrawable());
        assertEquals("missing.png", logo.getTable("src"));
    }

    @Test
    public void dockListRowShowsItsSectionHeaderAboveTheRow() {
        KonySegUIDockListView list = new KonySegUIDockListView(KonyMain.getActContext());
        View header = list.getListViewHeaderLayout();
        TextView row = new TextView(KonyMain.getActContext());
        row.setText("Row");
        View item = list.getListItemView(header, row);
        item.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        item.layout(0, 0, 400, item.getMeasuredHeight());

        assertEquals(0, row.getLeft());
        assertEquals(header.getBottom(), row.getTop());
    }

    @Test
    public void listBoxPickReportsTheChosenKeyAndIsDone() {
        KonyListBox box = new KonyListBox(KonyMain.getActContext());
        box.setPopupStyleSpinner(true);
        box.setDataList(new KonyListBox.DataObject[] {
                new KonyListBox.DataObject("k1", "One"), new KonyListBox.DataObject("k2", "Two")});
        final List<Object> states = new ArrayList<Object>();
        final List<String> done = new ArrayList<String>();
        box.setStateChangeListener(new KonyWidgetStateChangeListener() {
            @Override
            public Object getState(String propertyID) {
                return null;
            }

            @Override
            public void updateState(String propertyID, Object newVal) {
                states.add(propertyID);
                states.add(new ArrayList<Object>((ArrayList<?>) newVal));
            }
        });
        box.setOnDoneListener(new KonyListBox.OnDoneListener() {
            @Override
            public void onDone(KonyListBox listBox, KonyListBox.DataObject item) {
                done.add(item.key);
            }
        });
        box.applyLayout();
        box.setViewEnabled(true);

        box.containerLayout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(box.popupDialog.isShowing());
        box.performItemClick(null, 1, 1);

        assertEquals(KonyListBox.ATTR_LIST_SELECTED_KEY_VALUES_MODEL, states.get(0));
        assertEquals("k2", ((KonyListBox.DataObject) ((List<?>) states.get(1)).get(0)).key);
        assertEquals("[k2]", done.toString());
        assertEquals("Two", box.labelText.getText().toString());
    }

    @Test
    public void calendarReportsThePickedDateAndIsDone() {
        KonyCalendar calendar = new KonyCalendar(KonyMain.getActContext());
        calendar.setOffFocusSkin(new KonySkin());
        final java.util.Map<String, Object> state = new java.util.HashMap<String, Object>();
        final List<Boolean> done = new ArrayList<Boolean>();
        calendar.setStateChangeListener(new KonyWidgetStateChangeListener() {
            @Override
            public Object getState(String propertyID) {
                return state.get(propertyID);
            }

            @Override
            public void updateState(String propertyID, Object newVal) {
                state.put(propertyID, newVal);
            }
        });
        calendar.setOnCalendarDateDoneListener(new OnCalendarDateDoneListener() {
            @Override
            public void onDateSetDone(boolean enabled) {
                done.add(enabled);
            }
        });

        calendar.showDatePickerDialog();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, 2, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("15/03/2024", state.get(LuaCalendar.ATTR_CAL_DATE));
        assertEquals(java.util.Arrays.<Object>asList(15.0, 3.0, 2024.0, 0.0, 0.0, 0.0),
                ((LuaTable) state.get(LuaCalendar.ATTR_CAL_DATE_COMPONENTS)).list);
        assertEquals("[true]", done.toString());
    }

    private static LuaTable rows(Object... items) {
        LuaTable list = new LuaTable();
        for (Object item : items) {
            list.list.add(item);
        }
        return list;
    }

    @Test
    public void canvasMadeWithoutShapesKeepsAndRemovesTheShapesAddedLater() {
        LuaCanvas canvas = new LuaCanvas(table("id", "canvas", "isVisible", true));
        LuaTable line = table("shapeid", "line1", "shapeType", 0.0, "points", rows(rows("0dp", "0dp"), rows("10dp", "10dp")));

        canvas.addShapes(rows(line));
        assertEquals(java.util.Arrays.<Object>asList(line), ((LuaTable) canvas.getTable("shapesData")).list);
        canvas.removeShapes(rows("line1"));
        assertTrue(((LuaTable) canvas.getTable("shapesData")).list.isEmpty());
    }

    @Test
    public void pickerViewTurnsToTheKeyTheScriptSelectsAndSendsThePick() {
        Function onSelection = script();
        LuaTable master = rows(rows(rows("k1", "One"), rows("k2", "Two"), 50.0),
                rows(rows("a", "A"), rows("b", "B"), 50.0));
        LuaPickerView picker = new LuaPickerView(table("id", "picker", "isVisible", true, "width", "100%",
                "height", "200dp", "masterData", master, "onSelection", onSelection), new LuaTable(), new LuaTable());
        showInForm(picker);
        KonyPickerView view = find(picker.getWidget(), KonyPickerView.class);

        picker.setSelectedKey("k2", 0);
        WheelView second = (WheelView) view.getChildAt(1);
        view.onWheelItemSelected(second, ((WheelView.WheelAdapter) second.getAdapter()).getItem(1));

        assertEquals("k2", view.getSelectedItem(0).key);
        Message call = postedFor(onSelection);
        assertSame(picker, call.getData().getSerializable("key0"));
        assertEquals(1.0, call.getData().getSerializable("key1"));
        assertEquals("b", call.getData().getSerializable("key2"));
        assertEquals(java.util.Arrays.<Object>asList("k2", "b"), ((LuaTable) picker.getTable("selectedKeys")).list);
    }

    @Test
    public void skinnedPickerShowsItsSkinBehindEachWheel() {
        LuaSkin skin = new LuaSkin();
        LuaSkin.setSkinAttribute("background_color", "ffcc00", skin.getKonySkin());
        LuaPickerView picker = new LuaPickerView(table("id", "picker", "isVisible", true, "width", "100%",
                "height", "200dp", "skin", skin, "masterData", rows(rows(rows("k1", "One"), rows("k2", "Two")))),
                new LuaTable(), new LuaTable());
        LuaForm form = ShownForms.show(picker);

        WheelView wheel = find(form.getKonyForm(), WheelView.class);
        android.graphics.drawable.LayerDrawable layers = (android.graphics.drawable.LayerDrawable) wheel.getBackground();
        // The skin's drawable in place of the face layer of the wheel's background.
        int face = wheel.getResources().getIdentifier("wheelBkgnd", "id", wheel.getContext().getPackageName());
        assertTrue(layers.findDrawableByLayerId(face) instanceof CustomBorderDrawable);
    }
}
