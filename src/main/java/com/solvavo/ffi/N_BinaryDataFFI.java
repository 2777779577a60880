package com.solvavo.ffi;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.wellato.binarydatamanager.ffi.BinaryDataFFI;

import java.util.Hashtable;

/**
 * Exposes the binary data manager's script entry points (BinaryDataFFI) under the "BinaryDataFFI"
 * namespace. Script tables arrive as Hashtables and script functions as Functions; the index of a
 * method in methods is the index execute switches on.
 */
public class N_BinaryDataFFI extends JSLibrary {

	String methods[] = {
		"createTask", "startDownload", "pauseDownload", "resumeDownload", "cancelDownload",
		"deleteBinaryObject", "getBinaryDataFilePath", "clearBinaryDataManagerState", "getBinaryData",
		"uploadBinaryData"
	};

	// Number of script arguments of each method, in the order of methods.
	static final int[] paramCounts = { 7, 3, 3, 3, 3, 7, 6, 0, 8, 6 };

	Library libs[] = null;

	public Library[] getClasses() {
		libs = new Library[0];
		return libs;
	}

	/** A script nil reaches Java as null or LuaNil.nil; both are passed on as null. */
	private static Object value(Object param) {
		return param == LuaNil.nil ? null : param;
	}

	@SuppressWarnings("unchecked")
	public Object[] execute(int index, Object[] a) {
		if (index < 0 || index >= paramCounts.length) {
			return null;
		}
		if (a.length != paramCounts[index]) {
			return new Object[] { new Double(100), "Invalid Params" };
		}
		Object result = LuaNil.nil;
		switch (index) {
		case 0:
			BinaryDataFFI.createTask((String) value(a[0]), (String) value(a[1]), (String) value(a[2]),
					(Hashtable<String, String>) value(a[3]), (Hashtable<String, Object>) value(a[4]),
					(Function) value(a[5]), (Function) value(a[6]));
			break;
		case 1:
			BinaryDataFFI.startDownload((String) value(a[0]), (Function) value(a[1]), (Function) value(a[2]));
			break;
		case 2:
			BinaryDataFFI.pauseDownload((String) value(a[0]), (Function) value(a[1]), (Function) value(a[2]));
			break;
		case 3:
			BinaryDataFFI.resumeDownload((String) value(a[0]), (Function) value(a[1]), (Function) value(a[2]));
			break;
		case 4:
			BinaryDataFFI.cancelDownload((String) value(a[0]), (Function) value(a[1]), (Function) value(a[2]));
			break;
		case 5:
			BinaryDataFFI.deleteBinaryObject((String) value(a[0]), (String) value(a[1]), (String) value(a[2]),
					(Hashtable<String, String>) value(a[3]), (Hashtable<String, Object>) value(a[4]),
					(Function) value(a[5]), (Function) value(a[6]));
			break;
		case 6:
			BinaryDataFFI.getBinaryDataFilePath((String) value(a[0]), (String) value(a[1]), (String) value(a[2]),
					(Hashtable<String, String>) value(a[3]), (Function) value(a[4]), (Function) value(a[5]));
			break;
		case 7:
			BinaryDataFFI.clearBinaryDataManagerState();
			break;
		case 8:
			BinaryDataFFI.getBinaryData((Hashtable<String, String>) value(a[0]), Boolean.TRUE.equals(value(a[1])),
					(Hashtable<String, Object>) value(a[2]), (Function) value(a[3]), (Function) value(a[4]),
					(Function) value(a[5]), (Function) value(a[6]), (Hashtable<String, Object>) value(a[7]));
			break;
		case 9:
			String blobId = BinaryDataFFI.uploadBinaryData((Hashtable<String, Object>) value(a[0]),
					(Function) value(a[1]), (Function) value(a[2]), (Function) value(a[3]), (Function) value(a[4]),
					(Hashtable<String, Object>) value(a[5]));
			result = blobId != null ? blobId : LuaNil.nil;
			break;
		}
		// The result (nil for the void methods) is followed by status 0.
		return new Object[] { result, new Double(0) };
	}

	public String[] getMethods() {
		return methods;
	}

	public String getNameSpace() {
		return "BinaryDataFFI";
	}
}
