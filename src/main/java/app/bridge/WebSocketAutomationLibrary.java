package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

/**
 * This class defines the JasmineLib bridge implementation.
 *
 */
public class WebSocketAutomationLibrary extends JSLibrary {

    /**
     * Get the NameSpace for the lib.
     */
    @Override
    public String getNameSpace() {
        return "kony.automation";
    }

    /**
     * Execute the method call sent by JS.
     *
     * @param aAPIName api name to be executed for this lib
     * @param aObject  arguments for the api.
     * @return If this returns null means retrun value is null.
     * If it is not null then the return value should an array of values.
     * The return value is going to be used as it is and sent to JS.
     */
    @Override
    public Object[] execute(String aAPIName, java.lang.Object[] aObject) {
        Object[] retValue = null;
        // Interning lets the comparisons below match by identity as well as by equals; unknown API
        // names fall through and return null.
        String api_name = aAPIName.intern();
        //for jasmine web socket
        if (api_name.equals("sendMessage")) {
            KonyApplication.getInstance().log(1, "JSAutomationWebsocketLib", "ENTER api "+api_name);
            // Both socket APIs check the connection before their arguments, so a disconnected
            // socket reports error 203 even when the arguments are also invalid.
            if (CrossAppSocket.connected == false) {
                KonyApplication.getInstance().log(2, "JSAutomationWebsocketLib", "WebSocket connection is not established");
                throw new LuaError(203, "Jasmine Exception", "WebSocket connection is not established");
            }
            if(aObject == null || aObject.length <= 0 || !(aObject[0] instanceof LuaTable)) {
                //throw error
                KonyApplication.getInstance().log(2, "JSAutomationWebsocketLib", "Invalid params are passed to sendMessage API");
                throw new LuaError(203, "Jasmine Exception", "Invalid params are passed to sendMessage API");
            }
            // The first argument must be a LuaTable; it is handed to the socket unchanged.
            LuaTable message = (LuaTable) aObject[0];
            CrossAppSocket.sendMessage(message);
            KonyApplication.getInstance().log(1, "JSAutomationWebsocketLib", "EXIT api "+api_name);
        } else if (api_name.equals("waitForMessage")) {
            KonyApplication.getInstance().log(1, "JSAutomationWebsocketLib", "ENTER api "+api_name);
            if (CrossAppSocket.connected == false) {
                KonyApplication.getInstance().log(2, "JSAutomationWebsocketLib", "WebSocket connection is not established");
                throw new LuaError(203, "Jasmine Exception", "WebSocket connection is not established");
            }
            // Same argument rule as sendMessage, and the same error text is reported for this API.
            if(aObject == null || aObject.length <= 0 || !(aObject[0] instanceof LuaTable)) {
                //throw error
                KonyApplication.getInstance().log(2, "JSAutomationWebsocketLib", "Invalid params are passed to sendMessage API");
                throw new LuaError(203, "Jasmine Exception", "Invalid params are passed to sendMessage API");
            }
            LuaTable eventName = (LuaTable) aObject[0];
            // The socket result becomes the return array passed straight back to JS.
            retValue = CrossAppSocket.waitForMessage(eventName);
            KonyApplication.getInstance().log(1, "JSAutomationWebsocketLib", "EXIT api "+api_name);
        }
        return retValue;
    }
}
