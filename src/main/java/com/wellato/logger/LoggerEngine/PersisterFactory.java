/*
 * Keeps one lazily created instance of each persister kind in static fields and hands them out in
 * lists that LoggerEngine subscribes to the accumulator or removes from it. Every public method is
 * synchronized on the class, so creating these instances and replacing listeners happen under one
 * lock. The same instances come back on every call, so activating a kind again resolves to objects
 * the accumulator already holds.
 */
package com.wellato.logger.LoggerEngine;

import com.wellato.logger.LogPersisters.ConsolePersister;
import com.wellato.logger.LogPersisters.FileLogPersister;
import com.wellato.logger.LogPersisters.ILogAccumulatorListener;
import com.wellato.logger.LogPersisters.JSCallbackLogPersister;
import com.wellato.logger.LogPersisters.NativeCallbackLogPersister;
import com.wellato.logger.LogPersisters.NetworkLogPersistor;
import com.wellato.logger.LogUtils.LoggerUtils;
import com.wellato.logger.LoggerException.LoggerException;
import com.wellato.logger.UserHelperClasses.IPersistor;
import com.wellato.logger.UserHelperClasses.LogListener;

import java.util.ArrayList;

public final class PersisterFactory {
    static ConsolePersister consolePersister = null;
    static NetworkLogPersistor networkLogPersistor = null;
    static FileLogPersister fileLogPersister = null;
    static NativeCallbackLogPersister nativeCallbackLogPersister = null;
    static JSCallbackLogPersister jsCallbackLogPersister = null;

    private PersisterFactory() {

    }

    public static synchronized void updatePersistorConfig(IPersistor persisterConfig) throws LoggerException {
	// A null config is reported as unsupported type -1.
	if (persisterConfig == null) {
	    raiseInvalidPeristerTypeException(-1);
	}
	// persister types: 1 = file, 2 = console, 4 = network
	switch (persisterConfig.getType()) {
	// Console configuration goes through a static method and needs no instance, so none is created
	// here.
	case 2:
	    ConsolePersister.updateConfig(persisterConfig);
	    break;
	case 1:
	    // File and network configuration act on the shared instance, so it is created on first use
	    // and reused afterwards.
	    if (fileLogPersister == null) {
		fileLogPersister = new FileLogPersister();
	    }
	    FileLogPersister.updateConfig(persisterConfig, fileLogPersister);
	    break;
	case 4:
	    if (networkLogPersistor == null) {
		networkLogPersistor = new NetworkLogPersistor();
	    }
	    NetworkLogPersistor.updateConfig(persisterConfig, networkLogPersistor);
	    break;
	default:
	    // Any other type value is reported as error 205, with the type in the message.
	    raiseInvalidPeristerTypeException(persisterConfig.getType());

	}
    }

    public static synchronized ArrayList<ILogAccumulatorListener> getPersistorList(int persistorType) {
	// A new list is built on each call and filled in console, file, network order. For example, 6
	// gives console then network, and 0 gives an empty list.
	ArrayList<ILogAccumulatorListener> persisterList = new ArrayList<ILogAccumulatorListener>();
	if (((byte) persistorType & 2) == 2) {
	    if (consolePersister == null) {
		consolePersister = new ConsolePersister();
	    }
	    persisterList.add(consolePersister);

	}

	if (((byte) persistorType & 1) == 1) {
	    if (fileLogPersister == null) {
		fileLogPersister = new FileLogPersister();
	    }
	    persisterList.add(fileLogPersister);
	}

	if (((byte) persistorType & 4) == 4) {
	    if (networkLogPersistor == null) {
		networkLogPersistor = new NetworkLogPersistor();
	    }
	    persisterList.add(networkLogPersistor);
	}

	return persisterList;
    }

    public static synchronized ArrayList<ILogAccumulatorListener> getNativeCallbackLogPersistor(
	    LogListener nativeListener) {
	ArrayList<ILogAccumulatorListener> persisterList = new ArrayList<ILogAccumulatorListener>();
	if (nativeCallbackLogPersister == null) {
	    nativeCallbackLogPersister = new NativeCallbackLogPersister();
	}
	// The single shared instance has its listener replaced on every call, including by null.
	nativeCallbackLogPersister.setLogListener(nativeListener);
	persisterList.add(nativeCallbackLogPersister);

	return persisterList;
    }

    public static synchronized ArrayList<ILogAccumulatorListener> getJSCallbackLogPersistor(Object jsListener) {
	ArrayList<ILogAccumulatorListener> persisterList = new ArrayList<ILogAccumulatorListener>();
	if (jsCallbackLogPersister == null) {
	    jsCallbackLogPersister = new JSCallbackLogPersister();
	}
	jsCallbackLogPersister.setLogListener(jsListener);
	persisterList.add(jsCallbackLogPersister);

	return persisterList;
    }

    private static void raiseInvalidPeristerTypeException(int persisterType) throws LoggerException {
	LoggerUtils.throwLoggerException(205, "Persister Type "
		+ persisterType + " Not Supported");
    }
}
