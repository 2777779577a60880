/*
 * Validates script arguments and builds a media object from a file or a URI string, or builds a
 * recorder from a file plus optional callbacks. execute picks the builder by api name, logs entry
 * and exit, and always wraps the result in a one-element array. Each builder returns null for
 * missing or empty arguments and raises a script error when the first argument has the wrong type.
 * Once validated, the full argument array is handed to the runtime's object factory.
 */
package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

public class MediaFactoryLib extends JSLibrary {
	@Override
	public String getNameSpace() {
		return null;
	}

	@Override
	public Object[] execute(String api, Object[] args) {
		Object ret = null;
		String api_name = api.intern();
		KonyApplication.getInstance().log(1, "JSMediaFactoryLib", " ENTER kony.media." + api);
		switch(api_name) {
			case "createFromFile":
				ret = createFromFile(args);
				KonyApplication.getInstance().log(1, "JSMediaFactoryLib", " EXIT kony.media." + api);
				break;
			case "createFromUri":
				ret = createFromUri(args);
				KonyApplication.getInstance().log(1, "JSMediaFactoryLib", " EXIT kony.media." + api);
				break;
			case "record":
				ret = createRecord(args);
				KonyApplication.getInstance().log(1, "JSMediaFactoryLib", " EXIT kony.media." + api);
				break;

		}
		// An unknown api name leaves ret null, so the caller gets an array holding a single null.
		return new Object[]{ret};
	}

	private Media createFromFile(Object[] args) {
		if (args != null && args.length != 0) {
			if (args[0] == null || !(args[0] instanceof KonyFile)) {
				throw new LuaError(100,"Error","Input is null or Invalid input type passed to createFromFile,Expected :Object of type KonyFile");
			}
			// The whole argument array goes to the factory, not just the file, so any further
			// arguments are passed along as well.
			return (Media) KonyJSVM.createJSObject("kony.media.Media", args);
		}
		return null;
	}


	private Media createFromUri(Object[] args) {
		if (args != null && args.length != 0) {
			if (args[0] == null || !(args[0] instanceof String)) {
				throw new LuaError(100,"Error","Input is null or Invalid input passed to createFromUri,Expected :Object of type String");
			}
			return (Media) KonyJSVM.createJSObject("kony.media.Media", args);
		}
		return null;
	}

	private Recorder createRecord(Object[] args) {
		if (args != null && args.length != 0) {
			if (args[0] == null || !(args[0] instanceof KonyFile)) {
				throw new LuaError(100,"Error","Input is null or Invalid input type passed to record,Expected:Type KonyFile");
			}
			// The options table is optional. When it is present, onSuccess and onFailure may each
			// be the nil value, but any other value must be a Function or an error is raised.
			if(args.length > 1 && args[1] != null && args[1] instanceof LuaTable) {
				LuaTable recordParams = (LuaTable)args[1];
				Object onSuccessCallback = recordParams.getTable("onSuccess");
				Object OnFailureCallback = recordParams.getTable("onFailure");
				LuaNil nil = LuaNil.nil;
				if(onSuccessCallback != nil && !(onSuccessCallback instanceof Function)) {
					throw new LuaError(100,"Error","onSuccesscallback is null or invalid callback object  passed to record,Expected:Type Function ");
				}
				if(OnFailureCallback != nil && !(OnFailureCallback instanceof Function)) {
					throw new LuaError(100,"Error","OnFailureCallback is null or invalid callback object  passed to record,Expected:Type Function");
				}
			}
			// The record factory receives the same argument array that was checked above.
			return (Recorder) KonyJSVM.createJSObject("kony.media.Record", args);
		}
		return null;
	}
}
