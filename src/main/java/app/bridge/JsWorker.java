/*
 * Wraps a background script worker for the JavaScript side. The constructor checks the script name
 * and starts a WorkerThread. When it is created on another WorkerThread, it records that worker as
 * its parent and registers the new thread as a child. Messages go to the thread through
 * dispatchEvent. Results and errors come back through notifyMessage and notifyError, which post to
 * a Handler on the creating thread's looper and run the registered callbacks there. Errors also
 * bubble up to the parent. reset stops the thread, and cleanup releases the persistent JS object
 * on the same handler queue.
 */
package app.bridge;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.api.worker.WorkerThread;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.util.Vector;

public class JsWorker extends KonyJSObject implements LuaEventBridge {
  WorkerThread workerThread = null;
  JsWorker parentWorker = null;
  public String scriptPath = null;
  Vector<Function> messageCallbacks = new Vector<Function>();
  Vector<Function> errorCallbacks = new Vector<Function>();

  public JsWorker(Object[] params, long jsObject) {
    // This persistent handle is released by disposePersistent in cleanup.
    this.jsObject = KonyJSVM.createPersistent(jsObject);
    scriptPath = (String) params[0];
    Thread workerParentThread = Thread.currentThread();
    if (workerParentThread instanceof WorkerThread)
      parentWorker = ((WorkerThread) workerParentThread).getWorker();
    // When the script is missing, the error is posted rather than raised, so error listeners added
    // right after construction on this thread still receive it. workerThread stays null, which
    // turns dispatchEvent and reset into no-ops.
    boolean fileExists = isScriptAvailable(scriptPath);
    if (!fileExists) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          LuaTable errorEvent = new LuaTable(0, 1);
          errorEvent.setTable("message", "WorkerThread: InvalidParameter. WorkerThread script not found");
          notifyError(errorEvent);
        }
      });
      return;
    }

    workerThread = new WorkerThread(this);
    if (workerParentThread instanceof WorkerThread)
      ((WorkerThread) workerParentThread).addChild(workerThread);
    workerThread.start();
  }

  // A ".js" name, like any other name, must be a script that the validator finds
  private boolean isScriptAvailable(String name) {
    if (name == null || name.trim().length() == 0)
      return false;
    if (name.endsWith(".js"))
      return ScriptValidator.exists(name);
    return ScriptValidator.exists(name);
  }

  @Override
  public void setTable(Object key, Object value) {
    super.setTable(key, value);
  }

  @Override
  public boolean handleCall(Object[] params) {
    return false;
  }

  public void notifyMessage(final Object message) {
    // Null messages never reach listeners.
    if (message == null)
      return;

    handler.post(new Runnable() {
      public void run() {
        LuaTable event = new LuaTable(0, 1);
        event.setTable("data", message);

        // Copying to an array lets callbacks add or remove listeners during dispatch without
        // disturbing this loop.
        Function[] callbacks = messageCallbacks.toArray(new Function[0]);
        int size = callbacks.length;
        Function callback = null;
        for (int i = 0; i < size; ++i) {
          callback = callbacks[i];
          try {
            callback.execute(new Object[] { event }, JsWorker.this);
          } catch (Exception e) {
            // A LuaError is rethrown as is and any other exception is wrapped with code 605;
            // either way the remaining callbacks for this event are skipped.
            if (e instanceof LuaError)
              throw (LuaError) e;
            else
              throw new LuaError("Error in JavaScript callback invocation at " + e.getMessage(), 605);
          }
        }
      }
    });
  }

  /**
   * Local callbacks run later on the handler, but the parent's notifyError is called at once, so
   * each ancestor in turn posts the same event to its own listeners.
   */
  public void notifyError(final LuaTable errorEvent) {
    handler.post(new Runnable() {
      public void run() {
        Function[] callbacks = errorCallbacks.toArray(new Function[0]);
        int size = callbacks.length;
        Function callback = null;
        for (int i = 0; i < size; ++i) {
          callback = callbacks[i];
          try {
            callback.execute(new Object[] { errorEvent }, JsWorker.this);
          } catch (Exception e) {
            if (e instanceof LuaError)
              throw (LuaError) e;
            else
              throw new LuaError("Error in JavaScript callback invocation at " + e.getMessage(), 605);
          }
        }
      }
    });

    // forward error to parent worker
    if (parentWorker != null)
      parentWorker.notifyError(errorEvent);
  }

  @Override
  public void dispatchEvent(Object msg) {
    if (workerThread == null)
      return;
    workerThread.postMessageToWoker(msg);
  }

  @Override
  public void addEventListener(String eventName, Function callback) {
    // Duplicates are kept, so a callback added twice runs twice and needs two removals; names
    // other than message and error are ignored.
    if (eventName.equals("message"))
      messageCallbacks.add(callback);
    else if (eventName.equals("error"))
      errorCallbacks.add(callback);
  }

  @Override
  public void removeEventListener(String eventName, Function callback) {
    Vector<Function> callbacks = null;
    if (eventName.equals("message"))
      callbacks = messageCallbacks;
    else if (eventName.equals("error"))
      callbacks = errorCallbacks;

    if (callbacks == null || callbacks.size() <= 0)
      return;

    int size = callbacks.size();
    // Only the first entry equal to the callback is removed.
    for (int i = 0; i < size; ++i) {
      if (callback.equals(callbacks.get(i))) {
        callbacks.remove(i);
        return;
      }
    }
  }

  @Override
  public void reset() {
    if (workerThread == null)
      return;
    workerThread.terminate();
    // Nulling the thread makes repeated reset calls and later dispatches no-ops.
    workerThread = null;
  }

  /**
   * Field initializers run before the constructor body, so the constructor's post already has a
   * handler, bound to the constructing thread's looper.
   */
  private Handler handler = new Handler(Looper.myLooper()) {
    public void handleMessage(Message msg) {
      // Codes 1 and 7 are handed to the VM to execute; code 6 drops pending code-1 messages
      // carrying the same object.
      switch (msg.what) {
      case 1:
      case 7:
        KonyJavaScriptVM konyJavascriptVM = (KonyJavaScriptVM) KonyMain.getVM();
        konyJavascriptVM.executeFunction(msg);
        break;
      case 6:
        JsWorker.this.handler.removeMessages(1, msg.obj);
        break;
      }
    }
  };

  public void cleanup() {
    if (handler != null) {
      // Queuing the disposal makes it run after callbacks already posted to this handler.
      handler.post(new Runnable() {
        @Override
        public void run() {
          KonyJSVM.disposePersistent(jsObject);
          jsObject = 0;
        }
      });
    }
  }

  public void setHandler(Handler handler) {
    // Only later posts use the new handler; runnables already queued stay on the old one.
    this.handler = handler;
  }
}
