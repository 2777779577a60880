/*
 * Bridges the wearable data and message APIs to script callbacks. Activity onStart and onStop
 * connect and disconnect the shared client. The register methods store callbacks and add listeners
 * right away only when the activity state is 1 and the client is connected; otherwise onConnected
 * adds them later. Incoming events become Bundles with key0, key1 and key2 and are posted as a
 * Message with what 1, whose obj is the callback. Once both received callbacks are cleared, the
 * singleton detaches itself from lifecycle events and drops itself.
 */
package app.bridge;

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
import com.solvavo.api.wearable.KonyWearableListenerService;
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

/**
 * Lazily created singleton that forwards wearable data and message events to script callbacks
 * posted through the KonyMain.getLuaHandler() handler, adding listeners on the client only while a matching
 * received callback is set.
 */
public class WearableForegroundListener extends WearableConnection implements DataApi.DataListener, MessageApi.MessageListener {

	/**
	 * These two flags record whether this object is currently added as a listener on apiClient.
	 * They stop register and onConnected from adding it twice, and they are reset whenever it is
	 * removed.
	 */
	private boolean dataListening = false;
	private boolean messageListening = false;
	/**
	 * Cleared by the unregister methods once both received callbacks are null, so the next
	 * getInstance builds a fresh object that registers for lifecycle events again.
	 */
	private static WearableForegroundListener instance = null;
	/**
	 * A non-null received callback means that listener is wanted; onConnected and onStop check
	 * these to decide what to add or remove.
	 */
	private com.solvavo.vm.Function dataReceivedCallback, messageReceivedCallback;
	/**
	 * Error callbacks only receive statuses from sendStatus and play no part in deciding whether
	 * to listen.
	 */
	private com.solvavo.vm.Function dataErrorCallback, messageErrorCallback;

	/**
	 * Registers for activity lifecycle events so onStart and onStop can connect and disconnect the
	 * client; connects at once only when KonyMain.activityState is 1.
	 */
	WearableForegroundListener() {
		super(null);
		KonyMain.addActivityLifeCycleListener(this);
		if (KonyMain.activityState == 1) {
			super.apiClient.connect(); // connect the client
		}
	}

	/**
	 * The first call runs the constructor, so lifecycle registration and a possible connect happen
	 * here.
	 */
	public static WearableForegroundListener getInstance() {
		if (instance == null) {
			instance = new WearableForegroundListener();
		}
		return instance;
	}

	@Override
	public void onStart() {
		if (super.apiClient != null) {
			super.apiClient.connect();
		}
	}

	@Override
	public void onStop() {
		// Removes listeners for whichever received callbacks are set, then disconnects; after the
		// next onStart connects, onConnected adds them again.
		if (super.apiClient != null) {
			if (dataReceivedCallback != null) {
				Wearable.DataApi.removeListener(super.apiClient, this);
				dataListening = false;
			}

			if (messageReceivedCallback != null) {
				Wearable.MessageApi.removeListener(super.apiClient, this);
				messageListening = false;
			}
			super.apiClient.disconnect();
		}
	}

	/**
	 * Replaces any earlier pair of callbacks. If the client is not yet connected, the callback is
	 * only stored, and onConnected adds the listener once the connection completes.
	 */
	public synchronized void registerDataListener(final com.solvavo.vm.Function onDataItemReceivedCallback, final com.solvavo.vm.Function onDataItemErrorCallback) {
		dataReceivedCallback = onDataItemReceivedCallback;
		dataErrorCallback = onDataItemErrorCallback;
		if (KonyMain.activityState == 1) {
			if (super.apiClient != null && super.apiClient.isConnected()) {
				if (!dataListening) {
					Wearable.DataApi.addListener(super.apiClient, this);
					dataListening = true;
				}
			}
		}
	}

	/**
	 * Callbacks are cleared whether or not the client is connected; once neither received
	 * callback remains, the whole singleton is torn down.
	 */
	public synchronized void unregisterDataListener() {
		if (super.apiClient != null && super.apiClient.isConnected()) {
			if (dataListening) {
				Wearable.DataApi.removeListener(super.apiClient, this);
				dataListening = false;
			}
		}
		dataReceivedCallback = null;
		dataErrorCallback = null;
		// The data callback was just cleared, so this effectively checks whether a message
		// callback is still registered.
		if (dataReceivedCallback == null && messageReceivedCallback == null) {
			// After this step the object gets no more lifecycle events, and getInstance will build
			// a new one.
			KonyMain.removeActivityLifeCycleListener(this);
			super.disconnect();
			instance = null;
		}
	}

	/**
	 * Mirrors registerDataListener for messages, using the same activity-state and connection
	 * checks.
	 */
	public synchronized void registerMessageListener(final com.solvavo.vm.Function onMessageReceivedCallback, final com.solvavo.vm.Function onMessageErrorCallback) {
		messageReceivedCallback = onMessageReceivedCallback;
		messageErrorCallback = onMessageErrorCallback;
		if (KonyMain.activityState == 1) {
			if (super.apiClient != null && super.apiClient.isConnected()) {
				if (!messageListening) {
					Wearable.MessageApi.addListener(super.apiClient, this);
					messageListening = true;
				}
			}
		}
	}

	public synchronized void unregisterMessageListener() {
		if (super.apiClient != null && super.apiClient.isConnected()) {
			if (messageListening) {
				Wearable.MessageApi.removeListener(super.apiClient, this);
				messageListening = false;
			}
		}
		messageReceivedCallback = null;
		messageErrorCallback = null;
		// The message callback was just cleared, so teardown depends on whether a data callback
		// remains.
		if (messageReceivedCallback == null && dataReceivedCallback == null) {
			KonyMain.removeActivityLifeCycleListener(this);
			super.disconnect();
			instance = null;
		}
	}

	@Override
	public synchronized void onConnected(Bundle bundle) {
		if (dataReceivedCallback != null && !dataListening) {
			Wearable.DataApi.addListener(super.apiClient, this);
			dataListening = true;
		}
		if (messageReceivedCallback != null && !messageListening) {
			Wearable.MessageApi.addListener(super.apiClient, this);
			messageListening = true;
		}
	}

	@Override
	public void onConnectionSuspended(int i) {
	}

	@Override
	public void sendStatus(int status) {
		if (dataErrorCallback != null) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = dataErrorCallback;
			// key0 carries the status; the other two entries are fixed flags sent with every
			// callback message in this class.
			Bundle b = new Bundle(3);
			b.putSerializable("key0", status);
			b.putSerializable("hideProgress", true);
			b.putSerializable("keepVKBOpen", true);
			msg.setData(b);
			KonyMain.getLuaHandler().sendMessage(msg);
		}

		if (messageErrorCallback != null) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = messageErrorCallback;
			Bundle b = new Bundle(3);
			b.putSerializable("key0", status);
			b.putSerializable("hideProgress", true);
			b.putSerializable("keepVKBOpen", true);
			msg.setData(b);
			KonyMain.getLuaHandler().sendMessage(msg);
		}
	}

	@Override
	public void onDataChanged(DataEventBuffer dataEventBuffer) {
		KonyApplication.getInstance().log(0, "KonyWearableForeground.", "onDataChanged called ");
		if (dataReceivedCallback != null) {
			// The events must be frozen because each one is handled later on its own thread, after
			// this method has returned.
			final List<DataEvent> events = FreezableUtils.freezeIterable(dataEventBuffer);
			dataEventBuffer.close(); // the frozen copies stay valid after the buffer is released

			for (final DataEvent event : events) {
				if (event.getType() == DataEvent.TYPE_CHANGED) {
					// Each changed item gets its own thread, so blocking asset reads stay off the
					// listener thread. Because these threads run concurrently, callbacks may be
					// posted in a different order from the events.
					final Thread threadForegroundListener = new Thread(new Runnable() {
						@Override
						public void run() {
							LuaTable dataLuaTable = null;
							DataItem dataItem = event.getDataItem();
							DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItem);
							//Getting data and converting to bundle
							Bundle dataBundle = dataMapItem.getDataMap().toBundle();
							// An empty data map leaves dataLuaTable null, so key1 is null.
							if (dataBundle.keySet().size() > 0) {
								Set<String> keyset = dataBundle.keySet();
								dataLuaTable = new LuaTable(0, dataBundle.keySet().size());
								Iterator<String> itr = keyset.iterator();
								Object tempData;
								String currKey;
								boolean googleApiClientIntialized = false;
								GoogleApiClient tempGoogleApiClient = null;
								while (itr.hasNext()) {
									currKey = itr.next();
									tempData = dataBundle.get(currKey);
									// Only String, Double, Boolean, byte[] and Asset values are
									// carried over; any other type is skipped. For example, a long
									// stored in the DataMap arrives as a Long in the Bundle,
									// matches no branch, and its key is missing from the table.
									if (tempData instanceof String) {
										dataLuaTable.setTable(currKey, (String) tempData);
									} else if (tempData instanceof Double) {
										dataLuaTable.setTable(currKey, (Double) tempData);
									} else if (tempData instanceof Boolean) {
										dataLuaTable.setTable(currKey, (Boolean) tempData);
									} else if (tempData instanceof byte[]) {
										KonyJSObject jsRawBytesObject = KonyJSVM.createJSObject("kony.types.RawBytes", new Object[]{tempData});
										dataLuaTable.setTable(currKey, jsRawBytesObject);
									} else if (tempData instanceof Asset) {
										// The temporary client is built once per event, on the
										// first asset. If the 500 ms blocking connect fails, the
										// flag stays false and every asset key in that event is
										// skipped, with no retry because tempGoogleApiClient is no
										// longer null.
										if (tempGoogleApiClient == null) {
											tempGoogleApiClient = new GoogleApiClient.Builder(KonyApplication.getAppContext())
													.addApi(Wearable.API)
													.build();
											ConnectionResult result = tempGoogleApiClient.blockingConnect(500, TimeUnit.MILLISECONDS);
											googleApiClientIntialized = result.isSuccess();
										}

										KonyJSObject asset = null;
										if (googleApiClientIntialized) {
											byte[] payload = KonyWearableListenerService.readAssetBytes((Asset) tempData, tempGoogleApiClient);
											// If readAssetBytes returns null, the key is still
											// set, but with a null value.
											if (payload != null) {
												asset = KonyJSVM.createJSObject("kony.types.RawBytes", new Object[]{payload});
											}
											dataLuaTable.setTable(currKey, asset);
										}
									}
								}
								if (tempGoogleApiClient != null) {  // disconnect the temporary client if one was created
									tempGoogleApiClient.disconnect();
								}
							}

							// Uses the same key0 to key2 layout as onMessageReceived: the path,
							// then the payload, then the node.
							Bundle b = new Bundle(5);
							b.putSerializable("key0", event.getDataItem().getUri().getPath()); //data item path
							b.putSerializable("key1", dataLuaTable);
							b.putSerializable("key2", event.getDataItem().getUri().getHost()); //node ID

							Message msg = Message.obtain();
							msg.what = 1;
							// dataReceivedCallback is read when this thread runs, not when the
							// event arrived.
							msg.obj = dataReceivedCallback;
							b.putSerializable("hideProgress", true);
							b.putSerializable("keepVKBOpen", true);
							msg.setData(b);
							KonyMain.getLuaHandler().sendMessage(msg);
						}
					});
					threadForegroundListener.start();
				} else if (event.getType() == DataEvent.TYPE_DELETED) {
					// delete events are not processed
				}
			}
		}
	}

	@Override
	public void onMessageReceived(MessageEvent messageEvent) {
		KonyApplication.getInstance().log(0, "KonyWearableForeground.", "onMessageReceived is called ");
		// Unlike data events, messages are converted and posted on the calling thread.
		if (messageReceivedCallback != null) {
			Bundle b = new Bundle(5);
			b.putSerializable("key0", messageEvent.getPath());
			byte[] data = messageEvent.getData();
			if (data != null && data.length > 0) {
				try {
					// The decoder from newDecoder reports malformed input instead of replacing it.
					// So, with a UTF-8 default, valid text bytes arrive as a String, while a lone
					// continuation byte throws and the raw bytes are sent instead.
					String stringPayload = Charset.defaultCharset().newDecoder().decode(ByteBuffer.wrap(data)).toString();
					b.putSerializable("key1", stringPayload);
				} catch (CharacterCodingException e) {
					KonyJSObject jsRawBytesObject = KonyJSVM.createJSObject("kony.types.RawBytes", new Object[]{data});
					b.putSerializable("key1", jsRawBytesObject);
				}
			} else {
				// A null payload and an empty payload both give a null key1, so the callback
				// cannot tell them apart.
				b.putSerializable("key1", null);
			}
			b.putSerializable("key2", messageEvent.getSourceNodeId());

			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = messageReceivedCallback;
			b.putSerializable("hideProgress", true);
			b.putSerializable("keepVKBOpen", true);
			msg.setData(b);
			KonyMain.getLuaHandler().sendMessage(msg);
		}
	}
}
