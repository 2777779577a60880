/*
 * Process-wide holder for one Android Context: setContext stores it, and getContext returns it, or
 * null before any call to setContext.
 */
package sync.kony.com.syncv2library.context;

import android.content.Context;

public class ContextManager {

    private Context appContext;

    private static class SingletonHolder {
        private final static ContextManager instance = new ContextManager();
    }

    public static ContextManager getInstance() {
        return SingletonHolder.instance;
    }

    private ContextManager() {}

    public void setContext(Context context) {
        appContext = context;
    }

    public Context getContext() {
        return appContext;
   }
}
