/*
 * Starts a WorkerThread for a named script and delivers messages and errors from it to listeners
 * registered on the creating side. Both kinds of event go through a Handler bound to the
 * constructing thread's looper, so listeners run on that thread, one posted task per event. A
 * worker built inside a WorkerThread records that thread's worker as parent and joins it as a
 * child, and its errors are also forwarded up that chain.
 */
package com.solvavo.api.worker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.api.funcmodules.KonyFunctionalModules;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.Vector;

public class Worker extends KonyJSObject implements IWorker {

	WorkerThread workerThread = null;
	Worker parentWorker = null;
	public String scriptFile = null;
	/**
	 * Duplicates are kept, so a listener added twice runs twice per event; dispatch copies the
	 * vector to an array first, so listeners changed during a dispatch take effect from the next
	 * event.
	 */
	Vector<Function> messageListeners = new Vector<Function>();
	Vector<Function> errorListeners = new Vector<Function>();
	private Handler handler = new Handler(Looper.myLooper()) {
	    
	    @Override
	    public void handleMessage(Message msg) {
	        // 1 and 7 run a function on the VM, 6 removes pending messages of type 1
	        if(msg.what == 1 || msg.what == 7){
	            KonyMain.getVM().executeFunction(msg);
	        }
	        else if(msg.what == 6){
                // Drops only queued type-1 messages whose obj is this same object, so those VM
                // calls never run.
                handler.removeMessages(1, msg.obj);
            }
	    }
	};

	static {
		try {
			Class.forName("");
		} catch (NoClassDefFoundError | ClassNotFoundException e) {}
	}
	
	/**
	 * args[0] must be the script name as a String; the JS handle is made persistent so it lives
	 * until cleanup disposes it.
	 */
	public Worker(Object[] args, long jsObject){
		super();
		this.jsObject = KonyJSVM.createPersistent(jsObject);
		this.scriptFile = (String)args[0];
		Thread t = Thread.currentThread();
		if(t instanceof WorkerThread){
			parentWorker = ((WorkerThread)t).getWorker();
		}
		if(!isScriptAvailable(scriptFile)) {
			// Posting instead of reporting at once lets error listeners added right after
			// construction, on this same thread, still receive the failure.
			handler.post(new Runnable(){
				@Override
				public void run() {
					LuaTable errorTable = new LuaTable(0, 1);
					errorTable.setTable("message", "WorkerThread: InvalidParameter. WorkerThread script not found");
					postErrorToParent(errorTable);
				}
				
			});
			
			// Returning here leaves workerThread null, so postMessage and terminate do nothing for
			// this worker.
			return;
		}
		workerThread = new WorkerThread(this);
		if(t instanceof WorkerThread) {
			((WorkerThread)t).addChild(workerThread);
		}
		workerThread.start();
	}
	
	private boolean isScriptAvailable(String scriptFile) {
		if(scriptFile == null || scriptFile.trim().length() == 0) {
			return false;
		}
		if(scriptFile.endsWith("")) {
			return KonyFunctionalModules.isAvailable(scriptFile);
		}
		return KonyFunctionalModules.isAvailable(scriptFile);
	}
	
	public void postMessageToParent(final Object message) {
		if(message == null) {
			return;
		}
		handler.post(new Runnable(){

			@Override
			public void run() {
				LuaTable eventObj = new LuaTable(0,1);
				eventObj.setTable("data", message);
				Function[] listeners = messageListeners.toArray(new Function[0]);
				int len = listeners.length;
				for(int i = 0; i < len; i++) {
					Function f = listeners[i];
					try {
						// Each listener receives the same table, whose single data key holds the
						// message, with this worker passed as the second argument.
						f.execute(new Object[] { eventObj }, Worker.this);
					} catch (Exception e) {
						if (e instanceof LuaError){
							throw ((LuaError) e);
						}
						// A LuaError is rethrown unchanged and any other exception becomes a
						// LuaError with code 605; either way the remaining listeners of this
						// dispatch are skipped.
						throw new LuaError("Error in JavaScript callback invocation at " + e.getMessage(), 605);
					}
				}
			}
			
		});
	}


	public void postErrorToParent(final LuaTable error) {
		handler.post(new Runnable(){

			@Override
			public void run() {	
				Function[] listeners = errorListeners.toArray(new Function[0]);
				int len = listeners.length;
				for(int i = 0; i < len; i++){
					Function f = listeners[i];
					try {
						f.execute(new Object[] { error }, Worker.this);
					} catch (Exception e) {
						if (e instanceof LuaError){
							throw ((LuaError) e);
						}
						throw new LuaError("Error in JavaScript callback invocation at " + e.getMessage(), 605);
					}
				}
			}
		});
		
		// Forwarding happens now on the calling thread, not in the posted task, so each ancestor
		// posts its own dispatch and forwards again until a worker without a parent is reached.
		if(parentWorker != null) {
			parentWorker.postErrorToParent(error);
		}
	}
	
	public void cleanup(){
		if(handler != null){
			handler.post(new Runnable(){
	
				@Override
				public void run() {
					// Disposal runs on the handler's thread after any tasks already queued there,
					// then zero marks the handle as gone.
					KonyJSVM.disposePersistent(jsObject);
					jsObject = 0;
				}
				
			});
		}
	}
	
	public void setHandler(Handler handler){
		// Tasks already queued on the previous handler stay there; only later posts go to this
		// one.
		this.handler = handler;
	}
	
	public void setTable(Object key, Object value){
		super.setTable(key, value);
	}

	public void close() {
	}

	public boolean importScripts(Object[] args) {
		return false;
	}

	public void postMessage(Object arg) {
		if(workerThread == null) return;
		workerThread.postMessageToWoker(arg);
	}

	public void addEventListener(String type, Function listener) {
		// Types other than message and error are ignored, and a null type throws
		// NullPointerException.
		if(type.equals("message")){
			messageListeners.add(listener);
		}else{
			if(type.equals("error")){
				errorListeners.add(listener);
			}
		}
	}

	public void terminate() {
		if(workerThread == null) return;
		workerThread.terminate();
		// Clearing the reference makes any later postMessage or terminate call return at once.
		workerThread = null;
	}
	
	public void removeEventListener(String type, Function listener) {
		Vector<Function> callbacks = null;
		if(type.equals("message")){
			callbacks = messageListeners;
		}else{
			if(type.equals("error")){
				callbacks = errorListeners;
			}
		}
		if(callbacks==null || callbacks.size()<=0){
			return;
		}
		int len = callbacks.size();
		for(int i = 0; i < len; i++){
			// Only the first equal entry is removed; breaking right away also keeps the loop from
			// indexing past the shrunk vector.
			if(listener.equals(callbacks.get(i))) {
				callbacks.remove(i);
				break;
			}
		}
	}
}
