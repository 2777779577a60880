/*
 * Contract for registering script listeners by event name, dispatching events to them, handling
 * calls and resetting.
 */
package app.bridge;

import com.solvavo.vm.Function;

public interface LuaEventBridge {
    void addEventListener(String eventName, Function listener);

    void dispatchEvent(Object event);

    void removeEventListener(String eventName, Function listener);

    boolean handleCall(Object[] args);

    void reset();
}
