/*
 * Runs a VM Function callback on the VM side, passing the elements of a LuaTable's list as its
 * parameters. executeAsync always hands the call to postAsync. executeSync runs the callback
 * inline when the caller is already on the VM executor's thread, and otherwise posts it to that
 * executor. Exceptions thrown by the callback are logged with their stack trace at level 2 and are
 * not rethrown.
 */
package app.bridge;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

public class CallbackExecutor {

    public static void executeAsync(final Function callback, final Object args) {
        KonyMain.postAsync(new Runnable() {

            @Override
            public void run() {
                // Params stay null when args is null or not a LuaTable, so the callback then
                // receives a null parameter array rather than an empty one.
                Object[] params = null;
                try {
                    if (args != null && args instanceof com.solvavo.vm.LuaTable) {
                    	params = ((LuaTable)args).list.toArray();                        
                    }
                    callback.execute(params);
                    
                } catch (Exception e) {
                    KonyApplication.getLogger().log(2, "KonyVMFunctionExecutor", Log.getStackTraceString(e));
                }
            }
        });
    }

    public static void executeSync(final Function callback, final Object args) {
        // Posting from a thread other than the VM executor's returns as soon as the task is
        // queued; the caller does not wait for the callback to finish.
        if (Thread.currentThread() == KonyMain.getVmExecutor().getThread()) {
            Object[] params = null;
            try {
                if (args != null && args instanceof com.solvavo.vm.LuaTable) {
                	params = ((LuaTable)args).list.toArray();
                }
                callback.execute(params);
            } catch (Exception e) {
                KonyApplication.getLogger().log(2, "KonyVMFunctionExecutor", Log.getStackTraceString(e));
            }
        } else {
            KonyMain.getVmExecutor().post(new Runnable() {
                @Override
                public void run() {
                    Object[] params = null;
                    try {
                        if (args != null && args instanceof com.solvavo.vm.LuaTable) {
                        	params = ((LuaTable)args).list.toArray();
                        }
                        callback.execute(params);
                    } catch (Exception e) {
                        KonyApplication.getLogger().log(2, "KonyVMFunctionExecutor", Log.getStackTraceString(e));
                    }
                }
            });
        }
    }
}
