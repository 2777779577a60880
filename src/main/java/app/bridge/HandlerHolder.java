/*
 * Wraps a replaceable Android Handler so callers can post runnables or send messages without
 * checking it themselves. Each forwarding method reads the field once into a local, then returns
 * false, or null for getThread, when no handler is set.
 */
package app.bridge;

import android.os.Handler;
import android.os.Message;

public class HandlerHolder {
    Handler handler = null;
    
    public HandlerHolder(Handler handler) {
        this.handler = handler;
    }
    
    public void setHandler(Handler handler) {
        this.handler = handler;
    }
    
    public boolean hasHandler() {
        return this.handler != null;
    }
    
    public Handler getHandler() {
        return this.handler;
    }
    
    public Thread getThread() {
        // The single read means a setHandler(null) from another thread between the check and the
        // call cannot turn the call into a NullPointerException.
        Handler handler = this.handler;
        return handler != null ? handler.getLooper().getThread() : null;
    }
    
    public boolean post(Runnable runnable) {
        Handler handler = this.handler;
        return handler != null ? handler.post(runnable) : false;
    }
    
    public boolean sendMessageAtFront(Message msg) {
        Handler handler = this.handler;
        return handler != null ? handler.sendMessageAtFrontOfQueue(msg) : false;
    }
    
    public boolean sendMessage(Message msg) {
        Handler handler = this.handler;
        return handler != null ? handler.sendMessage(msg) : false;
    }
    
    public boolean postAtFront(Runnable runnable) {
        Handler handler = this.handler;
        return handler != null ? handler.postAtFrontOfQueue(runnable) : false;
    }
}
