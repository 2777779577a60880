/*
 * Offers addEventListener and removeEventListener as a JSLibrary: createInstance wraps the long
 * handle it is given in an EventTarget. execute forwards each call to the EventTarget in the first
 * parameter, passing the event name and the listener as the second and third.
 */
package app.bridge;

import com.solvavo.libintf.JSLibrary;

public class EventListenerLibrary extends JSLibrary {
    public static final String methodNames[] = {"addEventListener", "removeEventListener"};

    @Override
    public String[] getMethods() {
        return methodNames;
    }

    @Override
    public String getNameSpace() {
        return null;
    }

    @Override
    public Object[] execute(String methodName, Object[] params) {
        Object[] retValue = null;
        final EventTarget eventTarget = (EventTarget) params[0];
        // Interning lets the == checks match the string literals. Any other name does nothing, and
        // execute returns null for every call.
        methodName = methodName.intern();
        if (methodName == "addEventListener") {
            eventTarget.addEventListener((String) params[1], params[2]);
        } else if (methodName == "removeEventListener") {
            eventTarget.removeEventListener((String) params[1], params[2]);
        }
        return retValue;
    }

    @Override
    public Object createInstance(Object[] initParams, long wrappedObject) {
        final EventTarget eventTarget = new EventTarget(wrappedObject);
        return eventTarget;
    }
}
