package com.solvavo.api.ui;

import static com.solvavo.api.ui.ShownForm.list;
import static com.solvavo.api.ui.ShownForm.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.solvavo.vm.LuaTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The selection widgets (check box group, radio button group, list box) in a shown form: each
 * shows its masterData with the selection given, a tap reaches onSelection with the widget and
 * the new selection, which reads back, and a value of the wrong type is answered as the model
 * answers it.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectionWidgetsTest {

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
    public void checkGroupShowsItsItemsAndReportsTheCheckedKeys() {
        LuaCheckGroup group = new LuaCheckGroup(table("id", "chkContact", "isVisible", true, "top", "10dp",
                "width", "100%", "height", "150dp", "masterData", list(list("c1", "Email"), list("c2", "SMS"),
                list("c3", "Post")), "selectedKeys", list("c2"), "onSelection", ShownForm.recorder(calls)),
                new LuaTable(), new LuaTable());
        ShownForm.show(group);
        List<KonyCheckGroup.DataObject> items = group.getKonyCheckGroup().getDataAdapter();
        assertTrue(group.getWidget().isShown());
        assertEquals("SMS", items.get(1).getCheckBox().getText().toString());
        assertEquals(Arrays.asList(false, true, false), checked(items));

        items.get(0).getCheckBox().performClick();
        ShownForm.idle();

        assertEquals(1, calls.size());
        assertSame(group, calls.get(0).get(0));
        assertEquals(Arrays.<Object>asList("c1", "c2"), ((LuaTable) calls.get(0).get(1)).list);
        assertEquals(Arrays.<Object>asList("c1", "c2"), ((LuaTable) group.getTable("selectedKeys")).list);
        assertEquals(Arrays.<Object>asList("c2", "SMS"),
                ((LuaTable) ((LuaTable) group.getTable("selectedKeyValues")).list.get(1)).list);

        // selectedKeys that are no table are taken as none: nothing stays checked, nothing is reported
        group.setTable("selectedKeys", "c3");
        ShownForm.idle();
        assertEquals(Arrays.asList(false, false, false), checked(items));
        assertTrue(((LuaTable) group.getTable("selectedKeys")).list.isEmpty());
        assertEquals(1, calls.size());
    }

    @Test
    public void radioGroupShowsItsItemsAndReportsTheCheckedKey() {
        LuaRadioGroup sizes = new LuaRadioGroup(table("id", "rbgSize", "isVisible", true, "top", "10dp",
                "width", "100%", "height", "150dp", "masterData", list(list("r1", "Small"), list("r2", "Medium"),
                list("r3", "Large")), "selectedKey", "r1", "onSelection", ShownForm.recorder(calls)),
                new LuaTable(), new LuaTable());
        ShownForm.show(sizes);
        KonyRadioGroup view = (KonyRadioGroup) sizes.getViewForAutomation();
        assertTrue(view.isShown());
        assertEquals("Large", view.dataObjects.get(2).radioButton.getText().toString());
        assertTrue(view.dataObjects.get(0).radioButton.isChecked());

        view.dataObjects.get(2).radioButton.performClick();
        ShownForm.idle();

        assertEquals(Arrays.<Object>asList(sizes, "r3"), calls.get(0));
        assertEquals("r3", sizes.getTable("selectedKey"));
        assertEquals(Arrays.<Object>asList("r3", "Large"), ((LuaTable) sizes.getTable("selectedKeyValue")).list);
        assertFalse(view.dataObjects.get(0).radioButton.isChecked());

        // a selectedKey that is no key of the group leaves the check where it is
        sizes.setTable("selectedKey", 2.0);
        ShownForm.idle();
        assertTrue(view.dataObjects.get(2).radioButton.isChecked());
        assertEquals("r3", sizes.getTable("selectedKey"));
        assertEquals(1, calls.size());
    }

    @Test
    public void listBoxShowsTheSelectedValueAndReportsThePickedKey() {
        LuaListBox colours = new LuaListBox(table("id", "lstColour", "isVisible", true, "top", "10dp",
                "width", "100%", "height", "50dp", "masterData", list(list("l1", "Red"), list("l2", "Green"),
                list("l3", "Blue")), "selectedKey", "l1", "onSelection", ShownForm.recorder(calls)),
                new LuaTable(), new LuaTable());
        ShownForm.show(colours);
        KonyListBox view = (KonyListBox) colours.getViewForAutomation();
        assertTrue(view.labelText.isShown());
        assertEquals("Red", view.labelText.getText().toString());

        view.containerLayout.performClick();
        ShownForm.idle();
        assertTrue(view.popupDialog.isShowing());
        view.performItemClick(null, 2, 2);
        ShownForm.idle();

        assertFalse(view.popupDialog.isShowing());
        assertEquals(Arrays.<Object>asList(colours, "l3"), calls.get(0));
        assertEquals("Blue", view.labelText.getText().toString());
        assertEquals("l3", colours.getTable("selectedKey"));
        assertEquals(Arrays.<Object>asList("l3", "Blue"), ((LuaTable) colours.getTable("selectedKeyValue")).list);

        // a selectedKey that is no string leaves the selection as it is
        colours.setTable("selectedKey", list("l2"));
        ShownForm.idle();
        assertEquals("Blue", view.labelText.getText().toString());
        assertEquals("l3", colours.getTable("selectedKey"));
    }

    private static List<Boolean> checked(List<KonyCheckGroup.DataObject> items) {
        List<Boolean> states = new ArrayList<Boolean>();
        for (KonyCheckGroup.DataObject item : items) {
            CheckBox box = item.getCheckBox();
            states.add(box.isChecked());
        }
        return states;
    }
}
