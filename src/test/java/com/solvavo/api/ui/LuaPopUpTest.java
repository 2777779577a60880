package com.solvavo.api.ui;

import static com.solvavo.api.ui.ShownForm.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.WindowsLib;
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
 * A popup shown over a shown form: its widgets, added by the popup library, show in a window over
 * the form, which stays the current form; dismissed, the window closes and onHide reaches the
 * script with the popup.
 */
@RunWith(RobolectricTestRunner.class)
public class LuaPopUpTest {

    private final List<List<Object>> hides = new ArrayList<List<Object>>();

    @Before
    public void startMain() {
        ShownForm.start();
    }

    @After
    public void stopScriptThread() {
        ShownForm.stop();
    }

    @Test
    public void popupShowsItsWidgetsOverTheFormAndDismisses() {
        LuaLabel behind = new LuaLabel(table("id", "lblBehind", "text", "Behind", "isVisible", true,
                "top", "10dp", "width", "100%", "height", "40dp"), new LuaTable(), new LuaTable());
        LuaForm form = ShownForm.show(behind);
        LuaPopUp popup = new LuaPopUp(table("id", "popAsk", "title", "Confirm", "onHide", ShownForm.recorder(hides)),
                new LuaTable(), new LuaTable());
        LuaLabel question = new LuaLabel(table("id", "lblAsk", "text", "Delete the file?", "isVisible", true),
                new LuaTable(), new LuaTable());
        LuaButton yes = new LuaButton(table("id", "btnYes", "text", "Yes", "isVisible", true), new LuaTable(),
                new LuaTable());
        WindowsLib.createPopUpLibInstance().execute(1, new Object[] {popup, question, yes});
        assertEquals(Arrays.asList(question, yes), popup.childWidgets);

        popup.showLuaForm(false);
        ShownForm.idle();

        // the popup's widgets are in a window of their own, over the form's
        View content = question.getWidget().getRootView();
        assertTrue(content.isAttachedToWindow());
        assertNotSame(behind.getWidget().getRootView(), content);
        assertEquals("Delete the file?", ((TextView) WidgetsTest.find(question.getWidget(), TextView.class))
                .getText().toString());
        assertSame(form.getKonyForm(), KonyMain.getActContext().getCurrentForm());
        assertTrue(behind.getWidget().isShown());

        WindowsLib.createPopUpLibInstance().execute(11, new Object[] {popup});
        ShownForm.idle();

        assertFalse(content.isAttachedToWindow());
        assertEquals(Arrays.<Object>asList(popup), hides.get(0));
        assertSame(form.getKonyForm(), KonyMain.getActContext().getCurrentForm());
    }

    @Test
    public void popupWithoutScrollingShowsOverTheFormInPanMode() {
        ShownForm.show(new LuaLabel(table("id", "lblBehind", "text", "Behind", "isVisible", true),
                new LuaTable(), new LuaTable()));
        KonyPopUp popup = new KonyPopUp(KonyMain.getActContext());
        TextView note = new TextView(KonyMain.getActContext());
        note.setText("Saved");
        popup.addWidget(note);
        popup.enableScrolling(false);
        popup.setInputModeForKeyBoard(KonyPopUp.WINDOW_SOFTINPUT_MODE_PAN);
        popup.setParent(null);

        popup.show();
        ShownForm.idle();

        assertTrue(note.isAttachedToWindow());
        popup.dismiss();
    }
}
