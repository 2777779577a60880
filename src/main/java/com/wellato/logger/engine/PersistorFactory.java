/*
 * Keeps one lazily created instance per persistor type in static fields and hands out lists of
 * them. Repeated requests for the same mask therefore return the same objects, which lets the
 * accumulator's add and remove calls recognize them. Every method is synchronized on the class, so
 * creation and configuration of the shared instances happen one at a time. register configures
 * those same instances from a user IPersistor.
 */
package com.wellato.logger.engine;

import com.wellato.logger.UserHelperClasses.IPersistor;
import com.wellato.logger.UserHelperClasses.LogListener;
import com.wellato.logger.error.LoggerException;
import com.wellato.logger.persistor.ConsolePersistor;
import com.wellato.logger.persistor.FilePersistor;
import com.wellato.logger.persistor.JsPersistor;
import com.wellato.logger.persistor.NativePersistor;
import com.wellato.logger.persistor.NetworkPersistor;
import com.wellato.logger.persistor.Persistor;
import com.wellato.logger.util.LoggerUtil;

import java.util.ArrayList;

public final class PersistorFactory {
    /**
     * filePersistor holds the console persistor, databasePersistor the file persistor and
     * accumulatorPersistor the network persistor; the mask bits below pick them.
     */
    static ConsolePersistor filePersistor;
    static NetworkPersistor accumulatorPersistor;
    static FilePersistor databasePersistor;
    static NativePersistor listenerPersistor;
    static JsPersistor objectPersistor;
    
    // mask bits: 2 = console, 1 = local file, 4 = network
    public static synchronized ArrayList<Persistor> persistorsForMask(int mask){
        ArrayList<Persistor> persistors = new ArrayList<Persistor>();
        // Example: mask 7 gives console, file, network in that order; mask 8 sets no tested bit
        // and yields an empty list.
        byte cMask = (byte)mask;
        if ((cMask & 2) == 2) {
            if (filePersistor == null) {
                filePersistor = new ConsolePersistor();
            }
            persistors.add(filePersistor);
        }
        if((cMask & 1) == 1){
            if(databasePersistor == null){
                databasePersistor = new FilePersistor();
            }
            persistors.add(databasePersistor);
        }
        if((cMask & 4) == 4){
            if(accumulatorPersistor == null){
                accumulatorPersistor = new NetworkPersistor();
            }
            persistors.add(accumulatorPersistor);
        }

        return persistors;
    }

    public static synchronized ArrayList<Persistor> listenerPersistors(LogListener listener){
        ArrayList<Persistor> persistors = new ArrayList<Persistor>();
        if(listenerPersistor == null){
            listenerPersistor = new NativePersistor();
        }
        // The single NativePersistor is rebound to the latest listener, so only one listener is
        // served at a time, and null detaches it.
        listenerPersistor.setListener(listener);
        persistors.add(listenerPersistor);
        return persistors;
    }

    public static synchronized ArrayList<Persistor> objectPersistors(Object callBack) {
        ArrayList<Persistor> persistors = new ArrayList<Persistor>();
        if (objectPersistor == null) {
            objectPersistor = new JsPersistor();
        }
        objectPersistor.setCallback(callBack);
        persistors.add(objectPersistor);
        return persistors;
    }

    public  static synchronized void register(IPersistor persister) throws LoggerException{
        if (persister == null) {
            throwUnsupportedType(-1);
            return;
        }
        // Type 2 is configured through a static ConsolePersistor call and needs no shared
        // instance. Types 1 and 4 first create the shared instance, so later mask requests return
        // the configured object. Any other type, or a null persister reported as -1, goes to
        // throwUnsupportedType.
        switch(persister.getType()){
            case 2:
                ConsolePersistor.configure(persister);
                break;

            case 1:
                if (databasePersistor == null) {
                    databasePersistor = new FilePersistor();
                }
                FilePersistor.setConfig(persister, databasePersistor);
                break;

            case 4:
                if(accumulatorPersistor == null){
                    accumulatorPersistor = new NetworkPersistor();
                }
                NetworkPersistor.setConfig(persister, accumulatorPersistor);
                break;

            default:
                throwUnsupportedType(persister.getType());
        }        
    }

    private static void throwUnsupportedType(int type) throws LoggerException{
        LoggerUtil.throwLoggerException(205, "Persister Type "+type+" Not Supported");
    }

}
