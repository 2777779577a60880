/*
 * Exposes form operations under the _kony.mvc namespace by dispatching on the API name: showForm
 * and destroyForm forward to a form library as show and destroy. setAppLevelWidget is handled here
 * and stores a flex layout as the application header or footer container. Unknown names return
 * null.
 */
package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.WindowsLib;
import com.solvavo.api.ui.flex.LuaFlexLayout;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

public class MvcLibrary extends JSLibrary {
    /**
     * Static, so each construction replaces the instance that all MvcLibrary objects share.
     */
    private static Library library;
  
    public MvcLibrary() {
        library = WindowsLib.createFormLibInstance();
    }

    @Override
    public String getNameSpace() {
        return "_kony.mvc";
    }
    
    @Override public Object[] execute(String api_name, Object[] args)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException {
        Object[] retValues = null;
        // Interning makes the == checks against string literals work, since literals are interned
        // too.
        String api = api_name.intern();
        if (api == "showForm") {
            retValues = library.execute("show", args);
        } else if (api == "destroyForm") {
            retValues = library.execute("destroy", args);
        } else if (api == "setAppLevelWidget") {
			KonyApplication.getLogger().log(1, "StandardLib",
					"ENTER kony.application.setAppLevelWidget");
			retValues = handleSetAppLevelWidget(args);
			KonyApplication.getLogger().log(1, "StandardLib",
					"EXIT kony.application.setAppLevelWidget");
        }
        return retValues;
    }

    /**
     * Returns 8001 for no arguments, 8002 when the first argument is not a LuaTable, 8003 for a
     * type 1 table without a flex-layout container, and 8000 on success.
     */
    private Object[] handleSetAppLevelWidget(Object[] params) {
		if (params.length < 1) {
			KonyApplication.getLogger().log(2, "StandardLib",
					"Invalid arguments for kony.application.setAppLevelWidget");
			return new Object[] { Integer
					.valueOf(8001) };
		}
		Object o = params[0];
		if (o instanceof LuaTable) {
			// type is read through a converter with 2.0 as its default; only 1 selects the header,
			// and any other value takes the footer path.
			int type = ((Double) CommonUtil.getConvertedParamValueOrDefaultValue(((LuaTable) o).getTable("type"),
					1, Double.valueOf(2.0D))).intValue();
			if (type == 1) {
				o = ((LuaTable) o).getTable("container");
				if ((o instanceof LuaFlexLayout)) {
					KonyMain.headerContainer = (LuaFlexLayout) o;
					KonyMain.headerContainer.setIsFromAppLevelWidget(true);
					return new Object[] { Integer
							.valueOf(8000) };
				}
				KonyApplication
						.getLogger()
						.log(2, "StandardLib",
								"Invalid arguments for kony.application.setAppLevelWidget");
				return new Object[] { Integer
						.valueOf(8003) };
			}
			o = ((LuaTable) o).getTable("container");
			if ((o instanceof LuaFlexLayout)) {
				KonyMain.footerContainer = (LuaFlexLayout) o;
				KonyMain.footerContainer.setIsFromAppLevelWidget(true);
				return new Object[] { Integer
						.valueOf(8000) };
			}
			// Unlike the header case, a bad footer container throws LuaError instead of returning
			// a code.
			KonyApplication.getLogger().log(2, "StandardLib",
					"Invalid arguments for kony.application.setAppLevelWidget");
			throw new LuaError(101,
					"Error",
					"Invalid arguments for kony.application.setAppLevelWidget");
		}
		KonyApplication
				.getLogger()
				.log(2, "StandardLib",
						"Invalid type of arguments for kony.application.setAppLevelWidget");
		return new Object[] { Integer
				.valueOf(8002) };
	}
    
    
}
