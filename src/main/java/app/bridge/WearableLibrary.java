/*
 * Exposes the kony.wearable script API to the scripting VM. execute routes an API name to a
 * handler that checks the positional argument array and throws LuaError with code 100 when there
 * are too few slots, or 101 when a value is null or of the wrong type. Valid calls go to
 * WearableBridge for data items, messages, nodes, capabilities and remote store listings, to
 * WearableForegroundListener for foreground listeners, and to static setters on
 * KonyWearableListenerService for background listeners. Every handler treats LuaNil.nil and Java
 * null alike.
 */
package app.bridge;

import com.solvavo.api.io.RawBytes;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.wearable.KonyWearableListenerService;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

public class WearableLibrary extends JSLibrary{

    public WearableLibrary() {
        super();
    }

    @Override
    public String getNameSpace() {
        return null;
    }

    @Override
    public Object[] execute(String api_name, Object[] args) {
        Object[] retValue = null;
        // Interning lets the chain below compare names by reference with ==, which would otherwise
        // fail for a content-equal string built at runtime. A name that matches no branch falls
        // through and returns null without raising an error.
        api_name = api_name.intern();
        if (api_name == "putDataItem") {
            putDataItem(args);
        } else if (api_name == "addForegroundDataItemListener") {
            addForegroundDataItemListener(args);
        } else if (api_name == "setDataItemListener") {
            setDataItemListener(args);
        } else if (api_name == "removeForegroundDataItemListener") {
            removeForegroundDataItemListener();
        } else if (api_name == "sendMessage") {
            sendMessage(args);
        } else if (api_name == "addForegroundMessageListener") {
            addForegroundMessageListener(args);
        } else if (api_name == "setMessageListener") {
            setMessageListener(args);
        } else if (api_name == "removeForegroundMessageListener") {
            removeForegroundMessageListener();
        } else if (api_name == "getConnectedNodes") {
            // This is the only branch whose result reaches the caller; every other API returns
            // null.
            retValue = getConnectedNodes();
        } else if (api_name == "addCapabilityChangeListener") {
            addCapabilityChangeListener(args);
        } else if (api_name == "removeCapabilityChangeListener") {
            removeCapabilityChangeListener(args);
        } else if (api_name == "getCapabilityAsync") {
            // The script name getCapabilityAsync is routed to the method named getCapability.
            getCapability(args);
        } else if (api_name == "openAppListingInPlayStoreOnRemoteDevice") {
            openAppListingInPlayStoreOnRemoteDevice(args);
        }
        return retValue;
    }



    /**
     * Requires at least three slots: path, payload table and status callback. A fourth options
     * slot is read only if it exists. For example, a two-element array throws code 100 before any
     * slot is inspected.
     */
    private void putDataItem(Object[] args) {
        if (args == null || args.length < 3) {
            throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.putDataItem()");
        }
        String path;
        LuaTable payloadTable = null;
        Function statusCallback = null;
        LuaTable options = null;

        // The null check runs before conversion so that a missing path gets its own message rather
        // than the invalid-type one.
        if (args[0] == LuaNil.nil || args[0] == null) {
            throw new LuaError(101, "Error", "path argument of kony.wearable.putDataItem() can't be null ");
        }
        Object param;
        // type code 2 requests a string conversion
        if((param =  CommonUtil.convertToType(args[0], 2)) == null) {
            throw new LuaError(101, "Error", "Invalid type of argument passed to path parameter of kony.wearable.putDataItem()");
        }
        // The converted path must begin with a slash: "/sync" passes, while "sync" throws code
        // 101.
        if (!((String) param).startsWith("/")) {
            throw new LuaError(101, "Error", "path argument of kony.wearable.putDataItem() must start with single \"/\" (forward slash)character ");
        }
        path = (String) param;

        // The payload may be nil, which leaves payloadTable null. A table that is supplied must
        // have at least one entry in its map, so an empty table throws code 101, and any non-table
        // value is rejected.
        if (args[1] != LuaNil.nil && args[1] != null) {
            if (args[1] instanceof LuaTable) {
                payloadTable = (LuaTable) args[1];
                Hashtable<String,Object> map = payloadTable.map;
                if(map.size() == 0) {
                    throw new LuaError(101, "Error", "Invalid type of argument passed to payloadTable parameter of kony.wearable.putDataItem()" + ": Expected type is object with key:value pair's");
                }
            } else {
                throw new LuaError(101, "Error", "Invalid type of argument passed to payloadTable parameter of kony.wearable.putDataItem()");
            }
        }

        // The status callback is optional, but if it is not nil it must be a VM Function.
        if (args[2] != LuaNil.nil && args[2] != null) {
            if (args[2] instanceof Function) {
                statusCallback = (Function) args[2];
            } else {
                throw new LuaError(101, "Error", "Invalid type of argument passed to statusCallback parameter of kony.wearable.putDataItem()");
            }
        }

        // The length test stops a three-element call from reading past the array's end. Options
        // stay null when the slot is absent or nil.
        if (args.length > 3 && args[3] != LuaNil.nil && args[3] != null) {
            if (args[3] instanceof LuaTable) {
                options = (LuaTable) args[3];
            } else {
                throw new LuaError(101, "Error", "Invalid type of argument passed to options parameter of kony.wearable.putDataItem()");
            }
        }
        // The already-checked values go to the WearableBridge singleton, and any of the three
        // optional ones may be null.
        WearableBridge.getInstance().sendDataItem(path, payloadTable, statusCallback, options);
    }



    /**
     * Two slots are required even though the second one may be nil. The receiver function in the
     * first slot is mandatory and must be a VM Function.
     */
    public void addForegroundDataItemListener(Object[] args) {
        if (args == null || args.length < 2) {
            throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.addForegroundDataItemListener ()");
        }
        Function foregroundDataItemListener;
        Function errorCallback = null;
        if (args[0] == LuaNil.nil || args[0] == null) {
            throw new LuaError(101, "Error", "onDataItemReceiver parameter of kony.wearable.addForegroundDataItemListener() can't be null ");
        } else if (args[0] instanceof com.solvavo.vm.Function) {
            foregroundDataItemListener = (Function) args[0];
        } else {
            throw new LuaError(101, "Error", "Invalid type of argument passed to onDataItemReceiver of kony.wearable.addForegroundDataItemListener()");
        }
        if (args[1] != LuaNil.nil && args[1] != null) {
            if (args[1] instanceof com.solvavo.vm.Function) {
                errorCallback = (Function) args[1];
            } else {
                throw new LuaError(101, "Error", "Invalid type of argument passed to errorCallback parameter of kony.wearable.addForegroundDataItemListener()");
            }
        }
        // The handler and the optional error callback go together to the foreground listener
        // singleton.
        WearableForegroundListener.getInstance().registerDataListener(foregroundDataItemListener, errorCallback);
    }



    /**
     * One slot is required. A nil or null value is forwarded to KonyWearableListenerService as
     * null, and any other non-function value throws code 101.
     */
    private void setDataItemListener(Object[] args) {
        if (args == null || args.length < 1) {
            throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.setDataItemListener ()");
        }
        Function dataItemListener = null;
        if (args[0] != LuaNil.nil && args[0] != null) {
            if (args[0] instanceof com.solvavo.vm.Function) {
                dataItemListener = (Function) args[0];
            } else {
                throw new LuaError(101, "Error", "Invalid type of parameter passed to  kony.wearable.setDataItemListener()");
            }
        }
        KonyWearableListenerService.setDataItemListener(dataItemListener);
    }



    /**
     * This takes no arguments, so execute passes nothing from its argument array.
     */
    public void removeForegroundDataItemListener() {
        WearableForegroundListener.getInstance().unregisterDataListener();
    }



    /**
     * Same slot rules as putDataItem: path, payload and callback are required positionally, and
     * options are read only as a fourth element.
     */
    private void sendMessage(Object[] args) {
        if (args == null || args.length < 3) {
            throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.sendMessage()");
        }
        Object payload = null;
        Function statusCallback = null;
        LuaTable options = null;

        if (args[0] == LuaNil.nil || args[0] == null) {
            throw new LuaError(101, "Error", "path parameter of kony.wearable.sendMessage() can't be null ");
        }
        Object param;
        // The path is converted with type code 2, as in putDataItem, and then checked for a
        // leading slash.
        if((param =  CommonUtil.convertToType(args[0], 2)) == null) {
            throw new LuaError(101, "Error", "Invalid type of argument passed to path parameter of kony.wearable.sendMessage()");
        }
        if (!((String) param).startsWith("/")) {
            throw new LuaError(101, "Error", "path argument of kony.wearable.sendMessage() must start with single \"/\" (forward slash)character ");
        }
        String path = (String) param;

        // The payload may be a String or RawBytes and is kept as a plain Object, so either form is
        // passed on without conversion. A nil payload is forwarded as null.
        if (args[1] != LuaNil.nil && args[1] != null) {
            if (args[1] instanceof String || args[1] instanceof RawBytes) {
                payload = args[1];
            } else {
                throw new LuaError(101, "Error", "Invalid type of argument passed to payload parameter of kony.wearable.sendMessage()");
            }
        }

        if (args[2] != LuaNil.nil && args[2] != null) {
            if (args[2] instanceof Function) {
                statusCallback = (Function) args[2];
            } else {
                throw new LuaError(101, "Error", "Invalid type of argument passed to statusCallback parameter of kony.wearable.sendMessage()");
            }
        }

        if (args.length > 3 && args[3] != LuaNil.nil && args[3] != null) {
            if (args[3] instanceof LuaTable) {
                options = (LuaTable) args[3];
            } else {
                throw new LuaError(101, "Error", "Invalid type of argument passed to options parameter of kony.wearable.sendMessage()");
            }
        }

        // sendMessagePayload receives the path, the possibly null payload, the callback and the
        // options.
        WearableBridge.getInstance().sendMessagePayload(path, payload, statusCallback, options);
    }



    /**
     * Mirrors addForegroundDataItemListener but registers a message handler. The first slot must
     * be a function and the second may be nil.
     */
    public void addForegroundMessageListener(Object[] args) {
        if (args == null || args.length < 2) {
            throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.addForegroundMessageListener ()");
        }
        Function foregroundMessageListener;
        Function errorCallback = null;
        if (args[0] == LuaNil.nil || args[0] == null) {
            throw new LuaError(101, "Error", "MessageListener parameter of kony.wearable.addForegroundMessageListener() can't be null ");
        } else if (args[0] instanceof com.solvavo.vm.Function) {
            foregroundMessageListener = (Function) args[0];
        } else {
            throw new LuaError(101, "Error", "Invalid type of argument passed to MessageListener of kony.wearable.addForegroundMessageListener()");
        }
        if (args[1] != LuaNil.nil && args[1] != null) {
            if (args[1] instanceof com.solvavo.vm.Function) {
                errorCallback = (Function) args[1];
            } else {
                throw new LuaError(101, "Error", "Invalid type of argument passed to errorCallback parameter of kony.wearable.addForegroundMessageListener()");
            }
        }
        WearableForegroundListener.getInstance().registerMessageListener(foregroundMessageListener, errorCallback);
    }




    /**
     * Like setDataItemListener, a nil first slot is forwarded as null and a non-function value
     * throws code 101.
     */
    private void setMessageListener(Object[] args) {
        if (args == null || args.length < 1) {
            throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.setMessageListener()");
        }
        Function messageItemListener = null;
        if (args[0] != LuaNil.nil && args[0] != null) {
            if (args[0] instanceof com.solvavo.vm.Function) {
                messageItemListener = (Function) args[0];
            } else {
                throw new LuaError(101, "Error", "Invalid type of parameter passed to  kony.wearable.setMessageListener()");
            }
        }
        KonyWearableListenerService.setMessageItemListener(messageItemListener);
    }



    /**
     * This takes no arguments and clears only the foreground message registration.
     */
    public void removeForegroundMessageListener() {
        WearableForegroundListener.getInstance().unregisterMessageListener();
    }



    /**
     * Whatever array the bridge returns is passed straight back out of execute without any checks.
     */
    private Object[] getConnectedNodes() {
        return WearableBridge.getInstance().getConnectedNodes();
    }



    /**
     * Three slots are required: capability name, change handler and error callback. Only the third
     * may be nil.
     */
    private void addCapabilityChangeListener(Object[] args) {
        if (args == null || args.length < 3) {
            throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.addCapabilityChangeListener()");
        }
        String capability;
        Function onCapabilityChanged;
        Function errorCallback = null;
        if (args[0] == LuaNil.nil || args[0] == null) {
            throw new LuaError(101, "Error", "capability argument of kony.wearable.addCapabilityChangeListener() can't be null ");
        }
        Object param;
        // The capability name is converted with type code 2 but, unlike data paths, is not checked
        // for a leading slash.
        if((param =  CommonUtil.convertToType(args[0], 2)) == null){
            throw new LuaError(101, "Error", "Invalid type of argument passed to path parameter of kony.wearable.addCapabilityChangeListener()");
        }
        capability = (String) param;
        if (args[1] == LuaNil.nil || args[1] == null) {
            throw new LuaError(101, "Error", "onCapabilityChanged parameter of kony.wearable.addCapabilityChangeListener() can't be null ");
        } else if (args[1] instanceof com.solvavo.vm.Function) {
            onCapabilityChanged = (Function) args[1];
        } else {
            throw new LuaError(101, "Error", "Invalid type of argument passed to onCapabilityChanged parameter of kony.wearable.addCapabilityChangeListener()");
        }
        // A nil error callback is stored as an explicit null before the call to the bridge.
        if (args[2] == LuaNil.nil || args[2] == null) {
            errorCallback = null;
        } else if (args[2] instanceof com.solvavo.vm.Function) {
            errorCallback = (Function) args[2];
        } else {
            throw new LuaError(101, "Error", "Invalid type of argument passed to errorCallback parameter of kony.wearable.addCapabilityChangeListener()");
        }
        WearableBridge.getInstance().addCapabilityListener(capability, onCapabilityChanged, errorCallback);
    }



    /**
     * Needs only the capability name. It is converted the same way as in
     * addCapabilityChangeListener, and no callback is taken.
     */
    private void removeCapabilityChangeListener(Object[] args) {
        if (args == null || args.length < 1) {
            throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.removeCapabilityChangeListener()");
        }
        String capability;
        if (args[0] == LuaNil.nil || args[0] == null) {
            throw new LuaError(101, "Error", "capability argument of kony.wearable.removeCapabilityChangeListener() can't be null ");
        }
        Object param;
        if((param =  CommonUtil.convertToType(args[0], 2)) == null) {
            throw new LuaError(101, "Error", "Invalid type of argument passed to path parameter of kony.wearable.removeCapabilityChangeListener()");
        }
        capability = (String) param;
        WearableBridge.getInstance().removeCapabilityListener(capability);
    }



    /**
     * Both the capability name and the result callback are mandatory, so a nil in either slot
     * throws code 101.
     */
    private void getCapability(Object[] args) {
        if (args == null || args.length < 2) {
            throw new LuaError(100, "Error", "Insufficient number of parameters passed to kony.wearable.getCapabilityAsync()");
        }
        String capability;
        Function capabilityCallback;
        if (args[0] == LuaNil.nil || args[0] == null) {
            throw new LuaError(101, "Error", "capability argument of kony.wearable.getCapabilityAsync() can't be null ");
        }
        Object param;
        if((param =  CommonUtil.convertToType(args[0], 2)) == null) {
            throw new LuaError(101, "Error", "Invalid type of argument passed to path parameter of kony.wearable.getCapabilityAsync()");
        }
        capability = (String) param;
        // The callback must be a VM Function. The bridge receives it to report the capability
        // lookup, and this method itself returns nothing.
        if (args[1] == LuaNil.nil || args[1] == null) {
            throw new LuaError(101, "Error", "capabilityCallback parameter of getCapabilityAsync can't be null ");
        } else if (args[1] instanceof com.solvavo.vm.Function) {
            capabilityCallback = (Function) args[1];
        } else {
            throw new LuaError(101, "Error", "Invalid type of argument passed to capabilityCallback parameter of getCapabilityAsync()");
        }
        WearableBridge.getInstance().getCapabilityAsync(capability, capabilityCallback);
    }



    /**
     * Three slots are required: package name, node id and status callback. Both strings are
     * mandatory and converted with type code 2, and the callback may be nil.
     */
    private void openAppListingInPlayStoreOnRemoteDevice(Object[] args){
        if (args == null || args.length < 3) {
            throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.openAppListingInPlayStoreOnRemoteDevice()");
        }
        String packageName;
        String nodeId;
        Function statusCallback = null;
        if (args[0] == LuaNil.nil || args[0] == null) {
            throw new LuaError(101, "Error", "appPackageName argument of kony.wearable.openAppListingInPlayStoreOnRemoteDevice() can't be null ");
        }
        Object param;
        if((param =  CommonUtil.convertToType(args[0], 2)) == null) {
            throw new LuaError(101, "Error", "Invalid type of argument passed to appPackageName parameter of kony.wearable.openAppListingInPlayStoreOnRemoteDevice()");
        }
        packageName = (String) param;

        // The node id goes through the same null check and type-code-2 conversion as the package
        // name.
        if (args[1] == LuaNil.nil || args[1] == null) {
            throw new LuaError(101, "Error", "nodeId argument of kony.wearable.openAppInPlayStoreOnRemoteDevice() can't be null ");
        }
        // The param variable is reused for the second conversion, after the package name has
        // already been copied out of it.
        if((param =  CommonUtil.convertToType(args[1], 2)) == null) {
            throw new LuaError(101, "Error", "Invalid type of argument passed to nodeId parameter of kony.wearable.openAppListingInPlayStoreOnRemoteDevice()");
        }
        nodeId = (String) param;
        if (args[2] != LuaNil.nil && args[2] != null) {
            if (args[2] instanceof Function) {
                statusCallback = (Function) args[2];
            } else {
                throw new LuaError(101, "Error", "Invalid type of argument passed to statusCallback parameter of kony.wearable.openAppListingInPlayStoreOnRemoteDevice()");
            }
        }
        // Hands the package name, node id and optional callback to the bridge, which handles the
        // remote store request.
        WearableBridge.getInstance().openAppInPlayStore(packageName, nodeId, statusCallback);
    }








}
