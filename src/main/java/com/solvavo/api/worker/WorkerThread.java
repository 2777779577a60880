package com.solvavo.api.worker;

import android.os.Handler;
import android.os.Looper;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.funcmodules.KonyFunctionalModules;
import com.solvavo.js.appsrc.KonyJavaScriptSource;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.Vector;

/**
 * The thread of a script worker: runs the worker's script and then its message loop. Seen from the
 * worker script it is the worker itself ("self"): messages the parent posts reach the listeners
 * the script added, and what the script posts goes to the parent's Worker object.
 */
public class WorkerThread extends Thread implements IWorker {

	private static final String logTag = "WorkerThread";
	private static final Vector<WorkerThread> workerThreads = new Vector<WorkerThread>();

	private final Worker worker;
	private final Vector<WorkerThread> children = new Vector<WorkerThread>();
	private final Vector<Function> messageListeners = new Vector<Function>();
	private final Vector<Function> errorListeners = new Vector<Function>();
	// Messages the parent posted before the loop ran.
	private final Vector<Object> pending = new Vector<Object>();
	private Handler handler;
	private volatile boolean terminated = false;

	public WorkerThread(Worker worker) {
		super("WorkerThread " + worker.scriptFile);
		this.worker = worker;
		workerThreads.add(this);
	}

	public Worker getWorker() {
		return worker;
	}

	public void addChild(WorkerThread child) {
		children.add(child);
	}

	@Override
	public void run() {
		Looper.prepare();
		synchronized (this) {
			handler = new Handler(Looper.myLooper());
			for (Object message : pending) {
				postMessageToWoker(message);
			}
			pending.clear();
		}
		try {
			runScript(worker.scriptFile);
			if (!terminated) {
				Looper.loop();
			}
		} catch (Exception e) {
			reportException(e);
		} finally {
			workerThreads.remove(this);
		}
	}

	private boolean runScript(String name) {
		KonyJavaScriptSource sources = KonyJavaScriptSource.getInstance();
		for (int i = 0; i < sources.getSourceCount(); i++) {
			KonyJavaScriptSource source = sources.getSource(i);
			if (source != null && name.equals(source.getSourceName())) {
				return KonyJSVM.runScript(name, source.getSource()) == 0;
			}
		}
		return KonyFunctionalModules.loadModule(name);
	}

	/**
	 * A message from the parent: the worker script's message listeners get {data} on this thread.
	 */
	public synchronized void postMessageToWoker(final Object message) {
		if (handler == null) {
			pending.add(message);
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				LuaTable event = new LuaTable(0, 1);
				event.setTable("data", message);
				for (Function f : new Vector<Function>(messageListeners)) {
					try {
						f.execute(new Object[] { event });
					} catch (Exception e) {
						reportException(e);
					}
				}
			}
		});
	}

	/**
	 * An error on this thread goes to the worker script's error listeners and to the parent.
	 */
	public void reportException(Throwable e) {
		KonyApplication.getKonyLoggerInstance().log(2, logTag, "" + e);
		LuaTable error = new LuaTable(0, 1);
		error.setTable("message", "" + e.getMessage());
		for (Function f : new Vector<Function>(errorListeners)) {
			try {
				f.execute(new Object[] { error });
			} catch (Exception ignored) {
			}
		}
		worker.postErrorToParent(error);
	}

	@Override
	public void postMessage(Object arg) {
		worker.postMessageToParent(arg);
	}

	@Override
	public void addEventListener(String type, Function listener) {
		if ("message".equals(type)) {
			messageListeners.add(listener);
		} else if ("error".equals(type)) {
			errorListeners.add(listener);
		}
	}

	@Override
	public void removeEventListener(String type, Function listener) {
		if ("message".equals(type)) {
			messageListeners.remove(listener);
		} else if ("error".equals(type)) {
			errorListeners.remove(listener);
		}
	}

	@Override
	public boolean importScripts(Object[] args) {
		boolean all = true;
		for (Object name : args) {
			all &= name instanceof String && runScript((String) name);
		}
		return all;
	}

	@Override
	public void close() {
		terminate();
	}

	/**
	 * Stops this worker and the workers it started.
	 */
	@Override
	public synchronized void terminate() {
		terminated = true;
		for (WorkerThread child : new Vector<WorkerThread>(children)) {
			child.terminate();
		}
		children.clear();
		if (handler != null) {
			handler.getLooper().quit();
		}
		workerThreads.remove(this);
	}

	public static void terminateAllWorkerThreads() {
		for (WorkerThread thread : new Vector<WorkerThread>(workerThreads)) {
			thread.terminate();
		}
	}
}
