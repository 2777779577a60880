/*
 * Runs automation commands on segmented list widgets. Each call turns params[0] into a widget path
 * of strings, checks that exactly one table argument was passed, and then calls WidgetAutomation.
 * getItem, click and scrollToRow first locate the segmented widget in the path and split the path
 * into a segment path and a row table. The scroll-to-end and page commands pass the whole path
 * straight through. After every branch the call waits on the widget list, and every api except
 * getItem also records user interaction. Only getItem returns a value.
 */
package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class SegmentedUiAutomationLibrary extends JSLibrary{

    @Override
    public String getNameSpace() {
        return "kony.automation";
    }


    @Override
    public Object[] execute(String api, Object[] params) {
        // retValue stays null unless getItem finds a row view.
        Object[] retValue = null;
        // params[0] is read, when present, before any argument check, so an empty params array
        // reaches the LuaError below.
        String widgetPath[] = (params.length > 0) ? WidgetPathResolver.toStringArray(params[0]) : null;
        // getItem only reads a row, so it clears this flag and is not counted as user interaction.
        boolean isUpdateLastInteractionTimeRequired = true;
        switch(api.intern()){

            case "getItem":
                isUpdateLastInteractionTimeRequired = false;
                // This check runs after widgetPath has already been built from params[0]. It
                // requires exactly one argument, and that argument must be a LuaTable.
                if( params.length!=1 || params[0] == LuaNil.nil  || !(params[0] instanceof LuaTable) ) {
                    KonyApplication.getInstance().log(1, "AutomationThread", "EXIT segmentedui.getItem  Invalid number of arguments passed");
                    throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
                }
                int segmentWidgetIndex = WidgetPathResolver.indexOfSegmentedWidget(widgetPath);
                // The row is acted on only when the segmented widget is the last path element, so
                // a three-element path needs index 2. Any other index skips the lookup silently
                // and null is returned.
                if(segmentWidgetIndex == widgetPath.length-1) {
                    // parsedChunks[0] becomes the segment path. parsedChunks[1] must be a LuaTable
                    // for the lookup to run, and otherwise retValue stays null.
                    Object[] parsedChunks = WidgetPathResolver.parseSegmentPath(widgetPath,segmentWidgetIndex);
                    Object[] segmentPath = WidgetPathResolver.toStringArray(parsedChunks[0]);
                    if(parsedChunks[1] instanceof LuaTable)
                        retValue = WidgetAutomation.getSegmentRowView(segmentPath, (LuaTable) parsedChunks[1]);
                }
                break;
            case "click":
                if( params.length!=1 || params[0] == LuaNil.nil || !(params[0] instanceof LuaTable)) {
                    KonyApplication.getInstance().log(1, "AutomationThread", " EXIT segmentedui.click Invalid number of arguments passed");
                    throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
                }
                // This reuses the variable declared in the getItem case, since all cases share one
                // switch scope. The locate-and-split steps match getItem, but the call returns no
                // value.
                segmentWidgetIndex = WidgetPathResolver.indexOfSegmentedWidget(widgetPath);
                if (segmentWidgetIndex == widgetPath.length - 1) {
                    Object[] parsedChunks = WidgetPathResolver.parseSegmentPath(widgetPath,segmentWidgetIndex);
                    Object[] segmentPath = WidgetPathResolver.toStringArray(parsedChunks[0]);
                    if(parsedChunks[1] instanceof LuaTable)
                        WidgetAutomation.clickSegmentRow(segmentPath, (LuaTable) parsedChunks[1]);
                }

                break;
            case "scrollToRow":
                if( params.length!=1 || params[0] == LuaNil.nil  || !(params[0] instanceof LuaTable)) {
                    KonyApplication.getInstance().log(1, "AutomationThread", "EXIT segmentedui.scrollToRow Invalid number of arguments passed");
                    throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
                }
                segmentWidgetIndex = WidgetPathResolver.indexOfSegmentedWidget(widgetPath);
                if(segmentWidgetIndex == widgetPath.length-1) {
                    Object[] parsedChunks = WidgetPathResolver.parseSegmentPath(widgetPath,segmentWidgetIndex);
                    Object[] segmentPath = WidgetPathResolver.toStringArray(parsedChunks[0]);
                    if(parsedChunks[1] instanceof LuaTable)
                        WidgetAutomation.scrollToSegmentRow(segmentPath, (LuaTable) parsedChunks[1]);
                }
                break;

            case "scrollToTop":
                if( params.length!=1 || params[0] == LuaNil.nil || !(params[0] instanceof LuaTable)  ) {
                    KonyApplication.getInstance().log(1, "AutomationThread", "EXIT segmentedui.scrollToTop Invalid number of arguments passed");
                    throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
                }
                // The whole-list commands skip the segmented index check and hand the full path to
                // WidgetAutomation.
                WidgetAutomation.scrollSegmentToTop(widgetPath);
                break;
            case "scrollToBottom":
                if( params.length!=1 || params[0] == LuaNil.nil || !(params[0] instanceof LuaTable) ) {
                    KonyApplication.getInstance().log(1, "AutomationThread", "EXIT segmentedui.scrollToEnd Invalid number of arguments passed");
                    throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
                }
                WidgetAutomation.scrollSegmentToBottom(widgetPath);
                break;
            case "pull":
                if( params.length!=1 || params[0] == LuaNil.nil  || !(params[0] instanceof LuaTable) ) {
                    KonyApplication.getInstance().log(1, "AutomationThread", "EXIT segmentedui.pull Invalid number of arguments passed");
                    throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
                }
                // pull maps to a page-up scroll, and push below maps to a page-down scroll.
                WidgetAutomation.scrollSegmentPageUp(widgetPath);
                break;
            case "push":
                if( params.length!=1 || params[0] == LuaNil.nil  || !(params[0] instanceof LuaTable) ) {
                    KonyApplication.getInstance().log(1, "AutomationThread", "EXIT segmentedui.push Invalid number of arguments passed");
                    throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
                }
                WidgetAutomation.scrollSegmentPageDown(widgetPath);
                break;

            // An unknown api still goes through the wait and the interaction update below and
            // returns null.
            default:
                break;
        }
        // This runs after every case, including default, with the timeout that WidgetPathResolver
        // supplies. A LuaError thrown above skips both this wait and the interaction update.
        AutomationRegistry.waitForWidgetList(WidgetPathResolver.getTimeout());
        if(isUpdateLastInteractionTimeRequired)
            KonyMain.updateLastInteractionTime();
        return retValue;
    }
}
