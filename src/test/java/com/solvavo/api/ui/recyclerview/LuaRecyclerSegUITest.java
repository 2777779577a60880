package com.solvavo.api.ui.recyclerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.js.api.JSSegmentedUI2Lib;
import com.solvavo.libintf.Library;
import com.solvavo.vmintf.KonyJSVM;
import com.solvavo.api.ui.flex.LuaFlexLayout;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.lang.reflect.Field;
import com.solvavo.api.ui.KonySkin;
import com.solvavo.api.ui.flex.FlexUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import xorkeys.RowEntry;
import xorkeys.RowNode;

/**
 * The segment as the scripts make it: its rows come from its data through clones of its row
 * template, shown by the recycler view, and a tap on a row runs the script's onRowClick. The
 * messages the program posts to the script thread are run here by the program's VM, as the script
 * thread runs them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class LuaRecyclerSegUITest {

    private final List<List<Object>> clicks = new ArrayList<List<Object>>();

    @Before
    public void startMain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(KonyMain.class, launcher).setup();
        // KonySkin and FlexUtil keep the screen metrics of the first test that used them (an app process has one
        // screen); this test is at xhdpi.
        Field metrics = KonySkin.class.getDeclaredField("displayMetrics");
        metrics.setAccessible(true);
        metrics.set(null, app.getResources().getDisplayMetrics());
        Field density = FlexUtil.class.getDeclaredField("density");
        density.setAccessible(true);
        density.setFloat(null, app.getResources().getDisplayMetrics().density);
        final KonyJavaScriptVM vm = new KonyJavaScriptVM();
        KonyMain.setVM(vm);
        KonyMain.getVMThreadHandler().setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                vm.dispatch(msg);
            }
        });
    }

    @After
    public void stopScriptThread() {
        KonyMain.getVMThreadHandler().setHandler(null);
        KonyMain.setVM(null);
    }

    private static LuaTable table(Object... keysAndValues) {
        LuaTable table = new LuaTable();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            table.setTable(keysAndValues[i], keysAndValues[i + 1]);
        }
        return table;
    }

    private static LuaTable list(Object... values) {
        LuaTable table = new LuaTable();
        for (Object value : values) {
            table.add(value);
        }
        return table;
    }

    private static LuaFlexLayout flex(Object... properties) {
        return new LuaFlexLayout(table(properties), new LuaTable(), new LuaTable());
    }

    /** A segment of three rows drawn with a row template of a name and a flag. */
    private LuaRecyclerSegUI segment() {
        LuaFlexLayout rowTemplate = flex("id", "rowTpl", "isVisible", true, "layoutType", 1.0, "width", "100%", "height", "50dp");
        LuaFlexLayout name = flex("id", "lblName", "isVisible", true, "left", "0dp", "top", "0dp", "width", "50%", "height", "100%");
        LuaFlexLayout flag = flex("id", "imgFlag", "isVisible", true, "right", "0dp", "top", "0dp", "width", "20dp", "height", "20dp");
        rowTemplate.addChildren(new Object[] {rowTemplate, name, flag});
        Function onRowClick = new Function() {
            @Override
            public Object[] execute(Object[] args) {
                clicks.add(Arrays.asList(args));
                return null;
            }
        };
        LuaTable data = list(table("name", "Ann", "flag", table("isVisible", true)),
                table("name", "Bob", "flag", table("isVisible", false)),
                table("name", "Cid", "flag", table("isVisible", true)));
        return new LuaRecyclerSegUI(table("id", "segPeople", "isVisible", true, "rowTemplate", rowTemplate,
                "widgetDataMap", table("lblName", "name", "imgFlag", "flag"), "data", data, "onRowClick", onRowClick),
                new LuaTable(), new LuaTable(), 0);
    }

    /** Shows the segment's view in a 400 x 800 pixel host, as a form shows its children. */
    private static KonyRecyclerView show(LuaRecyclerSegUI segment) {
        FrameLayout host = new FrameLayout(KonyMain.getActContext());
        host.addView(segment.getWidget(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        host.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        host.layout(0, 0, 400, 800);
        return (KonyRecyclerView) segment.getWidget();
    }

    private static KonyRecyclerBaseAdapter.ViewHolder row(KonyRecyclerView view, int index) {
        return (KonyRecyclerBaseAdapter.ViewHolder) view.getChildViewHolder(view.getChildAt(index));
    }

    @Test
    public void segmentShowsEachRowOfItsDataInACloneOfItsRowTemplate() {
        LuaRecyclerSegUI segment = segment();
        LuaFlexLayout template = (LuaFlexLayout) segment.getTable("rowTemplate");

        KonyRecyclerView view = show(segment);

        assertEquals(3, view.getChildCount());
        String[] names = {"Ann", "Bob", "Cid"};
        for (int i = 0; i < 3; i++) {
            KonyRecyclerBaseAdapter.ViewHolder holder = row(view, i);
            assertNotSame(template, holder.cloneBox);
            assertSame(holder.cloneBox.getWidget(), view.getChildAt(i));
            assertEquals(i == 0 ? 0 : view.getChildAt(i - 1).getBottom(), view.getChildAt(i).getTop());
            assertEquals(names[i], ((LuaTable) holder.cloneBox.getTable("lblName")).getTable("text"));
        }
        LuaFlexLayout bobsFlag = (LuaFlexLayout) row(view, 1).cloneBox.getTable("imgFlag");
        assertEquals(View.GONE, bobsFlag.getWidget().getVisibility());
        assertEquals(View.VISIBLE, ((LuaFlexLayout) row(view, 2).cloneBox.getTable("imgFlag")).getWidget().getVisibility());
    }

    @Test
    public void sectionedDataShowsHeadersAndSingleSelectionMovesWithTheTaps() {
        LuaRecyclerSegUI segment = segment();
        LuaTable data = list(list("Friends", list(table("name", "Ann"), table("name", "Bob"))),
                list("Family", list(table("name", "Cid"))));
        segment.setTable("selectionBehavior", 1.0);
        segment.setTable("data", data);
        KonyRecyclerView view = show(segment);

        // header, two rows, header, row
        assertEquals(5, view.getChildCount());
        assertEquals("Family", ((android.widget.TextView) view.getChildAt(3)).getText().toString());
        assertEquals("Cid", ((LuaTable) row(view, 4).cloneBox.getTable("lblName")).getTable("text"));

        view.getChildAt(4).performClick();
        view.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.<Object>asList(segment, 1.0, 0.0, true), clicks.get(0));
        assertEquals(Arrays.<Object>asList(segment, 0.0, 0.0, true), clicks.get(1));
        SegmentModel model = segment.getmSegDataModel();
        assertEquals(false, model.getNodeAt(4).isSelected);
        assertEquals(true, model.getNodeAt(1).isSelected);
    }

    @Test
    public void tapOnARowRunsTheScriptsOnRowClickWithTheRowsIndexes() {
        LuaRecyclerSegUI segment = segment();
        KonyRecyclerView view = show(segment);

        view.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, clicks.size());
        assertEquals(Arrays.<Object>asList(segment, 0.0, 2.0, false), clicks.get(0));
        LuaTable selected = (LuaTable) segment.getTable("selectedRowIndex");
        assertEquals(Arrays.<Object>asList(0.0, 2.0), selected.list);
        assertSame(((LuaTable) segment.getTable("data")).list.get(2), ((LuaTable) segment.getTable("selectedRowItems")).list.get(0));
    }

    @Test
    public void aRowWhoseAccessibilityConfigHidesItStaysHiddenFromScreenReaders() {
        LuaRecyclerSegUI segment = segment();
        segment.setTable("data", list(table("name", "Ann", "accessibilityConfig", table("a11yHidden", true)),
                table("name", "Bob")));
        KonyRecyclerView view = show(segment);

        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS, view.getChildAt(0).getImportantForAccessibility());
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO, view.getChildAt(1).getImportantForAccessibility());
    }

    @Test
    public void aRowInsertedBeforeTheSelectedRowLeavesTheSelectionOnTheSameRow() {
        LuaRecyclerSegUI segment = segment();
        show(segment);
        segment.setTable("selectedRowIndex", list(0.0, 1.0));

        segment.addDataAt(table("name", "Dan"), 0, 0, null);

        // Bob, the selected row, is now the third
        assertEquals(2, segment.getmSegDataModel().mSelectedRowIndex);
    }

    @Test
    public void sectionedDataIsShownWithTheAccessibilityTableStructureOn() {
        LuaRecyclerSegUI segment = segment();
        segment.setTable("a11yEnableTableStructure", true);
        segment.setTable("data", list(list("Friends", list(table("name", "Ann"))), list("Family", list(table("name", "Cid")))));

        KonyRecyclerView view = show(segment);

        assertEquals(4, view.getChildCount());
        assertEquals("Family", ((android.widget.TextView) view.getChildAt(2)).getText().toString());
    }

    /** The segment on a form of its own, shown as the scripts show forms. */
    private static KonyRecyclerView showOnForm(LuaRecyclerSegUI segment) {
        LuaForm form = new LuaForm(table("id", "frmPeople"), LuaForm.FORM_VERSION_FORM1);
        form.add(new Object[] {form, segment});
        form.showLuaForm(false);
        shadowOf(Looper.getMainLooper()).idle();
        return (KonyRecyclerView) segment.getWidget();
    }

    /** The name of each shown row: the rows are the views of their clones, which hold the rows' data. */
    private static List<Object> shownNames(KonyRecyclerView view) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Object> names = new ArrayList<Object>();
        for (int i = 0; i < view.getChildCount(); i++) {
            assertSame(row(view, i).cloneBox.getWidget(), view.getChildAt(i));
            names.add(((LuaTable) row(view, i).cloneBox.getTable("lblName")).getTable("text"));
        }
        return names;
    }

    @Test
    public void newDataAndTheSegmentLibrarysCallsShowInTheRowsOfTheShownForm() throws Exception {
        LuaRecyclerSegUI segment = segment();
        KonyRecyclerView view = showOnForm(segment);
        KonyJSVM.disposeContext(null);
        new KonyJavaScriptVM().initJSVM(0, null);
        Library library = null;
        for (Library registered : KonyJSVM.getLibraries()) {
            library = registered instanceof JSSegmentedUI2Lib ? registered : library;
        }

        segment.setTable("data", list(table("name", "Dan"), table("name", "Eve")));
        assertEquals(Arrays.<Object>asList("Dan", "Eve"), shownNames(view));

        library.execute("addAll", new Object[] {segment, list(table("name", "Fay"))});
        library.execute("addDataAt", new Object[] {segment, table("name", "Gus"), 1.0, 0.0});
        library.execute("setDataAt", new Object[] {segment, table("name", "Ed"), 0.0, 0.0});
        library.execute("removeAt", new Object[] {segment, 2.0, 0.0});
        // a row the segment lacks: nothing is removed
        library.execute("removeAt", new Object[] {segment, 7.0, 0.0});
        assertEquals(Arrays.<Object>asList("Ed", "Gus", "Fay"), shownNames(view));

        library.execute("selectedRowIndex", new Object[] {segment, list(0.0, 2.0)});
        assertEquals(Arrays.<Object>asList(0.0, 2.0), ((LuaTable) segment.getTable("selectedRowIndex")).list);
        assertEquals("Fay", ((LuaTable) ((LuaTable) segment.getTable("selectedRowItems")).list.get(0)).getTable("name"));

        library.execute("removeAll", new Object[] {segment});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, view.getChildCount());
    }

    @Test
    public void theAdapterIndexOfARowOrFooterCountsThePositionsBeforeIt() {
        RowNode header = new RowNode(), row = new RowNode(), footer = new RowNode();
        SectionData section = new SectionData();
        section.rows = new Vector<RowEntry>(Arrays.asList(new RowEntry(new RowNode()), new RowEntry(row)));
        SegmentModel model = new SegmentModel(new Vector<SectionData>(Arrays.asList(section)));
        model.setHeaders(new Vector<RowNode>(Arrays.asList(header)));
        model.setFooters(new Vector<RowNode>(Arrays.asList(footer)));
        for (RowNode node : Arrays.asList(header, row, footer)) {
            assertSame(node, model.getNodeAt(model.getAdaptorIndexFromNode(node)));
        }
    }
}
