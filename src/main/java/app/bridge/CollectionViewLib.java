/*
 * Exposes a script namespace of collection-view operations: execute receives an API name and a raw
 * argument array from the script engine and hands both to dispatch. dispatch checks the argument
 * count and types, turns Double numbers into ints, and calls the matching CollectionView method,
 * raising LuaError with code 11001 on bad input. When execute is entered off the main thread, it
 * wraps dispatch in a UiRunnable, posts it to the main looper, waits, and returns what dispatch
 * stored in the shared result field. Only getVisibleItems and getIndicesForVisibleItems build a
 * fresh return array; every other branch returns the result field.
 */
package app.bridge;

import android.os.Handler;
import android.os.Looper;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

public class CollectionViewLib extends JSLibrary {

    /**
     * Carries dispatch's return value from the posted Runnable back to the calling thread, and is
     * also what branches without a value of their own return.
     */
    private Object[] result = null;

    @Override
    public String getNameSpace() {
        // Namespace under which the script engine exposes these APIs.
        return "kony.ui.CollectionView";
    }

    @Override
    public Object[] execute(final String api, final Object[] params) {
        // On the main thread, dispatch runs in place with no posting or waiting.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            return dispatch(api, params);
        } else {
            // Widget calls must run on the UI thread; post there and wait for the result.
            UiRunnable uirunnable = new UiRunnable(new Runnable() {
                @Override
                public void run() {
                    // An anonymous Runnable cannot return a value, so the outcome goes into the
                    // field that execute reads after the wait; api and params are final so this
                    // inner class can capture them.
                    result = dispatch(api, params);
                }
            });
            new Handler(Looper.getMainLooper()).post(uirunnable);
            // result is read only after this wait, so the value returned is the one dispatch wrote
            // on the main thread.
            uirunnable.awaitCompletion();
            // Both branches return the same value, so a null from dispatch reaches the script as
            // null.
            if (result == null) {
                return null;
            } else {
                return result;
            }
        }
    }
    

    private Object[] dispatch(final String api, final Object[] params) {
        // Interning makes the == comparisons against string literals below match, because Java
        // interns literals; without it an equal but separate api string would match no branch.
        String api_name = api.intern();
        

        // Needs the widget and a data table. Exactly three arguments make params[2] the animation
        // object; with four or more, the animation stays null.
        if (api_name == "addAll") {

            if ((params == null || params.length < 2))
                throw new LuaError("Invalid number of arguments to Segment addAll() method", 11001);

            if (!((params[0] instanceof CollectionView) && (params[1] instanceof LuaTable)))
                throw new LuaError("Invalid type of arguments to CollectionView addAll() method", 11001);

            Object aAnimObj = null;
            if (params.length == 3) {
                aAnimObj = params[2];
            }
            ((CollectionView) params[0]).addAll((LuaTable) params[1], aAnimObj);
        } else if (api_name == "addDataAt") {
            if (params == null || params.length < 3)
                throw new LuaError("Invalid number of arguments to CollectionView addDataAt method", 11001);

            if (!(params[0] instanceof CollectionView))
                throw new LuaError("Invalid type of arguments to CollectionView addDataAt method", 11001);

            int lParamsLen = params.length;
            // Exactly three arguments use the one-index form. Four or more read a second index
            // from params[3], e.g. (cv, data, 0.0, 2.0) becomes addDataAt(data, 0, 2, null), and
            // only a length of 5 supplies params[4] as the animation.
            if (lParamsLen == 3) {
                if (!(params[1] instanceof LuaTable && params[2] instanceof Double))
                    throw new LuaError("Invalid type of arguments to CollectionView addDataAt method", 11001);
                ((CollectionView) params[0]).addDataAt((LuaTable) params[1], ((Double) params[2]).intValue());
            } else {
                if (!(params[1] instanceof LuaTable && params[2] instanceof Double && params[3] instanceof Double))
                    throw new LuaError("Invalid type of arguments to CollectionView addDataAt method", 11001);

                Object aAnimObj = null;
                if (lParamsLen == 5) {
                    aAnimObj = params[4];
                }

                ((CollectionView) params[0]).addDataAt((LuaTable) params[1], ((Double) params[2]).intValue(), ((Double) params[3]).intValue(), aAnimObj);
            }
        } else if (api_name == "setData") {
            if ((params == null || params.length < 2))
                throw new LuaError("Invalid number of arguments to CollectionView setData() method", 11001);

            if (!((params[0] instanceof CollectionView) && (params[1] instanceof LuaTable)))
                throw new LuaError("Invalid type of arguments to CollectionView setData() method", 11001);

            Object aAnimObj = null;
            if (params.length == 3) {
                aAnimObj = params[2];
            }
            ((CollectionView) params[0]).setData((LuaTable) params[1], aAnimObj);
        } else if (api_name == "setDataAt") {
            if (params == null || params.length < 3)
                throw new LuaError("Invalid number of arguments to CollectionView setDataAt() method", 11001);

            if (!(params[0] instanceof CollectionView))
                throw new LuaError("Invalid type of arguments to CollectionView setDataAt  method", 11001);

            // Same argument shape as addDataAt: three arguments give one index, four or five give
            // two, and params[4] is the animation only when exactly five are passed.
            if (params.length == 3) {
                if (!(params[1] instanceof LuaTable && params[2] instanceof Double))
                    throw new LuaError("Invalid type of arguments to CollectionView setDataAt method", 11001);

                ((CollectionView) params[0]).setDataAt((LuaTable) params[1], ((Double) params[2]).intValue());
            } else {
                if (!(params[1] instanceof LuaTable && params[2] instanceof Double && params[3] instanceof Double))
                    throw new LuaError("Invalid type of arguments to CollectionView setDataAt  method", 11001);
                Object aAnimObj = null;
                if (params.length == 5) {
                    aAnimObj = params[4];
                }
                ((CollectionView) params[0]).setDataAt((LuaTable) params[1], ((Double) params[2]).intValue(), ((Double) params[3]).intValue(), aAnimObj);
            }
        } else if (api_name == "removeAll") {
            // Only the widget is required; with exactly two arguments the second one is the
            // animation object.
            if ((params == null || params.length < 1))
                throw new LuaError("Invalid number of arguments to CollectionView removeAll() method", 11001);

            if (!(params[0] instanceof CollectionView))
                throw new LuaError("Invalid type of arguments to CollectionView removeAll() method", 11001);

            Object aAnimObj = null;
            if (params.length == 2) {
                aAnimObj = params[1];
            }
            ((CollectionView) params[0]).removeAll(aAnimObj);
        } else if (api_name == "removeDataAt") {
            if (params == null || params.length < 2)
                throw new LuaError("Invalid number of arguments to CollectionView removeDataAt() method", 11001);

            if (!(params[0] instanceof CollectionView))
                throw new LuaError("Invalid type of arguments to CollectionView removeAt() method", 11001);

            // Two arguments remove by a single index. Three or more take two indices, plus an item
            // count that defaults to 1.
            if (params.length == 2) {
                if (!(params[1] instanceof Double))
                    throw new LuaError("Invalid type of arguments to CollectionView removeAt() method", 11001);

                ((CollectionView) params[0]).removeDataAt(((Double) params[1]).intValue());
            } else {
                // An argument count of 4 or more reads the count from params[3].
                int nRequiredNoOfArgs = 3;
                if (params.length >= 4) {
                    nRequiredNoOfArgs = 4;
                }

                if (!(params[1] instanceof Double && params[2] instanceof Double))
                    throw new LuaError("Invalid type of arguments to CollectionView removeAt() method", 11001);
                // Three-argument calls keep this default, e.g. (cv, 0.0, 3.0) calls
                // removeDataAt(0, 3, 1, null).
                int rowNoOfItems = 1;
                if (nRequiredNoOfArgs == 4) {
                    if (!(params[3] instanceof Double))
                        throw new LuaError("Invalid number of arguments to CollectionView removeAt method", 11001);
                    rowNoOfItems = ((Double) params[3]).intValue();
                }
                Object aAnimObj = null;
                // Only a length of exactly 5 supplies an animation; with four arguments it stays
                // null.
                if (params.length == 5) {
                    aAnimObj = params[4];
                }
                ((CollectionView) params[0]).removeDataAt(((Double) params[1]).intValue(), ((Double) params[2]).intValue(), rowNoOfItems, aAnimObj);
            }
        } else if (api_name == "addSectionAt") {
            // Widget, table and a Double index are required; exactly four arguments make params[3]
            // the animation.
            if (params == null || params.length < 3)
                throw new LuaError("Invalid number of arguments to CollectionView addSectionAt method", 11001);

            if (!(params[0] instanceof CollectionView && params[1] instanceof LuaTable && params[2] instanceof Double))
                throw new LuaError("Invalid type of arguments to CollectionView addSectionAt method", 11001);

            Object aAnimObj = null;
            if (params.length == 4) {
                aAnimObj = params[3];
            }

            ((CollectionView) params[0]).addSectionAt((LuaTable) params[1], ((Double) params[2]).intValue(), aAnimObj);
        } else if (api_name == "removeSectionAt") {
            if (params == null || params.length < 2)
                throw new LuaError("Invalid number of arguments to CollectionView removeSectionAt method", 11001);

            if (!((params[0] instanceof CollectionView) && (params[1] instanceof Double)))
                throw new LuaError("Invalid type of arguments to CollectionView removeSectionAt method", 11001);

            // A call with three or more arguments supplies the item count in params[2]; with four
            // arguments params[3] is taken as the animation.
            int nRequiredNoOfArgs = 2;
            int rowNoOfItems = 1;
            if (params.length >= 3) {
                nRequiredNoOfArgs = 3;
            }

            // e.g. (cv, 1.0, 2.0) gives removeSectionAt(1, 2, null), while (cv, 1.0) uses the
            // default count of 1.
            if (nRequiredNoOfArgs == 3 && !(params[2] instanceof Double))
                throw new LuaError("Invalid number of arguments to CollectionView removeSectionAt method", 11001);
            else if (nRequiredNoOfArgs == 3) {
                rowNoOfItems = ((Double) params[2]).intValue();
            }

            Object aAnimObj = null;
            if (params.length == 4) {
                aAnimObj = params[3];
            }
            ((CollectionView) params[0]).removeSectionAt(((Double) params[1]).intValue(), rowNoOfItems, aAnimObj);
        } else if (api_name == "setSectionAt") {
            // Follows the same argument rules as addSectionAt, but replaces the section instead of
            // inserting one.
            if (params == null || params.length < 3)
                throw new LuaError("Invalid number of arguments to CollectionView setSectionAt method", 11001);

            if (!(params[0] instanceof CollectionView && params[1] instanceof LuaTable && params[2] instanceof Double))
                throw new LuaError("Invalid type of arguments to CollectionView.setSectionAt method", 11001);

            Object aAnimObj = null;
            if (params.length == 4) {
                aAnimObj = params[3];
            }

            ((CollectionView) params[0]).setSectionAt((LuaTable) params[1], ((Double) params[2]).intValue(), aAnimObj);
        } else if (api_name == "getVisibleItems") {

            // A first argument that is not a widget returns the result field instead of raising an
            // error.
            if (!(params[0] instanceof CollectionView))
                return result;

            // The widget's table is wrapped in a one-element array, the same shape execute
            // returns.
            LuaTable visbileItems = ((CollectionView) params[0]).getVisibleItems();
            return new Object[]{visbileItems};
        } else if (api_name == "getIndicesForVisibleItems") {

            // Same rule as getVisibleItems: a first argument that is not a widget returns the
            // result field.
            if (!(params[0] instanceof CollectionView))
                return result;

            LuaTable visibleIndices = ((CollectionView) params[0]).getIndicesForVisibleItems();
            return new Object[]{visibleIndices};
        } else if (api_name == "appendLayoutDataAt") {
            // All four arguments are required (widget, table and two Double indices), and no
            // animation argument is read.
            if (params == null || params.length < 4)
                throw new LuaError("Invalid number of arguments to CollectionView appendLayoutDataAt method", 11001);

            if (!(params[0] instanceof CollectionView))
                throw new LuaError("Invalid type of arguments to CollectionView appendLayoutDataAt method", 11001);

            if (!(params[1] instanceof LuaTable && params[2] instanceof Double && params[3] instanceof Double))
                throw new LuaError("Invalid type of arguments to CollectionView appendLayoutDataAt method", 11001);
            ((CollectionView) params[0]).appendLayoutDataAt((LuaTable) params[1], ((Double) params[2]).intValue(), ((Double) params[3]).intValue());
        } else if (api_name == "scrollToItemAtIndex") {
            // The target index arrives as a table, not as numbers, and is passed on unchanged.
            if (params == null || params.length < 2)
                throw new LuaError("Invalid number of arguments to CollectionView scrollToItemAtIndex method", 11001);
            if (!(params[1] instanceof LuaTable))
                throw new LuaError("Invalid type of arguments to CollectionView scrollToItemAtIndex method", 11001);
            ((CollectionView) params[0]).scrollToItemAtIndex((LuaTable) params[1]);
        }
        // Branches that only perform an action fall through to here and return the result field.
        return result;
    }

}
