package com.solvavo.api.funcmodules;

import android.os.Handler;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.js.appsrc.KonyJavaScriptSource;
import com.solvavo.vm.Function;
import com.solvavo.vmintf.KonyJSVM;

import java.util.HashSet;

/**
 * The app's functional modules: scripts of the app that run only when the app asks for them
 * (kony.modules.loadFunctionalModule), each at most once.
 */
public class KonyFunctionalModules {

	private static final String logTag = "KonyFunctionalModules";
	private static final HashSet<String> loaded = new HashSet<String>();

	private static KonyJavaScriptSource find(String moduleName) {
		KonyJavaScriptSource sources = KonyJavaScriptSource.getInstance();
		for (int i = 0; i < sources.getSourceCount(); i++) {
			KonyJavaScriptSource source = sources.getSource(i);
			if (source != null && moduleName.equals(source.getSourceName())) {
				return source;
			}
		}
		return null;
	}

	public static boolean isAvailable(String moduleName) {
		return moduleName != null && find(moduleName) != null;
	}

	/**
	 * Runs the module's script unless it ran before; false when the app has no such module or its
	 * script fails.
	 */
	public static synchronized boolean loadModule(String moduleName) {
		if (loaded.contains(moduleName)) {
			return true;
		}
		KonyJavaScriptSource source = find(moduleName);
		if (source == null) {
			KonyApplication.getKonyLoggerInstance().log(2, logTag, "no functional module " + moduleName);
			return false;
		}
		if (KonyJSVM.runScript(moduleName, source.getSource()) != 0) {
			return false;
		}
		loaded.add(moduleName);
		return true;
	}

	/**
	 * Loads the module on another thread and then calls onSuccess, or onFailure, with the module
	 * name on the script thread.
	 */
	public static void loadModuleAsync(final String moduleName, final Function onSuccess, final Function onFailure) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Function callback = loadModule(moduleName) ? onSuccess : onFailure;
				Handler handler = KonyMain.getLuaHandler();
				if (callback != null && handler != null) {
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = callback;
					msg.getData().putSerializable("key0", moduleName);
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	public static synchronized void reset() {
		loaded.clear();
	}
}
