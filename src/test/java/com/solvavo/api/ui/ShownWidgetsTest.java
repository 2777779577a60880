package com.solvavo.api.ui;

import static com.solvavo.api.ui.ShownForm.list;
import static com.solvavo.api.ui.ShownForm.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.calendar.DateWidgetDayCell;
import com.solvavo.api.ui.flex.LuaFlexLayout;
import com.solvavo.js.api.JSWidgetLib;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The slider, calendar, tab pane, rich text and text box in a shown form: each shows the values
 * given, what the user does (a slide, a date, a tab, a link, a key) reaches its script function with the widget and
 * the new value, which reads back, and a value of the wrong type is answered as the model answers
 * it. Disabled by the widget library, the slider, selection widgets, calendar and rich text ignore
 * the user until enabled again. A grid calendar reports the day tapped with its month from 1, and
 * shows it when that is written back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class ShownWidgetsTest {

    private final List<List<Object>> calls = new ArrayList<List<Object>>();

    @Before
    public void startMain() {
        ShownForm.start();
    }

    @After
    public void stopScriptThread() {
        ShownForm.stop();
    }

    @Test
    public void sliderShowsItsValueAndReportsTheSlideAndTheValueLetGo() {
        List<List<Object>> slides = new ArrayList<List<Object>>();
        LuaSeekBar volume = new LuaSeekBar(table("id", "sldVolume", "isVisible", true, "top", "10dp",
                "width", "100%", "height", "60dp", "min", 20.0, "max", 120.0, "step", 10.0, "selectedValue", 60.0,
                "onSlide", ShownForm.recorder(slides), "onSelection", ShownForm.recorder(calls)),
                new LuaTable(), new LuaTable());
        ShownForm.show(volume);
        KonySeekBar view = (KonySeekBar) volume.getViewForAutomation();
        assertTrue(view.isShown());
        assertEquals(100, view.getMax());
        assertEquals(60, view.getSeekProgress());

        touch(view, view.getPaddingLeft() + (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) * 0.9f,
                view.getHeight() / 2f);
        ShownForm.idle();

        assertEquals(110, view.getSeekProgress());
        assertEquals(Arrays.<Object>asList(volume, 110.0), slides.get(0));
        assertEquals(Arrays.<Object>asList(volume, 110.0), calls.get(0));
        assertEquals(110.0, volume.getTable("selectedValue"));

        // a selectedValue that is no number leaves the slider where it is
        volume.setTable("selectedValue", "loud");
        ShownForm.idle();
        assertEquals(110, view.getSeekProgress());
    }

    @Test
    public void calendarShowsItsDateAndReportsThePickedDate() {
        LuaCalendar due = new LuaCalendar(table("id", "calDue", "isVisible", true, "top", "10dp",
                "width", "100%", "height", "50dp", "dateComponents", list(15.0, 3.0, 2024.0),
                "dateFormat", "dd/MM/yyyy", "onSelection", ShownForm.recorder(calls)), new LuaTable(), new LuaTable());
        ShownForm.show(due);
        KonyCalendar view = (KonyCalendar) due.getKonyCalendar();
        assertTrue(view.isShown());
        assertEquals("15/03/2024", view.getText().toString());

        view.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, 11, 24);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShownForm.idle();

        List<Object> components = Arrays.<Object>asList(24.0, 12.0, 2024.0, 0.0, 0.0, 0.0);
        assertSame(due, calls.get(0).get(0));
        assertEquals(components, ((LuaTable) calls.get(0).get(1)).list);
        assertEquals(components, ((LuaTable) due.getTable("dateComponents")).list);
        assertEquals("24/12/2024", due.getTable("formattedDate"));
        assertEquals("dd/MM/yyyy", due.getTable("dateFormat"));
        assertEquals("24/12/2024", view.getText().toString());

        // dateComponents that are no table leave the date as it is
        due.setTable("dateComponents", "01/01/2025");
        ShownForm.idle();
        assertEquals("24/12/2024", view.getText().toString());
    }

    @Test
    public void tabPaneShowsItsTabsAndReportsTheTabTapped() {
        LuaFlexLayout home = tab("tabHome", "Home", "Welcome home");
        LuaFlexLayout more = tab("tabMore", "More", "More to see");
        LuaTable basic = table("id", "tabsMain", "isVisible", true, "top", "10dp", "width", "100%",
                "height", "300dp", "activeTabs", list(0.0), "onTabClick", ShownForm.recorder(calls));
        basic.list.add(home);
        basic.list.add(more);
        LuaTabWidget tabs = new LuaTabWidget(basic, new LuaTable(), new LuaTable());
        // the given isVisible wins over the tab pane's default (visible)
        LuaTable hiddenBasic = table("id", "tabsHidden", "isVisible", false, "top", "320dp", "width", "100%",
                "height", "100dp");
        hiddenBasic.list.add(tab("tabHidden", "Hidden", "Not shown"));
        LuaTabWidget hidden = new LuaTabWidget(hiddenBasic, new LuaTable(), new LuaTable());
        ShownForm.show(tabs, hidden);
        KonyTabWidget view = (KonyTabWidget) tabs.getWidget();
        assertTrue(view.isShown());
        assertFalse(hidden.getWidget().isShown());
        assertEquals(2, view.getTabHost().getTabWidget().getTabCount());
        assertEquals("More", ((TextView) view.getTabHost().getTabWidget().getChildTabViewAt(1)
                .findViewById(android.R.id.title)).getText().toString());
        assertEquals(0, view.getTabHost().getCurrentTab());
        assertTrue(((LuaLabel) home.getTable("lblText")).getWidget().isShown());

        View header = view.getTabHost().getTabWidget().getChildTabViewAt(1);
        touch(header, header.getWidth() / 2f, header.getHeight() / 2f);
        ShownForm.idle();

        assertEquals(Arrays.<Object>asList(tabs, 1.0), calls.get(0));
        assertEquals(1, view.getTabHost().getCurrentTab());
        assertEquals(Arrays.<Object>asList(1.0), ((LuaTable) tabs.getTable("activeTabs")).list);
        assertTrue(((LuaLabel) more.getTable("lblText")).getWidget().isShown());

        // activeTabs that are no table of tab indexes leave the tab shown as it is
        tabs.setTable("activeTabs", "0");
        ShownForm.idle();
        assertEquals(1, view.getTabHost().getCurrentTab());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void firstTabShowsItsWidgetsAtFirstShowOnAFormAndInAFlexContainer() {
        // one tab pane on the form itself, one filling a flex container below it; each tab's content
        // fills the space below the headers, its label in the middle
        LuaTable onFormBasic = table("id", "tabsOnForm", "isVisible", true, "top", "0dp", "width", "100%", "height", "50%");
        onFormBasic.list.add(tab("tabNews", "News", "Top stories", "100%", "50%"));
        final LuaTabWidget onForm = new LuaTabWidget(onFormBasic, new LuaTable(), new LuaTable());
        LuaTable inBoxBasic = table("id", "tabsInBox", "isVisible", true, "width", "100%", "height", "100%");
        inBoxBasic.list.add(tab("tabOrders", "Orders", "Open orders", "100%", "50%"));
        inBoxBasic.list.add(tab("tabReturns", "Returns", "No returns", "100%", "50%"));
        LuaTabWidget inBox = new LuaTabWidget(inBoxBasic, new LuaTable(), new LuaTable());
        final LuaFlexLayout box = new LuaFlexLayout(table("id", "box", "isVisible", true, "layoutType", 1.0,
                "top", "50%", "width", "100%", "height", "50%"), new LuaTable(), new LuaTable());
        box.addChildren(new Object[] {box, inBox});
        LuaTable props = table("id", "frmTabs", "layoutType", 1.0);
        props.setTable(LuaForm.ATTR_FORM_ADDWIDGETS, new Function() {
            @Override
            public Object[] execute(Object[] args) {
                ((LuaForm) args[0]).add(new Object[] {args[0], onForm, box});
                return null;
            }
        });
        new LuaForm(props, LuaForm.FORM_VERSION_FORM2).showLuaForm(false);
        KonyMain.getActContext().exitNativeSplashScreen();
        ShownForm.idle();

        View window = onForm.getWidget().getRootView();
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        for (LuaTabWidget tabs : new LuaTabWidget[] {onForm, inBox}) {
            View label = ((LuaLabel) ((LuaWidget) tabs.list.get(0)).getTable("lblText")).getWidget();
            Rect pane = new Rect();
            tabs.getWidget().getGlobalVisibleRect(pane);
            int[] at = new int[2];
            label.getLocationInWindow(at);
            assertTrue(tabs.getID() + " label at " + at[1], pane.contains(at[0], at[1], at[0] + label.getWidth(), at[1] + label.getHeight()));
            int text = 0;
            for (int y = at[1]; y < at[1] + label.getHeight(); y++) {
                for (int x = at[0]; x < at[0] + label.getWidth(); x++) {
                    text += Color.red(shot.getPixel(x, y)) < 128 ? 1 : 0;
                }
            }
            assertTrue(tabs.getID() + " label drawn", text > 20);
        }
    }

    @Test
    public void richTextShowsItsMarkupAndReportsTheLinkTapped() {
        LuaRichText terms = new LuaRichText(table("id", "rtTerms", "isVisible", true, "top", "10dp",
                "width", "100%", "height", "50dp", "text", "Read the <a href=\"https://example.com/terms\">terms</a> first",
                "onClick", ShownForm.recorder(calls)), new LuaTable(), new LuaTable());
        ShownForm.show(terms);
        TextView view = (TextView) terms.getViewForAutomation();
        assertTrue(view.isShown());
        assertEquals("Read the terms first", view.getText().toString());

        ClickableSpan[] links = ((Spanned) view.getText()).getSpans(0, view.getText().length(), ClickableSpan.class);
        links[0].onClick(view);
        ShownForm.idle();

        assertEquals(Arrays.<Object>asList(terms, "terms", "https://example.com/terms"), calls.get(0));

        // a text that is no string shows as its text form
        terms.setTable("text", 42.0);
        ShownForm.idle();
        assertEquals("42.0", view.getText().toString());
    }

    @Test
    public void textBoxReportsTheTypedKeyButNotItsShow() {
        LuaTextField2 city = new LuaTextField2(table("id", "txtCity", "isVisible", true, "top", "10dp",
                "width", "100%", "height", "50dp", "text", "Lyon", "onTextChange", ShownForm.recorder(calls)),
                new LuaTable(), new LuaTable());
        LuaTextField2 pin = new LuaTextField2(table("id", "txtPin", "isVisible", true, "top", "70dp",
                "width", "100%", "height", "50dp", "text", "4711", "secureTextEntry", true,
                "onTextChange", ShownForm.recorder(calls)), new LuaTable(), new LuaTable());
        ShownForm.show(city, pin);
        EditText view = (EditText) city.getWidget();
        assertTrue(view.isShown());
        assertEquals("Lyon", view.getText().toString());
        assertTrue("no edit yet: " + calls, calls.isEmpty());

        view.requestFocus();
        view.setSelection(view.length());
        KonyMain.getActContext().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_S));
        ShownForm.idle();

        assertEquals("Lyons", view.getText().toString());
        assertEquals(Arrays.<Object>asList(Arrays.<Object>asList(city)), calls);
        assertEquals("Lyons", city.getTable("text"));
    }

    @Test
    public void disabledWidgetsIgnoreTheUsersTouchAndReportAgainOnceEnabled() throws Exception {
        LuaSeekBar level = new LuaSeekBar(table("id", "sldLevel", "isVisible", true, "top", "0dp", "width", "100%",
                "height", "50dp", "min", 0.0, "max", 10.0, "step", 1.0, "selectedValue", 2.0,
                "onSelection", ShownForm.recorder(calls)), new LuaTable(), new LuaTable());
        LuaCheckGroup drinks = new LuaCheckGroup(table("id", "chkDrinks", "isVisible", true, "top", "50dp",
                "width", "100%", "height", "90dp", "masterData", list(list("d1", "Tea"), list("d2", "Coffee")),
                "onSelection", ShownForm.recorder(calls)), new LuaTable(), new LuaTable());
        LuaRadioGroup travel = new LuaRadioGroup(table("id", "rbgTravel", "isVisible", true, "top", "140dp",
                "width", "100%", "height", "90dp", "masterData", list(list("t1", "Bus"), list("t2", "Train")),
                "selectedKey", "t1", "onSelection", ShownForm.recorder(calls)), new LuaTable(), new LuaTable());
        LuaListBox side = new LuaListBox(table("id", "lstSide", "isVisible", true, "top", "230dp", "width", "100%",
                "height", "40dp", "masterData", list(list("s1", "North"), list("s2", "South")), "selectedKey", "s1",
                "onSelection", ShownForm.recorder(calls)), new LuaTable(), new LuaTable());
        LuaCalendar start = new LuaCalendar(table("id", "calStart", "isVisible", true, "top", "270dp",
                "width", "100%", "height", "40dp", "dateComponents", list(2.0, 4.0, 2025.0),
                "dateFormat", "dd/MM/yyyy", "onSelection", ShownForm.recorder(calls)), new LuaTable(), new LuaTable());
        LuaRichText help = new LuaRichText(table("id", "rtHelp", "isVisible", true, "width", "100%",
                "height", "40dp", "text", "<a href=\"tel:100\">Call</a> the desk",
                "onClick", ShownForm.recorder(calls)), new LuaTable(), new LuaTable());
        // the rich text in a box, whose children lay out in a frame of their own
        LuaTable boxProps = table("id", "boxHelp", "isVisible", true, "top", "310dp", "width", "100%",
                "height", "40dp");
        boxProps.add(help);
        LuaWidget[] widgets = {level, drinks, travel, side, start, help};
        ShownForm.show(level, drinks, travel, side, start, new LuaBox(boxProps, null));
        JSWidgetLib widgetLib = new JSWidgetLib();
        for (LuaWidget widget : widgets) {
            widgetLib.execute("setEnabled", new Object[] {widget, false});
        }
        ShownForm.idle();

        touchEach(level, drinks, travel, side, start, help);
        assertTrue(calls.isEmpty());
        assertEquals(2, ((KonySeekBar) level.getViewForAutomation()).getSeekProgress());
        assertFalse(drinks.getKonyCheckGroup().getDataAdapter().get(0).getCheckBox().isChecked());
        assertEquals("t1", travel.getTable("selectedKey"));
        assertEquals("s1", side.getTable("selectedKey"));
        assertEquals("02/04/2025", ((KonyCalendar) start.getKonyCalendar()).getText().toString());

        for (LuaWidget widget : widgets) {
            widgetLib.execute("setEnabled", new Object[] {widget, true});
        }
        ShownForm.idle();
        touchEach(level, drinks, travel, side, start, help);
        List<Object> reporters = new ArrayList<Object>();
        for (List<Object> call : calls) {
            reporters.add(call.get(0));
        }
        assertEquals(Arrays.<Object>asList(widgets), reporters);
        assertEquals("t2", travel.getTable("selectedKey"));
        assertEquals("s2", side.getTable("selectedKey"));
    }

    @Test
    public void gridCalendarReportsThePickedMonthFromOneAndShowsItWrittenBack() {
        LuaCalendar trip = new LuaCalendar(table("id", "calTrip", "isVisible", true, "top", "10dp",
                "width", "100%", "height", "300dp", "viewType", 2.0, "dateComponents", list(3.0, 9.0, 2025.0),
                "dateFormat", "dd/MM/yyyy", "onSelection", ShownForm.recorder(calls)), new LuaTable(), new LuaTable());
        ShownForm.show(trip);
        View view = trip.getViewForAutomation();
        assertTrue(view.isShown());
        assertTrue(dayCell(view, 3, Calendar.SEPTEMBER, 2025).getSelected());

        DateWidgetDayCell picked = dayCell(view, 17, Calendar.SEPTEMBER, 2025);
        touch(picked, picked.getWidth() / 2f, picked.getHeight() / 2f);
        ShownForm.idle();

        List<Object> components = Arrays.<Object>asList(17.0, 9.0, 2025.0, 0.0, 0.0, 0.0);
        assertSame(trip, calls.get(0).get(0));
        assertEquals(components, ((LuaTable) calls.get(0).get(1)).list);
        assertEquals("17/09/2025", trip.getTable("formattedDate"));

        // the components reported, written back, show the same day
        trip.setTable("dateComponents", calls.get(0).get(1));
        ShownForm.idle();
        assertTrue(dayCell(view, 17, Calendar.SEPTEMBER, 2025).getSelected());
        assertEquals("17/09/2025", trip.getTable("formattedDate"));
    }

    /** What the user does to each: slides, taps the first check, the second radio, picks the
     * second item and the date of a list or picker that opens, and taps the link. */
    private static void touchEach(LuaSeekBar slider, LuaCheckGroup checks, LuaRadioGroup radios, LuaListBox box,
            LuaCalendar calendar, LuaRichText text) {
        View bar = slider.getViewForAutomation();
        touch(bar, bar.getWidth() * 0.7f, bar.getHeight() / 2f);
        View check = checks.getKonyCheckGroup().getDataAdapter().get(0).getCheckBox();
        touch(check, check.getWidth() / 2f, check.getHeight() / 2f);
        View radio = ((KonyRadioGroup) radios.getViewForAutomation()).dataObjects.get(1).radioButton;
        touch(radio, radio.getWidth() / 2f, radio.getHeight() / 2f);
        KonyListBox list = (KonyListBox) box.getViewForAutomation();
        touch(list.containerLayout, list.containerLayout.getWidth() / 2f, list.containerLayout.getHeight() / 2f);
        ShownForm.idle();
        if (list.popupDialog != null && list.popupDialog.isShowing()) {
            list.performItemClick(null, 1, 1);
        }
        View field = calendar.getViewForAutomation();
        touch(field, field.getWidth() / 2f, field.getHeight() / 2f);
        ShownForm.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof DatePickerDialog && dialog.isShowing()) {
            ((DatePickerDialog) dialog).updateDate(2025, 4, 9);
            ((DatePickerDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        ShownForm.idle();
        TextView link = (TextView) text.getViewForAutomation();
        Layout layout = link.getLayout();
        touch(link, link.getTotalPaddingLeft() + layout.getPrimaryHorizontal(2),
                link.getTotalPaddingTop() + (layout.getLineTop(0) + layout.getLineBottom(0)) / 2f);
        ShownForm.idle();
    }

    /** The grid's cell of the day in the month it shows. */
    private static DateWidgetDayCell dayCell(View view, int day, int month, int year) {
        if (view instanceof DateWidgetDayCell && ((DateWidgetDayCell) view).isActiveMonth()) {
            Calendar date = ((DateWidgetDayCell) view).getDate();
            if (date.get(Calendar.DAY_OF_MONTH) == day && date.get(Calendar.MONTH) == month
                    && date.get(Calendar.YEAR) == year) {
                return (DateWidgetDayCell) view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DateWidgetDayCell cell = dayCell(((ViewGroup) view).getChildAt(i), day, month, year);
                if (cell != null) {
                    return cell;
                }
            }
        }
        return null;
    }

    private static LuaFlexLayout tab(String id, String name, String text) {
        return tab(id, name, text, "200dp", "30dp");
    }

    /** A tab of the height given whose label's middle is at centerY. */
    private static LuaFlexLayout tab(String id, String name, String text, String height, String centerY) {
        LuaFlexLayout tab = new LuaFlexLayout(table("id", id, "tabName", name, "isVisible", true,
                "layoutType", 1.0, "width", "100%", "height", height), new LuaTable(), new LuaTable());
        LuaLabel label = new LuaLabel(table("id", "lblText", "text", text, "isVisible", true,
                "centerY", centerY, "width", "100%", "height", "40dp"), new LuaTable(), new LuaTable());
        tab.addChildren(new Object[] {tab, label});
        return tab;
    }

    /** A tap of the user's finger at the point of the view. */
    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }
}
