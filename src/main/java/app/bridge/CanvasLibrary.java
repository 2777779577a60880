/*
 * Routes script calls in the kony.ui.Canvas namespace to a canvas widget. execute compares the
 * interned function name with four literal names, checks the argument count and types, then
 * forwards the shapes table to the widget or clears it. Every path returns null, including unknown
 * names. Bad arguments raise LuaError 11001, and a failed addShapes raises 6001.
 */
package app.bridge;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

public class CanvasLibrary extends JSLibrary{

	@Override
	public String getNameSpace() {
		return "kony.ui.Canvas";
	}

	@Override
    public final Object[] execute(String functionName, Object[] params) {
        // Interning lets the == comparisons below match the string literals by identity; a name
        // that matches none of them falls through to a null return.
        final String method = functionName.intern();
        Object[] retVals = null;
        if (method == "addShapes") {
            if (params == null || params.length < 2) {
                throw new LuaError("Invalid number of arguments to Canvas addShapes() method", 11001);
            }
            if (!(params[0] instanceof LuaCanvasWidget) || !(params[1] instanceof LuaTable)) {
                throw new LuaError("Invalid type of arguments to Canvas addShapes() method", 11001);
            }
            try {
                ((LuaCanvasWidget) params[0]).addShapes((LuaTable) params[1]);
            } catch (LuaError exp) {
                // Only addShapes rewraps a widget LuaError, re-raising it with code 6001 and the
                // original message; updateShapes and removeShapes let widget errors pass
                // unchanged.
                throw new LuaError(6001, "Invalid shapesData", exp.getMessage());
            }
        } else if (method == "updateShapes") {
            if (params == null || params.length < 2) {
                throw new LuaError("Invalid number of arguments to Canvas updateShapes() method", 11001);
            }
            if (!(params[0] instanceof LuaCanvasWidget) || !(params[1] instanceof LuaTable)) {
                throw new LuaError("Invalid type of arguments to Canvas updateShapes() method", 11001);
            }
            ((LuaCanvasWidget) params[0]).updateShapes((LuaTable) params[1]);

        } else if (method == "removeShapes") {
            if (params == null || params.length < 2) {
                throw new LuaError("Invalid number of arguments to Canvas removeShapes() method", 11001);
            }
            if (!(params[0] instanceof LuaCanvasWidget) || !(params[1] instanceof LuaTable)) {
                throw new LuaError("Invalid type of arguments to Canvas removeShapes() method", 11001);
            }
            ((LuaCanvasWidget) params[0]).removeShapes((LuaTable) params[1]);

        } else if (method == "clear") {
            // clear demands exactly one argument, while the three shape methods accept extra
            // trailing arguments past the first two.
            if (params == null || params.length != 1) {
                throw new LuaError("Invalid number of arguments to Canvas clear() method", 11001);
            }
            if (!(params[0] instanceof LuaCanvasWidget)) {
                throw new LuaError("Invalid type of arguments to Canvas clear() method", 11001);
            }
            ((LuaCanvasWidget) params[0]).clear();
        }
        return retVals;
    }
}
