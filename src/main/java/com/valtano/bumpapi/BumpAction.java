/*
 * Singleton bridge between a BumpInterface, which starts, sends and disconnects, and a
 * LuaBumpListener, which receives incoming data and connection status. Outgoing calls go straight
 * to the interface. Incoming calls reach the listener only after setBumpCallbacks has set one.
 */
package com.valtano.bumpapi;

public class BumpAction {
    private BumpInterface bumpInterface;
    private LuaBumpListener bumpListener;
    private static BumpAction instance = null;
      static {
    try {
    // If this class cannot be found or loaded, the error is swallowed, so BumpAction still
    // initializes.
    Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
    }
    catch(NoClassDefFoundError | ClassNotFoundException e) {
      // do nothing
    }
    }
    public interface LuaBumpListener {
        public void reportConnectionStatus(int state, String name);
        public void dataReceived(byte[] data);
    }

    private BumpAction(BumpInterface bi) {
        bumpInterface = bi;
    }

    /**
     * Only the first call's argument is kept; later calls return the existing instance and ignore
     * bi.
     */
    public static synchronized BumpAction getInstance(BumpInterface bi) {
        if (instance == null)
            instance = new BumpAction(bi);
        return instance;
    }

    public void disconnect() {
        bumpInterface.disconnect();
    }

    public void processBumpData(byte[] data) {
        // Data arriving before a listener is set is dropped.
        if (bumpListener != null) {
           bumpListener.dataReceived(data);
        }
    }
  
    public void reportBumpStatus(int status, String message) {
        if (bumpListener != null) {
           bumpListener.reportConnectionStatus(status, message);
        }
    }

    public void sendData(byte[] data) {
        bumpInterface.sendBumpData(data);
    }
    
    public void setBumpCallbacks(LuaBumpListener _bumpListener) {
        bumpListener = _bumpListener;
    }

    public void startBump(String key, String lua_callback, String gameName) {
        bumpInterface.start(key, lua_callback, gameName);
    }
}
