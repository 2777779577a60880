/*
 * Connects a scripting layer to Android Wear through the Google Play services Wearable API: it
 * queries connected nodes and capabilities, sends messages, puts data items and opens a Play Store
 * listing on a remote device. Results reach script functions as a Message posted to the Lua
 * handler, with what set to 1, the function as obj, the result under "key0" and the flags
 * "hideProgress" and "keepVKBOpen". Messages, data items and capability listeners each get a
 * connection object that connects first and does its work in onConnected. The singleton holds
 * these objects in pending vectors or a hashtable until releaseResource removes them.
 * getCapabilityAsync and getConnectedNodes instead build a short-lived client and connect blocking
 * with a 500 ms timeout.
 */
package com.solvavo.api.wearable;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.ResultReceiver;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.wearable.intent.RemoteIntent;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

/**
 * KonyWearable
 * 
 */
public class KonyWearable {
	
	/**
	 * Message items that have started connecting; each one removes itself in releaseResource after
	 * its status is raised. The vector is created on the first sendMessage.
	 */
	private Vector<KonyMessageItem> pendingMessages;
	/**
	 * Data items that have started connecting; each one removes itself in releaseResource after
	 * the put result arrives. The vector is created on the first putDataItem.
	 */
	private Vector<KonyDataItem> pendingDataItems;

	/**
	 * Active capability listeners keyed by capability name; a repeated name replaces the stored
	 * entry, so removeCapabilityListener finds only the latest listener for that name.
	 */
	private Hashtable<String, KonyCapabilityListener> capabilityListeners;

	private static KonyWearable instance;
	/**
	 * Byte limit of 100 * 1024 = 102400. A RawBytes message payload above it fails with status 11,
	 * and a data-item byte payload above it is sent as an Asset instead of an inline byte array.
	 */
	private static int maxAssetBytes = 100 * 1024; // 100 KB
	
	public static String TAG = "KonyWearable";

	/**
	 * Description
	 * getInstance
	 * 
	 * @Description
	 * getInstance
	 * 
	 * @return KonyWearable
	 */
	public static KonyWearable getInstance() {
		// Created on the first call and reused after that, so the pending collections are shared
		// by every caller.
		if (instance == null) {
			instance = new KonyWearable();
		}
		return instance;
	}
	
	/**
	 * Posts an integer status to a script callback in the same Bundle layout as the other results;
	 * a null callback posts nothing.
	 */
	private void invokeCallback(Function callback, int result) {
		if (callback != null) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = callback;
			Bundle messageBundle = new Bundle(3);
			messageBundle.putSerializable("key0", result);
			messageBundle.putSerializable("hideProgress", true);
			messageBundle.putSerializable("keepVKBOpen", true);
			msg.setData(messageBundle);
			KonyMain.getLuaHandler().sendMessage(msg);
		}
	}

	/**
	 * Turns a RawBytes into a byte array in one of three ways chosen by content type. It returns
	 * null for null input, for a null stream, or when an IOException stops the read before
	 * toByteArray is reached.
	 */
	private byte[] readBytes(RawBytes bytesObj) {
		KonyApplication.getKonyLoggerInstance().log(0, TAG, "KonyDataItem:parseBytes() is called ");
		if(null == bytesObj)
			return null;
		
		int dataType = bytesObj.getContentType();
		InputStream is = null;
		BufferedInputStream bis = null;
		ByteArrayOutputStream baos = null;
		byte bytes[] = null;
		
		//two cases we can extract the data directly, for others, we need to go through a stream to do it.
		if(1005 == dataType) {
			// For type 1005 the data object itself is cast to byte[] and returned.
			bytes = ((byte[])bytesObj.getData());
		}else if(1004 == dataType) {
			//encode the bitmap as PNG.
			Bitmap bitmap = (Bitmap)bytesObj.getData();
			baos = new ByteArrayOutputStream();
			// For type 1004 the bitmap is encoded as PNG; PNG is lossless, so the quality argument
			// of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			bytes = baos.toByteArray();
			CommonUtil.safeCloseStream(baos);
		}else {
			try {
				is = bytesObj.getInputStream();
				if(null != is) {
					bis = new BufferedInputStream(is);
					baos = new ByteArrayOutputStream();
					// The 5 * 1024 = 5120 byte buffer is appended chunk by chunk until read
					// returns -1; a 12000-byte stream takes three reads plus the final -1.
					byte[] buff = new byte[5 * 1024]; //read in 5 KB chunks.
					int readByteCount = 0;
					while((readByteCount = is.read(buff,0, buff.length)) != -1){
						baos.write(buff,0,readByteCount);
					}
					baos.flush();
					bytes = baos.toByteArray();
				}
			} catch (IOException e) {
				KonyApplication.getKonyLoggerInstance().log(0, TAG, e.getMessage() + "");
			}finally{
				// Runs whether or not the read succeeded, so all three streams are closed on both
				// paths.
				CommonUtil.safeCloseStream(bis);
				CommonUtil.safeCloseStream(is);
				CommonUtil.safeCloseStream(baos);
			}
		}

		return bytes;
	}

	/**
	 * Description
	 * addCapabilityListener
	 *
	 * @Description
	 * addCapabilityListener
	 *
	 * @param capabilityName
	 *
	 * @param listenerCallback
	 *
	 * @param errorCallback
	 *
	 * @return None 
	 */
	public void addCapabilityListener(String capabilityName, Function listenerCallback, Function errorCallback) {
		KonyCapabilityListener tmp = new KonyCapabilityListener(	capabilityName, 
																				listenerCallback, 
																				errorCallback);
		// The connection starts before the listener is stored; the actual listener registration
		// happens later in onConnected.
		tmp.connectToGooglePlayServices();
		
		if (capabilityListeners == null) {
			capabilityListeners = new Hashtable<String, KonyCapabilityListener>();
		}
		
		capabilityListeners.put(capabilityName, tmp);
	}

	/**
	 * Description getCapabilityAsync
	 *
	 * @Description getCapabilityAsync
	 *
	 * @param capabilityName
	 *
	 * @param callbackPseudoObject 
	 *
	 * @return None 
	 */
	public void getCapabilityAsync(final String capabilityName, final Function callbackPseudoObject) {
		
		KonyApplication.getKonyLoggerInstance().log(0, TAG, "getCapabilityAsync is called ");
		// Runs on a new thread because blockingConnect and await block until a result or timeout.
		Thread t = new Thread(new Runnable(){

			@Override
			public void run() {
				GoogleApiClient api = new GoogleApiClient.Builder(KonyApplication.getAppContext())
                .addApi(Wearable.API)
                .build();
				Object resultObj = null;
				ConnectionResult result =
                        api.blockingConnect(500, TimeUnit.MILLISECONDS);
				// If the client does not connect within 500 ms, the callback receives an empty
				// Vector instead of a table.
				if (!result.isSuccess()) {
					resultObj = new Vector();
				    
				}else{
					// FILTER_ALL returns every node that declares the capability, not only the
					// reachable ones.
					CapabilityApi.GetCapabilityResult capableResult = Wearable.CapabilityApi.getCapability(
							api, capabilityName, CapabilityApi.FILTER_ALL).await();
					if( capableResult.getStatus().isSuccess()) {
						CapabilityInfo info = capableResult.getCapability();
						Set<Node> nodes = info.getNodes();
						LuaTable nodeTable = null;
						// Each node becomes a table with displayName, nodeId and isNearby, so two
						// nodes give an array of two such tables.
						if (nodes.size() > 0) {
							nodeTable = new LuaTable(nodes.size(), 0);
							resultObj = nodeTable;
							Iterator<Node> itNodes = nodes.iterator();
							while (itNodes.hasNext()) {
								Node node = itNodes.next();
								LuaTable nodeIdTable = new LuaTable(0, 3);
								nodeIdTable.setTable("displayName",
										node.getDisplayName());
								nodeIdTable.setTable("nodeId",
										node.getId());
								nodeIdTable.setTable("isNearby",
										node.isNearby());

								resultObj = nodeTable;
								nodeTable.add(nodeIdTable);
							}
						} else {
							// Every branch sets resultObj, so the callback receives either the
							// node table or an empty Vector and never null.
							resultObj = new Vector();
						}
					} else {
						KonyApplication.getKonyLoggerInstance().log(2, TAG,
								" CapabilityAPI on result  Failed. ");
						resultObj = new Vector();
					}
				}
				// The client is disconnected before the result is posted, on every path.
				api.disconnect();
				if (callbackPseudoObject != null) {
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = callbackPseudoObject;
					Bundle messageBundle = new Bundle(3);
					messageBundle.putSerializable("key0", (Serializable) resultObj);
					messageBundle.putSerializable("hideProgress", true);
					messageBundle.putSerializable("keepVKBOpen", true);
					msg.setData(messageBundle);
					KonyMain.getLuaHandler().sendMessage(msg);
				}
			}

		});

		t.start();

	}

	/**
	 * Description
	 * 
	 * @Description getConnectedNodes
	 * @return Object[]
	 */
	public Object[] getConnectedNodes() {
		// Runs synchronously on the caller's thread and blocks for up to the 500 ms connect
		// timeout plus the node query.
		KonyApplication.getKonyLoggerInstance().log(0, 
				TAG, "getConnectedNodes is called ");
		
		LuaTable nodesListTable = null;
		GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(KonyApplication.getAppContext()).addApi(Wearable.API)
				.build();
		ConnectionResult result =
                mGoogleApiClient.blockingConnect(500, TimeUnit.MILLISECONDS);
		// If the connection fails, the client is still disconnected and the caller gets a
		// one-element array that holds an empty Vector.
		if (!result.isSuccess()) {
		    mGoogleApiClient.disconnect();
		    return new Object[]{new Vector()};
		}

			List<Node> nodes = Wearable.NodeApi
					.getConnectedNodes(mGoogleApiClient).await().getNodes();
			// The client is disconnected as soon as the node list has been read, because building
			// the tables needs no connection.
			mGoogleApiClient.disconnect();

			if (nodes.size() > 0) {

				nodesListTable = new LuaTable(nodes.size(), 0);
				for (Node node : nodes) {
					LuaTable nodeIdTable = new LuaTable(0, 3);
					nodeIdTable
							.setTable(
									"displayName",
									node.getDisplayName());
					nodeIdTable.setTable(
							"nodeId",
							node.getId());
					nodeIdTable.setTable(
							"isNearby",
							node.isNearby());
					
					nodesListTable.add(nodeIdTable);
				}
			}
		// Always returns a one-element array: the node table, or an empty Vector when no node is
		// connected.
		return new Object[]{nodesListTable != null?nodesListTable:new Vector()};
	}

	/**
	 * Description
	 * openAppListingInPlayStoreOnRemoteDevice
	 * 
	 * @Description
	 * openAppListingInPlayStoreOnRemoteDevice
	 * 
	 * @param appPackageName
	 * 
	 * @param targetNodeId
	 * 
	 * @param callback
	 * 
	 * @return None
	 */
	public void openAppListingInPlayStoreOnRemoteDevice(
			String appPackageName, String targetNodeId, Function callback) {
		KonyApplication.getKonyLoggerInstance().log(0, TAG, "openAppInPlayStoreOnRemoteDevice is called");

		Uri androidAppUri = Uri.parse("market://details?id=" + appPackageName);
		
		Intent intent = new Intent(Intent.ACTION_VIEW)
			.addCategory(Intent.CATEGORY_BROWSABLE)
			.setData(androidAppUri);

		// The receiver turns the remote-intent result code into a status for the callback.
		OnResultReceiver callbackReceiver = new OnResultReceiver(callback);
		
		// The browsable VIEW intent is started on the node whose id is targetNodeId.
		RemoteIntent.startRemoteActivity(KonyApplication.getAppContext(), intent, callbackReceiver, targetNodeId);
		
	}

	/**
	 * Description
	 * putDataItem
	 * 
	 * @Description
	 * putDataItem
	 * 
	 * @param path
	 * 
	 * @param dataMap
	 * 
	 * @param callback
	 * 
	 * @param options
	 * 
	 * @return None 
	 */
	public void putDataItem(String path, LuaTable dataMap, Function callback, LuaTable options) {
		KonyDataItem dataItem = new KonyDataItem(path, 
																					dataMap, 
																					callback, 
																					options);
		// Connecting starts the send; the item is kept in pendingDataItems until its result
		// callback releases it.
		dataItem.connectToGooglePlayServices();
		
		if (pendingDataItems == null) {
			pendingDataItems = new Vector<KonyDataItem>();
		}
		
		pendingDataItems.add(dataItem);
	}

	/**
	 * Description
	 * removeCapabilityListener
	 *
	 * @Description
	 * removeCapabilityListener
	 *
	 * @param capabilityName
	 *
	 * @return None 
	 */
	public void removeCapabilityListener(String capabilityName) {
		KonyCapabilityListener tmp = null;
		

		// Does nothing when no listener was ever added or the name is not registered.
		if (capabilityListeners != null) {
			// Releasing the registered listener's connection
			tmp = capabilityListeners.remove(capabilityName);
			
			if (tmp != null) {
				// Releases the listener's connection after it is removed from the table.
				tmp.releaseResource();
			}
		}
	}


	/**
	 * Description
	 * sendMessage
	 * 
	 * @Description
	 * sendMessage
	 * 
	 * @param path
	 * 
	 * @param data
	 * 
	 * @param callback
	 * 
	 * @param options
	 * 
	 * @return None 
	 */
	public void sendMessage(String path, Object data, Function callback, LuaTable options) {
		
		KonyMessageItem message = new KonyMessageItem(path, 
															data, 
															callback, 
															options);
		// Connecting starts the send; the item is kept in pendingMessages until every send result
		// has arrived.
		message.connectToGooglePlayServices();
		
		if (pendingMessages == null) {
			pendingMessages = new Vector<KonyMessageItem>();
		}
		
		pendingMessages.add(message);
	}

	
	public static interface onActivityWearResultListener {
		public void onActivityWearResult(int resultCode);
	}
	
	/**
	 * Receives the result of a remote activity start and passes a mapped status to the stored
	 * callback.
	 */
	private class OnResultReceiver extends ResultReceiver{
		
		Function callback; 
		
		public OnResultReceiver(Function callbackFun) {
			// The handler is bound to the constructing thread's Looper, so this receiver must be
			// built on a thread that has one; results are delivered on that thread.
			super(new Handler(Looper.myLooper()));
			callback = callbackFun;
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			KonyApplication.getKonyLoggerInstance().log(0, TAG,
					"openAppListingInPlayStoreOnRemoteDevice: onReceiveResult() is called ");
	
			int errorCode = 0;
	
			// Result code 0 maps to 0, code 1 maps to 14, and any other code maps to 15.
			switch (resultCode) {
			case 0:
				errorCode = 0;
				break;
			case 1:
				errorCode = 14;
				break;
			default:
				errorCode = 15;
			}
	
			if(callback != null){
				invokeCallback(callback, errorCode);
			}
		}
	}

	/**
	 * Once connected, registers itself for the named capability and forwards each change to the
	 * script callback as a capability name plus a node list.
	 */
	private class KonyCapabilityListener extends KonyWearableConnection
			implements CapabilityApi.CapabilityListener {
	
		private String name;
		private Function callback;
	
		KonyCapabilityListener(String name, Function listenerCallback, Function errorCallback) {
			super(errorCallback);
			this.name = name;
			this.callback = listenerCallback;
		}
	
		@Override
		public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
			Set<Node> nodes = capabilityInfo.getNodes();
			Object resultObj = null;
			LuaTable nodeTable = null;
			if (nodes.size() > 0) {
				nodeTable = new LuaTable(nodes.size(),0);
				resultObj = nodeTable;
				for (Node node : nodes) {
					LuaTable nodeIdTable = new LuaTable(0, 3);
					nodeIdTable.setTable("displayName",
							node.getDisplayName());
					nodeIdTable.setTable("nodeId",
							node.getId());
					nodeIdTable.setTable("isNearby",
							node.isNearby());

					resultObj = nodeTable;
					nodeTable.add(nodeIdTable);
				}
			} else {
				resultObj = new Vector();
			}
	
			// Uses the name reported in capabilityInfo rather than the stored name.
			notifyListener(capabilityInfo.getName(), resultObj);
		}
	
		/**
		 * Unlike invokeCallback, the posted Bundle holds two values: the capability under "key0"
		 * and the nodes under "key1".
		 */
		private void notifyListener(String capability, Object availableNodes) {
			if (callback != null) {
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = callback;
				Bundle messageBundle = new Bundle(4);
				messageBundle.putSerializable("key0", capability);
				messageBundle.putSerializable("key1", (Serializable) availableNodes);
				messageBundle.putSerializable("hideProgress", true);
				messageBundle.putSerializable("keepVKBOpen", true);
				msg.setData(messageBundle);
				KonyMain.getLuaHandler().sendMessage(msg);
			}
	
		}
	
		@Override
		public void onConnected(Bundle connectionHint) {
			// Registration needs a connected client, which is why it runs here and not in the
			// constructor.
			Wearable.CapabilityApi.addCapabilityListener(
					mGoogleApiClient, this, name);
		}

		@Override
		public void onConnectionSuspended(int cause) {
	
		}
	
	}
	
	/**
	 * Sends one message to a single node or to every connected node, then raises one combined
	 * status and releases itself.
	 */
	private class KonyMessageItem extends KonyWearableConnection {
	
		private String path;
		private Object payload;
		private LuaTable options;

		/**
		 * Set from the "nodeId" option; null means the message is sent to every connected node.
		 */
		private String nodeId = null;
		/**
		 * Number of send results still outstanding: 1 for a send to one node, and the node count
		 * for a send to all nodes.
		 */
		private int pendingSends = 1;
		/**
		 * Holds the first error status seen; it stays 0 while every send succeeds.
		 */
		private int sendStatus = 0;
	
		KonyMessageItem(String path, Object payload, Function callback, LuaTable options) {
			super(callback);
			this.path = path;
			this.payload = payload;
			this.options = options;
		}
	
		@Override
		public void onConnected(Bundle connectionHint) {
			sendMessageItem();
			
		}
	
		@Override
		public void releaseResource() {
			super.releaseResource();
			
			// Drops the singleton's reference so the finished item is no longer held.
			pendingMessages.remove(this);
		}
	
		/**
		 * A String payload is encoded with the platform default charset and a RawBytes payload
		 * goes through readBytes; any other type is sent as a null payload.
		 */
		public void sendMessageItem() {
			KonyApplication.getKonyLoggerInstance().log(0, TAG, 
					"KonyMessageItem:sendMessageItem() called");
	
			byte[] payloadBytes = null;
			if (payload != null) {

				if (payload instanceof String) {
					payloadBytes = ((String) payload).getBytes();
				} else if (payload instanceof RawBytes) {
					payloadBytes = readBytes((RawBytes) payload);
					// For example, a 150 KB payload (153600 bytes) exceeds 102400, so status 11 is
					// raised and nothing is sent.
					if(payloadBytes != null && payloadBytes.length > maxAssetBytes) {
						raiseStatusCallback(11);
						releaseResource();
						return;
					}
				}
			}
	
			if (options != null) {
				Object nodeId = options.getTable("nodeId");
		
				nodeId = CommonUtil.getConvertedParamValue(nodeId, 2);
		
				if (nodeId != null) {
					this.nodeId = (String) nodeId;
				}
			}
	
			final byte[] _payloadBytes = payloadBytes;
			
			// With a target node, pendingSends stays at its initial value of 1, so the single
			// result finishes the item.
			if (this.nodeId != null) {
				// send to the given node
				Wearable.MessageApi.sendMessage(mGoogleApiClient, 
						nodeId, path, _payloadBytes)
						.setResultCallback(createSendCallback());
			} else {// publish to all nodes
				Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).setResultCallback(
						new ConnectedNodesCallback(_payloadBytes));
			}
		}
		
		/**
		 * Sends the same bytes to each connected node once the node list arrives.
		 */
		class ConnectedNodesCallback implements ResultCallback<NodeApi.GetConnectedNodesResult> {

			private byte[] messageBytes;

			ConnectedNodesCallback(byte[] messageBytes){
				this.messageBytes = messageBytes;
			}

			@Override
			public void onResult(NodeApi.GetConnectedNodesResult result) {
				final List<Node> nodes = result.getNodes();
				// With no node connected, nothing is sent; the item reports the not-connected
				// error and releases itself at once.
				if (nodes.isEmpty()) {
					raiseStatusCallback(RESULT_ERROR_TARGET_NODE_NOT_CONNECTED);
					releaseResource();
					return;
				}
				// The count is set before any send is issued so that each result callback has a
				// counter to decrement.
				pendingSends = nodes.size();
				for (Node node : nodes) {
					Wearable.MessageApi.sendMessage(
							mGoogleApiClient, node.getId(), path, messageBytes)
							.setResultCallback(createSendCallback());

				}
			}
		}
		
		private ResultCallback<MessageApi.SendMessageResult> createSendCallback(){
			return new SendMessageCallback();
		}
		
		private class SendMessageCallback implements ResultCallback<MessageApi.SendMessageResult>	{
			@Override
			public void onResult(MessageApi.SendMessageResult sendMessageResult) {
				if (!sendMessageResult.getStatus().isSuccess()) {
					KonyApplication.getKonyLoggerInstance().log(2, TAG, 
							"ERROR: failed to sendMessage, status code: "
									+ sendMessageResult.getStatus()
									.getStatusCode());
					// Only the first failure is kept, so later errors do not overwrite the
					// reported status.
					if (sendStatus == 0) {
						sendStatus = getKonyErrorConstant(sendMessageResult.getStatus()
								.getStatusCode());
					}
				}
	
				// The status is reported and the item released once every send result has
				// arrived.
				if (--pendingSends > 0) {
					return;
				}
				raiseStatusCallback(sendStatus);
				KonyMessageItem.this.releaseResource();
			}
		}
	
	}
	
	/**
	 * Puts one data item built from a script table, converts RawBytes values into assets or byte
	 * arrays, and releases itself when the put result arrives.
	 */
	private class KonyDataItem extends KonyWearableConnection {
	
		private String path;
		private LuaTable data;
		private LuaTable options;

		KonyDataItem(String path, LuaTable data, Function callback, LuaTable options) {
			super(callback);
			this.path = path;
			this.data = data;
			this.options = options;
		}
	
		@Override
		public void onConnected(Bundle connectionHint) {
			sendDataItem();
		}
	
		@Override
		public void releaseResource() {
			super.releaseResource();
			
			pendingDataItems.remove(this);
		}
	
		/**
		 * Each entry in the table's map is stored by value type: Double, then any value that
		 * getStrictBooleanValue turns into a Boolean, then String, then RawBytes; other types are
		 * skipped.
		 */
		public void sendDataItem() {
			KonyApplication.getKonyLoggerInstance().log(0, TAG, "KonyDataItem: sendDataItem() is called ");
	
			PutDataMapRequest dataMapRequest = PutDataMapRequest.create(path);
			DataMap map = dataMapRequest.getDataMap();
			
			if (data != null) {
				Hashtable dataTable = data.map;
				Set keys = dataTable.keySet();
				Object value;
				Object objValue;
				Object resultValue;
				Iterator iter = keys.iterator();
				
				while(iter.hasNext()) {
					// Keys must be Strings; the cast throws ClassCastException for any other key
					// type.
					objValue = (String) iter.next();
					value = dataTable.get(objValue);
					
					if (value instanceof Double) {
						map.putDouble((String)objValue, (Double)value);
					} else if ((resultValue = CommonUtil.getStrictBooleanValue(value)) != null) {
						map.putBoolean((String)objValue, (Boolean)resultValue);
					} else if (value instanceof String) {
						map.putString((String)objValue, (String)value);
					} else if (value instanceof RawBytes) {
						// A null result, such as from a missing file, leaves the key out of the
						// map.
						resultValue = toPayload((RawBytes) value);

						if (resultValue instanceof Asset) {
							map.putAsset((String) objValue, (Asset) resultValue);
						} else if (resultValue instanceof byte[]) {
							map.putByteArray((String) objValue, (byte[]) resultValue);
						}
					}
				}

			}
			
			PutDataRequest request = dataMapRequest.asPutDataRequest();
	
			if (options != null) {
				// Only an "isUrgent" value that converts strictly to true marks the request.
				Object resultVal = options.getTable("isUrgent");
				
				resultVal = CommonUtil.getStrictBooleanValue(resultVal);

				if (resultVal != null && (Boolean)resultVal) {
					// Urgent requests are sent right away instead of being held for batching.
					request.setUrgent();
				}
			}
			class DataItemResultCallback implements ResultCallback<DataApi.DataItemResult> {
				@Override
				public void onResult(DataApi.DataItemResult dataItemResult) {
					
					if (dataItemResult.getStatus().isSuccess()) {
						raiseStatusCallback(0);
					} else {
						KonyApplication.getKonyLoggerInstance().log(2, TAG, 
								"KonyDataItem : failed to putDataItem, status code: "
										+ dataItemResult.getStatus().getStatusCode());
						raiseStatusCallback(getKonyErrorConstant(dataItemResult.getStatus().getStatusCode()));
					}
	
					// The item is released after the status is raised, whether the put succeeded
					// or failed.
					KonyDataItem.this.releaseResource();
				}
			}
			Wearable.DataApi.putDataItem(mGoogleApiClient, request).setResultCallback(new DataItemResultCallback());
		}
	
		/**
		 * Types 1002 and 1000 become a file-descriptor Asset read from the location path, and type
		 * 1003 becomes a URI Asset. Any other type is read into bytes; for example, 150 KB (153600
		 * > 102400) is wrapped in an Asset, while 50 KB stays an inline byte array.
		 */
		Object toPayload(RawBytes bytes) {

			Object payload;
			int type = bytes.getContentType();

			if (1002 == type || 1000 == type) {
				ParcelFileDescriptor fileDesc;
				File file = new File((String) bytes.getLocation());

				try {
					fileDesc = ParcelFileDescriptor.open(file,
							ParcelFileDescriptor.MODE_READ_ONLY);
				} catch (FileNotFoundException e) {
					KonyApplication.getKonyLoggerInstance().log(0, TAG, e.getMessage());
					// A missing file gives null, and the caller then skips that key.
					return null;
				}

				payload = Asset.createFromFd(fileDesc);
			} else if (1003 == type) {
				payload = Asset.createFromUri(Uri.parse((String) bytes.getLocation()));
			} else {
				payload = readBytes(bytes);
				if(payload != null && ((byte[])payload).length > maxAssetBytes) {
					payload = Asset.createFromBytes((byte[])payload);
				}
			}

			return payload;
		}
	}

}
