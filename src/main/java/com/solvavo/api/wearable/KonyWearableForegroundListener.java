/*
 * Keeps one shared wearable data-layer connection while the app's activity is in use, and forwards
 * incoming messages and data item changes to script callbacks through the Lua handler. getInstance
 * builds the single object, which registers for activity lifecycle events and connects when the
 * activity state is 1. The add methods store callbacks and add the API listener only if the client
 * is already connected; otherwise onConnected adds it later. onStop removes listeners and
 * disconnects, and onStart reconnects so onConnected can re-add them. Removing both the data and
 * message callbacks disconnects and clears the shared object, and connection failures reach both
 * error callbacks.
 */
package com.solvavo.api.wearable;

import android.os.Bundle;
import android.os.Message;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class KonyWearableForegroundListener extends KonyWearableConnection implements 
DataApi.DataListener, MessageApi.MessageListener
{

	/**
	 * Set by getInstance and cleared once both the data and message callbacks have been removed,
	 * so a later getInstance builds a fresh, reconnected object.
	 */
	private static KonyWearableForegroundListener instance;
	private Function dataCallback;
	private Function messageCallback;
	private Function dataErrorCallback;
	private Function messageErrorCallback;
	/**
	 * These flags keep each listener from being added twice on one connection; onStop and the
	 * remove methods reset them so the listener can be added again after reconnecting.
	 */
	private boolean dataListenerRegistered = false;
	private boolean messageListenerRegistered=false;
	private static final String foregroundLogTag ="KonyWearableForeground.";

	/**
	 * Use getInstance() to obtain the shared instance.
	 * 
	 */
	KonyWearableForegroundListener() {
		// No status callback is passed; failures go instead through the overridden
		// raiseStatusCallback to the data and message error callbacks.
		super(null);
		KonyMain.addActivityLifeCycleListener(this);
		// Connects only when the activity state is 1; in any other state the client stays idle
		// until onStart connects it.
		if (KonyMain.activityState == 1) {
			mGoogleApiClient.connect();
		}
	}

	public static KonyWearableForegroundListener getInstance() {
		if (instance == null) {
			instance = new KonyWearableForegroundListener();
		}
		return instance;
	}

	public synchronized void addForegroundDataItemListenerAndErrorCallback (Function dataCallback, Function errorCallback) {
		this.dataCallback = dataCallback;
		this.dataErrorCallback = errorCallback;
		
		// Adding the listener needs a connected client; when that is not yet so, the stored
		// callback lets onConnected add the listener once the connection completes.
		if (KonyMain.activityState == 1 &&
			mGoogleApiClient != null && mGoogleApiClient.isConnected() && 
			dataListenerRegistered == false){
			//register the dataListener
			Wearable.DataApi.addListener(mGoogleApiClient, this);
			dataListenerRegistered = true;
		}
	}
	
	
	public synchronized void addForegroundMessageListenerAndErrorCallback (Function messageCallback, Function errorCallback) {
		this.messageCallback = messageCallback;
		this.messageErrorCallback = errorCallback;
		
		if (KonyMain.activityState == 1 &&
			mGoogleApiClient != null && mGoogleApiClient.isConnected() && 
			messageListenerRegistered == false){
			//register the message Listener
			Wearable.MessageApi.addListener(mGoogleApiClient, this);
			messageListenerRegistered = true;
		}
	}

	@Override
	public synchronized void onConnected(Bundle connectionHint) {
		if(dataCallback != null && dataListenerRegistered == false) {
			Wearable.DataApi.addListener(mGoogleApiClient, this);
			dataListenerRegistered = true;
		}
		if(messageCallback != null && messageListenerRegistered == false) {
			Wearable.MessageApi.addListener(mGoogleApiClient, this);
			messageListenerRegistered = true;
		}
	}
	
    /**
     * Overrides the base handling, so a suspension raises no error callback and does not
     * disconnect the client.
     */
    @Override
	public void onConnectionSuspended(int cause) {}

	/**
	 * The script callback receives key0 as the message path, key1 as the payload and key2 as the
	 * sending node id, posted with what 1 and the callback as obj, the same layout the base class
	 * uses for status callbacks.
	 */
	public void onMessageReceived(MessageEvent messageEvent) {
		KonyApplication.getKonyLoggerInstance().log(0, foregroundLogTag, "onMessageReceived is called ");
		
		if (messageCallback != null) {
			Bundle msgData = new Bundle(5);
			msgData.putSerializable("key0", messageEvent.getPath());
			Object obj = null;
			byte[] messageData = messageEvent.getData();
			// A non-empty payload is passed as a String, or as RawBytes if it is not valid text. A
			// null or empty payload leaves "key1" null.
			if ((messageData != null) && (messageData.length > 0)) {
				try {
					// A decoder from newDecoder reports malformed input by throwing rather than
					// substituting characters, which is what sends invalid text to the RawBytes
					// branch.
					obj = Charset.defaultCharset().newDecoder().decode(ByteBuffer.wrap(messageData)).toString();
				} catch (CharacterCodingException err) {
					obj = KonyJSVM.createJSObject("kony.types.RawBytes", new Object[]{messageData});
				}
			}
			msgData.putSerializable("key1", (java.io.Serializable) obj);
			msgData.putSerializable("key2", messageEvent.getSourceNodeId());

			Message konyMsg = Message.obtain();
			konyMsg.what = 1;
			konyMsg.obj = messageCallback;
			msgData.putSerializable("hideProgress", true);
			msgData.putSerializable("keepVKBOpen", true);
			konyMsg.setData(msgData);

			// send data to the handler
			KonyMain.getLuaHandler().sendMessage(konyMsg);
		}
	}
	
	public void onDataChanged(DataEventBuffer dataEvents) {
		KonyApplication.getKonyLoggerInstance().log(0, foregroundLogTag, "onDataChanged called ");

		if(dataCallback != null) {
			// Freezing copies the events so they stay usable after the buffer is closed on the
			// next line, since the worker threads read them later.
			List<DataEvent> events = FreezableUtils.freezeIterable(dataEvents);
			dataEvents.close();
			Iterator<DataEvent> iterator = events.iterator();
			while(iterator.hasNext()) {

				final DataEvent event = iterator.next();
				int eventType = event.getType();
				if(eventType == DataEvent.TYPE_CHANGED) {

					// Each changed item is handled on its own thread because reading assets
					// blocks, so callbacks for several items in one batch may arrive in any order.
					Thread downloadDataItemThread = new Thread(new Runnable() {
						public void run() {

							DataItem dataItem = event.getDataItem();
							DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItem);
							LuaTable luaTemp = null;

							
							Bundle bundle = dataMapItem.getDataMap().toBundle();
							// A data map with no keys leaves luaTemp null, so the callback gets a
							// null key1.
							if(bundle.keySet().size() > 0) {
								//Resolve Data Map
								Set<String> dataKeys = bundle.keySet();
								Iterator<String> iterator = dataKeys.iterator();
								luaTemp = new LuaTable(0, bundle.keySet().size());
								Object  data;
								// one client, created on the first asset, serves all assets of this item
								GoogleApiClient wearApiClient = null;
								// The connection is attempted only on the first asset; if it
								// fails, every later asset in this item is skipped and its key is
								// left out of the table.
								Boolean googlePlayServicesConnectionSuccess = false;
								while (iterator.hasNext() == true) {
									String key = iterator.next();
									data = bundle.get(key);
									if(data instanceof String) {
										String dataString = (String)data;
										luaTemp.setTable(key, dataString);
									}
									else if (data instanceof Double) {
										Double dataInt = (Double)data;
										luaTemp.setTable(key, dataInt);
									}
									else if (data instanceof Boolean) {
										Boolean dataBoolean = (Boolean)data;
										luaTemp.setTable(key, dataBoolean);
									}
									else if (data instanceof byte[]){
										// wrap the array into kony.types.RawBytes object and push it into Lua Table. 
										KonyJSObject rawBytesObj = KonyJSVM.createJSObject("kony.types.RawBytes", new Object[]{data});
										luaTemp.setTable(key, rawBytesObj);
									}
									else if (data instanceof Asset) {
										if (wearApiClient == null) {
											wearApiClient = new GoogleApiClient.Builder(KonyApplication.getAppContext())
									        .addApi(Wearable.API)
									        .build();
											// Waits up to 500 milliseconds for the connection,
											// which this worker thread can afford but the main
											// thread could not.
											ConnectionResult googlePlayServicesConnectionResult = wearApiClient.blockingConnect(500, TimeUnit.MILLISECONDS);
									    	googlePlayServicesConnectionSuccess = googlePlayServicesConnectionResult.isSuccess();
										}
										
								    	if (googlePlayServicesConnectionSuccess == true) {
										// When no bytes can be read, the key is still set, but
										// with a null value.
										byte[] rawBytes = KonyWearableListenerService.readAssetBytes((Asset)data, wearApiClient);
										KonyJSObject rawBytesObj = null;
										if(rawBytes != null) {
											rawBytesObj = KonyJSVM.createJSObject("kony.types.RawBytes", new Object[]{rawBytes});
										}
										luaTemp.setTable(key, rawBytesObj);
								    	}
									}
								}
								// The per-item client is disconnected after all keys are
								// processed, so each data item opens and closes its own
								// connection.
								if (wearApiClient != null) {
									wearApiClient.disconnect();
								}
							}

							Bundle msgData = new Bundle(5);
							// key0 is the path of the item's URI and key2 is its host part.
							msgData.putSerializable("key0", dataItem.getUri().getPath());
							msgData.putSerializable("key1", luaTemp);
							msgData.putSerializable("key2", dataItem.getUri().getHost());

							
							Message konyMsg = Message.obtain();
							konyMsg.what = 1;
							konyMsg.obj = dataCallback;
							msgData.putSerializable("hideProgress", true);
							msgData.putSerializable("keepVKBOpen", true);
							konyMsg.setData(msgData);

							// send data to the handler
							KonyMain.getLuaHandler().sendMessage(konyMsg);
						}
					});

					downloadDataItemThread.start();
				}
				else if (eventType == DataEvent.TYPE_DELETED) {
					//no action needed for now		
				}

			}
		}

	}

	public void onStart(){
		// Reconnecting leads to onConnected, which re-adds the listeners that onStop removed.
		if(mGoogleApiClient != null) {
			mGoogleApiClient.connect();
		}
	}
	
	/**
	 * Stop the data and message listeners
	 * 
	 */
	public void onStop() {
		// Listeners are removed only for callbacks that are set, and their flags reset, so
		// onConnected adds them again after the next onStart.
		if (mGoogleApiClient != null) {
			if(dataCallback != null) {
				Wearable.DataApi.removeListener(mGoogleApiClient, this);
				dataListenerRegistered = false;
			}
			if(messageCallback != null) {
				Wearable.MessageApi.removeListener(mGoogleApiClient, this);
				messageListenerRegistered = false;
			}
			mGoogleApiClient.disconnect();
		}
	}
	
	/**
	 * Overrides the base version so the same status, in key0, goes to both the data and the
	 * message error callbacks, each that is set.
	 */
	public void raiseStatusCallback (int status) {
		// Inform the app about the response
		if(dataErrorCallback != null) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = dataErrorCallback;
			Bundle msgData = new Bundle(3);
			msgData.putSerializable("key0", status);
			msgData.putSerializable("hideProgress", true);
			msgData.putSerializable("keepVKBOpen", true);
			msg.setData(msgData);
			KonyMain.getLuaHandler().sendMessage(msg);
		}
		if (messageErrorCallback != null) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = messageErrorCallback;
			Bundle msgData = new Bundle(3);
			msgData.putSerializable("key0", status);
			msgData.putSerializable("hideProgress", true);
			msgData.putSerializable("keepVKBOpen", true);
			msg.setData(msgData);
			KonyMain.getLuaHandler().sendMessage(msg);
		}
	}
	
	public synchronized void removeForegroundDataItemListener () {
		// The callbacks are cleared whether or not the client is connected; the listener is
		// removed only while connected and registered.
		if(mGoogleApiClient != null && mGoogleApiClient.isConnected() && dataListenerRegistered){
			Wearable.DataApi.removeListener(mGoogleApiClient, this);
			dataListenerRegistered = false;
		}
		this.dataCallback = null;
		this.dataErrorCallback = null;
		// The object is torn down only when the message callback is also gone, so one kind of
		// listener survives removal of the other.
		if (dataCallback == null && messageCallback == null) {
			KonyMain.removeActivityLifeCycleListener(this);
			releaseResource();
			// With lifecycle registration removed and the client disconnected, the old object
			// receives no more callbacks and the next getInstance starts over.
			instance = null;
		}
	}

	/**
	 * Mirrors removeForegroundDataItemListener for messages, tearing everything down only when no
	 * data callback remains either.
	 */
	public synchronized void removeForegroundMessageListener() {
		if(mGoogleApiClient != null && mGoogleApiClient.isConnected() && messageListenerRegistered){
			Wearable.MessageApi.removeListener(mGoogleApiClient, this);
			messageListenerRegistered = false;
		}
		this.messageCallback = null;
		this.messageErrorCallback = null;
		if (messageCallback == null && dataCallback == null) {
			KonyMain.removeActivityLifeCycleListener(this);
			releaseResource();
			instance = null;
		}
	}

}
