/*
 * Exposes a single parseFromString service to the script runtime. createInstance builds the
 * DomParser objects, and execute forwards a call on one of them to that parser's parseFromString,
 * passing the string taken from params[1].
 */
package app.bridge;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaNil;

public class DomParserLibrary extends JSLibrary {
	
	public static final String[] methodNames = {"parseFromString"};

	@Override
	public String[] getMethods() {
		return methodNames;
	}

	@Override
	public String getNameSpace() {
		return null;
	}

	@Override
	public Object[] execute(String serviceName, Object[] params) {
		Object[] ret = null;
		
		Object val;
		// A missing or nil receiver in params[0] yields a null result instead of an error.
		// Otherwise the parser's return value becomes the only element of the returned array.
		if(serviceName.intern() == "parseFromString") {
			if((params[0] == null) || (params[0] == LuaNil.nil)) {
				return ret;
			}
			String xmlString = null;
			String mimeType = null;
			if((params[1] != null) && (params[1] != LuaNil.nil)) {
				xmlString = (String) params[1];
			}
			if((params[2] != null) && (params[2] != LuaNil.nil)) {
				mimeType = (String) params[2];
			}
			val = ((DomParser) params[0]).parseFromString(xmlString);
			ret = new Object[1];
			ret[0] = val;
		}
		
		return ret;
	}

	@Override
	public Object createInstance(Object[] params, long piId) {
		Object obj = new DomParser(piId);
		return obj;
	}
	
	
}
